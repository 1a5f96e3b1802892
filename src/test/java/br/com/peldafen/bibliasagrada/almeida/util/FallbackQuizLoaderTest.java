/*
 * Checks that loading a fallback quiz prefers the downloaded copy in the app's data folder, and
 * returns the bundled asset when that copy is empty.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FallbackQuizLoaderTest {

    @Test
    public void readsTheDownloadedCopyAndFallsBackToTheBundledAsset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String bundled = FallbackQuizLoader.readAsset(context, "quiz-easy-en.json");
        assertTrue(bundled.startsWith("["));

        // The downloaded copy sits under the asset's own name in the mp3 folder of the data
        // directory, whose parent may not exist yet.
        File downloaded = new File(context.getApplicationInfo().dataDir + "/mp3/quiz-easy-en.json");
        downloaded.getParentFile().mkdirs();
        // A zero-byte copy counts as absent, so the bundled asset's text comes back.
        Files.write(downloaded.toPath(), new byte[0]);
        assertEquals(bundled, FallbackQuizLoader.loadFallback(context, "quiz-easy-en.json"));

        Files.write(downloaded.toPath(), "[{\"q\":\"new\"}]".getBytes(StandardCharsets.UTF_8));
        assertEquals("[{\"q\":\"new\"}]", FallbackQuizLoader.loadFallback(context, "quiz-easy-en.json"));
    }
}
