/*
 * Unpacks the bundled archive from the assets' mp3 folder in the background. The asset is written
 * to a temporary file, each entry missing from dataDir/mp3 is extracted there, and the temporary
 * file is deleted. Back on the UI thread, the first-run flag is cleared only on success, and the
 * waiting dialog is closed either way.
 */
package app.download;

import android.app.AlertDialog;
import android.content.Context;

import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.repository.BibleRepositoryHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

/**
 * First run: extracts the databases bundled in the app (the main database, the default
 * translation, the dictionary, topics and reading plans) that are not yet in dataDir/mp3, in the
 * background, and records that this is done.
 */
public class ExtractDatabaseTask extends AdvancedAsyncTask<String, Void, Boolean> {

    private final Context context;
    private final AlertDialog dialog;

    public ExtractDatabaseTask(Context context, AlertDialog dialog) {
        super(QueuePriority.HIGHEST, ThreadPriority.HIGH);
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Params are ignored; the archive's name comes from BibleRepositoryHelper.
        try (InputStream in = context.getAssets().open("mp3/" + BibleRepositoryHelper.zipFileName)) {
            File archive = BibleRepositoryHelper.writeStreamToCacheFile(context, in);
            File folder = Mp3DownloadTask.mp3Folder(context);
            try {
                ZipFile zipFile = new ZipFile(archive);
                for (Object entry : zipFile.getFileHeaders()) {
                    FileHeader header = (FileHeader) entry;
                    // Entries whose file already exists are left alone, so a database downloaded
                    // or extracted earlier is not overwritten.
                    if (!new File(folder, header.getFileName()).exists()) {
                        zipFile.extractFile(header, folder.getPath());
                    }
                }
            } finally {
                // Runs even when extraction throws, so no copy of the archive stays behind.
                archive.delete();
            }
            return true;
        } catch (IOException | ZipException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean extracted) {
        // A failed run leaves the flag set, so extraction can be tried again later.
        if (extracted) {
            new PreferenceStore(context).putBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", false);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
