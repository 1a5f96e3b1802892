/*
 * Alternative Application with a simpler app open ad flow and no consent checks. It tracks the
 * latest started activity. On the process ON_START event, delivered to the annotated
 * onMoveToForeground, it shows a cached ad only when that activity is PrivacyPolicyActivity and
 * the stored SHOW_OPEN_AD flag is on. showAdIfAvailable serves only OpenAdSplashActivity.
 * BackupAppOpenAdManager keeps one ad with a four-hour expiry, loading and showing flags, and a
 * reload after each show.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import config.AdUnitIds;

import di.AppComponent;
import di.AppModule;
import di.ComponentBuilder;

import app.util.PreferenceStore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.Objects;

public class MyApplicationBackup extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Not called when the activity is not the splash screen or when an ad is already showing.
     */
    public interface BackupAdCompleteListener {
        void onComplete();
    }

    AppComponent appComponent;
    /**
     * Created lazily by getSpUtil from the first activity passed in.
     */
    private PreferenceStore spUtil;
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Later calls return the same store whatever activity they pass.
     */
    public final PreferenceStore getSpUtil(Activity activity) {
        if (spUtil == null) {
            spUtil = new PreferenceStore(activity);
        }

        return spUtil;
    }

    private BackupAppOpenAdManager appOpenAdManager;
    @SuppressWarnings("FieldCanBeLocal")
    private Activity currentActivity;

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Starts during an ad are ignored, so currentActivity stays on the screen beneath it.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Built first, inside a try; on failure appComponent stays null.
            appComponent = ComponentBuilder.builder().appModule(new AppModule(this)).build();
        } catch (Exception e) {
            // Ignore initialization errors
        }

        this.registerActivityLifecycleCallbacks(this);

        Objects.toString(MobileAds.getVersion());
        
        // Registers onMoveToForeground to run on the process ON_START event.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenAdManager = new BackupAppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (currentActivity != null) {
            // The default of true means a missing preference still allows the ad. A current
            // activity is needed because the store is built from it.
            boolean showOpenAd = getSpUtil(currentActivity).getBoolean("SHOW_OPEN_AD", true);

            // Only the privacy policy screen gets a foreground ad in this class.
            if (currentActivity instanceof PrivacyPolicyActivity && showOpenAd) {
                appOpenAdManager.showAdNow(currentActivity);
            }
        }
    }

    public void showAdIfAvailable(
            @NonNull final Activity activity, @NonNull BackupAdCompleteListener onBackupAdCompleteListener) {

        // Any other activity is ignored and its listener is never called.
        if (activity != null && activity instanceof OpenAdSplashActivity) {
            // Show the ad (if available), then notify the listener
            appOpenAdManager.showAd(activity, onBackupAdCompleteListener);
        }
    }

    /**
     * Same state rules as the manager in MyApplication, but without consent checks, so every show,
     * failure or miss queues a new load.
     */
    private class BackupAppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;
        private long loadTime = 0;

        public BackupAppOpenAdManager() { }

        @SuppressWarnings("unused")
        private boolean isAdAvailable() {
            // The expiry is four hours, that is 4 × 3,600,000 = 14,400,000 ms since loadTime.
            return appOpenAd != null && isFresh(4);
        }

        @SuppressWarnings("unused")
        private void requestAd(Context context) {
            // Skips when a load is pending or a fresh ad is cached; the ad unit is chosen from the
            // given context.
            if (!isLoading && !isAdAvailable()) {
                isLoading = true;
                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(context, AdUnitIds.getAdUnitId(context), request, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // isLoading is cleared on both outcomes so later requests can retry.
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
        }

        /**
         * Foreground ads need no follow-up, so the listener is empty.
         */
        private void showAdNow(Activity activity) {
            showAd(
                activity,
                new BackupAdCompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                }
            );
        }

        private void showAd(Activity activity, BackupAdCompleteListener onBackupAdCompleteListener) {

            // Returns without calling the listener when an ad is already up.
            if (isShowingAd) {
                return;
            }

            if (!isAdAvailable()) {

                // With a missing or expired ad, the caller is released first and then a reload
                // starts with the activity as context.
                onBackupAdCompleteListener.onComplete();
                requestAd(activity);
                return;
            }

            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // The shown ad is discarded and the flag reset before notifying and reloading.
                    appOpenAd = null;
                    isShowingAd = false;

                    onBackupAdCompleteListener.onComplete();
                    requestAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;

                    adError.getMessage();

                    onBackupAdCompleteListener.onComplete();
                    requestAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            });

            // Raised before show, so onActivityStarted ignores the ad's own screen.
            isShowingAd = true;
            appOpenAd.show(activity);
        }

        private boolean isFresh(long numHours) {
            // With loadTime 0 the difference would be huge, but isAdAvailable tests appOpenAd
            // before calling this.
            long dateDifference = (new Date()).getTime() - this.loadTime;

            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }

    /**
     * The remaining activity callbacks are empty.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { 
    
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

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
