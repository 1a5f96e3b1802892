/*
 * Runs one word-search game screen: it builds the game from intent extras, or loads it by id,
 * through a view model, then draws the letter grid and the word list and turns board drags into
 * submitted selections. Observers on the view model's duration, view state and selection result
 * feed the UI. A Ready state fills the board, Generating shows a loading message, and Finished
 * shows a dialog. That dialog saves the game's stats to preferences and carries an ad. The static
 * selectionPhase counter makes sure each ended drag is judged at most once.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MyApplication;
import ads.ActivityBootstrap;
import ads.AdPreloadManager;
import br.com.peldafen.bibliasagrada.almeida.game.common.SoundPlayer;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.commons.ColorPicker;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.commons.TimeFormatter;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.FlowLayout;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.LetterBoard;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.StreakView;
import app.util.ActivityLauncher;
import app.util.DisplayUtil;
import app.util.PreferenceStore;
import app.wordsearch.StreakMapper;
import app.wordsearch.ViewModelFactory;
import app.wordsearch.WordGrid;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import model.GameRound;
import model.PuzzleViewModel;
import model.UsedWord;

public class WordSearchActivity extends FullscreenActivity {
    public static final String EXTRA_ID = "ID";
    public static final String EXTRA_ROW = "ROW";
    public static final String EXTRA_COL = "COL";
    public static final String EXTRA_THEME_NAME = "THEME_NAME";
    public static final String EXTRA_THEME_DATA_WORDS = "THEME_DATA_WORDS";

    /**
     * Static, so the values outlive this instance. They are set when a new game is created
     * from extras and again from the grid of each applied game, and the congratulations text
     * reads them.
     */
    public static int gridRows;
    public static int gridColumns;

    /**
     * Set from the applied game's answered count and raised by one per found selection result.
     * applyGame shows this value.
     */
    int answeredCount = 0;
    int baseCount = 1;
    private boolean solved = false;
    private WordGrid letterAdapter;
    private GameRound gameState;
    private PuzzleViewModel viewModel;
    static final private StreakMapper wordMapper = new StreakMapper();
    /**
     * Static gate for handleSelectionResult. onSelectionEnd resets it to 0, and every delivered
     * result increments it.
     */
    public static int selectionPhase = 0;
    @Inject
    ViewModelFactory viewModelFactory;
    @Inject
    SoundPlayer soundPlayer;

    @BindView(R.id.text_duration)
    TextView mTextDuration;

    @BindView(R.id.letter_board)
    LetterBoard mLetterBoard;
    @BindView(R.id.flow_layout)
    FlowLayout mFlowLayout;

    @BindView(R.id.layout_text_sel)
    View mTextSelLayout;

    @BindView(R.id.text_selection)
    TextView mTextSelection;
    @BindView(R.id.text_tries)
    TextView mAnsweredTextCount;
    @BindView(R.id.text_words_count)
    TextView mWordsCount;
    @BindView(R.id.finished_text)
    TextView mFinishedText;
    @BindView(R.id.loading)
    View mLoading;
    @BindView(R.id.loading_text)
    TextView mLoadingText;
    @BindView(R.id.layout_content)
    View mContentLayout;
    @BindColor(R.color.gray_color)
    int mGrayColor;

    private void addWordViews(List<UsedWord> words) {
        for (UsedWord word : words) {
            mFlowLayout.addView(createWordView(word));
        }
    }

    private void setWordsCount(int count) {
        mWordsCount.setText(String.valueOf(count));
    }

    /**
     * The scale is screen width over board width. For a 1080 px screen and a 1200 px board, both
     * axes scale by 0.9. It always applies when fit-to-screen is on, even when it enlarges a
     * narrow board.
     */
    private void fitBoardToScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int boardWidth = mLetterBoard.getWidth();
        int screenWidth = displayMetrics.widthPixels;
        if(soundSettings.isFitToScreen() || boardWidth > screenWidth) {
            float scale = screenWidth / (float) boardWidth;
            mLetterBoard.setScale(scale, scale);
        }
    }

    /**
     * A solved word gets its tag color, white struck-through text, and its cell marked found on
     * the board. In gray mode the tag's color is overwritten with gray first, so later reads of
     * that tag see gray too. Unsolved words get bold padded text.
     */
    private TextView createWordView(UsedWord word) {
        TextView wv = new TextView(this);
        wv.setPadding(10,5,10,5);
        if (word.isAnswered()) {
            if (soundSettings.isGrayMode()){
                word.getAnswerLine().color = mGrayColor;
            }
            wv.setBackgroundColor(word.getAnswerLine().color);
            wv.setText(word.getString());
            wv.setTextSize(20);
            wv.setTextColor(Color.WHITE);
            wv.setPaintFlags(wv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mLetterBoard.markFound(wordMapper.toView(word.getAnswerLine()));
        } else {
            String wordTcxt = word.getString();
            if (word.isMystery()) {
                int x = word.getRevealCount();
                wordTcxt = "";
                String nxt = word.getString();
                for (int i = 0; i < nxt.length(); i++) {
                    if (x > 0) {
                        wordTcxt += nxt.charAt(i);
                        x--;
                    } else {
                        wordTcxt += " ?";
                    }
                }
            }

            wv.setTypeface(Typeface.DEFAULT_BOLD);
            wv.setText(wordTcxt);
            wv.setPadding(30, 30, 30, 30);
            wv.setTextSize(20);
        }

        // The UsedWord is kept as the view's tag. findWordView and handleSelectionResult read it
        // back to match results to word views.
        wv.setTag(word);

        return wv;
    }

    /**
     * Delays fitting by 100 ms so the board is measured first. Before layout, getWidth returns 0,
     * and the scale would divide by zero.
     */
    private void fitBoardDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(()->fitBoardToScreen(), 100);
    }

    /**
     * Scans the word list's children linearly and compares each tag's id with tagId. Returns null
     * when no listed word matches.
     */
    private TextView findWordView(int tagId) {
        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
            TextView wv = (TextView) mFlowLayout.getChildAt(i);
            UsedWord item = (UsedWord) wv.getTag();
            if(item != null && item.getId() == tagId) {
                return wv;
            }
        }

        return null;
    }

    /**
     * Returns a new list on each call. attachAdToDialog passes it to RequestConfiguration so
     * requests from these devices are served as test ads.
     */
    @NonNull
    public static List<String> getTestDeviceIds() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("F1FC46782633105A77257DE4F12E0D66");
        testDeviceIds.add("63CD7CF3F3F6E28440D2525E44092D98");
        testDeviceIds.add("5528ED91E507ECB0A9B61E876456259C");
        testDeviceIds.add("4919C79F07550C2A290D1E5F52D9CA88");
        testDeviceIds.add("98DBC4BDC045783E3BB5F0F102740932");
        testDeviceIds.add("B453A28853889736317118E2EC0E6F8F");
        testDeviceIds.add("6AB898CE97D6707EBB20D31DB19B9605");

        return testDeviceIds;
    }

    /**
     * Only the first result after a drag ends is acted on. Phase 0 is handled, then the increment
     * pushes it to 1, so repeat deliveries of a result are ignored until the next onSelectionEnd.
     */
    private void handleSelectionResult(PuzzleViewModel.SelectionResult result) {
        if (selectionPhase == 0) {
            if (result.found) {
                updateAnsweredText(++answeredCount);
                // If no word view carries this id, the count and the correct sound still happen
                // but no view is restyled.
                TextView textView = findWordView(result.tagId);

                if (textView != null) {
                    UsedWord word = (UsedWord) textView.getTag();

                    if (soundSettings.isGrayMode()) {
                        word.getAnswerLine().color = mGrayColor;
                    }
                    textView.setBackgroundColor(word.getAnswerLine().color);
                    textView.setText(word.getString());
                    textView.setTextSize(20);
                    textView.setTextColor(Color.WHITE);
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    Animator sa = AnimatorInflater.loadAnimator(WordSearchActivity.this, R.animator.zoom_in_out);
                    sa.setTarget(textView);
                    sa.start();
                }
                soundPlayer.play(SoundPlayer.Sound.CORRECT);
            } else {
                // On a miss, the streak is removed from the board so it is not left drawn as if
                // found.
                mLetterBoard.clearSelection();
                soundPlayer.play(SoundPlayer.Sound.WRONG);
            }
        }

        selectionPhase++;
    }

    /**
     * A completed game still has its grid and words rendered, but first the board is made
     * non-interactive and the finished text is shown.
     */
    private void applyGame(GameRound game) {
        gameState = game;
        if (gameState != null) {
            if (gameState.isComplete()) {
                showGameFinished();
            }
            setGridData(game.getGrid());
            gridRows = game.getGrid().length;
            gridColumns = gridRows > 0 ? game.getGrid()[0].length : 0;
            updateDurationText(game.getDuration());
            addWordViews(game.getUsedWords());
            setWordsCount(game.getUsedWords().size());
            // Starts the counter from the game's answered count, so a reload keeps found words.
            answeredCount = game.getAnsweredCount();
            updateAnsweredText(answeredCount);
            fitBoardDelayed();
        }
    }

    /**
     * Loading is hidden first so every state starts with content visible. Only Generating turns
     * the loading view back on.
     */
    private void handleViewState(PuzzleViewModel.ViewState viewState) {
        showLoading(false,null);

        if (viewState instanceof PuzzleViewModel.Generating) {
            PuzzleViewModel.Generating generating = (PuzzleViewModel.Generating) viewState;
            // For example, 10 rows and 12 columns show "Generating 10x12 grid".
            showLoading(true, "Generating " + generating.rows + "x" + generating.columns + " grid");
        } else if (viewState instanceof PuzzleViewModel.Finished) {
            // The view model is cleared before the dialog opens. The dialog later calls
            // onGameFinished with the id taken from this state.
            viewModel.clear();
            solved = true;
            showCongratulations(((PuzzleViewModel.Finished) viewState).game.getId());
        } else if (viewState instanceof PuzzleViewModel.Idle){
            //Nothing do here
        }else if (viewState instanceof PuzzleViewModel.Ready) {
            PuzzleViewModel.Ready ready = (PuzzleViewModel.Ready) viewState;
            GameRound game = ready.game;
            if(game != null){
                applyGame(game);
            }
        }
    }

    private void showGameFinished() {
        mLetterBoard.getStreakView().setInteractive(false);
        mFinishedText.setVisibility(View.VISIBLE);
    }


    private void updateAnsweredText(int answeredCount) {
        mAnsweredTextCount.setText(getString(R.string.words_found) + " " + String.valueOf(answeredCount));
    }

    private void updateDurationText(int duration) {
        mTextDuration.setText(getString(R.string.time) + " " + TimeFormatter.format(duration));
    }

    /**
     * Fills the :gridSize, :uwCount and :duration placeholders of the finish text and saves rows,
     * columns, answered count and duration to preferences. Any exception there leaves the message
     * empty, and the dialog still shows.
     */
    private void showCongratulations(int id) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.congratulations));
        String finishText = "";

        try {
            String gridSize = gridRows + " x " + gridColumns;
            String message = getString(R.string.finish_text)
                    .replaceAll(":gridSize", gridSize)
                    .replaceAll(":uwCount", String.valueOf(gameState.getAnsweredCount()))
                    .replaceAll(":duration", mTextDuration.getText().toString());

            getPreferenceStore().putInt("WORD_SEARCH_GRID_ROW_COUNT", gridRows);
            getPreferenceStore().putInt("WORD_SEARCH_GRID_COL_COUNT", gridColumns);
            getPreferenceStore().putInt("WORD_SEARCH_ANSWERED_COUNT", gameState.getAnsweredCount());
            getPreferenceStore().putInt("WORD_SEARCH_DURATION", gameState.getDuration());
            finishText = message;
        } catch (Exception e) {

        }

        alertDialog.setMessage(finishText);
        attachAdToDialog(alertDialog);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.go_to_main_menu), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                    viewModel.onGameFinished(id);

                    Intent i = new Intent(WordSearchActivity.this, GameGalleryActivity.class);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Returns true for every key, so the dialog consumes all key events. Only the back key
        // dismisses it and goes through onBackPressed.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss();
                    onBackPressed();
                }
                return true;
            }

        });
        alertDialog.show();
    }

    /**
     * The adapter is created and attached once. Later grids only replace its letters, so the board
     * keeps the same adapter.
     */
    private void setGridData(char[][] letters) {
        if (letterAdapter == null) {
            letterAdapter = new WordGrid(letters);
            mLetterBoard.setDataAdapter(letterAdapter);
        } else {
            letterAdapter.setGrid(letters);
        }
    }

    private void showLoading(boolean show, String message) {
        if (show) {
            mLoading.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
            mLoadingText.setText(message);
        } else {
            mLoading.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return new PreferenceStore(this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it opens the word-search main screen and finishes. Any
        // exception from that is swallowed.
        super.onBackPressed();
        try{
            ActivityLauncher.callActivity(this, WordSearchMainActivity.class);
            finish();
        }catch (Exception e){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife binds, because binding looks the views up by
        // id and requires each one.
        setContentView(R.layout.word_search_game);

        ActivityBootstrap adManager = new ActivityBootstrap(this);
        adManager.init();

        DisplayUtil.keepScreenLightOn(this);
        RelativeLayout theme = (RelativeLayout) findViewById(R.id.word_search_theme);
        theme.setBackgroundColor(getThemeColor());

        // Injection must run before the view model is built, since the provider needs the injected
        // factory and the listeners use soundPlayer.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).getAppComponent().inject(this);

        mLetterBoard.getStreakView().setEnableOverrideStreakLineColor(soundSettings.isGrayMode());
        mLetterBoard.getStreakView().setOverrideStreakLineColor(mGrayColor);
        mLetterBoard.setOnLetterSelectionListener(new LetterBoard.OnLetterSelectionListener() {
            @Override
            public void onSelectionStart(StreakView.StreakLine selectedCell, String selectedWord) {
                // Each new drag gets a color from ColorPicker, so separate streaks can differ.
                selectedCell.setColor(ColorPicker.pick());
                mTextSelLayout.setVisibility(View.VISIBLE);
                mTextSelection.setText(selectedWord);
            }

            @Override
            public void onSelectionEnd(StreakView.StreakLine selectedCell, String selectedWord) {
                // Resets the gate before submitting, so the result of this submission is the one
                // handleSelectionResult acts on.
                selectionPhase = 0;
                if (selectedWord != null && selectedCell != null && soundSettings != null) {
                    viewModel.submitSelection(selectedWord, wordMapper.toModel(selectedCell));
                    mTextSelLayout.setVisibility(View.GONE);
                    mTextSelection.setText(selectedWord);
                }
            }
            @Override
            public void onSelectionChange(StreakView.StreakLine selectedCell, String selectedWord) {
                mTextSelLayout.setBackgroundColor(getThemeColor());
                mTextSelection.setBackgroundColor(getThemeColor());
                if(selectedWord.isEmpty()){
                    mTextSelection.setText("...");
                    soundPlayer.play(SoundPlayer.Sound.DO_1);
                } else {
                    // A sound plays only when the shown text differs from the new word, so
                    // repeated change events for the same word stay silent.
                    if(!mTextSelection.getText().equals(selectedWord)) {
                        // Pitch rises from RE_2 at length 2 to SI_7 at length 7, then falls back.
                        // For example, length 9 plays SOL_5 and length 13 plays DO_1. Lengths 1
                        // and above 13 play nothing.
                        switch(selectedWord.length()){
                            case 2:
                                soundPlayer.play(SoundPlayer.Sound.RE_2);
                                break;
                            case 3:
                                soundPlayer.play(SoundPlayer.Sound.MI_3);
                                break;
                            case 4:
                                soundPlayer.play(SoundPlayer.Sound.FA_4);
                                break;
                            case 5:
                                soundPlayer.play(SoundPlayer.Sound.SOL_5);
                                break;
                            case 6:
                                soundPlayer.play(SoundPlayer.Sound.LA_6);
                                break;
                            case 7:
                                soundPlayer.play(SoundPlayer.Sound.SI_7);
                                break;
                            case 8:
                                soundPlayer.play(SoundPlayer.Sound.LA_6);
                                break;
                            case 9:
                                soundPlayer.play(SoundPlayer.Sound.SOL_5);
                                break;
                            case 10:
                                soundPlayer.play(SoundPlayer.Sound.FA_4);
                                break;
                            case 11:
                                soundPlayer.play(SoundPlayer.Sound.MI_3);
                                break;
                            case 12:
                                soundPlayer.play(SoundPlayer.Sound.RE_2);
                                break;
                            case 13:
                                soundPlayer.play(SoundPlayer.Sound.DO_1);
                                break;
                            default:
                                break;
                        }
                    }
                    mTextSelection.setText(selectedWord);
                }
            }
        });

        // The observers are registered before the game is loaded or created below, so the states
        // and results that follow reach the handlers.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PuzzleViewModel.class);

        viewModel.getDurationLiveData().observe(this, duration -> updateDurationText((int) duration.longValue()));
        viewModel.getViewStateLiveData().observe(this, viewState -> handleViewState(viewState));
        viewModel.getSelectionLiveData().observe(this, result -> {
            handleSelectionResult(result);
        });

        Bundle extras = getIntent().getExtras();
        // An EXTRA_ID loads a saved game. Otherwise the row, column, theme name and data words
        // create a new one. With no extras at all, nothing is loaded.
        if (extras != null) {
            if(extras.containsKey(EXTRA_ID)) {
                int gameId = extras.getInt(EXTRA_ID);
                viewModel.loadGameById(gameId);
            }
            else {
                gridRows = extras.getInt(EXTRA_ROW);
                gridColumns = extras.getInt(EXTRA_COL);
                String themeName = extras.getString(EXTRA_THEME_NAME);
                String dataWords = extras.getString(EXTRA_THEME_DATA_WORDS);

                viewModel.createGame(gridRows, gridColumns, themeName, dataWords);
            }
        }

        if (!soundSettings.isShowGridLines()){
            mLetterBoard.getGridLineBackground().setVisibility(View.INVISIBLE);
        }
        else{
            mLetterBoard.getGridLineBackground().setVisibility(View.VISIBLE);
        }

        mLetterBoard.getStreakView().setSnapToGrid(soundSettings.getSnapType());
        mFinishedText.setVisibility(View.GONE);

        // Reports the `word` event.
        AnalyticsTracker.getInstance().track("word");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.clear();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop in onStop, so the view model's start and stop follow the visible
        // lifecycle.
        viewModel.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewModel.stop();


    }

    /**
     * Puts an ad layout into the dialog with its exit message hidden. An already loaded banner is
     * reused. Otherwise a medium-rectangle AdView is created and loaded with the test-device
     * configuration and an empty extras bundle.
     */
    public void attachAdToDialog(AlertDialog alertDialog){

        LayoutInflater inflater = getLayoutInflater();
        View adView = inflater.inflate(R.layout.exit_screen_with_medium_rectangle, null);

        LinearLayout container = adView.findViewById(R.id.exit_screen_medium_rectangle);
        TextView exitTextView = (TextView) adView.findViewById(R.id.exit_screen_message);

        if (exitTextView != null){
            exitTextView.setVisibility(View.INVISIBLE);
        }

        if (container != null) {

            AdPreloadManager bannerAdManager = AdPreloadManager.getInstance(this);
            System.currentTimeMillis();

            if (bannerAdManager.hasMrect()) {
                ViewGroup bannerView = bannerAdManager.peekMrectBanner();

                // A view can have only one parent, and adding a view that is still attached throws
                // IllegalStateException. So the reused banner is detached from its previous
                // container first.
                if(bannerView.getParent() != null) {
                    ((ViewGroup)bannerView.getParent()).removeView(bannerView);
                }

                container.addView(bannerView);
            }else{

                BaseAdView adViewMR = new AdView(this);
                AdSize adSize = AdSize.MEDIUM_RECTANGLE;
                adViewMR.setAdSize(adSize);
                adViewMR.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                container.addView(adViewMR);
                getPreferenceStore().putBoolean("SHOW_NOT_RELEVANTS_ADS", false);
                Bundle extras = new Bundle();

                List<String> testDeviceIds = getTestDeviceIds();
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
                getPreferenceStore().putBoolean("SHOW_NOT_RELEVANTS_ADS", false);
                AdRequest adRequestMR = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                adViewMR.loadAd(adRequestMR);

            }
        }
        alertDialog.setView(adView);
    }

}
