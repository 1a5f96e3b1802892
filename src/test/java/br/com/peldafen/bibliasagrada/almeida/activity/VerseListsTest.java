/*
 * Tests the verse-list screens opened from the dashboard on the sample databases: Bible search,
 * notes, favourites, marks, history and reading progress. Before each test the dashboard is built
 * once and the test waits until its first-run extraction has finished. Tests seed BibleDatabase
 * directly, open a screen through open, and press its search button with searchAndList, which
 * waits until the list's adapter has been replaced. Results are then checked in the adapter, in
 * the database, or in the BOOK_ID, CHAPTER_NUMBER and VERSE_NUMBER preferences written when a
 * verse opens the reader. removeFirst long-presses the first row and confirms with the negative
 * button.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.content.BibleDatabase;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.model.BookReadingProgress;
import br.com.peldafen.bibliasagrada.almeida.model.HistoricItem;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The verse lists reached from the dashboard, on the sample data: search, notes, favourites, marks, history, reading progress. */
@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {

    private Application app;
    private PreferenceStore prefs;
    /**
     * Used to seed the data and to read back the effect of removals.
     */
    private BibleDatabase database;

    @Before
    public void openDashboard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TranslationSettings.prefs = null; // kept from the application of an earlier test
        prefs = new PreferenceStore(app);
        database = new BibleDatabase(app);
        // the dashboard's first run extracts the sample databases
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // With default true, the wait goes on until the app writes the flag as false.
        waitFor(() -> !prefs.getBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", true));
    }

    @Test
    public void searchFindsTheWordsInTheChosenScopeRemembersThemAndOpensTheVerse() throws Exception {
        SearchBibleActivity search = open(R.drawable.ic_search_bible, SearchBibleActivity.class);
        Spinner scope = search.findViewById(R.id.search_activity_scope_spinner);
        waitFor(() -> scope.getAdapter() != null);
        ListView results = search.findViewById(R.id.search_activity_verse_list);

        // Searching with an empty field only shows a toast, and no adapter is set.
        search.findViewById(R.id.bottom_btn).performClick();
        assertEquals(app.getString(R.string.enter_word_or_phrase), ShadowToast.getTextOfLatestToast());
        assertNull(results.getAdapter());

        // "princípio" occurs three times in the sample text, with the match wrapped in <b>. Scope
        // position 2 narrows it to two hits.
        List<BibleVerse> found = search(search, "princípio");
        assertEquals(3, found.size());
        assertTrue(found.get(0).getVerse(), found.get(0).getVerse().contains("Gênesis")
                && found.get(0).getVerse().contains("No <b>princípio</b>, criou Deus"));
        scope.setSelection(2);
        assertEquals(2, search(search, "princípio").size());
        scope.setSelection(3);
        // Scope 3 shows the book spinner, which needs the settle to become visible.
        settle(100);
        Spinner books = search.findViewById(R.id.search_activity_books_spinner);
        assertTrue(books.isShown());
        // Position 42 is the book whose id is 43, as BOOK_ID after the click shows; it has two
        // verses with "luz".
        books.setSelection(42);
        List<BibleVerse> inJohn = search(search, "luz");
        assertEquals(2, inJohn.size());

        // The second result is verse 5 of chapter 1, which the reader preferences then hold.
        results.performItemClick(row(results, 1), 1, 1);
        next(MainActivity.class);
        assertEquals(43, prefs.getInt("BOOK_ID", 0));
        assertEquals(1, prefs.getInt("CHAPTER_NUMBER", 0));
        assertEquals(5, prefs.getInt("VERSE_NUMBER", 0));

        SearchBibleActivity again = open(R.drawable.ic_search_bible, SearchBibleActivity.class);
        AutoCompleteTextView input = again.findViewById(R.id.search_activity_search_input);
        waitFor(() -> input.getAdapter() != null);
        // Three searches ran above with "luz" last, and it heads the three remembered entries.
        assertEquals("luz", input.getAdapter().getItem(0));
        assertEquals(3, input.getAdapter().getCount());
        // a touch on the field offers them; lifting the finger away from the clear icon keeps the text
        input.setText("lu");
        long now = SystemClock.uptimeMillis();
        // Down and up use the same time and point (1,1), at the field's left edge.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(input.isPopupShowing());
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("lu", input.getText().toString());
    }

    @Test
    public void notesFavouritesAndMarksListTheKeptVersesAndALongPressRemovesOne() throws Exception {
        // Seeds one note, one favourite and two marks with colours 3 and 5, each list then showing
        // only its own kind.
        database.updateAnnotation(19, 23, 1, "my note");
        database.updateFavorite(43, 3, 16, true);
        database.updateMarked(1, 1, 3, true, 3);
        database.updateMarked(19, 23, 4, true, 5);

        Activity notes = open(R.drawable.ic_search_annotations, SearchAnnotationsActivity.class);
        waitFor(() -> ((Spinner) notes.findViewById(R.id.annotations_scope_spinner)).getAdapter() != null);
        ListView list = searchAndList(notes, R.id.annotations_search_button, R.id.annotations_results_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("my note", ((BibleVerse) list.getAdapter().getItem(0)).getAnnotation());
        removeFirst(list);
        // Removing the only note leaves none.
        assertEquals(0, database.getAnnotatedVerses(0, 0).size());

        Activity favourites = open(R.drawable.ic_search_favorites, SearchFavoritesActivity.class);
        ((Spinner) favourites.findViewById(R.id.scw_filter)).setSelection(1);
        favourites.findViewById(R.id.search_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.search_favorites_no_results)));
        ((Spinner) favourites.findViewById(R.id.scw_filter)).setSelection(2);
        list = searchAndList(favourites, R.id.search_button, R.id.list_view_results);
        assertEquals(17, ((BibleVerse) list.getAdapter().getItem(0)).getId());
        removeFirst(list);
        assertEquals(0, database.getFavoriteVerses(0, 0).size());

        Activity marks = open(R.drawable.ic_search_marks, SearchMarksActivity.class);
        ((Spinner) marks.findViewById(R.id.sm_marker)).setSelection(2);
        assertEquals("Green", ((Spinner) marks.findViewById(R.id.sm_marker)).getSelectedItem()); // the swatch that marks 3
        // Only the colour-3 mark matches, so the colour-5 one is not listed.
        list = searchAndList(marks, R.id.search_button, R.id.list_view_results);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(3, ((BibleVerse) list.getAdapter().getItem(0)).getVerseNumber());
        list.performItemClick(row(list, 0), 0, 0);
        next(MainActivity.class);
        // Opening the mark writes its verse number to the reader preferences.
        assertEquals(3, prefs.getInt("VERSE_NUMBER", 0));
        removeFirst(list);
        // After one of the two seeded marks is removed, the count read back is one.
        assertEquals(1, database.getMarkedVerses(1, 0, 0).size());
    }

    @Test
    public void historyKeepsTheNewest200AndIsClearedAfterTheConfirmation() throws Exception {
        SQLiteDatabase db = database.getWritableDatabase();
        for (int i = 1; i <= 200; i++) {
            // Times run from 1 to 200. Only the oldest row, time 1, is book 43 chapter 1 verse 1;
            // the rest are book 1 chapter 1 verse 2.
            db.execSQL("insert into historico (timelong, id_livro, id_capitulo, id_versiculo) values (?, ?, ?, ?)",
                    new Object[] {i, i == 1 ? 43 : 1, 1, i == 1 ? 1 : 2});
        }
        db.close();

        Activity historic = open(R.drawable.ic_history, HistoricActivity.class);
        ListView list = historic.findViewById(R.id.historicListView);
        waitFor(() -> list.getAdapter() != null);
        // Newest first, so the oldest row, book 43, is at position 199.
        assertEquals(200, list.getAdapter().getCount());
        BibleVerse oldest = (BibleVerse) list.getAdapter().getItem(199);
        assertEquals(43, oldest.getBookId());
        list.performItemClick(null, 199, 199);
        next(MainActivity.class);
        assertEquals(43, prefs.getInt("BOOK_ID", 0));
        // Opening it adds an entry, yet there are still 200: it is newest, followed by time 200,
        // and the oldest, time 1, was dropped.
        List<? extends BibleVerse> history = database.getHistory();
        assertEquals(200, history.size());
        assertEquals(43, history.get(0).getBookId());
        assertEquals(200L, ((HistoricItem) history.get(1)).getTimelong());

        historic.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertNull(list.getAdapter());
        assertEquals(0, database.getHistory().size());
    }

    @Test
    public void readingProgressCountsChaptersPerBookAndTestamentAndATapOpensTheBooksChapters() throws Exception {
        database.setChapterRead(19, 23, true);
        database.setChapterRead(43, 3, true);

        Activity progress = open(R.drawable.ic_reading_progress, ReadingProgressActivity.class);
        ListView list = progress.findViewById(R.id.reading_progress_list);
        // There are 68 rows: old-testament total at 0, books 1 to 39 at positions 1 to 39,
        // new-testament total at 40, then 27 more books, so Psalms, id 19, is row 19.
        waitFor(() -> list.getAdapter().getCount() == 68);
        BookReadingProgress oldTestament = (BookReadingProgress) list.getAdapter().getItem(0);
        assertEquals(app.getString(R.string.old_secriptures), oldTestament.getBookName());
        assertEquals(1, oldTestament.getChapterRead());
        // The percentage uses integer division; one chapter of Psalms' 23 gives 100 / 23 = 4,
        // shown as "4%".
        assertEquals(100 / oldTestament.getTotalChapters() + "%", oldTestament.getPercentageRead());
        BookReadingProgress psalms = (BookReadingProgress) list.getAdapter().getItem(19);
        assertEquals(19, psalms.getBookId());
        // The row text has a trailing space.
        assertEquals("1/23 ", ((TextView) row(list, 19).findViewById(R.id.chapterread)).getText().toString());
        assertEquals("4%", psalms.getPercentageRead());
        BookReadingProgress newTestament = (BookReadingProgress) list.getAdapter().getItem(40);
        assertEquals(app.getString(R.string.new_secriptures), newTestament.getBookName());
        assertEquals(1, newTestament.getChapterRead());

        // Tapping Psalms opens the chapter tab (page 1), with its 23 chapters.
        list.performItemClick(null, 19, 19);
        Activity chapters = Robolectric.buildActivity(SelectBookChapterVerseTabActivity.class,
                next(SelectBookChapterVerseTabActivity.class)).setup().get();
        settle(500);
        assertEquals(1, ((ViewPager) chapters.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(23, prefs.getInt("SELECTED_CHAPTER_COUNT", 0));
    }

    /** Taps the dashboard icon and opens the screen that it starts. */
    private static <T extends Activity> T open(int icon, Class<T> screen) {
        DashboardTaps.tap(icon);
        // next hands over the intent the tap started, so the screen is built as the app would
        // start it.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /** Types the words, presses search and answers the verses listed. */
    private static List<BibleVerse> search(SearchBibleActivity search, String words) throws Exception {
        ((TextView) search.findViewById(R.id.search_activity_search_input)).setText(words);
        ListView results = searchAndList(search, R.id.bottom_btn, R.id.search_activity_verse_list);
        List<BibleVerse> verses = new ArrayList<>();
        // Copies every adapter item, so the caller can check counts and text after the list
        // changes.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            verses.add((BibleVerse) results.getAdapter().getItem(i));
        }
        return verses;
    }

    private static ListView searchAndList(Activity screen, int button, int listId) throws Exception {
        ListView list = screen.findViewById(listId);
        // The adapter from before the click is kept so the wait ends only when a new one is set;
        // otherwise a second search on the same screen could return the old results.
        ListAdapter before = list.getAdapter();
        screen.findViewById(button).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        return list;
    }

    /** Long-presses the first row and confirms the removal. */
    private static void removeFirst(ListView list) {
        int count = list.getAdapter().getCount();
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(100);
        // The list must have one row fewer after the confirmation.
        assertEquals(count - 1, list.getAdapter().getCount());
    }

    private static View row(ListView list, int position) {
        // getView with a null convertView builds a fresh row for the position, used as the clicked
        // or long-pressed view.
        return list.getAdapter().getView(position, null, list);
    }
}
