/*
 * Sets decor view flags so the activity's content lays out beneath the status and navigation bars
 * while both bars stay visible and stable.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public class SystemUiUtils {

    public static void hideSystemUI(Activity activity){
    }

    public static void showSystemUI(Activity activity){
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

}
