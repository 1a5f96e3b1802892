/*
 * Starts the share flow for this app as soon as the activity is created, passing
 * ShareUtils.shareApp the app name, package name and two string resources for the store link and
 * message. No layout is set, and Back opens PrivacyPolicyActivity.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.os.Bundle;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ShareUtils;

public class ShareThisAppActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.open(this, PrivacyPolicyActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getPackageName();

        String appLink = getString(R.string.url_publisher_app_store);
        String shareThisApp = getString(R.string.share_this_app);

        ShareUtils.shareApp(this,
                getString(R.string.app_name),
                getPackageName(),
                appLink,
                shareThisApp);
    }
}
