/*
 * Drives app open ads for the whole process. It registers itself for per-activity callbacks, which
 * keep currentActivity pointing at the latest started activity, and as a process lifecycle
 * observer, whose onStart runs when the app returns to the foreground. On that event it shows a
 * loaded ad over the tracked activity, unless consent forbids ads or the activity is one of the
 * excluded screens. The inner AppOpenAdManager owns the single cached ad, its load time and the
 * loading and showing flags. Other screens use loadAd and showAdIfAvailable, and every finished,
 * failed or missed show queues the next load when consent allows.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import ads.AdPreloadManager;

import config.AdUnitIds;

import di.AppComponent;
import di.AppModule;
import di.ComponentBuilder;

import app.remoteconfig.ConsentManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import androidx.multidex.MultiDex;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class MyApplication extends Application
        implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Called once an ad attempt ends, whether the ad was dismissed, failed to show or was not
     * available. showAd does not call it when another ad is already on screen.
     */
    public interface OnAdCompleteListener {
        void onComplete();
    }

    /**
     * Built at the end of onCreate. It stays null if building throws, so getAppComponent can
     * return null.
     */
    AppComponent appComponent;
    public AppComponent getAppComponent() {
        return appComponent;
    }
    /**
     * Latest started activity. It hosts foreground ads and picks the ad unit, and it is cleared
     * when that activity is destroyed.
     */
    private Activity currentActivity;
    private AppOpenAdManager appOpenAdManager;

    /**
     * Requires onCreate to have created appOpenAdManager. It also returns at once while a load is
     * still in flight.
     */
    public void loadAd(@NonNull Activity activity) {
    // Request an app open ad if one isn't already loaded
        appOpenAdManager.requestAd(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Activities started while an ad is on screen are ignored, so currentActivity keeps
        // pointing at the app screen the ad was opened over.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    /**
     * The onCreate, onDestroy, onPause, onResume and onStop overrides only forward to the
     * interface defaults; onStart is the one process event with behaviour.
     */
    @Override
    public void onCreate(@NotNull LifecycleOwner owner) {DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NotNull LifecycleOwner owner) {DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(@NotNull LifecycleOwner owner) {DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(@NotNull LifecycleOwner owner) {DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Runs each time the process comes to the foreground, and consent is read fresh on every
        // call.
        DefaultLifecycleObserver.super.onStart(owner);

        // Only show the ad when consent allows it.
        ConsentManager consentManager = ConsentManager.getInstance(getApplicationContext());

        // Nothing is shown when no activity is tracked. The splash screen is excluded because it
        // shows its own ad through showAdIfAvailable after its countdown; the other listed screens
        // never get a foreground ad.
        if (currentActivity != null
                && consentManager.canShowAds()
                && !(currentActivity instanceof PrivacyPolicyActivity)
                && !(currentActivity instanceof OpenAdSplashActivity)
                && !(currentActivity instanceof DailyBreadDictionaryActivity)
                && !(currentActivity instanceof ExitAppActivity)
                && !(currentActivity instanceof AudioReaderActivity)
                && !(currentActivity instanceof VerseOfTheDayActivity)) {
            appOpenAdManager.showAdNow(currentActivity);
        }
    }

    @Override
    public void onStop(@NotNull LifecycleOwner owner) {DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onTerminate() {
        // The framework calls onTerminate only in emulated process environments, not on production
        // devices.
        AdPreloadManager.getInstance(this).release();
        super.onTerminate();
    }

    /**
     * The listener fires after dismissal, after a failed show, or immediately when no fresh ad is
     * cached. It does not fire if an ad is already showing.
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity, @NonNull MyApplication.OnAdCompleteListener onAdCompleteListener) {
        // Show the ad (if available) or fallback when finished
        appOpenAdManager.showAd(activity, onAdCompleteListener);
    }

    /**
     * Single-slot cache for one app open ad. A non-null appOpenAd means a loaded, unshown ad, and
     * isLoading blocks duplicate loads. isShowingAd blocks a second show and is also read by
     * onActivityStarted. loadTime stamps the load for the four-hour expiry.
     */
    private class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;
        /**
         * Milliseconds since the epoch at the last successful load. It is zero before any load,
         * but isAdAvailable checks appOpenAd first.
         */
        private long loadTime = 0;

        private final ConsentManager consentManager;

        public AppOpenAdManager() {
            // Fetched once here and reused for every reload decision.
            consentManager = ConsentManager.getInstance(MyApplication.this.getApplicationContext());
        }

        @SuppressWarnings("unused")
        private boolean isAdAvailable() {
            // Ads older than four hours count as unavailable. For example, an ad loaded 3 h 59 min
            // ago gives 14,340,000 ms, which is below 14,400,000, so it is available; at exactly 4
            // h the comparison is false.
            return appOpenAd != null && isFresh(4);
        }

        @SuppressWarnings("unused")
        private void requestAd(Context context) {
            // Keeps at most one load in flight and never replaces a fresh cached ad.
            if (isLoading || isAdAvailable()) {
                return;
            }

            isLoading = true;

            AdRequest request = new AdRequest.Builder().build();

            // The ad unit comes from currentActivity when it is set, otherwise from the context
            // cast to Activity. Callers must therefore pass an Activity whenever currentActivity
            // may be null.
            AppOpenAd.load(context, AdUnitIds.getAdUnitId(currentActivity != null ? currentActivity : (Activity) context), request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            // isLoading is cleared on both success and failure, so a later
                            // requestAd can retry after a failed load.
                            isLoading = false;
                            loadTime = (new Date()).getTime();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoading = false;
                            loadAdError.getMessage();
                        }
                    });
        }

        /**
         * Used for foreground ads, where nothing has to happen afterwards, so the listener is
         * empty.
         */
        private void showAdNow(Activity activity) {
            showAd(
                activity,
                new OnAdCompleteListener() {
                    @Override
                    public void onComplete() {}
                }
            );
        }

        private void showAd(Activity activity, OnAdCompleteListener onAdCompleteListener) {

            if (isShowingAd) {
                return;
            }

            // Ad not loaded or expired — fallback immediately
            if (!isAdAvailable()) {

                // The caller is released before the reload request, so the splash does not wait
                // for a network load.
                onAdCompleteListener.onComplete();

                // Only request a replacement ad when consent allows it
                if (consentManager.canShowAds()) {
                    requestAd(activity);
                }

                return;
            }

            // The callback is set before show so that dismissal and failure events are caught.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // An app open ad is shown once, so the reference is dropped, which makes
                    // isAdAvailable false. Resetting the flag lets onActivityStarted track
                    // activities again.
                    appOpenAd = null;
                    isShowingAd = false;

                    onAdCompleteListener.onComplete();

                    if (consentManager.canShowAds()) {
                        requestAd(activity);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Same cleanup as on dismissal, so a failed show also ends with the listener
                    // called and a reload queued when consent allows.
                    appOpenAd = null;
                    isShowingAd = false;

                    adError.getMessage();

                    onAdCompleteListener.onComplete();

                    if (consentManager.canShowAds()) {
                        requestAd(activity);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // No action needed
                }
            });

            // The flag is raised before show, so onActivityStarted ignores the ad's own activity
            // starting.
            isShowingAd = true;
            appOpenAd.show(activity);
        }

        private boolean isFresh(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lbr/com/peldafen/bibliasagrada/almeida/activity/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);

        super.onCreate();

        try {
            // The SDK start and the preload manager creation share one try, so a failure in either
            // is only printed and startup continues.
            MobileAds.initialize(this);
            AdPreloadManager.getInstance(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        // Make the code cache directory read-only
        try {
            // Any exception here is swallowed so that startup continues.
            if (getApplicationContext() != null && getApplicationContext().getCodeCacheDir() != null) {
                getApplicationContext().getCodeCacheDir().setReadOnly();
            }
        } catch (Exception e) {
            // Ignore
        }

        registerActivityLifecycleCallbacks(this);
        
        // Activity callbacks and the process onStart event only arrive once activities start,
        // after onCreate returns, so appOpenAdManager is set by then.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Initialize AppOpenAdManager
        appOpenAdManager = new AppOpenAdManager();

        try {
            // On failure appComponent stays null and startup still finishes.
            appComponent = ComponentBuilder.builder().appModule(new AppModule(this)).build();
        } catch (Exception e) {            
            // Ignore initialization errors
        }
    }

    /**
     * The remaining activity callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { 
    
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the tracked activity is cleared, so destroying an older activity keeps the current
        // one and no destroyed activity stays referenced.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }
}
