/*
 * Starts the word search game and lists its past results. The launcher activity only forwards to
 * WordSearchMainMenuActivity and closes itself. The nested history activity gets a view model
 * through injection, fills a RecyclerView from the LiveData that view model exposes, and reloads
 * that data on each resume. Clear and delete actions go to the view model, whose LiveData then
 * updates the list again through the same observer.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MultiTypeAdapter;
import app.wordsearch.ViewModelFactory;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MyApplication;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.features.DataAdapterDelegate;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.safedk.android.utils.Logger;

import entity.GameRoundSummary;

import java.util.List;

import javax.inject.Inject;

import model.StatsViewModel;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() right after the start keeps this screen off the back stack, so leaving the menu
        // does not return here.
        startActivitySafely(this, new Intent(this, WordSearchMainMenuActivity.class));
        finish();
    }

    // logs the call and ignores a null intent
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static class GameHistoryActivity extends FullscreenActivity {

        @BindView(R.id.recyclerView)
        RecyclerView mRecyclerView;

        @BindView(R.id.textEmpty)
        TextView mTextEmpty;

        @Inject
        ViewModelFactory viewModelFactory;

        private MultiTypeAdapter adapter;

        private StatsViewModel viewModel;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.word_search_history);

            ((MyApplication) getApplication()).getAppComponent().inject(this);

            ButterKnife.bind(this);
            setupRecyclerView();

            GameHistoryActivity self = this;

            viewModel = new ViewModelProvider(this, viewModelFactory).get(StatsViewModel.class);
            // The observer is tied to this activity's lifecycle. Each new list of results goes to
            // showEntries, which decides between the list and the empty text.
            viewModel.getResults().observe(this, wordSearchResults -> self.showEntries(wordSearchResults));
        }

        @OnClick(R.id.btnClear)
        public void onButtonClearClick() {
            // The view model handles the clear, and the list updates through the results observer,
            // not directly.
            viewModel.clear();
        }

        private void setupRecyclerView() {
            DataAdapterDelegate dataAdapterDelegate = new DataAdapterDelegate();
            // Delete clicks are passed to the view model. Item clicks open WordSearchActivity with
            // the result's id under the "ID" extra.
            dataAdapterDelegate.setListener(new DataAdapterDelegate.ItemListener() {

                @Override
                public void onDeleteClick(GameRoundSummary wordSearchResult) {
                    viewModel.deleteResult(wordSearchResult);
                }

                @Override
                public void onItemClick(GameRoundSummary wordSearchResult) {
                    Intent intent = new Intent(GameHistoryActivity.this, WordSearchActivity.class);
                    intent.putExtra("ID", wordSearchResult.getId());
                    startGameActivitySafely(GameHistoryActivity.this, intent);
                }
            });

            adapter = new MultiTypeAdapter();
            adapter.addDelegate(dataAdapterDelegate);

            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }

        // logs the call and ignores a null intent
        public static void startGameActivitySafely(FullscreenActivity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lbr/com/peldafen/bibliasagrada/feminina/game/wordsearch/activity/b;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        private void showEntries(List<GameRoundSummary> results) {
            // An empty list hides the RecyclerView and shows the empty text instead. The adapter
            // keeps its previous data in that case, because setItems is only called for a non-empty
            // list.
            if (results.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mTextEmpty.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.GONE);
                adapter.setItems(results);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Each return to the screen asks for the results again, so games played in between
            // appear through the observer.
            viewModel.loadResults();
        }
    }
}
