package br.com.peldafen.bibliasagrada.almeida.game.coloringbook;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import u.ZoomableImageView;

@RunWith(RobolectricTestRunner.class)
public class PaintMainActivityTest {

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    /**
     * The gallery's colouring book opens the content server's first picture, a circle drawn on
     * white: a tap inside fills the circle with the chosen colour and not the white around it,
     * and undo takes a fill back. The first visit fetches the list of pictures, the next one
     * shows it. Robolectric's scaled copy of a bitmap of the same size is the bitmap itself, so
     * undo is tried on a picture wider than the undo copies.
     */
    @Test
    public void aTapFillsTheRegionWithTheChosenColourAndUndoTakesItBack() {
        GameGalleryActivity gallery = user.gallery();
        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutColoringGames));
        user.start(PaintMainActivity.class);
        user.downloaded("paint-book.json");
        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutColoringGames));
        PaintMainActivity activity = user.start(PaintMainActivity.class);

        GridView pictures = activity.findViewById(R.id.paintPictures);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        ZoomableImageView canvas = (ZoomableImageView) ((ViewGroup) activity.findViewById(R.id.paintCanvas)).getChildAt(0);
        waitFor(() -> canvas.getDrawable() != null);
        ((ViewGroup) activity.findViewById(R.id.paintPalette)).getChildAt(4).performClick();
        Bitmap picture = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        int middle = picture.getWidth() / 2;
        assertEquals(Color.WHITE, picture.getPixel(middle, middle));

        tap(canvas, middle);
        waitFor(() -> picture.getPixel(middle, middle) == Color.BLUE);
        assertEquals(Color.BLUE, picture.getPixel(middle, middle));
        assertEquals(Color.WHITE, picture.getPixel(2, 2));

        Bitmap wide = Bitmap.createBitmap(1100, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.WHITE);
        canvas.setImageBitmap(wide);
        tap(canvas, 5);
        waitFor(() -> wide.getPixel(5, 5) == Color.BLUE);
        activity.findViewById(R.id.paintUndo).performClick();
        assertEquals(Color.WHITE, ((BitmapDrawable) canvas.getDrawable()).getBitmap().getPixel(5, 5));
    }

    private static void tap(ZoomableImageView canvas, int at) {
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, at, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at, at, 0));
    }
}
