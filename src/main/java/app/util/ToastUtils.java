/*
 * The four public methods differ only in duration and edge; all of them delegate to show.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** Toasts shown at the top or the bottom of the screen. */
public class ToastUtils {

    public static void showShortTop(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.TOP);
    }

    public static void showLongTop(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, Gravity.TOP);
    }

    public static void showShortBottom(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void showLongBottom(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    private static void show(Context context, String message, int duration, int gravity) {
        // A null context or message shows nothing and raises no error.
        if (context == null || message == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, duration);
        // Centred horizontally, 150 px below the top or 100 px above the bottom; the offset is in
        // pixels, not dp.
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, gravity == Gravity.TOP ? 150 : 100);
        toast.show();
    }
}
