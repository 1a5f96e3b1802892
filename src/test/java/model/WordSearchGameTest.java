package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseHelper;
import app.db.GameRoundDao;
import app.wordsearch.StreakMapper;
import app.wordsearch.WordGrid;

import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.LetterBoard;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.StreakView;

import app.viewmodel.ThemeItem;
import app.viewmodel.WordSearchViewModel;

import entity.GameRoundSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * A word-search game as the game screen plays it: the theme's words placed in the grid, drags
 * across the letter board judged by the view model, and the game kept in data.db.
 */
@RunWith(RobolectricTestRunner.class)
public class WordSearchGameTest {
    private Context context;
    private GameRoundDao dao;
    private PuzzleViewModel viewModel;
    private LetterBoard board;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getApplicationInfo().dataDir, "mp3");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "animals.json"))) {
            out.write("[\"lion\", \"Camel\", \"DOVE\", \"sheep\"]");
        }
        dao = new GameRoundDao(new DatabaseHelper(context));
        viewModel = new PuzzleViewModel(context, dao);
        board = new LetterBoard(context, null);
        board.setOnLetterSelectionListener(new LetterBoard.OnLetterSelectionListener() {
            public void onSelectionStart(StreakView.StreakLine line, String word) {}

            public void onSelectionChange(StreakView.StreakLine line, String word) {}

            public void onSelectionEnd(StreakView.StreakLine line, String word) {
                viewModel.submitSelection(word, new StreakMapper().toModel(line));
            }
        });
    }

    private GameRound newGame() {
        viewModel.createGame(7, 7, "Animals", "animals.json");
        GameRound game = ((PuzzleViewModel.Ready) viewModel.getViewStateLiveData().getValue()).game;
        board.setDataAdapter(new WordGrid(game.getGrid()));
        return game;
    }

    private void touch(int action, int row, int col) {
        float cell = 40 * context.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (col + 0.5f) * cell, (row + 0.5f) * cell, 0));
    }

    private void drag(int[] from, int[] to) {
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** The start and end cell of the word in the grid, along one of the eight directions. */
    private static int[][] find(char[][] grid, String word) {
        for (int r = 0; r < grid.length; r++)
            for (int c = 0; c < grid[r].length; c++)
                for (int dr = -1; dr <= 1; dr++)
                    for (int dc = -1; dc <= 1; dc++) {
                        int i = 0;
                        while ((dr != 0 || dc != 0) && i < word.length()) {
                            int rr = r + dr * i, cc = c + dc * i;
                            if (rr < 0 || cc < 0 || rr >= grid.length || cc >= grid[rr].length
                                    || grid[rr][cc] != word.charAt(i)) break;
                            i++;
                        }
                        if (i == word.length()) return new int[][]{{r, c}, {r + dr * (i - 1), c + dc * (i - 1)}};
                    }
        throw new AssertionError(word + " is not in the grid");
    }

    @Test
    public void dragAlongAPlacedWordFindsItAndTheLastFinishesTheGame() {
        GameRound game = newGame();
        assertEquals(4, game.getUsedWords().size());
        char[][] grid = game.getGrid();
        assertEquals(7, grid.length);

        drag(new int[]{0, 0}, new int[]{1, 0});
        assertFalse(viewModel.getSelectionLiveData().getValue().found);

        for (UsedWord word : game.getUsedWords()) {
            int[][] line = find(grid, word.getString());
            drag(line[1], line[0]);
            assertTrue(word.getString(), viewModel.getSelectionLiveData().getValue().found);
            assertEquals(word.getId(), viewModel.getSelectionLiveData().getValue().tagId);
        }
        assertEquals(4, game.getAnsweredCount());
        assertTrue(viewModel.getViewStateLiveData().getValue() instanceof PuzzleViewModel.Finished);
    }

    @Test
    public void gameIsKeptInDataDbAndHistoryDeletesAndClears() {
        GameRound game = newGame();
        UsedWord first = game.getUsedWords().get(0);
        int[][] line = find(game.getGrid(), first.getString());
        drag(line[0], line[1]);
        viewModel.stop();

        PuzzleViewModel reopened = new PuzzleViewModel(context, dao);
        reopened.loadGameById(game.getId());
        GameRound kept = ((PuzzleViewModel.Ready) reopened.getViewStateLiveData().getValue()).game;
        assertEquals("Animals", kept.getName());
        assertEquals(game.getGridData(), kept.getGridData());
        assertEquals(1, kept.getAnsweredCount());
        UsedWord keptFirst = kept.getUsedWords().get(0);
        assertEquals(first.getString(), keptFirst.getString());
        assertEquals(first.getAnswerLine().toString(), keptFirst.getAnswerLine().toString());
        assertEquals(first.getAnswerLine().color, keptFirst.getAnswerLine().color);

        newGame();
        StatsViewModel history = new StatsViewModel(dao);
        history.loadResults();
        List<GameRoundSummary> results = history.getResults().getValue();
        assertEquals(2, results.size());
        assertEquals(4, results.get(1).getUsedWordCount());
        history.deleteResult(results.get(1));
        assertEquals(1, history.getResults().getValue().size());
        history.clear();
        assertTrue(history.getResults().getValue().isEmpty());
    }

    /** The menu lists the language's themes (the bundled list when offline); a theme's words make the game. */
    @Test
    public void themeOfTheMenuMakesAGameOfItsWords() {
        WordSearchViewModel menu = new WordSearchViewModel();
        menu.loadThemes(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "pt");
        ThemeItem theme = menu.getThemes().getValue().get(0);
        assertEquals("Livros da Bíblia", theme.getName());

        viewModel.createGame(8, 8, theme.getName(), theme.getWords());
        GameRound game = ((PuzzleViewModel.Ready) viewModel.getViewStateLiveData().getValue()).game;
        assertFalse(game.getUsedWords().isEmpty());
        for (UsedWord word : game.getUsedWords()) find(game.getGrid(), word.getString());
    }
}
