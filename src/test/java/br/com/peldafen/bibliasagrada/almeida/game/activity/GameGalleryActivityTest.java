package br.com.peldafen.bibliasagrada.almeida.game.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.PaintMainActivity;
import br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty.MemoryDifficultySelectionActivity;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.activity.QuizActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameGalleryActivityTest {

    /** The cards of the default menu, game-menu2-pt.json, open their games, with the extras that each game reads. */
    @Test
    public void eachCardOpensItsGameWithTheExtrasItReads() {
        GameGalleryActivity activity = Robolectric.buildActivity(GameGalleryActivity.class).setup().get();

        Intent quiz = open(activity, R.id.linearLayoutQuiz);
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("quiz-easy-pt.json", quiz.getStringExtra("fileName"));
        assertEquals(3, quiz.getIntExtra("number_questions", 0));

        Intent words = open(activity, R.id.linearLayoutWordsearchs);
        assertEquals(WordSearchActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(8, words.getIntExtra("ROW", 0));
        assertEquals(8, words.getIntExtra("COL", 0));
        assertEquals("Livros da Bíblia", words.getStringExtra("THEME_NAME"));
        assertEquals("ws-books-pt.json", words.getStringExtra("THEME_DATA_WORDS"));

        assertEquals(MemoryDifficultySelectionActivity.class.getName(),
                open(activity, R.id.linearLayoutMemoryGames).getComponent().getClassName());
        assertEquals(PaintMainActivity.class.getName(),
                open(activity, R.id.linearLayoutColoringGames).getComponent().getClassName());
    }

    /** Taps the first card of a row and confirms the prompt; answers the screen started. */
    private static Intent open(GameGalleryActivity activity, int row) {
        ViewGroup card = (ViewGroup) ((ViewGroup) activity.findViewById(row)).getChildAt(0);
        card.getChildAt(0).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
