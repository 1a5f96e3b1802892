/*
 * Word-search theme menu: lists themes from WordSearchViewModel in a RecyclerView topped by a
 * history row, and starts a game when a theme is tapped. onCreate binds views, injects the factory
 * and observes the theme LiveData, then loads themes for the user's language. A theme tap launches
 * WordSearchActivity with a square grid sized by the spinner; the history row opens the game
 * history screen.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;
import app.common.HistoryItem;
import app.wordsearch.ViewModelFactory;
import app.viewmodel.ThemeItem;
import app.viewmodel.WordSearchViewModel;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MyApplication;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import javax.inject.Inject;

public class WordSearchMainMenuActivity extends FullscreenActivity {

    /**
     * arguments
     */
    @BindArray(R.array.word_search_kids_grid_dimens) int[] mGameRoundDimVals;

    /**
     * views
     */
    @BindView(R.id.recycler_view) RecyclerView mRv;
    /**
     * Its selected position indexes mGameRoundDimVals, so its entries must line up with that
     * array.
     */
    @BindView(R.id.spinner_game_size) Spinner mGridSizeSpinner;
    /**
     * data
     */
    WordSearchViewModel viewModel;
    MultiTypeAdapter adapter;
    @Inject ViewModelFactory viewModelFactory;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_theme_main_menu);
        // Must run before the views or the dimension array are touched; those fields are null
        // until bound.
        ButterKnife.bind(this);

        MyApplication application = (MyApplication) getApplication();
        // Injection has to come before the ViewModelProvider call below, which needs
        // viewModelFactory set.
        application.getAppComponent().inject(this);
        this.viewModel = new ViewModelProvider(this, viewModelFactory).get(WordSearchViewModel.class);
        // Observing before the adapter exists works because LiveData only delivers once the
        // activity is started, after onCreate returns.
        this.viewModel.getThemes().observe(this, this::showGameThemeList);

        this.adapter = new MultiTypeAdapter();
        this.adapter.register(
                ThemeItem.class,
                R.layout.rv_item_word_find_theme,
                ((item, view) -> ((TextView) view.getView(R.id.textView1)).setText(item.getName())),
                this::startThemeFromItem);
        this.adapter.register(
                HistoryItem.class,
                R.layout.rv_item_word_find_history,
                ((item, view) -> {}),
                this::openGameHistory);
        mRv.setAdapter(this.adapter);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        String userLang = this.getUserLocale();
        this.viewModel.loadThemes(this, userLang);
    }

    private void startThemeFromItem(ThemeItem item, View view)
    {
        this.playTheme(item.getName(), item.getWords());
    }

    private void openGameHistory(HistoryItem item, View view) {
        startActivity(new Intent(this, SplashScreenActivity.GameHistoryActivity.class));
    }

    @Override
    public String getUserLocale() {
        String userLocale;

        try {
            String appShared = this.getPackageName();
            SharedPreferences sharedPreferences = this.getSharedPreferences(appShared, Context.MODE_PRIVATE);
            userLocale = sharedPreferences.getString("userlanguage", "pt");
            // A missing key falls back to "pt". The switch keeps "es" and "pt" and maps every
            // other value, such as "fr", to "en". Any exception yields null, which is what
            // loadThemes then receives.
            switch (userLocale) {
                default:
                case "en":
                    userLocale = "en";
                    break;
                case "es":
                    userLocale = "es";
                    break;
                case "pt":
                    userLocale = "pt";
                    break;
            }
        } catch (Exception e) {
            userLocale = null;
        }
        return userLocale;
    }

    public void playTheme(String name, String wordsString)
    {
        // Example: spinner position 2 reads mGameRoundDimVals[2]; if that is 10, the game gets
        // ROW=10 and COL=10, so the grid is always square.
        int dim = mGameRoundDimVals[mGridSizeSpinner.getSelectedItemPosition()];
        Intent gameIntent = new Intent(WordSearchMainMenuActivity.this, WordSearchActivity.class);
        gameIntent.putExtra("ROW", dim);
        gameIntent.putExtra("COL", dim);
        gameIntent.putExtra("THEME_NAME", name);
        gameIntent.putExtra("THEME_DATA_WORDS", wordsString);
        startActivity(gameIntent);
    }

    public void showGameThemeList(List<ThemeItem> items)
    {
        this.adapter.setItems(items);
        // Runs on every theme emission: setItems replaces the list and the history row is re-added
        // as the first item.
        this.adapter.addItem(0, new HistoryItem());
    }

}
