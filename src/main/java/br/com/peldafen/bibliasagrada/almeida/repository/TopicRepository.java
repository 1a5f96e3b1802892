/*
 * Reads topic categories and the verse references filed under each topic from an attached "temas"
 * database, then fills in each reference's text from an attached "versiculo" database as HTML.
 * getCategories, getVersesByTopic and loadVerseTexts each open a connection with
 * getWritableDatabase, call attachDatabases, query, and close it again, so no connection is kept
 * between calls. The usual path is getVersesByTopic for the bare references, then loadVerseTexts,
 * which builds one SQL query per reference and renders the matching rows. A corrupt database shows
 * an error dialog and yields an empty list; other SQLite failures also yield an empty list.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import app.util.ColorUtils2;
import app.util.LocaleUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import books.BookCatalog;
import comparators.CategoryComparator;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.model.Category;
import br.com.peldafen.bibliasagrada.almeida.model.TopicVerse;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import br.com.peldafen.bibliasagrada.almeida.R;

public class TopicRepository extends BibleRepositoryHelper {

    private static final Executor executor = Executors.newFixedThreadPool(4);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String audioFolder;
    private PreferenceStore preferences;
    /**
     * Held weakly so the repository does not keep the activity alive; every helper that needs it
     * checks for null and falls back.
     */
    private WeakReference activityRef;
    /**
     * Serializes ATTACH statements issued through this instance.
     */
    private final Object lock = new Object();
    /**
     * Maps a book id, as a string, to text; only getCachedText writes to it.
     */
    private Map<String, String> cache = new HashMap<>();

    public TopicRepository(Activity activity, String audioFolder) {
        super(activity, BibleRepositoryHelper.zipFileName, null, 2);
        this.audioFolder = audioFolder;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Closes the cursor before the connection and swallows failures, so cleanup inside a finally
     * block never throws.
     */
    private void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                //ignore
            }
        }
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    private Activity getActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * On a miss it stores an empty string, but only while the activity is alive, and returns an
     * empty string. Because no other code writes to the cache, the result is always empty.
     */
    private String getCachedText(int bookId) {
        String key = String.valueOf(bookId);
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Activity activity = getActivity();
        if (activity != null) {
            cache.put(key, "");
        }
        return "";
    }

    /**
     * Default path for the verse database, used by attachDatabases when no path is stored in
     * preferences; null without a context.
     */
    private String getVerseAudioPath(Context context) {
        if (context != null) {
            try {
                return context.getApplicationInfo().dataDir + "/mp3/en_kjv.mp3";
            } catch (Exception e) {
                //ignore
            }
        }
        return null;
    }

    /**
     * Created lazily the first time an activity is available. It stays null if the activity is
     * already gone at that point.
     */
    private PreferenceStore getPreferences() {
        if (preferences == null) {
            Activity activity = getActivity();
            if (activity != null) {
                preferences = new PreferenceStore(activity);
            }
        }
        return preferences;
    }

    private Cursor runVerseQuery(SQLiteDatabase db, TopicVerse topicVerse) {
        Cursor cursor = null;
        String query = buildVerseQuery(topicVerse);
        if (query != null) {
            cursor = db.rawQuery(query, null);
        }
        return cursor;
    }

    /**
     * Dialog strings are resolved in the translation's locale from getLocaleCode. Failures while
     * showing the dialog, for example when the activity is finishing, are ignored.
     */
    private void showError(Exception e) {
        Activity activity = getActivity();
        if (activity != null) {
            String title = ResourceUtils.getStringFromResourceName(activity, R.string.attention, getLocaleCode());
            String message = ResourceUtils.getStringFromResourceName(activity, R.string.error_opening_database, getLocaleCode());
            try {
                DialogHelper.showErrorDialog(activity, title, message);
            } catch (Exception ex) {
                //ignore
            }
        }
    }

    /**
     * Mutates the given TopicVerse objects, setting text and book on each, and returns only those
     * whose rendered text is non-empty. Null entries are skipped. A failure on one reference
     * closes its cursor and moves on to the next, and the finally block closes the last cursor in
     * case the loop ended early.
     */
    private List fillVerseTexts(SQLiteDatabase db, List topicVerses, String verseTextColorHex) {

        List topicVersesVerses = new ArrayList();
        Cursor cursor = null;
        TopicVerse topicVerse;
        try {
            Iterator iterator = topicVerses.iterator();
            while (iterator.hasNext()) {
                topicVerse = (TopicVerse) iterator.next();
                if (topicVerse == null) continue;
                try {
                    cursor = runVerseQuery(db, topicVerse);
                    if (cursor != null) {
                        String text = buildVerseText(cursor, verseTextColorHex);
                        String book = getCachedText(topicVerse.getIdBook());
                        topicVerse.setText(text);
                        topicVerse.setBook(book);
                        if (topicVerse.getText() != null && !topicVerse.getText().isEmpty()) {
                            topicVersesVerses.add(topicVerse);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        } catch (Exception e) {
            //ignore
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        return topicVersesVerses;
    }

    /**
     * verseCount counts all rows, blank ones included. Numbers and paragraph breaks are added only
     * when more than one row matched, so a single verse comes back as plain text. Example: rows
     * (3,"A") and (4,"B") with color #AABBCC give <b><font color="#AABBCC">3. </font></b>A<p/>
     * followed by the same pattern for 4 and B.
     */
    private String buildVerseText(Cursor cursor, String textColor) {

        StringBuilder verseText = new StringBuilder();

        int verseCount = cursor.getCount();
        String text;
        int number;

        while (cursor.moveToNext()) {
            number = cursor.getInt(cursor.getColumnIndex("numero"));
            text = cursor.getString(cursor.getColumnIndex("texto"));
            if (text != null && !text.trim().isEmpty()) {
                if (verseCount > 1) {
                    verseText.append("<b><font color=\"").append(textColor).append("\">").append(number).append(". </font></b>");
                }
                verseText.append(text);
                if (verseCount > 1) {
                    verseText.append("<p/>");
                }
            }
        }
        return verseText.toString();
    }

    // Attaches the topics database and the translation's verse database to the connection.
    private void attachDatabases(SQLiteDatabase db, String dbName) {

        // If the activity is gone, nothing is attached. The callers' later queries on temas or
        // versiculo then fail with SQLiteException and return empty lists.
        Context context = getActivity();
        if (context == null) {
            return;
        }

        try {
            // dbName is the audioFolder string passed to the constructor, taken as a file name
            // under the app's mp3 directory.
            String fileName = context.getApplicationInfo().dataDir + "/mp3/" + dbName;
            attachDatabase(db, "temas", fileName);

            // A stored translation path takes precedence over the default en_kjv.mp3 path.
            String translationVerse = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getVerseAudioPath(context));
            if (translationVerse != null) {
                attachDatabase(db, "versiculo", translationVerse);
            }

        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Attaches only when the path names an existing regular file and the alias is non-empty;
     * otherwise it silently does nothing. A corrupt file shows the error dialog, and any other
     * failure leaves the alias unattached.
     */
    private void attachDatabase(SQLiteDatabase db, String dbAlias, String fileName) {

        try {
            File dbFile = new File(fileName);
            if (db != null) {
                if (fileName != null && dbFile.exists() && dbFile.isFile() && dbAlias != null && !dbAlias.isEmpty()) {

                    synchronized (lock) {
                        SQLiteStatement compileStatement = db.compileStatement("ATTACH DATABASE ? AS ?");
                        try {
                            compileStatement.bindString(1, fileName);
                            compileStatement.bindString(2, dbAlias);
                            compileStatement.execute();
                        } finally {
                            compileStatement.close();
                        }
                    }
                }
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Book id, chapter and verse number are inserted into the SQL as text. Examples: "5" gives AND
     * v.numero = 5; "3-7" gives BETWEEN 3 AND 7. "1-2-3" splits into three parts and null adds no
     * verse filter, so both match the whole chapter. "3-" splits to ["3"] because split drops
     * trailing empty strings, so it also matches the whole chapter.
     */
    private String buildVerseQuery(TopicVerse topicVerse) {

        String query = "SELECT l.titulo, v.numero, v.texto FROM " + getVerseTableName() + " v, " + "livro" + " l " + "WHERE v.id_livro = " + topicVerse.getIdBook() + " " + "AND v.capitulo = " + topicVerse.getChapter() + " AND l.id = v.id_livro";

        String s = topicVerse.getStrNumber();
        if (s != null && !s.contains("-")) {
            return query + " AND v.numero = " + s.trim();
        } else if (s != null && s.contains("-")) {
            String[] numbers = s.split("-");
            if (numbers.length == 2) {
                return query + " AND v.numero BETWEEN " + numbers[0].trim() + " AND " + numbers[1].trim();
            } else {
                return query;
            }
        } else {
            return query;
        }
    }

    /**
     * Topic id 41 is excluded. Each description is looked up as a resource name in the current
     * language, or "pt" when there is no activity, and the results are sorted with
     * CategoryComparator.
     */
    public List getCategories() {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List categories = new ArrayList();

        try {
            db = getWritableDatabase();
            attachDatabases(db, audioFolder);
            cursor = db.rawQuery("SELECT id, descricao FROM temas.tema WHERE id <> 41", null);

            Activity activity = getActivity();
            String localeCode;

            if (activity != null) {
                localeCode = LocaleUtils.getCurrentLanguageCode(activity);
            } else {
                localeCode = "pt";
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String description = cursor.getString(cursor.getColumnIndex("descricao"));
                // Without an activity the raw database description is kept.
                if (activity != null) {
                    description = ResourceUtils.getStringFromResourceName(activity, description, localeCode);
                }
                categories.add(new Category(id, description));
            }

            Collections.sort(categories, new CategoryComparator());

        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
            categories = new ArrayList();
        } catch (IllegalStateException | SQLiteException e) {
            categories = new ArrayList();
        } finally {
            closeQuietly(db, cursor);
        }

        return categories;
    }

    /**
     * Uses the "versiculo" alias attached by attachDatabases; buildVerseQuery reads from whatever
     * this returns.
     */
    public String getVerseTableName() {
        return "versiculo.versiculo";
    }

    /**
     * The topic id is bound as a query parameter. The verse number is read as a string so ranges
     * such as "3-7" survive for buildVerseQuery, and text is left null for loadVerseTexts to fill.
     */
    public List getVersesByTopic(int topicId) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List topicVerses = new ArrayList();

        try {
            db = getWritableDatabase();
            attachDatabases(db, audioFolder);
            cursor = db.rawQuery("SELECT vt.id, vt.id_tema, vt.id_livro, vt.capitulo, vt.numero FROM temas.versiculo_tema vt WHERE vt.id_tema = ?", new String[]{String.valueOf(topicId)});

            Activity activity = getActivity();
            boolean isRTL = activity != null && LocaleUtils.isCatholicEdition(activity);

            while (cursor.moveToNext()) {
                int topicReferenceVerseId = cursor.getInt(cursor.getColumnIndex("id"));
                int verseTopicId = cursor.getInt(cursor.getColumnIndex("id_tema"));
                // When LocaleUtils.isCatholicEdition is true, stored book ids are passed through
                // BookCatalog.mapBookId before use.
                int bookId = isRTL ? BookCatalog.mapBookId(activity, cursor.getInt(cursor.getColumnIndex("id_livro"))) : cursor.getInt(cursor.getColumnIndex("id_livro"));
                int chapter = cursor.getInt(cursor.getColumnIndex("capitulo"));
                String verseNumber = cursor.getString(cursor.getColumnIndex("numero"));
                topicVerses.add(new TopicVerse(topicReferenceVerseId, verseTopicId, bookId, chapter, verseNumber, null));
            }

        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
            topicVerses = new ArrayList();
        } catch (IllegalStateException | SQLiteException e) {
            topicVerses = new ArrayList();
        } finally {
            closeQuietly(db, cursor);
        }

        return topicVerses;
    }

    /**
     * Uses the stored TRANSLATION_LOCALE_CODE preference, falling back to the device default, or
     * "pt" when no activity is available.
     */
    @Override
    public String getLocaleCode() {

        Activity activity = getActivity();
        if (activity != null) {
            return getPreferences().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
        } else {
            return "pt";
        }
    }

    /**
     * Processes references in chunks of 50 on one connection. Thread.yield runs when index is a
     * multiple of 100, so 120 references form chunks 0–49, 50–99 and 100–119, with yields before
     * the first and third chunks.
     */
    public List loadVerseTexts(List topicVerses) {

        if (topicVerses == null || topicVerses.isEmpty()) {
            return new ArrayList();
        }

        SQLiteDatabase db = null;
        List _topicVerses = new ArrayList();

        try {
            db = getWritableDatabase();
            attachDatabases(db, audioFolder);

            Activity activity = getActivity();
            if (activity == null) {
                // Returning here still runs the finally block, which closes the connection.
                return new ArrayList();
            }

            int textColor = ContextCompat.getColor(activity, LocaleUtils.isDarkTheme(activity) ? R.color.theme_color : R.color.theme_color_alternate);
            float textAlpha = 0.80F;

            // The masking keeps only the RGB bits of the adjusted color, so the format always
            // gives # and six uppercase hex digits, for example 0xFF336699 becomes "#336699".
            String verseTextColorHex = String.format("#%06X", (0xFFFFFF & ColorUtils2.manipulateColor(textColor, textAlpha)));

            for (int index = 0, size = 50; index < topicVerses.size(); index += size) {
                int endIndex = Math.min(index + size, topicVerses.size());
                _topicVerses.addAll(fillVerseTexts(db, topicVerses.subList(index, endIndex), verseTextColorHex));
                if (index % (size * 2) == 0) {
                    Thread.yield();
                }
            }
        } catch (SQLiteDatabaseCorruptException e) {
            showError(e);
            return new ArrayList();
        } catch (SQLiteException e2) {
            return new ArrayList();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        return _topicVerses;
    }
}
