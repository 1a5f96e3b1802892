/*
 * Lays its children out left to right, starting a new line when the next child does not fit.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the children from the top-left corner; returns the height they take. */
    private int place(int maxWidth, boolean layout) {
        // x and y start inside the padding, and lineHeight keeps the tallest child of the current
        // line so that the next line starts below it.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child wraps only when it would cross the right padding edge and is not first on
            // its line, so a child wider than the whole width still gets a line of its own; e.g.
            // maxWidth 100, no padding, children 60x20 and 50x30: the second gives 60 + 50 > 100,
            // moves to (0, 20), and the height returned is 20 + 30 = 50.
            if (x + w > maxWidth - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // With layout false the same walk only measures, so onMeasure and onLayout break lines
            // at the same places.
            if (layout) child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so the wrap test never fires and every child stays
        // on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // Children may be as wide as the available width and as tall as they like.
        measureChildren(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = maxWidth;
        // With no width limit, maxWidth is Integer.MAX_VALUE and cannot be the measured width, so
        // the width becomes the padding plus the sum of the visible children's widths.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getPaddingLeft() + getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) width += child.getMeasuredWidth();
            }
        }
        setMeasuredDimension(width, resolveSize(place(maxWidth, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping uses the laid-out width, while child positions stay relative to this view.
        place(r - l, true);
    }
}
