/*
 * Measures a view with AT_MOST or EXACTLY chosen per axis: each public helper fixes the two modes,
 * and measureWith builds the specs and calls View.measure.
 */
package app.ui2;

import android.view.View;

import com.google.firebase.inappmessaging.display.internal.k_2;

public abstract class ViewMeasure {
    private static void measureWith (View v, int w, int h, int mode_w, int mode_h) {
        k_2.d("\tdesired (w,h)", v.getMeasuredWidth(), v.getMeasuredHeight());
        // If the view is gone, treat size as zero.
        if (v.getVisibility() == View.GONE) {
            // A GONE view keeps the given modes with size zero, so even an EXACTLY axis measures
            // as 0.
            w = 0;
            h = 0;
        }
        v.measure(
            View.MeasureSpec.makeMeasureSpec(w, mode_w),
            View.MeasureSpec.makeMeasureSpec(h, mode_h));

        k_2.d("\tactual (w,h)", v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    public static void measureAtMost (View v, int w, int h) {
        measureWith(v, w, h, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
    }

    /**
     * Example: measureHeightExact(v, 300, 120) lets the width reach 300 and forces the height to
     * 120.
     */
    public static void measureHeightExact (View v, int w, int h) {
        measureWith(v, w, h, View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY);
    }

    public static void measureWidthExact (View v, int w, int h) {
        measureWith(v, w, h, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST);
    }
}
