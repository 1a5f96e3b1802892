/*
 * Turns a touch outside a dialog's content area into an outside touch for the dialog. Touches
 * inside the content rectangle, shifted by the given padding, are left alone. For other touches a
 * copy of the event is sent to Dialog.onTouchEvent. On releases before API 28, that copy is
 * rewritten as a down event just beyond the window touch slop.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DialogTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int touchSlop;
    private final int contentLeft;
    private final int contentTop;

    public DialogTouchListener(Dialog dialog, Rect padding) {

        this.dialog = dialog;

        contentLeft = padding.left;
        contentTop = padding.top;

        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        View content = v.findViewById(android.R.id.content);
        // Content bounds are relative to the touched view, offset by the padding's left and top.
        // Right and bottom are built from width and height, so the right and bottom padding are
        // not used.
        int left = contentLeft + content.getLeft();
        int right = left + content.getWidth();
        int top = contentTop + content.getTop();
        int bottom = top + content.getHeight();

        RectF innerRect = new RectF(left, top, right, bottom);

        // Returning false lets touches inside the content area reach the dialog's own views.
        if (innerRect.contains(event.getX(), event.getY())) return false;

        // A copy is changed instead of the original, so other handlers see the event as it
        // arrived.
        final MotionEvent copyEv = MotionEvent.obtain(event);

        if (event.getAction() == MotionEvent.ACTION_UP)
            copyEv.setAction(MotionEvent.ACTION_OUTSIDE);

        // On older platforms the copy becomes ACTION_DOWN at (-touchSlop-1, -touchSlop-1), one
        // pixel past the slop, so the dialog sees a down event outside its bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            copyEv.setAction(MotionEvent.ACTION_DOWN);

            copyEv.setLocation(
                    -touchSlop - 1,
                    -touchSlop - 1
            );
        }

        v.performClick();

        return dialog.onTouchEvent(copyEv);
    }

}
