/*
 * The dashboard's icon grid: a GridView whose cells can be dragged onto one another. startEditMode
 * (called on a long press) lifts the cell at a position; while the finger moves, the lifted icon
 * follows it, and whenever it rests on another cell the adapter's Reorderable.moveItem puts it
 * there. Releasing the finger ends the drag and tells the OnDropListener, which stops the edit mode
 * and keeps the new order.
 */
package br.com.peldafen.bibliasagrada.almeida.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import app.adapters.Reorderable;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionChanged(int oldPosition, int newPosition);
    }

    private OnDropListener onDropListener;
    private OnDragListener onDragListener;
    private int dragPosition = INVALID_POSITION;
    private Bitmap hoverBitmap;
    private float hoverLeft;
    private float hoverTop;
    private float touchOffsetX;
    private float touchOffsetY;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropListener(OnDropListener listener) {
        this.onDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.onDragListener = listener;
    }

    /** Lifts the cell at position; the next finger moves drag it. */
    public void startEditMode(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        dragPosition = position;
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            hoverBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(hoverBitmap));
        }
        hoverLeft = cell.getLeft();
        hoverTop = cell.getTop();
        touchOffsetX = touchOffsetY = Float.NaN;
        cell.setVisibility(INVISIBLE);
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
        hoverBitmap = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTo(event.getX(), event.getY());
                dragPosition = INVALID_POSITION;
                hoverBitmap = null;
                invalidate();
                if (onDropListener != null) {
                    onDropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    private void dragTo(float x, float y) {
        if (Float.isNaN(touchOffsetX)) {
            touchOffsetX = x - hoverLeft;
            touchOffsetY = y - hoverTop;
        }
        hoverLeft = x - touchOffsetX;
        hoverTop = y - touchOffsetY;
        int target = pointToPosition((int) x, (int) y);
        ListAdapter adapter = getAdapter();
        if (target != INVALID_POSITION && target != dragPosition && adapter instanceof Reorderable
                && ((Reorderable) adapter).isMovable(target)) {
            int from = dragPosition;
            ((Reorderable) adapter).moveItem(from, target);
            dragPosition = target;
            if (onDragListener != null) {
                onDragListener.onDragPositionChanged(from, target);
            }
        }
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // cells are reused after a move: only the one at the dragged position stays hidden
        for (int i = 0; i < getChildCount(); i++) {
            boolean dragged = dragPosition != INVALID_POSITION && getFirstVisiblePosition() + i == dragPosition;
            getChildAt(i).setVisibility(dragged ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverBitmap != null && dragPosition != INVALID_POSITION) {
            canvas.drawBitmap(hoverBitmap, hoverLeft, hoverTop, null);
        }
    }
}
