package br.com.peldafen.bibliasagrada.almeida.game.jigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import br.com.peldafen.bibliasagrada.almeida.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jigsaw.PieceTouchListener;
import jigsaw.PuzzlePiece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class JigsawPuzzleActivityTest {

    /**
     * A 100×100 piece snaps to its spot from within a tenth of its diagonal (14 px) and then stays;
     * dropped farther it stays where it fell. The last piece in place ends the puzzle.
     */
    @Test
    public void piecesSnapInPlaceWithinTheToleranceAndTheLastOneEndsThePuzzle() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        JigsawPuzzleActivity activity = Robolectric.buildActivity(JigsawPuzzleActivity.class).setup().get();
        RelativeLayout layout = activity.findViewById(R.id.layout);
        PuzzlePiece near = piece(activity, layout);
        PuzzlePiece far = piece(activity, layout);
        activity.pieces = new ArrayList<>(Arrays.asList(near, far));
        PieceTouchListener listener = new PieceTouchListener(activity);

        drag(listener, far, 200 - 20, 300);
        assertEquals(180, margins(far).leftMargin);
        assertTrue(far.draggable);

        drag(listener, near, 200 + 13, 300 - 13);
        assertEquals(200, margins(near).leftMargin);
        assertEquals(300, margins(near).topMargin);
        assertFalse(near.draggable);
        drag(listener, near, 0, 0);
        assertEquals(200, margins(near).leftMargin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        drag(listener, far, 200, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static PuzzlePiece piece(JigsawPuzzleActivity activity, RelativeLayout layout) {
        PuzzlePiece piece = new PuzzlePiece(activity);
        layout.addView(piece, new RelativeLayout.LayoutParams(100, 100));
        piece.layout(0, 0, 100, 100);
        piece.targetX = 200;
        piece.targetY = 300;
        return piece;
    }

    private static RelativeLayout.LayoutParams margins(PuzzlePiece piece) {
        return (RelativeLayout.LayoutParams) piece.getLayoutParams();
    }

    /** Presses the piece at its corner and lets go with the corner at (left, top). */
    private static void drag(PieceTouchListener listener, PuzzlePiece piece, int left, int top) {
        long now = SystemClock.uptimeMillis();
        float startX = margins(piece).leftMargin;
        float startY = margins(piece).topMargin;
        listener.onTouch(piece, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, startY, 0));
        listener.onTouch(piece, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, left, top, 0));
        listener.onTouch(piece, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left, top, 0));
    }
}
