/*
 * Shows the outcome of a finished quiz. onCreate binds the views, reads a serialized Quiz from the
 * intent extra "quiz", fills the total, correct, wrong and percent texts, wires three buttons and
 * places a medium rectangle banner. The order matters because showResults writes into the views
 * that bindViews looked up. Play again sends the same quiz, file name and count back to
 * QuizActivity, while the gallery, menu and back actions open GameGalleryActivity. The banner is
 * either a preloaded one taken from AdPreloadManager or one created here, and only the one created
 * here is destroyed in onDestroy.
 */
package br.com.peldafen.bibliasagrada.almeida.game.quiz.activity;

import app.util.ActivityLauncher;
import app.util.AdConfig;
import app.util.DrawableTinter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.game.quiz.model.Quiz;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

import ads.AdPreloadManager;

import config.AdUnitIds;

/**
 * Tela de resultado final do Quiz Bíblico.
 * Exibe o resumo de acertos, erros e percentual total.
 */
public class QuizResultsActivity extends BaseActivity {

    /**
     * Quiz received through the intent; when the extra is absent it stays null and no results are
     * shown.
     */
    private Quiz quiz;
    private String fileName;
    private int numberQuestions;
    private int score;

    private TextView questionsText;
    private TextView correctText;
    private TextView wrongText;
    private TextView percentText;
    private Button playAgainButton;
    private Button galleryButton;
    private Button menuButton;
    private AdView createdAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_quiz_results);

        if (!isActive()) return;

        // Views must be bound before the quiz is loaded, because loading fills them right away.
        bindViews();
        loadQuizFromIntent();
        setupButtons();
        try {
            // Banner failures are caught here, so they never stop the results screen.
            loadMediumBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        LinearLayout bg = findViewById(R.id.activity_root_layout);
        if (bg != null) bg.setBackgroundColor(getSavedThemeColor());

        questionsText = findViewById(R.id.textview_result_tasks);
        percentText = findViewById(R.id.textview_percent);
        correctText = findViewById(R.id.textview_score);
        wrongText = findViewById(R.id.textview_wrong);
        playAgainButton = findViewById(R.id.playAgainButton);
        galleryButton = findViewById(R.id.showGalleryButton);
        menuButton = findViewById(R.id.mainMenuButton);
    }

    private void loadQuizFromIntent() {
        if (getIntent().getExtras() != null) {
            // The extra is cast to Quiz, so it must have been put as a Serializable Quiz.
            Quiz mQuiz = (Quiz) getIntent().getSerializableExtra("quiz");
            this.quiz = mQuiz;
            if (mQuiz != null) {
                fileName = mQuiz.getFileName();
                // The count falls back to 0 when the quiz carries no question list.
                numberQuestions = mQuiz.getQuestions() != null ? mQuiz.getQuestions().size() : 0;
                score = mQuiz.getScore();
                showResults();
            }
        }
    }

    private void setupButtons() {
        if (!isActive()) return;

        if (playAgainButton != null) {
            // All three buttons are tinted with the saved theme color.
            int color = getSavedThemeColor();
            DrawableTinter.paintButtonWithColor(playAgainButton, color);
            playAgainButton.setOnClickListener(this::onPlayAgainClicked);
        }

        if (galleryButton != null) {
            int color = getSavedThemeColor();
            DrawableTinter.paintButtonWithColor(galleryButton, color);
            galleryButton.setOnClickListener(this::onGalleryClicked);
        }

        if (menuButton != null) {
            int color = getSavedThemeColor();
            DrawableTinter.paintButtonWithColor(menuButton, color);
            menuButton.setOnClickListener(this::onMenuClicked);
        }
    }

    private void onPlayAgainClicked(View v) {
        if (!isActive()) return;

        try {
            Intent intent = new Intent(getApplicationContext(), QuizActivity.class);
            // Passes the finished quiz back along with its file name and count, using the same
            // keys as the setup screen.
            intent.putExtra("quiz", quiz);
            intent.putExtra("fileName", fileName);
            intent.putExtra("number_questions", numberQuestions);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGalleryClicked(View v) {
        if (!isActive()) return;
        try {
            ActivityLauncher.callActivity(this, GameGalleryActivity.class);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMenuClicked(View v) {
        if (!isActive()) return;
        try {
            ActivityLauncher.callActivity(this, GameGalleryActivity.class);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResults() {
        if (!isActive() || quiz == null) return;

        try {
            String tasks = getString(R.string.str_tasks);
            // The @1 placeholder in the string resource is replaced by the total number of
            // questions.
            tasks = tasks.replace("@1", Integer.toString(quiz.getQuestions().size()));
            if (questionsText != null) questionsText.setText(tasks);

            tasks = getString(R.string.str_score);
            tasks = tasks.concat(Integer.toString(quiz.getScore()));
            if (correctText != null) correctText.setText(tasks);

            tasks = getString(R.string.str_wrong);
            // Wrong answers are derived rather than stored: total minus score, e.g. 10 questions
            // with score 7 shows 3.
            tasks = tasks.concat(Integer.toString(quiz.getQuestions().size() - quiz.getScore()));
            if (wrongText != null) wrongText.setText(tasks);

            tasks = getString(R.string.str_percent);
            // The percent comes already formatted as a String from the quiz and fills the @1
            // placeholder.
            tasks = tasks.replace("@1", quiz.getPercent());
            if (percentText != null) percentText.setText(tasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMediumBanner() {
        if (!isActive()) return;

        try {
            LinearLayout adLayout = findViewById(R.id.linear_layout_banner);
            if (adLayout == null) return;

            AdPreloadManager adPreloadManager = AdPreloadManager.getInstance(getApplicationContext());

            // Prefers a preloaded banner; a new AdView is created and requested only when none is
            // available.
            if (!adPreloadManager.hasMrect()) {
                addAdView(adLayout);
            } else {
                AdView adView = adPreloadManager.peekMrectBanner();
                if (adView != null) {
                    // An Android view can have only one parent, so the preloaded banner is
                    // detached from any previous layout before it is added here.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adLayout.addView(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            LinearLayout mLayout = findViewById(R.id.linear_layout_banner);
            // Clearing the container detaches whichever banner is shown, while destroy is called
            // only for the AdView this activity created, not the preloaded one.
            if (mLayout != null) mLayout.removeAllViews();
            if (createdAdView != null) createdAdView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void addAdView(LinearLayout adLayout) {
        if (!isActive()) return;

        try {
            AdView adview = new AdView(this);
            adview.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adview.setAdUnitId(AdUnitIds.getMediumRectangleAdUnitId(this));
            adLayout.addView(adview);
            // Kept so onDestroy can release this AdView.
            createdAdView = adview;
            Bundle extras = new Bundle();
            // When the stored preference is on, npa=1 asks AdMob for non-personalized ads.
            if (getSPUtil().getBoolean("SHOW_NOT_RELEVANTS_ADS", false)) extras.putString("npa", "1");
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(getTestDevices()).build();
            // Sets the global Mobile Ads request configuration with the test device list before
            // the request is built.
            MobileAds.setRequestConfiguration(requestConfiguration);
            AdRequest mAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adview.loadAd(mAdRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMyBackPressed() {
        try {
            ActivityLauncher.callActivity(this, GameGalleryActivity.class);
            // Back goes to the game gallery with the same slide animation as the gallery and menu
            // buttons.
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    @NonNull
    public static List<String> getTestDevices() {
        // Builds a new list on each call, hands it to AdConfig as well, and returns it for the
        // request configuration.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        AdConfig.setTestDevices(testDeviceIds);
        return testDeviceIds;
    }
}
