/*
 * Starts a TextToSpeech engine, and in its init callback sets language and rate, registers a
 * progress listener and writes the text into a cache file. On completion it shuts the engine down
 * and offers the file through a FileProvider chooser on the UI thread. Init failure, failure to
 * queue, and error each shut the engine down without sharing.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/** Shares a text as audio: the speech engine reads it into a WAV file that another app receives. */
public class ColorFilterHelper {

    public static void shareTtsAudio(final Activity activity, final Locale locale, final String text, final float speechRate) {
        // Fixed name, so each share overwrites the previous audio.
        final File file = new File(activity.getCacheDir(), "shared_audio.wav");
        // One-element holder lets the init lambda read the engine that its own constructor
        // returns.
        final TextToSpeech[] engine = new TextToSpeech[1];
        engine[0] = new TextToSpeech(activity, status -> {
            final TextToSpeech tts = engine[0];
            if (status != TextToSpeech.SUCCESS) {
                if (tts != null) {
                    tts.shutdown();
                }
                return;
            }
            tts.setLanguage(locale);
            tts.setSpeechRate(speechRate);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Progress callbacks arrive off the main thread, so startActivity is posted to
                    // the UI thread.
                    tts.shutdown();
                    activity.runOnUiThread(() -> share(activity, file));
                }

                @Override
                public void onError(String utteranceId) {
                    tts.shutdown();
                }
            });
            // A non-SUCCESS result means no progress callback will follow, so the engine is
            // released here.
            if (tts.synthesizeToFile(text, null, file, "share-audio") != TextToSpeech.SUCCESS) {
                tts.shutdown();
            }
        });
    }

    private static void share(Activity activity, File file) {
        // The authority is the package name plus ".provider".
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("audio/wav")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(StringIds.share_via)));
    }
}
