/*
 * Runs a multiple-choice quiz screen in two modes. In normal play it loads a JSON question set
 * (remote fetch, stored value or fallback loader), shuffles and trims it, and lets the user pick
 * one of up to six alternatives, scoring a point on a match. In review mode it receives a finished
 * Quiz through the intent and steps through its questions, showing the user's and the correct
 * answers in colour. onResume loads the quiz when needed and calls showQuestion, which resets
 * per-question state and then calls bindAlternatives and setupNavigation. The confirm button
 * drives progress through advanceQuestion, which either checks the pending answer or moves on, and
 * opens the results screen with the quiz after the last question. Fields such as questionIndex,
 * score, userAnswerIndex, correctAnswerIndex and answerRevealed are shared by all these steps, so
 * the order in which they are reset and set matters.
 */
package br.com.peldafen.bibliasagrada.almeida.game.quiz.activity;

import app.content.ContentLoader;

import app.util.NetworkChecker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.model.Question;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.model.Quiz;
import br.com.peldafen.bibliasagrada.almeida.util.FallbackQuizLoader;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import app.util.DrawableTinter;
import app.util.ActivityLauncher;
import ads.ActivityBootstrap;
import analytics.AnalyticsTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends BaseActivity {
    /**
     * Number of alternative buttons in the layout; it bounds both the binding loop and the index
     * checks before a button is coloured, so alternatives past the sixth are never shown.
     */
    private static final int DEFAULT_MAX_ALTERNATIVES = 6;
    /**
     * Zero-based alternative positions, matching the tag set on each button in bindAlternatives
     * and the answer index produced by strintToIndex.
     */
    private static final int POSITION_A = 0;
    private static final int POSITION_B = 1;
    private static final int POSITION_C = 2;
    private static final int POSITION_D = 3;
    private static final int POSITION_E = 4;
    private static final int POSITION_F = 5;
    /**
     * JSON keys read by parseQuestions for each question object; "q" and "c" are read with
     * getString and so are required, while the image, audio, alternatives and answer keys are
     * optional.
     */
    private static final String QUESTION = "q";
    private static final String COMMENT = "c";
    private static final String IMG_URL = "i-url";
    private static final String AUDIO_URL = "a-url";
    private static final String ALTERNATIVES = "alt";
    private static final String ANSWER_POS = "a";
    /**
     * Prefixes placed before each alternative's text on its button, e.g. position 2 shows as "c) "
     * followed by the text.
     */
    private static final String BUTTON_ALT_POS_A = "a) ";
    private static final String BUTTON_ALT_POS_B = "b) ";
    private static final String BUTTON_ALT_POS_C = "c) ";
    private static final String BUTTON_ALT_POS_D = "d) ";
    private static final String BUTTON_ALT_POS_E = "e) ";
    private static final String BUTTON_ALT_POS_F = "f) ";
    /**
     * Letters used in dialogs to name the correct alternative; the surrounding spaces keep the
     * letter apart from the label before it.
     */
    private static final String ALTERNATIVE_POS_A = " A ";
    private static final String ALTERNATIVE_POS_B = " B ";
    private static final String ALTERNATIVE_POS_C = " C ";
    private static final String ALTERNATIVE_POS_D = " D ";
    private static final String ALTERNATIVE_POS_E = " E ";
    private static final String ALTERNATIVE_POS_F = " F ";
    /**
     * Correct answers in the current normal game; copied into the Quiz just before the results
     * screen opens.
     */
    private int score = 0;
    /**
     * Zero-based position of the shown question; next and previous navigation move it by one.
     */
    private int questionIndex = 0;
    /**
     * Name of the question set; used as the remote file name, as the key of the stored value, for
     * the fallback lookup, and stored on the finished Quiz.
     */
    private String fileName;
    /**
     * Built by loadQuiz in normal mode or received through the intent, in which case onCreate
     * switches to review mode.
     */
    private Quiz quiz;
    private ActivityWeakHandler handler;
    private boolean hasPendingUpdate = false;
    private int maxRetries = 3;
    private TextView scoreText;
    /**
     * How many questions are kept when the set has ten or more; read from the "number_questions"
     * extra with a default of 10.
     */
    private int questionCount = 10;
    private Timer timer;
    /**
     * selectedButton is the alternative currently shown grey, so the next click can turn it back
     * to white.
     */
    private Button confirmButton, previousButton, commentButton, selectedButton;
    private GameMode gameMode = GameMode.NORMAL;
    /**
     * Set once the user has picked an alternative; it decides whether setupConfirmButton labels
     * the button next or submit.
     */
    private boolean answerLocked = false;
    /**
     * True after checkAnswer has coloured the answers; it blocks further picks and makes the next
     * confirm advance instead of checking again.
     */
    private boolean answerRevealed = false;
    /**
     * Both indexes are -1 right after showQuestion starts; userAnswerIndex stays -1 until a click,
     * which advanceAfterAnswer treats as no selection.
     */
    private int correctAnswerIndex = 0;
    private int userAnswerIndex = 0;

    /**
     * Handler that holds the activity only through a weak reference; onDestroy removes all of its
     * queued callbacks and messages.
     */
    private static class ActivityWeakHandler extends Handler {
        private final WeakReference<QuizActivity> activityRef;
        ActivityWeakHandler(QuizActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Only NORMAL accepts clicks on alternatives; REVIEW_GAME_QUESTIONS is chosen in onCreate when
     * a Quiz arrives in the intent.
     */
    public enum GameMode {
        CHALLENGE,
        NORMAL,
        REVIEW_GAME_QUESTIONS,
    }

    /**
     * Builds the click handler attached to each alternative button; the button parameters are
     * passed in, but the handler works only with the clicked view and the activity's fields.
     */
    private View.OnClickListener createAnswerClickListener(Question question,
            Button alternativeA, Button alternativeB, Button alternativeC,
            Button alternativeD, Button alternativeE, Button alternativeF) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks after destruction, outside normal mode, or once the answer is
                // revealed, so a checked answer cannot be changed.
                if (!isActivityActive(QuizActivity.this) || getGameMode(QuizActivity.this) != GameMode.NORMAL || isAnswered(QuizActivity.this)) return;
                Button clickedButton = (Button) v;
                // Turns the previously highlighted button back to white so only one alternative is
                // grey at a time; clicking the same button again keeps it grey.
                if (getSelectedButton(QuizActivity.this) != null && getSelectedButton(QuizActivity.this) != clickedButton) getSelectedButton(QuizActivity.this).setBackgroundColor(Color.WHITE);
                setSelectedButton(QuizActivity.this, clickedButton);
                if (!isAnswered(QuizActivity.this)) {
                    // The tag holds the zero-based position set in bindAlternatives, e.g. 3 for
                    // the fourth button; it is also stored on the Question so review mode can show
                    // it later.
                    setUserAnswerIndex(QuizActivity.this, (Integer) v.getTag());
                    setAnswerLocked(QuizActivity.this, true);
                    v.setBackgroundColor(Color.GRAY);
                    question.setUserAnswer(getUserAnswerIndex(QuizActivity.this));
                }
            }
        };
    }

    /**
     * In review mode each confirm steps forward and the last one opens results with the received
     * quiz as it is; in other modes advanceAfterAnswer decides between checking and advancing.
     */
    private void advanceQuestion(Question question, List<Question> questionList) {
        if (!isActivityAlive()) return;
        if (gameMode == GameMode.REVIEW_GAME_QUESTIONS) {
            if (questionIndex == questionList.size() - 1) {
                Intent intent = new Intent(getApplicationContext(), QuizResultsActivity.class);
                intent.putExtra("quiz", quiz);
                startActivityLogged(this, intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                return;
            }
            questionIndex++;
            showQuestion(questionList);
            updateQuestionNumber();
        } else {
            advanceAfterAnswer(question, questionList);
        }
    }

    /**
     * Confirm works in two presses: the first checks the picked answer and sets answerRevealed,
     * the second moves on. With three questions, at index 2 with the answer revealed, the score
     * and file name are stored on the quiz and the results screen opens instead of advancing.
     */
    private void advanceAfterAnswer(Question question, List<Question> questionList) {
        if (questionIndex == questionList.size() - 1 && answerRevealed) {
            quiz.setFileName(fileName);
            quiz.setScore(score);
            Intent intent = new Intent(getApplicationContext(), QuizResultsActivity.class);
            intent.putExtra("quiz", quiz);
            startActivityLogged(this, intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            return;
        }
        if (answerRevealed) {
            questionIndex++;
            showQuestion(questionList);
            updateQuestionNumber();
            return;
        }
        // showQuestion resets userAnswerIndex to -1, so pressing confirm without a pick only shows
        // a warning and changes no state.
        if (userAnswerIndex >= 0) {
            checkAnswer(question, questionList);
        } else {
            DialogHelper.showErrorDialog(this, getString(R.string.common_warning_title),
                    getString(R.string.warning_message_select_alternative)
            );
        }
    }

    /**
     * Paints the stored user answer red when it differs from the correct one, then the correct one
     * green, so a right answer shows only green. Both indexes are bounds-checked against the
     * button array, so a stored -1 (no pick) paints nothing red.
     */
    private void showReviewAnswers(Question question, Button[] alternatives) {
        if (!isActivityAlive()) return;
        scoreText.setText(getString(R.string.game_label_score) + " " + Integer.toString(quiz.getScore()));
        // Locking here makes setupConfirmButton, which runs after binding, label the button next.
        answerLocked = true;
        Question reviewQuestion = quiz.getQuestions().get(questionIndex);
        correctAnswerIndex = reviewQuestion.getAnswerIndex();
        userAnswerIndex = reviewQuestion.getUserAnswer();
        if (correctAnswerIndex != userAnswerIndex && userAnswerIndex >= POSITION_A && userAnswerIndex < alternatives.length && alternatives[userAnswerIndex] != null) alternatives[userAnswerIndex].setBackgroundResource(R.color.red);
        if (correctAnswerIndex >= POSITION_A && correctAnswerIndex < alternatives.length && alternatives[correctAnswerIndex] != null) alternatives[correctAnswerIndex].setBackgroundResource(R.color.green);
        confirmButton.setText(R.string.button_next);
    }

    /**
     * Builds the question list for normal mode. The remote content is passed as the default for
     * the stored value under fileName; if the result is null or empty, the fallback loader is
     * tried, and a null from it becomes an empty string, which parses to no questions. With no
     * questions quiz stays null and nothing is shown; any exception is printed and leaves quiz
     * unchanged.
     */
    private void loadQuiz() {
        try {
            ContentLoader contentLoader = new ContentLoader();
            String remoteContent = contentLoader.fetchRemoteFile(this, fileName);
            String cachedQuestions = getSpUtil().getString(fileName, remoteContent);
            if (cachedQuestions == null || cachedQuestions.equals("")) {
                cachedQuestions = FallbackQuizLoader.loadFallback(this, fileName);
                if (cachedQuestions == null)
                    cachedQuestions = "";
            }
            List<Question> questionList = parseQuestions(cachedQuestions);
            if (!questionList.isEmpty()) {
                quiz = new Quiz(this, questionList);
                scoreText.setText(getString(R.string.game_label_score) + " " + Integer.toString(score));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guard checked before views are touched, so calls that arrive after finish() or destruction
     * do nothing.
     */
    private boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Shows nothing when the question has no comment; the dialog also names the correct letter,
     * e.g. answer index 1 gives the answer label followed by " B ".
     */
    private void showCommentDialog(Question question, View v) {
        if (isActivityAlive() && question.getComment() != null && !question.getComment().isEmpty()) DialogHelper.showTextDialog(this, getString(R.string.common_comment_label) + ":", getString(R.string.common_label_answer) + ":" + convertToString(question.getAnswerIndex(), true), question.getComment());
    }

    /**
     * Does nothing on the first question, so questionIndex never drops below zero here.
     */
    private void showPreviousQuestion(List<Question> questionList, View v) {
        if (isActivityAlive() && questionIndex > 0) {
            questionIndex--;
            showQuestion(questionList);
            updateQuestionNumber();
        }
    }

    /**
     * Takes the clicked view only to fit the listener lambda; the work is done in advanceQuestion.
     */
    private void onConfirmClicked(Question question, List<Question> questionList, View v) {
        advanceQuestion(question, questionList);
    }

    /**
     * Shows questionList at questionIndex; the index is not bounds-checked here, so callers must
     * keep it within the list. Per-question state is reset first so a previous answer cannot carry
     * over, and then the correct index is read from the new question.
     */
    private void showQuestion(List<Question> questionList) {
        if (!isActivityAlive() || questionList == null || questionList.isEmpty()) return;
        answerLocked = false;
        answerRevealed = false;
        correctAnswerIndex = -1;
        userAnswerIndex = -1;
        TextView questionTextView = findViewById(R.id.questionContent);
        Question currentQuestion = questionList.get(questionIndex);
        correctAnswerIndex = currentQuestion.getAnswerIndex();
        // The image view is hidden by default and shown only for a non-empty URL while a network
        // connection is available.
        ImageView imageView = findViewById(R.id.questionImage);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
            if (currentQuestion.getImageUrl() != null && !currentQuestion.getImageUrl().isEmpty() && NetworkChecker.hasInternetConnection(this)) {
                imageView.setVisibility(View.VISIBLE);
                try {
                    Glide.with(getApplicationContext()).load(currentQuestion.getImageUrl()).listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Returning true from onResult tells Glide the listener has already
                            // set the drawable, so the target is not updated again.
                            return onResult((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        public boolean onResult(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // Checked again because the image finishes loading asynchronously,
                            // possibly after the screen has closed.
                            if (isActivityActive(QuizActivity.this) && imageView != null) {
                                imageView.setImageDrawable(null);
                                imageView.setBackground(null);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageDrawable(resource);
                            }
                            return true;
                        }
                    }).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (questionTextView != null) questionTextView.setText(currentQuestion.getQuestion());
        // Alternatives are bound before navigation so that, in review mode, showReviewAnswers has
        // set answerLocked before setupConfirmButton chooses the label.
        bindAlternatives(currentQuestion, questionList);
        setupNavigation(currentQuestion, questionList);
    }

    /**
     * Turns a JSON array of question objects into Question models, then shuffles and trims them.
     * Malformed JSON or a missing "q" or "c" key throws JSONException, which is printed and
     * returns the questions parsed up to that point, unshuffled and untrimmed; an empty string
     * fails the same way and returns an empty list.
     */
    private List<Question> parseQuestions(String json) {
        List<Question> questions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                List<String> alternatives = new ArrayList<>();
                JSONObject question = array.getJSONObject(i);
                String imgUrl = question.optString(IMG_URL, "");
                String audioUrl = question.optString(AUDIO_URL, "");
                JSONArray altArr = question.optJSONArray(ALTERNATIVES);
                if (altArr != null) for (int j = 0; j < altArr.length(); j++) alternatives.add(altArr.getString(j));
                String questionText = question.getString(QUESTION);
                String comment = question.getString(COMMENT);
                // The answer field holds a letter; any value other than a to f, including a digit,
                // becomes index 0 after strintToIndex.
                String intToAnswer = question.optString(ANSWER_POS, "0");
                intToAnswer = strintToIndex(intToAnswer);
                Question q = new Question();
                q.setImageUrl(imgUrl);
                q.setAudioUrl(audioUrl);
                q.setQuestion(questionText);
                q.setAnswerIndex(Integer.parseInt(intToAnswer.trim()));
                q.setAlternatives(alternatives);
                q.setComment(comment);
                questions.add(q);
            }
            // Randomises the order so that each game keeps a different subset when the list is
            // trimmed below.
            for (int k = 0; k < 3; k++) Collections.shuffle(questions);
            Collections.reverse(questions);
            Collections.shuffle(questions);
            Collections.reverse(questions);
            // With at least ten questions only questionCount of them are kept
            List<Question> result = new ArrayList<>();
            // For example, 25 questions with questionCount 10 keep the first 10 after shuffling,
            // while a set of 7 keeps all 7 whatever questionCount is.
            int limit = questions.size() >= 10 ? questionCount : questions.size();
            limit = Math.min(limit, questions.size());
            for (int l = 0; l < limit; l++) if (l < questions.size()) result.add(questions.get(l));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Compares the picked index with correctAnswerIndex, paints the correct button green and a
     * wrong pick red, adds a point on a match, and shows a dialog in normal mode. It then marks
     * the answer revealed and relabels confirm so the next press advances.
     */
    private void checkAnswer(Question question, List<Question> questionList) {
        if (!isActivityAlive()) return;
        Button btnA = findViewById(R.id.alternativeA);
        Button btnB = findViewById(R.id.alternativeB);
        Button btnC = findViewById(R.id.alternativeC);
        Button btnD = findViewById(R.id.alternativeD);
        Button btnE = findViewById(R.id.alternativeE);
        Button btnF = findViewById(R.id.alternativeF);
        Button[] alternativeButtons = {btnA, btnB, btnC, btnD, btnE, btnF};
        if (userAnswerIndex == correctAnswerIndex) {
            if (correctAnswerIndex < DEFAULT_MAX_ALTERNATIVES && alternativeButtons[correctAnswerIndex] != null) alternativeButtons[correctAnswerIndex].setBackgroundResource(R.color.green);
            score++;
            scoreText.setText(getString(R.string.game_label_score) + " " + Integer.toString(score));
            if (gameMode == GameMode.NORMAL) {
                String quizPhrase = getString(R.string.common_phrase_one);
                DialogHelper.showErrorDialog(this, getString(R.string.common_label_answer), "\n\n" + quizPhrase
                );
            }
        } else {
            // userAnswerIndex is non-negative here because advanceAfterAnswer calls this only
            // after a pick.
            if (userAnswerIndex < DEFAULT_MAX_ALTERNATIVES && alternativeButtons[userAnswerIndex] != null) alternativeButtons[userAnswerIndex].setBackgroundResource(R.color.red);
            if (correctAnswerIndex < DEFAULT_MAX_ALTERNATIVES && alternativeButtons[correctAnswerIndex] != null) alternativeButtons[correctAnswerIndex].setBackgroundResource(R.color.green);
            if (gameMode == GameMode.NORMAL) {
                String answerLabel = getString(R.string.common_label_answer) + ":";
                // The dialog names the correct letter, e.g. index 0 appends " A " to the answer
                // label.
                String answerLetter = convertToString(question.getAnswerIndex(), true);
                DialogHelper.showErrorDialog(this, getString(R.string.incorrect_answer), "\n\n" + answerLabel + answerLetter
                );
            }
        }
        // From here on the click listener rejects new picks and advanceAfterAnswer moves to the
        // next question.
        answerRevealed = true;
        questionList.size();
        confirmButton.setText(R.string.button_next);
    }

    /**
     * Shows one button per alternative, up to six, tags each with its position and resets it to
     * white; buttons beyond the list are hidden and lose their listener, e.g. four alternatives
     * hide E and F. A new listener is attached each time because it captures the current question.
     */
    private void bindAlternatives(Question question, List<Question> questionList) {
        if (!isActivityAlive()) return;
        List<String> alternativeList = question.getAlternatives();
        Button btnA = findViewById(R.id.alternativeA);
        Button btnB = findViewById(R.id.alternativeB);
        Button btnC = findViewById(R.id.alternativeC);
        Button btnD = findViewById(R.id.alternativeD);
        Button btnE = findViewById(R.id.alternativeE);
        Button btnF = findViewById(R.id.alternativeF);
        Button[] alternativeButtons = {btnA, btnB, btnC, btnD, btnE, btnF};
        for (int i = 0; i < alternativeList.size() && i < DEFAULT_MAX_ALTERNATIVES; i++) {
            Button button = alternativeButtons[i];
            if (button != null) {
                button.setVisibility(Button.VISIBLE);
                button.setTag(i);
                button.setBackgroundColor(Color.WHITE);
                button.setText(convertToString(i, false) + alternativeList.get(i));
                button.setOnClickListener(createAnswerClickListener(question,
                                btnA, btnB, btnC, btnD, btnE, btnF));
            }
        }
        for (int i = alternativeList.size(); i < DEFAULT_MAX_ALTERNATIVES; i++) {
            if (alternativeButtons[i] != null) {
                alternativeButtons[i].setVisibility(Button.GONE);
                alternativeButtons[i].setOnClickListener(null);
            }
        }
        // Review colouring runs after the white reset above; in the other order the reset would
        // overwrite it.
        if (gameMode == GameMode.REVIEW_GAME_QUESTIONS) {
            showReviewAnswers(question, alternativeButtons);
        }
    }

    /**
     * The comment button is handled only in review mode and is left as it is in other modes; a
     * missing or empty comment hides it.
     */
    private void setupCommentButton(Question question) {
        if (gameMode != GameMode.REVIEW_GAME_QUESTIONS) return;
        commentButton = findViewById(R.id.commentButton);
                if (commentButton != null) {
                    if (question.getComment() == null || question.getComment().isEmpty()) {
                        commentButton.setVisibility(Button.GONE);
                    } else {
                        commentButton.setVisibility(Button.VISIBLE);
                        commentButton.setText(R.string.common_comment_label);
                        DrawableTinter.paintButtonWithColor(commentButton, getSavedThemeColor());
                        commentButton.setOnClickListener(v -> showCommentDialog(question, v));
                        // Caps the button at ten visible lines, with longer text scrolling
                        // vertically.
                        final int MAX_LINES_TO_DISPLAY = 10;
                        commentButton.setScroller(new Scroller(this));
                        commentButton.setMaxLines(MAX_LINES_TO_DISPLAY);
                        commentButton.setVerticalScrollBarEnabled(true);
                        commentButton.setMovementMethod(new ScrollingMovementMethod());
                    }
                }
    }

    /**
     * The previous button is handled only in review mode and hidden on the first question; the
     * comment and confirm buttons are set up after it in every mode.
     */
    private void setupNavigation(Question question, List<Question> questionList) {
        if (!isActivityAlive()) return;
        if (gameMode == GameMode.REVIEW_GAME_QUESTIONS) {
            previousButton = findViewById(R.id.previousButton);
                    if (previousButton != null && questionIndex > 0) {
                        previousButton.setVisibility(Button.VISIBLE);
                        previousButton.setText(R.string.button_previous);
                        DrawableTinter.paintButtonWithColor(previousButton, getSavedThemeColor());
                        previousButton.setOnClickListener(v -> showPreviousQuestion(questionList, v));
                    } else if (previousButton != null) {
                        previousButton.setVisibility(Button.GONE);
                    }
        }
        setupCommentButton(question);
        setupConfirmButton(question, questionList);
    }

    /**
     * The confirm listener is attached again for each question because the lambda captures the
     * current question and list.
     */
    private void setupConfirmButton(Question question, List<Question> questionList) {
        if (!isActivityAlive()) return;
        DrawableTinter.paintButtonWithColor(confirmButton, getSavedThemeColor());
        // answerLocked is true right after a review question is bound and false in normal mode
        // after showQuestion resets it.
        if (answerLocked) confirmButton.setText(R.string.button_next);
        else confirmButton.setText(R.string.button_submit_answer);
        confirmButton.setOnClickListener(v -> onConfirmClicked(question, questionList, v));
    }

    /**
     * Fills the "@" placeholder in the question label with the one-based number, e.g.
     * questionIndex 4 shows 5.
     */
    private void updateQuestionNumber() {
        if (!isActivityAlive()) return;
        String label = getString(R.string.game_label_question).replace("@", Integer.toString(questionIndex + 1));
        int TEXT_VIEW_QUESTION_NUMBER_ID = R.id.numberQuestion;
        final TextView textView = findViewById(TEXT_VIEW_QUESTION_NUMBER_ID);
        if (textView != null) textView.setText(label);
    }

    /**
     * Turns a zero-based position into a letter; the flag chooses the padded capital for dialogs
     * or the button prefix, e.g. (2, false) gives "c) " and (2, true) gives " C ". Positions
     * outside 0 to 5 give null.
     */
    public String convertToString(int position, boolean isCorrectAlternative) {
        switch (position) {
            case POSITION_A: return isCorrectAlternative ? ALTERNATIVE_POS_A : BUTTON_ALT_POS_A;
            case POSITION_B: return isCorrectAlternative ? ALTERNATIVE_POS_B : BUTTON_ALT_POS_B;
            case POSITION_C: return isCorrectAlternative ? ALTERNATIVE_POS_C : BUTTON_ALT_POS_C;
            case POSITION_D: return isCorrectAlternative ? ALTERNATIVE_POS_D : BUTTON_ALT_POS_D;
            case POSITION_E: return isCorrectAlternative ? ALTERNATIVE_POS_E : BUTTON_ALT_POS_E;
            case POSITION_F: return isCorrectAlternative ? ALTERNATIVE_POS_F : BUTTON_ALT_POS_F;
            default: return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        handler = new ActivityWeakHandler(this);
        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setText(R.string.button_next);
        if (getIntent().getExtras() != null) {
            fileName = getIntent().getStringExtra("fileName");
            questionCount = getIntent().getIntExtra("number_questions", 10);
            quiz = (Quiz) getIntent().getSerializableExtra("quiz");
            if (quiz != null) gameMode = GameMode.REVIEW_GAME_QUESTIONS;
        }
        try {
            ActivityBootstrap activityBootstrap = new ActivityBootstrap(this);
            // Failures while starting the bootstrap helper are printed and ignored, so the quiz
            // still opens.
            activityBootstrap.start(this);
        } catch (Exception e) { e.printStackTrace(); }
        AnalyticsTracker.getInstance().logEvent("quiz");
    }

    @Override
    protected void onDestroy() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (handler != null) handler.removeCallbacksAndMessages(null);
            try {
                ImageView imageView = findViewById(R.id.questionImage);
                if (imageView != null) {
                    Glide.with(getApplicationContext()).clear(imageView);
                }
            } catch (Exception e) { e.printStackTrace(); }
        } catch (Exception e) { e.printStackTrace(); }
        super.onDestroy();
    }

    @Override
    public void onMyBackPressed() {
        ActivityLauncher.callActivity(this, GameGalleryActivity.class);
        overridePendingTransition(R.anim.game_gallery_book_appear, R.anim.game_gallery_book_disappear);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActivityAlive()) return;
        LinearLayout background = findViewById(R.id.handlerGameBackground);
        updateQuestionNumber();
        TextView textView = findViewById(R.id.textViewPoints);
        if (textView != null) textView.setText(getString(R.string.game_label_select));
        int backgroundColor = getSavedThemeColor();
        // A stored colour of 0 keeps the layout's own background.
        if (backgroundColor != 0 && background != null) background.setBackgroundColor(backgroundColor);
        scoreText = findViewById(R.id.gameScore);
        if (gameMode == GameMode.NORMAL && quiz == null) loadQuiz();
        if (quiz != null && quiz.getQuestions() != null) showQuestion(quiz.getQuestions());
    }

    // Maps an answer letter to its zero-based alternative index
    public String strintToIndex(String char_) {
        // Matches lowercase letters only; an uppercase letter or any other value falls to the
        // default "0", the first alternative.
        switch (char_) {
            case "a": return "0";
            case "b": return "1";
            case "c": return "2";
            case "d": return "3";
            case "e": return "4";
            case "f": return "5";
            default: return "0";
        }
    }

    /**
     * Static accessors through which the anonymous click listener reads and writes the activity's
     * private state on an explicit instance.
     */
    static GameMode getGameMode(QuizActivity activity) { return activity.gameMode; }

    static boolean isAnswered(QuizActivity activity) { return activity.answerRevealed; }

    static Button getSelectedButton(QuizActivity activity) { return activity.selectedButton; }

    static int getUserAnswerIndex(QuizActivity activity) { return activity.userAnswerIndex; }

    static void setSelectedButton(QuizActivity activity, Button button) { activity.selectedButton = button; }

    static void setAnswerLocked(QuizActivity activity, boolean locked) { activity.answerLocked = locked; }

    static void setUserAnswerIndex(QuizActivity activity, int index) { activity.userAnswerIndex = index; }

    static boolean isActivityActive(QuizActivity activity) { return activity.isActivityAlive(); }

    /**
     * Writes a debug log entry, then launches the intent from the given context; a null intent is
     * ignored after logging.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

}
