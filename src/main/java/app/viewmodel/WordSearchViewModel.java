/*
 * The word-search themes of the user's language, for the menu.
 */
package app.viewmodel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import words.WordSearchLoader;

/**
 * A ViewModel, so the loaded themes survive configuration changes of the activity.
 */
public class WordSearchViewModel extends ViewModel {

    /**
     * Null until loadThemes has run.
     */
    private final MutableLiveData<List<ThemeItem>> themes = new MutableLiveData<>();

    public LiveData<List<ThemeItem>> getThemes() {
        return themes;
    }

    /**
     * setValue requires the main thread, and the load runs synchronously on it.
     */
    public void loadThemes(Activity activity, String language) {
        themes.setValue(new WordSearchLoader().load(activity, language));
    }
}
