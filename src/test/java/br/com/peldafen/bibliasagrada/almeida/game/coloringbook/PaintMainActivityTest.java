package br.com.peldafen.bibliasagrada.almeida.game.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import br.com.peldafen.bibliasagrada.almeida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import u.ZoomableImageView;

@RunWith(RobolectricTestRunner.class)
public class PaintMainActivityTest {

    /**
     * A tap fills the tapped region of the picture with the chosen colour, and undo takes it back.
     * The picture is wider than the undo copies, so that they are copies under Robolectric too.
     */
    @Test
    public void aTapFillsTheRegionAndUndoTakesItBack() throws InterruptedException {
        PaintMainActivity activity = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(1100, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < 40; y++) {
            picture.setPixel(20, y, Color.BLACK);
        }
        ZoomableImageView canvas = (ZoomableImageView) ((FrameLayout) activity.findViewById(R.id.paintCanvas)).getChildAt(0);
        canvas.setImageBitmap(picture);

        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Bitmap painted = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        for (int i = 0; i < 100 && painted.getPixel(5, 5) != Color.RED; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.RED, painted.getPixel(5, 5));
        assertEquals(Color.WHITE, painted.getPixel(30, 5));

        activity.findViewById(R.id.paintUndo).performClick();
        assertEquals(Color.WHITE, ((BitmapDrawable) canvas.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
