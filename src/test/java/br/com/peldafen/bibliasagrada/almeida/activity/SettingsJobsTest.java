/*
 * Drives the settings screen, the dashboard's colour and language dialogs and the backup/restore
 * flow by real clicks, then checks what lands in the preference store and how later screens use
 * it. Each test opens a screen with the intent the previous tap queued, taken from the shadow
 * application by getNextStartedActivity, which removes it from the queue, so the calls must follow
 * the order in which screens were started. The app and prefs fields are reset before every test.
 * The helpers pick and latestMessage read whatever dialog is on top.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.open;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.tap;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.content.BibleDatabase;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.view.DynamicGridView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, the dashboard's colour and language dialogs, and the backup with its restore. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Built on the same Application the activities run in, so values the screens store can be
        // read back here.
        prefs = new PreferenceStore(app);
    }

    @Test
    public void settingsStoreEachChoiceAndTheReaderAppliesThem() {
        SetupActivity setup = openSettings();
        // Each switch is clicked once, moving it off its starting state; the asserts below expect
        // the value opposite to the default passed to each getter.
        for (int id : new int[] {R.id.settings_sw1, R.id.settings_sw2, R.id.settings_sw5, R.id.settings_sw7,
                R.id.settings_sw6, R.id.settings_sw4, R.id.settingsSwitch7}) {
            setup.findViewById(id).performClick();
        }
        // Every default given to a getter is the opposite of the expected value, so a key that was
        // never written fails the assert instead of passing by default.
        assertTrue(prefs.getBoolean("IS_FULL_SCREEN_MODE", false));
        assertTrue(prefs.getBoolean("SORT_BOOK_ORDER", false));
        assertFalse(prefs.getBoolean("SHOW_BOOK_INITIALS", true));
        assertFalse(prefs.getBoolean("KEEP_SCREEN_ACTIVE", true));
        assertTrue(prefs.getBoolean("REMOVE_TITLES", false));
        assertTrue(prefs.getBoolean("DARK_MODE", false));
        // SCREEN_MODE is stored as an int, not a boolean; 0 is expected and 1 is passed as the
        // default, so it must have been written.
        assertEquals(0, prefs.getInt("SCREEN_MODE", 1));
        assertTrue(prefs.getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false));
        // The clicks also change the settings screen itself, not only the stored values.
        assertEquals(View.GONE, setup.findViewById(R.id.linearLayout18).getVisibility());

        Button rate = setup.findViewById(R.id.button6);
        // One click sets the rate to one; the label and the stored float must agree, and the
        // default of 0 catches an unwritten key.
        rate.performClick();
        assertEquals("1 X", rate.getText().toString());
        assertEquals(1.0f, prefs.getFloat("AUDIO_BIBLE_SPEECH_RATE", 0), 0);

        setup.findViewById(R.id.settings_tv14).performClick();
        pick(R.id.list, "Georgia");
        assertEquals("Georgia", prefs.getString("FONT_TYPE", null));

        setup.findViewById(R.id.settings_tv5).performClick();
        // The font-size screen is built from the intent the click queued, so it gets the same
        // extras a real start would.
        Intent sizeScreen = shadowOf(app).getNextStartedActivity();
        SetupFontSizeActivity size = Robolectric.buildActivity(SetupFontSizeActivity.class, sizeScreen).setup().get();
        SeekBar bar = size.findViewById(R.id.seekBar);
        // Asking for 10 reads back 16, so the bar does not go below 16.
        bar.setProgress(10);
        assertEquals(16, bar.getProgress());
        bar.setProgress(30);
        // setProgress does not fire onStopTrackingTouch, so the listener is called by hand; only
        // then are the sample text and FONT_SIZE set to 30.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30f, ((TextView) size.findViewById(R.id.fontSizeExample)).getTextSize(), 0);
        assertEquals(30f, prefs.getFloat("FONT_SIZE", 0), 0);

        // The reader is created after all the choices are stored, and settle lets its posted work
        // run before the checks.
        MainActivity reader = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        assertEquals(View.GONE, reader.findViewById(R.id.mainBarLayout).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.audioBarLayout).getVisibility());
        // The keep-screen-on flag is clear, which matches KEEP_SCREEN_ACTIVE stored as false
        // above.
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ListView verses = reader.findViewById(R.id.verseListView);
        // Without a measure and layout the ListView creates no rows, and getChildAt(0) would be
        // null.
        verses.measure(0, 0);
        verses.layout(0, 0, 1080, 4000);
        TextView verse = verses.getChildAt(0).findViewById(R.id.versiculo);
        assertEquals(30f, verse.getTextSize(), 0);
        // A typeface other than the default shows that the Georgia choice reached the verse rows.
        assertNotEquals(Typeface.DEFAULT, verse.getTypeface());

        // The language change comes last because it starts the dashboard, which the final assert
        // takes from the queue.
        setup.findViewById(R.id.settings_tv4).performClick();
        pick(R.id.list, app.getString(R.string.language_portuguese));
        assertEquals("pt", prefs.getString("userlanguage", null));
        assertStarted(DashboardActivity.class);
    }

    @Test
    public void settingsOpenTheReminderSetupsAndTheConsentReview() {
        SetupActivity setup = openSettings();
        // Each label starts its own setup screen; the asserts run right after each click because
        // the queue gives back intents in start order.
        setup.findViewById(R.id.reading_plan_settings_label).performClick();
        assertStarted(SetupReadingPlanActivity.class);
        setup.findViewById(R.id.daily_bread_settings_label).performClick();
        assertStarted(SetupDailyBreadActivity.class);
        setup.findViewById(R.id.word_of_day_label).performClick();
        assertStarted(SetupVerseOfTheDayActivity.class);

        setup.findViewById(R.id.settings_tv35).performClick();
        // Outside the GDPR area the review shows a fixed message instead of a form.
        assertEquals(app.getString(R.string.consent_not_required), latestMessage());
        prefs.putBoolean("IS_GDPR_AREA", true);
        setup.findViewById(R.id.settings_tv35).performClick();
        // With the flag set, the form is requested and its outcome arrives later, so the test
        // polls for the message.
        waitFor(() -> "Consent form not currently available".equals(latestMessage()));
        assertEquals("Consent form not currently available", latestMessage());
        // The default of -1 shows that the key was written, with 0.
        assertEquals(0L, prefs.getLong("LAST_CONSENT_UPDATE", -1));
    }

    @Test
    public void dashboardColourDialogSetsTheColourThatTheScreensTake() {
        DashboardActivity dashboard = open();
        tapIcon(dashboard, R.drawable.ic_palette);
        Dialog colours = ShadowDialog.getLatestDialog();
        View swatch = colours.findViewById(R.id.theme_color_button_3);
        // The colour is read from the swatch's own background before the click, so the test does
        // not depend on a fixed value.
        int colour = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        assertFalse(colours.isShowing());
        assertEquals(colour, prefs.getInt("THEME_COLOR", 0));

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        settle(500);
        // A fresh settings screen paints this layout in the stored colour, showing that screens
        // read THEME_COLOR when they start.
        assertEquals(colour, ((ColorDrawable) setup.findViewById(R.id.fontsettings_layout).getBackground()).getColor());
    }

    @Test
    public void dashboardLanguageDialogRestartsTheDashboardInTheChosenLanguage() {
        DashboardActivity dashboard = open();
        tapIcon(dashboard, R.drawable.ic_change_languages);
        pick(R.id.list_view_0, app.getString(R.string.spanish));
        // The language dialog stores the code and then restarts the dashboard, taken from the
        // queue below.
        assertEquals("es", prefs.getString("userlanguage", null));

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        DashboardActivity spanish = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
        // The grid fills after start, so settle runs before the first icon label is read in
        // Spanish.
        settle(1000);
        DynamicGridView grid = spanish.findViewById(R.id.icon_grid);
        assertEquals("Leer la Biblia", ((DashboardIcon) grid.getAdapter().getItem(0)).getLabel());
    }

    @Test
    public void backupGoesToTheEmailAndItsFileRestoresTheNotes() throws Exception {
        DashboardActivity dashboard = open();
        BibleDatabase db = new BibleDatabase(app);
        // A note on book 43, chapter 3, verse 16 exists before the backup is made, so the backup
        // file contains it.
        db.updateAnnotation(43, 3, 16, "Kept note");
        tapIcon(dashboard, R.drawable.ic_backup);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        // The send goes through a chooser, and the ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.toString().endsWith("/backup.bkp"));

        // The note is cleared after the backup, so only the restore can bring it back.
        db.updateAnnotation(43, 3, 16, null);
        File received = new File(app.getFilesDir(), "received.bkp");
        // The cache copy is moved to another name in the files dir and opened by ACTION_VIEW, as a
        // file received from outside would be.
        Files.copy(new File(app.getCacheDir(), "backup.bkp").toPath(), received.toPath());
        Robolectric.buildActivity(BackupManagerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(received))).setup();
        waitFor(() -> app.getString(R.string.backup_manager_success_message_body).equals(latestMessage()));
        assertEquals(app.getString(R.string.backup_manager_success_message_body), latestMessage());

        tapIcon(open(), R.drawable.ic_search_annotations);
        SearchAnnotationsActivity notes = Robolectric.buildActivity(SearchAnnotationsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        notes.findViewById(R.id.annotations_search_button).performClick();
        ListView results = notes.findViewById(R.id.annotations_results_list);
        waitFor(() -> results.getAdapter() != null);
        // Exactly one result means the restored note is back and was not duplicated.
        assertEquals(1, results.getAdapter().getCount());
    }

    /**
     * Returns null when there is no dialog or the dialog has no standard message view, so waitFor
     * lambdas can poll before any dialog appears.
     */
    private String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the item with the given label in the list of the dialog on top. */
    private void pick(int listId, String label) {
        // The list can appear after the click that opens it, so the helper waits before reading
        // the adapter.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(listId) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched with equals against the label, so the adapter must hold strings;
            // settle after the tap lets the choice take effect.
            if (label.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                settle(300);
                return;
            }
        }
        // Reached only when no item matches, so a wrong label fails at once instead of tapping
        // nothing.
        throw new AssertionError("no item " + label);
    }

    private void assertStarted(Class<?> screen) {
        // Takes the intent off the queue, so each call checks the next screen that was started.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private SetupActivity openSettings() {
        // Opens a new dashboard each time, taps the settings icon and builds the settings screen
        // from the queued intent.
        tapIcon(open(), R.drawable.ic_settings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), settings.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, settings).setup().get();
        settle(500);
        return setup;
    }

    private static void tapIcon(DashboardActivity dashboard, int drawable) {
        tap(dashboard, drawable);
        settle(500);
    }

}
