/*
 * Background job that applies one flood fill to a bitmap for a ZoomableImageView and then asks the
 * view to redraw. It holds the view only weakly, so a fill that outlives the view is skipped and
 * nothing keeps the view in memory. The fill itself runs in doInBackground with a tolerance of 15
 * per colour channel, and onPostExecute calls postInvalidate so the changed pixels appear on
 * screen.
 */
package u;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.ref.WeakReference;

import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

class FillTask extends AdvancedAsyncTask<Void, Integer, Void> {

    private WeakReference<ZoomableImageView> viewRef;
    private Point point;
    private Bitmap bitmap;
    private int targetColor;
    private int fillColor;

    public FillTask(ZoomableImageView view, Bitmap bitmap, Point point, int targetColor, int fillColor) {
        super(QueuePriority.HIGH, ThreadPriority.HIGH);
        
        this.viewRef = new WeakReference<>(view);
        // Copied because the view reuses its own Point for every tap.
        this.point = new Point(point.x, point.y);
        // Not copied: the fill writes into this same bitmap, which is the one the view displays.
        this.bitmap = bitmap;
        this.targetColor = targetColor;
        this.fillColor = fillColor;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public Void doInBackground(Void... voids) {
        ZoomableImageView view = viewRef.get();
        if (view != null && bitmap != null && !bitmap.isRecycled()) {
            try {
                FloodFiller ff = new FloodFiller(view, bitmap, targetColor, fillColor);
                // 15 per channel lets slightly different shades, such as anti-aliased edges, count
                // as the target colour.
                ff.setTolerance(15);
                ff.fill(point.x, point.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onCancelled() {
        // Clearing the reference on cancel and after completion means this task never touches the
        // view again.
        super.onCancelled();

        if (viewRef != null) {
            viewRef.clear();
        }
    }

    @Override
    public void onPostExecute(Void aVoid) {
        ZoomableImageView view = viewRef.get();
        if (view != null) {
            try {
                // postInvalidate is used so the redraw request is correct whichever thread runs
                // this callback.
                view.postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (viewRef != null) {
            viewRef.clear();
        }
    }
}
