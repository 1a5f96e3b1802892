package br.com.peldafen.bibliasagrada.almeida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bible.select.ChapterSelectFragment;
import app.bible.select.VerseSelectFragment;

import app.content.BibleDatabase;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.model.HistoricItem;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading the Bible: the chapter screen reached from the dashboard, on the shipped sample translation. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        TranslationSettings.prefs = null; // the application of an earlier test held it
    }

    @Test
    public void readerOpensAtTheSavedChapterAndTurnsAcrossBookEnds() {
        prefs.putInt("BOOK_ID", 2);
        prefs.putInt("CHAPTER_NUMBER", 1);
        MainActivity reader = openReader();
        assertHeading(reader, "Êxodo", "1");
        assertEquals("1. Estes, pois, são os nomes dos filhos de Israel, que entraram no Egito com Jacó; cada um entrou com sua casa:",
                verseText(reader, 0));

        reader.findViewById(R.id.previousChapterBtn).performClick();
        assertHeading(reader, "Gênesis", "1");
        assertTrue(verseText(reader, 0).startsWith("A criação"));
        assertLastVisit(1, 1);

        waitForDoubleClickGuard();
        reader.findViewById(R.id.nextChapterBtn).performClick();
        assertHeading(reader, "Êxodo", "1");
        assertLastVisit(2, 1);

        prefs.putBoolean("REMOVE_TITLES", true);
        prefs.putInt("BOOK_ID", 1);
        prefs.putInt("CHAPTER_NUMBER", 1);
        assertEquals("1. No princípio, criou Deus os céus e a terra.", verseText(openReader(), 0));
    }

    @Test
    public void bookAndChapterButtonsFindAPassageAndTheReaderOpensThere() {
        MainActivity reader = openReader();
        reader.findViewById(R.id.bookButton).performClick();
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectBookChapterVerseTabActivity.class.getName(), select.getComponent().getClassName());
        SelectBookChapterVerseTabActivity tabs = Robolectric.buildActivity(SelectBookChapterVerseTabActivity.class, select).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        ((EditText) tabs.findViewById(R.id.searchVerseFragmentEditTextFieldId)).setText("salmo");
        ListView books = tabs.findViewById(R.id.selectTranslationFragmentListViewId);
        books.measure(0, 0);
        books.layout(0, 0, 1080, 2000);
        assertEquals(1, books.getAdapter().getCount());
        books.performItemClick(books.getChildAt(0), 0, 0);
        settle(100);
        assertEquals(1, pager.getCurrentItem());

        page(tabs, ChapterSelectFragment.class).findViewById(23).performClick();
        settle(100);
        assertEquals(2, pager.getCurrentItem());
        page(tabs, VerseSelectFragment.class).findViewById(4).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());

        reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        assertHeading(reader, "Salmos", "23");
        assertTrue(verseText(reader, 3).startsWith("4. Ainda que eu andasse"));

        // the chapter button opens the chapters of the book being read
        prefs.putInt("BOOK_ID", 43);
        reader = openReader();
        reader.findViewById(R.id.chapterBtn).performClick();
        tabs = Robolectric.buildActivity(SelectBookChapterVerseTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(page(tabs, ChapterSelectFragment.class).findViewById(3) instanceof Button);
        assertEquals(null, page(tabs, ChapterSelectFragment.class).findViewById(23));
    }

    /** The view of the tab's page that the pager shows (the pager keeps the fragments under their tags). */
    private static View page(SelectBookChapterVerseTabActivity tabs, Class<?> type) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private MainActivity openReader() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        settle(1000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens that the dashboard opens by itself on a first run
        }
        GridView grid = dashboard.findViewById(R.id.icon_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((DashboardIcon) grid.getAdapter().getItem(i)).getImageResource() == R.drawable.ic_read_bible) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        settle(500);
        return reader;
    }

    private void assertHeading(MainActivity reader, String book, String chapter) {
        assertEquals(book, ((Button) reader.findViewById(R.id.bookButton)).getText().toString());
        assertEquals(chapter, ((Button) reader.findViewById(R.id.chapterBtn)).getText().toString());
    }

    private void assertLastVisit(int book, int chapter) {
        HistoricItem last = new BibleDatabase(app).getHistory().get(0);
        assertEquals(book, last.getBookId());
        assertEquals(chapter, last.getChapterNumber());
    }

    static String verseText(MainActivity reader, int position) {
        ListView list = reader.findViewById(R.id.verseListView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.versiculo)).getText().toString();
    }

    private static void waitForDoubleClickGuard() {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
