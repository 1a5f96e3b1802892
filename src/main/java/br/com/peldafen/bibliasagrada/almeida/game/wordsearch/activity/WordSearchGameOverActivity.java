/*
 * The game-over screen of a word search: the figures of the game whose id comes in the "ID"
 * extra (words found, grid size and time), and a button back to the word-search menu.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.wordsearch.ViewModelFactory;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MyApplication;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.commons.TimeFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import entity.GameRoundSummary;

import javax.inject.Inject;

import model.StatsViewModel;

public class WordSearchGameOverActivity extends FullscreenActivity {

    /**
     * Bound by ButterKnife.bind in onCreate; null before that.
     */
    @BindView(R.id.tvGameStats)
    TextView mGameStatText;

    /**
     * Set by the app component's inject call in onCreate, which has to run before the
     * ViewModelProvider uses it.
     */
    @Inject
    ViewModelFactory viewModelFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_search_game_over);
        // Binding follows setContentView, because the bound views must already exist.
        ButterKnife.bind(this);
        ((MyApplication) getApplication()).getAppComponent().inject(this);

        StatsViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(StatsViewModel.class);
        // Observing before the load means its result reaches showStats.
        viewModel.getSummary().observe(this, this::showStats);
        // A missing ID extra loads the summary with id 0.
        viewModel.loadSummary(getIntent().getIntExtra("ID", 0));
    }

    private void showStats(GameRoundSummary summary) {
        // Fills the :gridSize, :uwCount and :duration placeholders of finish_text; for example, a
        // 10 by 12 grid reads "10 x 12".
        mGameStatText.setText(getString(R.string.finish_text)
                .replaceAll(":gridSize", summary.getGridRowCount() + " x " + summary.getGridColCount())
                .replaceAll(":uwCount", String.valueOf(summary.getUsedWordCount()))
                .replaceAll(":duration", TimeFormatter.format(summary.getDuration())));
    }

    @OnClick(R.id.btnMainMenu)
    public void onMainMenuClick() {
        // Opens the word-search menu and finishes this screen, so back does not return here.
        startActivity(new Intent(this, WordSearchMainMenuActivity.class));
        finish();
    }
}
