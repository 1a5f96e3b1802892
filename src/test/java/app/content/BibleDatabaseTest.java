package app.content;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingProgress;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BibleDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The user database (auxiliar.mp3) with Genesis and Matthew, and a translation with three verses of Genesis and one of Matthew. */
    @Before
    public void createDatabases() {
        File mp3 = new File(context.getApplicationInfo().dataDir, "mp3");
        mp3.mkdirs();
        SQLiteDatabase user = SQLiteDatabase.openOrCreateDatabase(new File(mp3, "auxiliar.mp3"), null);
        user.execSQL("CREATE TABLE Livro (id INTEGER, sigla TEXT, titulo TEXT, testamento TEXT)");
        user.execSQL("INSERT INTO Livro VALUES (1, 'Gn', 'Gênesis', 'AT'), (40, 'Mt', 'Mateus', 'NT')");
        user.execSQL("CREATE TABLE versiculo_compl (id INTEGER PRIMARY KEY, id_livro INTEGER, capitulo INTEGER,"
                + " numero INTEGER, lido TEXT, marcado TEXT, cor_marcacao INTEGER, favorito TEXT, anotacao TEXT)");
        user.close();
        File translation = new File(mp3, "pt_alm.mp3");
        SQLiteDatabase verses = SQLiteDatabase.openOrCreateDatabase(translation, null);
        verses.execSQL("CREATE TABLE versiculo (id INTEGER, id_livro INTEGER, capitulo INTEGER, numero INTEGER, texto TEXT)");
        verses.execSQL("INSERT INTO versiculo VALUES (1, 1, 1, 1, 'No princípio'), (2, 1, 1, 2, 'A terra era'),"
                + " (3, 1, 2, 1, 'Assim'), (4, 40, 1, 1, 'Livro da genealogia')");
        verses.close();
        new PreferenceStore(context).putString("TRANSLATION_DB_VERSE_FILE_PATH", translation.getPath());
    }

    @Test
    public void chapterVersesComeNumberedWithTheirBook() {
        List<BibleVerse> chapter = new BibleDatabase(context).getChapterVerses(1, 1);
        assertEquals(2, chapter.size());
        assertEquals("1. No princípio", chapter.get(0).getVerse());
        assertEquals("2. A terra era", chapter.get(1).getVerse());
        assertEquals("Gênesis", chapter.get(1).getBookName());
    }

    @Test
    public void readingProgressCountsChaptersReadPerTestament() {
        BibleDatabase database = new BibleDatabase(context);
        database.setChapterRead(1, 2, true);
        ReadingProgress progress = database.getReadingProgress();
        assertEquals(2, progress.getTotalOldChapters());
        assertEquals(1, progress.getTotalOldChaptersRead());
        assertEquals(1, progress.getTotalNewChapters());
        assertEquals(0, progress.getTotalNewChaptersRead());
        assertEquals("50.00%", progress.getOtPercentage());
    }
}
