/*
 * Reads and updates word entries in the dictionary table named at construction, and keeps a
 * favorite_id table that stores one id-list string per table name. Each public method opens a
 * writable database, runs its statements and closes the cursor and database in finally. Methods
 * that query the dictionary table first attach an external SQLite file, which attachAudioDatabase
 * picks from a stored path preference and the current language. SQLite errors are swallowed and
 * the method returns a fallback value; a corrupt database also shows an alert through showError.
 * getFavoriteIdsClause builds a parenthesized id list in the form that markFavorites appends after
 * IN, and saveFavoriteIds and getFavoriteIds store and read such strings per table.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import app.util.LocaleUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DictionaryRepository extends BibleRepositoryHelper {
    /**
     * Created lazily by getPreferences, and only while a context is still reachable.
     */
    private PreferenceStore preferences;

    /**
     * Weak, so getContext returns null once the context is collected; context-dependent steps are
     * then skipped rather than failing.
     */
    private WeakReference contextRef;

    private String tableName;

    /**
     * Per-instance monitor that serializes compiling and running the ATTACH statement and the fav
     * UPDATE statement.
     */
    private final Object lock = new Object();

    public DictionaryRepository(Context context, String tableName) {
        super(context, zipFileName, null, 2);
        this.tableName = tableName;
        // The application context is kept rather than the caller's context, so a short-lived
        // caller is not held by this repository.
        contextRef = new WeakReference(context.getApplicationContext());
    }

    /**
     * Closes the cursor before the database and swallows every exception, so calling it from
     * finally never hides the method's own result.
     */
    private void closeQuietly(SQLiteDatabase database, Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
            }
        }
    }

    private Context getContext() {
        WeakReference weakReference = this.contextRef;
        return weakReference != null ? (Context) weakReference.get() : null;
    }

    /**
     * The exception argument is not read; the dialog always shows the same localized title and
     * message, and failures to show it are ignored.
     */
    private void showError(Exception ignore) {
        Context context = getContext();
        if (context != null) {
            String title = ResourceUtils.getStringFromResourceName(context, R.string.dialog_alert_title, getLocaleCode());
            String message = ResourceUtils.getStringFromResourceName(context, R.string.translation_database_updated_message, getLocaleCode());
            try {
                br.com.peldafen.bibliasagrada.almeida.util.DialogHelper.showAlertDialog(context, title, message);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null only when no context is reachable; attachAudioDatabase calls it after its own
     * context check, so there it is non-null.
     */
    private PreferenceStore getPreferences() {
        if (this.preferences == null) {
            Context context = getContext();
            if (context != null) {
                this.preferences = new PreferenceStore(context);
            }
        }
        return this.preferences;
    }

    /**
     * The alias given to ATTACH depends on the path: the language fallback uses the alias
     * "dicionario", the other branches use this.tableName. If no path preference is stored, the
     * resulting NullPointerException is caught and nothing is attached.
     */
    private void attachAudioDatabase(SQLiteDatabase database) {
        Context context = getContext();
        if (context != null) {
            try {
                String dictionaryPath = getPreferences().getString("TRANSLATION_DB_DICTIONARY_PATH", null);
                String locale = LocaleUtils.getCurrentLanguageCode(context);
                String tableName = this.tableName;
                // Only table names containing "dicionario" take their file from the preference;
                // any other table uses a file under the app data directory.
                if (tableName != null && tableName.contains("dicionario")) {
                    // Languages without their own dictionary file use the English one
                    if (!"en".equals(locale) && !"pt".equals(locale) && !"es".equals(locale)) {
                        // When the stored path has no "dicionario_" part, the stored path is
                        // attached unchanged.
                        int index = dictionaryPath.indexOf("dicionario_");
                        String fallbackPath = dictionaryPath;
                        if (index > -1) {
                            // Example: stored "/d/dicionario_pt.mp3" with locale "fr" becomes
                            // "/d/dicionario_en.mp3".
                            fallbackPath = dictionaryPath.substring(0, index).concat("dicionario_en.mp3");
                        }
                        attachDatabase(database, "dicionario", fallbackPath);
                        return;
                    }
                    String path = dictionaryPath;
                    int index = path.indexOf("dicionario_");
                    if (index > -1) {
                        // Example: stored "/d/dicionario_pt.mp3" with locale "es" becomes
                        // "/d/dicionario_es.mp3". The prefix before index is unchanged, so the
                        // same index still cuts the right spot below.
                        path = path.substring(0, index).concat("dicionario_" + locale + ".mp3");
                        File file = new File(path);
                        // If the file for the language is missing, the English file in the same
                        // directory is used instead.
                        if (!file.exists()) {
                            path = path.substring(0, index).concat("dicionario_en.mp3");
                        }
                    }
                    attachDatabase(database, this.tableName, path);
                    return;
                }
                // Example: a table named t maps to dataDir + "/mp3/t.mp3".
                String path = context.getApplicationInfo().dataDir + "/mp3/" + this.tableName + ".mp3";
                attachDatabase(database, this.tableName, path);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skips null arguments, an empty alias, and paths that are not existing regular files;
     * SQLite's ATTACH would otherwise create a new empty database file at that path. Path and
     * alias are bound as parameters, and only a corruption error is reported to the user.
     */
    private void attachDatabase(SQLiteDatabase database, String tableName, String path) {
        if (database != null && path != null && tableName != null && !tableName.isEmpty()) {
            try {
                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    return;
                }
                synchronized (lock) {
                    SQLiteStatement statement = database.compileStatement("ATTACH DATABASE ? AS ?");
                    try {
                        statement.bindString(1, path);
                        statement.bindString(2, tableName);
                        statement.execute();
                    } finally {
                        statement.close();
                    }
                }
            } catch (SQLiteDatabaseCorruptException e) {
                showError(e);
            } catch (Exception e2) {
            }
        }
    }

    /***********************************
     * FAVORITE
     ***********************************/
    public void createFavoriteTable() {
        // IF NOT EXISTS makes repeated calls harmless; each row links a table_name to its stored
        // ids text.
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            database.execSQL("CREATE TABLE IF NOT EXISTS favorite_id (id INTEGER PRIMARY KEY, table_name TEXT, ids TEXT)");
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks only for the "imagem" column and returns false on any exception. No external file is
     * attached before the check.
     */
    public boolean hasImageColumn(String tableName) {
        SQLiteDatabase database = null;
        boolean hasColumn = false;
        try {
            database = getWritableDatabase();
            hasColumn = br.com.peldafen.bibliasagrada.almeida.util.SqliteSchemaHelper.hasColumn(database, tableName, "imagem");
        } catch (Exception e) {
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
        return hasColumn;
    }

    /**
     * fav holds the text "true" or "false", which the fav = 'true' filters in the read methods
     * match. An unknown id updates no rows and reports nothing.
     */
    public void setFavorite(int id, boolean favorite) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            String sql = "UPDATE " + tableName + " SET fav = ? WHERE id = ?";
            synchronized (lock) {
                SQLiteStatement stmt = database.compileStatement(sql);
                try {
                    stmt.bindString(1, favorite ? "true" : "false");
                    stmt.bindLong(2, id);
                    stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each favorite row becomes a Dictionary whose integer id is stored as a string; no image is
     * read here. On an SQLite error any rows already read are dropped and a new empty list is
     * returned.
     */
    public List getFavorites() {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List list = new ArrayList();

        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            cursor = database.rawQuery("SELECT id, fav, palavra, descricao FROM " + tableName + " WHERE fav = 'true'", null);
            while (cursor.moveToNext()) {
                Dictionary content = new Dictionary();
                content.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
                content.setFavorite("true".equals(cursor.getString(cursor.getColumnIndex("fav"))));
                content.setTitle(cursor.getString(cursor.getColumnIndex("palavra")));
                content.setDescription(cursor.getString(cursor.getColumnIndex("descricao")));
                list.add(content);
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
            return new ArrayList();
        } catch (SQLiteException e) {
            return new ArrayList();
        } finally {
            closeQuietly(database, cursor);
        }
        return list;
    }

    /**
     * Example: favorite ids 3, 7 and 12 give "(3,7,12)"; isLast keeps a comma off the final id. No
     * favorites, or an error, give null, and the finally block still closes the cursor and
     * database on the early return.
     */
    public String getFavoriteIdsClause() {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            cursor = database.rawQuery("SELECT id FROM " + tableName + " WHERE fav = 'true'", null);

            if (cursor.getCount() == 0)
                return null;

            StringBuilder stringBuilder = new StringBuilder("(");
            while (cursor.moveToNext()) {
                stringBuilder.append(cursor.getInt(cursor.getColumnIndex("id")));

                if (!cursor.isLast()) {
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append(")");
            return stringBuilder.toString();
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            closeQuietly(database, cursor);
        }
        return null;
    }

    /**
     * Returns the palavra of every row in id order, without filtering on fav; on an SQLite error
     * it returns an empty list.
     */
    public List getFavoriteWords() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            String sql ="SELECT palavra FROM " + tableName + " ORDER BY id ASC";
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String palavra = cursor.getString(cursor.getColumnIndex("palavra"));
                list.add(palavra);
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
            return new ArrayList<>();
        } catch (SQLiteException e) {
            return new ArrayList<>();
        } finally {
            closeQuietly(database, cursor);
        }
        return list;
    }

    /**
     * Reads from favorite_id without attaching anything, and returns the ids of the first matching
     * row, or null when none matches or an error occurs.
     */
    public String getFavoriteIds(String tableName) {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = getWritableDatabase();
            cursor = database.rawQuery("SELECT ids FROM favorite_id WHERE table_name = ?", new String[]{tableName});

            while (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("ids"));
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            closeQuietly(database, cursor);
        }
        return null;
    }
    /**
     * An aggregate query yields one row, so the loop returns on its first pass; 1 is returned only
     * after a caught SQLite error.
     */
    public int getMinId() {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            cursor = database.rawQuery("SELECT MIN(id) as id FROM " + tableName, null);

            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("id"));
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            closeQuietly(database, cursor);
        }
        return 1;
    }

    /**
     * Same shape as getMinId: one aggregate row, and 1 only after a caught SQLite error.
     */
    public int getMaxId() {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            cursor = database.rawQuery("SELECT MAX(id) as id FROM " + tableName, null);

            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("id"));
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            closeQuietly(database, cursor);
        }
        return 1;
    }

    public Dictionary getDictionaryEntry(int id) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // hasImageColumn opens and closes its own database before this method opens one for the
        // query.
        boolean imageColumnExists = hasImageColumn(tableName);

        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            String sql = imageColumnExists
                    ? "SELECT id, fav, palavra, descricao, imagem FROM " + tableName + " WHERE id = ?"
                    : "SELECT id, fav, palavra, descricao FROM " + tableName + " WHERE id = ?";
            // The id is bound as a string parameter, while the table name is concatenated into the
            // SQL.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});

            if (cursor.moveToNext()) {
                Dictionary content = new Dictionary();
                content.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
                content.setFavorite("true".equals(cursor.getString(cursor.getColumnIndex("fav"))));
                content.setTitle(cursor.getString(cursor.getColumnIndex("palavra")));

                if (imageColumnExists) {
                    try {
                        // Failure to read the picture is ignored, so the entry still gets its
                        // description.
                        content.setPictureUrl(cursor.getString(cursor.getColumnIndex("imagem")));
                    } catch (Exception ignored) {
                    }
                }

                content.setDescription(cursor.getString(cursor.getColumnIndex("descricao")));

                return content;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            closeQuietly(database, cursor);
        }
        // A missing id, or a caught error, yields an empty Dictionary rather than null.
        return new Dictionary();
    }

    @Override
    public String getLocaleCode() {
        // With no reachable context the code falls back to "pt" instead of asking the superclass.
        if (getContext() != null) {
            return super.getLocaleCode();
        }
        return "pt";
    }

    /**
     * Looks only in sqlite_master of the main database, which is queried without attaching
     * anything, so tables in attached files are not counted.
     */
    public boolean hasTable(String tableName) {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = getWritableDatabase();

            cursor = database.rawQuery(
                    "SELECT COUNT(*) as count FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName}
            );

            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                return count > 0;
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            closeQuietly(database, cursor);
        }
        return false;
    }

    public void saveFavoriteIds(String tableName, String ids) {
        // Null or empty ids return early, so any list already stored for the table is kept.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("table_name", tableName);
            values.put("ids", ids);

            // Deleting first leaves at most one row per table_name; the replace then inserts a row
            // whose id SQLite assigns, since no id value is given.
            database.delete("favorite_id", "table_name = ?", new String[]{tableName});
            database.replace("favorite_id", null, values);
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public void markFavorites(String ids) {
        // ids is appended as-is after IN, so it must already be parenthesized, as in "(3,7,12)"
        // from getFavoriteIdsClause. Listed rows are only set to true; other rows keep their
        // current fav value.
        if (tableName == null || tableName.isEmpty() || ids == null || ids.isEmpty()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            attachAudioDatabase(database);
            database.execSQL("UPDATE " + tableName + " SET fav = 'true' WHERE id IN " + ids);
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (SQLiteException e) {
        } finally {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
