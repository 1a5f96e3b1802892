/*
 * Tests choosing a Bible translation on the translation screen, with ALM in use and the KJV file
 * deleted. Picking KJV downloads it from the rule's server and it is then read; a stopped server
 * or no network leaves ALM in use. A long press deletes a translation other than the one being
 * read. translationList builds the screen from a started intent or from none, row finds a laid-out
 * row by its BibleTranslation tag, and delete long-presses and confirms. The tests check results
 * in the mp3 files and in the keys of the PreferenceStore the app writes.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;

import contentserver.ContentServerRule;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Translations: chosen from the reader's translation button, downloaded from the content server, deleted, listed offline. */
@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A store over the same preferences the app uses, so the tests can read TRANSLATION_INITIALS
     * and the download flags.
     */
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Test
    public void aTranslationNotOnTheDeviceIsDownloadedAndReadThenTheOtherOneIsDeleted() throws Exception {
        MainActivity reader = ReadingTest.openReader();
        File kjv = new File(app.getApplicationInfo().dataDir + "/mp3/en_kjv.mp3");
        // assertTrue on delete proves the file was there, so KJV must be fetched again.
        assertTrue(kjv.delete());
        Thread.sleep(250); // the reader ignores clicks within 200 ms of opening
        reader.findViewById(R.id.translationButton).performClick();
        // The translation button's click is queued as an intent; the screen is built from it as
        // the app would start it.
        ListView list = translationList(shadowOf(app).getNextStartedActivity());
        list.performItemClick(row(list, "KJV"), 3, 3);
        // While KJV downloads, the translation in use, ALM, is kept as the backup to fall back on.
        assertEquals("ALM", prefs.getString("BACKUP_TRANSLATION_INITIALS", null));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent read = shadowOf(app).getNextStartedActivity();
        assertTrue(kjv.exists());
        // The reader is rebuilt from the intent started after the download, and now shows KJV.
        reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        settle(500);
        assertEquals("KJV", ((Button) reader.findViewById(R.id.translationButton)).getText().toString());
        assertTrue(ReadingTest.verseText(reader, 0).contains("In the beginning God created"));

        // a long press deletes a translation, but not the one in use
        list = translationList(null);
        delete(list, row(list, "KJV"));
        delete(list, row(list, "ALM"));
        // KJV is being read, so its file stays; ALM's is removed.
        assertTrue(kjv.exists());
        assertFalse(new File(app.getApplicationInfo().dataDir + "/mp3/pt_alm.mp3").exists());
        // the offline tab lists the translations on the device
        ListView offline = translationList(null).getRootView().findViewById(R.id.translation_list);
        offline.measure(0, 0);
        // Only KJV is left on the device after ALM's delete.
        assertEquals(1, offline.getAdapter().getCount());
        assertEquals("KJV", ((BibleTranslation) offline.getAdapter().getItem(0)).getTranslationAbbreviation());
    }

    @Test
    public void aDownloadCutOffGivesBackTheTranslationInUse() throws Exception {
        ReadingTest.openReader();
        assertTrue(new File(app.getApplicationInfo().dataDir + "/mp3/en_kjv.mp3").delete());
        // With the server stopped, the download for the click below must fail.
        content.server.stop();
        ListView list = translationList(null);
        list.performItemClick(row(list, "KJV"), 3, 3);
        // Default false ends the wait once the app clears the flag, and also if the flag was never
        // set.
        waitFor(() -> !prefs.getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false));
        // After the failure, the backup ALM is back in use, and the reader shows Portuguese text.
        assertEquals("ALM", prefs.getString("TRANSLATION_INITIALS", null));
        assertTrue(ReadingTest.verseText(ReadingTest.openReader(), 0).contains("No princípio"));
    }

    @Test
    public void withoutAConnectionTheTranslationInUseStays() throws Exception {
        ReadingTest.openReader();
        assertTrue(new File(app.getApplicationInfo().dataDir + "/mp3/en_kjv.mp3").delete());
        // With no active network, the click is refused at once, so the checks below need no wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = translationList(null);
        list.performItemClick(row(list, "KJV"), 3, 3);
        assertEquals("ALM", prefs.getString("TRANSLATION_INITIALS", null));
        assertTrue(ReadingTest.verseText(ReadingTest.openReader(), 0).contains("No princípio"));
    }

    /** The complete list of translations, on the translation screen opened by that intent (or directly). */
    private ListView translationList(Intent intent) {
        // A null intent builds the screen as if started directly.
        SelectBibleTranslationTabActivity tabs = Robolectric.buildActivity(SelectBibleTranslationTabActivity.class, intent).setup().get();
        settle(100);
        return tabs.findViewById(R.id.selectTranslationFragmentListViewId);
    }

    private static void delete(ListView list, View row) {
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // BUTTON_NEGATIVE is the confirming button in this dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(10);
    }

    private static View row(ListView list, String initials) {
        list.measure(0, 0);
        // A 4000-pixel-high layout makes every row a child, since only children are searched.
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            BibleTranslation translation = (BibleTranslation) list.getChildAt(i).getTag();
            if (initials.equals(translation.getTranslationAbbreviation())) {
                return list.getChildAt(i);
            }
        }
        // Reached when no laid-out row's tag has these initials.
        throw new AssertionError(initials + " is not listed");
    }

}
