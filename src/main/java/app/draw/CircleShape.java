/*
 * Draws a circle for the ShapeBase framework: a circular path whose radius follows a scale and
 * fade, plus, while visible, a filled circle sized and faded separately. setBaseRadius must come
 * before setCenter, which builds square bounds of side twice the base radius. updateShape then
 * sets the paint alpha, current radius and path, while updateScale sets the fill radius and alpha
 * that drawShape uses. Hit tests use the center and the current radius.
 */
package app.draw;

import shape.ShapeBase;
import shape.ShapeContext;
import shape.ShapeMath;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class CircleShape extends ShapeBase {
    /**
     * Shared by path and fill; drawShape borrows it for the fill and then restores its color and
     * alpha.
     */
    Paint paint;
    PointF center;
    RectF bounds;

    // Current radius, scaled from the base radius.
    float radius;
    // Unscaled radius.
    float baseRadius;
    // Radius of the filled circle drawn while visible.
    float scaledBaseRadius;
    // Alpha component of the color.
    int baseAlpha;
    // Alpha of the filled circle drawn while visible.
    int drawAlpha;

    Path path;

    public CircleShape () {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.center = new PointF();
        this.bounds = new RectF();
    }

    public CircleShape setBaseRadius (float baseRadius) {
        this.baseRadius = baseRadius;
        return this;
    }

    private float getCircleX (float angle, float radius, float x) {
        return x + (radius * (float) Math.cos(Math.toRadians(angle)));
    }

    private float getCircleY (float angle, float radius, float y) {
        return y + (radius * (float) Math.sin(Math.toRadians(angle)));
    }

    @Override
    public PointF getPointAt (float angle, float radius) {
        // The distance from the center is the bounds width, twice the base radius, plus the given
        // radius. With base radius 20, angle 0 and radius 10 the point lies 50 right of the
        // center; angle 90 puts it 50 below, since canvas y grows downward.
        radius = this.bounds.width() + radius;

        float x = getCircleX(angle, radius, this.bounds.centerX());
        float y = getCircleY(angle, radius, this.bounds.centerY());

        return new PointF(x, y);
    }

    @Override
    public boolean containsPoint (float x, float y) {
        return ShapeMath.isInCircle(x, y, this.center, this.radius);
    }

    @Override
    public void drawShape (Canvas canvas) {
        if (this.visible) {
            // Saves the paint state so it can be restored after the fill.
            int currentAlpha = this.paint.getAlpha();
            int currentColor = this.paint.getColor();

            // A transparent color would make the fill invisible, so white is used for the fill
            // only.
            if (currentColor == Color.TRANSPARENT) {
                this.paint.setColor(Color.WHITE);
            }

            this.paint.setAlpha(this.drawAlpha);

            canvas.drawCircle(
                this.center.x,
                this.center.y, this.scaledBaseRadius,
                this.paint);

            // Color is restored before alpha because setColor also overwrites the alpha.
            this.paint.setColor(currentColor);
            this.paint.setAlpha(currentAlpha);
        }

        // Drawn whether or not the shape is visible, with the restored paint and the path built by
        // the last updateShape.
        canvas.drawPath(getPath(), this.paint);
    }

    @Override
    public RectF getBounds () { return this.bounds; }

    @Override
    public Path getPath () { return this.path; }

    @Override
    public void setCenter (ShapeContext context, float x, float y) {
        this.center.x = x;
        this.center.y = y;

        // Example: center (100, 60) with base radius 20 gives bounds from (80, 40) to (120, 80).
        this.bounds.left = x - this.baseRadius;
        this.bounds.top = y - this.baseRadius;
        this.bounds.right = x + this.baseRadius;
        this.bounds.bottom = y + this.baseRadius;
    }

    @Override
    public void setCenterFromView (ShapeContext context, View view, int[] viewLocationInWindow) {
        int[] viewLocation2 = new int[2];

        // Gets the view's location in the window.
        view.getLocationInWindow(viewLocation2);

        // Makes the location relative to the given origin.
        viewLocation2[0] = viewLocation2[0] - viewLocationInWindow[0];
        viewLocation2[1] = viewLocation2[1] - viewLocationInWindow[1];

        // Gets the view center relative to that origin.
        int x = viewLocation2[0] + (view.getWidth() / 2);
        int y = viewLocation2[1] + (view.getHeight() / 2);

        // Example: a view at (150, 300) in the window, origin (50, 100) and size 40 by 61 gives
        // center (120, 230); integer halving drops the odd pixel.
        setCenter(context, x, y);
    }

    @Override
    public void setColor (int color) {
        this.paint.setColor(color);

        // Keeps the color's own alpha.
        this.baseAlpha = Color.alpha(color);
        this.paint.setAlpha(this.baseAlpha);
    }

    @Override
    public void updateShape (ShapeContext context, float scale, float alpha) {
        // baseAlpha is the full-strength alpha being scaled; with 200 and a fade of 0.5 the paint
        // alpha becomes 100.
        this.paint.setAlpha((int) (this.baseAlpha * alpha));

        this.radius = this.baseRadius * scale;

        // A new Path each call, so a path returned earlier by getPath is left as it was.
        this.path = new Path();
        this.path.addCircle(this.center.x, this.center.y, this.radius, Path.Direction.CW);
    }

    @Override
    public void updateScale (float scale, float alpha) {
        this.scaledBaseRadius = this.baseRadius * scale;
        // opacity comes from ShapeBase; with opacity 200 and alpha 0.5 the fill alpha is 100.
        this.drawAlpha = (int) (this.opacity * alpha);
    }
}
