/*
 * Opens the game gallery from the dashboard through the FromTheDashboard rule, which also serves
 * the content server's sample data, and presses the first card of each row in turn. Each press is
 * checked through next against the screen class it should start, and for the quiz and word search
 * the extras that game reads are checked too.
 */
package br.com.peldafen.bibliasagrada.almeida.game.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;
import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.PaintMainActivity;
import br.com.peldafen.bibliasagrada.almeida.game.jigsaw.JigsawPuzzleMainGameActivity;
import br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty.MemoryDifficultySelectionActivity;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.activity.QuizActivity;
import br.com.peldafen.bibliasagrada.almeida.game.sliding_puzzle.activity.SlidingPuzzleMenuActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameGalleryActivityTest {

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    /**
     * The cards of the content server's game-menu2-pt.json, in the gallery that the dashboard's
     * games item opens, open their games with the extras that each game reads.
     */
    @Test
    public void eachCardOpensItsGameWithTheExtrasItReads() {
        GameGalleryActivity gallery = user.gallery();

        // card walks down first children to the first view with a click listener; open clicks it
        // and confirms the dialog that follows.
        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutQuiz));
        Intent quiz = next(QuizActivity.class);
        assertEquals("quiz-easy-pt.json", quiz.getStringExtra("fileName"));
        // The quiz card passes its question file and a count of three questions.
        assertEquals(3, quiz.getIntExtra("number_questions", 0));

        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutWordsearchs));
        Intent words = next(WordSearchActivity.class);
        // An 8 by 8 grid with its theme name and word file.
        assertEquals(8, words.getIntExtra("ROW", 0));
        assertEquals(8, words.getIntExtra("COL", 0));
        assertEquals("Livros da Bíblia", words.getStringExtra("THEME_NAME"));
        assertEquals("ws-books-pt.json", words.getStringExtra("THEME_DATA_WORDS"));

        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutMemoryGames));
        // For the remaining cards only the started screen's class is checked, not its extras; the
        // slider and the linearLayoutReactions row open the jigsaw and the sliding puzzle.
        next(MemoryDifficultySelectionActivity.class);
        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutColoringGames));
        next(PaintMainActivity.class);
        user.open(FromTheDashboard.card(gallery, R.id.slider));
        next(JigsawPuzzleMainGameActivity.class);
        user.open(FromTheDashboard.card(gallery, R.id.linearLayoutReactions));
        next(SlidingPuzzleMenuActivity.class);
    }
}
