/*
 * Downloads with Mp3DownloadTask.download, so a failed download leaves no half archive. It then
 * extracts every entry into the same folder, replacing files of the same name, and deletes the
 * archive whether extraction works or not. On the UI thread, the dialog closes and a failure shows
 * a warning; TranslationDownloadTask builds on this result.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

/**
 * Downloads a zip archive (served as .jpg) into dataDir/mp3, extracts the databases it holds
 * there and deletes the archive; tells the user when the download or the extraction fails.
 */
public class ZipDownloadTask extends AdvancedAsyncTask<String, Void, Boolean> {

    /**
     * Protected so that subclasses can use the activity in their own onPostExecute.
     */
    protected final Activity activity;
    private final String url;
    private final AlertDialog dialog;
    private final String fileName;

    public ZipDownloadTask(Activity activity, String url, AlertDialog dialog, String fileName) {
        super(QueuePriority.HIGH, ThreadPriority.MEDIUM);
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File folder = Mp3DownloadTask.mp3Folder(activity);
        File archive = new File(folder, fileName);
        // No archive exists at this point, so it returns before the try and its delete.
        if (!Mp3DownloadTask.download(url, archive)) {
            return false;
        }
        try {
            ZipFile zipFile = new ZipFile(archive);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(new String(new char[]{'Z', 'I', 'P', '_', 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'}));
            }
            zipFile.extractAll(folder.getPath());
            return true;
        } catch (ZipException e) {
            return false;
        } finally {
            // Runs after a successful and a failed extraction alike.
            archive.delete();
        }
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // One warning covers both a failed download and a failed extraction.
        if (!extracted) {
            DialogHelper.showAlertDialog(activity, activity.getString(R.string.warning),
                    activity.getString(R.string.try_again_later));
        }
    }
}
