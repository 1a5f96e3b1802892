/*
 * Runs one word-search game screen: it builds the game from intent extras, or loads it by id,
 * through a view model, then draws the letter grid and the word list and turns board drags into
 * submitted selections. Observers on the view model's duration, view state and selection result
 * feed the UI. A Ready state fills the board, Generating shows a loading message, and Finished
 * shows a dialog. That dialog saves the game's stats to preferences and carries an ad. The static
 * selectionPhase counter makes sure each ended drag is judged at most once.
 */
package br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity;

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

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.MyApplication;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.ads.BannerAdManager;
import br.com.peldafen.bibliasagrada.feminina.game.common.FeedbackPlayer;
import br.com.peldafen.bibliasagrada.feminina.game.quiz.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.commons.ColorPicker;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.commons.TimeFormatter;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.custom.FlowLayout;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.custom.LetterBoard;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.custom.LetterBoardCells;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.features.LetterDataAdapter;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.features.ViewModelFactory;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.features.WordMapper;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.model.WordItem;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.model.WordSearchGame;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.model.WordSearchViewModel;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.model.WordTag;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.PreferenceStore;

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
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class WordSearchActivity extends BaseGameActivity {
    public static final String EXTRA_ID = "ID";
    public static final String EXTRA_ROW = "ROW";
    public static final String EXTRA_COL = "COL";
    public static final String EXTRA_THEME_NAME = "THEME_NAME";
    public static final String EXTRA_THEME_DATA_WORDS = "THEME_DATA_WORDS";

    /**
     * Static, so the values outlive this instance. They are set only when a new game is created
     * from extras. A game loaded by id leaves whatever values were set last, and the
     * congratulations text reads them.
     */
    public static int gridRows;
    public static int gridColumns;

    /**
     * Starts at zero for each activity and rises by one per found selection result. applyGame
     * shows this value, not a count read from the loaded game.
     */
    int answeredCount = 0;
    int baseCount = 1;
    private boolean solved = false;
    private LetterDataAdapter letterAdapter;
    private WordSearchGame gameState;
    private WordSearchViewModel viewModel;
    static final private WordMapper wordMapper = new WordMapper();
    /**
     * Static gate for handleSelectionResult. onSelectionEnd resets it to 0, and every delivered
     * result increments it.
     */
    public static int selectionPhase = 0;
    @Inject
    ViewModelFactory viewModelFactory;
    @Inject
    FeedbackPlayer feedbackPlayer;

    @BindView(R.id.text_duration)
    TextView mTextDuration;

    @BindView(R.id.letter_board)
    LetterBoard mLetterBoard;
    @BindView(R.id.flow_layout)
    FlowLayout mFlowLayout;

    @BindView(R.id.text_sel_layout)
    View mTextSelLayout;

    @BindView(R.id.text_selection)
    TextView mTextSelection;
    @BindView(R.id.answered_text_count)
    TextView mAnsweredTextCount;
    @BindView(R.id.words_count)
    TextView mWordsCount;
    @BindView(R.id.game_finished_text)
    TextView mFinishedText;
    @BindView(R.id.loading)
    View mLoading;
    @BindView(R.id.loadingText)
    TextView mLoadingText;
    @BindView(R.id.content_layout)
    View mContentLayout;
    @BindColor(R.color.gray)
    int mGrayColor;

    private void addWordViews(List<WordItem> words) {
        for (WordItem word : words) {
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
        if(getSettings().isFitToScreen() || boardWidth > screenWidth) {
            float scale = screenWidth / (float) boardWidth;
            mLetterBoard.setScale(scale, scale);
        }
    }

    /**
     * A solved word gets its tag color, white struck-through text, and its cell marked found on
     * the board. In gray mode the tag's color is overwritten with gray first, so later reads of
     * that tag see gray too. Unsolved words get bold padded text.
     */
    private TextView createWordView(WordItem word) {
        TextView wv = new TextView(this);
        wv.setPadding(10,5,10,5);
        if (word.isSolved()) {
            if (getSettings().isGrayMode()){
                word.getTag().color = mGrayColor;
            }
            wv.setBackgroundColor(word.getTag().color);
            wv.setText(word.getText());
            wv.setTextSize(20);
            wv.setTextColor(Color.WHITE);
            wv.setPaintFlags(wv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mLetterBoard.markFound(wordMapper.toCell(word.getTag()));
        } else {
            String wordTcxt = word.getText();
            if (word.isMasked()) {
                int x = word.getText().length();
                wordTcxt = "";
                String nxt = word.getText();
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

        // The WordItem is kept as the view's tag. findWordView and handleSelectionResult read it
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
            WordTag item = (WordItem) wv.getTag();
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
    private void handleSelectionResult(WordSearchViewModel.SelectionResult result) {
        if (selectionPhase == 0) {
            if (result.found) {
                updateAnsweredText(++answeredCount);
                // If no word view carries this id, the count and the correct sound still happen
                // but no view is restyled.
                TextView textView = findWordView(result.tagId);

                if (textView != null) {
                    WordItem word = (WordItem) textView.getTag();

                    if (getSettings().isGrayMode()) {
                        word.getTag().color = mGrayColor;
                    }
                    textView.setBackgroundColor(word.getTag().color);
                    textView.setText(word.getText());
                    textView.setTextSize(20);
                    textView.setTextColor(Color.WHITE);
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    Animator sa = AnimatorInflater.loadAnimator(WordSearchActivity.this, R.animator.zoom_in_out);
                    sa.setTarget(textView);
                    sa.start();
                }
                feedbackPlayer.play(FeedbackPlayer.Sound.CORRECT);
            } else {
                // On a miss, the streak is removed from the board so it is not left drawn as if
                // found.
                mLetterBoard.clearSelection();
                feedbackPlayer.play(FeedbackPlayer.Sound.WRONG);
            }
        }

        selectionPhase++;
    }

    /**
     * A completed game still has its grid and words rendered, but first the board is made
     * non-interactive and the finished text is shown.
     */
    private void applyGame(WordSearchGame game) {
        gameState = game;
        if (gameState != null) {
            if (gameState.isComplete()) {
                showGameFinished();
            }
            setGridData(game.getGrid().getLetters());
            updateDurationText(game.getDuration());
            addWordViews(game.getWords());
            setWordsCount(game.getWords().size());
            // Shows this activity's counter rather than the game's answered count. On a reload it
            // starts again from zero.
            updateAnsweredText(answeredCount);
            fitBoardDelayed();
        }
    }

    /**
     * Loading is hidden first so every state starts with content visible. Only Generating turns
     * the loading view back on.
     */
    private void handleViewState(WordSearchViewModel.ViewState viewState) {
        showLoading(false,null);

        if (viewState instanceof WordSearchViewModel.Generating) {
            WordSearchViewModel.Generating generating = (WordSearchViewModel.Generating) viewState;
            // For example, 10 rows and 12 columns show "Generating 10x12 grid".
            showLoading(true, "Generating " + generating.rows + "x" + generating.columns + " grid");
        } else if (viewState instanceof WordSearchViewModel.Finished) {
            // The view model is cleared before the dialog opens. The dialog later calls
            // onGameFinished with the id taken from this state.
            viewModel.clear();
            solved = true;
            showCongratulations(((WordSearchViewModel.Finished) viewState).game.getId());
        } else if (viewState instanceof WordSearchViewModel.Idle){
            //Nothing do here
        }else if (viewState instanceof WordSearchViewModel.Ready) {
            WordSearchViewModel.Ready ready = (WordSearchViewModel.Ready) viewState;
            WordSearchGame game = ready.game;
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
            letterAdapter = new LetterDataAdapter(letters);
            mLetterBoard.setDataAdapter(letterAdapter);
        } else {
            letterAdapter.setLetters(letters);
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
            ActivityNavigator.open(this, WordSearchMainActivity.class);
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

        AdManager adManager = new AdManager(this);
        adManager.load();

        DisplayUtils.setupScreen(this);
        RelativeLayout theme = (RelativeLayout) findViewById(R.id.word_search_theme);
        theme.setBackgroundColor(getThemeColor());

        // Injection must run before the view model is built, since the provider needs the injected
        // factory and the listeners use feedbackPlayer.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).getComponent().inject(this);

        mLetterBoard.getStreakView().setEnableOverrideStreakLineColor(getSettings().isGrayMode());
        mLetterBoard.getStreakView().setOverrideStreakLineColor(mGrayColor);
        mLetterBoard.setOnLetterSelectionListener(new LetterBoard.OnLetterSelectionListener() {
            @Override
            public void onSelectionStart(LetterBoardCells.Cell selectedCell, String selectedWord) {
                // Each new drag gets a color from ColorPicker, so separate streaks can differ.
                selectedCell.setColor(ColorPicker.pick());
                mTextSelLayout.setVisibility(View.VISIBLE);
                mTextSelection.setText(selectedWord);
            }

            @Override
            public void onSelectionEnd(LetterBoardCells.Cell selectedCell, String selectedWord) {
                // Resets the gate before submitting, so the result of this submission is the one
                // handleSelectionResult acts on.
                selectionPhase = 0;
                if (selectedWord != null && selectedCell != null && getSettings() != null) {
                    viewModel.submitSelection(selectedWord, wordMapper.toTag(selectedCell), getSettings().getSelectionMode());
                    mTextSelLayout.setVisibility(View.GONE);
                    mTextSelection.setText(selectedWord);
                }
            }
            @Override
            public void onSelectionChange(LetterBoardCells.Cell selectedCell, String selectedWord) {
                mTextSelLayout.setBackgroundColor(getThemeColor());
                mTextSelection.setBackgroundColor(getThemeColor());
                if(selectedWord.isEmpty()){
                    mTextSelection.setText("...");
                    feedbackPlayer.play(FeedbackPlayer.Sound.DO_1);
                } else {
                    // A sound plays only when the shown text differs from the new word, so
                    // repeated change events for the same word stay silent.
                    if(!mTextSelection.getText().equals(selectedWord)) {
                        // Pitch rises from RE_2 at length 2 to SI_7 at length 7, then falls back.
                        // For example, length 9 plays SOL_5 and length 13 plays DO_1. Lengths 1
                        // and above 13 play nothing.
                        switch(selectedWord.length()){
                            case 2:
                                feedbackPlayer.play(FeedbackPlayer.Sound.RE_2);
                                break;
                            case 3:
                                feedbackPlayer.play(FeedbackPlayer.Sound.MI_3);
                                break;
                            case 4:
                                feedbackPlayer.play(FeedbackPlayer.Sound.FA_4);
                                break;
                            case 5:
                                feedbackPlayer.play(FeedbackPlayer.Sound.SOL_5);
                                break;
                            case 6:
                                feedbackPlayer.play(FeedbackPlayer.Sound.LA_6);
                                break;
                            case 7:
                                feedbackPlayer.play(FeedbackPlayer.Sound.SI_7);
                                break;
                            case 8:
                                feedbackPlayer.play(FeedbackPlayer.Sound.LA_6);
                                break;
                            case 9:
                                feedbackPlayer.play(FeedbackPlayer.Sound.SOL_5);
                                break;
                            case 10:
                                feedbackPlayer.play(FeedbackPlayer.Sound.FA_4);
                                break;
                            case 11:
                                feedbackPlayer.play(FeedbackPlayer.Sound.MI_3);
                                break;
                            case 12:
                                feedbackPlayer.play(FeedbackPlayer.Sound.RE_2);
                                break;
                            case 13:
                                feedbackPlayer.play(FeedbackPlayer.Sound.DO_1);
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
        viewModel = new ViewModelProvider(this, viewModelFactory).get(WordSearchViewModel.class);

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

        if (!getSettings().isShowGridLines()){
            mLetterBoard.getGridLineBackground().setVisibility(View.INVISIBLE);
        }
        else{
            mLetterBoard.getGridLineBackground().setVisibility(View.VISIBLE);
        }

        mLetterBoard.getStreakView().setSnapToGrid(getSettings().isSnapToGrid());
        mFinishedText.setVisibility(View.GONE);

        // Fetches an in-app message for the `word` event.
        FirebaseInAppMessaging.getInstance().triggerEvent("word");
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

            BannerAdManager bannerAdManager = new BannerAdManager(this);
            System.currentTimeMillis();

            if (bannerAdManager.isLoaded()) {
                ViewGroup bannerView = bannerAdManager.getBannerView();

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
