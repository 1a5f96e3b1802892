/*
 * Shows the word search entry grid. onCreate sets the layout, then acts only if the network check
 * passes: it loads ads, fires an in-app messaging event and fills the grid with DataSeeder items
 * through WordSearchAdapter. When offline, it shows an attention dialog with the offline message
 * instead, and the grid gets no adapter. Pressing back runs the default back handling and then
 * navigates to the game gallery.
 */
package br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.annotation.NonNull;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.game.quiz.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.feminina.game.wordsearch.adapter.WordSearchAdapter;
import br.com.peldafen.bibliasagrada.feminina.repository.DataSeeder;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.NetworkUtils;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import java.util.List;

import model.WordSearchItem;

public class WordSearchMainActivity extends BaseActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The gallery is opened after the default back handling has already run, not instead of
        // it.
        ActivityNavigator.navigateTo(this, GameGalleryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paint_main);
        if (NetworkUtils.isConnected(this)) {
            AdManager adManager = new AdManager(this);
            adManager.loadAds();

            FirebaseInAppMessaging fiam = FirebaseInAppMessaging.getInstance();
            // Trigger a custom in-app messaging event
            fiam.triggerEvent("word");

            GridView gridView = findViewById(R.id.grid);
            List<WordSearchItem> wordSearchItemsLst;
            // Any exception from loading the items or building the adapter is caught here. The
            // grid is then left without an adapter, and the user sees the exception's localized
            // message instead of a crash.
            try {
                wordSearchItemsLst = new DataSeeder().getWordSearchItems(this);
                WordSearchAdapter wordSearchAdapter = new WordSearchAdapter(this, wordSearchItemsLst);
                gridView.setAdapter(wordSearchAdapter);
            }
            catch (Exception e) {
                MessageUtils.showMessage(this, e.getLocalizedMessage());
            }
        } else {
            // The offline branch skips ads, the messaging event and data loading entirely, so the
            // dialog is the only feedback.
            String title = getString(R.string.attention);
            DialogUtils.showDialog(this, getOfflineMessage(), title, true);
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
