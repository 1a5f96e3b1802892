/*
 * Shows an exit screen with exit, restart, share and rate buttons, all painted with the saved
 * theme color, above an ad banner handled through ActivityBootstrap. onCreate makes a main-thread
 * Handler, inflates the layout, keeps weak references to the views and wires the buttons. It then
 * schedules ad work: an immediate refresh, and after 300 ms a teardown and fresh load. Each resume
 * posts a 500 ms task that loads an ad when the banner container is empty and otherwise refreshes
 * it. onDestroy sets destroyed, drops every pending Handler task and clears the view references,
 * so delayed work never runs on a dead screen.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.ShareHelper;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ads.ActivityBootstrap;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import java.lang.ref.WeakReference;

public class ExitAppActivity extends BaseAppCompatActivity {

    /**
     * Weak references to the views found in findViews; clearReferences empties and nulls all five
     * in onDestroy.
     */
    private WeakReference<Button> exitButtonRef;

    private WeakReference<Button> restartButtonRef;

    private WeakReference<Button> shareButtonRef;

    private WeakReference<Button> rateButtonRef;

    private WeakReference<LinearLayout> mainLayoutRef;

    /**
     * Must be created in onCreate before scheduleAds and onResume post to it; it is nulled in
     * onDestroy only after its queued tasks are removed.
     */
    private Handler handler;
    private ActivityBootstrap activityBootstrap;

    private boolean destroyed = false;

    private void showAds() {
        try {
            LinearLayout linearLayout = findViewById(R.id.banner_ad_container);
            // An empty container is taken to mean no ad is shown yet, so the bootstrap is created
            // lazily and asked to load; a container with children only gets a refresh.
            if (linearLayout != null && linearLayout.getChildCount() == 0) {
                if (activityBootstrap == null) {
                    activityBootstrap = new ActivityBootstrap(this);
                }
                activityBootstrap.load(this);
            } else {
                if (linearLayout != null) {
                    int childCount = linearLayout.getChildCount();
                    String statusMsg = childCount + " ads";
                }
                // Refresh is skipped when no bootstrap exists yet.
                if (activityBootstrap != null) {
                    activityBootstrap.refresh();
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    private void clearReferences() {
        if (exitButtonRef != null) {
            exitButtonRef.clear();
            exitButtonRef = null;
        }

        if (restartButtonRef != null) {
            restartButtonRef.clear();
            restartButtonRef = null;
        }

        if (shareButtonRef != null) {
            shareButtonRef.clear();
            shareButtonRef = null;
        }

        if (rateButtonRef != null) {
            rateButtonRef.clear();
            rateButtonRef = null;
        }

        if (mainLayoutRef != null) {
            mainLayoutRef.clear();
            mainLayoutRef = null;
        }
    }

    private void styleButton(Button button) {
        // Buttons get white text on the same saved theme color that applyBackgroundColor uses for
        // the main layout.
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getSavedThemeColor());
    }

    private void destroyAds() {
        // The four calls run in this fixed order, but the field is not nulled, so refreshAds can
        // still reset and load the same instance afterwards.
        if (activityBootstrap != null) {
            activityBootstrap.pause();
            activityBootstrap.stop();
            activityBootstrap.clear();
            activityBootstrap.destroy();
        }
    }

    private void navigateToDashboard() {
        if (destroyed) return;
        
        try {
            // Ads are torn down before the dashboard is launched.
            destroyAds();
            ActivityLauncher.callActivity(this, DashboardActivity.class);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void showRateDialog() {
        if (destroyed) return;
        
        try {
            // Passing true shows the rate dialog directly, without the access counter kept in
            // maybeShowRateUs.
            showRateUs(true);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void shareApp() {
        if (destroyed) return;
        
        try {
            String packageName = getPackageName();
            String bodyMessage = getString(R.string.message_share_newapp_success);
            String title = getString(R.string.message_share);
            
            ShareHelper.shareAppLinkWithDescription(this, getString(R.string.bible_title), 
                    packageName, bodyMessage, title);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void exitApp() {
        if (destroyed) return;
        
        try {
            ActivityLauncher.exitApp(this);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void initViews() {
        if (destroyed) return;
        
        try {
            // The order is required: findViews must fill the weak references before
            // applyBackgroundColor and setClickListeners call get() on them, or those calls would
            // hit null references and throw.
            setContentView(R.layout.exit_app_layout);
            findViews();
            applyBackgroundColor();
            setClickListeners();
        } catch (Exception e) {
            // Ignored
        }
    }

    private void findViews() {
        // A missing view gives a reference whose get() returns null, so the later null checks
        // simply skip that view.
        mainLayoutRef = new WeakReference(findViewById(R.id.layoutMain));
        exitButtonRef = new WeakReference(findViewById(R.id.btExit));
        restartButtonRef = new WeakReference(findViewById(R.id.btRestart));
        shareButtonRef = new WeakReference(findViewById(R.id.btShare));
        rateButtonRef = new WeakReference(findViewById(R.id.btRate));
    }

    private void scheduleAds() {
        try {
            if (activityBootstrap == null) {
                activityBootstrap = new ActivityBootstrap(this);
            }
            
            // activityBootstrap is guaranteed non-null from here, which refreshAds relies on when
            // the delayed task runs.
            activityBootstrap.refresh();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Drops the task if the screen was destroyed or is finishing during the 300 ms
                    // delay.
                    if (destroyed || isFinishing()) return;
                    refreshAds();
                }
            }, 300);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void refreshAds() {
        try {
            // Ads are torn down, reset and loaded again; an exception from any of these steps is
            // swallowed.
            destroyAds();
            activityBootstrap.reset();
            activityBootstrap.load(this);
        } catch (Exception e) {
            // Ignored
        }
    }

    private void maybeShowRateUs() {
        try {
            boolean rateUsDisabled = getSPUtil().getBoolean("DISABLE_RATE_US_CAMPAIGN", false);
            
            if (!rateUsDisabled) {
                // The counter goes up by one per call; for example, a stored 7 becomes 8, which
                // passes the check, so it is reset to 0, while values up to 7 are only stored. The
                // dialog is shown in both branches.
                int accessCount = getSPUtil().getInt("numOfAccess", 0);
                accessCount++;
                getSPUtil().putInt("numOfAccess", accessCount);
                
                if (accessCount > 7) {
                    DialogHelper.showRateUsDialog(this);
                    getSPUtil().putInt("numOfAccess", 0);
                } else {
                    DialogHelper.showRateUsDialog(this);
                }
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    private void showRateUs(boolean immediate) {
        if (destroyed) return;
        
        try {
            if (immediate) {
                DialogHelper.showRateUsDialog(this);
            } else {
                maybeShowRateUs();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    private void setClickListeners() {
        // Each button is optional; one that is absent from the layout gets no style and no
        // listener.
        Button exitButton = exitButtonRef.get();
        if (exitButton != null) {
            styleButton(exitButton);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitApp();
                }
            });
        }

        Button restartButton = restartButtonRef.get();
        if (restartButton != null) {
            styleButton(restartButton);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToDashboard();
                }
            });
        }

        Button shareButton = shareButtonRef.get();
        if (shareButton != null) {
            styleButton(shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                }
            });
        }

        Button rateButton = rateButtonRef.get();
        if (rateButton != null) {
            styleButton(rateButton);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRateDialog();
                }
            });
        }
    }

    private void applyBackgroundColor() {
        LinearLayout mainLayout = mainLayoutRef.get();
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(getSavedThemeColor());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        initViews();
        scheduleAds();
    }

    @Override
    protected void onDestroy() {
        // Set first so a runnable already running sees it before the handler is cleared.
        destroyed = true;
        
        if (handler != null) {
            // Passing null removes every pending callback and message, including both delayed ad
            // tasks.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onMyBackPressed() {
        if (destroyed) return;
        
        try {
            // Ads are destroyed and the transition is set before finish, so back closes this
            // screen with a slide animation.
            destroyAds();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            finish();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (destroyed) return;
        
        // The 500 ms delay and the check inside it mean showAds only runs if the screen is still
        // alive when the task fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || isFinishing()) return;
                
                showAds();
            }
        }, 500);
    }
}
