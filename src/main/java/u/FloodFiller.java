/*
 * Scanline flood fill over a copy of a bitmap's pixels. fill() grows a horizontal run from the
 * start pixel with fillLine(), queues it as a Span on the view's pendingSpans, and then, for each
 * queued span, starts new runs on the rows above and below wherever an unvisited pixel matches the
 * target colour. Each pixel is painted once and marked in visited, so the loop ends when no span
 * is left. The pixel array is written back to the bitmap at the end, which makes the change
 * visible only after the whole fill.
 */
package u;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class FloodFiller {

    private final ZoomableImageView view;

    public Bitmap bitmap = null;
    /**
     * Allowed difference per RGB channel; setTolerance() sets all three to the same value.
     */
    public int[] tolerance = new int[]{0, 0, 0};
    public int width = 0;
    public int height = 0;
    public int[] pixels = null;
    public int fillColor = 0;
    public int[] targetColor = new int[]{0, 0, 0};
    /**
     * Sized to the pixel array in reset(); it stops a pixel from being queued twice, including
     * when fillColor itself matches the target.
     */
    public boolean[] visited;

    public FloodFiller(ZoomableImageView view, Bitmap bitmap, int targetColor, int newColor) {
        this.view = view;
        setBitmap(bitmap);
        setFillColor(newColor);
        setTargetColor(targetColor);
    }

    public void setFillColor(int newColor) {
        this.fillColor = newColor;
    }

    public void setTargetColor(int targetColor) {
        this.targetColor[0] = Color.red(targetColor);
        this.targetColor[1] = Color.green(targetColor);
        this.targetColor[2] = Color.blue(targetColor);
    }

    public void setTolerance(int tolerance) {
        this.tolerance = new int[]{tolerance, tolerance, tolerance};
    }

    public void setBitmap(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void fill(int x, int y) {

        this.reset();

        // When the stored target has a red channel of 0, the target is taken again from the start
        // pixel of the copied array.
        if (this.targetColor[0] == 0) {
            int startColor = this.pixels[(x) + (y) * this.width];
            this.targetColor[0] = (startColor >> 16) & 0xFF;
            this.targetColor[1] = (startColor >> 8) & 0xFF;
            this.targetColor[2] = (startColor) & 0xFF;
        }

        fillLine(x, y);

        // Each span adds at most one new run per matching unvisited pixel above and below it, so
        // the queue empties once the region is covered.
        while (!view.pendingSpans.isEmpty()) {
            try {
                Span span = view.pendingSpans.remove();

                int newX, newY;
                int leftIndex, rightIndex;

                newY = span.row;

                // indices of the pixels in the rows above and below the span
                leftIndex = (newY - 1) * this.width + span.startX;
                rightIndex = (newY + 1) * this.width + span.startX;

                for (newX = span.startX; newX <= span.endX; newX++) {
                    // The row check comes first, so the index above row 0 is never read.
                    if (span.row > 0 && !visited[leftIndex] && matchesTarget(leftIndex)) {
                        this.fillLine(newX, newY - 1);
                    }
                    if (span.row < (this.height - 1) && !visited[rightIndex] && matchesTarget(rightIndex)) {
                        this.fillLine(newX, newY + 1);
                    }
                    leftIndex += 1;
                    rightIndex += 1;
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
                break;
            }
        }

        // The same offset and size as in setBitmap(), so the region written is the region that was
        // read.
        this.bitmap.setPixels(pixels, 0, this.width, 0, 0, this.width, this.height);
    }

    /**
     * Must run before each fill: it clears visited and gives the view a new empty queue, dropping
     * spans left from an earlier fill.
     */
    public void reset() {
        visited = new boolean[pixels.length];
        view.pendingSpans = new LinkedList<>();
    }

    /**
     * Example: in a 10-pixel row, starting at x 4 with matching pixels 2 to 6, the left loop
     * paints 4, 3, 2 and stops with startX 1, corrected to 2; the right loop paints 4, 5, 6 and
     * stops with endX 7, corrected to 6, giving Span(2, 6, y).
     */
    public void fillLine(int x, int y) {

        int startIndex = y * this.width + x;

        int startX = x;
        int endX = x;
        int startIndex2 = startIndex;

        do {
            pixels[startIndex2] = this.fillColor;
            this.visited[startIndex2] = true;
            startX = startX - 1;
            startIndex2 = startIndex2 - 1;

        } while (startX >= 0 && !this.visited[startIndex2] &&
                this.matchesTarget(startIndex2));

        // The left loop exits one step past the last painted pixel, so this moves back onto it.
        startX += 1;

        startIndex2 = y * this.width + x;
        do {
            pixels[startIndex2] = this.fillColor;
            this.visited[startIndex2] = true;
            endX += 1;
            startIndex2 = startIndex2 + 1;

        } while (endX < this.width && !this.visited[startIndex2] &&
                this.matchesTarget(startIndex2));

        endX -= 1;

        Span span = new Span(startX, endX, y);
        view.pendingSpans.offer(span);
    }

    /**
     * Alpha is ignored. Example: target (200, 100, 50) with tolerance 15 accepts red 185 to 215,
     * so 214 matches and 216 does not.
     */
    public boolean matchesTarget(int idx) {
        int pixelColor = pixels[idx];
        int red = ((pixelColor) >>> 16) & 0xFF;
        int green = ((pixelColor) >>> 8) & 0xFF;
        int blue = (pixelColor) & 0xFF;
        if (red < (this.targetColor[0] - this.tolerance[0]) || red > (this.targetColor[0] + this.tolerance[0])) {
            return false;
        }
        if (green < (this.targetColor[1] - this.tolerance[1]) || green > (this.targetColor[1] + this.tolerance[1])) {
            return false;
        }
        if (blue < (this.targetColor[2] - this.tolerance[2]) || blue > (this.targetColor[2] + this.tolerance[2])) {
            return false;
        }

        return true;
    }



    /**
     * One painted horizontal run, startX to endX inclusive, on a single row, waiting to have its
     * neighbouring rows checked.
     */
    public class Span {

        public int startX;
        public int endX;
        public int row;

        public Span(int startX, int endX, int row) {
            this.startX = startX;
            this.endX = endX;
            this.row = row;
        }
    }
}
