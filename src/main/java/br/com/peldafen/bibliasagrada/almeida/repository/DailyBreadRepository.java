/*
 * Reads daily-bread entries from a separate SQLite file that is attached, under the alias
 * pao_diario, to the database opened by BibleRepositoryHelper. Each public query opens the
 * writable database, attaches <dataDir>/mp3/<fileName> and selects from pao_diario.pao_diario. It
 * maps rows into Dictionary objects and closes the cursor and database in finally, so every call
 * repeats the open-and-attach sequence. Errors become a localized dialog and an empty result
 * instead of an exception.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import app.util.ActivityLauncher;
import app.util.ResourceUtils;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import br.com.peldafen.bibliasagrada.almeida.activity.DailyBreadActivity;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DailyBreadRepository extends BibleRepositoryHelper {
  /**
   * Serializes ATTACH statements issued by this instance.
   */
  private final Object lock = new Object();
  
  private WeakReference contextRef;
  
  private String fileName;
  
  public DailyBreadRepository(Context context, String languageISO3, String fileName) {
    // Passing zipFileName as the name makes the helper's asset path mp3/track.mp3.zip; a null
    // mp3Path keeps the default <dataDir>/mp3 directory.
    super(context, BibleRepositoryHelper.zipFileName, null, 2);
    this.fileName = fileName;
    this.contextRef = new WeakReference<>(context.getApplicationContext());
  }
  
  /**
   * Returns null once the weak reference is cleared; callers then skip dialogs and attaching.
   */
  private Context getContext() {
    if (this.contextRef != null)
      return (Context) this.contextRef.get(); 
    return null;
  }
  
  private void showError(Exception exception) {
    Context context = getContext();
    if (context == null)
      return; 
    String title = ResourceUtils.getStringFromResourceName(context, R.raw.er_title_bad_translation_name, getLocaleCode());
    String message = ResourceUtils.getStringFromResourceName(context, R.raw.er_translation_open_assets_attachment_error, getLocaleCode());
    try {
      DialogHelper.showAlertDialog(context, title, message);
    } catch (Exception ignored) {}
  }
  
  private void attachDailyBreadDatabase(SQLiteDatabase writableDatabase, String fileName) {
    Context context = getContext();
    if (context == null)
      return; 
    // Built separately from the helper's mp3Directory, but it matches the default directory the
    // constructor leaves in place.
    String pathToDb = context.getApplicationInfo().dataDir + "/mp3" + "/" + fileName;
    attachDatabase(writableDatabase, "pao_diario", pathToDb);
  }
  
  @Override
  public String getLocaleCode() {
    // Returns "pt" when the weak reference has been cleared.
    return (getContext() != null) ? super.getLocaleCode() : "pt";
  }
  
  private void attachDatabase(SQLiteDatabase database, String databaseAlias, String databasePath) {
    // Invalid arguments skip the attach silently; a later query naming pao_diario then fails with
    // SQLiteException.
    if (database == null || databasePath == null || databaseAlias == null || databaseAlias.isEmpty())
      return; 
    try {
      File dbFile = new File(databasePath);
      if (!dbFile.exists() || !dbFile.isFile())
        return; 
      synchronized (this.lock) {
        // Path and alias are bound as parameters, so a path containing quotes needs no escaping.
        SQLiteStatement statement = database.compileStatement("ATTACH DATABASE ? AS ?");
        try {
          statement.bindString(1, databasePath);
          statement.bindString(2, databaseAlias);
          statement.execute();
        } finally {
          statement.close();
        } 
      } 
    } catch (SQLiteDatabaseCorruptException exception) {
      // Only corruption is shown to the user; any other attach failure is ignored here and
      // surfaces later when the query runs.
      showError(exception);
    } catch (Exception exception) {}
  }
  
  /**
   * Closes the database directly rather than through close(), so the cached field keeps a closed
   * handle; getWritableDatabase sees isOpen() is false and reopens on the next call.
   */
  private void closeQuietly(SQLiteDatabase database, Cursor cursor) {
    if (cursor != null)
      try {
        cursor.close();
      } catch (Exception exception) {} 
    if (database != null)
      try {
        database.close();
      } catch (Exception exception) {} 
  }
  
  public Dictionary getDictionaryEntry(int id) {
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try {
      Cursor queryCursor;
      database = getWritableDatabase();
      // The attach must run on each call because the previous call closed the connection that held
      // it.
      attachDailyBreadDatabase(database, this.fileName);
      String str = String.valueOf(id);
      String[] selectionArgs = { str };
      queryCursor = database.rawQuery("SELECT pao_diario.id, pao_diario.fav, pao_diario.palavra, pao_diario.descricao FROM pao_diario.pao_diario pao_diario WHERE pao_diario.id = ?", selectionArgs);
      cursor = queryCursor;
      Dictionary dictionaryItem = null;
      // Only the first row read is used.
      if (cursor.moveToNext()) {
        dictionaryItem = new Dictionary();
        dictionaryItem
          .setId(String.valueOf(cursor.getInt(cursor
              .getColumnIndex("id"))));
        // The flag is stored as text: only an exact "true" marks a favourite, and any other value,
        // including null, gives false.
        dictionaryItem.setFavorite("true".equals(cursor.getString(cursor
              .getColumnIndex("fav"))));
        dictionaryItem.setTitle(cursor.getString(cursor
              .getColumnIndex("palavra")));
        dictionaryItem.setDescription(cursor.getString(cursor
              .getColumnIndex("descricao")));
      } 
      // A missing id returns an empty Dictionary, so callers never receive null.
      return (dictionaryItem == null) ? new Dictionary() : dictionaryItem;
    } catch (SQLiteDatabaseCorruptException exception) {
      showError(exception);
      return new Dictionary();
    } catch (SQLiteException exception) {
      // After the dialog, control falls through to the final empty return.
      showError(exception);
    
    } catch (IllegalStateException exception) {
      // Opens DailyBreadActivity from outside an activity and returns an empty entry; without a
      // context it falls through to the final return.
      Context context = getContext();
      if (context != null) {
        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(context, DailyBreadActivity.class);
        return new Dictionary();
      } 
    } finally {
      // Runs after the result is built, so row values are read before the cursor and database
      // close.
      closeQuietly(database, cursor);
    } 
    return new Dictionary();
  }

  /** The archive: every entry's id and title (with its favourite flag), in id order. */
  public List<Dictionary> getEntries() {
    List<Dictionary> entries = new ArrayList<>();
    SQLiteDatabase database = null;
    Cursor cursor = null;
    try {
      database = getWritableDatabase();
      attachDailyBreadDatabase(database, this.fileName);
      // Columns are read by position 0 to 2, which must match the SELECT order.
      cursor = database.rawQuery("SELECT id, fav, palavra FROM pao_diario.pao_diario ORDER BY id", null);
      while (cursor.moveToNext()) {
        Dictionary entry = new Dictionary();
        entry.setId(String.valueOf(cursor.getInt(0)));
        entry.setFavorite("true".equals(cursor.getString(1)));
        entry.setTitle(cursor.getString(2));
        entries.add(entry);
      }
    } catch (SQLiteDatabaseCorruptException exception) {
      showError(exception);
    } catch (SQLiteException | IllegalStateException exception) {
      showError(exception);
    } finally {
      closeQuietly(database, cursor);
    }
    // After an error, holds whatever rows were read before the failure, possibly none.
    return entries;
  }
}
