/*
 * Forwards lifecycle-style calls to the shared AdPreloadManager for the given activity: onStart
 * preloads an interstitial, onResume an mrect, onPause a native ad and onStop a banner, while
 * onDestroy does nothing. isReady reports hasInterstitial and isLoading reports hasMrect. The
 * three activity methods show an interstitial, an mrect or a banner. The screens call these under
 * other names (start, prepare, show, load, release, ...), listed at the end.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

public class ActivityBootstrap {

    private final AdPreloadManager controller;

    public ActivityBootstrap(Activity activity) {
        // A null activity fails at construction, whereas the other methods skip silently when the
        // controller or activity is null.
        if (activity == null) {
            throw new IllegalArgumentException("Activity não pode ser nula");
        }
        this.controller = AdPreloadManager.getInstance(activity);
    }

    public void onStart() {
        if (controller != null) controller.preloadInterstitial();
    }

    public void onResume() {
        if (controller != null) controller.preloadMrect();
    }

    public void onPause() {
        if (controller != null) controller.preloadNative();
    }

    public void onStop() {
        if (controller != null) controller.preloadBanner();
    }

    public void onDestroy() {
    }

    public boolean isReady() {
        return controller != null && controller.hasInterstitial();
    }

    public boolean isLoading() {
        return controller != null && controller.hasMrect();
    }

    public void launchActivity(Activity activity, Class<?> targetClass, AlertDialog dialog, Intent intent) {
        if (controller != null && activity != null) {
            controller.showInterstitial(activity, targetClass, dialog, intent);
        }
    }

    public void bindActivity(Activity activity) {
        if (controller != null && activity != null) {
            controller.showMrect(activity);
        }
    }

    public void unbindActivity(Activity activity) {
        if (controller != null && activity != null) {
            controller.showBanner(activity);
        }
    }

    public void dispose() {
        if (controller != null) controller.reportState();
    }

    // The names the screens call: each is one of the calls above.

    public void start() {
        onStart();
    }

    public void init() {
        onStart();
    }

    public void prepare() {
        onResume();
    }

    public void refresh() {
        onStop();
    }

    public void pause() {
        onPause();
    }

    public void stop() {
        onStop();
    }

    public void destroy() {
        onDestroy();
    }

    public void reset() {
        onDestroy();
    }

    public void clear() {
        dispose();
    }

    public void release() {
        dispose();
    }

    public boolean isAdReady() {
        return isReady();
    }

    public void launch(Activity activity, Class<?> targetClass, AlertDialog dialog, Intent intent) {
        launchActivity(activity, targetClass, dialog, intent);
    }

    public void showInterstitialAndStart(Activity activity, Class<?> targetClass, AlertDialog dialog, Intent intent) {
        launchActivity(activity, targetClass, dialog, intent);
    }

    public void start(Activity activity) {
        bindActivity(activity);
    }

    public void show(Activity activity) {
        bindActivity(activity);
    }

    public void initialize(Activity activity) {
        unbindActivity(activity);
    }

    public void load(Activity activity) {
        unbindActivity(activity);
    }

    public void loadAds(Activity activity) {
        unbindActivity(activity);
    }

    public void attach(Activity activity) {
        unbindActivity(activity);
    }
}
