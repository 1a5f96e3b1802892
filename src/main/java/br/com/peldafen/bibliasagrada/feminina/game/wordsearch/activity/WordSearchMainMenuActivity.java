/*
 * Main menu of the word search game: it lists themes below a history entry and starts a round for
 * the chosen theme and grid size. onCreate must bind views and inject the ViewModel factory before
 * creating the ViewModel. It must also observe themes and register both item types with the
 * adapter before loadThemes runs, because results arrive through onThemesLoaded into that adapter.
 * A theme click passes the theme's name and word data to startGame, which reads the spinner's grid
 * size, while the history row opens the history screen.
 */
package br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.MyApplication;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.adapter.HistoryAdapter;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.adapter.ItemAdapter;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.features.GameHistoryItem;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.features.ViewModelFactory;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.model.ThemesViewModel;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.model.WordSearchTheme;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.safedk.android.utils.Logger;

import java.util.List;

/**
 * The main menu once game is launched
 */
public class WordSearchMainMenuActivity extends BaseGameActivity {

    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.game_template_spinner)
    Spinner mGridSizeSpinner;

    /**
     * Grid sizes are indexed by spinner position. The spinner's entries must match this array in
     * order and length, or startGame picks the wrong size or indexes past the end.
     */
    @BindArray(R.array.game_round_dimension_values)
    int[] mGameRoundDimVals;

    @z0.a_2
    ViewModelFactory viewModelFactory;

    /**
     * Created in onCreate from viewModelFactory, so injection must happen before that line.
     */
    ThemesViewModel viewModel;

    HistoryAdapter adapter;

    private static void bindThemeName(WordSearchTheme theme, ItemAdapter.ItemViewHolder holder) {
        ((TextView) holder.findView(R.id.textThemeName)).setText(theme.getName());
    }

    private static void bindHistoryItem(GameHistoryItem historyItem, ItemAdapter.ItemViewHolder holder) {

    }

    /**
     * The clicked item and view are ignored, so every history row opens the same screen.
     */
    private void onHistoryClick(GameHistoryItem historyItem, View view) {
        startActivityLogged(this, new Intent(this, SplashScreenActivity.GameHistoryActivity.class));
    }

    /**
     * Reads "userlanguage" from the package-named shared preferences, defaulting to "pt". It keeps
     * "es" and "pt" as they are and maps any other value to "en"; for example, "fr" gives "en".
     */
    public String getLanguageCode() {
        String lang = "pt";
        String savedLang = null;
        try {
            savedLang = getSharedPreferences(getPackageName(), 0).getString("userlanguage", "pt");
            switch (savedLang) {
                case "es":
                    lang = "es";
                    break;
                case "pt":
                    lang = "pt";
                    break;
                default:
                    lang = "en";
                    break;
            }
        } catch (Exception e) {
            lang = savedLang;
        }
        return lang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.word_search_main_menu);
        ButterKnife.bind(this);

        (((MyApplication) getApplication()).getComponent()).inject(this);

        viewModel = new ViewModelProvider(this, viewModelFactory).get(ThemesViewModel.class);
        // Observing before loadThemes is called at the end of onCreate means the first load
        // reaches onThemesLoaded.
        viewModel.getThemes().observe(this, this::onThemesLoaded);

        adapter = new HistoryAdapter();
        // Each item class is registered with its own layout, binder and click handler, so themes
        // and the history row can share one list.
        adapter.addItemType(WordSearchTheme.class, R.layout.item_theme, WordSearchMainMenuActivity::bindThemeName, this::onThemeClick);
        adapter.addItemType(GameHistoryItem.class, R.layout.item_histories, WordSearchMainMenuActivity::bindHistoryItem, this::onHistoryClick);
        mRv.setAdapter(adapter);
        mRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        String languageCode = getLanguageCode();

        viewModel.loadThemes(this, languageCode);
    }

    private void onThemeClick(WordSearchTheme theme, View view) {
        startGame(theme.getName(), theme.getDataWords());
    }

    public void startGame(String themeName, String dataWords) {
        // The same dimension goes to both ROW and COL, so the grid is square. For example, if the
        // selected position holds 8 in the array, the round is 8 by 8.
        int dim = mGameRoundDimVals[mGridSizeSpinner.getSelectedItemPosition()];

        Intent intent = new Intent(this, WordSearchActivity.class);
        intent.putExtra("ROW", dim);
        intent.putExtra("COL", dim);
        intent.putExtra("THEME_NAME", themeName);
        intent.putExtra("THEME_DATA_WORDS", dataWords); //String data words
        startActivityLogged(this, intent);
    }

    /**
     * Inserting after setItems puts the history row at index 0, above every theme. Each load
     * replaces the list and adds one new history row.
     */
    public void onThemesLoaded(List<WordSearchTheme> themes) {
        adapter.setItems(themes);
        adapter.insertItem(0, new GameHistoryItem());
    }

    // Logs the call and starts the activity, ignoring a null intent
    public static void startActivityLogged(BaseGameActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lbr/com/peldafen/bibliasagrada/feminina/game/wordsearch/activity/b;->startActivity(Landroid/content/Intent;)V");
        // The call is logged even when the intent is null, but nothing is started in that case.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
