/*
 * Shows the word-search puzzle grid screen, but only with a network connection. When one exists,
 * onCreate preloads and shows a banner ad, records a "word" analytics event and fills the GridView
 * from ContentLoader's word-search list. Without one, it shows the enable-internet dialog instead
 * and leaves the grid empty. Back navigation goes to the game gallery.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.WordSearchGridAdapter;
import app.content.ContentLoader;
import app.util.ActivityLauncher;
import app.util.ConfigDialogs;
import app.util.NetworkChecker;
import app.util.ToastUtils;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import java.util.List;

import ads.AdPreloadManager;
import analytics.AnalyticsTracker;

public class WordSearchMainActivity extends BaseActivity {

    /**
     * Back opens the game gallery screen through ActivityLauncher.
     */
    @Override
    public void onMyBackPressed() {
        ActivityLauncher.callActivity(this, GameGalleryActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_search_main);
        // Everything below, including the grid content, depends on connectivity; offline, the grid
        // is never given an adapter.
        if (NetworkChecker.hasInternetConnection(this)) {
            //Carregar e Mostrar anuncio
            AdPreloadManager preload = AdPreloadManager.getInstance(this);
            preload.preloadBanner();
            preload.showBanner(this);

            AnalyticsTracker.getInstance().track("word");

            GridView gridView = findViewById(R.id.grid);
            // Carregar Quebra Cabeca
            try {
                ContentLoader loader = new ContentLoader();
                // The list is raw-typed and handed to the adapter as returned.
                List wordSearches = loader.getWordSearches(this);
                WordSearchGridAdapter adapter = new WordSearchGridAdapter(this, wordSearches);
                gridView.setAdapter(adapter);
            } catch (Exception e) {
                ToastUtils.showLongBottom(this, e.getLocalizedMessage());
            }
        } else {
            String messageWordError = getString(R.string.msg_turn_on_internet);
            ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), messageWordError, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
