package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import app.tasks.TaskRunner;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTaskTest {

    private HttpServer server;
    private String baseUrl;
    private Activity activity;

    @Before
    public void serveArchive() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("help.mp3"));
            out.write("database".getBytes(StandardCharsets.UTF_8));
        }
        byte[] archive = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bd/help.jpg", exchange -> {
            exchange.sendResponseHeaders(200, archive.length);
            exchange.getResponseBody().write(archive);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void extractsTheDownloadedArchiveIntoTheMp3Folder() throws Exception {
        TaskRunner.execute(new ZipDownloadTask(activity, baseUrl + "/bd/help.jpg", null, "help.jpg"), "");
        File mp3 = new File(activity.getApplicationInfo().dataDir, "mp3");
        File database = new File(mp3, "help.mp3");
        File archive = new File(mp3, "help.jpg");
        waitFor(() -> database.exists() && !archive.exists());

        assertEquals("database", new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8));
        assertFalse(archive.exists());
    }

    @Test
    public void tellsTheUserWhenTheDownloadFails() throws Exception {
        TaskRunner.execute(new ZipDownloadTask(activity, baseUrl + "/bd/missing.jpg", null, "missing.jpg"), "");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(activity.getString(R.string.try_again_later), shadowOf(alert).getMessage().toString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
