/*
 * Shows a web page inside the app. onCreate reads a title and URL from the launching intent's
 * extras and colors the action bar with the theme color. It then either shows a no-connection
 * dialog, or configures a WebView, loads the URL and shows a loading dialog until the page
 * finishes. The loading dialog is the one piece of shared state; dismissLoadingDialog clears it
 * both from the page-finished callback and from onDestroy. Back navigation returns to the
 * dashboard, and the menu action shares the current URL.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.HtmlColorUtils;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.ShareUtils;

import dmax.dialog.SpotsDialog;

public class WebViewActivity extends BaseActivity2 {

    /**
     * Both fields stay null when the intent has no extras; pageTitle is later replaced with an
     * empty string, but pageUrl is not.
     */
    private String pageTitle;
    private String pageUrl;
    public static final String USER_AGENT = "Mozilla/6.0 (Windows NT 6.2; WOW64; rv:16.0.1) Gecko/20121011 Firefox/16.0.1";

    /**
     * Always true here, so the WebView is set to fit the page to its width by turning on overview
     * mode and a wide viewport.
     */
    private boolean overviewMode = true;

    private AlertDialog loadingDialog;

    /**
     * Nulls the field after dismissing, so a second call (from onPageFinished and then onDestroy)
     * does nothing.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses first so the dialog does not outlive the activity's window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, opens the dashboard with a right-slide transition and
        // finishes this activity.
        ActivityNavigator.navigateTo(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageTitle = extras.getString("WEBVIEW_TITLE");
            pageUrl = extras.getString("WEBVIEW_URL");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final int actionBarColor = getThemeColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));

        // Replaces a missing title with an empty string so the colored HTML title is built from a
        // string rather than null.
        if (pageTitle == null) pageTitle = "";

        String actionBarTitle = HtmlColorUtils.colorText(WebViewActivity.this.getString(R.color.action_bar_title_color), pageTitle);
        getSupportActionBar().setTitle(HtmlCompat.fromHtml(actionBarTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

        boolean networkAvailable = NetworkUtils.isConnected(this);
        // Without a connection nothing is loaded and loadingDialog stays null, so later dismiss
        // calls are no-ops.
        if(!networkAvailable) {
            String alertTitle = this.getString(R.string.attention);
            DialogUtils.showNoConnectionDialog(this, getThemeColor(), alertTitle, true);

        } else {
            // Cancelable, so the user can close the spinner before the page finishes.
            loadingDialog = new SpotsDialog.Builder().setContext(this).setMessage(this.getString(R.string.loading)).setCancelable(true).build();
            loadingDialog.show();

            WebView wv = (WebView) this.findViewById(R.id.web_view_content);

            wv.getSettings().setUserAgentString(USER_AGENT);
            wv.getSettings().setSupportMultipleWindows(true);
            // A plain WebViewClient keeps link navigation inside this WebView; it is replaced
            // below by one that also dismisses the dialog.
            wv.setWebViewClient(new WebViewClient());
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setDomStorageEnabled(true);

            if (overviewMode) {
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
            }

            // The client set after this call still receives onPageFinished, because loading
            // completes asynchronously after onCreate returns.
            wv.loadUrl(pageUrl);

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    dismissLoadingDialog();
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_menu_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_favorite) {
            String publisherName = this.getString(R.string.publisher_name);
            String appName = this.getString(R.string.app_name);
            String shareVia = this.getString(R.string.share_via);
            // Shares the page URL only, under the subject from getShareSubject.
            ShareUtils.share(this, getShareSubject(), this.pageUrl, shareVia);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
