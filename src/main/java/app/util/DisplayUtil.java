/*
 * Thin helpers over the activity's resources, window and build info.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** Screen metrics, the keep-screen-on flag, and the device summary that feedback e-mails carry. */
public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void keepScreenLightOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears only this activity's window flag that keepScreenLightOn added.
     */
    public static void disableScreenLightOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Device, Android version, app version and screen, on one line. */
    public static String getFullInfo(Activity activity) {
        DisplayMetrics metrics = getDisplayMetrics(activity);
        // Stays empty when the package lookup fails; the error is swallowed.
        String appVersion = "";
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Yields e.g. "[maker model, Android release (API level), app version, screen 1080x2340
        // @440dpi, language]", with width and height as the current resources report them.
        return "[" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), app " + appVersion + ", screen "
                + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.densityDpi + "dpi, "
                + LocaleUtils.getCurrentLanguageCode(activity) + "]";
    }
}
