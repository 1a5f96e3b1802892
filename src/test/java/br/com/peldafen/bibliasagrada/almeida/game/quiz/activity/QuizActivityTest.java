/*
 * Robolectric tests of the quiz that the gallery opens. The questions of the content server's easy
 * Portuguese file are indexed by text, so the test can look up each shown question's answer letter
 * and comment. One test answers the quiz and then follows the results screen's buttons. The other
 * pauses and resumes the quiz and checks that the same question stays on screen.
 */
package br.com.peldafen.bibliasagrada.almeida.game.quiz.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * The order A, B, C lines up with the answer letter's offset from 'a'.
     */
    private static final int[] ALTERNATIVES = {R.id.alternativeA, R.id.alternativeB, R.id.alternativeC};

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    /**
     * The gallery's quiz of three questions from the content server, the first answered right and
     * the others wrong: each answer is marked, the results count 1 right (a third) and 2 wrong, play again
     * reviews the answers with their comments, and the results lead back to the gallery.
     */
    @Test
    public void answersAreMarkedAndScoredAndTheResultsOfferReviewGalleryAndMenu() throws Exception {
        // Maps each question's text ("q") to its object, which holds the answer letter "a" and the
        // comment "c".
        Map<String, JSONObject> questions = new HashMap<>();
        JSONArray json = new JSONArray(new String(Files.readAllBytes(
                Paths.get(ContentServer.DEFAULT_FOLDER, "remote-config", "quiz-easy-pt.json")), "UTF-8"));
        for (int i = 0; i < json.length(); i++) {
            questions.put(json.getJSONObject(i).getString("q"), json.getJSONObject(i));
        }
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutQuiz));
        QuizActivity activity = user.start(QuizActivity.class);

        String first = null;
        for (int asked = 0; asked < 3; asked++) {
            String question = ((TextView) activity.findViewById(R.id.questionContent)).getText().toString();
            first = asked == 0 ? question : first;
            // Example: answer "b" gives 1, which selects alternativeB.
            int answer = questions.get(question).getString("a").charAt(0) - 'a';
            // The first question gets the right alternative. The others get the next one round the
            // ring, so an answer of c (2) clicks A (0).
            activity.findViewById(ALTERNATIVES[asked == 0 ? answer : (answer + 1) % 3]).performClick();
            activity.findViewById(R.id.confirmButton).performClick();
            // The dialog's title tells a right answer from a wrong one.
            assertEquals(activity.getString(asked == 0 ? R.string.common_label_answer : R.string.incorrect_answer),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The right alternative turns green even when a wrong one was chosen.
            assertEquals(activity.getColor(R.color.green), background(activity.findViewById(ALTERNATIVES[answer])));
            // A second confirm closes the answer and moves to the next question.
            activity.findViewById(R.id.confirmButton).performClick();
        }

        QuizResultsActivity results = user.start(QuizResultsActivity.class);
        assertEquals("Score: 1", ((TextView) results.findViewById(R.id.textview_score)).getText().toString());
        assertEquals("Wrong answers: 2", ((TextView) results.findViewById(R.id.textview_wrong)).getText().toString());
        String percent = ((TextView) results.findViewById(R.id.textview_percent)).getText().toString();
        // One right out of three is 33.33%, written with a dot or a comma depending on the
        // language's decimal mark.
        assertTrue(percent, percent.matches("Correct answers: 33[.,]33%")); // the decimal mark of the app's language

        // Play again opens the quiz in review, starting from the first question asked.
        results.findViewById(R.id.playAgainButton).performClick();
        QuizActivity review = user.start(QuizActivity.class);
        assertEquals(first, ((TextView) review.findViewById(R.id.questionContent)).getText().toString());
        review.findViewById(R.id.commentButton).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith(questions.get(first).getString("c")));

        // The gallery and main-menu buttons both start the gallery.
        results.findViewById(R.id.showGalleryButton).performClick();
        next(GameGalleryActivity.class);
        results.findViewById(R.id.mainMenuButton).performClick();
        next(GameGalleryActivity.class);
    }

    /** The quiz keeps its question when it comes back to the front, as after a dialog or another app. */
    @Test
    public void theQuestionStaysWhenTheQuizComesBackToTheFront() {
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutQuiz));
        // Built with a controller so the same instance can be paused and resumed.
        ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class, next(QuizActivity.class)).setup();
        String question = ((TextView) quiz.get().findViewById(R.id.questionContent)).getText().toString();
        // Ten pause-resume cycles; a question picked again on resume would soon differ.
        for (int i = 0; i < 10; i++) {
            quiz.pause().resume();
            assertEquals(question, ((TextView) quiz.get().findViewById(R.id.questionContent)).getText().toString());
        }
    }

    private static int background(Button button) {
        // Assumes the alternative's background is a plain ColorDrawable.
        return ((android.graphics.drawable.ColorDrawable) button.getBackground()).getColor();
    }
}
