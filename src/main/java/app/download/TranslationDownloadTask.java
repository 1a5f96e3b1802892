package app.download;

import android.app.Activity;
import android.app.AlertDialog;

import app.util.ActivityLauncher;
import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;

/**
 * Downloads the Bible translation that the translation list chose (its settings already point at
 * the new text database), then opens it in the reader. The translation list refuses another
 * download until this one ends; when it fails, the translation used before comes back.
 */
public class TranslationDownloadTask extends ZipDownloadTask {

    public TranslationDownloadTask(Activity activity, String url, AlertDialog dialog, String languageCode) {
        super(activity, url, dialog, url.substring(url.lastIndexOf('/') + 1));
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        super.onPostExecute(extracted);
        if (extracted) {
            new PreferenceStore(activity).putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
            ActivityLauncher.callActivityWithClassString(activity, "MainActivity");
        } else {
            TranslationSettings.setupTranslation(activity); // an interrupted download: back to the backup translation
        }
    }
}
