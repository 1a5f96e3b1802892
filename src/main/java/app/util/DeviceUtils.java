package app.util;

import android.app.Activity;
import android.view.Display;

/** The size of the screen that an activity shows on, in pixels. */
public class DeviceUtils {

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    public static int getWidth(Activity activity) {
        return DisplayUtil.getDisplayMetrics(activity).widthPixels;
    }

    public static int getHeight(Activity activity) {
        return DisplayUtil.getDisplayMetrics(activity).heightPixels;
    }
}
