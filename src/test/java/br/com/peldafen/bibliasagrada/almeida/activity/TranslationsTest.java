package br.com.peldafen.bibliasagrada.almeida.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Translations: chosen from the reader's translation button, downloaded from the content server, deleted, listed offline. */
@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    private ContentServer server;
    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        prefs.putString("server_base_url", server.getBaseUrl());
        TranslationSettings.prefs = null; // the application of an earlier test held it
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTranslationNotOnTheDeviceIsDownloadedAndReadThenTheOtherOneIsDeleted() throws Exception {
        MainActivity reader = openReader();
        File kjv = new File(app.getApplicationInfo().dataDir + "/mp3/en_kjv.mp3");
        assertTrue(kjv.delete());
        Thread.sleep(250); // the reader ignores clicks within 200 ms of opening
        reader.findViewById(R.id.translationButton).performClick();
        ListView list = translationList(shadowOf(app).getNextStartedActivity());
        list.performItemClick(row(list, "KJV"), 3, 3);
        assertEquals("ALM", prefs.getString("BACKUP_TRANSLATION_INITIALS", null));
        Intent read = null;
        for (int i = 0; i < 100 && read == null; i++) {
            Thread.sleep(50);
            settle(10);
            read = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(kjv.exists());
        reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        settle(500);
        assertEquals("KJV", ((Button) reader.findViewById(R.id.translationButton)).getText().toString());
        assertTrue(ReadingTest.verseText(reader, 0).contains("In the beginning God created"));

        // a long press deletes a translation, but not the one in use
        list = translationList(null);
        delete(list, row(list, "KJV"));
        delete(list, row(list, "ALM"));
        assertTrue(kjv.exists());
        assertFalse(new File(app.getApplicationInfo().dataDir + "/mp3/pt_alm.mp3").exists());
        // the offline tab lists the translations on the device
        ListView offline = translationList(null).getRootView().findViewById(R.id.translation_list);
        offline.measure(0, 0);
        assertEquals(1, offline.getAdapter().getCount());
        assertEquals("KJV", ((BibleTranslation) offline.getAdapter().getItem(0)).getTranslationAbbreviation());
    }

    @Test
    public void aDownloadCutOffGivesBackTheTranslationInUse() throws Exception {
        openReader();
        assertTrue(new File(app.getApplicationInfo().dataDir + "/mp3/en_kjv.mp3").delete());
        server.stop();
        ListView list = translationList(null);
        list.performItemClick(row(list, "KJV"), 3, 3);
        for (int i = 0; i < 100 && prefs.getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false); i++) {
            Thread.sleep(50);
            settle(10);
        }
        assertEquals("ALM", prefs.getString("TRANSLATION_INITIALS", null));
        assertTrue(ReadingTest.verseText(openReader(), 0).contains("No princípio"));
    }

    /** The complete list of translations, on the translation screen opened by that intent (or directly). */
    private ListView translationList(Intent intent) {
        SelectBibleTranslationTabActivity tabs = Robolectric.buildActivity(SelectBibleTranslationTabActivity.class, intent).setup().get();
        settle(100);
        return tabs.findViewById(R.id.selectTranslationFragmentListViewId);
    }

    private static void delete(ListView list, View row) {
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(10);
    }

    private static View row(ListView list, String initials) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            BibleTranslation translation = (BibleTranslation) list.getChildAt(i).getTag();
            if (initials.equals(translation.getTranslationAbbreviation())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(initials + " is not listed");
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
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle(500);
        return reader;
    }

    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
