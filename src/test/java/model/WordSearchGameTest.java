/*
 * Drives the word search through its screens with Robolectric, reading each game back from the
 * activity's view model to learn where its words lie. A helper scans the grid in all eight
 * directions for a word's end cells, and another turns those cells into touch events on the letter
 * board, so the tests find words the way a user would. Every test enters from the gallery card
 * through the FromTheDashboard rule.
 */
package model;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.SplashScreenActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchMainActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchMainMenuActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.LetterBoard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The word search as the user plays it: a game from the gallery's card, from the list and from
 * the menu's themes and grid sizes; drags across the letter board find the placed words; the game
 * kept in data.db and the history that reopens, deletes and clears the games.
 */
@RunWith(RobolectricTestRunner.class)
public class WordSearchGameTest {

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    @Test
    public void dragsAlongThePlacedWordsFindAndStrikeThemAndTheLastEndsTheGame() {
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutWordsearchs));
        WordSearchActivity activity = user.start(WordSearchActivity.class);
        GameRound game = game(activity);
        // A game from the gallery card has eight grid rows, and the counter shows how many words
        // were placed.
        assertEquals(8, game.getGrid().length);
        assertEquals(String.valueOf(game.getUsedWords().size()), text(activity, R.id.text_words_count));

        // A drag that starts and ends on one cell finds no word, so the found count stays at zero.
        drag(activity, new int[]{0, 0}, new int[]{0, 0});
        assertEquals(activity.getString(R.string.words_found) + " 0", text(activity, R.id.text_tries));
        ViewGroup list = activity.findViewById(R.id.flow_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView word = (TextView) list.getChildAt(i);
            assertEquals(0, word.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            // Each label contains a question mark exactly when its word is a mystery one.
            assertEquals(((UsedWord) word.getTag()).isMystery(), word.getText().toString().contains("?"));
            int[][] line = find(game.getGrid(), ((UsedWord) word.getTag()).getString());
            // Words alternate direction: word 0 is dragged from line[0] to line[1], word 1 from
            // line[1] to line[0], so both ways must count as found.
            drag(activity, line[i % 2], line[1 - i % 2]);
            assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, word.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            // The counter rises by one per word; after the first drag it reads the found label
            // followed by 1.
            assertEquals(activity.getString(R.string.words_found) + " " + (i + 1), text(activity, R.id.text_tries));
        }

        // Finding the last word opens the congratulations dialog, and confirming it returns to the
        // gallery.
        assertEquals(activity.getString(R.string.congratulations),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        user.confirm();
        next(GameGalleryActivity.class);
    }

    @Test
    public void gamesOfTheListAndTheMenuAreKeptAndTheHistoryReopensDeletesAndClearsThem() {
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutWordsearchs));
        WordSearchActivity first = user.start(WordSearchActivity.class);
        GameRound game = game(first);
        String word = game.getUsedWords().get(0).getString();
        int[][] line = find(game.getGrid(), word);
        // One word is found here, so the kept game has exactly one answered word to check after
        // reopening.
        drag(first, line[0], line[1]);

        // Leaving the game and tapping the first tile of the main screen's grid starts a second
        // game, from the list.
        first.onBackPressed();
        ((ViewGroup) user.start(WordSearchMainActivity.class).findViewById(R.id.grid)).getChildAt(0).performClick();
        assertEquals(8, game(user.start(WordSearchActivity.class)).getGrid().length);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        RecyclerView menu = user.start(WordSearchMainMenuActivity.class).findViewById(R.id.recycler_view);
        ((Spinner) menu.getRootView().findViewById(R.id.spinner_game_size)).setSelection(2);
        assertEquals("Livros da Bíblia", ((TextView) ((ViewGroup) menu.getChildAt(1)).getChildAt(0)).getText());
        // With the third grid size picked in the spinner, the second theme starts a game whose
        // grid has ten rows.
        menu.getChildAt(1).performClick();
        GameRound third = game(user.start(WordSearchActivity.class));
        assertEquals(10, third.getGrid().length);
        // Every placed word must lie in a straight line of the grid, or find throws.
        for (UsedWord placed : third.getUsedWords()) {
            find(third.getGrid(), placed.getString());
        }

        // The first menu entry opens the history of kept games.
        menu.getChildAt(0).performClick();
        Activity history = user.start(SplashScreenActivity.GameHistoryActivity.class);
        RecyclerView games = history.findViewById(R.id.recyclerView);
        // Three games were kept: from the card, from the list and from the menu.
        assertEquals(3, games.getChildCount());
        // The third row holds the first game: its grid comes back unchanged, and only the word
        // dragged earlier counts as answered.
        games.getChildAt(2).performClick();
        WordSearchActivity reopened = user.start(WordSearchActivity.class);
        assertEquals(game.getGridData(), game(reopened).getGridData());
        for (UsedWord kept : game(reopened).getUsedWords()) {
            assertEquals(kept.getString().equals(word), kept.isAnswered());
        }

        // Each click is followed by settle(100) so the removal reaches the list before it is read.
        games.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        settle(100);
        assertEquals(2, games.getChildCount());
        history.findViewById(R.id.btnClear).performClick();
        settle(100);
        // With every game cleared, the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, history.findViewById(R.id.textEmpty).getVisibility());
        assertEquals(View.GONE, games.getVisibility());
    }

    /** A game reopened from the history counts the words already found in it. */
    @Test
    public void aReopenedGameCountsTheWordsFoundBefore() {
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutWordsearchs));
        WordSearchActivity first = user.start(WordSearchActivity.class);
        GameRound game = game(first);
        int[][] line = find(game.getGrid(), game.getUsedWords().get(0).getString());
        // One word is found before leaving, so the reopened game must start its counter at 1, not
        // 0.
        drag(first, line[0], line[1]);

        first.onBackPressed();
        user.start(WordSearchMainActivity.class);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        RecyclerView menu = user.start(WordSearchMainMenuActivity.class).findViewById(R.id.recycler_view);
        // Only one game was kept in this test, so the history's first row is that game.
        menu.getChildAt(0).performClick();
        Activity history = user.start(SplashScreenActivity.GameHistoryActivity.class);
        ((RecyclerView) history.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        WordSearchActivity reopened = user.start(WordSearchActivity.class);
        assertEquals(reopened.getString(R.string.words_found) + " 1", text(reopened, R.id.text_tries));
    }

    /**
     * The view state must already be Ready when this is called, or the cast throws.
     */
    private static GameRound game(WordSearchActivity activity) {
        return ((PuzzleViewModel.Ready) new ViewModelProvider(activity).get(PuzzleViewModel.class)
                .getViewStateLiveData().getValue()).game;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags a finger across the board from one cell to another. */
    private static void drag(Activity activity, int[] from, int[] to) {
        LetterBoard board = activity.findViewById(R.id.letter_board);
        // Cells are treated as 40 dp squares, with the column on x and the row on y, and each
        // event lands at a cell's centre; at density 1, cell (2,3) gives x 140 and y 100.
        float cell = 40 * activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // The up event repeats the end cell, so down, move and up select from the first cell to
        // the last.
        int[][] cells = {from, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i],
                    (cells[i][1] + 0.5f) * cell, (cells[i][0] + 0.5f) * cell, 0));
        }
    }

    /** The start and end cell of the word in the grid, along one of the eight directions. */
    private static int[][] find(char[][] grid, String word) {
        // Every cell is tried as a start with every one of the eight steps, walking forward while
        // the letters match.
        for (int r = 0; r < grid.length; r++)
            for (int c = 0; c < grid[r].length; c++)
                for (int dr = -1; dr <= 1; dr++)
                    for (int dc = -1; dc <= 1; dc++) {
                        int i = 0;
                        // When dr and dc are both zero the walk never starts, so i stays 0 and
                        // only an empty word could match.
                        while ((dr != 0 || dc != 0) && i < word.length()) {
                            int rr = r + dr * i, cc = c + dc * i;
                            if (rr < 0 || cc < 0 || rr >= grid.length || cc >= grid[rr].length
                                    || grid[rr][cc] != word.charAt(i)) break;
                            i++;
                        }
                        // The end cell lies i-1 steps from the start: a four-letter word from
                        // (2,1) going down-right ends at (5,4).
                        if (i == word.length()) return new int[][]{{r, c}, {r + dr * (i - 1), c + dc * (i - 1)}};
                    }
        // A word found in no line fails the test instead of returning null.
        throw new AssertionError(word + " is not in the grid");
    }
}
