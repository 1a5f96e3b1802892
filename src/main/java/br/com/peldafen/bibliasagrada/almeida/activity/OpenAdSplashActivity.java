/*
 * Startup screen that runs setup work, asks for consent and prepares an app open ad during an
 * eight-second countdown, then shows the ad through MyApplication and moves on. onCreate starts
 * three things in order: a worker thread, the countdown, and the consent request. The worker posts
 * a bootstrap dialog, loads content and posts the remote config fetches back to the UI thread. The
 * countdown pulses the logo and updates the seconds label, and the consent result triggers a
 * single ads initialisation and ad load. When the countdown ends, showAdIfAvailable's completion
 * opens MotivationActivity or DashboardActivity and finishes this screen. The destroyed flag, set
 * in onDestroy, is checked by most steps so work stops once the screen is gone.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import ads.ActivityBootstrap;

import br.com.peldafen.bibliasagrada.almeida.R;

import app.util.LocaleUtils;

import app.content.ContentLoader;

import app.remoteconfig.ConsentManager;
import app.remoteconfig.RemoteConfigLoader;

import app.util.PreferenceStore;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.FormError;
import com.safedk.android.utils.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Splash activity that runs the startup tasks during a countdown and then
 * shows the app open ad before opening the dashboard.
 */
public class OpenAdSplashActivity extends AppCompatActivity {

    /**
     * 8,000 ms in total, with one tick per second.
     */
    private static final long COUNTDOWN_MS = TimeUnit.SECONDS.toMillis(8);

    private ImageView logoView;
    private ProgressBar progressBar;
    private TextView countdownText;
    private PreferenceStore spUtil;
    private ConsentManager consentManager;

    /**
     * Makes initializeAds run at most once, even if the consent callback fires more than once.
     */
    private final AtomicBoolean adRequested = new AtomicBoolean(false);

    private CountDownTimer splashTimer;
    // Contador dos pulsos do logo, avançado a cada tick do CountDownTimer.
    private int pulseCount;
    // Segundos restantes da contagem.
    private long secondsRemaining;

    /**
     * Set first in onDestroy and read on both the UI thread and the setup worker.
     */
    private boolean destroyed = false;

    private void startCountdown(long millis) {
        // No timer is created after destruction, so no callbacks fire on a torn-down screen.
        if (destroyed) {
            return;
        }
        splashTimer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself if the activity was destroyed in between.
                if (destroyed) {
                    cancel();
                    return;
                }
                // For example, millisUntilFinished of 2,999 gives 2 + 1 = 3 seconds shown, and
                // 7,400 gives 8.
                try {
                    // Pulso do logo a cada tick.
                    pulseLogo();
                    // Segundos restantes arredondados para cima.
                    secondsRemaining = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                    if (countdownText != null) {
                        countdownText.setText(getString(R.string.splash_seconds_remaining, secondsRemaining));
                    }
                } catch (Exception e) {
                    // Ignore errors
                }
            }

