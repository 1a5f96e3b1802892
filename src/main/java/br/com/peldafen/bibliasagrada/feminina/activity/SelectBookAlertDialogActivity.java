/*
 * Lists the Bible's books; tapping one stores its id and name in the preference store and opens
 * chapter selection. The list is rebuilt on every resume. The remaining getters and setters read
 * and write reading-plan keys from ReadingPlanPrefs.PrefKeys, returning 0 or an empty string when
 * a key is missing. Selection state therefore travels through the preference store rather than
 * through the intent.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.BookAdapter;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.repository.BibleRepository;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.PreferenceStore;

import java.util.List;

public class SelectBookAlertDialogActivity extends BaseActivity {

    private BibleRepository bibleRepository;
    private PreferenceStore preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Loading in onResume rebuilds the list each time the screen comes back into view.
        loadBooks();

    }

    private void loadBooks() {

        ListView listView = (ListView) findViewById(R.id.listView);

        // The repository returns one Verse per book; BookAdapter fills each row's bookId and
        // bookName views from it.
        List<Verse> favoritesList = getBibleRepository().getBooks();

        BookAdapter adapter = new BookAdapter(this
                , R.id.bookId ,R.layout.item_book_row, favoritesList);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView txtBookId = ((TextView)view.findViewById(R.id.bookId));

                // The id is parsed from the row's visible text, so that text must be a plain
                // integer; anything else throws NumberFormatException.
                int id2 = Integer.parseInt(txtBookId.getText().toString());

                // The id and name are written before navigating, so both are already stored when
                // the chapter screen starts.
                setBookId(id2);

                TextView txtBookName = ((TextView)view.findViewById(R.id.bookName));

                String bookName = txtBookName.getText().toString();

                setBookName(bookName);

                ActivityNavigator.goTo(SelectBookAlertDialogActivity.this, SelectChapterAlertDialogActivity.class);

            }
        });

    }

    public String getTranslationInitials() {

       // Defaults to an empty string when no initials are stored for the reading plan.
       return getPreferenceStore().getString(ReadingPlanPrefs.PrefKeys.translationInitials, "");

    }

    public int getStartChapter() {

        return getPreferenceStore().getInt(ReadingPlanPrefs.PrefKeys.startChapter, 0);

    }

    public int getSelectedChapter() {

        return getPreferenceStore().getInt(ReadingPlanPrefs.PrefKeys.selectedChapter, 0);

    }

    public int getSelectedVerse() {

        return getPreferenceStore().getInt(ReadingPlanPrefs.PrefKeys.selectedVerse, 0);

    }

    public String getBookAbbreviation() {

        return getPreferenceStore().getString(ReadingPlanPrefs.PrefKeys.bookAbbreviation, "");

    }

    public int getVerseCount() {

        return getPreferenceStore().getInt(ReadingPlanPrefs.PrefKeys.verseCount, 0);

    }

    /**
     * Each setter writes straight to the preference store, so the value outlives this activity.
     */
    public void setBookName(String bookName) {

        getPreferenceStore().putString(ReadingPlanPrefs.PrefKeys.bookName, bookName);

    }

    public void setBookId(int bookId) {

        getPreferenceStore().putInt(ReadingPlanPrefs.PrefKeys.bookId, bookId);

    }


    public String getBookName() {

        return getPreferenceStore().getString(ReadingPlanPrefs.PrefKeys.bookName, "");

    }

    /**
     * Returns 0 when no book has been chosen yet.
     */
    public int getBookId() {

        return getPreferenceStore().getInt(ReadingPlanPrefs.PrefKeys.bookId, 0);

    }

    public void setTranslationInitials(String translationInit) {

        getPreferenceStore().putString(ReadingPlanPrefs.PrefKeys.translationInitials, translationInit);

    }

    public void setStartChapter(int startChapter) {

        getPreferenceStore().putInt(ReadingPlanPrefs.PrefKeys.startChapter, startChapter);

    }

    public void setSelectedChapter(int selectedChapter) {

        getPreferenceStore().putInt(ReadingPlanPrefs.PrefKeys.selectedChapter, selectedChapter);

    }

    public void setSelectedVerse(int selectedVerse) {

        getPreferenceStore().putInt(ReadingPlanPrefs.PrefKeys.selectedVerse, selectedVerse);

    }

    public void setBookAbbreviation(String bookAbbreviation) {

        getPreferenceStore().putString(ReadingPlanPrefs.PrefKeys.bookAbbreviation, bookAbbreviation);

    }

    public void setVerseCount(int verseCount) {

        getPreferenceStore().putInt(ReadingPlanPrefs.PrefKeys.verseCount, verseCount);

    }
}
