/*
 * Drags puzzle pieces by changing their RelativeLayout margins and snaps a piece onto its target
 * when it is released close enough. On press it records the finger's offset from the piece's
 * margins, and on move it repositions the piece while keeping that offset. On release within a
 * tenth of the piece's diagonal it locks the piece, sends it behind the others, plays a sound and
 * asks the activity to check for game over.
 */
package jigsaw;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.peldafen.bibliasagrada.almeida.game.jigsaw.JigsawPuzzleActivity;
import br.com.peldafen.bibliasagrada.almeida.R;

public class PieceTouchListener implements View.OnTouchListener {
    /**
     * Set on ACTION_DOWN and reused by every ACTION_MOVE, so the piece keeps its grip point
     * instead of jumping under the finger.
     */
    private float touchOffsetX, touchOffsetY;

    private JigsawPuzzleActivity activity;

    public PieceTouchListener(JigsawPuzzleActivity activity) {
        this.activity = activity;
    }

    private void playSnapSound() {
        MediaPlayer snapSound = MediaPlayer.create(activity, R.raw.piece_snap);
        snapSound.setOnCompletionListener(mp -> mp.release());
        snapSound.start();
}

    public void moveToFront(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
            parent.addView(view, 0); // índice 0 = desenhado primeiro (atrás das outras peças)
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final float x = event.getRawX();
        final float y = event.getRawY();

        // Snap tolerance is a tenth of the diagonal: a 300 x 400 piece gives sqrt(90000 + 160000)
        // / 10 = 50 pixels on each axis.
        double maxDistance = Math.sqrt(Math.pow(view.getWidth(), 2) + Math.pow(view.getHeight(), 2)) / 10;

        // The listener must only be attached to PuzzlePiece views; any other view makes this cast
        // throw ClassCastException.
        PuzzlePiece piece = (PuzzlePiece) view;
        if (!piece.draggable) {
            return true; // Peça já encaixada: ignora toques
        }

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = x - lParams.leftMargin;
                touchOffsetY = y - lParams.topMargin;
                view.bringToFront();  // Move para o topo enquanto segura
                break;

            case MotionEvent.ACTION_MOVE:
                lParams.leftMargin = (int) (x - touchOffsetX);
                lParams.topMargin = (int) (y - touchOffsetY);
                view.setLayoutParams(lParams);
                break;

            case MotionEvent.ACTION_UP:
                int xDiff = Math.abs(piece.targetX - lParams.leftMargin);
                int yDiff = Math.abs(piece.targetY - lParams.topMargin);

                // Both axes must be within tolerance; otherwise the piece simply stays where it
                // was dropped.
                if (xDiff <= maxDistance && yDiff <= maxDistance) {
                    lParams.leftMargin = piece.targetX;
                    lParams.topMargin = piece.targetY;
                    piece.setLayoutParams(lParams);

                    piece.draggable = false;
                    moveToFront(piece);
                    playSnapSound();

                    activity.checkGameOver();
                }
                break;
        }

        // Consuming every event keeps this view receiving the rest of the gesture.
        return true;
    }
}
