/*
 * Downloads a zip archive from a URL into the mp3 folder under the app's data directory, extracts
 * it there, deletes the archive and then reports the outcome on the UI thread. doInBackground
 * resets errorCode and runs downloadAndExtract, which records the failing stage in errorCode and
 * sets the public succeeded flag. onPostExecute reads both fields after the background work, so
 * they are the only link between the two phases. Whatever the outcome, it then calls
 * callDailyBread on the dashboard, or starts DailyBreadActivity.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import br.com.peldafen.bibliasagrada.almeida.activity.DailyBreadActivity;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import app.util.ActivityLauncher;
import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import net.lingala.zip4j.exception.ZipException;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;
import br.com.peldafen.bibliasagrada.almeida.R;

public class DailyBreadDownloadTask extends AdvancedAsyncTask {

    /**
     * 0 means no failure, 1 a copy error, 2 a failure opening the archive and 3 a failure
     * extracting it; a later stage can overwrite an earlier code.
     */
    private int errorCode = 0;
    private String url;
    private AlertDialog dialog;
    private Context context;
    private String fileName;
    /**
     * Public so callers can read the result. It is reset in onPreExecute and at the start of
     * downloadAndExtract, and set true only when errorCode is still 0 after extraction.
     */
    public boolean succeeded = false;

    public DailyBreadDownloadTask(Activity context, String url, AlertDialog dialog, String fileName) {
        super(QueuePriority.HIGH, ThreadPriority.MEDIUM);
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        this.dialog = dialog;
    }

    /**
     * Ends with destinationPath set to the mp3 folder once extraction has been tried, or null when
     * opening the connection, writing the file or reading the archive throws IOException;
     * doInBackground ignores the returned path.
     */
    private String downloadAndExtract(String urlParameter) {
        succeeded = false;
        String destinationPath = null;
        try {
            java.net.URL url = new java.net.URL(urlParameter);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream is = connection.getInputStream();

            // get destination path and create it if it isn't exists
            destinationPath = context.getApplicationInfo().dataDir + "/mp3/" + fileName;
            File mp3Folder = new File(context.getApplicationInfo().dataDir + "/mp3");
            if (!mp3Folder.exists()) {
                mp3Folder.mkdir();
            }

            // writing file
            FileOutputStream outputStream = new FileOutputStream(destinationPath);

            // A read or write error here only sets errorCode 1: the method goes on and opens
            // whatever partial file was written as a zip.
            try {
                int length = -1;
                byte[] buffer = new byte[2048];

                while ((length = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }

                // flush the output stream and close it
                outputStream.close();

                // close the connection
                is.close();
            } catch (Exception e) {
                errorCode = 1;
            } finally {
                // A second close after the normal one is harmless; each close has its own guard,
                // so a failure in one does not skip the other or the disconnect.
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
                try {
                    is.close();
                } catch (IOException ignore) {
                }
                connection.disconnect();
            }


            File downloadedFile = new File(destinationPath);
            try {

                // Open the zip file
                ZipFile zipArchive = null;
                try {
                    zipArchive = new ZipFile(downloadedFile);
                    // Only an encrypted archive gets a password, which is built from the byte
                    // array as UTF-8 text.
                    if (zipArchive.isEncrypted()) {
                        byte[] pass = {'Z', 'I', 'P', '_', 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'};
                        String thePass = new String(pass, "UTF-8");
                        zipArchive.setPassword(thePass);
                    }
                } catch (ZipException e) {
                    errorCode = 2;
                }


                // destination path where the file would be extracted.
                destinationPath = context.getApplicationInfo().dataDir + "/mp3";
                try {
                    zipArchive.extractAll(destinationPath);
                } catch (ZipException e) {
                    errorCode = 3;
                }

                // The archive is removed after extraction has been tried, whether or not it
                // worked, so only extracted files stay in mp3.
                if (downloadedFile.exists() && downloadedFile.isFile()) {
                    downloadedFile.delete();
                }
                succeeded = errorCode == 0;
            } catch (IOException io) {
                destinationPath = null;
                succeeded = false;
            }

        } catch (IOException e) {

            destinationPath = null;
            succeeded = false;

        }

        return destinationPath;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Cleared before the run so only this run's failures are reported.
        errorCode = 0;
        // download the file
        downloadAndExtract(url);

        return null;
    }

    @Override
    protected void onPostExecute(Object unused) {
        super.onPostExecute(unused);

        try {
            // On success the progress dialog is closed if it is still showing. On failure a
            // generic try-again alert appears, and a nonzero errorCode below adds a second, more
            // specific alert.
            if (succeeded) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } else {
                DialogHelper.showAlertDialog(context, context.getString(R.string.warning), context.getString(R.string.try_again_later));
            }
        } catch (Exception e) {
        }


        if (errorCode > 0) {
            String message = null;
            if (errorCode == 1) {
                message = context.getString(R.string.error_download_failed);
            }
            if (errorCode == 2) {
                message = context.getString(R.string.error_download_connection);
            }
            if (errorCode == 3) {
                message = context.getString(R.string.error_download_unzip);
            }

            try {
                DialogHelper.showAlertDialog(context, context.getString(R.string.attention), message);
            } catch (Exception e) {
            }
            errorCode = 0;
        }


        // The cast throws when the context is not a DashboardActivity, and the catch then starts
        // DailyBreadActivity directly; an exception thrown inside callDailyBread takes the same
        // fallback.
        try {
            ((DashboardActivity)context).callDailyBread();
        }
        catch (Exception ignore) {
            ActivityLauncher.callActivity(context, DailyBreadActivity.class);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        succeeded = false;
    }

}
