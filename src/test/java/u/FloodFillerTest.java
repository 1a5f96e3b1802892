package u;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloodFillerTest {

    /** Two white regions split by a black line: the tapped one is painted to its edges, nothing else. */
    @Test
    public void fillsExactlyTheTappedRegion() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 6; y++) {
            bitmap.setPixel(4, y, Color.BLACK);
        }
        ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication());
        new FloodFiller(view, bitmap, Color.WHITE, Color.RED).fill(1, 2);

        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                int expected = x < 4 ? Color.RED : x == 4 ? Color.BLACK : Color.WHITE;
                assertEquals("pixel " + x + "," + y, expected, bitmap.getPixel(x, y));
            }
        }
    }
}
