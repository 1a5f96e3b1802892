/*
 * Drives the reader, MainActivity, on the shipped sample translation. Each test sets preferences,
 * opens the reader through the dashboard's read icon with openReader, and acts on verse rows and
 * buttons. It then checks both the screen and what BibleDatabase stored. Settings are changed by
 * building SetupActivity and clicking its switches, and the next reader that is opened picks them
 * up. Reopening the reader is how a test sees what was persisted. The helpers lay the verse list
 * out at a fixed size so its rows exist, and they run the main looper until asynchronous work such
 * as speech has happened.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bible.select.ChapterSelectFragment;
import app.bible.select.VerseSelectFragment;

import app.content.BibleDatabase;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.model.HistoricItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Reading the Bible: the chapter screen reached from the dashboard, on the shipped sample translation. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Set afresh in setUp, since Robolectric gives each test its own application.
     */
    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // so did the file provider's folders
    }

    @Test
    public void readerOpensAtTheSavedChapterAndTurnsAcrossBookEnds() {
        // Stores book 2, chapter 1 (Exodus 1) as the position the reader opens at.
        prefs.putInt("BOOK_ID", 2);
        prefs.putInt("CHAPTER_NUMBER", 1);
        MainActivity reader = openReader();
        assertHeading(reader, "Êxodo", "1");
        assertEquals("1. Estes, pois, são os nomes dos filhos de Israel, que entraram no Egito com Jacó; cada um entrou com sua casa:",
                verseText(reader, 0));

        waitForDoubleClickGuard(); // the buttons ignore clicks within 200 ms of opening
        // Previous from Exodus 1 crosses the book boundary back to Genesis 1, and that visit
        // becomes the newest history entry.
        reader.findViewById(R.id.previousChapterBtn).performClick();
        assertHeading(reader, "Gênesis", "1");
        // While titles are shown, the first row starts with a section title rather than verse 1;
        // the last check of this test shows the opposite.
        assertTrue(verseText(reader, 0).startsWith("A criação"));
        assertLastVisit(1, 1);

        waitForDoubleClickGuard();
        // Next crosses forward again, so history now starts with book 2, chapter 1.
        reader.findViewById(R.id.nextChapterBtn).performClick();
        assertHeading(reader, "Êxodo", "1");
        assertLastVisit(2, 1);

        settingsSwitch(R.id.settings_sw6); // remove titles
        prefs.putInt("BOOK_ID", 1);
        prefs.putInt("CHAPTER_NUMBER", 1);
        // With titles removed, the first row of Genesis 1 is verse 1 itself.
        assertEquals("1. No princípio, criou Deus os céus e a terra.", verseText(openReader(), 0));
    }

    @Test
    public void bookAndChapterButtonsFindAPassageAndTheReaderOpensThere() {
        MainActivity reader = openReader();
        reader.findViewById(R.id.bookButton).performClick();
        // The book button starts the selection screen, which opens on tab 0, the book list.
        Intent select = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectBookChapterVerseTabActivity.class.getName(), select.getComponent().getClassName());
        SelectBookChapterVerseTabActivity tabs = Robolectric.buildActivity(SelectBookChapterVerseTabActivity.class, select).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        ((EditText) tabs.findViewById(R.id.searchVerseFragmentEditTextFieldId)).setText("salmo");
        ListView books = tabs.findViewById(R.id.selectTranslationFragmentListViewId);
        // The list has no children until it is measured and laid out; the text salmo leaves a
        // single book.
        books.measure(0, 0);
        books.layout(0, 0, 1080, 2000);
        assertEquals(1, books.getAdapter().getCount());
        books.performItemClick(books.getChildAt(0), 0, 0);
        settle(100);
        // Picking the book moves the pager to tab 1, the chapters.
        assertEquals(1, pager.getCurrentItem());

        // Chapter and verse buttons use their number as view id, so id 23 is chapter 23 and id 4
        // is verse 4, which starts the reader.
        page(tabs, ChapterSelectFragment.class).findViewById(23).performClick();
        settle(100);
        assertEquals(2, pager.getCurrentItem());
        page(tabs, VerseSelectFragment.class).findViewById(4).performClick();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), read.getComponent().getClassName());

        reader = Robolectric.buildActivity(MainActivity.class, read).setup().get();
        assertHeading(reader, "Salmos", "23");
        // Rows count from 0, so position 3 holds verse 4.
        assertTrue(verseText(reader, 3).startsWith("4. Ainda que eu andasse"));

        // the chapter button opens the chapters of the book being read
        prefs.putInt("BOOK_ID", 43);
        reader = openReader();
        // For the book being read, the chapter button opens straight on tab 1. A button exists for
        // chapter 3 but none for 23, so the buttons follow that book's chapter count.
        reader.findViewById(R.id.chapterBtn).performClick();
        tabs = Robolectric.buildActivity(SelectBookChapterVerseTabActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(page(tabs, ChapterSelectFragment.class).findViewById(3) instanceof Button);
        assertEquals(null, page(tabs, ChapterSelectFragment.class).findViewById(23));
    }

    /** The view of the tab's page that the pager shows (the pager keeps the fragments under their tags). */
    private static View page(SelectBookChapterVerseTabActivity tabs, Class<?> type) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void fontAndScreenModeRestyleTheVerses() {
        // Starts at 30, and each press moves FONT_SIZE by 2: 30 → 32, then two decreases give 28.
        prefs.putFloat("FONT_SIZE", 30);
        MainActivity reader = openReader();
        verseText(reader, 0);
        reader.findViewById(R.id.fontIncreaseButton).performClick();
        assertEquals(32, prefs.getFloat("FONT_SIZE", 0), 0);
        reader.findViewById(R.id.fontDecreaseButton).performClick();
        reader.findViewById(R.id.fontDecreaseButton).performClick();
        assertEquals(28, prefs.getFloat("FONT_SIZE", 0), 0);
        // Text size is in pixels, so dividing by scaledDensity gives back the stored 28 in sp,
        // within 0.01.
        assertEquals(28, verseView(reader, 1).getTextSize() / reader.getResources().getDisplayMetrics().scaledDensity, 0.01);

        reader.findViewById(R.id.fontButton).performClick();
        AlertDialog fonts = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView fontList = fonts.findViewById(R.id.fontDialog);
        // Position 7 of the font list is Georgia; picking it stores FONT_TYPE and closes the
        // dialog.
        fontList.performItemClick(null, 7, 7);
        assertEquals("Georgia", prefs.getString("FONT_TYPE", null));
        assertFalse(fonts.isShowing());

        reader.findViewById(R.id.screenModeButton).performClick();
        // One press stores mode 2, whose row background is 0xFFCCA17F; a second press gives white
        // text on a dark grey row. verseText is called after each press to lay the rows out again
        // in the new mode.
        assertEquals(2, prefs.getInt("SCREEN_MODE", -1));
        verseText(reader, 0);
        assertEquals(0xFFCCA17F, ((ColorDrawable) verseRow(reader, 1).getBackground()).getColor());
        reader.findViewById(R.id.screenModeButton).performClick();
        verseText(reader, 0);
        assertEquals(Color.WHITE, verseView(reader, 1).getCurrentTextColor());
        assertEquals(Color.DKGRAY, ((ColorDrawable) verseRow(reader, 1).getBackground()).getColor());
    }

    @Test
    public void fullScreenKeepScreenOnAndTheChapterMarkedReadCountsInTheProgress() {
        MainActivity reader = openReader();
        // The keep-screen-on flag is set before any setting changes and is cleared once switch sw7
        // has been pressed.
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Button markRead = reader.findViewById(R.id.markReadButton);
        markRead.performClick();
        assertEquals(reader.getString(R.string.lbl_marked_read), markRead.getText().toString());
        // Genesis 1 is counted among the old-testament chapters, so that total becomes 1.
        assertEquals(1, new BibleDatabase(app).getReadingProgress().getTotalOldChaptersRead());
        select(reader, 0);
        reader.findViewById(R.id.favoriteButton).performClick(); // a row of its own after the chapter's: it stays read

        settingsSwitch(R.id.settings_sw1); // full screen
        settingsSwitch(R.id.settings_sw7); // keep the screen on
        reader = openReader();
        assertEquals(View.GONE, reader.findViewById(R.id.mainBarLayout).getVisibility());
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        markRead = reader.findViewById(R.id.markReadButton);
        // The read mark is stored, so the reopened reader shows it, and pressing again brings the
        // count back to 0.
        assertEquals(reader.getString(R.string.lbl_marked_read), markRead.getText().toString());
        markRead.performClick();
        assertEquals(0, new BibleDatabase(app).getReadingProgress().getTotalOldChaptersRead());
    }

    @Test
    public void aChapterWithAFavouriteVerseMarkedReadAgainCountsOnce() {
        MainActivity reader = openReader();
        Button markRead = reader.findViewById(R.id.markReadButton);
        markRead.performClick();
        select(reader, 0);
        reader.findViewById(R.id.favoriteButton).performClick(); // a row of its own in the chapter
        markRead.performClick(); // unread
        markRead.performClick(); // read again
        // Unmarking and marking again, with a favourite stored for the same chapter, leaves the
        // count at 1 and not 2.
        assertEquals(1, new BibleDatabase(app).getReadingProgress().getTotalOldChaptersRead());
    }

    @Test
    public void readAloudGoesVerseByVerseHighlightingTheVerseBeingRead() {
        Button rate = Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.button6);
        rate.performClick();
        rate.performClick(); // 1.2 X
        // The shadow engine reports pt-BR as available, so the reader's language check can
        // succeed.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        MainActivity reader = openReader();
        verseText(reader, 0);
        // the speech engines report that they are ready: the reader's and the one that checks the language
        for (TextToSpeech engine : new TextToSpeech[] {reader.tts, ShadowTextToSpeech.getLastTextToSpeechInstance()}) {
            // Both shadow engines are brought to their ready state by calling their init listeners
            // with SUCCESS directly.
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        reader.findViewById(R.id.playButton).performClick();
        // the engine begins the first verse
        ShadowTextToSpeech speech = shadowOf(reader.tts);
        // runUntil runs one looper task at a time, so the first verse's light grey highlight can
        // be seen before the engine moves on; settle would run past that moment.
        runUntil(() -> background(reader, 0) == Color.LTGRAY);
        assertEquals(1, speech.getSpokenTextList().size());
        assertEquals("No princípio, criou Deus os céus e a terra.", speech.getLastSpokenText().trim());
        // The chosen rate of 1.2 reaches the engine as 120 in its parameter bundle.
        assertEquals(120, ((Bundle) ReflectionHelpers.getField(reader.tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        // it ends the verse: the next one is read, and so on to the end of the chapter
        runUntil(() -> speech.getSpokenTextList().size() == 2);
        // The first row turns white again once the second verse is spoken.
        assertEquals(Color.WHITE, background(reader, 0));
        settle(2000);
        // Two seconds of looper time let the rest of the chapter be spoken, five texts in all.
        assertEquals(5, speech.getSpokenTextList().size());
        assertTrue(speech.getSpokenTextList().get(1).trim().startsWith("E a terra era sem forma e vazia"));
        assertTrue(speech.getLastSpokenText().trim().startsWith("E Deus chamou à luz Dia"));
    }

    @Test
    public void favouriteAndNotesOfTheSelectedVersesAreStoredAndShown() {
        MainActivity reader = openReader();
        select(reader, 0);
        select(reader, 1);
        // Selecting rows shows the verse bar, and marking them as favourites stores the change and
        // hides the bar.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.verseSelectedBar).getVisibility());
        reader.findViewById(R.id.favoriteButton).performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.verseSelectedBar).getVisibility());
        List<BibleVerse> stored = new BibleDatabase(app).getChapterVerses(1, 1);
        // Only the two selected verses become favourites; the third is checked to be untouched.
        assertTrue(stored.get(0).isFavorited() && stored.get(1).isFavorited() && !stored.get(2).isFavorited());

        select(reader, 2);
        reader.findViewById(R.id.verseNoteButton).performClick();
        writeNote("Luz");
        // The note is saved on the selected verse, index 2 of the chapter's stored verses.
        assertEquals("Luz", new BibleDatabase(app).getChapterVerses(1, 1).get(2).getAnnotation());
        reader = openReader();
        // A reopened reader shows the note under its verse, with its own edit button.
        assertEquals("Luz", ((TextView) verseRow(reader, 2).findViewById(R.id.verse_annotation)).getText().toString());
        verseRow(reader, 2).findViewById(R.id.btnEditVerse).performClick(); // the note's own button edits it
        writeNote("A luz do primeiro dia");
        assertEquals("A luz do primeiro dia", new BibleDatabase(app).getChapterVerses(1, 1).get(2).getAnnotation());
        verseRow(reader, 2).findViewById(R.id.btnEditVerse).performClick();
        writeNote("");
        reader = openReader();
        // An empty note removes the annotation, so the row of a new reader hides the edit button.
        assertEquals(View.GONE, verseRow(reader, 2).findViewById(R.id.btnEditVerse).getVisibility());
    }

    @Test
    public void selectedVersesAreCopiedMarkedInEachColourAndUnmarked() {
        MainActivity reader = openReader();
        select(reader, 0);
        select(reader, 1);
        reader.findViewById(R.id.copyVersesButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the book and chapter, a blank line, and then each selected verse
        // numbered on its own line.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(
                "Gênesis 1\n\n1. No princípio, criou Deus os céus e a terra.\n2. E a terra era sem forma"));

        int[] swatches = {R.id.pinkTextColorButton, R.id.seagreenTextColorButton2};
        for (int i = 0; i < swatches.length; i++) {
            // Each pass selects its row first, so pink goes to verse 1 and seagreen to verse 2.
            select(reader, i);
            assertTrue(reader.findViewById(swatches[i]).isShown());
            reader.findViewById(swatches[i]).performClick();
        }
        // Stored colour numbers are one above the resource numbers: seagreen is stored as 20 and
        // drawn as mark_19, and pink as 2 and mark_01.
        assertEquals(reader.getColor(R.color.mark_19), ((ColorDrawable) verseRow(reader, 1).getBackground()).getColor()); // at once
        List<BibleVerse> stored = new BibleDatabase(app).getChapterVerses(1, 1);
        assertTrue(stored.get(0).isMarked() && stored.get(1).isMarked() && !stored.get(2).isMarked());
        assertEquals(2, stored.get(0).getMarkColor());
        assertEquals(20, stored.get(1).getMarkColor());
        reader = openReader();
        assertEquals(reader.getColor(R.color.mark_01), ((ColorDrawable) verseRow(reader, 0).getBackground()).getColor());

        select(reader, 0);
        // The outline button unmarks the selected verse and leaves the other one marked; a new
        // reader draws that row white.
        reader.findViewById(R.id.verseOutlineButton).performClick();
        stored = new BibleDatabase(app).getChapterVerses(1, 1);
        assertTrue(!stored.get(0).isMarked() && stored.get(1).isMarked());
        assertEquals(Color.WHITE, ((ColorDrawable) openReaderRow(0).getBackground()).getColor());
    }

    @Test
    public void selectedVersesAreSharedAsTextAndAsAudio() {
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "notes.app";
        notes.activityInfo.name = "notes.app.Send";
        // Registers one app that accepts plain-text sends, so the share dialog's app list has a
        // row to pick.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        MainActivity reader = openReader();
        shareAs(reader, 0); // text
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The send is addressed to the package that was picked.
        assertEquals("notes.app", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Gênesis 1\n\n1. No princípio, criou Deus os céus e a terra."));

        shareAs(reader, 3); // audio: the verse spoken into a file
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The synthesis result is set before onInit, so the file the reader asks for is reported
        // as written. The share then wraps an audio/wav intent with a stream in a chooser.
        shadowOf(engine).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settle(100);
        assertTrue(shadowOf(engine).getLastSynthesizeToFileText().contains("No princípio, criou Deus"));
        Intent audio = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/wav", audio.getType());
        assertTrue(audio.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void aShortVerseIsSharedToFacebookOnAPicture() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        // Installs a package under that name, with a target for image/jpeg sends, so the share
        // list offers it at position 4.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = facebook.packageName;
        share.activityInfo.name = "com.facebook.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), share);
        prefs.putInt("BOOK_ID", 2);
        prefs.putInt("CHAPTER_NUMBER", 1);
        MainActivity reader = openReader();
        select(reader, 1); // "Rúben, Simeão, Levi e Judá;"
        reader.findViewById(R.id.shareVersesButton).performClick();
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        ways.performItemClick(ways.getAdapter().getView(4, null, ways), 4, 4);
        Intent image = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        // The short verse goes out as a JPEG addressed to that package.
        assertEquals(facebook.packageName, image.getPackage());
    }

    @Test
    public void selectedVersesAreSharedOnAPlainOrAGalleryPicture() {
        MainActivity reader = openReader();
        shareAs(reader, 1); // on a new picture
        Intent next = shadowOf(app).getNextStartedActivity();
        // Position 1 starts the picture screen, with the verse text in MESSAGE_TO_SHARE.
        assertTrue(next.getStringExtra("MESSAGE_TO_SHARE").contains("1. No princípio"));
        ShareImageWithTextActivity plain = Robolectric.buildActivity(ShareImageWithTextActivity.class, next).setup().get();
        ImageView image = plain.findViewById(R.id.mainPictImageView);
        Object before = image.getDrawable();
        ((ViewGroup) plain.findViewById(R.id.colorsPainel)).getChildAt(3).performClick();
        // A colour in the panel replaces the picture's drawable, which is checked by identity.
        assertTrue(image.getDrawable() != before);
        assertSharedImage(plain);

        shareAs(reader, 2); // on a picture of the gallery
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), next.getComponent().getClassName());
        PictureGalleryActivity gallery = Robolectric.buildActivity(PictureGalleryActivity.class, next).setup().get();
        // The gallery fills its panel after it opens, so the looper runs until the panel has more
        // than one child.
        runUntil(() -> ((ViewGroup) gallery.findViewById(R.id.colorsPainel)).getChildCount() > 1);
        image = gallery.findViewById(R.id.mainPictImageView);
        before = image.getDrawable();
        ((ViewGroup) gallery.findViewById(R.id.colorsPainel)).getChildAt(5).performClick();
        assertTrue(image.getDrawable() != before);
        assertSharedImage(gallery);
    }

    @Test
    public void selectedVersesAreSharedOnAPhotoPickedFromThePhone() throws Exception {
        MainActivity reader = openReader();
        shareAs(reader, 2); // on a picture of the gallery
        PictureGalleryActivity gallery = Robolectric.buildActivity(PictureGalleryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ImageView image = gallery.findViewById(R.id.mainPictImageView);
        Object before = image.getDrawable();
        gallery.findViewById(R.id.pictPlusView).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        // A 300×200 JPEG written into the files folder is returned as the picker's result, and the
        // gallery loads it into its picture.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(image.getDrawable() != before);
    }

    /**
     * The share button starts a chooser around an image/jpeg send, and the plus button saves the
     * picture and shows the saved toast.
     */
    private void assertSharedImage(Activity screen) {
        screen.findViewById(R.id.fabShareImageMenu).performClick();
        Intent image = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        screen.findViewById(R.id.fabImagePlusMenu).performClick();
        assertEquals(screen.getString(br.com.apps.app.R.string.message_image_saved_to_gallery), ShadowToast.getTextOfLatestToast());
    }

    /** Selects the verse, presses share and picks the way at that position of the "share as" list. */
    private static void shareAs(MainActivity reader, int way) {
        select(reader, 0);
        reader.findViewById(R.id.shareVersesButton).performClick();
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        ways.performItemClick(ways.getAdapter().getView(way, null, ways), way, way);
    }

    /**
     * Reads from a new reader, so the check sees what was stored rather than the current screen.
     */
    private View openReaderRow(int position) {
        return verseRow(openReader(), position);
    }

    private static void select(MainActivity reader, int position) {
        ListView list = reader.findViewById(R.id.verseListView);
        // Clicks the laid-out row, so the list's item listener receives the same view that a tap
        // would give.
        list.performItemClick(verseRow(reader, position), position, position);
    }

    /** Types the note in the note dialog that is showing and saves it. */
    private static void writeNote(String note) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    private static int background(MainActivity reader, int position) {
        // Uses the reader's own lookup by position, without verseRow's layout pass.
        return ((ColorDrawable) reader.getViewByPosition(position).getBackground()).getColor();
    }

    /** Runs the main looper's tasks one by one until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // Stops after 200 tasks and then asserts, so a stall fails the test instead of looping.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void settingsSwitch(int id) {
        // A new settings screen is built for each switch; the click stores the setting, which the
        // next reader reads.
        Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(id).performClick();
    }

    /** Taps the dashboard's read icon and opens the reader that it starts. */
    static MainActivity openReader() {
        DashboardTaps.tap(R.drawable.ic_read_bible);
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
        // Half a second of looper time lets the chapter load before its rows are read.
        settle(500);
        return reader;
    }

    private void assertHeading(MainActivity reader, String book, String chapter) {
        assertEquals(book, ((Button) reader.findViewById(R.id.bookButton)).getText().toString());
        assertEquals(chapter, ((Button) reader.findViewById(R.id.chapterBtn)).getText().toString());
    }

    private void assertLastVisit(int book, int chapter) {
        // History lists the newest visit first.
        HistoricItem last = new BibleDatabase(app).getHistory().get(0);
        assertEquals(book, last.getBookId());
        assertEquals(chapter, last.getChapterNumber());
    }

    static String verseText(MainActivity reader, int position) {
        return verseView(reader, position).getText().toString();
    }

    static TextView verseView(MainActivity reader, int position) {
        return verseRow(reader, position).findViewById(R.id.versiculo);
    }

    /** The row of the verse list at that position, laid out as the screen shows it. */
    static View verseRow(MainActivity reader, int position) {
        ListView list = reader.findViewById(R.id.verseListView);
        list.measure(0, 0);
        // The list is laid out 1080 wide and 4000 high so that a short chapter's rows all exist.
        // With no scroll, child i is position i.
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private static void waitForDoubleClickGuard() {
        try {
            // settle only moves the looper's clock, so a real pause of 250 ms is taken to get past
            // the 200 ms guard.
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
