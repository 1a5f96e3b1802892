/*
 * Reads and updates Bible reading plans kept in a separate SQLite file, which is attached under
 * the alias planos_estudos to the connection this helper opens. Each method that runs SQL opens
 * the database, attaches the plans file, runs its statement and closes everything again, so no
 * connection is held between calls. Plan rows live in plano_leitura, and each plan's per-chapter
 * progress lives in its own table whose name is looked up by plan id and cached. Starting or
 * stopping a plan first rewrites the plan row and then marks every chapter in its table unread.
 * Corruption is reported with an alert dialog, while other SQLite errors are swallowed and the
 * caller gets an empty or default result.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import br.com.peldafen.bibliasagrada.almeida.model.Plan;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import app.util.LocaleUtils;
import books.BookCatalog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import br.com.peldafen.bibliasagrada.almeida.R;

public class ReadingPlanRepository extends BibleRepositoryHelper {
    /**
     * Weak reference to the application context; getContext yields null once clearCaches has
     * cleared it, and several methods then return early or fall back to defaults.
     */
    private WeakReference contextRef;
    /**
     * Created lazily by getPreferences and dropped again by clearCaches.
     */
    private PreferenceStore prefs;
    /**
     * Serializes compiling and running statements within this instance only; another instance of
     * the repository has its own lock and is not serialized against this one.
     */
    private final Object lock = new Object();
    /**
     * Shared by every instance because the field is static.
     */
    private static final Executor executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cache from plan id (autoboxed Integer) to that plan's progress table name; getTableName adds
     * an entry only when the plan row exists.
     */
    private Map tableNames = new HashMap();
    /**
     * Cache from a string resource key to the localized book name, filled by readPlans; the key
     * carries the catholic prefix, so both naming sets can sit in the cache side by side.
     */
    private Map bookNames = new HashMap();

    /**
     * Passes the inherited zipFileName and version 2 to the helper, and keeps only the application
     * context, so the repository holds no reference to the Activity or Service that created it.
     */
    public ReadingPlanRepository(Context context) {
        super(context, zipFileName, null, 2);
        this.contextRef = new WeakReference(context.getApplicationContext());
    }

    /**
     * The cursor is closed before the database, and each close has its own try block, so a failure
     * closing the cursor still lets the database close.
     */
    private void closeQuietly(SQLiteDatabase db, Cursor cursor) {
        try {
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            // Ignored
        }
        try {
            if (db != null) db.close();
        } catch (Exception e) {
            // Ignored
        }
    }

    private Context getContext() {
        return this.contextRef != null ? (Context)this.contextRef.get() : null;
    }

    /**
     * ATTACH belongs to a single connection, so every method attaches the plans file again after
     * opening the database. With no context nothing is attached, and queries on planos_estudos
     * tables then fail with a SQLiteException that the callers swallow.
     */
    private void attachPlansDatabase(SQLiteDatabase db) {
        Context context = getContext();
        if (context == null) return;
        String plansDbPath = context.getApplicationInfo().dataDir + "/mp3/planos_estudos.mp3";
        this.attachDatabase(db, "planos_estudos", plansDbPath);
    }

    /**
     * Loads every chapter row of a plan's progress table into Plan objects, resolving each book id
     * through BookCatalog and turning it into a localized book name. On an error it returns
     * whatever rows were read before the failure.
     */
    private List readPlans(int planId, String tableName) {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            // The table name is concatenated into the SQL because SQLite cannot bind identifiers.
            // It is unqualified, so SQLite looks for it in the main database first and then in the
            // attached ones.
            cursor = db.rawQuery("SELECT id, id_livro, livro, capitulo, lido, dia, id_plano FROM " + tableName, null);
            Context context = this.getContext();
            // With no context the plain (non-catholic) book names are used.
            boolean isCatholic = context != null && LocaleUtils.isCatholic(context);
            String localeCode = getLocaleCode();
            while(cursor.moveToNext()) {
                Plan plan = new Plan();
                plan.id = cursor.getInt(cursor.getColumnIndex("id"));
                plan.bookId = BookCatalog.resolveBookId(context, cursor.getInt(cursor.getColumnIndex("id_livro")));
                // Builds the resource key, e.g. a catholic locale and bookId 5 give
                // "catholic_book5_name", otherwise "book5_name".
                String bookNameKey = (isCatholic ? "catholic_book" : "book") + plan.bookId + "_name";
                if (this.bookNames.containsKey(bookNameKey)) {
                    plan.BookDescription = (String)this.bookNames.get(bookNameKey);
                } else {
                    plan.BookDescription = ResourceUtils.getStringFromResourceName(context, bookNameKey, localeCode);
                    this.bookNames.put(bookNameKey, plan.BookDescription);
                }
                plan.chapter = cursor.getInt(cursor.getColumnIndex("capitulo"));
                // lido is stored as the text "true" or "false"; null or any other value reads as
                // unread.
                plan.isRead = "true".equals(cursor.getString(cursor.getColumnIndex("lido")));
                plan.day = cursor.getInt(cursor.getColumnIndex("dia"));
                plan.planId = cursor.getInt(cursor.getColumnIndex("id_plano"));
                list.add(plan);
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            showError(corruptException);
        } catch (SQLiteException throwable) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return list;
    }

    /**
     * Shows a localized "attention" alert that says the database could not be opened, using the
     * current locale code; with no context, or if the dialog fails, nothing is shown.
     */
    private void showError(final Exception ex) {
        Context context = getContext();
        if (context == null) return;
        String title = ResourceUtils.getStringFromResourceName(context, R.string.attention, getLocaleCode());
        String message = ResourceUtils.getStringFromResourceName(context, R.string.error_opening_database, getLocaleCode());
        try {
            DialogHelper.showAlertDialog(context, title, message);
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Sets the plan row active, stamps data_inicio with the current epoch milliseconds and clears
     * the custom duration and the last book and chapter read. It leaves the plan's chapter table
     * alone; startReadingPlan resets that afterwards.
     */
    private void markPlanActive(int planId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            long startDate = System.currentTimeMillis();
            synchronized(this.lock) {
                String sql = "UPDATE planos_estudos.plano_leitura SET ativo = 'true', data_inicio = ?, duracao_dias_customizado = null, ultimo_livro_lido = null, ultimo_capitulo_lido = null WHERE id = ?";
                SQLiteStatement stmt = db.compileStatement(sql);
                try {
                    stmt.bindLong(1, startDate);
                    stmt.bindLong(2, planId);
                    stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Builds the store on first use; it returns null when no context is left to build it from.
     */
    private PreferenceStore getPreferences() {
        if (this.prefs == null) {
            Context context = this.getContext();
            if (context != null) {
                this.prefs = new PreferenceStore(context);
            }
        }
        return this.prefs;
    }

    /**
     * Attaches the file at dbFilePath under dbAlias. It returns without doing anything when an
     * argument is null, the alias is empty, or the path is not an existing regular file.
     */
    private void attachDatabase(SQLiteDatabase db, String dbAlias, String dbFilePath) {
        if (db == null || dbFilePath == null || dbAlias == null || dbAlias.isEmpty()) {
            return;
        }
        try {
            File dbFile = new File(dbFilePath);
            if (!dbFile.exists() || !dbFile.isFile()) {
                return;
            }
            // SQLite accepts both the file name and the alias of ATTACH as bound parameters, so
            // neither is spliced into the SQL text.
            String sql = "ATTACH DATABASE ? AS ?";
            synchronized(this.lock) {
                SQLiteStatement stmt = db.compileStatement(sql);
                try {
                    stmt.bindString(1, dbFilePath);
                    stmt.bindString(2, dbAlias);
                    stmt.execute();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (Exception exception) {
            // Ignored
        }
    }

    /**
     * Mirror of markPlanActive: it sets ativo to 'false' and nulls the start date, the custom
     * duration and the last-read position for the given plan id.
     */
    private void markPlanInactive(int planId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            synchronized(this.lock) {
                String sql = "UPDATE planos_estudos.plano_leitura SET ativo = 'false', data_inicio = null, duracao_dias_customizado = null, ultimo_livro_lido = null, ultimo_capitulo_lido = null WHERE id = ?";
                SQLiteStatement stmt = db.compileStatement(sql);
                try {
                    stmt.bindLong(1, (long)planId);
                    stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Returns every row of plano_leitura as a ReadingPlan, including the background image. It
     * returns an empty list when there is no context.
     */
    public List getAllPlans() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Context context = this.getContext();
            if (context == null) {
                return list;
            }
            db = this.getWritableDatabase();
            // Attaches the same file as attachPlansDatabase, but reuses the context already
            // checked above.
            this.attachDatabase(db, "planos_estudos", context.getApplicationInfo().dataDir + "/mp3/planos_estudos.mp3");
            cursor = db.rawQuery("SELECT id, titulo, subtitulo, duracao_dias, duracao_dias_customizado, total_capitulos, capitulos_por_dia, data_inicio, ultimo_livro_lido, ultimo_capitulo_lido, nome_tabela, ativo, imagem_fundo FROM planos_estudos.plano_leitura", null);
            while(cursor.moveToNext()) {
                ReadingPlan plan = new ReadingPlan();
                plan.id = cursor.getInt(cursor.getColumnIndex("id"));
                plan.titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                plan.subtitulo = cursor.getString(cursor.getColumnIndex("subtitulo"));
                plan.duracaoDias = cursor.getInt(cursor.getColumnIndex("duracao_dias"));
                plan.duracaoDiasCustomizado = cursor.getInt(cursor.getColumnIndex("duracao_dias_customizado"));
                plan.totalCapitulos = cursor.getInt(cursor.getColumnIndex("total_capitulos"));
                plan.capitulosDia = cursor.getInt(cursor.getColumnIndex("capitulos_por_dia"));
                plan.dataInicio = cursor.getLong(cursor.getColumnIndex("data_inicio"));
                plan.ultimoLivroLido = cursor.getInt(cursor.getColumnIndex("ultimo_livro_lido"));
                plan.ultimoCapituloLido = cursor.getInt(cursor.getColumnIndex("ultimo_capitulo_lido"));
                plan.nomeTabela = cursor.getString(cursor.getColumnIndex("nome_tabela"));
                plan.isAtivo = "true".equals(cursor.getString(cursor.getColumnIndex("ativo")));
                plan.backgroundImage = cursor.getString(cursor.getColumnIndex("imagem_fundo"));
                // For a catholic locale, the plan with id 2 is left out; e.g. rows with ids 1, 2
                // and 3 yield plans 1 and 3 for a catholic user and all three otherwise.
                if (!LocaleUtils.isCatholic(context) || plan.id != 2) {
                    list.add(plan);
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return list;
    }

    /**
     * Order matters: the plan row is switched on first, and then every chapter of its table is
     * reset to unread, so a restarted plan begins with no progress. Any exception is swallowed.
     */
    public void startReadingPlan(int planId) {
        try {
            String tableName = this.getTableName(planId);
            if (tableName != null) {
                this.markPlanActive(planId);
                // Goes through setTableRead, which names the table without the planos_estudos
                // prefix.
                this.setTableRead(tableName, false);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Same mapping as getAllPlans, but only rows whose ativo text is 'true'; plan 2 is not
     * filtered out by locale here.
     */
    public List getActivePlans() {
        ArrayList list = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Context context = this.getContext();
            if (context == null) {
                return list;
            }
            db = this.getWritableDatabase();
            this.attachDatabase(db, "planos_estudos", context.getApplicationInfo().dataDir + "/mp3/planos_estudos.mp3");
            cursor = db.rawQuery("SELECT id, titulo, subtitulo, duracao_dias, duracao_dias_customizado, total_capitulos, capitulos_por_dia, data_inicio, ultimo_livro_lido, ultimo_capitulo_lido, nome_tabela, ativo, imagem_fundo FROM planos_estudos.plano_leitura WHERE ativo = 'true'", null);
            while(cursor.moveToNext()) {
                ReadingPlan plan = new ReadingPlan();
                plan.id = cursor.getInt(cursor.getColumnIndex("id"));
                plan.titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                plan.subtitulo = cursor.getString(cursor.getColumnIndex("subtitulo"));
                plan.duracaoDias = cursor.getInt(cursor.getColumnIndex("duracao_dias"));
                plan.duracaoDiasCustomizado = cursor.getInt(cursor.getColumnIndex("duracao_dias_customizado"));
                plan.totalCapitulos = cursor.getInt(cursor.getColumnIndex("total_capitulos"));
                plan.capitulosDia = cursor.getInt(cursor.getColumnIndex("capitulos_por_dia"));
                plan.dataInicio = cursor.getLong(cursor.getColumnIndex("data_inicio"));
                plan.ultimoLivroLido = cursor.getInt(cursor.getColumnIndex("ultimo_livro_lido"));
                plan.ultimoCapituloLido = cursor.getInt(cursor.getColumnIndex("ultimo_capitulo_lido"));
                plan.nomeTabela = cursor.getString(cursor.getColumnIndex("nome_tabela"));
                plan.isAtivo = "true".equals(cursor.getString(cursor.getColumnIndex("ativo")));
                plan.backgroundImage = cursor.getString(cursor.getColumnIndex("imagem_fundo"));
                list.add(plan);
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return list;
    }

    /**
     * Unlike markPlanActive, this only moves data_inicio to now, in epoch milliseconds, and leaves
     * the active flag and the reading progress as they are.
     */
    public void setPlanStartDate(int planId) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            long startDate = System.currentTimeMillis();
            synchronized(this.lock) {
                String sql = "UPDATE planos_estudos.plano_leitura SET data_inicio = ? WHERE id = ?";
                SQLiteStatement stmt = db.compileStatement(sql);
                try {
                    stmt.bindLong(1, startDate);
                    stmt.bindLong(2, planId);
                    stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Looks up the plan's progress table and reads all its chapter rows; it returns an empty list
     * only when getTableName returns null.
     */
    public List getPlanReadings(int planId) {
        String tableName = this.getTableName(planId);
        return tableName != null ? this.readPlans(planId, tableName) : new ArrayList();
    }

    /**
     * Sets lido to "true" or "false" on every row of the plan's table that matches the book and
     * chapter; if no row matches, nothing changes and no error is raised.
     */
    public void setChapterRead(int planId, int bookId, int chapter, boolean read) {
        SQLiteDatabase db = null;
        try {
            String tableName = this.getTableName(planId);
            if (tableName == null) {
                return;
            }
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            // The table name from plano_leitura is concatenated and qualified with the alias; the
            // book, chapter and flag are bound.
            String sql = "UPDATE planos_estudos." + tableName + " SET lido = ? WHERE id_livro = ? AND capitulo = ?";
            synchronized(this.lock) {
                SQLiteStatement stmt = db.compileStatement(sql);
                try {
                    stmt.bindString(1, read ? "true" : "false");
                    stmt.bindLong(2, bookId);
                    stmt.bindLong(3, chapter);
                    stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Always returns a ReadingPlan object: when no row matches, or on an error, its fields keep
     * their default values. imagem_fundo is not selected, so backgroundImage stays unset here.
     */
    public ReadingPlan getPlan(int planId) {
        ReadingPlan plan = new ReadingPlan();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            cursor = db.rawQuery("SELECT id, titulo, subtitulo, duracao_dias, duracao_dias_customizado, total_capitulos, capitulos_por_dia, data_inicio, ultimo_livro_lido, ultimo_capitulo_lido, nome_tabela, ativo FROM planos_estudos.plano_leitura WHERE id = ?", new String[] { String.valueOf(planId) });
            if (cursor.moveToNext()) {
                plan.id = cursor.getInt(cursor.getColumnIndex("id"));
                plan.titulo = cursor.getString(cursor.getColumnIndex("titulo"));
                plan.subtitulo = cursor.getString(cursor.getColumnIndex("subtitulo"));
                plan.duracaoDias = cursor.getInt(cursor.getColumnIndex("duracao_dias"));
                plan.duracaoDiasCustomizado = cursor.getInt(cursor.getColumnIndex("duracao_dias_customizado"));
                plan.totalCapitulos = cursor.getInt(cursor.getColumnIndex("total_capitulos"));
                plan.capitulosDia = cursor.getInt(cursor.getColumnIndex("capitulos_por_dia"));
                plan.dataInicio = cursor.getLong(cursor.getColumnIndex("data_inicio"));
                plan.ultimoLivroLido = cursor.getInt(cursor.getColumnIndex("ultimo_livro_lido"));
                plan.ultimoCapituloLido = cursor.getInt(cursor.getColumnIndex("ultimo_capitulo_lido"));
                plan.nomeTabela = cursor.getString(cursor.getColumnIndex("nome_tabela"));
                plan.isAtivo = "true".equals(cursor.getString(cursor.getColumnIndex("ativo")));
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException throwable) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return plan;
    }

    /**
     * Returns true only when a matching row exists and its lido text is exactly "true"; a missing
     * table name, a missing row or an error all give false.
     */
    public boolean isChapterRead(int planId, int bookId, int chapter) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean read = false;
        try {
            String tableName = this.getTableName(planId);
            if (tableName == null) {
                return false;
            }
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            cursor = db.rawQuery("SELECT es.lido FROM planos_estudos." + tableName + " es WHERE es.id_livro = ? AND es.capitulo = ?", new String[] { String.valueOf(bookId), String.valueOf(chapter) });
            if (cursor.moveToNext()) {
                read = "true".equals(cursor.getString(cursor.getColumnIndex("lido")));
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException throwable) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return read;
    }

    /**
     * Returns the cached name when present; otherwise it reads nome_tabela from plano_leitura. It
     * returns "" when no row matches or a query fails, and that result is not cached, so a later
     * call queries again.
     */
    public String getTableName(int planId) {
        String tableName = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if (this.tableNames.containsKey(planId)) {
                // A cache hit returns before any database is opened; the finally block then closes
                // nothing, because both handles are still null.
                return (String)this.tableNames.get(planId);
            }
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            cursor = db.rawQuery("SELECT pl.nome_tabela FROM planos_estudos.plano_leitura pl WHERE pl.id = ?", new String[] { String.valueOf(planId) });
            if (cursor.moveToNext()) {
                tableName = cursor.getString(cursor.getColumnIndex("nome_tabela"));
                this.tableNames.put(planId, tableName);
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException throwable) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return tableName;
    }

    /**
     * Uses the TRANSLATION_LOCALE_CODE preference, defaulting to the device locale code, and falls
     * back to "pt" when no context is left.
     */
    @Override
    public String getLocaleCode() {
        Context context = this.getContext();
        return context != null ? this.getPreferences().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDeviceLocaleCode(context)) : "pt";
    }

    /**
     * Reads the ativo text for one plan; a missing row or an error gives false.
     */
    public boolean isPlanActive(int planId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            cursor = db.rawQuery("SELECT ativo FROM planos_estudos.plano_leitura WHERE id = ?", new String[] { String.valueOf(planId) });
            if (cursor.moveToNext()) {
                result = "true".equals(cursor.getString(cursor.getColumnIndex("ativo")));
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException throwable) {
            // Ignored
        } finally {
            this.closeQuietly(db, cursor);
        }
        return result;
    }

    /**
     * Same order as startReadingPlan: the plan row is switched off and its dates and progress
     * fields are cleared, then every chapter is marked unread.
     */
    public void stopReadingPlan(int planId) {
        try {
            String tableName = this.getTableName(planId);
            if (tableName != null) {
                this.markPlanInactive(planId);
                this.setTableRead(tableName, false);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Clears and nulls both caches, clears and drops the context reference and drops the
     * preference store. Afterwards getContext returns null and getLocaleCode answers "pt".
     */
    public void clearCaches() {
        try {
            if (this.tableNames != null) {
                this.tableNames.clear();
                this.tableNames = null;
            }
            if (this.bookNames != null) {
                this.bookNames.clear();
                this.bookNames = null;
            }
            if (this.contextRef != null) {
                this.contextRef.clear();
                this.contextRef = null;
            }
            if (this.prefs != null) {
                this.prefs = null;
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Sets lido on every row of the named table, with no WHERE clause; a null name returns at
     * once.
     */
    public void setTableRead(String tableName, boolean read) {
        if (tableName == null) return;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            this.attachPlansDatabase(db);
            // The name is used exactly as given, without the planos_estudos prefix, so SQLite
            // resolves it by searching the main database and then the attached ones.
            String sql = "UPDATE " + tableName + " SET lido = ?";
            synchronized(this.lock) {
                SQLiteStatement stmt = db.compileStatement(sql);
                try {
                    stmt.bindString(1, read ? "true" : "false");
                    stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
            }
        } catch (SQLiteDatabaseCorruptException corruptException) {
            this.showError(corruptException);
        } catch (SQLiteException exception) {
            // Ignored
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }
}
