package app.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/** The size of the screen that an activity shows on, in pixels. */
public class DeviceUtils {

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    public static int getWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(activity).getMetrics(metrics);
        return metrics;
    }
}
