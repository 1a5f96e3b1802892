/*
 * Serves book lists, chapter verses, searches, per-verse user data and a capped reading history
 * from the helper's SQLite database. Verse text comes from a second database file, which is
 * attached under the alias versiculo and queried as versiculo.versiculo. Each method that opens
 * the database builds its SQL by putting values into the text, then closes the cursor and database
 * in finally. Most failures are absorbed: a corrupt database usually shows an alert dialog, and
 * other SQLite errors return the method's starting value, such as an empty list. Writes to
 * versiculo_compl check for a row, insert one if needed, then update it. Reading progress counts
 * the chapters read per book, then divides by each book's highest chapter number.
 */
package app.content;

import app.util.PreferenceKeys;
import app.util.DateUtils;
import app.util.LocaleUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.model.BookReadingProgress;
import br.com.peldafen.bibliasagrada.almeida.model.HistoricItem;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingProgress;
import br.com.peldafen.bibliasagrada.almeida.repository.BibleRepositoryHelper;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.SqliteSchemaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Several methods chain through one another. The three update methods call verseComplExists and
 * insertVerseCompl before their own update. saveHistory calls getHistory, deleteHistory and
 * addHistory. getReadingProgress drives fillTestamentProgress, fillChaptersRead, fillBookProgress
 * and getLastChapter, so one progress report runs several queries for every book.
 */
public class BibleDatabase extends BibleRepositoryHelper {
    /**
     * Used for preferences, string resources, alert dialogs and the application data directory.
     * With the lazily built preference store it is one of only two fields, so an instance keeps no
     * database or cursor between calls.
     */
    private Context context;
    /**
     * Null until getPreferences first builds it. Read it through getPreferences rather than
     * directly, or a read made before any preference lookup sees null.
     */
    private PreferenceStore preferences;

    /**
     * Keeps the context for later resource, preference and dialog use; the preference store is not
     * touched until it is first needed.
     */
    public BibleDatabase(Context context) {
        super(context, BibleRepositoryHelper.zipFileName, null, 2);
        this.context = context;
    }

    /**
     * Loads one testament's books and stores them on progress as the OT or NT list. It then sums
     * two figures over those same book objects: chapters with a read row, through
     * fillChaptersRead, and total chapters, through fillBookProgress, which also sets each book's
     * percentage. In all three branches, any testament value other than
     * PreferenceKeys.OLD_TESTAMENT is treated as the new testament.
     */
    private void fillTestamentProgress(ReadingProgress progress, String testament) {
        List<BookReadingProgress> books = getBooksByTestament(testament);
        if (testament.equals(PreferenceKeys.OLD_TESTAMENT)) {
            progress.setOtList(books);
        } else {
            progress.setNtList(books);
        }

        // The read counts must be filled before the totals loop below, because fillBookProgress
        // divides the book's stored chapterRead by its chapter count. Reversing the two loops
        // would compute each percentage from whatever chapterRead the book held before counting.
        int chaptersRead = 0;
        for (BookReadingProgress book : books) {
            chaptersRead += fillChaptersRead(book).getChapterRead();
        }
        if (testament.equals(PreferenceKeys.OLD_TESTAMENT)) {
            progress.setTotalOldChaptersRead(chaptersRead);
        } else {
            progress.setTotalNewChaptersRead(chaptersRead);
        }

        // getTotalChapters comes from getLastChapter, the highest chapter number in the attached
        // verse table for that book, so a book with chapters 1 to 50 adds 50 to this sum.
        int chapters = 0;
        for (BookReadingProgress book : books) {
            chapters += fillBookProgress(book).getTotalChapters();
        }
        if (testament.equals(PreferenceKeys.OLD_TESTAMENT)) {
            progress.setTotalOldChapters(chapters);
        } else {
            progress.setTotalNewChapters(chapters);
        }
    }

