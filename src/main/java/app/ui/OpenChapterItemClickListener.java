/*
 * Item-click handler for a list of BibleVerse results that opens the chosen verse in MainActivity.
 * It passes book, chapter and verse as string launch parameters, also stores them as ints in
 * preferences, and saves a history entry. The launch happens only when the database finds a verse
 * id for that location. The database and the preference store are created on first use and then
 * reused.
 */
package app.ui;

import app.content.BibleDatabase;
import app.util.ActivityLauncher;
import app.util.PreferenceStore;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.Hashtable;

public class OpenChapterItemClickListener implements AdapterView.OnItemClickListener {

    private Activity activity;
    private BibleDatabase database;
    private PreferenceStore preferences;

    public OpenChapterItemClickListener(Activity activity) {
        this.activity = activity;
    }

    private BibleDatabase getDatabase() {
        if (database == null)
            database = new BibleDatabase(activity);
        return database;
    }

    private PreferenceStore getPreferences() {
        if (preferences == null)
            preferences = new PreferenceStore(activity);
        return preferences;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BibleVerse item = (BibleVerse) parent.getItemAtPosition(position);
        Hashtable<String, String> params = new Hashtable<String, String>();

        String bookId = Integer.toString(item.getBookId());
        String chapterNumber = Integer.toString(item.getChapterNumber());
        String verseNumber = Integer.toString(item.getVerseNumber());

        params.put("BOOK_ID", bookId);
        params.put("CHAPTER_NUMBER", chapterNumber);
        params.put("VERSE_NUMBER", verseNumber);

        // The same three values are stored in preferences as ints, while params carries them as
        // strings.
        getPreferences().putInt("BOOK_ID", item.getBookId());
        getPreferences().putInt("CHAPTER_NUMBER", item.getChapterNumber());
        getPreferences().putInt("VERSE_NUMBER", item.getVerseNumber());

        getDatabase().saveHistory(item.getBookId(), item.getChapterNumber(), item.getVerseNumber());
        int targetVerse = item.getVerseNumber();
        // A verse number of zero or less is looked up as verse 1; for example, verse 0 checks
        // verse 1 of the chapter, but params still carry "0".
        if (targetVerse <= 0)
            targetVerse = 1;
        long verseId = getDatabase().getVerseId(item.getBookId(), item.getChapterNumber(), targetVerse);
        // History has already been saved, so when no verse id is found only the launch is skipped.
        if (verseId > 0) {
            ActivityLauncher.callActivityWithParams(activity, MainActivity.class, params);
        }
    }
}
