/*
 * Robolectric test of the sliding puzzle opened from the gallery on a 3×3 board. The board is read
 * as a string of the tiles' tags in grid order, with 8 for the gap. The test clicks a tile far
 * from the gap and one beside it. A breadth-first search over board strings then gives the clicks
 * that sort the board, and the finish dialog is expected only after the last of them.
 */
package br.com.peldafen.bibliasagrada.almeida.game.sliding_puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridLayout;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SlidingPuzzleActivityTest {

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    /**
     * The gallery's sliding puzzle on the menu's 3×3 board: a tile away from the gap stays put,
     * one beside it slides into it, and the moves that sort the board end the game with the
     * finish dialog.
     */
    @Test
    public void tilesSlideOnlyIntoTheGapAndASortedBoardEndsTheGame() {
        // Gives every media source a 100 ms length and no preparation delay, so the shadow player
        // has info for any sound the game loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutReactions));
        SlidingPuzzleMenuActivity menu = user.start(SlidingPuzzleMenuActivity.class);
        ((ViewGroup) menu.findViewById(R.id.slidingSizes)).getChildAt(1).performClick();
        ((ViewGroup) menu.findViewById(R.id.slidingSizes)).getChildAt(0).performClick();
        // The two size taps before play leave the first size, the 3×3 board, selected.
        menu.findViewById(R.id.slidingPlay).performClick();
        SlidingPuzzleActivity activity = user.start(SlidingPuzzleActivity.class);
        // Runs pending main-thread tasks before the board and the latest dialog are read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        GridLayout grid = activity.findViewById(R.id.gridLayout);

        String board = board(grid);
        int gap = board.indexOf('8');
        // (gap + 4) % 9 is never the gap and never a neighbour of it. For example, a gap at 0
        // gives 4 (diagonal), and a gap at 5 gives 0.
        int far = (gap + 4) % 9;
        grid.getChildAt(far).performClick();
        assertEquals(board, board(grid));
        // Takes the left neighbour unless the gap is in the first column, then the right one: gap
        // 3 gives 4, gap 5 gives 4.
        int beside = gap % 3 == 0 ? gap + 1 : gap - 1;
        grid.getChildAt(beside).performClick();
        assertEquals(board.charAt(beside), board(grid).charAt(gap));
        assertEquals('8', board(grid).charAt(beside));

        // Each click must leave the dialog unchanged, so the game may not end before the board is
        // sorted.
        for (int tile : solution(board(grid))) {
            assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
            grid.getChildAt(tile).performClick();
        }
        assertEquals("012345678", board(grid));
        // Five seconds of main-looper time for the finish dialog to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The tags of the tiles in board order; 8 is the gap. */
    private static String board(GridLayout grid) {
        // Joins the tags in child order; this relies on each tag being a single digit.
        StringBuilder board = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            board.append(grid.getChildAt(i).getTag());
        }
        return board.toString();
    }

    /** The tiles to click, in order, to sort the board (breadth-first over the boards). */
    private static List<Integer> solution(String start) {
        // previous maps each board reached to the board it came from, with null for the start.
        // clicked holds the cell that was clicked to reach it.
        Map<String, String> previous = new HashMap<>();
        Map<String, Integer> clicked = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        previous.put(start, null);
        queue.add(start);
        // Stops as soon as the sorted board has been reached, or when all reachable boards are
        // used up.
        while (!queue.isEmpty() && !previous.containsKey("012345678")) {
            String board = queue.poll();
            int gap = board.indexOf('8');
            // The up and down neighbours fall outside 0 to 8 on the edge rows. The left and right
            // ones are set to -1 on the edge columns, so every neighbour out of range is skipped.
            for (int tile : new int[]{gap - 3, gap + 3, gap % 3 > 0 ? gap - 1 : -1, gap % 3 < 2 ? gap + 1 : -1}) {
                if (tile < 0 || tile > 8) {
                    continue;
                }
                char[] next = board.toCharArray();
                // Clicking a tile swaps it with the gap.
                next[gap] = next[tile];
                next[tile] = '8';
                String nextBoard = new String(next);
                // Boards already reached are skipped, so each board keeps its first, shortest
                // path.
                if (!previous.containsKey(nextBoard)) {
                    previous.put(nextBoard, board);
                    clicked.put(nextBoard, tile);
                    queue.add(nextBoard);
                }
            }
        }
        List<Integer> tiles = new ArrayList<>();
        // Walks back from the sorted board to the start, adding clicks at the front. If the start
        // is already sorted or the sorted board was never reached, the list is empty.
        for (String board = "012345678"; previous.get(board) != null; board = previous.get(board)) {
            tiles.add(0, clicked.get(board));
        }
        return tiles;
    }
}
