/*
 * Drives the dashboard's studies, hymn, topics and self-help dialogs under Robolectric and checks
 * the screens they lead to. Dictionaries and hymn books are downloaded or unzipped into the app's
 * mp3 folder, then opened, filtered, paged and shared. Deleting a book must keep its favourite
 * ids. The helpers chain together: dialogList taps an icon and lays out the newest dialog's list
 * so its rows exist as children, follow builds whichever activity was started next, and
 * deleteFromTheDialog removes a book's file through that list. State passes between steps only
 * through the rule's preferences, the data folder and the started-activity queue.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.open;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.press;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.tap;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;

import contentserver.ContentServer;
import contentserver.ContentServerRule;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Studies, hymn books, topics and self-help, reached from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StudiesTest {

    /**
     * Its prefs are written before the dashboard opens, and its folder is where unzip reads the
     * sample archives from.
     */
    @Rule
    public ContentServerRule content = new ContentServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void studyDictionaryDownloadsOpensFiltersAndIsDeletedKeepingItsFavourites() throws Exception {
        // With the user language set to pt, the first row of the studies dialog is the Portuguese
        // glossary, as the next assertion checks.
        content.prefs.putString("userlanguage", "pt");
        DashboardActivity dashboard = open();
        // dialogList lays the list out first; without that, getChildAt(0) would return null.
        ListView studies = dialogList(dashboard, R.drawable.ic_studies);
        assertEquals("Glossário Bíblico", ((TextView) studies.getChildAt(0).findViewById(R.id.Book_ID)).getText().toString());
        // The glossary is not on the device yet. deleteFromTheDialog later finds its file, so this
        // click is what fetched it before DictionaryActivity was started.
        studies.performItemClick(studies.getChildAt(0), 0, 0);
        Activity dictionary = follow(DictionaryActivity.class);
        ListView entries = dictionary.findViewById(R.id.searchable_list_view);
        // The sample glossary has three entries; typing one entry's exact title must leave exactly
        // one.
        assertEquals(3, entries.getAdapter().getCount());
        ((EditText) dictionary.findViewById(R.id.searchable_list_search)).setText("Amém"); // the entry's own title, accents and all
        // The count is read only after settle, so the filter has had time to apply.
        settle(500);
        assertEquals(1, entries.getAdapter().getCount());

        // The favourite is set straight through the repository, before the first delete, so the
        // check after reopening shows it survived.
        new DictionaryRepository(app, "glossario_pt").setFavorite(2, true);
        deleteFromTheDialog(dashboard, R.drawable.ic_studies, "glossario_pt");
        studies = dialogList(dashboard, R.drawable.ic_studies);
        studies.performItemClick(studies.getChildAt(0), 0, 0);
        follow(DictionaryActivity.class);
        // After the file was deleted and fetched again by the click above, the one favourite is
        // still there.
        assertEquals(1, new DictionaryRepository(app, "glossario_pt").getFavorites().size());

        // deleted again with one more favourite, it keeps both
        new DictionaryRepository(app, "glossario_pt").setFavorite(3, true);
        deleteFromTheDialog(dashboard, R.drawable.ic_studies, "glossario_pt");
        // getFavoriteIds gives the ids in parentheses, comma separated: id 2 from before the first
        // delete and id 3 from before this one.
        assertEquals("(2,3)", new DictionaryRepository(app, "glossario_pt").getFavoriteIds("glossario_pt"));
    }

    @Test
    public void entryShowsPagesMarksSharesAndOpensFromTheFavourites() throws Exception {
        // Putting the English glossary on the device means the first studies row opens it without
        // a download.
        unzip("dictionaries/glossary_en.jpg");
        ListView studies = dialogList(open(), R.drawable.ic_studies);
        studies.performItemClick(studies.getChildAt(0), 0, 0);
        Activity dictionary = follow(DictionaryActivity.class);
        ((ListView) dictionary.findViewById(R.id.searchable_list_view)).performItemClick(null, 0, 0);
        Activity entry = follow(DictionaryDetailActivity.class);
        TextView text = entry.findViewById(R.id.contentTextView);
        TextView page = entry.findViewById(R.id.paginationView);
        // The shown text is the title, a blank line, then the definition.
        assertEquals("Amen\n\nSo be it.", text.getText().toString());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.pictureView).getVisibility());
        // From page 1, next goes to 2 and two presses of previous stop at 1 again, so previous on
        // the first page stays there rather than wrapping to 3.
        assertEquals("1 of 3", page.getText().toString());
        entry.findViewById(R.id.nextButton).performClick();
        assertEquals("Hallelujah\n\nPraise the LORD.", text.getText().toString());
        entry.findViewById(R.id.previousButton).performClick();
        entry.findViewById(R.id.previousButton).performClick();
        assertEquals("1 of 3", page.getText().toString());

        float size = text.getTextSize();
        entry.findViewById(R.id.fontIncreaseButton).performClick();
        assertTrue(text.getTextSize() > size);
        // The favourite button marks the entry on screen, Amen, giving one favourite for this
        // table.
        entry.findViewById(R.id.favoriteButton).performClick();
        assertEquals(1, new DictionaryRepository(app, "glossary_en").getFavorites().size());

        // A fake mail app is registered for plain-text ACTION_SEND so the share dialog has a row
        // to pick.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        entry.findViewById(R.id.shareButton).performClick();
        // The share dialog lists the resolved apps. Picking row 0 starts a send intent whose
        // EXTRA_TEXT must carry the definition.
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        String shared = shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("So be it."));

        ((ListView) dictionary.findViewById(R.id.list_nav_items)).performItemClick(null, 1, 1);
        ListView favourites = follow(DictionaryFavoritesActivity.class).findViewById(R.id.listView);
        // The only favourite is Amen, so its row reopens that entry.
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        entry = follow(DictionaryDetailActivity.class);
        assertEquals("Amen\n\nSo be it.", ((TextView) entry.findViewById(R.id.contentTextView)).getText().toString());
    }

    @Test
    public void hymnBookDownloadsOpensItsHymnsAndIsDeletedKeepingItsFavourites() throws Exception {
        // Only the glossary is unzipped. The hymn book is still fetched by the click below, as the
        // file check in deleteFromTheDialog later shows.
        unzip("dictionaries/glossary_en.jpg");
        DashboardActivity dashboard = open();
        ListView hymns = dialogList(dashboard, R.drawable.ic_hymn);
        assertEquals("Hymns", ((TextView) hymns.getChildAt(0).findViewById(R.id.Book_ID)).getText().toString());
        hymns.performItemClick(hymns.getChildAt(0), 0, 0);
        // Hymn books open in the same DictionaryActivity as the glossaries.
        Activity book = follow(DictionaryActivity.class);
        ((ListView) book.findViewById(R.id.searchable_list_view)).performItemClick(null, 0, 0);
        String hymn = ((TextView) follow(DictionaryDetailActivity.class).findViewById(R.id.contentTextView)).getText().toString();
        // A hymn's text starts with its number, a dash and its title, then a blank line and the
        // first verse.
        assertTrue(hymn, hymn.startsWith("1 - Amazing Grace\n\nAmazing grace!"));

        // a second delete on the same dashboard keeps the second book's favourites
        new DictionaryRepository(app, "hymns_en").setFavorite(1, true);
        // The glossary is deleted first so that the hymn book's delete is the second one on this
        // same dashboard; "(1)" shows id 1 was kept.
        deleteFromTheDialog(dashboard, R.drawable.ic_studies, "glossary_en");
        deleteFromTheDialog(dashboard, R.drawable.ic_hymn, "hymns_en");
        assertEquals("(1)", new DictionaryRepository(app, "hymns_en").getFavoriteIds("hymns_en"));
    }

    @Test
    public void topicsListTheirVersesAndAVerseOpensTheBibleThere() throws Exception {
        // The one-argument tap opens the dashboard itself before tapping the icon.
        tap(R.drawable.ic_topics);
        ListView topics = follow(ListOfListActivity.class).findViewById(R.id.searchable_list_view);
        // There are two sample topics. Filtering by "Criação" leaves one, whose two verses are
        // listed next.
        assertEquals(2, topics.getAdapter().getCount());
        ((EditText) topics.getRootView().findViewById(R.id.searchable_list_search)).setText("Criação");
        settle(500);
        assertEquals(1, topics.getAdapter().getCount());
        topics.performItemClick(null, 0, 0);
        ListView verses = follow(ListOfList2Activity.class).findViewById(R.id.listView);
        assertEquals(2, verses.getAdapter().getCount());
        verses.performItemClick(verses.getAdapter().getView(0, null, verses), 0, 0);
        Activity bible = follow(MainActivity.class);
        // The first verse of that topic opens the reader at Gênesis chapter 1.
        assertEquals("Gênesis", ((Button) bible.findViewById(R.id.bookButton)).getText().toString());
        assertEquals("1", ((Button) bible.findViewById(R.id.chapterBtn)).getText().toString());
    }

    @Test
    public void selfHelpIsDownloadedTheFirstTimeThenListsItsTopics() throws Exception {
        DashboardActivity dashboard = open();
        // The first click on row 0 only fetches the self-help database, so the test waits for its
        // file before clicking again.
        dialogList(dashboard, R.drawable.ic_self_help).performItemClick(null, 0, 0);
        File db = new File(app.getApplicationInfo().dataDir + "/mp3/autoajudabiblia.mp3");
        waitFor(db::exists);
        // With the file present, the same click opens the topic list, which has two topics.
        dialogList(dashboard, R.drawable.ic_self_help).performItemClick(null, 0, 0);
        ListView topics = follow(ListOfListActivity.class).findViewById(R.id.searchable_list_view);
        assertEquals(2, topics.getAdapter().getCount());
    }

    @Test
    public void selfHelpWritesToTheDeveloper() {
        // Row 1 starts an activity whose EXTRA_INTENT is the ACTION_SENDTO mail, checked for its
        // first address and its subject string.
        dialogList(open(), R.drawable.ic_self_help).performItemClick(null, 1, 1);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("prayer@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.ask_for_prayer), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Long-presses the first book of the dashboard dialog and confirms the delete. */
    private void deleteFromTheDialog(DashboardActivity dashboard, int icon, String table) {
        // The file must exist before the delete, so a book that was never fetched fails here
        // instead of passing the final check.
        File db = new File(app.getApplicationInfo().dataDir + "/mp3/" + table + ".mp3");
        assertTrue(db.exists());
        ListView list = dialogList(dashboard, icon);
        // The listener is called directly with the laid-out first child, because performItemClick
        // only covers short clicks.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // BUTTON_NEGATIVE is the confirming button in this dialog, as the missing file afterwards
        // shows.
        press((AlertDialog) ShadowDialog.getLatestDialog(), Dialog.BUTTON_NEGATIVE);
        assertFalse(db.exists());
    }

    /** Taps the dashboard icon; returns the list of the dialog it opens, laid out. */
    private static ListView dialogList(DashboardActivity dashboard, int icon) {
        tap(dashboard, icon);
        // The settle comes before the dialog is read, so the list shown is the newest dialog's,
        // filled in.
        settle(1000);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_0);
        // measure with spec 0 (unspecified) and a 1000 by 2000 layout make the ListView create
        // child rows for getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Waits for the screen that was started, checks it and builds it. */
    private Activity follow(Class<? extends Activity> screen) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // setup() runs the activity through create, start and resume, and the settle after it lets
        // background loading fill its views.
        Activity activity = Robolectric.buildActivity(screen, next(screen)).setup().get();
        settle(1000);
        return activity;
    }

    private void unzip(String download) throws Exception {
        File folder = new File(app.getApplicationInfo().dataDir, "mp3");
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(ContentServer.DEFAULT_FOLDER, download)))) {
            // Only the archive's first entry is copied, under its own name; Files.copy fails if
            // that file already exists, so an archive can be unzipped once per test.
            Files.copy(zip, new File(folder, zip.getNextEntry().getName()).toPath());
        }
    }
}
