/*
 * Loads the word searches of a language: the list word-search2-{lang}.json from the content
 * server (through ContentLoader), and the word file that each entry names, so that a game can
 * read its words.
 */
package words;

import android.app.Activity;

import app.content.ContentLoader;
import app.viewmodel.ThemeItem;

import br.com.peldafen.bibliasagrada.almeida.model.WordSearch.WordSearch;

import java.util.ArrayList;
import java.util.List;

public class WordSearchLoader {

    /** The themes of the language; fetches each theme's word file on the way. */
    public List<ThemeItem> load(Activity activity, String language) {
        ContentLoader contentLoader = new ContentLoader();
        List<ThemeItem> themes = new ArrayList<>();
        for (Object item : contentLoader.getWordSearchesForLanguage(activity, language)) {
            WordSearch wordSearch = (WordSearch) item;
            contentLoader.fetchRemoteFile(activity, wordSearch.getJson());
            themes.add(new ThemeItem(wordSearch.getDescription(), wordSearch.getJson()));
        }
        return themes;
    }
}
