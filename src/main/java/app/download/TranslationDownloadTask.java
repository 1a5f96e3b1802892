package app.download;

import android.app.Activity;
import android.app.AlertDialog;

import app.util.ActivityLauncher;
import app.util.PreferenceStore;

/**
 * Downloads the Bible translation that the translation list chose (its settings already point at
 * the new text database), then opens it in the reader. The translation list refuses another
 * download until this one ends.
 */
public class TranslationDownloadTask extends ZipDownloadTask {

    public TranslationDownloadTask(Activity activity, String url, AlertDialog dialog, String languageCode) {
        super(activity, url, dialog, url.substring(url.lastIndexOf('/') + 1));
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        super.onPostExecute(extracted);
        new PreferenceStore(activity).putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
        if (extracted) {
            ActivityLauncher.callActivityWithClassString(activity, "MainActivity");
        }
    }
}
