/*
 * Item-click handler for the reading-progress list. For an item with a positive book id, it stores
 * that id through the host activity's helper, sets the "current_tab_index" preference to 1 and
 * starts the book, chapter and verse selection screen.
 */
package app.ui;

import app.util.ActivityLauncher;
import app.util.PreferenceStore;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import br.com.peldafen.bibliasagrada.almeida.activity.ReadingProgressActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectBookChapterVerseTabActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BookReadingProgress;

import app.util.PreferenceKeys;

/**
 *  Reading progress click listener
 */
public class ReadingProgressClickListener implements AdapterView.OnItemClickListener {
    private Activity activity;
    private PreferenceStore preferences;

    public ReadingProgressClickListener (Activity activity) {
        this.activity = activity;
    }

    private PreferenceStore getPreferences() {
        if (preferences == null)
            preferences = new PreferenceStore(activity);
        return preferences;
    }

    /**
     * Writes through the host activity's own helper, so the activity passed in must be a
     * ReadingProgressActivity or the cast throws ClassCastException.
     */
    public void saveBookId(int bookId) {
        ((ReadingProgressActivity)activity).getSPUtil().putInt(PreferenceKeys.READING_PROGRESS_BOOK_ID, bookId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookReadingProgress progress = (BookReadingProgress)parent.getItemAtPosition(position);
        int bookId = progress.getBookId();

        // Items whose book id is zero or less do nothing.
        if (bookId > 0) {
            saveBookId(bookId);
            getPreferences().putInt("current_tab_index", 1);
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(activity, SelectBookChapterVerseTabActivity.class);
        }
    }
}
