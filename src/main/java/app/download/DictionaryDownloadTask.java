/*
 * Downloads a zipped dictionary into the mp3 folder under the app data directory, extracts it and
 * then makes it the current dictionary. The background step runs downloadDictionary, which also
 * restores saved favorites for the dictionary's table. On success, onPostExecute marks favorites
 * again from the repository, dismisses the dialog and calls saveDefinition, which writes the
 * definition's settings to PreferenceStore and starts DictionaryActivity. errorCode and succeeded
 * carry the result from the background phase to onPostExecute, where a toast names the stage that
 * failed.
 */
package app.download;

import app.util.PreferenceStore;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import br.com.peldafen.bibliasagrada.almeida.activity.DictionaryActivity;
import br.com.peldafen.bibliasagrada.almeida.model.DictionaryDefinition;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import app.util.ActivityLauncher;
import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lingala.zip4j.exception.ZipException;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;
import br.com.peldafen.bibliasagrada.almeida.R;

public class DictionaryDownloadTask extends AdvancedAsyncTask {

    /**
     * 0 means no failure, 1 a copy error, 2 a failure opening the archive and 3 a failure
     * extracting it. It is reset in doInBackground and again after the toasts in onPostExecute.
     */
    private int errorCode = 0;
    private String url;
    private AlertDialog dialog;
    private Context context;
    private String fileName;
    public boolean succeeded = false;
    /**
     * Created lazily by getPrefs, so read it through getPrefs and not directly.
     */
    private PreferenceStore prefs;
    private DictionaryDefinition definition;


    public DictionaryDownloadTask(Context context, String url, AlertDialog dialog, String fileName, DictionaryDefinition definition) {
        super(QueuePriority.HIGH, ThreadPriority.HIGH);
        this.context = context;
        this.definition = definition;
        this.fileName = fileName;
        this.url = url;
        // A null dialog leaves the field null, so every dismiss below checks for null first.
        if (dialog != null)
            this.dialog = dialog;
    }

    /**
     * Same download, extract and delete sequence as the daily bread task. An IOException at any
     * stage leaves destPath null and succeeded false, and favorites are restored afterwards
     * whatever the download result.
     */
    private String downloadDictionary(String urlParam) {
        succeeded = false;
        String destPath = null;
        InputStream is;

        try {
            URL url = new URL(urlParam);

            is = ((HttpURLConnection) url.openConnection()).getInputStream();

            // get destination path and create it if it isn't exists
            destPath = context.getApplicationInfo().dataDir + "/mp3/" + getFileName();
            File fl = new File(context.getApplicationInfo().dataDir + "/mp3");
            if (!fl.exists()) {
                fl.mkdir();
            }

            // writing file
            FileOutputStream outputStream = new FileOutputStream(destPath);

            // A stream error only sets errorCode 1; the method goes on and tries to open whatever
            // was written as a zip.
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
                try { outputStream.close(); } catch (IOException ignored) { }
                try { is.close(); } catch (IOException ignored) { }
            }

            // the downloaded archive
            File dest = new File(destPath);

            try {
                // Open the zip file
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(dest);
                    // Only an encrypted archive gets a password, built from the byte array as
                    // UTF-8.
                    if (zipFile.isEncrypted()) {
                        byte[] pass = {'Z', 'I', 'P', '_', 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'};
                        String thePass = new String(pass, "UTF-8");
                        zipFile.setPassword(thePass);
                    }
                } catch (ZipException e) {
                    errorCode = 2;
                }

                // destination where file should be extracted.
                destPath = context.getApplicationInfo().dataDir + "/mp3";
                try {
                    zipFile.extractAll(destPath);
                } catch (ZipException e) {
                    errorCode = 3;
                }

                // The archive is deleted after the extraction attempt, whether or not it worked.
                if (dest.exists() && dest.isFile()) {
                    dest.delete();
                }
                succeeded = errorCode == 0;
            } catch (IOException io) {
                destPath = null;
                succeeded = false;
            }

        } catch (IOException e) {

            destPath = null;
            succeeded = false;

        }