            @Override
            public void onFinish() {
                if (destroyed) {
                    cancel();
                    return;
                }
                // Any exception while leaving the splash goes straight to startMainActivity.
                try {
                    hideViews();
                    // Contagem encerrada: esconde o splash e segue para o anúncio.
                    secondsRemaining = 0;
                    if (countdownText != null) {
                        countdownText.setText("");
                    }
                    showAdThenStartMain();
                } catch (Exception e) {
                    startMainActivity();
                }
            }
        }.start();
    }

    private void startBackgroundSetup() {
        // Setup runs off the UI thread; runSetupTasks posts its UI work back with runOnUiThread.
        new Thread(this::runSetupTasks).start();
    }

    /**
     * Night mode picks theme_color, otherwise theme_color_alternate; 0 is returned when the lookup
     * throws.
     */
    private int getThemeColor() {
        try {
            return ContextCompat.getColor(this,
                    LocaleUtils.isNightMode(this) ? R.color.theme_color : R.color.theme_color_alternate);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Each view is null-checked because onDestroy clears the references.
     */
    private void hideViews() {
        try {
            if (logoView != null) logoView.setVisibility(View.INVISIBLE);
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            if (countdownText != null) countdownText.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Carrega a configuração remota, a menos que a activity já tenha sido destruída.
     */
    private void configureSettings() {
        if (destroyed) {
            return;
        }
        try {
            loadRemoteConfig();
        } catch (Exception e) {
            // Ignore config loading errors
        }
    }

    private void requestConsent() {
        try {
            // Kept in the field so onConsentResult can read canShowAds. If anything here throws,
            // no consent result arrives and ads are not initialised from this screen.
            consentManager = ConsentManager.getInstance(getApplicationContext());
            consentManager.requestConsent(this, this::onConsentResult);
        } catch (Exception e) {
            // Ignore
        }
    }

    private void initializeAds() {
        // getAndSet flips the flag before destroyed is checked, so even a call after destruction
        // blocks later calls.
        if (adRequested.getAndSet(true) || destroyed) {
            return;
        }
        try {
            MobileAds.initialize(this);
            Application app = getApplication();
            // The ad is cached in MyApplication, where showAdThenStartMain can show it when the
            // countdown ends.
            if (app instanceof MyApplication) {
                ((MyApplication) app).loadAd(this);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    private void showActivityDialog() {
        if (!destroyed) {
            new ActivityBootstrap(this).start();
        }
    }

    private void configureSettingsOnUi() {
        if (!destroyed) {
            configureSettings();
        }
    }

    /**
     * Runs on the worker thread. The dialog and remote config steps are posted to the UI thread
     * while content loading stays here, and destroyed is rechecked between steps so a closed
     * splash skips the rest.
     */
    private void runSetupTasks() {
        try {
            if (destroyed) {
                return;
            }
            runOnUiThread(this::showActivityDialog);

            if (!destroyed) {
                ContentLoader contentLoader = new ContentLoader();
                // Word search content is loaded for three language codes, then memory images, one
                // after another on this thread.
                contentLoader.getWordSearchesForLanguage(this, "pt");
                contentLoader.getWordSearchesForLanguage(this, "en");
                contentLoader.getWordSearchesForLanguage(this, "es");
                contentLoader.getMemoryImages(this);
            }

            if (!destroyed) {
                // The remote config fetches therefore execute on the UI thread.
                runOnUiThread(this::configureSettingsOnUi);
            }
        } catch (Exception e) {
            // Ignore setup errors
        }
    }

    private void onConsentResult(FormError formError) {
        if (destroyed) {
            return;
        }
        // A form error does not stop the flow; whether ads start depends only on canShowAds.
        if (formError != null) {
            // Formats the consent form error
            String.format("%s: %s", formError.getErrorCode(), formError.getMessage());
        }

        // With ads allowed, initializeAds starts the SDK and the first load. Otherwise
        // showAdIfAvailable later finds no ad and calls the listener at once.
        if (consentManager.canShowAds()) {
            initializeAds();
        }
    }

    private RemoteConfigLoader loadRemoteConfig() {
        RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader();

        try {
            loadRemoteConfigPackets(remoteConfigLoader);
        } catch (Exception e) {
            // Ignore remote config errors
        }

        return remoteConfigLoader;
    }

    private void loadRemoteConfigPackets(RemoteConfigLoader remoteConfigLoader) {
        // The fetches run in this fixed order. An exception from any of them skips the rest,
        // because the catch surrounds the whole sequence in loadRemoteConfig.
        if (destroyed) {
            return;
        }
        remoteConfigLoader.fetchServerBaseUrl(this);
        remoteConfigLoader.loadTranslations(this);
        remoteConfigLoader.fetchPrivacyPolicies(this);
        remoteConfigLoader.fetchTermsOfService(this);
        remoteConfigLoader.fetchCampaigns(this);
        remoteConfigLoader.fetchRedirectApp(this);
        remoteConfigLoader.fetchAdsFrequency(this);
        remoteConfigLoader.fetchHarpa(this);
        remoteConfigLoader.fetchIdiomsNotSupportedByAdmob(this);
        remoteConfigLoader.fetchCacheAds(this);
        remoteConfigLoader.fetchAdVolumeLower(this);
        remoteConfigLoader.fetchBooksAndCourses(this);
        remoteConfigLoader.fetchGameMenu(this);
        remoteConfigLoader.fetchInterstitialTimeout(this);
        remoteConfigLoader.fetchInterstitialStep(this);
        remoteConfigLoader.fetchInactiveDays(this);
        remoteConfigLoader.fetchAppUpdate(this);
        remoteConfigLoader.fetchBannerSetup(this);
        remoteConfigLoader.fetchExitAds(this);
        remoteConfigLoader.fetchShowOpenAd(this);
        remoteConfigLoader.fetchChildProtection(this);
        remoteConfigLoader.fetchCacheInterstitial(this);
        remoteConfigLoader.fetchCacheBannerNative(this);

        remoteConfigLoader.fetchAppVersionTags(this);
    }

    /**
     * Alterna a escala do logo entre 0,8 e 1,0 (800 ms) a cada tick da contagem.
     */
    private void pulseLogo() {
        if (destroyed || logoView == null) {
            return;
        }
        try {
            // On the first tick pulseCount becomes 1 (odd) and the logo scales to 1.0; on the
            // second it becomes 2 and the logo scales to 0.8. Each 800 ms animation fits inside
            // the 1,000 ms tick.
            pulseCount++;
            if (pulseCount % 2 == 0) {
                logoView.animate().scaleY(0.8f).setDuration(800L);
                logoView.animate().scaleX(0.8f).setDuration(800L);
            } else {
                logoView.animate().scaleY(1.0f).setDuration(800L);
                logoView.animate().scaleX(1.0f).setDuration(800L);
            }
        } catch (Exception e) {
            // Ignora
        }
    }

    private void showAdThenStartMain() {
        try {
            Application app = getApplication();
            // If the application is another class or the screen is gone, the ad step is skipped
            // and startMainActivity handles navigation itself.
            if (app instanceof MyApplication && !destroyed) {
                ((MyApplication) app).showAdIfAvailable(this, new MyApplication.OnAdCompleteListener() {
                    @Override
                    public void onComplete() {
                        // The listener can fire after the ad is dismissed, possibly after this
                        // activity was destroyed, so destroyed is checked again.
                        if (!destroyed) {
                            startMainActivity();
                        }
                    }
                });
            } else {
                startMainActivity();
            }
        } catch (Exception e) {
            // Start main anyway
            startMainActivity();
        }
    }

    /**
     * Delegates to getSpUtil(Context). That method builds the store from the context only when
     * none exists and the context is non-null; otherwise it returns the field, which is null after
     * onDestroy.
     */
    public PreferenceStore getSPUtil(Context context) {
            return getSpUtil(context);
        }

        /**
         * Reads the stored theme color preference.
         */
        public int getSavedThemeColor() {
            try {
                PreferenceStore sp = getSPUtil();
                if (sp == null) return getThemeColor();
                // A saved value of 0 counts as unset and falls back to the current theme color.
                int saved = sp.getInt("THEME_COLOR", 0);
                return saved != 0 ? saved : getThemeColor();
            } catch (Exception e) {
                return getThemeColor();
            }
        }

        public PreferenceStore getSpUtil(Context context) {
        if (spUtil == null && context != null) {
            spUtil = new PreferenceStore(context);
        }
        return spUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_ad_splash);

        // The views are looked up before the countdown and setup start, because both touch them.
        logoView = findViewById(R.id.iv_icon);
        progressBar = findViewById(R.id.square_loader);
        countdownText = findViewById(R.id.tv_countdown);

        // Tarefas de inicialização em segundo plano.
        startBackgroundSetup();

        // Contagem de 8 segundos com pulso do logo; ao terminar, mostra o anúncio
        // (se houver) e abre o dashboard.
        startCountdown(COUNTDOWN_MS);
        // Requested last. Its result can arrive before or after the countdown, and an ad that
        // loads after the countdown ends is not shown from this screen.
        requestConsent();
    }

    @Override
    protected void onDestroy() {
        // Raised first, so callbacks already queued see it and return.
        destroyed = true;
        if (splashTimer != null) {
            splashTimer.cancel();
            splashTimer = null;
        }
        // Cancel logo animation
        if (logoView != null) {
            logoView.animate().cancel();
            // References are cleared so late callbacks hit the null checks instead of detached
            // views.
            logoView = null;
        }
        progressBar = null;
        countdownText = null;
        // After this, getSpUtil() returns null, because it only recreates the store while the
        // screen is not destroyed.
        spUtil = null;
        consentManager = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancel animation when paused
        if (logoView != null) {
            // Only the logo animation stops; the countdown keeps running while paused.
            logoView.animate().cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void startMainActivity() {
        if (!destroyed) {
            try {
                // The opening message comes first when it is asked for (SetupActivity and
                // MotivationActivity store the setting inverted: false shows it).
                boolean hideOpening = getSpUtil().getBoolean(MotivationActivity.SHOW_OPENING_MESSAGE, true);
                startActivityLogged(this, new Intent(this, hideOpening ? DashboardActivity.class : MotivationActivity.class));
                // finish removes the splash from the back stack, so Back does not return to it.
                finish();
            } catch (Exception e) {
                // Failed to start main activity
            }
        }
    }

    /**
     * Returns the activity's PreferenceStore, creating it on first use.
     */
    public PreferenceStore getSPUtil() {
        return getSpUtil();
    }

    public PreferenceStore getSpUtil() {
        // Not recreated after onDestroy, so callers get null then; getSavedThemeColor handles that
        // case.
        if (spUtil == null && !destroyed) {
            spUtil = new PreferenceStore(this);
        }
        return spUtil;
    }

    public static void startActivityLogged(
            Context ctx,
            Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped without starting anything.
        if (intent == null) return;
        ctx.startActivity(intent);
    }
}
