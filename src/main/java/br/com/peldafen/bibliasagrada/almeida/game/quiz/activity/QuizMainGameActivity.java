/*
 * Builds the quiz setup screen: two groups of buttons are added at runtime, one choosing a
 * difficulty file and one choosing a question count, and a start button launches QuizActivity with
 * both choices. The choices live in the fileName and numberQuestions fields, which start unset
 * (null and -1). The click handlers fill them in any order, and onStartClicked does nothing until
 * both hold usable values. Each step first checks that the activity is not finishing or destroyed,
 * and most steps catch and print exceptions, so a failure leaves the screen partly built rather
 * than crashing.
 */
package br.com.peldafen.bibliasagrada.almeida.game.quiz.activity;

import app.util.ActivityLauncher;
import app.util.DeviceUtils;
import app.util.DrawableTinter;
import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.model.StringPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela principal do Quiz Bíblico.
 * Permite ao usuário escolher:
 * - Nível (Fácil, Normal, Difícil)
 * - Quantidade de perguntas
 * Em seguida, envia essas opções para iniciar um novo Quiz.
 */
public class QuizMainGameActivity extends BaseActivity {

    /**
     * Level file name with the locale already substituted, e.g. quiz-easy-pt.json; null until a
     * level button is tapped.
     */
    private String fileName = null;
    /**
     * Chosen question count; -1 means none has been picked yet, which blocks starting.
     */
    private int numberQuestions = -1;
    private Button startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_quiz_main_game);

        // Skips building the views when the activity is already finishing after the base class
        // setup.
        if (!isActive()) return;

        setupViews();
    }

    private void setupViews() {
        try {
            LinearLayout bg = findViewById(R.id.activity_root_layout);
            // The lookup is null-checked, so a missing view skips the background color instead of
            // failing.
            if (bg != null) bg.setBackgroundColor(getSavedThemeColor());

            LinearLayout levelContainer = findViewById(R.id.layout_question_level);
            LinearLayout countContainer = findViewById(R.id.layout_question_count);

            // Both containers are filled before the start button is wired; a null container turns
            // its section into a no-op.
            addLevelSection(levelContainer);
            addCountSection(countContainer);
            setupStartButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================================
    // 🔹 Níveis (fácil / normal / difícil)
    // ==========================================================
    private void addLevelSection(LinearLayout levelLayout) {
        if (!isActive() || levelLayout == null) return;

        List<StringPair> levels = new ArrayList<>();
        // Each pair holds the button label first and a file name template second; the @ is
        // replaced by a language code on click.
        levels.add(new StringPair(getString(R.string.str_place_of_action) + " - " + getString(R.string.str_easy), "quiz-easy-@.json"));
        levels.add(new StringPair(getString(R.string.str_place_of_action) + " - " + getString(R.string.str_med), "quiz-normal-@.json"));
        levels.add(new StringPair(getString(R.string.str_place_of_action) + " - " + getString(R.string.str_difficult), "quiz-hard-@.json"));

        addLevelButtons(levelLayout, levels);
    }

    private void addLevelButtons(LinearLayout containerLayout, List<StringPair> items) {
        if (!isActive() || containerLayout == null) return;

        try {
            // Each button is a third of the screen width and a tenth of its height, e.g. 360x200
            // px on a 1080x2000 screen.
            int width = DeviceUtils.getWidth(this) / 3;
            int height = DeviceUtils.getHeight(this) / 10;

            for (StringPair item : items) {
                if (!isActive()) break;

                Button button = new Button(this);
                button.setText(item.getFirst());
                DrawableTinter.paintButtonWithColor(button, Color.LTGRAY);
                button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                // The lambda captures this item, so each button reports its own template.
                button.setOnClickListener(v -> onLevelClicked(item, v));
                containerLayout.addView(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLevelClicked(StringPair item, View view) {
        if (!isActive()) return;

        try {
            String locale = getUserLocale();
            // Maps the user locale to a file language: en, es and pt are used as they are, and any
            // other locale falls back to English. For example, "fr" with quiz-hard-@.json gives
            // quiz-hard-en.json.
            switch (locale) {
                case "en":
                    fileName = item.getSecond().replace("@", "en");
                    break;
                case "es":
                    fileName = item.getSecond().replace("@", "es");
                    break;
                case "pt":
                    fileName = item.getSecond().replace("@", "pt");
                    break;
                default:
                    fileName = item.getSecond().replace("@", "en");
            }
            // Passes the resolved file name to ToastUtils as feedback for the choice.
            ToastUtils.showShortBottom(this, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================================
    // 🔹 Quantidade de Perguntas
    // ==========================================================
    private void addCountSection(LinearLayout levelLayout) {
        if (!isActive() || levelLayout == null) return;
        addCountButtons(levelLayout);
    }

    private void addCountButtons(LinearLayout containerLayout) {
        if (!isActive() || containerLayout == null) return;

        try {
            // Each label doubles as a count: it is parsed to an int and stored as the button id.
            String[] items = new String[]{"2", "10", "15", "20", "25", "30"};
            int width = DeviceUtils.getWidth(this) / 3;
            int height = DeviceUtils.getHeight(this) / 10;

            for (String title : items) {
                if (!isActive()) break;

                Button button = new Button(this);
                button.setText(title + " " + getString(R.string.str_questions));
                DrawableTinter.paintButtonWithColor(button, Color.LTGRAY);
                // The id carries the count, e.g. the "15" button gets id 15, which onCountClicked
                // reads back without needing a separate map.
                button.setId(Integer.parseInt(title));
                button.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                button.setOnClickListener(v -> onCountClicked(v));
                containerLayout.addView(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCountClicked(View view) {
        if (!isActive()) return;

        try {
            // Only the buttons from addCountButtons call this, so the count is one of 2, 10, 15,
            // 20, 25 or 30.
            numberQuestions = view.getId();
            String count = String.valueOf(numberQuestions);
            ToastUtils.showShortBottom(this, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================================
    // 🔹 Botão Iniciar Quiz
    // ==========================================================
    private void setupStartButton() {
        // The start button comes from the layout, unlike the generated level and count buttons.
        startButton = findViewById(R.id.startButton);
        if (startButton != null) {
            startButton.setOnClickListener(this::onStartClicked);
        }
    }

    private void onStartClicked(View v) {
        // Requires both choices, a positive count and a file name longer than five characters;
        // taps before that are ignored without feedback.
        if (!isActive() || numberQuestions <= 0 || fileName == null || fileName.length() <= 5)
            return;

        try {
            Intent it = new Intent(getApplicationContext(), QuizActivity.class);
            // QuizResultsActivity uses these same extra keys when it restarts a quiz.
            it.putExtra("fileName", fileName);
            it.putExtra("number_questions", numberQuestions);
            startActivity(it);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==========================================================
    // 🔹 Ciclo de vida
    // ==========================================================
    @Override
    public void onMyBackPressed() {
        try {
            // Back navigation goes to the game gallery screen through ActivityLauncher.
            ActivityLauncher.callActivity(this, GameGalleryActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isActive() {
        // True while the activity is neither finishing nor destroyed; it guards the UI steps
        // against a closing screen.
        return !isFinishing() && !isDestroyed();
    }
}