        // Runs after every download outcome. Without a non-empty table name appName stays null and
        // is passed on as is, and the catch-all makes any failure here silent.
        try {
            String appName = null;

            if (definition != null && definition.getTableName() != null && !definition.getTableName().equals("")) {
                appName = definition.getTableName();
            }

            // Saved favorite ids are looked up under the table name, and markFavorites runs only
            // when some are stored.
            String selected = getPrefs().getString(appName, null);
            if (selected != null) {
                DictionaryRepository repo = new DictionaryRepository(context, appName);
                repo.markFavorites(selected);
            }
        } catch (Exception e1) {

        }


        return destPath;

    }

    /**
     * Builds the store on first use from the task's context.
     */
    private PreferenceStore getPrefs() {
        if (prefs == null)
            prefs = new PreferenceStore(context);

        return prefs;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        errorCode = 0;
        // download the file
        downloadDictionary(url);

        return null;
    }

    @Override
    protected void onPostExecute(Object unused) {
        super.onPostExecute(unused);

        // On success favorites are marked a second time, now from the ids the repository returns
        // for the table, before the definition is saved.
        if (succeeded) {

            try {

                String appName = null;

                if (definition != null && definition.getTableName() != null && !definition.getTableName().equals("")) {
                    appName = definition.getTableName();
                }

                DictionaryRepository repository = new DictionaryRepository(context, appName);
                String selected = repository.getFavoriteIds(appName);
                if (selected != null) {
                    repository.markFavorites(selected);
                }
            } catch (Exception e) { }


            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {

            }


            // saveDefinition is also what starts DictionaryActivity, so a successful download with
            // a null definition opens nothing.
            if (definition != null)
                saveDefinition(definition);



        } else {
            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {

            }
        }

        // Each code maps to one long toast; errorCode holds a single value, so at most one toast
        // shows.
        if (errorCode > 0) {
            if (errorCode == 1) {
                Toast.makeText(context, context.getString(R.string.error_download_failed), Toast.LENGTH_LONG).show();
            }
            if (errorCode == 2) {
                Toast.makeText(context, context.getString(R.string.error_download_connection), Toast.LENGTH_LONG).show();
            }
            if (errorCode == 3) {
                Toast.makeText(context, context.getString(R.string.error_download_unzip), Toast.LENGTH_LONG).show();
            }

            errorCode = 0;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        succeeded = false;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Writes each field of the definition under a fixed preference key and skips null strings, so
     * an earlier stored value stays. The app name goes under two keys. DictionaryActivity is then
     * started through the launcher meant for calls from outside an activity.
     */
    public void saveDefinition(DictionaryDefinition theDefinition) {
        if (theDefinition.getTableName() != null)
            getPrefs().putString("tableNameStringDictionary", theDefinition.getTableName());

        if (theDefinition.getDictAppName() != null)
            getPrefs().putString("appNameStringDictionary", theDefinition.getDictAppName());

        try {
            // The icon id is stored as its decimal string; any exception is dropped and the
            // booleans below are still written.
            getPrefs().putString("iconResourceIdStringDictionary", Integer.toString(theDefinition.getIconResourceId()));
        } catch (Exception e1) {

        }
        if (theDefinition.getDictAppName() != null)
            getPrefs().putString("dictAppName", theDefinition.getDictAppName());

        getPrefs().putBoolean("showTitleNumbersbooleanDictionary", theDefinition.isShowTitleNumbers());
        getPrefs().putBoolean("showAddToFavoritebooleanDictionary", theDefinition.isEnableAddToFavorites());
        getPrefs().putBoolean("showTitleInDetailbooleanDictionary", theDefinition.isShowTitle());
        getPrefs().putBoolean("allowMultiLevelbooleanDictionary", theDefinition.isAllowMultiLevel());
        getPrefs().putBoolean("hideDirectionalButtonsbooleanDictionary", theDefinition.isHideDirectionalButtons());
        getPrefs().putBoolean("centerHorizontalbooleanDictionary", theDefinition.isCenterTextHorizontal());
        getPrefs().putBoolean("replaceTitlebooleanDictionary", theDefinition.isReplaceTitle());
        if (theDefinition.getNewTitle() != null)
            getPrefs().putString("newTitleStringDictionary", theDefinition.getNewTitle());
        getPrefs().putBoolean("showPaginationbooleanDictionary", theDefinition.isShowPagination());

        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this.context, DictionaryActivity.class);
    }

}