    /**
     * Builds a fixed path under the application's data directory, used as the fallback value for
     * the verse-file preference. It returns null when context is null or reading the application
     * info throws. When the preference lookup then yields null, the verse queries skip their work
     * and return their empty defaults.
     */
    private String getAudioPath(Context context) {
        if (context != null) {
            try {
                return context.getApplicationInfo().dataDir + "/mp3//en_kjv.mp3";
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the PreferenceStore on the first call and returns the same instance afterwards.
     */
    private PreferenceStore getPreferences() {
        if (preferences == null) {
            preferences = new PreferenceStore(context);
        }
        return preferences;
    }

    /**
     * Appends one history row stamped with the current time in milliseconds. Before inserting, it
     * makes sure historico has the id_versiculo column, because the insert names it. A corrupt
     * database closes the connection and empties the whole history through clearHistory; any other
     * SQLite error drops the entry silently.
     */
    private void addHistory(int bookId, int chapterId, int verseId) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            // hasColumn and addColumn receive the same connection. The column is added only when
            // hasColumn reports it absent, so repeated calls do not try to add it a second time.
            if (!SqliteSchemaHelper.hasColumn(db, "historico", "id_versiculo")) {
                db = getWritableDatabase();
                SqliteSchemaHelper.addColumn(db, "historico", "id_versiculo", "INTEGER", "1");
            }
            db = getWritableDatabase();
            // Placeholders are replaced in order, from ?1 to ?4, by plain text substitution. The
            // timestamp goes in unquoted and the three ids inside single quotes, so book 43,
            // chapter 3, verse 16 yields values (time, '43', '3', '16').
            String query = "insert into historico (timeLong, id_livro, id_capitulo, id_versiculo) values (?1, '?2', '?3', '?4');";
            db.execSQL(query
                    .replace("?1", Long.toString(System.currentTimeMillis()))
                    .replace("?2", Integer.toString(bookId))
                    .replace("?3", Integer.toString(chapterId))
                    .replace("?4", Integer.toString(verseId)));
        } catch (SQLiteDatabaseCorruptException sqld) {
            // The connection is closed before clearHistory, which opens its own connection to
            // delete the rows.
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
            clearHistory();
        } catch (SQLiteException sql) {
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Attaches the file at dbPath to db under dbAlias, so queries can name its tables as
     * alias.table; getVerseTableName relies on this with the alias versiculo. Nothing is attached,
     * and no error is raised, when dbPath is null, missing or a directory, or when the alias is
     * null or empty. Any exception closes db, and a corrupt file also shows an alert dialog.
     */
    private void attachDatabase(SQLiteDatabase db, String dbAlias, String dbPath) {
        try {
            if (dbPath != null) {
                File file = new File(dbPath);
                boolean exists = file.exists();
                boolean isFile = file.isFile();

                if (exists && isFile) {
                    // An empty alias is skipped together with null, because the attach statement
                    // needs a name after as.
                    if (dbAlias != null && !"".equals(dbAlias)) {
                        // The path is quoted and the alias left bare, so dbPath /data/x.db with
                        // alias versiculo gives attach database '/data/x.db' as versiculo.
                        db.execSQL("attach database '?path' as ?dbAlias"
                                .replace("?path", dbPath)
                                .replace("?dbAlias", dbAlias));
                    }
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            // The dialog title and message are looked up through ResourceUtils in the translation
            // locale returned by getLocaleCode.
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                db.close();
            } catch (Exception e) {
            }
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Deletes every row of historico. addHistory, deleteHistory and saveHistory also call it when
     * they hit errors. A corrupt database shows the error dialog here, and other SQLite errors are
     * ignored.
     */
    public void clearHistory() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("delete from historico;");
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports whether versiculo_compl has a row for this book, chapter and verse number with an id
     * above 0. If several rows match, the last one read decides. On an SQLite error the answer is
     * false, which makes the update methods insert a new row.
     */
    public boolean verseComplExists(int bookId, int chapter, int verse) {
        boolean exists = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getWritableDatabase();
            cursor = db.rawQuery
                    ("SELECT id from versiculo_compl where id_livro = ?1 and capitulo = ?2 and numero = ?3"
                            .replace("?1", Integer.toString(bookId))
                            .replace("?2", Integer.toString(chapter))
                            .replace("?3", Integer.toString(verse)), null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                exists = id > 0;
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return exists;
    }

    /**
     * Tells whether any versiculo_compl row of the chapter has lido set to the text 'true' or
     * 'false'; rows whose lido is null or holds other text do not count. setChapterRead uses this
     * answer to choose between updating the chapter's rows and inserting a new one.
     */
    public boolean hasChapterReadRecord(int bookId, int chapterId, boolean read) {
        boolean recordExists = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String query;

        try {
            db = getWritableDatabase();
            query = "select lido from versiculo_compl where id_livro = ?1 and capitulo = ?2;"
                    .replace("?1", Integer.toString(bookId))
                    .replace("?2", Integer.toString(chapterId));
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                // Example: a chapter with two rows whose lido values are null and 'false' gives
                // false, then false OR true, so the result is true. A chapter whose values are all
                // null gives false.
                recordExists |= "true".equals(cursor.getString(cursor.getColumnIndex("lido"))) ||
                        "false".equals(cursor.getString(cursor.getColumnIndex("lido")));
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
            sql.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return recordExists;
    }

    /**
     * The flags are combined with OR across all rows, so one row with lido equal to 'true' is
     * enough to return true. A chapter with no rows, or one whose query hits an SQLite error,
     * reads as not read.
     */
    public boolean isChapterRead(int bookId, int chapterId) {
        boolean isRead = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getWritableDatabase();
            cursor = db.rawQuery
                    ("SELECT lido from versiculo_compl where id_livro = ?1 and capitulo = ?2"
                            .replace("?1", Integer.toString(bookId))
                            .replace("?2", Integer.toString(chapterId)), null);
            while (cursor.moveToNext()) {
                isRead |= "true".equals(cursor.getString(cursor.getColumnIndex("lido")));
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return isRead;
    }

    /**
     * Returns the titles from Livro, each turned into display text by ResourceUtils in the
     * translation locale. The empty array set here is returned when the query cannot be opened.
     */
    public String[] getBookTitles() {
        String[] list = new String[0];
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.rawQuery("SELECT titulo from Livro;", null);
            // The array is sized from the cursor's row count before reading, so its length equals
            // the number of Livro rows and the index i fills it in query order.
            list = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("titulo"));
                list[i] = ResourceUtils.getStringFromResourceName(context, name, getLocaleCode());
                i++;
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Builds the whole reading report. Both testaments are filled into one ReadingProgress. Each
     * testament's percentage is then chapters read over total chapters, times 100, kept as text
     * with two decimals and a percent sign.
     */
    public ReadingProgress getReadingProgress() {
        ReadingProgress readingProgress = new ReadingProgress();

        fillTestamentProgress(readingProgress, PreferenceKeys.OLD_TESTAMENT);
        fillTestamentProgress(readingProgress, PreferenceKeys.NEW_TESTAMENT);

        // Despite the names, otValue holds the total and otDivisor the chapters read, and the
        // division is read over total: 12 read of 50 gives (12 / 50) * 100 = 24.0. A total of 0
        // gives NaN or Infinity in double arithmetic, which String.format prints as text rather
        // than throwing.
        double otValue = readingProgress.getTotalOldChapters();
        double otDivisor = readingProgress.getTotalOldChaptersRead();
        double percentageAT = (otDivisor / otValue) * 100;

        double ntValue = readingProgress.getTotalNewChapters();
        double ntDivisor = readingProgress.getTotalNewChaptersRead();
        double percentageNT = (ntDivisor / ntValue) * 100;

        // String.format without a Locale uses the default locale, so 24.0 becomes 24.00% or 24,00%
        // depending on that locale's decimal separator.
        String strPercentageAT = String.format("%.2f", percentageAT).concat("%");
        String strPercentageNT = String.format("%.2f", percentageNT).concat("%");

        readingProgress.setOtPercentage(strPercentageAT);
        readingProgress.setNtPercentage(strPercentageNT);

        return readingProgress;
    }

    /**
     * Returns every verse of one chapter from the attached verse table. Each verse is joined with
     * livro for the title and left-joined with versiculo_compl for the values passed to setMarked,
     * setMarkColor, setFavorited and setAnnotation. The list is empty when no verse-file path is
     * available or the query fails.
     */
    public List<BibleVerse> getChapterVerses(int bookId, int chapterId) {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            // The verse file comes from the TRANSLATION_DB_VERSE_FILE_PATH preference, with
            // getAudioPath as the fallback. The same lookup-then-attach sequence is repeated in
            // every method that reads the verse table.
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                StringBuilder query = new StringBuilder();
                // The book and chapter filters sit in the inner join's ON clause and
                // versiculo_compl is a left join. Verses without a versiculo_compl row are
                // therefore still returned, with null in the vc columns.
                query.append("SELECT v.id, vc.marcado, vc.cor_marcacao, vc.favorito, vc.anotacao, l.titulo, v.numero, v.texto, v.id_livro from ?verseTable v inner join livro  as l on l.id = v.id_livro and  v.id_livro = ?1 and v.Capitulo = ?2 left join versiculo_compl as vc on v.id_livro = vc.id_livro and v.capitulo = vc.capitulo and v.numero = vc.numero");
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName())
                        .replace("?1", Integer.toString(bookId))
                        .replace("?2", Integer.toString(chapterId)), null);
                while (cursor.moveToNext()) {
                    BibleVerse verse = new BibleVerse();
                    int _id = cursor.getInt(cursor.getColumnIndex("id"));
                    String marcado = cursor.getString(cursor.getColumnIndex("marcado"));
                    int marcadoCor = cursor.getInt(cursor.getColumnIndex("cor_marcacao"));
                    String favorito = cursor.getString(cursor.getColumnIndex("favorito"));
                    String anotacao = cursor.getString(cursor.getColumnIndex("anotacao"));
                    String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                    int numero = cursor.getInt(cursor.getColumnIndex("numero"));
                    int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));

                    verse.setMarked(marcado);
                    verse.setMarkColor(marcadoCor);
                    verse.setBookName(ResourceUtils.getStringFromResourceName(context, titulo, getLocaleCode()));
                    // The chapter number comes from the argument, not the row, because the query
                    // filters on it and does not select v.capitulo.
                    verse.setChapterNumber(chapterId);
                    verse.setFavorited(favorito);
                    verse.setAnnotation(anotacao);
                    verse.setId(_id);
                    verse.setVerseNumber(numero);
                    verse.setBookId(id_livro);
                    // The displayed text is prefixed with the verse number, so verse 5 with text
                    // Abc becomes "5. Abc". searchVerses and the other list methods store the bare
                    // text instead.
                    verse.setVerse(numero + ". " + cursor.getString(cursor.getColumnIndex("texto")));

                    list.add(verse);
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Returns the raw titulo of the Livro row with this id, without the ResourceUtils translation
     * the other title methods apply. The empty string comes back when no row matches or the query
     * fails.
     */
    public String getBookTitle(int bookId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String bookTitle = "";
        try {
            db = getWritableDatabase();
            cursor = db.rawQuery("SELECT titulo from Livro where id = " + bookId, null);
            while (cursor.moveToNext()) {
                bookTitle = cursor.getString(cursor.getColumnIndex("titulo"));
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName(context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName(context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return bookTitle;
    }

    /**
     * Lists one testament's books as BookReadingProgress objects holding the id, raw title,
     * translated name and testament argument. LocaleUtils.isCatholicEdition decides which table
     * and which id cut-off are used.
     */
    public List<BookReadingProgress> getBooksByTestament(String testament) {
        List<BookReadingProgress> list = new ArrayList<BookReadingProgress>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            String query;
            boolean isCatholicEdition = LocaleUtils.isCatholicEdition(context);
            if (isCatholicEdition) {
                // The split is by id alone. For OLD_TESTAMENT, livro_catolico returns ids up to 46
                // and Livro ids up to 39; with Livro, id 39 lands in the first list and id 40 in
                // the other. Any value other than PreferenceKeys.OLD_TESTAMENT selects the upper
                // range.
                if (testament.equals(PreferenceKeys.OLD_TESTAMENT)) {
                    query = "SELECT id, titulo from livro_catolico where @condition ;".replace("@condition", " id <= 46");
                } else {
                    query = "SELECT id, titulo from livro_catolico where @condition ;".replace("@condition", " id > 46");
                }
            } else {
                if (testament.equals(PreferenceKeys.OLD_TESTAMENT)) {
                    query = "SELECT id, titulo from Livro where @condition ;".replace("@condition", " id <= 39");
                } else {
                    query = "SELECT id, titulo from Livro where @condition ;".replace("@condition", " id > 39");
                }
            }
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                String testamento = null;
                try {
                    testamento = cursor.getString(cursor.getColumnIndex("Testamento"));
                } catch (Exception e) {
                }
                BookReadingProgress book = new BookReadingProgress();
                book.setBookId(id);
                // Names are translated with the userlanguage preference, falling back to the
                // translation locale from getLocaleCode; the lookup runs again for every row.
                String userlanguage = getPreferences().getString("userlanguage", getLocaleCode());
                String translatedName = ResourceUtils.getStringFromResourceName(context, titulo, userlanguage);
                // The raw titulo is kept beside the translated name, so the resource name stays
                // available after translation.
                book.setBookNameResource(titulo);
                book.setBookName(translatedName);
                book.setTestment(testament);
                list.add(book);
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Works like getBookTitles but reads livro_catolico, so the array's length and order follow
     * that table. The empty array comes back when the query cannot be opened.
     */
    public String[] getCatholicBookTitles() {
        String[] list = new String[0];
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.rawQuery("SELECT titulo from livro_catolico;", null);
            list = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("titulo"));
                list[i] = ResourceUtils.getStringFromResourceName(context, name, getLocaleCode());
                i++;
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Substring search: every term in searchParts must appear in the verse text. restriction
     * narrows the range: 0 for all books, 1 for testamento 'AT', 2 for testamento 'NT', 3 for
     * bookId only. Results carry the bare verse text and the translated book name.
     */
    public List<BibleVerse> searchVerses(String[] searchParts, int restriction, int bookId) {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                StringBuilder query = new StringBuilder();
                // The query ends in where, and each term appends a condition followed by AND, so
                // the restriction clause added next completes the last AND. Terms alpha and beta
                // with restriction 0 give V.texto like '%alpha%' AND V.texto like '%beta%' AND
                // L.id = V.id_livro ORDER BY V.id, V.capitulo, V.numero. With no terms, only the
                // join remains and every verse matches.
                query.append("SELECT V.id_livro, L.titulo, V.id, V.capitulo, V.numero, V.texto FROM ?verseTable V, Livro L where ");
                for (int i = 0; i < searchParts.length; i++) {
                    // single quotes are doubled so the term stays inside the SQL literal
                    query.append(" V.texto like '%").append(String.valueOf(searchParts[i]).replace("'", "''")).append("%' AND ");
                }
                // A restriction outside 0 to 3 appends nothing, leaving the trailing AND. The
                // query then raises an SQLite error and the method returns an empty list.
                switch (restriction) {
                    case 0:
                        query.append(" L.id = V.id_livro ORDER BY V.id, V.capitulo, V.numero;");
                        break;
                    case 1:
                        query.append(" L.id = V.id_livro AND L.testamento = 'AT' ORDER BY V.id, V.capitulo, V.numero;");
                        break;
                    case 2:
                        query.append(" L.id = V.id_livro AND L.testamento = 'NT' ORDER BY V.id, V.capitulo, V.numero;");
                        break;
                    // Unlike the other cases, the single-book case adds no ORDER BY, so rows come
                    // back in whatever order SQLite produces.
                    case 3:
                        query.append(" L.id = V.id_livro AND V.id_livro = ").append(bookId).append(";");
                        break;
                }
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName()), null);
                while (cursor.moveToNext()) {
                    BibleVerse verse = new BibleVerse();
                    int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));
                    String nomeLivro = cursor.getString(cursor.getColumnIndex("titulo"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
                    int numero = cursor.getInt(cursor.getColumnIndex("numero"));
                    String texto = cursor.getString(cursor.getColumnIndex("texto"));

                    verse.setBookName(ResourceUtils.getStringFromResourceName(context, nomeLivro, getLocaleCode()));
                    verse.setId(id);
                    verse.setBookId(id_livro);
                    verse.setChapterNumber(capitulo);
                    verse.setVerseNumber(numero);
                    // The text is stored bare, without the "number. " prefix that getChapterVerses
                    // adds.
                    verse.setVerse(texto);

                    list.add(verse);
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Returns the verses with a non-empty annotation in versiculo_compl, each with its annotation
     * text. restriction works as in searchVerses, except that 0 or any other value adds no filter.
     */
    public List<BibleVerse> getAnnotatedVerses(int restriction, int bookId) {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));

            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                StringBuilder query = new StringBuilder();
                query.append("SELECT v.id, vc.marcado, vc.anotacao, vc.cor_marcacao, vc.favorito, vc.anotacao, l.titulo, v.numero, v.texto, v.id_livro, v.capitulo from ?verseTable v, livro l, versiculo_compl vc where l.id = v.id_livro ");

                switch (restriction) {
                    case 1:
                        query.append(" and l.testamento = 'AT' ");
                        break;
                    case 2:
                        query.append(" and l.testamento = 'NT' ");
                        break;
                    case 3:
                        // This clause has no trailing space. The next append starts with one,
                        // which keeps the book id from running into the following and.
                        query.append(" and v.id_livro = " + bookId);
                        break;
                }
                // In SQL a null anotacao makes anotacao != '' null rather than true, so rows with
                // null or empty annotations are both left out. updateAnnotation stores '' for a
                // null annotation, which takes that verse off this list.
                query.append(" and v.id_livro = vc.id_livro and v.capitulo = vc.capitulo and v.numero = vc.numero and vc.anotacao != '' ORDER BY V.id, V.capitulo, V.numero;");
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName()), null);
                while (cursor.moveToNext()) {
                    BibleVerse verse = new BibleVerse();
                    int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));
                    String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
                    int numero = cursor.getInt(cursor.getColumnIndex("numero"));
                    String texto = cursor.getString(cursor.getColumnIndex("texto"));
                    String annotation = cursor.getString(cursor.getColumnIndex("anotacao"));

                    verse.setBookName(ResourceUtils.getStringFromResourceName(context, titulo, getLocaleCode()));
                    verse.setId(id);
                    verse.setBookId(id_livro);
                    verse.setChapterNumber(capitulo);
                    verse.setVerseNumber(numero);
                    verse.setVerse(texto);
                    verse.setAnnotation(annotation);

                    list.add(verse);
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Counts how many distinct chapters of the book have at least one versiculo_compl row with
     * lido = 'true'. It stores that number on the given object and returns the same object. On
     * failure, the book's chapterRead keeps its earlier value.
     */
    public BookReadingProgress fillChaptersRead(BookReadingProgress book) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            // count(distinct vc.capitulo) counts a chapter once however many of its rows are
            // flagged: two flagged rows in chapter 1 and one in chapter 4 give 2. Because of the
            // join with Livro, a book id missing from Livro counts 0. The aggregate yields one
            // row, so the loop below sets the value once.
            String query = "SELECT count(distinct vc.capitulo) as counter from versiculo_compl vc, Livro l " +
                    "where vc.id_livro = ?1 and vc.lido = 'true' " +
                    "and l.id = vc.id_livro";
            cursor = db.rawQuery(query.replace("?1", Integer.toString(book.getBookId())), null);
            while (cursor.moveToNext()) {
                book.setChapterRead(cursor.getInt(cursor.getColumnIndex("counter")));
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return book;
    }

    /**
     * Lists books as BibleVerse objects holding only the id, translated name and translated
     * initials, all from Livro. The TRANSLATION_ONLY_OT and TRANSLATION_ONLY_NT preferences narrow
     * the list to testamento 'AT' or 'NT'.
     */
    public List<BibleVerse> getBooks() {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        String userlanguage = getPreferences().getString("userlanguage", getLocaleCode());
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getWritableDatabase();
            boolean onlyAT = getPreferences().getBoolean("TRANSLATION_ONLY_OT", false);
            boolean onlyNT = getPreferences().getBoolean("TRANSLATION_ONLY_NT", false);
            String query = "SELECT l.id, l.sigla, l.titulo from Livro l;";

            // When both flags are true the 'AT' query wins, because its branch is tested first.
            // With neither flag set, the unfiltered query stays.
            if (onlyAT || onlyNT) {
                if (onlyAT) {
                    query = "SELECT l.id, l.sigla, l.titulo from Livro l where testamento = 'AT';";
                } else if (onlyNT) {
                    query = "SELECT l.id, l.sigla, l.titulo from Livro l where testamento = 'NT';";
                }
            }
            cursor = db.rawQuery(query, null);

            while (cursor.moveToNext()) {
                BibleVerse verse = new BibleVerse();
                verse.setBookId(cursor.getInt(cursor.getColumnIndex("id")));
                String tituto = cursor.getString(cursor.getColumnIndex("titulo"));
                // Both titulo and sigla are resource names, resolved with the userlanguage
                // preference and falling back to getLocaleCode. The error dialog title uses the
                // same language, but its message uses getLocaleCode.
                verse.setBookName(ResourceUtils.getStringFromResourceName(context, tituto, userlanguage));
                String sigla = cursor.getString(cursor.getColumnIndex("sigla"));
                verse.setBookInitials(ResourceUtils.getStringFromResourceName(context, sigla, userlanguage));
                list.add(verse);
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, userlanguage);
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Returns versiculo.versiculo: the table named versiculo inside the database attached under
     * alias versiculo. The prefix must match the alias passed to attachDatabase, or the verse
     * queries cannot find the table.
     */
    public String getVerseTableName() {
        String verseTable = "";

        verseTable += "versiculo" + ".";
        verseTable += "versiculo";

        return verseTable;
    }

    /**
     * Fetches one verse by book, chapter and verse number from the attached table. When nothing
     * matches, no path is available or the query fails, the result is the empty BibleVerse created
     * at the start, never null.
     */
    public BibleVerse getVerse(int bookId, int chapterId, int verseId) {
        BibleVerse verse = new BibleVerse();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getWritableDatabase();
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                StringBuilder query = new StringBuilder();
                query.append("SELECT v.id, v.capitulo, l.titulo, v.numero, v.texto, v.id_livro from ")
                        .append("?verseTable v, livro l where ")
                        .append("l.id = v.id_livro and ")
                        .append("v.id_livro = ?1 and ")
                        .append("v.capitulo = ?2 and ")
                        .append("v.numero = ?3;");
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName().trim())
                        .replace("?1", Integer.toString(bookId).trim())
                        .replace("?2", Integer.toString(chapterId).trim())
                        .replace("?3", Integer.toString(verseId).trim()), null);
                // The getCount check only guards the loop. If several rows matched, each gets its
                // own object and the last one is returned.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        verse = new BibleVerse();
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
                        String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                        int numero = cursor.getInt(cursor.getColumnIndex("numero"));
                        int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));
                        // The book name uses the userlanguage preference, falling back to the
                        // device's default language; getChapterVerses uses getLocaleCode instead.
                        String langCode = Locale.getDefault().getLanguage();
                        String userlanguage = getPreferences().getString("userlanguage", langCode);
                        verse.setBookName(ResourceUtils.getStringFromResourceName(context, titulo, userlanguage));
                        verse.setChapterNumber(capitulo);
                        verse.setId(id);
                        verse.setVerseNumber(numero);
                        verse.setBookId(id_livro);
                        verse.setVerse(cursor.getString(cursor.getColumnIndex("texto")));
                    }
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return verse;
    }

    /**
     * Mirrors getBooks over livro_catolico, with the same preference filters, the same 'AT'-first
     * precedence and the same translation of titulo and sigla.
     */
    public List<BibleVerse> getCatholicBooks() {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        String userlanguage = getPreferences().getString("userlanguage", getLocaleCode());
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getWritableDatabase();
            boolean onlyAT = getPreferences().getBoolean("TRANSLATION_ONLY_OT", false);
            boolean onlyNT = getPreferences().getBoolean("TRANSLATION_ONLY_NT", false);
            String query = "SELECT l.id, l.sigla, l.titulo from livro_catolico l;";

            if (onlyAT || onlyNT) {
                if (onlyAT) {
                    query = "SELECT l.id, l.sigla, l.titulo from livro_catolico l where testamento = 'AT';";
                } else if (onlyNT) {
                    query = "SELECT l.id, l.sigla, l.titulo from livro_catolico l where testamento = 'NT';";
                }
            }
            cursor = db.rawQuery(query, null);

            while (cursor.moveToNext()) {
                BibleVerse verse = new BibleVerse();
                verse.setBookId(cursor.getInt(cursor.getColumnIndex("id")));
                String tituto = cursor.getString(cursor.getColumnIndex("titulo"));
                verse.setBookName(ResourceUtils.getStringFromResourceName(context, tituto, userlanguage));
                String sigla = cursor.getString(cursor.getColumnIndex("sigla"));
                verse.setBookInitials(ResourceUtils.getStringFromResourceName(context, sigla, userlanguage));
                list.add(verse);
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, userlanguage);
            String strMessage = ResourceUtils.getStringFromResourceName(context, R.string.str_msg_database_error, getLocaleCode());

            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Returns the verses whose versiculo_compl favorito is the text 'true', joined to the attached
     * verse table and livro. restriction works as in getAnnotatedVerses.
     */
    public List<BibleVerse> getFavoriteVerses(int restriction, int bookId) {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();

            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                StringBuilder query = new StringBuilder();
                query.append("SELECT v.id, vc.marcado, vc.cor_marcacao, vc.favorito, vc.anotacao, l.titulo, v.numero, v.texto, v.id_livro, v.capitulo from ?verseTable v, livro l, versiculo_compl vc where l.id = v.id_livro ");

                switch (restriction) {
                    case 1:
                        query.append(" and l.testamento = 'AT' ");
                        break;
                    case 2:
                        query.append(" and l.testamento = 'NT' ");
                        break;
                    case 3:
                        query.append(" and v.id_livro = " + bookId);
                        break;
                }
                // 'true' matches what updateFavorite writes through Boolean.toString. A row
                // inserted by insertVerseCompl holds 'false' until it is updated.
                query.append(" and v.id_livro = vc.id_livro and v.capitulo = vc.capitulo and v.numero = vc.numero and vc.favorito = 'true' ORDER BY V.id, V.capitulo, V.numero;");
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName()), null);

                while (cursor.moveToNext()) {
                    BibleVerse verse = new BibleVerse();
                    int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));
                    String nomeLivro = cursor.getString(cursor.getColumnIndex("titulo"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
                    int numero = cursor.getInt(cursor.getColumnIndex("numero"));
                    String texto = cursor.getString(cursor.getColumnIndex("texto"));
                    verse.setBookName(ResourceUtils.getStringFromResourceName(context, nomeLivro, getLocaleCode()));
                    verse.setId(id);
                    verse.setBookId(id_livro);
                    verse.setChapterNumber(capitulo);
                    verse.setVerseNumber(numero);
                    verse.setVerse(texto);
                    list.add(verse);
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Returns verses with marcado = 'true', optionally limited to one color: a marcadoId above 1
     * filters on cor_marcacao, while 0 or 1 returns marked verses of every color. restriction
     * works as in getAnnotatedVerses, and each verse carries its color and marcado value.
     */
    public List<BibleVerse> getMarkedVerses(int marcadoId, int restriction, int bookId) {
        List<BibleVerse> list = new ArrayList<BibleVerse>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();

            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                StringBuilder query = new StringBuilder();
                query.append("SELECT v.id, vc.marcado, vc.cor_marcacao, vc.favorito, vc.anotacao, l.titulo, v.numero, v.texto, v.id_livro, v.capitulo from ?verseTable v, livro l, versiculo_compl vc where l.id = v.id_livro ");
                // The color stays as the ?1 placeholder and is filled in at rawQuery time, so
                // marcadoId 3 gives and vc.cor_marcacao = '3'. When marcadoId is 1 or less, that
                // replace finds nothing to change.
                if (marcadoId > 1) {
                    query.append(" and vc.cor_marcacao = '?1'");
                }

                switch (restriction) {
                    case 1:
                        query.append(" and l.testamento = 'AT' ");
                        break;
                    case 2:
                        query.append(" and l.testamento = 'NT' ");
                        break;
                    case 3:
                        query.append(" and v.id_livro = " + bookId);
                        break;
                }
                // marcado must be 'true' even when a color is given. A verse unmarked by
                // updateMarked with isMarked false drops out, although its color value remains
                // stored.
                query.append(" and v.id_livro = vc.id_livro and v.capitulo = vc.capitulo and v.numero = vc.numero and vc.marcado = 'true' ORDER BY V.id, V.capitulo, V.numero;");
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName())
                        .replace("?1", Integer.toString(marcadoId)), null);

                while (cursor.moveToNext()) {
                    BibleVerse verse = new BibleVerse();
                    int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));
                    String nomeLivro = cursor.getString(cursor.getColumnIndex("titulo"));
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
                    int numero = cursor.getInt(cursor.getColumnIndex("numero"));
                    String texto = cursor.getString(cursor.getColumnIndex("texto"));
                    int marcado_cor = cursor.getInt(cursor.getColumnIndex("cor_marcacao"));
                    String marcado = cursor.getString(cursor.getColumnIndex("marcado"));
                    verse.setBookName(ResourceUtils.getStringFromResourceName(context, nomeLivro, getLocaleCode()));
                    verse.setId(id);
                    verse.setBookId(id_livro);
                    verse.setChapterNumber(capitulo);
                    verse.setVerseNumber(numero);
                    verse.setVerse(texto);
                    verse.setMarkColor(marcado_cor);
                    verse.setMarked(marcado);
                    list.add(verse);
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
            }
            try {
                if (db != null)
                    db.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Reads the history newest first, joining each entry to its verse text and book title and
     * building a date string from the stored millisecond time. Entries with no matching book,
     * chapter and verse in the attached table drop out of the join, so the list can be shorter
     * than historico.
     */
    public List<HistoricItem> getHistory() {
        // This language is used only to format the date; the book names below use
        // LocaleUtils.getCurrentLanguageCode instead.
        String userlanguage = getPreferences().getString("userlanguage", "pt");
        List<HistoricItem> list = new ArrayList<HistoricItem>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = getWritableDatabase();
            // The query joins on h.id_versiculo, so the column is added first whenever hasColumn
            // reports it absent.
            if (!SqliteSchemaHelper.hasColumn(db, "historico", "id_versiculo")) {
                db = getWritableDatabase();
                SqliteSchemaHelper.addColumn(db, "historico", "id_versiculo", "INTEGER", "1");
            }
            db = getWritableDatabase();
            StringBuilder query = new StringBuilder();
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                // Each entry is matched to livro by book id, and to the attached verse table by
                // book, chapter and id_versiculo.
                query.append("SELECT h.id as historicId, h.timelong, v.capitulo, l.titulo, v.numero, v.texto, v.id_livro from ?verseTable v, livro  l, historico h where l.id = h.id_livro and ");
                query.append("v.id_livro = l.id and ");
                query.append("v.capitulo = h.id_capitulo and ");
                query.append("v.numero = h.id_versiculo and ");
                // Descending timelong puts the oldest entries at the end of the list; saveHistory
                // relies on this when it trims from the tail.
                query.append("v.id_livro = h.id_livro order by timelong desc");
                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName()), null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        HistoricItem verse = new HistoricItem();
                        int id = cursor.getInt(cursor.getColumnIndex("historicId"));
                        long timeLong = cursor.getLong(cursor.getColumnIndex("timeLong"));
                        String date = DateUtils.getLocalizedDateTimeFromTimeLong(timeLong, userlanguage);
                        int capitulo = cursor.getInt(cursor.getColumnIndex("capitulo"));
                        String livro = cursor.getString(cursor.getColumnIndex("titulo"));
                        int versiculoNumero = cursor.getInt(cursor.getColumnIndex("numero"));
                        int id_livro = cursor.getInt(cursor.getColumnIndex("id_livro"));
                        verse.setId(id);
                        verse.setTimelong(timeLong);
                        verse.setDate(date);
                        verse.setBookName(ResourceUtils.getStringFromResourceName
                                (context, livro, LocaleUtils.getCurrentLanguageCode(context)));
                        verse.setChapterNumber(capitulo);
                        verse.setVerseNumber(versiculoNumero);
                        verse.setBookId(id_livro);
                        verse.setVerse(cursor.getString(cursor.getColumnIndex("texto")));
                        list.add(verse);
                    }
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (IllegalStateException e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Returns the highest chapter number of a book in the attached verse table. The value stays 1
     * when no verse path is available or an exception occurs. Example: verses in chapters 1 to 50
     * give MAX(capitulo) = 50.
     */
    public int getLastChapter(int id_livro) {
        int lastChapter = 1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            StringBuilder query = new StringBuilder();
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                String sql = "SELECT MAX(capitulo) as Last_Chapter from ?verseTable where id_livro = " + id_livro;
                cursor = db.rawQuery(query.append(sql).toString()
                        .replace("?verseTable", getVerseTableName())
                        .replace("?verseTable", getVerseTableName()), null);
                while (cursor.moveToNext()) {
                    lastChapter = cursor.getInt(cursor.getColumnIndex("Last_Chapter"));
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return lastChapter;
    }

    /**
     * Sets a verse's annotation, first creating its versiculo_compl row when verseComplExists
     * finds none, so the update has a row to change. A null annotation is written as the empty
     * string.
     */
    public void updateAnnotation(int bookId, int chapter, int verse, String annotation) {
        SQLiteDatabase db = null;

        try {
            // verseComplExists and insertVerseCompl each open and close their own connection; this
            // method opens its connection only for the update.
            if (!verseComplExists(bookId, chapter, verse)) {
                insertVerseCompl(bookId, chapter, verse);
            }
            String updateQuery = ("update versiculo_compl set anotacao = '?annotation' " +
                    "where id_livro = ?1 and capitulo = ?2 and numero = ?3")
                    .replace("?1", Integer.toString(bookId))
                    .replace("?2", Integer.toString(chapter))
                    .replace("?3", Integer.toString(verse));
            if (annotation == null) {
                annotation = "";
                updateQuery = updateQuery.replace("?annotation", annotation);
            } else {
                // single quotes are doubled so the text stays inside the SQL literal
                updateQuery = updateQuery.replace("?annotation", annotation.replace("'", "''"));
            }
            db = getWritableDatabase();
            db.execSQL(updateQuery);
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records a chapter's read flag. If some row of the chapter already holds lido 'true' or
     * 'false', every row of that chapter gets the new value. Otherwise a new chapter-level row is
     * inserted. SQLite errors are printed, not rethrown.
     */
    public void setChapterRead(int id_livro, int id_capitulo, boolean isRead) {
        boolean recordExists = hasChapterReadRecord(id_livro, id_capitulo, isRead);
        String query;

        // insertVerseCompl does not name lido, so rows it creates count here only if the column's
        // default is 'true' or 'false'. Otherwise the first call inserts a separate row, and later
        // calls update every row of the chapter, including the per-verse rows.
        if (recordExists) {
            query = "update versiculo_compl set lido = '?lido' where id_livro = ?1 and capitulo = ?2"
                    .replace("?lido", isRead ? "true" : "false")
                    .replace("?1", Integer.toString(id_livro))
                    .replace("?2", Integer.toString(id_capitulo));
        } else {
            // The inserted row leaves numero out. It therefore matches chapter-wide queries such
            // as hasChapterReadRecord and isChapterRead, but not the per-verse lookups that filter
            // on numero.
            query = "insert into versiculo_compl (id_livro, capitulo, lido) values (?1, ?2, '?3');"
                    .replace("?1", Integer.toString(id_livro))
                    .replace("?2", Integer.toString(id_capitulo))
                    .replace("?3", isRead ? "true" : "false");
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL(query);
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
            sql.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Trims the history with getHistory and deleteHistory, then writes the new entry through
     * addHistory. If anything throws along the way, the whole history is cleared instead.
     */
    public void saveHistory(int bookId, int chapterId, int verseId) {
        try {
            List<HistoricItem> historico = getHistory();
            int historicoSize = historico.size();
            // keeps the history below 200 entries before the new one is added: the oldest go (the list is newest first)
            if (historicoSize >= 200) {
                // Example: 205 entries give overload 6, so list positions 204 down to 199 are
                // deleted; 199 remain and the new entry makes 200. Because getHistory drops
                // entries without a matching verse, this count can be lower than the number of
                // rows in historico.
                int overload = historicoSize - 199;
                for (int i = 0; i < overload; i++) {
                    HistoricItem item = historico.get(historicoSize - 1 - i);
                    deleteHistory(item.getId());
                }
            }
            addHistory(bookId, chapterId, verseId);
        } catch (Exception e) {
            clearHistory();
        }
    }

    /**
     * Sets marcado and the color of one verse, first creating its versiculo_compl row when none
     * exists. Boolean.toString writes marcado as 'true' or 'false', which is what getMarkedVerses
     * filters on, and the color number is stored inside quotes.
     */
    public void updateMarked(int bookId, int chapter, int verse, boolean isMarked, int markColor) {
        SQLiteDatabase db = null;

        try {
            if (!verseComplExists(bookId, chapter, verse)) {
                insertVerseCompl(bookId, chapter, verse);
            }
            String updateQuery = "update versiculo_compl set marcado = '?status', cor_marcacao = '?corMarcacao' where id_livro = ?1 and capitulo = ?2 and numero = ?3;";
            db = getWritableDatabase();
            db.execSQL(updateQuery
                    .replace("?status", Boolean.toString(isMarked))
                    .replace("?corMarcacao", Integer.toString(markColor))
                    .replace("?1", Integer.toString(bookId))
                    .replace("?2", Integer.toString(chapter))
                    .replace("?3", Integer.toString(verse)));
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the book's chapter count from getLastChapter and a whole-number percentage of
     * chapters read. It uses the chapterRead already on the object, so fillChaptersRead must run
     * first. Example: 12 of 50 gives 0.24 * 100 = 24, stored as 24%; 1 of 3 gives 33.33, cut to
     * 33%.
     */
    public BookReadingProgress fillBookProgress(BookReadingProgress book) {
        int chapters = getLastChapter(book.getBookId());
        book.setTotalChapters(chapters);
        double bookChaptersRead = book.getChapterRead();
        // Double arithmetic keeps the fraction until the int cast. A chapter count of 0 with 0
        // read gives NaN, which the cast turns into 0; with some chapters read it gives Infinity,
        // which the cast turns into 2147483647.
        double computedPercentage = (bookChaptersRead / chapters);
        computedPercentage = computedPercentage * 100;
        book.setPercentageRead((int) computedPercentage + "%");
        return book;
    }

    /**
     * The translation locale used by most resource lookups and dialogs: the
     * TRANSLATION_LOCALE_CODE preference, with LocaleUtils.getDefaultLocaleCode as the fallback
     * value.
     */
    @Override
    public String getLocaleCode() {
        return getPreferences().getString("TRANSLATION_LOCALE_CODE",
                LocaleUtils.getDefaultLocaleCode(context));
    }

    /**
     * Looks up a verse's id in the attached table by book, chapter and verse number. It returns
     * the matching id, 0 when the query ran but matched nothing, and 1 when no verse path is
     * available or an SQLite error occurs.
     */
    public int getVerseId(int bookId, int chapterId, int verseId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int id = 1;

        try {
            db = getWritableDatabase();
            StringBuilder query = new StringBuilder();
            String dbPath = getPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", getAudioPath(context));
            if (dbPath != null) {
                attachDatabase(db, "versiculo", dbPath);
                query.append("SELECT versiculo.id FROM ?verseTable versiculo ");
                query.append("where versiculo.id_livro =?1 ");
                query.append("and versiculo.capitulo = ?2 ");
                query.append("and versiculo.numero = ?3");

                cursor = db.rawQuery(query.toString()
                        .replace("?verseTable", getVerseTableName().trim())
                        .replace("?1", Integer.toString(bookId).trim())
                        .replace("?2", Integer.toString(chapterId).trim())
                        .replace("?3", Integer.toString(verseId).trim()), null);

                // id is reset to 0 only once the query has run, so an empty result differs from
                // the 1 kept when the query never ran.
                id = 0;
                while (cursor.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
            // On a corrupt database the dialog is shown first, then id falls back to 1, the same
            // value used when no path is available.
            id = 1;
        } catch (SQLiteException sql) {
            id = 1;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return id;
    }

    /**
     * Deletes one history row by id. Any SQLite error, whether the database is corrupt or not,
     * closes the connection and empties the whole history through clearHistory.
     */
    public void deleteHistory(int historicId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("delete from historico where id  = ?1".toString().replace("?1", Integer.toString(historicId)));
        } catch (SQLiteDatabaseCorruptException sqld) {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e2) {
            }
            clearHistory();
        } catch (SQLiteException sql) {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e2) {
            }
            clearHistory();
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Inserts a new versiculo_compl row for one verse, with marcado and favorito set to 'false'
     * and anotacao null. It does no existence check itself; every caller runs verseComplExists
     * first.
     */
    public void insertVerseCompl(int bookId, int chapter, int verse) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            // The replace calls bind only to the second string literal, before + joins it to the
            // first. This works because all three placeholders sit in that second literal; a
            // placeholder moved into the first would stay unreplaced.
            String query = "insert into versiculo_compl (id_livro, capitulo, numero, marcado, favorito, anotacao) "
                    + "values (?1,?2,?3, 'false', 'false', null);"
                    .replace("?1", Integer.toString(bookId))
                    .replace("?2", Integer.toString(chapter))
                    .replace("?3", Integer.toString(verse));
            db.execSQL(query);
        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName
                    (context, R.string.str_msg_database_error, getLocaleCode());
            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets favorito to 'true' or 'false' for one verse, first inserting its versiculo_compl row
     * when verseComplExists finds none.
     */
    public void updateFavorite(int bookId, int chapter, int verse, boolean isFavorite) {
        // The existence check runs before the try. A failure inside it is handled by
        // verseComplExists and reads as false, which leads to an insert.
        boolean exists = verseComplExists(bookId, chapter, verse);
        SQLiteDatabase db = null;
        try {
            if (!exists) {
                insertVerseCompl(bookId, chapter, verse);
            }
            db = getWritableDatabase();
            db.execSQL(
                    "update versiculo_compl set favorito = '?status' where id_livro = ?1 and capitulo = ?2 and numero = ?3"
                            .replace("?status", Boolean.toString(isFavorite))
                            .replace("?1", Integer.toString(bookId))
                            .replace("?2", Integer.toString(chapter))
                            .replace("?3", Integer.toString(verse)));


        } catch (SQLiteDatabaseCorruptException sqld) {
            String strTitle = ResourceUtils.getStringFromResourceName
                    (context, R.string.title_error, getLocaleCode());
            String strMessage = ResourceUtils.getStringFromResourceName(context, R.string.str_msg_database_error, getLocaleCode());

            try {
                DialogHelper.showAlertDialog(context, strTitle, strMessage);
            } catch (Exception e) {
            }
        } catch (SQLiteException sql) {
        } finally {
            try {
                if (db != null) {
                    db.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
