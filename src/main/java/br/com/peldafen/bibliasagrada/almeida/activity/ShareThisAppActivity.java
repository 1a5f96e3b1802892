/*
 * Opens a share action as soon as it is created, handing ShareHelper the share text, the package
 * name and two link strings from resources. Pressing back launches PrivacyPolicyActivity instead
 * of finishing.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.ShareHelper;

import android.os.Bundle;

import br.com.peldafen.bibliasagrada.almeida.R;

public class ShareThisAppActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getPackageName();
    String subject = getString(R.string.play_store_link);
    String googlePlayUrl = getString(R.string.web_app_link);
    ShareHelper.shareAppLinkWithDescription(this, getString(R.string.share_this_app_state_text),
        this.getPackageName(), subject, googlePlayUrl);
  }

  @Override
  public void onMyBackPressed() {
    ActivityLauncher.callActivity(this,
        PrivacyPolicyActivity.class);
  }
}
