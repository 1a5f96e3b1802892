/*
 * Runs the database extraction task once on an app data directory that already holds one user
 * file. It then checks that the first-run flag was cleared, that a bundled database was written
 * with content, and that the user's file still holds what it held before.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.tasks.TaskRunner;
import app.util.PreferenceStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtractDatabaseTaskTest {

    @Test
    public void extractsTheBundledDatabasesThatAreMissingAndKeepsTheUsersOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File mp3 = new File(context.getApplicationInfo().dataDir, "mp3");
        mp3.mkdirs();
        // Written before the task runs, so the test can show that extraction leaves an existing
        // file of this name untouched.
        File userDatabase = new File(mp3, "auxiliar.mp3");
        Files.write(userDatabase.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        PreferenceStore preferences = new PreferenceStore(context);

        TaskRunner.execute(new ExtractDatabaseTask(context, null), "");
        // The end of extraction is observed through this preference flag, read with a default of
        // true. The loop idles the main looper and sleeps up to 500 times, about five seconds,
        // until the flag reads false.
        for (int i = 0; i < 500 && preferences.getBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", true); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(preferences.getBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", true));
        assertTrue(new File(mp3, "en_kjv.mp3").length() > 0);
        assertEquals("notes", new String(Files.readAllBytes(userDatabase.toPath()), StandardCharsets.UTF_8));
    }
}
