package contentserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentServerTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_FOLDER), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The remote config keeps the app on this server, and a flag file answers for the app's package. */
    @Test
    public void remoteConfigAnswers() throws Exception {
        JSONArray baseUrl = new JSONArray(new String(fetch("/remote-config/server_base_url.json"), StandardCharsets.UTF_8));
        assertEquals(server.getBaseUrl(), baseUrl.getJSONObject(0).getString("server_base_url"));
        JSONArray frequency = new JSONArray(new String(fetch("/remote-config/adsFreq.json"), StandardCharsets.UTF_8));
        assertEquals("F=1;A=1", frequency.getJSONObject(0).getString(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** A translation download is a zip of the verse database, which SQLite opens. */
    @Test
    public void translationDownloadHoldsVerses() throws Exception {
        File database = new File(RuntimeEnvironment.getApplication().getCacheDir(), "en_kjv.mp3");
        try (ZipInputStream zip = new ZipInputStream(new URL(server.getBaseUrl() + "/bible-translations/en_kjv.jpg").openStream())) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("en_kjv.mp3", entry.getName());
            try (FileOutputStream out = new FileOutputStream(database)) {
                zip.transferTo(out);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT texto FROM versiculo WHERE id_livro = 43 AND capitulo = 3 AND numero = 16", null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(0).startsWith("For God so loved the world"));
        } finally {
            db.close();
        }
    }

    private byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
