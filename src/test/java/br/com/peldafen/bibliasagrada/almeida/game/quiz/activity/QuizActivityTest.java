package br.com.peldafen.bibliasagrada.almeida.game.quiz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.model.Quiz;
import br.com.peldafen.bibliasagrada.almeida.util.FallbackQuizLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    private static final int[] ALTERNATIVES = {R.id.alternativeA, R.id.alternativeB, R.id.alternativeC};

    /** The gallery's quiz of three questions, two answered right: the results get a score of 2 and 1 wrong. */
    @Test
    public void scoresTheRightAnswersAndHandsTheQuizToTheResults() throws Exception {
        Map<String, String> answers = new HashMap<>();
        JSONArray questions = new JSONArray(FallbackQuizLoader.readAsset(RuntimeEnvironment.getApplication(), "quiz-easy-en.json"));
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            answers.put(question.getString("q"), question.getJSONArray("alt").getString(question.getString("a").charAt(0) - 'a'));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("fileName", "quiz-easy-en.json").putExtra("number_questions", 3);
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();

        for (int asked = 0; asked < 3; asked++) {
            String answer = answers.get(((TextView) activity.findViewById(R.id.questionContent)).getText().toString());
            for (int id : ALTERNATIVES) {
                Button alternative = activity.findViewById(id);
                if (alternative.getText().toString().endsWith(answer) != (asked == 0)) {
                    alternative.performClick();
                    break;
                }
            }
            activity.findViewById(R.id.confirmButton).performClick();
            activity.findViewById(R.id.confirmButton).performClick();
        }

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizResultsActivity.class.getName(), results.getComponent().getClassName());
        Quiz quiz = (Quiz) results.getSerializableExtra("quiz");
        assertEquals(2, quiz.getScore());
        assertEquals(1, quiz.getWrongAnswers());
    }
}
