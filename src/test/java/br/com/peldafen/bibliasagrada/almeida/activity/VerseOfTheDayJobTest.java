/*
 * Drives the verse-of-the-day screen from the dashboard icon and checks it against the translation
 * database whose path the preferences hold. It first checks each triple in
 * VerseOfTheDayActivity.ids against that database, then opens the screen twice with the same
 * intent, and then presses random, read more and share in turn. The preference
 * WORD_OF_DAY_IDS_INDEX is the shared state: the expected reference and text are looked up through
 * the index stored there at the moment of each check.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The verse of the day from the dashboard: the day's verse kept for the day, another at random, read more, share. */
@RunWith(RobolectricTestRunner.class)
public class VerseOfTheDayJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Test
    public void dashboardIconShowsTheDaysVerseAnotherAtRandomThatReadMoreOpensAndShareSends() {
        prefs.putString("userlanguage", "en");
        tap(R.drawable.ic_verse_of_the_day);
        Intent opened = next(VerseOfTheDayActivity.class);
        // the shipped English translation holds every verse of the list
        SQLiteDatabase bible = SQLiteDatabase.openDatabase(prefs.getString("TRANSLATION_DB_VERSE_FILE_PATH", null), null, 0);
        for (int[] id : VerseOfTheDayActivity.ids) {
            // Each entry is book, chapter and verse, in that order; a count of exactly one rules
            // out both a missing row and a duplicate, and the empty-text condition rules out a row
            // with no words.
            assertEquals(1, DatabaseUtils.longForQuery(bible, "SELECT count(*) FROM versiculo WHERE id_livro = ? AND capitulo = ?"
                    + " AND numero = ? AND texto <> ''", new String[] {"" + id[0], "" + id[1], "" + id[2]}));
        }
        bible.close();

        VerseOfTheDayActivity verse = Robolectric.buildActivity(VerseOfTheDayActivity.class, opened).setup().get();
        settle(1000);
        String today = shown(verse);
        // If the screen stored no index, the default -1 makes this array access throw, so the test
        // fails here.
        int[] day = VerseOfTheDayActivity.ids[prefs.getInt("WORD_OF_DAY_IDS_INDEX", -1)];
        // For an entry {43, 3, 16} this expects " 3:16" followed by a blank line, so the reference
        // sits above the text.
        assertTrue(today, today.contains(" " + day[1] + ":" + day[2] + "\n\n")); // its reference above its text
        assertTrue(today, today.endsWith(storedVerseText()));
        // A second screen built from the same intent on the same day must show the identical text.
        VerseOfTheDayActivity again = Robolectric.buildActivity(VerseOfTheDayActivity.class, opened).setup().get();
        settle(1000);
        assertEquals(today, shown(again));

        again.findViewById(R.id.random_verse_btn).performClick();
        settle(1000);
        String other = shown(again);
        assertTrue(other, other.endsWith(storedVerseText()));

        // Read again because the random press may have stored a new index.
        int[] id = VerseOfTheDayActivity.ids[prefs.getInt("WORD_OF_DAY_IDS_INDEX", -1)];
        // Empties the queue of started activities so that next finds the read-more intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the notification permission requests
        }
        again.findViewById(R.id.read_more_btn).performClick();
        settle(1000);
        Intent chapter = next(MainActivity.class);
        assertEquals(id[0] + ":" + id[1] + ":" + id[2], chapter.getStringExtra("BOOK_ID") + ":"
                + chapter.getStringExtra("CHAPTER_NUMBER") + ":" + chapter.getStringExtra("VERSE_NUMBER"));
        assertEquals(id[2], prefs.getInt("VERSE_NUMBER", 0));

        again.findViewById(R.id.share_verse_btn).performClick();
        assertEquals(other, next(ShareImageWithTextActivity.class).getStringExtra("MESSAGE_TO_SHARE"));
    }

    private static String shown(VerseOfTheDayActivity screen) {
        return ((TextView) screen.findViewById(R.id.verse_of_the_day)).getText().toString();
    }

    /** The text of the list's verse whose index is stored for the day. */
    private String storedVerseText() {
        // Looked up on each call so it follows the index as the random button changes it; the
        // database is closed in finally even when the query throws.
        int[] id = VerseOfTheDayActivity.ids[prefs.getInt("WORD_OF_DAY_IDS_INDEX", -1)];
        SQLiteDatabase bible = SQLiteDatabase.openDatabase(prefs.getString("TRANSLATION_DB_VERSE_FILE_PATH", null), null, 0);
        try {
            return DatabaseUtils.stringForQuery(bible, "SELECT texto FROM versiculo WHERE id_livro = ? AND capitulo = ?"
                    + " AND numero = ?", new String[] {"" + id[0], "" + id[1], "" + id[2]});
        } finally {
            bible.close();
        }
    }
}
