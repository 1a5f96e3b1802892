/*
 * Streams a URL into dataDir/mp3 on a background thread. The static helpers mp3Folder and download
 * are shared with ExtractDatabaseTask and ZipDownloadTask. Completion only closes the dialog; the
 * success flag is not used here.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

/**
 * Downloads a file (a remote JSON list) into dataDir/mp3 under the given name. The file is
 * replaced only by a complete download, so a failed one keeps the copy already there.
 */
public class Mp3DownloadTask extends AdvancedAsyncTask<String, Void, Boolean> {

    private final Activity activity;
    private final String url;
    private final AlertDialog dialog;
    private final String fileName;

    public Mp3DownloadTask(Activity activity, String url, AlertDialog dialog, String fileName) {
        super(QueuePriority.MEDIUM, ThreadPriority.MEDIUM);
        this.activity = activity;
        this.url = url;
        this.dialog = dialog;
        this.fileName = fileName;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return download(url, new File(mp3Folder(activity), fileName));
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    static File mp3Folder(Context context) {
        // mkdirs does nothing when the folder already exists, and its result is ignored; either
        // way the folder is returned.
        File folder = new File(context.getApplicationInfo().dataDir, "mp3");
        folder.mkdirs();
        return folder;
    }

    /** Copies the URL's content to the target file; false (target untouched) when it fails. */
    static boolean download(String url, File target) {
        // Bytes go to a sibling file first: for the target verses.json that is verses.json.part,
        // which is renamed onto the target only after the whole body was copied.
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both streams are closed before the rename below, so every written byte is flushed to
            // the part file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                connection.disconnect();
            }
            // The return value is the rename's own result.
            return part.renameTo(target);
        } catch (IOException e) {
            // Any connection, read or write failure removes the partial file, and the target is
            // never touched.
            part.delete();
            return false;
        }
    }
}
