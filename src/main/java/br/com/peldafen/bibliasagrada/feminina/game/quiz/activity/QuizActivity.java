/*
 * Runs a multiple-choice quiz screen with up to six answer buttons, either as a new game or as a
 * read-only review of a finished session. onCreate reads the intent extras and picks the mode: a
 * QuizSession passed under "quiz" switches to review, and otherwise the mode stays NORMAL. On its
 * first run only, onResume builds the question list in NORMAL mode from cached or bundled JSON,
 * wraps it in a QuizSession and calls showQuestion. showQuestion redraws the current question and
 * rebinds every listener, and these listeners share state through the fields questionIndex,
 * selectedIndex, correctIndex, answerLocked and score. The next button drives each step: the first
 * press grades a selection and locks it, the next press advances, and after the last question the
 * session is sent to QuizResultsActivity.
 */
package br.com.peldafen.bibliasagrada.feminina.game.quiz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.Nullable;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.game.quiz.Question;
import br.com.peldafen.bibliasagrada.feminina.game.quiz.QuizSession;
import br.com.peldafen.bibliasagrada.feminina.repository.DataSeeder;
import br.com.peldafen.bibliasagrada.feminina.util.AssetUtils;
import br.com.peldafen.bibliasagrada.feminina.util.DialogUtils;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.NetworkUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends BaseActivity {

    /**
     * Name of the question file from the "fileName" extra. It is used to look up cached or bundled
     * JSON and, in NORMAL mode, to save progress at the end.
     */
    private String fileName;
    /**
     * Zero-based position in the session's question list. Every navigation path changes it and
     * then calls showQuestion and updateQuestionNumber.
     */
    private int questionIndex = 0;
    private int maxAttempts = 3;
    /**
     * Index of the right alternative for the question on screen, copied from Question.getCorrect
     * in showQuestion and compared with selectedIndex when grading.
     */
    private int correctIndex = 0;
    private Button commentButton;
    /**
     * Count of answers graded correct in this activity. It is written into the session only in
     * NORMAL mode, when the last question is confirmed.
     */
    private int score = 0;
    /**
     * Set when the user picks an alternative. showQuestion resets it to false before reading it,
     * so only review mode ends with it true.
     */
    private boolean answerSelected = false;
    /**
     * True once the current question has been graded. After that, a next press advances instead of
     * grading, and answer clicks no longer change the selection.
     */
    private boolean answerLocked = false;
    /**
     * Index of the picked alternative, taken from the clicked button's tag. -1 means nothing is
     * picked, and the next button then shows a prompt dialog instead of grading.
     */
    private int selectedIndex = 0;
    private QuizSession quizSession;
    /**
     * Stays NORMAL unless onCreate receives a session, which switches it to REVIEW_GAME_QUESTIONS.
     * No code in this class assigns CHALLENGE.
     */
    private QuizMode mode = QuizMode.NORMAL;
    private TextView scoreView;
    private Button previousButton, nextButton;
    /**
     * Last answer button clicked, kept so that a new click can reset it to white while the answer
     * is still unlocked.
     */
    private Button selectedButton;
    /**
     * How many questions to draw, from the "number_questions" extra, with a default of 10.
     */
    private int questionCount = 10;
    /**
     * Guards onResume so that the list is built and first drawn only once. Later resumes keep the
     * current question and selection.
     */
    private boolean hasLoaded = false;
    private Timer timer;

    /**
     * Modes that decide which branches of showQuestion and the listeners run. Answer clicks are
     * accepted only in NORMAL.
     */
    public enum QuizMode {
        CHALLENGE,
        NORMAL,
        REVIEW_GAME_QUESTIONS
    }

    /**
     * Redraws the question at questionIndex and rebinds every button listener to this same list.
     * It calls itself again on each navigation. A null or empty list returns at once and leaves
     * the screen as it was.
     */
    private void showQuestion(final List<Question> questions) {

        if (questions == null || questions.isEmpty()) return;

        // Clears the per-question state, so a selection or lock from the previous question cannot
        // be graded against this one.
        answerSelected = false;
        answerLocked = false;
        correctIndex = -1;
        selectedIndex = -1;

        TextView question = findViewById(R.id.question);
        final Question q = questions.get(questionIndex);
        correctIndex = q.getCorrect();

        final ImageView quizImage = findViewById(R.id.quizImage);
        // The image is hidden first and shown only when the question has a non-empty URL and the
        // device is connected. Offline users therefore see text only.
        quizImage.setVisibility(View.GONE);
        if (q.getImageUrl() != null && !q.getImageUrl().isEmpty() && NetworkUtils.isConnected(this)) {

            quizImage.setVisibility(View.VISIBLE);

            try {

                // Returning true from onResourceReady tells Glide the drawable was already applied
                // here, so the target does not set it again. Returning false from onLoadFailed
                // leaves failure handling to Glide's own target.
                Glide.with(this).load(q.getImageUrl()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        quizImage.setImageDrawable(null);
                        quizImage.setBackground(null);
                        quizImage.setVisibility(View.VISIBLE);
                        if (quizImage != null) {
                            quizImage.setImageDrawable(resource);
                        }
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(quizImage);
            } catch (Exception ignored) {
            }
        }

        question.setText(q.getText());

        List<String> answers = q.getAlternatives();

        final Button alt1 = findViewById(R.id.alt1);
        final Button alt2 = findViewById(R.id.alt2);
        final Button alt3 = findViewById(R.id.alt3);
        final Button alt4 = findViewById(R.id.alt4);
        final Button alt5 = findViewById(R.id.alt5);
        final Button alt6 = findViewById(R.id.alt6);

        // In review mode the previous button appears from the second question on. Its click steps
        // back one position and redraws; at index 0 the click does nothing.
        if (mode == QuizMode.REVIEW_GAME_QUESTIONS) {
            previousButton = findViewById(R.id.previous);
            if (mode == QuizMode.REVIEW_GAME_QUESTIONS && questionIndex > 0) {
                previousButton.setVisibility(View.VISIBLE);
            } else {
                previousButton.setVisibility(View.GONE);
            }
            previousButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.previous);
            ButtonStyler.style(previousButton, getThemeColor());
            previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (questionIndex > 0) {
                        questionIndex--;
                        showQuestion(questions);
                        updateQuestionNumber();
                    }
                }
            });
        }

        // The comment button is visible only when the question has a non-empty comment. Pressing
        // it opens a dialog with the right-answer label (correct index 2 gives " C ") followed by
        // the comment text.
        if (mode == QuizMode.REVIEW_GAME_QUESTIONS) {
            commentButton = (Button) findViewById(br.com.peldafen.bibliasagrada.feminina.R.id.comments);
            commentButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.comment);
            if (commentButton != null && q.getComment() != null && !q.getComment().isEmpty()) {
                commentButton.setVisibility(View.VISIBLE);
            } else {
                commentButton.setVisibility(View.GONE);
            }
            ButtonStyler.style(commentButton, getThemeColor());
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (q != null && q.getComment() != null && !q.getComment().isEmpty()) {
                        DialogUtils.showCommentDialog(QuizActivity.this, getString(br.com.peldafen.bibliasagrada.feminina.R.string.comment) + ":", getString(br.com.peldafen.bibliasagrada.feminina.R.string.right_answer) + ":" + getAnswerLabel(q.getCorrect(), true), q.getComment());
                        commentButton.setVisibility(View.VISIBLE);
                        commentButton.setScroller(new Scroller(QuizActivity.this));
                        commentButton.setMaxLines(10);
                        commentButton.setVerticalScrollBarEnabled(true);
                        commentButton.setMovementMethod(new ScrollingMovementMethod());
                    }
                }
            });
        }

        ButtonStyler.style(nextButton, getThemeColor());

        // answerSelected was just reset above, so this branch always sets the answer label. Review
        // mode switches the label to next near the end of this method.
        if (answerSelected) {
            nextButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.next);
        } else {
            nextButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.answer);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Review mode only navigates. On the last question it opens the results with the
                // same session, and on any other question it advances by one.
                if (mode == QuizMode.REVIEW_GAME_QUESTIONS) {
                    if (questionIndex == questions.size() - 1) {
                        Intent intent = new Intent(getApplicationContext(), QuizResultsActivity.class);
                        intent.putExtra("quiz", quizSession);
                        startActivitySafely(QuizActivity.this, intent);
                        overridePendingTransition(br.com.peldafen.bibliasagrada.feminina.R.anim.left_in, br.com.peldafen.bibliasagrada.feminina.R.anim.left_out);
                    } else {
                        questionIndex++;
                        showQuestion(questions);
                        updateQuestionNumber();
                    }
                } else if (questionIndex == questions.size() - 1 && answerLocked) {
                    if (mode == QuizMode.NORMAL) {
                        quizSession.saveProgress(fileName);
                        quizSession.setScore(score);
                    }
                    Intent intent = new Intent(getApplicationContext(), QuizResultsActivity.class);
                    intent.putExtra("quiz", quizSession);
                    startActivitySafely(QuizActivity.this, intent);
                    overridePendingTransition(br.com.peldafen.bibliasagrada.feminina.R.anim.left_in, br.com.peldafen.bibliasagrada.feminina.R.anim.left_out);
                } else {
                    // A graded question advances on this press. An ungraded one is graded here if
                    // something was selected.
                    if (answerLocked) {
                        questionIndex++;
                        showQuestion(questions);
                        updateQuestionNumber();
                    } else {
                        if (selectedIndex >= 0) {
                            // A right pick paints its own button theme46, adds one point,
                            // refreshes the score text and, in NORMAL mode only, shows a
                            // congratulation dialog.
                            if (selectedIndex == correctIndex) {

                                switch (correctIndex) {
                                    case 0:
                                        alt1.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 1:
                                        alt2.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 2:
                                        alt3.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 3:
                                        alt4.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 4:
                                        alt5.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 5:
                                        alt6.setBackgroundResource(R.color.theme46);
                                        break;
                                }

                                score++;
                                scoreView.setText(getString(br.com.peldafen.bibliasagrada.feminina.R.string.points) + " " + Integer.toString(score));

                                String title = "\n" +
                                        "\n" + getString(br.com.peldafen.bibliasagrada.feminina.R.string.congratulations);
                                if (mode == QuizMode.NORMAL) {
                                    DialogUtils.showMessageDialog(QuizActivity.this, getString(br.com.peldafen.bibliasagrada.feminina.R.string.right_answer), title);
                                }
                            } else {
                                // A wrong pick paints the chosen button theme17 and the right one
                                // theme46. For example, selected 1 with correct 3 paints alt2 and
                                // alt4, and NORMAL mode names the right letter in a dialog.
                                switch (selectedIndex) {
                                    case 0:
                                        alt1.setBackgroundResource(R.color.theme17);
                                        break;
                                    case 1:
                                        alt2.setBackgroundResource(R.color.theme17);
                                        break;
                                    case 2:
                                        alt3.setBackgroundResource(R.color.theme17);
                                        break;
                                    case 3:
                                        alt4.setBackgroundResource(R.color.theme17);
                                        break;
                                    case 4:
                                        alt5.setBackgroundResource(R.color.theme17);
                                        break;
                                    case 5:
                                        alt6.setBackgroundResource(R.color.theme17);
                                        break;
                                }
                                switch (correctIndex) {
                                    case 0:
                                        alt1.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 1:
                                        alt2.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 2:
                                        alt3.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 3:
                                        alt4.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 4:
                                        alt5.setBackgroundResource(R.color.theme46);
                                        break;
                                    case 5:
                                        alt6.setBackgroundResource(R.color.theme46);
                                        break;
                                }
                                String message = getString(br.com.peldafen.bibliasagrada.feminina.R.string.right_answer) + ":";
                                String answerIndex = getAnswerLabel(q.getCorrect(), true);
                                if (mode == QuizMode.NORMAL) {
                                    DialogUtils.showMessageDialog(QuizActivity.this, getString(br.com.peldafen.bibliasagrada.feminina.R.string.wrong_answer), "\n" + "\n" + message + answerIndex);
                                }
                            }
                            // Locking makes the next press advance instead of grading again, and
                            // it stops createAnswerListener from changing the selection or the
                            // score.
                            answerLocked = true;

                            boolean isLastQuestion = (answerLocked && questionIndex == questions.size() - 1);

                            if (isLastQuestion && mode == QuizMode.NORMAL) {

                            }

                            nextButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.next);
                        } else {
                            // Nothing has been picked (selectedIndex still -1), so the user is
                            // asked to choose before anything is graded.
                            DialogUtils.showMessageDialog(QuizActivity.this, getString(br.com.peldafen.bibliasagrada.feminina.R.string.attention), getString(br.com.peldafen.bibliasagrada.feminina.R.string.choose_the_answer));
                        }
                    }
                }
            }
        });


        // All six buttons are hidden first, so a question with fewer alternatives does not show
        // leftovers from the previous question.
        for (Button alt : new Button[]{alt1, alt2, alt3, alt4, alt5, alt6}) {
            alt.setVisibility(View.GONE);
        }

        // Each alternative up to the sixth gets a visible button. The button is tagged with its
        // index for the click listener, reset to white and labelled like "a) " plus the text. A
        // seventh or later alternative matches no case and is not shown.
        for (int i = 0; i < answers.size(); i++) {
            switch (i) {
                case 0:
                    alt1.setVisibility(View.VISIBLE);
                    alt1.setTag(i);
                    alt1.setBackgroundColor(Color.WHITE);
                    alt1.setText(getAnswerLabel(i, false) + answers.get(i));
                    alt1.setOnClickListener(createAnswerListener(q, alt1, alt2, alt3, alt4, alt5, alt6));
                    break;
                case 1:
                    alt2.setVisibility(View.VISIBLE);
                    alt2.setTag(i);
                    alt2.setBackgroundColor(Color.WHITE);
                    alt2.setText(getAnswerLabel(i, false) + answers.get(i));
                    alt2.setOnClickListener(createAnswerListener(q, alt1, alt2, alt3, alt4, alt5, alt6));
                    break;
                case 2:
                    alt3.setVisibility(View.VISIBLE);
                    alt3.setTag(i);
                    alt3.setBackgroundColor(Color.WHITE);
                    alt3.setText(getAnswerLabel(i, false) + answers.get(i));
                    alt3.setOnClickListener(createAnswerListener(q, alt1, alt2, alt3, alt4, alt5, alt6));
                    break;
                case 3:
                    alt4.setVisibility(View.VISIBLE);
                    alt4.setTag(i);
                    alt4.setBackgroundColor(Color.WHITE);
                    alt4.setText(getAnswerLabel(i, false) + answers.get(i));
                    alt4.setOnClickListener(createAnswerListener(q, alt1, alt2, alt3, alt4, alt5, alt6));
                    break;
                case 4:
                    alt5.setVisibility(View.VISIBLE);
                    alt5.setTag(i);
                    alt5.setBackgroundColor(Color.WHITE);
                    alt5.setText(getAnswerLabel(i, false) + answers.get(i));
                    alt5.setOnClickListener(createAnswerListener(q, alt1, alt2, alt3, alt4, alt5, alt6));
                    break;
                case 5:
                    alt6.setVisibility(View.VISIBLE);
                    alt6.setTag(i);
                    alt6.setBackgroundColor(Color.WHITE);
                    alt6.setText(getAnswerLabel(i, false) + answers.get(i));
                    alt6.setOnClickListener(createAnswerListener(q, alt1, alt2, alt3, alt4, alt5, alt6));

                    break;
            }
        }

        // Review mode shows the session's saved score and replays the stored answer with no
        // grading: a wrong stored answer is painted theme17 and the correct one theme46. If the
        // stored and correct answers match, only theme46 is applied.
        if (mode == QuizMode.REVIEW_GAME_QUESTIONS) {

            scoreView.setText(getString(br.com.peldafen.bibliasagrada.feminina.R.string.points) + " " + Integer.toString(quizSession.getScore()));
            answerSelected = true;
            // The question is read from quizSession, not from the list parameter. In review these
            // are the same list, because onResume passes quizSession.getQuestions() and each
            // redraw passes it on.
            Question q1 = quizSession.getQuestions().get(questionIndex);
            correctIndex = q1.getCorrect();
            selectedIndex = q1.getAnswer();
            if (correctIndex != selectedIndex) {
                if (selectedIndex == 0) {
                    alt1.setBackgroundResource(R.color.theme17);
                } else if (selectedIndex == 1) {
                    alt2.setBackgroundResource(R.color.theme17);
                } else if (selectedIndex == 2) {
                    alt3.setBackgroundResource(R.color.theme17);
                } else if (selectedIndex == 3) {
                    alt4.setBackgroundResource(R.color.theme17);
                } else if (selectedIndex == 4) {
                    alt5.setBackgroundResource(R.color.theme17);
                } else if (selectedIndex == 5) {
                    alt6.setBackgroundResource(R.color.theme17);
                }
            }

            switch (correctIndex) {
                case 0:
                    alt1.setBackgroundResource(R.color.theme46);
                    break;
                case 1:
                    alt2.setBackgroundResource(R.color.theme46);
                    break;
                case 2:
                    alt3.setBackgroundResource(R.color.theme46);
                    break;
                case 3:
                    alt4.setBackgroundResource(R.color.theme46);
                    break;
                case 4:
                    alt5.setBackgroundResource(R.color.theme46);
                    break;
                case 5:
                    alt6.setBackgroundResource(R.color.theme46);
                    break;
            }

            nextButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.next);
        }
    }

    // Starts the activity only when an intent is given, logging the call.
    private static void startActivitySafely(Activity activity, Intent intent) {
        // The call is logged before the null check, so a log line appears even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Fills the question string resource by replacing "@" with the one-based position. For
     * example, questionIndex 0 shows 1 and questionIndex 4 shows 5.
     */
    private void updateQuestionNumber() {
        String questionNumber = getString(br.com.peldafen.bibliasagrada.feminina.R.string.question).replace("@", Integer.toString(questionIndex + 1));
        TextView questionNumberView = findViewById(br.com.peldafen.bibliasagrada.feminina.R.id.question_number);
        questionNumberView.setText(questionNumber);
    }

    /**
     * Builds the click handler that every answer button shares. It reacts only in NORMAL mode, so
     * taps in review or other modes change nothing.
     */
    private View.OnClickListener createAnswerListener(final Question q, final Button alt1, final Button alt2, final Button alt3, final Button alt4, final Button alt5, final Button alt6) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mode != QuizMode.NORMAL) return;

                Button button = (Button) v;
                // Before the answer is locked, the previously selected button goes back to white,
                // so only one alternative shows gray at a time.
                if (!answerLocked && selectedButton != null && selectedButton != button) {
                    selectedButton.setBackgroundColor(Color.WHITE);
                }

                // The reference is updated even after locking, but the color and the recorded
                // selection change only while unlocked.
                selectedButton = button;

                if (!answerLocked) {
                    // The tag set in showQuestion is the alternative's index. It becomes
                    // selectedIndex for grading and is also recorded on the Question through
                    // selectAnswer.
                    selectedIndex = (int) v.getTag();
                    answerSelected = true;
                    v.setBackgroundColor(Color.GRAY);
                    q.selectAnswer(selectedIndex);
                }

            }
        };
    }

    /**
     * Maps the lowercase answer letter from the JSON "a" field to an index string, from "a" giving
     * "0" through "f" giving "5". Any other value, including uppercase letters, falls back to "0".
     */
    public String letterToNumber(String letter) {
        switch (letter) {
            case "a":
                letter = "0";
                break;
            case "b":
                letter = "1";
                break;
            case "c":
                letter = "2";
                break;
            case "d":
                letter = "3";
                break;
            case "e":
                letter = "4";
                break;
            case "f":
                letter = "5";
                break;
            default:
                letter = "0";
                break;
        }
        return letter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.open(QuizActivity.this, GameGalleryActivity.class);
        overridePendingTransition(br.com.peldafen.bibliasagrada.feminina.R.anim.right_in, br.com.peldafen.bibliasagrada.feminina.R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(br.com.peldafen.bibliasagrada.feminina.R.layout.quiz);

        nextButton = (Button) findViewById(br.com.peldafen.bibliasagrada.feminina.R.id.next);
        nextButton.setText(br.com.peldafen.bibliasagrada.feminina.R.string.next);

        if (this.getIntent().getExtras() != null) {
            fileName = this.getIntent().getStringExtra("fileName");
            questionCount = getIntent().getIntExtra("number_questions", 10);
            quizSession = (QuizSession) this.getIntent().getSerializableExtra("quiz");
            if (quizSession != null) {
                mode = QuizMode.REVIEW_GAME_QUESTIONS;
            }
        }

        AdManager adManager = new AdManager(this);
        adManager.loadAds();

        FirebaseInAppMessaging.getInstance().triggerEvent("quiz");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LinearLayout titleTextView = (LinearLayout) findViewById(br.com.peldafen.bibliasagrada.feminina.R.id.searchTitleContainer);

        updateQuestionNumber();

        TextView titleBar = (TextView) findViewById(br.com.peldafen.bibliasagrada.feminina.R.id.title);
        titleBar.setText(getString(br.com.peldafen.bibliasagrada.feminina.R.string.bible_quiz));

        int themeColor = getThemeColor();
        // A theme color of 0 leaves the title container's own background as it is.
        if (themeColor != 0) {
            titleTextView.setBackgroundColor(themeColor);
        }

        // scoreView is looked up here rather than in onCreate, and showQuestion's grading and
        // review branches rely on this lookup having run before them.
        scoreView = (TextView) findViewById(br.com.peldafen.bibliasagrada.feminina.R.id.score);

        if (mode == QuizMode.NORMAL && !hasLoaded) {

            // The result of readData is passed with fileName to the cache lookup. A null or empty
            // cached text falls back to reading the asset of the same name.
            DataSeeder ds = new br.com.peldafen.bibliasagrada.feminina.repository.DataSeeder();
            String q_url = ds.readData(this, fileName);
            String cache = getCache().getCached(fileName, q_url);
            if (cache == null || cache.equals("")) {
                cache = AssetUtils.readAsset(this, fileName);
            }

            List<Question> allQuestions = new ArrayList<Question>();

            try {
                // Each array item needs "q", "a" and "alt"; "i-url", "a-url" and "c" are optional
                // and default to empty strings through optString. An item missing a required key
                // is logged and skipped, and the remaining items are still read.
                JSONArray array = new JSONArray(cache);
                for (int index = 0; index < array.length(); index++) {
                    List<String> alternatives = new ArrayList<String>();
                    try {
                    if (index < array.length()) {
                        if (index < array.length()) {
                            JSONObject json = array.getJSONObject(index);
                            String imageUrl = json.optString("i-url");
                            String answerUrl = json.optString("a-url");
                            JSONArray altArray = json.getJSONArray("alt");
                            if (altArray != null) {
                                for (int alt = 0; alt < altArray.length(); alt++) {
                                    if (alt < altArray.length()) {
                                        alternatives.add(altArray.getString(alt));
                                    }
                                }
                            }
                            String text = json.getString("q");
                            String comment = json.optString("c");
                            String id = json.getString("a");
                            id = letterToNumber(id);
                            Question questionObject = new Question();
                            questionObject.setImageUrl(imageUrl);
                            questionObject.setAnswerUrl(answerUrl);
                            questionObject.setText(text);
                            // The correct index comes from the mapped letter. For example, "d"
                            // becomes "3" and then 3.
                            questionObject.setCorrect(Integer.parseInt(id.trim()));
                            questionObject.setAlternatives(alternatives);
                            questionObject.setComment(comment);
                            allQuestions.add(questionObject);
                        }
                    }
                    } catch (JSONException e) {
                        Log.w("QuizActivity", "Skipping malformed question " + index, e);
                    }
                }

                // The full list is reordered with Collections.shuffle and reverse before the first
                // questions are taken from it.
                Collections.shuffle(allQuestions);
                Collections.reverse(allQuestions);
                Collections.shuffle(allQuestions);
                Collections.reverse(allQuestions);

                List<Question> selectedQuestions = new ArrayList<Question>();
                // With at least 10 parsed questions, questionCount of them are taken; with fewer,
                // all are taken. The i < size check caps a larger questionCount: 12 questions with
                // questionCount 20 yield 12.
                int numberOfQuestions = allQuestions.size() >= 10 ? questionCount : allQuestions.size();
                for (int i = 0; i < numberOfQuestions; i++) {
                   if (i < allQuestions.size()) {
                        selectedQuestions.add(allQuestions.get(i));
                   }
                }
                allQuestions = selectedQuestions;


            } catch (JSONException e) {
                // If the text is not a JSON array at all, the list stays empty. The session is
                // still created, and showQuestion returns without drawing.
                Log.e("QuizActivity", "Could not parse questions from " + fileName, e);
            }

            scoreView.setText(getString(br.com.peldafen.bibliasagrada.feminina.R.string.points) + " " + Integer.toString(score));


            // The selected subset is shuffled again, so the order shown differs from the order
            // used to pick the subset.
            for (int i = 0; i < 3; i++) {
                Collections.shuffle(allQuestions);
            }

            // The session wraps the final list. showQuestion, the progress save and the results
            // screen all read this same object.
            quizSession = new QuizSession(this, allQuestions);

        }

        // In review mode quizSession already comes from the intent, so this draws the stored
        // session. Later resumes skip it, which keeps the current selection and lock intact.
        if (!hasLoaded) {
            hasLoaded = true;
            showQuestion(quizSession.getQuestions());
        }
    }

    /**
     * Returns the letter label for an alternative index. true gives the padded capital form used
     * in dialogs (" B " for 1), and false the list form used on buttons ("b) " for 1). An index
     * outside 0 to 5 gives null.
     */
    public String getAnswerLabel(int index, boolean isEnglish) {
        switch (index) {
            case 0:
                return isEnglish ? " A " : "a) ";
            case 1:
                return isEnglish ? " B " : "b) ";
            case 2:
                return isEnglish ? " C " : "c) ";
            case 3:
                return isEnglish ? " D " : "d) ";
            case 4:
                return isEnglish ? " E " : "e) ";
            case 5:
                return isEnglish ? " F " : "f) ";
            default:
                return null;
        }
    }


}
