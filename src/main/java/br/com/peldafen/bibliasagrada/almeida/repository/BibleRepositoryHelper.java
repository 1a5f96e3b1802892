/*
 * Provides a SQLite database that ships zipped in the app's assets. On first use the archive is
 * copied to the cache directory and extracted into an mp3 directory, and the extracted
 * auxiliar.mp3 file is opened as the database. getWritableDatabase drives this through
 * openOrCreateDatabase, extractAssetArchive and openDatabaseFile, caching the handle in a field
 * shared with getReadableDatabase and close. getReadableDatabase falls back to a read-only open of
 * the same file. Extraction failures are reported as localized alert dialogs rather than thrown.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.LocaleUtils;
import net.lingala.zip4j.core.ZipFile;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import net.lingala.zip4j.exception.ZipException;

public abstract class BibleRepositoryHelper extends SQLiteOpenHelper {
  private final String databaseName;
  
  private final int version;
  
  private final Context context;
  
  private final SQLiteDatabase.CursorFactory cursorFactory;
  
  /**
   * Built as "mp3/" + name; for example, the name track.mp3.zip gives mp3/track.mp3.zip, which
   * passes the ".zip" check in extractAssetArchive.
   */
  private String assetPath;
  
  /**
   * Receives the extracted files and holds the database file; every open path reads mp3Directory +
   * "/" + auxiliaryFileName.
   */
  private String mp3Directory;
  
  private String upgradeScriptFormat;
  
  /**
   * Name of the cache copy written by writeStreamToCacheFile; an earlier copy with the same name
   * is overwritten.
   */
  public static String zipFileName = "track.mp3.zip";
  
  public static String auxiliaryFileName = "auxiliar.mp3";
  
  /**
   * The cached handle shared by both get*Database methods and close; it is reused only while
   * isOpen() is true.
   */
  private SQLiteDatabase database = null;
  
  /**
   * Set while an open is in progress and cleared in finally; lets getReadableDatabase detect
   * re-entry from onOpen.
   */
  private boolean opening = false;
  
  private int attempts = 0;
  
  private PreferenceStore preferences;
  
  public static class SQLiteAssetException extends SQLiteException {
    public SQLiteAssetException() {}
    
    public SQLiteAssetException(String message) {
      super(message);
    }
  }
  
  /**
   * Created lazily on first use, then reused.
   */
  private PreferenceStore getPreferences() {
    if (this.preferences == null)
      this.preferences = new PreferenceStore(this.context); 
    return this.preferences;
  }
  
  /**
   * Uses the stored TRANSLATION_LOCALE_CODE preference, else the device default; it picks the
   * language of the error dialog texts.
   */
  public String getLocaleCode() {
    String defaultTranslationCode = LocaleUtils.getDefaultLocaleCode(this.context);
    return getPreferences().getString("TRANSLATION_LOCALE_CODE", defaultTranslationCode);
  }
  
  public BibleRepositoryHelper(Context context, String name, String mp3Path, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    if (version < 1)
      throw new IllegalArgumentException("Version must be >= 1, was " + version); 
    if (name == null)
      throw new IllegalArgumentException("Database name cannot be null"); 
    this.context = context;
    this.databaseName = name;
    this.cursorFactory = factory;
    this.version = version;
    this.assetPath = "mp3/" + name;
    // With a null mp3Path, files go to <dataDir>/mp3, which is the folder where
    // DailyBreadRepository looks for its attached file.
    if (mp3Path != null) {
      this.mp3Directory = mp3Path;
    } else {
      this.mp3Directory = context.getApplicationInfo().dataDir + "/mp3";
    } 
    this.upgradeScriptFormat = "mp3/" + name + "_upgrade_%s-%s.sql";
  }
  
  public BibleRepositoryHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    this(context, name, null, factory, version);
  }
  
  /**
   * These are empty and final because the schema comes complete from the archive. The overridden
   * open methods never call the superclass open methods, so this class's own opening path does not
   * trigger these callbacks.
   */
  @Override
  public final void onConfigure(SQLiteDatabase db) {}
  
  @Override
  public final void onCreate(SQLiteDatabase db) {}
  
  @Override
  public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  // Copies the zipped asset into the cache and extracts it into the mp3 directory.
  private void extractAssetArchive() {
    AssetManager assets;
    InputStream inputStream = null;
    boolean useInputStream = false;
    String code = getLocaleCode();
    try {
      // Only a path containing ".zip" after its first character is opened. Otherwise
      // useInputStream stays false, and the method only creates the directory before returning.
      if (this.assetPath.indexOf(".zip") > 0) {
        assets = null;
        // Asset manager from the context, with the resources' asset manager as a fallback.
        if (this.context != null)
          if (this.context.getAssets() != null) {
            assets = this.context.getAssets();
          } else if (this.context.getResources() != null && 
            this.context.getResources().getAssets() != null) {
            assets = this.context.getResources().getAssets();
          }  
        if (assets != null) {
          inputStream = assets.open(this.assetPath);
          useInputStream = true;
        } 
      } 
    } catch (IOException ioException) {
      String title = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_title_bad_translation_name, code);
      String description = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_translation_open_assets_attachment_error, code);
      try {
        DialogHelper.showAlertDialog(this.context, title, description);
      } catch (Exception ignored) {}
    } 
    try {
      String title, description;
      String path = this.mp3Directory + "/";
      File dir = new File(path);
      // mkdir creates only the last path level, so the parent must already exist.
      if (!dir.exists())
        dir.mkdir(); 
      if (!useInputStream)
        return; 
      // The stream is copied to a real file because zip4j's ZipFile reads a File; the helper also
      // closes the stream.
      File sourceZipTmpFile = writeStreamToCacheFile(this.context, inputStream);
      try {
        ZipFile zipFile = new ZipFile(sourceZipTmpFile);
        if (zipFile.isEncrypted()) {
          String packageName = this.context.getPackageName();
          if (packageName != null) {
            // Requires a dot with at least one character after it: "a.b.c" gives index 3 and
            // suffix "c". A name with no dot, or one ending in a dot, skips the password step.
            int index = packageName.lastIndexOf(".");
            if (index > -1 && index < packageName.length() && 
              index + 1 < packageName.length())
              applyZipPassword(zipFile, packageName.substring(index + 1)); 
          } 
        } 
        // Extracts every entry into the mp3 directory, producing the auxiliar.mp3 file that
        // openDatabaseFile opens.
        zipFile.extractAll(path);
      } catch (ZipException zipException) {
        title = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_title_bad_translation_name, code);
        description = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_invalid_zip_archive, code);
        try {
          DialogHelper.showAlertDialog(this.context, title, description);
        } catch (Exception ignored) {}
      } 
    } catch (IOException ioException) {
      String title, description;
      title = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_title_bad_translation_name, code);
      description = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_translation_file_copy_errored, code);
      try {
        DialogHelper.showAlertDialog(this.context, title, description);
      } catch (Exception ignored) {}
    } 
  }
  
  // Closes the database if it is open.
  @Override
  public synchronized void close() {
    // Resetting the field makes the next get*Database call reopen the database.
    if (this.database != null && this.database.isOpen()) {
      this.database.close();
      this.database = null;
    } 
  }
  
  @Override
  public synchronized SQLiteDatabase getReadableDatabase() {
    if (this.database != null && this.database.isOpen())
      return this.database; 
    // Both methods are synchronized, so a true flag here means re-entry on the same thread, for
    // example from onOpen.
    if (this.opening)
      throw new IllegalStateException("getReadableDatabase called recursively"); 
    // The writable open is tried first; the read-only path runs only when that throws
    // SQLiteException, including SQLiteAssetException.
    try {
      return getWritableDatabase();
    } catch (SQLiteException e) {
      if (this.databaseName == null)
        throw e; 
      SQLiteDatabase db = null;
      try {
        this.opening = true;
        String path = this.mp3Directory + "/" + auxiliaryFileName;
        db = SQLiteDatabase.openDatabase(path, this.cursorFactory, SQLiteDatabase.OPEN_READONLY);
        // A read-only handle cannot be upgraded, so the file's version must equal the
        // constructor's version.
        if (db.getVersion() != this.version)
          throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to " + this.version + ": " + path); 
        onOpen(db);
        this.database = db;
      } finally {
        this.opening = false;
        // Closes a handle that was not adopted, for example after a version mismatch or an
        // exception from onOpen.
        if (db != null && db != this.database)
          db.close(); 
      } 
      return db;
    } 
  }
  
  @Override
  public synchronized SQLiteDatabase getWritableDatabase() {
    // A cached read-only handle from the fallback path is not reused here; it is replaced by a
    // writable one.
    if (this.database != null && this.database.isOpen() && !this.database.isReadOnly())
      return this.database; 
    // A leftover handle from an interrupted open is closed and the flag reset before opening
    // again.
    if (this.opening && this.database != null)
      try {
        this.database.close();
        this.database = null;
        this.opening = false;
      } catch (Exception ignored) {} 
    boolean success = false;
    SQLiteDatabase db = null;
    try {
      this.opening = true;
      // With force false, an existing extracted file is reused and nothing is extracted again.
      db = openOrCreateDatabase(false);
      if (db == null)
        throw new SQLiteAssetException("Could not open database " + this.databaseName);
      onOpen(db);
      success = true;
    } finally {
      this.opening = false;
      // On failure the new handle is closed and the cached one kept; on success the old cached
      // handle is closed and replaced.
      if (!success) {
        if (db != null)
          db.close();
      } else {
        if (this.database != null)
          try {
            this.database.close(); 
          } catch (Exception ignored) {} 
        this.database = db;
      } 
    } 
    return db;
  }
  
  /**
   * Opens with flags 0, which is OPEN_READWRITE. It returns null on SQLiteException so callers can
   * extract and try again.
   */
  private SQLiteDatabase openDatabaseFile() {
    try {
      return SQLiteDatabase.openDatabase(this.mp3Directory + "/" + auxiliaryFileName, this.cursorFactory, 0);
    } catch (SQLiteException exception) {
      exception.getMessage();
      return null;
    } 
  }
  
  // Opens the extracted database, extracting the asset archive first when it is missing or when forced.
  private SQLiteDatabase openOrCreateDatabase(boolean force) {
    // Trace: if the file exists and opens and force is false, that handle is returned. If force is
    // true, the archive is extracted and the file reopened. If the file is missing or fails to
    // open, the archive is extracted and opened, and the result is null if it still fails.
    SQLiteDatabase database = null;
    String file = this.mp3Directory + "/" + auxiliaryFileName;
    File dbFile = new File(file);
    if (dbFile.exists())
      database = openDatabaseFile(); 
    if (database != null)
      if (!force) {
        return database;
      } else {
        extractAssetArchive();
        database = openDatabaseFile();
        return database;
      }  
    extractAssetArchive();
    database = openDatabaseFile();
    return database;
  }
  
  // The archive is protected by a fixed password.
  private void applyZipPassword(ZipFile file, String packageSuffix) {
    // Only used to pick the language of the error dialog.
    String code = getLocaleCode();
    byte[] PW_HASH = "ZIP_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    try {
      file.setPassword(new String(PW_HASH, "UTF-8"));
    } catch (ZipException | UnsupportedEncodingException exception) {
      String title = ResourceUtils.getStringFromResourceName(this.context, R.raw.er_title_bad_translation_name, code);
      // If setting the password fails, the user sees a corrupted-file message and the caller goes
      // on to extractAll.
      String description = ResourceUtils.getStringFromResourceName(this.context, R.raw.err_corrupted_mp3_file, code);
      try {
        DialogHelper.showAlertDialog(this.context, title, description);
      } catch (Exception ignored) {}
    } 
  }
  
  /**
   * Copies the stream in 1 KB chunks into cacheDir/track.mp3.zip and returns that file. Both
   * streams are closed even on failure, and any IOException is rethrown with the original as its
   * cause.
   */
  public static File writeStreamToCacheFile(Context context, InputStream in) throws IOException {
    File out = new File(context.getCacheDir(), zipFileName);
    try {
      try {
        FileOutputStream outs = new FileOutputStream(out);
        try {
          byte[] buffer = new byte[1024];
          int len;
          while ((len = in.read(buffer)) > 0)
            outs.write(buffer, 0, len); 
        } finally {
          outs.close();
        } 
      } finally {
        in.close();
      } 
    } catch (IOException e) {
      throw new IOException("Could not open robot png", e);
    } 
    return out;
  }
}
