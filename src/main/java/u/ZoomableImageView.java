/*
 * Flood-fills areas of a zoomable coloring-book image when the user taps it, and keeps a short
 * undo history. A tap on this view maps the touch to bitmap pixel coordinates, saves a scaled copy
 * of the bitmap, then hands the fill to a FillTask on a background runner. FillTask runs a
 * FloodFiller that edits the displayed bitmap in place, using this view's pendingSpans queue as
 * its work list, and then asks the view to redraw. undo() swaps the newest saved copy back in, and
 * release() recycles the saved copies and drops the context.
 */
package u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.DragZoomView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import app.tasks.TaskRunner;

public class ZoomableImageView extends DragZoomView {

    /**
     * Oldest snapshot first, newest last; undo() pops from the end and pushHistory() evicts from
     * the front.
     */
    private LinkedList<Bitmap> history;
    /**
     * Work queue of row spans still to be grown by the active FloodFiller, which replaces it in
     * reset() and drains it in fill().
     */
    public Queue<FloodFiller.Span> pendingSpans;

    /**
     * Set on ACTION_DOWN and compared with upTime on ACTION_UP to tell a tap from a drag or pinch.
     */
    long downTime;
    long upTime;

    public int lastColor = Color.WHITE;
    private Matrix matrix = new Matrix();
    private WeakReference<Context> contextRef;
    /**
     * Reused on every tap; FillTask copies it, so a later tap can overwrite it without moving a
     * running fill.
     */
    private Point imagePoint = new Point();

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        contextRef = new WeakReference<>(context);

        history = new LinkedList<>();
        pendingSpans = new LinkedList<>();
    }

    /**
     * Does nothing once release() has cleared the context reference, so a released view ignores
     * taps.
     */
    private void floodFillAt(MotionEvent event) {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }

        try {
            float[] matrixValues = new float[9];
            getImageMatrix().getValues(matrixValues);

            // Calculate our point relative to the bitmap and image position
            float x = (event.getX() - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
            // Only translation and scale are used. Example: touch x 300, MTRANS_X 100, MSCALE_X 2
            // gives bitmap x 100.
            float y = (event.getY() - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];

            // The cast truncates toward zero, so -0.5 becomes 0 and still passes the bounds check
            // below.
            imagePoint.x = (int) x;
            imagePoint.y = (int) y;

            Drawable drawable = getDrawable();
            final Bitmap bitmap = bitmapOf(drawable);
            if (bitmap != null && !bitmap.isRecycled()) {

                // Taps outside the drawn bitmap (for example in the margin around a zoomed-out
                // image) start no fill.
                if (imagePoint.x >= 0 && imagePoint.x < bitmap.getWidth() &&
                        imagePoint.y >= 0 && imagePoint.y < bitmap.getHeight()) {

                    // The tapped pixel's colour becomes the colour to replace; lastColor is what
                    // it is painted with.
                    final int color = bitmap.getPixel(imagePoint.x, imagePoint.y);
                    final int newColor = lastColor;
                    // The snapshot is taken before the task starts, so undo() returns the image to
                    // how it was before this fill.
                    pushHistory(bitmap);
                    TaskRunner.execute(new FillTask(this, bitmap, imagePoint, color, newColor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable, or whose bitmap is missing or
     * recycled.
     */
    public Bitmap bitmapOf(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void clearHistory() {
        if (history != null) {
            for (Bitmap b : history) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            history.clear();
        }
    }

    private static final int MAX_HISTORY = 5;

    /**
     * Each snapshot is a full-size mutable copy, so undo restores the image at its original size.
     */
    private void pushHistory(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                // Copy bitmap at full size into history list
                Bitmap bmp = bitmap.copy(bitmap.getConfig(), true);

                // Never keep more than MAX_HISTORY bitmaps in the stack
                while (history.size() >= MAX_HISTORY) {
                    // Evicting until the size is below MAX_HISTORY keeps at most five snapshots
                    // once the new one is added.
                    Bitmap b = history.removeFirst();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                history.addLast(bmp);
            } catch (OutOfMemoryError mex) {
                // When memory runs out, every snapshot is dropped rather than only the new one, so
                // undo has nothing left after that.
                clearHistory();
                // force gc run
                System.gc();
            }
        }
    }

    /**
     * Returns false when there is nothing to undo or the popped snapshot was already recycled;
     * that snapshot is removed either way.
     */
    public boolean undo() {
        if (history.isEmpty()) {
            return false;
        }
        try {
            Bitmap old = history.removeLast();
            if (old != null && !old.isRecycled()) {
                this.setImageBitmap(old);
                // Resetting to the identity matrix discards the current pan and zoom along with
                // the fill.
                this.setImageMatrix(new Matrix());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the live list, so callers that change it change the undo stack.
     */
    public LinkedList<Bitmap> getBitmapHistory() {
        return history;
    }

    public int getLastColor() {
        return lastColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent runs first so drag and zoom handling still sees every event, taps included.
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                try {
                    upTime = System.currentTimeMillis();
                    // Example: down at 1000 ms and up at 1150 ms is 150 ms and fills; an up at
                    // 1250 ms does not.
                    if (upTime - downTime < 200) {
                        // allow fill bitmap with 200 ms touch up
                        floodFillAt(event);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return result;
    }

    public void setLastColor(int color) {
        this.lastColor = color;
    }

    /**
     * Recycles all snapshots; after this undo() finds only recycled bitmaps or none, and taps stop
     * filling.
     */
    public void release() {
        try {
            clearHistory();

            if (pendingSpans != null) {
                pendingSpans.clear();
            }
            if (contextRef != null) {
                contextRef.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        DetectTouchUtils.viewOnTouch("butterknife", this, me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
