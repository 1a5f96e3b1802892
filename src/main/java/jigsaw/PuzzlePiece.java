/*
 * Image view for a single jigsaw piece that carries its size, the margins of its correct spot and
 * a draggable flag; PieceTouchListener moves it and clears the flag once it snaps in. The sliding
 * puzzle uses it as a tile, with its tile size and its solved index as the tag. Every touch
 * is first reported to DetectTouchUtils, then dispatched normally.
 */
package jigsaw;

import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class PuzzlePiece extends AppCompatImageView {
    public int pieceWidth, pieceHeight;
    /**
     * Left and top margins at which the piece counts as placed.
     */
    public int targetX;
    public int targetY;
    /**
     * Cleared on snapping; from then on the listener ignores this piece's touches.
     */
    public boolean draggable = true;
    /**
     * Size of a square tile when the piece is used by the sliding puzzle.
     */
    public int tileWidth, tileHeight;

    public int getPieceHeight() {
        return pieceHeight;
    }

    public int getPieceWidth() {
        return pieceWidth;
    }

    public void setPieceHeight(int pieceHeight) {
        this.pieceHeight = pieceHeight;
    }

    public void setPieceWidth(int pieceWidth) {
        this.pieceWidth = pieceWidth;
    }


    public PuzzlePiece(Context context) {
        super(context);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("butterknife", this, ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
