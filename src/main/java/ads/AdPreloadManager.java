/*
 * The app's one place for preloaded ads: interstitial, medium rectangle (mrect), native and banner.
 * The ad service is not part of this build (its SDK is a stand-in whose ads never load), so nothing
 * is ever held here: every has/peek call reports no ad, the show calls have nothing to show, and
 * showInterstitial goes straight on to the screen it was asked to open.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import app.util.ActivityLauncher;

import com.google.android.gms.ads.AdView;

public class AdPreloadManager {

    private static AdPreloadManager instance;

    private AdPreloadManager() {
    }

    public static synchronized AdPreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreloadManager();
        }
        return instance;
    }

    /** Drops the shared instance (the app or its last screen is going away). */
    public synchronized void release() {
        instance = null;
    }

    public void preloadInterstitial() {
    }

    public void preloadMrect() {
    }

    public void preloadNative() {
    }

    public void preloadBanner() {
    }

    public boolean hasInterstitial() {
        return false;
    }

    public boolean hasMrect() {
        return false;
    }

    public AdView peekMrectBanner() {
        return null;
    }

    /** Shows the interstitial, if one is ready, then opens the target (the intent, or else the class). */
    public void showInterstitial(Activity activity, Class<?> targetClass, AlertDialog dialog, Intent intent) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (intent != null) {
            ActivityLauncher.callActivityWithIntent(activity, intent);
        } else {
            ActivityLauncher.callActivity(activity, targetClass);
        }
    }

    public void showMrect(Activity activity) {
    }

    public void showBanner(Activity activity) {
    }

    public void reportState() {
    }
}
