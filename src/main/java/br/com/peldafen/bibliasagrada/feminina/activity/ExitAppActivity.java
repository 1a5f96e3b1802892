/*
 * Shows the exit screen and routes the user from it. onCreate loads the layout, asks AdManager for
 * a banner, paints the title bar and four buttons with the primary color, and wires each button.
 * Yes clears BannerAdManager's four static ad fields and then exits through ActivityNavigator. No
 * opens DashboardActivity with a right-slide transition. Share builds a share message from string
 * resources, and Rate forces the store-rating dialog. Back passes a new DatabaseLoadTask to
 * net.sjava.advancedasynctask.c.b before the slide animation.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.ads.BannerAdManager;
import br.com.peldafen.bibliasagrada.feminina.async.DatabaseLoadTask;
import br.com.peldafen.bibliasagrada.feminina.util.DialogUtils;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ShareUtils;

/**
 * Activity displayed when the application exit.
 */
public class ExitAppActivity extends BaseActivity2 {

    /**
     * The button fields are assigned only in onCreate, and each stays null when the layout lacks
     * its id.
     */
    private Button yesButton;
    private Button noButton;
    private Button shareButton;
	private Button rateButton;

	// counter used to show the Rate US campaign
	private void showRateUsIfNeeded(boolean force) {
		// A forced call skips the counter and the disable flag entirely; the only caller in this
		// activity passes true.
		if (force) {
			DialogUtils.openRateAppStore(ExitAppActivity.this);
		} else {
			// When DISABLE_RATE_US_CAMPAIGN is true, the counter is neither read nor advanced.
			if (!getAppPreferences().getBoolean("DISABLE_RATE_US_CAMPAIGN", false)) {
				// The count is saved on every non-forced call, so it survives across visits to
				// this screen.
				int numOfAccess = getAppPreferences().getInt("numOfAccess", 0);
				numOfAccess++;
				getAppPreferences().putInt("numOfAccess", numOfAccess);

				// The dialog opens on the eighth call after a reset: counts 1 to 7 do nothing,
				// count 8 passes "> 7", opens the store and writes 0 back, so the cycle repeats
				// every eight calls.
				if (numOfAccess > 7) {
					DialogUtils.openRateAppStore(ExitAppActivity.this);
					getAppPreferences().putInt("numOfAccess", 0);
				}
			}
		}
	}

    @Override
    public void onBackPressed() {
        // The parent handles back first, then the task is started and the transition is set for
        // the leaving animation.
        super.onBackPressed();

        net.sjava.advancedasynctask.c.b(new DatabaseLoadTask(this), new String[]{""});

        // overridePendingTransition must follow the finish or start it styles, so it stays after
        // super.onBackPressed().
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitapp);

        AdManager adManager = new AdManager(this);
        adManager.showBanner(-1);


		// Each lookup is null-checked, so a layout without one of these ids only loses that piece
		// of styling and behavior.
		final LinearLayout topicLayout = ((LinearLayout) findViewById(R.id.exit_app_TitleL_ayout));

        if (topicLayout != null) {
            topicLayout.setBackgroundColor(getPrimaryColor());
        }

        yesButton = ((Button) findViewById(R.id.yes));

        if (yesButton != null) {
            yesButton.setTextColor(Color.WHITE);
            yesButton.setBackgroundColor(getPrimaryColor());
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

					/* Releases the cached ad references before leaving */
                    if (BannerAdManager.primaryAd != null)
                        BannerAdManager.primaryAd = null;

                    if (BannerAdManager.secondaryAd != null)
                        BannerAdManager.secondaryAd = null;

                    if (BannerAdManager.tertiaryAd != null)
                        BannerAdManager.tertiaryAd = null;

					if (BannerAdManager.quaternaryAd != null)
						BannerAdManager.quaternaryAd = null;

					// exitApp runs last, after the static ad fields are cleared.
					ActivityNavigator.exitApp(ExitAppActivity.this);
                }
            });
        }

        noButton = ((Button) findViewById(R.id.no));

        if (noButton != null) {
            noButton.setTextColor(Color.WHITE);
            noButton.setBackgroundColor(getPrimaryColor());
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    
                    // This screen is not finished here, so it stays on the back stack under the
                    // dashboard.
                    ActivityNavigator.open(ExitAppActivity.this,
                    		DashboardActivity.class);

					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                }
            });
        }

		shareButton = ((Button) findViewById(R.id.shareThisApp));

		if (shareButton != null) {
			shareButton.setTextColor(Color.WHITE);
			shareButton.setBackgroundColor(getPrimaryColor());
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final String appPackageName = getPackageName();
					String url = "";

					url = getString(R.string.url_publisher_app_store);


					String shareThisApp = getString(R.string.share_this_app);

					String appName = getString(R.string.app_name);
					// The package name from getPackageName() is passed with the publisher store
					// URL and the share_this_app text.
					ShareUtils.shareApp(ExitAppActivity.this, appName,
							getPackageName(), url, shareThisApp);
				}
			});
		}

		rateButton = ((Button) findViewById(R.id.rateUs));

		if (rateButton != null) {
			rateButton.setTextColor(Color.WHITE);
			rateButton.setBackgroundColor(getPrimaryColor());
			rateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Passing true bypasses the access counter, so Rate always opens the store
					// dialog.
					showRateUsIfNeeded(true);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
