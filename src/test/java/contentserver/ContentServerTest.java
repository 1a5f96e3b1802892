package contentserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.content.BibleDatabase;
import app.download.ZipDownloadTask;
import app.remoteconfig.RemoteConfigLoader;
import app.tasks.TaskRunner;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's loaders against the content server (on a free port) and the shipped databases. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    private ContentServer server;
    private Activity activity;
    private PreferenceStore prefs;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = new PreferenceStore(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The remote config moves the app onto the address the server names, and sets the flags it keys by package. */
    @Test
    public void remoteConfigComesFromTheServer() throws Exception {
        prefs.putString("server_base_url", server.getBaseUrl().replace("localhost", "127.0.0.1"));
        RemoteConfigLoader loader = new RemoteConfigLoader();
        loader.fetchAdsFrequency(activity);
        loader.fetchServerBaseUrl(activity);
        waitFor(() -> server.getBaseUrl().equals(prefs.getString("server_base_url", null))
                && prefs.getString("AD_COMPANIES_FREQUENCY", null) != null);

        assertEquals(server.getBaseUrl(), prefs.getString("server_base_url", null));
        assertEquals("F=1;A=1", prefs.getString("AD_COMPANIES_FREQUENCY", null));
    }

    /** A downloaded translation is read through the main database that the app ships. */
    @Test
    public void downloadedTranslationIsReadWithTheShippedDatabase() throws Exception {
        BibleDatabase bible = new BibleDatabase(activity);
        bible.getWritableDatabase().close();
        File mp3 = new File(activity.getApplicationInfo().dataDir, "mp3");
        File translation = new File(mp3, "en_kjv.mp3");
        assertTrue(translation.delete());

        TaskRunner.execute(new ZipDownloadTask(activity, server.getBaseUrl() + "/bible-translations/en_kjv.jpg", null,
                "en_kjv.jpg"), "");
        waitFor(() -> translation.exists() && !new File(mp3, "en_kjv.jpg").exists());
        prefs.putString("TRANSLATION_DB_VERSE_FILE_PATH", translation.getPath());

        List<BibleVerse> verses = bible.getChapterVerses(43, 3);
        assertEquals("João", verses.get(0).getBookName());
        assertTrue(verses.get(0).getVerse().startsWith("16. For God so loved the world"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
