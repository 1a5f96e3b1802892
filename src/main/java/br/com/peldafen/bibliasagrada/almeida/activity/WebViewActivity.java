/*
 * Shows a web page in a WebView, taking its title and address from the WEBVIEW_TITLE and
 * WEBVIEW_URL intent extras and coloring the action bar with the saved theme color. Without a
 * network connection it shows the enable-internet dialog and stops before any loading dialog or
 * page load. Otherwise a cancelable loading dialog appears and the WebView is configured and
 * loaded. The dialog is dismissed when the page finishes or the activity is destroyed. The share
 * menu item shares the address, and back navigation opens DashboardActivity with a slide
 * transition.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ConfigDialogs;
import app.util.ShareHelper;
import app.util.HtmlUtils;
import app.util.ActivityLauncher;
import app.util.NetworkChecker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

import dmax.dialog.SpotsDialog;

public class WebViewActivity extends BaseAppCompatActivity {
    public static final String USER_AGENT_SETTINGS = "Mozilla/6.0 (Windows NT 6.2; WOW64; rv:16.0.1) Gecko/20121011 Firefox/16.0.1";
    /**
     * Non-null only while the loading dialog is up. dismissLoadingDialog sets it back to null, so
     * a second call, for example from onPageFinished and then onDestroy, does nothing.
     */
    private AlertDialog alertDialog;
    private String title;
    private String url;
    /**
     * Assigned only here, so wide-viewport overview loading is always applied.
     */
    private boolean useOverviewMode = true;

    private void dismissLoadingDialog() {
        Dialog dialog = this.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.alertDialog = null;
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onCreate(Bundle savedInstanceState) {
        String networkUnavailableMessage;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        if (getIntent().getExtras() != null) {
            this.title = getIntent().getExtras().getString("WEBVIEW_TITLE");
            this.url = getIntent().getExtras().getString("WEBVIEW_URL");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int colorDrawable = getSavedThemeColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorDrawable));
        // A missing title becomes empty text so the HTML title helper always receives a string.
        if (this.title == null) {
            this.title = "";
        }
        // getString on a color resource returns its value as text, which is why ResourceType lint
        // is suppressed on this method.
        String htmlTextTabTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), this.title);
        getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTextTabTitle, 0));
        if (!NetworkChecker.hasInternetConnection(this)) {
            networkUnavailableMessage = getString(R.string.no_internet_error_fill_browser);
            ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), networkUnavailableMessage, true);
            // Returning here leaves alertDialog null and the WebView unloaded.
            return;
        }
        SpotsDialog.Builder builder = new SpotsDialog.Builder();

        this.alertDialog = builder.setContext(this)
                .setMessage(getString(R.string.loading_message))
                .setCancelable(true)
                .build();

        alertDialog.show();
        WebView wb = (WebView) findViewById(R.id.webView);
        wb.getSettings().setUserAgentString(USER_AGENT_SETTINGS);
        wb.getSettings().setSupportMultipleWindows(true);
        // A WebViewClient keeps followed links inside this WebView. This client is replaced after
        // loadUrl by the one that dismisses the dialog.
        wb.setWebViewClient(new WebViewClient());
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wb.getSettings().setDomStorageEnabled(true);
        if (this.useOverviewMode) {
            wb.getSettings().setLoadWithOverviewMode(true);
            wb.getSettings().setUseWideViewPort(true);
        }
        wb.loadUrl(this.url);
        // WebView callbacks run on the main thread only after onCreate returns, so this client is
        // in place before the page can finish.
        wb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // hide the loading dialog once the page has loaded
                dismissLoadingDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMyBackPressed() {

        // Starts the dashboard, plays the slide-out animation and finishes, so this page does not
        // stay on the back stack.
        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.stationary_activity, R.anim.move_activity_out_left_to_center);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.ShareFAB) {

            final String appTitle = getString(R.string.share_page_title);
            final String webViewShareMessage = getString(R.string.app_name);
            final String webViewShareSubject = getString(R.string.feature_webview_title);
            // Shares the page address through ShareHelper, with the feature title string as the
            // subject.
            ShareHelper.shareWithoutFacebook(this, getAppInfo(), this.url, webViewShareSubject);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
