/*
 * Base of the word-search screens: shown full screen, with the game's settings, the user's
 * language, the app's preferences and its theme colour.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.PreferenceStore;
import app.wordsearch.SoundSettings;

import br.com.peldafen.bibliasagrada.almeida.R;

import java.util.Locale;

import javax.inject.Inject;

public abstract class FullscreenActivity extends AppCompatActivity {

    /**
     * Injected from outside; nothing in this class sets it.
     */
    @Inject
    SoundSettings soundSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass runs full screen, as long as it calls super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public String getUserLocale() {
        // Falls back to the device's language code when userlanguage was never saved.
        return getPreferenceStore().getString("userlanguage", Locale.getDefault().getLanguage());
    }

    public PreferenceStore getPreferenceStore() {
        // Each call makes a new PreferenceStore; none is kept.
        return new PreferenceStore(this);
    }

    public int getThemeColor() {
        int color = getPreferenceStore().getInt("THEME_COLOR", 0);
        // A stored 0 counts as unset, so the theme_color resource is used instead; fully
        // transparent black can therefore never be the theme colour.
        return color != 0 ? color : ContextCompat.getColor(this, R.color.theme_color);
    }
}
