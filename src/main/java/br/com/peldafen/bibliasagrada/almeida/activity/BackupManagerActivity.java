/*
 * Restores a backup archive handed to the activity by a VIEW intent, and builds such archives for
 * the backup side through a static helper. onResume starts one worker thread per activity
 * instance, and all file work runs in restoreFromIntent on that thread. The worker resolves the
 * file name, requires a .bkp extension, copies the content into the app's mp3 data folder and
 * opens it as a zip. It trial-extracts the archive to the cache, deletes the two current study
 * files, extracts into the mp3 folder and removes the copied archive. Progress text and the final
 * result reach the UI only through posts to mainHandler. Back and destroy cancel the worker by
 * interruption, which it checks between steps.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import net.lingala.zip4j.exception.ZipException;

import net.lingala.zip4j.model.ZipParameters;

import net.lingala.zip4j.util.Zip4jConstants;

public class BackupManagerActivity extends BaseActivity {
    public static final int RC_AUTHORIZE_CONTACTS = 500;

    /**
     * Worker running restoreFromIntent; it is never reset to null, so onResume also uses it as a
     * started-once flag.
     */
    private Thread restoreThread;
    /**
     * Touched only on the main thread; nulled after dismissal so late progress posts find nothing
     * to update.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper so the worker can hand UI work over; onDestroy drops its pending
     * posts.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Classe para resultado da restauração
    private class BackupResult {
        /**
         * Only success decides which dialog appears; message carries diagnostic text that
         * showResultDialog does not display.
         */
        boolean success;
        String message;

        BackupResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    private void interruptRestore() {
        // Interrupting only sets the flag; the worker notices it at its next isInterrupted check
        // and returns a failure result.
        if (restoreThread != null && restoreThread.isAlive()) {
            restoreThread.interrupt();
        }
    }

    /**
     * Copies in 16 KB chunks until read returns -1; a 40,000 byte file is read as 16384, 16384 and
     * 7232 bytes. Returns false on a null stream, an interruption after any chunk or any
     * exception, leaving removal of the partial target to the caller.
     */
    private boolean copyUriToFile(Uri sourceUri, String targetPath) {
        try {
            // Use try-with-resources para InputStream e OutputStream
            try (InputStream inputStream = getContentResolver().openInputStream(sourceUri);
                 FileOutputStream outputStream = new FileOutputStream(targetPath)) {

                // The output file is opened before this check, so a null stream still leaves an
                // empty target file behind for the caller to delete.
                if (inputStream == null) {
                    return false;
                }

                byte[] buffer = new byte[16384];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);

                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showResultDialog(BackupResult result) {
        // Results can arrive after the activity has started finishing; showing a dialog on a
        // finishing or destroyed activity is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        TextView extraTV = findViewById(R.id.extraTV);
        if (extraTV != null) {
            extraTV.setVisibility(View.INVISIBLE);
        }

        if (result.success) {
            DialogHelper.showPrivacyPolicyDialog(this,
                    getString(R.string.backup_manager_success_message_title),
                    getString(R.string.backup_manager_success_message_body));
        } else {
            // Every "@" in the error text is replaced with the EMAIL string resource.
            String errorMsg = getString(R.string.backup_manager_error_message_body)
                    .replace("@", getString(R.string.EMAIL));

            DialogHelper.showFirstRunDialog(this,
                    getString(R.string.change_font_error_title),
                    errorMsg);
        }
    }

    // Dismiss seguro do progress dialog
    private void dismissProgressDialog() {
        // Can be called repeatedly from back, destroy and result handling; the second call only
        // reassigns null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Runs on the worker thread and touches views only through setProgressMessage. It returns a
     * result instead of throwing, and after the copy target is known, each failure path deletes
     * the copied file.
     */
    private BackupResult restoreFromIntent() {
        Intent intent = getIntent();
        String backupFilePath = null;

        try {
            // Mostrar mensagem inicial
            setProgressMessage(getString(R.string.backup_manager_message_analyzing_backup));

            // Only a VIEW launch carries a file to restore; any other launch fails immediately.
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                return new BackupResult(false, "Invalid action");
            }

            Uri data = intent.getData();
            if (data == null) {
                return new BackupResult(false, "No data URI");
            }

            String fileName = null;
            String scheme = data.getScheme();

            if ("file".equals(scheme)) {
                List<String> segments = data.getPathSegments();
                if (!segments.isEmpty()) {
                    fileName = segments.get(segments.size() - 1);
                }
            } else if ("content".equals(scheme)) {
                // The cursor is closed by try-with-resources; a null cursor, an empty result or a
                // missing column leaves fileName null.
                try (Cursor cursor = getContentResolver().query(data,
                        new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (columnIndex >= 0) {
                            fileName = cursor.getString(columnIndex);
                        }
                    }
                }
            } else {
                return new BackupResult(false, "Unsupported URI scheme");
            }

            if (fileName == null) {
                return new BackupResult(false, "Could not determine file name");
            }

            if (Thread.currentThread().isInterrupted()) {
                return new BackupResult(false, "Operation cancelled");
            }

            // Validar arquivo
            int lastDot = fileName.lastIndexOf(".");
            // The check is case-sensitive and uses the last dot: "a.b.bkp" passes, while "a.BKP"
            // and a name with no dot fail.
            boolean bkpExtension = lastDot != -1 && ".bkp".equals(fileName.substring(lastDot));

            if (!bkpExtension) {
                return new BackupResult(false, "Invalid file extension");
            }

            // getName drops any directory parts of the display name, so "x/y/meu.bkp" becomes
            // dataDir/mp3/meu.bkp and the copy lands directly in the mp3 folder.
            String baseName = new File(fileName.substring(0, lastDot)).getName();
            String extension = fileName.substring(lastDot);
            String targetDir = getApplicationInfo().dataDir + "/mp3";
            backupFilePath = targetDir + "/" + baseName + extension;

            if (Thread.currentThread().isInterrupted()) {
                return new BackupResult(false, "Operation cancelled");
            }

            // Mostrar mensagem de cópia
            setProgressMessage(getString(R.string.backup_manager_message_copying_backup));

            if (!copyUriToFile(data, backupFilePath)) {
                // Removes the partial or empty copy before reporting failure.
                new File(backupFilePath).delete();
                return new BackupResult(false, "Failed to copy backup file");
            }

            if (Thread.currentThread().isInterrupted()) {
                new File(backupFilePath).delete();
                return new BackupResult(false, "Operation cancelled");
            }

            // Mostrar mensagem de processamento do ZIP
            setProgressMessage(getString(R.string.backup_manager_message_processing_zip_file));

            if (!extractBackupZip(backupFilePath)) {
                new File(backupFilePath).delete();
                return new BackupResult(false, "Failed to process ZIP file");
            }

            // Mostrar mensagem de conclusão
            setProgressMessage(getString(R.string.backup_manager_message_backup_restoration_complete));

            // Limpeza
            File backupFile = new File(backupFilePath);
            // The copied archive is only a transport file; it is removed once its contents are
            // extracted.
            if (backupFile.exists()) {
                backupFile.delete();
            }

            return new BackupResult(true, null);

        } catch (Exception e) {
            // Any unexpected exception becomes a failure result, and the copy is removed if a
            // target path was already chosen.
            e.printStackTrace();

            // Limpeza em caso de exceção
            if (backupFilePath != null) {
                File backupFile = new File(backupFilePath);
                if (backupFile.exists()) {
                    backupFile.delete();
                }
            }

            return new BackupResult(false, "Restore operation failed: " + e.getMessage());
        }
    }

    /**
     * Validation comes before deletion: the archive is fully extracted to a throwaway cache folder
     * first, so a corrupt archive or wrong password fails before the current study files are
     * touched. Returns false on interruption or on any exception.
     */
    private boolean extractBackupZip(String zipPath) {
        try {
            ZipFile zipArchive = new ZipFile(new File(zipPath));

            // The password is applied only when the archive reports encryption; plain archives are
            // extracted as they are.
            if (zipArchive.isEncrypted()) {
                // Senha do arquivo de backup
                zipArchive.setPassword(new String(new byte[]{67, 72, 65, 78, 71, 69, 95, 77, 69}, "UTF-8"));
            }

            String targetDir = getApplicationInfo().dataDir + "/mp3";

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }

            // Validar o backup extraindo para uma pasta temporária
            File checkDir = new File(getCacheDir(), "restore_check");
            try {
                // The finally block removes the check folder whether extraction succeeds or
                // throws; a throw then reaches the outer catch and yields false.
                zipArchive.extractAll(checkDir.getAbsolutePath());
            } finally {
                deleteRecursive(checkDir);
            }
            // Resets the zip4j progress monitor before the same ZipFile object is extracted a
            // second time.
            zipArchive.getProgressMonitor().fullReset();

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }

            // Mostrar mensagem de limpeza
            setProgressMessage(getString(R.string.backup_manager_message_cleaning_existing_backup_files));

            // Remover arquivos existentes
            if (!deleteStudyFiles(targetDir)) {
                // If either study file cannot be removed, extraction does not start.
                return false;
            }

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }

            // Mostrar mensagem de extração
            setProgressMessage(getString(R.string.backup_manager_message_extracting_backup_files));

            // Extrair backup
            zipArchive.extractAll(targetDir);

            // Reached after the archive's entries are written into the mp3 folder in place of the
            // removed files.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Depth-first: children go before their directory, since a directory must be empty to delete.
     * listFiles returns null for a plain or missing file, which ends the recursion; delete results
     * are ignored.
     */
    private void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Missing files count as success. A failed delete of the first file is remembered while the
     * second is still attempted, so the result is false if either delete fails or an interrupt is
     * seen.
     */
    private boolean deleteStudyFiles(String studyDir) {
        try {
            File file1 = new File(studyDir + "/auxiliar.mp3");
            File file2 = new File(studyDir + "/planos_estudos.mp3");

            boolean success = true;

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }

            if (file1.exists()) {
                success = file1.delete();
            }

            if (Thread.currentThread().isInterrupted()) {
                return false;
            }

            if (file2.exists() && !file2.delete()) {
                return false;
            }

            return success;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Método principal para iniciar a restauração
    private void startRestore() {
        // Runs on the main thread: shows the progress dialog and the static extra text, then
        // starts the worker. The worker's result is posted back, and the dialog is dismissed
        // before the result dialog opens.
        showProgressDialog("Restaurando backup...", "Aguarde enquanto o backup \u00e9 restaurado.");

        // Manter a mensagem estática em extraTV
        TextView extraTV = findViewById(R.id.extraTV);
        if (extraTV != null) {
            extraTV.setText(HtmlCompat.fromHtml(getString(R.string.backup_manager_extra_message), HtmlCompat.FROM_HTML_MODE_LEGACY));
            extraTV.setTextColor(getSavedThemeColor());
            extraTV.setVisibility(View.VISIBLE);
        }

        restoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BackupResult result = restoreFromIntent();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showResultDialog(result);
                    }
                });
            }
        });

        restoreThread.start();
    }

    // Método para mostrar progress dialog
    private void showProgressDialog(final String title, final String message) {
        // Closes any dialog still open before replacing it, so only one progress dialog is tracked
        // at a time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(BackupManagerActivity.this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key and outside touches do not close it while the restore
        // runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // Método para atualizar a mensagem do progress dialog
    private void setProgressMessage(final String message) {
        // Callable from the worker thread; the update runs on the main thread and is ignored once
        // the dialog is gone.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                }
            }
        });
    }

    /**
     * Builds a deflate, AES-256 zip of whichever of the two study files exist, written to the
     * cache directory under the given name. Returns null when neither file exists or on any error,
     * deleting a partly written archive if its file exists. Uses the same password bytes as
     * extractBackupZip, so its archives restore there.
     */
    public static ZipFile zipEncryptFiles(final Activity activity, final String nomeArquivoBackup) {
        ZipFile zipArchive = null;
        try {
            String studyDir = activity.getApplicationInfo().dataDir + "/mp3/";
            // Verificar existência dos arquivos
            File file1 = new File(studyDir.concat("auxiliar.mp3"));
            File file2 = new File(studyDir.concat("planos_estudos.mp3"));
            boolean file1Exists = file1.exists();
            boolean file2Exists = file2.exists();
            String destinationZipFile = studyDir.concat(nomeArquivoBackup);
            // The archive's path is in the cache directory under the given name.
            destinationZipFile = activity.getCacheDir() + File.separator + nomeArquivoBackup;
            zipArchive = new ZipFile(destinationZipFile);

            ArrayList<File> filesToAdd = new ArrayList<File>();
            if (file1Exists) filesToAdd.add(file1);
            if (file2Exists) filesToAdd.add(file2);

            // With neither study file present there is nothing to back up.
            if (filesToAdd.isEmpty()) {
                return null;
            }

            // Parâmetros de compressão e criptografia
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // deflate
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA); // compressão máxima
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES); // AES
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256); // AES-256

            byte[] password = new byte[]{67, 72, 65, 78, 71, 69, 95, 77, 69};
            parameters.setPassword(new String(password, "UTF-8"));

            zipArchive.addFiles(filesToAdd, parameters);
            return zipArchive;

        } catch (ZipException e) {
            // Each catch removes the archive file if one was written before the failure.
            e.printStackTrace();
            // Limpeza em caso de erro
            if (zipArchive != null && zipArchive.getFile() != null && zipArchive.getFile().exists()) {
                zipArchive.getFile().delete();
            }
            return null;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Limpeza em caso de erro
            if (zipArchive != null && zipArchive.getFile() != null && zipArchive.getFile().exists()) {
                zipArchive.getFile().delete();
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            // Limpeza em caso de erro
            if (zipArchive != null && zipArchive.getFile() != null && zipArchive.getFile().exists()) {
                zipArchive.getFile().delete();
            }
            return null;
        }
    }

    /**
     * Only sets the layout; the restore is started from onResume.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
    }

    /**
     * Closes the dialog, interrupts the worker and drops pending posts. A result posted after this
     * still runs, and showResultDialog then skips it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Limpar progress dialog
        dismissProgressDialog();

        interruptRestore();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the worker and closes the dialog before moving on to DashboardActivity with the zoom
     * transition.
     */
    @Override
    public void onMyBackPressed() {
        // Parar a restauração se estiver em andamento
        interruptRestore();
        // Fechar o progress dialog
        dismissProgressDialog();
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
    }

    /**
     * Refreshes the extra text on every resume, but starts the restore only on the first resume,
     * because restoreThread stays set afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Definir a mensagem estática no início
        TextView extraTV = findViewById(R.id.extraTV);
        if (extraTV != null) {
            extraTV.setText(HtmlCompat.fromHtml(getString(R.string.backup_manager_extra_message), HtmlCompat.FROM_HTML_MODE_LEGACY));
            extraTV.setTextColor(getSavedThemeColor());
        }
        if (restoreThread == null) {
            startRestore();
        }
    }
}
