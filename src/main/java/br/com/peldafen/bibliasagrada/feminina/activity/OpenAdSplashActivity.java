/*
 * Runs the app's launch screen: onCreate starts the ad manager, two background tasks, data seeding
 * for three languages and service setup, then starts a countdown and the ad-consent flow side by
 * side. The consent callback starts Mobile Ads once and asks the application to load an open ad.
 * When the countdown ends, the splash views are hidden and the application's showOpenAd is called,
 * and its completion listener opens the dashboard. onDestroy cancels the countdown, and the
 * preference store is created lazily and cached in mPrefs.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.async.BackPressTask;
import br.com.peldafen.bibliasagrada.feminina.async.DatabaseLoadTask;
import br.com.peldafen.bibliasagrada.feminina.repository.DataSeeder;
import br.com.peldafen.bibliasagrada.feminina.service.ConsentManager;
import br.com.peldafen.bibliasagrada.feminina.service.ServiceConfigurator;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.PreferenceStore;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.FormError;

import java.util.concurrent.atomic.AtomicBoolean;

public class OpenAdSplashActivity extends AppCompatActivity {

    private static final String TAG = "OpenAdSplashActivity";

    /**
     * Total countdown length in milliseconds; DRAIN_SPEED is the interval between onTick calls.
     */
    private static final long SPLASH_DELAY_MS = 8000;
    private static final long DRAIN_SPEED = 1000;

    private ImageView imageView;
    private ProgressBar mProgressBar;
    private ConsentManager consentManager;

    /**
     * Lets initMobileAds run its body at most once, even if the consent callback arrives more than
     * once.
     */
    private final AtomicBoolean mobileAdsInitStarted = new AtomicBoolean(false);

    /**
     * Whole seconds left, rounded up by onTick and reset to 0 in onFinish.
     */
    private long secondsRemaining;
    /**
     * Tick counter whose parity chooses the animation direction in animateImage.
     */
    private int count;
    private PreferenceStore mPrefs;
    private CountDownTimer splashTimer;

    /**
     * The argument is a duration in milliseconds, as CountDownTimer expects.
     */
    private void createTimer(long seconds) {
        final TextView counterTextView = (TextView) findViewById(R.id.wait);
        // The timer is kept in splashTimer so onDestroy can cancel it, and start() begins counting
        // at once.
        splashTimer = new CountDownTimer(seconds, DRAIN_SPEED) {
            @Override
            public void onFinish() {
                // Each view is hidden on its own, so a missing view does not stop the others from
                // being hidden.
                if (imageView != null) {
                    try {
                        imageView.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {
                    }
                }
                if (mProgressBar != null) {
                    try {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {
                    }
                }
                if (counterTextView != null) {
                    try {
                        counterTextView.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {
                    }
                }

                secondsRemaining = 0;
                counterTextView.setText("");
                MyApplication application = (MyApplication) getApplication();

                // The dashboard opens only when the application calls onComplete on this listener.
                application.showOpenAd(
                        OpenAdSplashActivity.this,
                        new MyApplication.OnOpenAdCompleteListener() {
                            @Override
                            public void onComplete() {
                                openDashboard();
                            }
                        });
            }

            @Override
            public void onTick(long millisUntilFinished) {
                animateImage();
                // Integer division drops the fraction, so 1 is added: 7400 ms gives 7 + 1 = 8, and
                // 1 ms gives 0 + 1 = 1.
                secondsRemaining = ((millisUntilFinished / 1000) + 1);
                counterTextView.setText(getString(R.string.please_wait_for_loading));
            }
        }.start();
    }

    private void initServices() {
        configureServices();
    }

    private void initMobileAds() {
        // getAndSet returns the earlier value, so only the first caller sees false and goes on.
        if (mobileAdsInitStarted.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
        ((MyApplication) getApplication()).loadOpenAd(this);
    }

    /**
     * A consent form error is only logged, and ads still start if consent already allows them. If
     * canRequestAds is false, no ad is loaded here, but the timer still calls showOpenAd later.
     */
    private void handleConsentResult(@Nullable FormError error) {
        if (error != null) {
            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        if (consentManager.canRequestAds()) {
            initMobileAds();
        }
    }

    @NonNull
    private ServiceConfigurator configureServices() {
        ServiceConfigurator serviceConfigurator = new ServiceConfigurator();
        serviceConfigurator.configureStep1(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep2(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep3(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep4(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep5(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep6(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep7(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep8(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep9(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep10(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep11(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep12(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep13(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep14(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep15(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep16(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep17(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep18(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep19(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep20(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep21(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep22(OpenAdSplashActivity.this);
        serviceConfigurator.configureStep23(OpenAdSplashActivity.this);

        return serviceConfigurator;
    }


    /**
     * Alternates each tick: even counts shrink the icon to 0.8, odd counts restore it to 1. Each
     * 800 ms animation is shorter than the 1000 ms tick, so it ends before the next one starts.
     */
    private void animateImage() {
        count++;
        if (this.imageView != null) {
            if (count % 2 == 0){
                this.imageView.animate().scaleY(0.8f).setDuration(800);
                this.imageView.animate().scaleX(0.8f).setDuration(800);
            } else {
                this.imageView.animate().scaleY(1f).setDuration(800);
                this.imageView.animate().scaleX(1f).setDuration(800);
            }
        }
    }

    public final PreferenceStore sharedPrefs() {
        return this.initPrefs();
    }

    public final PreferenceStore sharedPrefs(Context base) {
        return this.initPrefs(base);
    }

    /**
     * A stored value of 0 counts as unset and falls back to the theme_female resource color.
     * Calling this also applies the theme from preferences.
     */
    public final int getThemeColor() {
        PreferenceStore prefs = this.sharedPrefs();
        int color = prefs.getInt("THEME_COLOR", 0);
        if (color == 0) {
            color = ContextCompat.getColor(this, R.color.theme_female);
        }
        ThemeHelper.applyTheme(this.sharedPrefs());

        return color;
    }

    /**
     * The first call creates the store and later calls reuse it.
     */
    public final PreferenceStore initPrefs() {
        if (this.mPrefs == null) {
            this.mPrefs = new PreferenceStore(this);
        }
        return this.mPrefs;
    }

    /**
     * Whichever initPrefs overload runs first decides the context. After that, the cached store is
     * returned whatever context is passed.
     */
    public final PreferenceStore initPrefs(Context context) {
        if (this.mPrefs == null) {
            this.mPrefs = new PreferenceStore(context);
        }
        return this.mPrefs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        AdManager adManager = new AdManager(this);
        adManager.initialize();

        // Both tasks get a single empty-string argument and run alongside the rest of onCreate.
        net.sjava.advancedasynctask.c.b(new DatabaseLoadTask(this), new String[]{""});
        net.sjava.advancedasynctask.c.b(new BackPressTask(this), new String[]{""});

        // Any exception here is ignored so the splash still appears, but if a loadLanguage call
        // throws, the later languages and completeSeeding are skipped.
        try {
            DataSeeder bibleDataInjector = new DataSeeder();
            bibleDataInjector.loadLanguage(this, "pt");
            bibleDataInjector.loadLanguage(this, "en");
            bibleDataInjector.loadLanguage(this, "es");

            bibleDataInjector.completeSeeding(this);
        } catch (Exception ignored) {
        }

        initServices();

        imageView = (ImageView) findViewById(R.id.icon);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The countdown starts before consent is gathered, so it keeps running while a consent
        // form may be on screen.
        createTimer(SPLASH_DELAY_MS);

        this.consentManager = ConsentManager.getInstance(getApplicationContext());
        // The method reference sends the consent result to handleConsentResult.
        this.consentManager.gatherConsent(this, this::handleConsentResult);
    }

    public void openDashboard() {
        // finish() removes the splash, so going back from the dashboard does not return to it.
        OpenAdSplashActivity.this.startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from later showing an ad or starting the dashboard from a
        // destroyed activity.
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        super.onDestroy();
    }
}
