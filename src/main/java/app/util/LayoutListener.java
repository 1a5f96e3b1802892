package app.util;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View view;

    public LayoutListener(View v, LayoutHelper.Callback callback) {
        view = v;
    }

    @Override
    public final void onGlobalLayout() {
        View view = this.view;
        LayoutHelper.handleGlobalLayout(view, null);
    }
}
