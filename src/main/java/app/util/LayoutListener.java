/*
 * Forwards each global layout pass of one view's tree to LayoutHelper.handleGlobalLayout with that
 * view and the stored callback, both fixed for the listener's life.
 */
package app.util;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View view;
    private final LayoutHelper.Callback callback;

    public LayoutListener(View v, LayoutHelper.Callback callback) {
        view = v;
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        View view = this.view;
        LayoutHelper.handleGlobalLayout(view, callback);
    }
}
