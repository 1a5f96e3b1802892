/*
 * Drives the dashboard under Robolectric to check the prompts it raises when it opens, and the
 * dialogs of the screen reached through the self-help icon. The tests steer these prompts through
 * shared preferences, setting cycle_index, LAST_DATE_ACCESS and RATE_APP_DAYS_COUNTER before
 * opening. They then check the stores the app writes or the activity it starts next.
 * ShadowDialog.reset between the phases of a test keeps shown from matching a dialog left over
 * from an earlier phase.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.open;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.press;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.tap;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import app.util.DateUtils;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.InAppCampaignPromotionUtil;
import br.com.peldafen.bibliasagrada.almeida.util.InAppUpdateHelper;

import contentserver.ContentServer;
import contentserver.ContentServerRule;
import contentserver.FixedHosts;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's start-up prompts (promotion, review, update) and a drawer screen's welcome and rate dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPromptsTest {

    /**
     * Provides the application as content.app and a local content server, which holds the
     * promotion list and its pictures.
     */
    @Rule
    public ContentServerRule content = new ContentServerRule();

    @Test
    public void promotionForThisAppShowsOncePerDateAndLeadsToTheStore() {
        Application app = content.app;
        // Must run before open, because the dashboard asks for the promotion while it starts.
        FixedHosts.pointAt(content.server);
        // the first launch's prompt: the promotion for this app from the content server's promotion.json, in
        // Portuguese as that prompt asks, and not the newer one for all apps
        open();
        // The promotion arrives off the main thread, so waitFor keeps advancing the looper 50 ms
        // at a time, with short real pauses, for up to 200 rounds.
        waitFor(() -> shown("Estudos bíblicos") != null);
        assertNull(shown("Hinário"));
        AlertDialog promotion = (AlertDialog) shown("Estudos bíblicos");
        // The parent of the title's text view is the dialog body, and its second child is taken as
        // the picture, so this depends on that layout order.
        ViewGroup body = (ViewGroup) withText(promotion.getWindow().getDecorView(), "Estudos").getParent();
        ImageView picture = (ImageView) body.getChildAt(1); // the app's picture, from the address that the list names
        // The picture loads after the dialog is shown, so the button is pressed only once the
        // picture has a drawable.
        waitFor(() -> picture.getDrawable() != null);
        press(promotion, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.studies", shadowOf(app).getNextStartedActivity().getDataString());

        // the next first-launch prompt passes over the date already shown; the English one, fetched after it, shows
        app.getSharedPreferences("cycle_prefs", Context.MODE_PRIVATE).edit().putInt("cycle_index", 0).commit();
        ShadowDialog.reset();
        // The dashboard that open returns serves as the context for a direct fetch in English.
        InAppCampaignPromotionUtil.fetchPromotionAsync(open(), "en");
        waitFor(() -> shown("Bible studies") != null);
        assertNull(shown("Estudos bíblicos"));
    }

    @Test
    public void fourthLaunchAsksPlayForAReviewAtMostOnceIn30Seconds() {
        Application app = RuntimeEnvironment.getApplication();
        // A cycle_index of 3 is the value that puts this launch at the one that asks for a review;
        // exec_count counts those requests.
        app.getSharedPreferences("cycle_prefs", Context.MODE_PRIVATE).edit().putInt("cycle_index", 3).commit();
        open();
        SharedPreferences review = app.getSharedPreferences("inapp_review_prefs", Context.MODE_PRIVATE);
        assertEquals(1, review.getInt("exec_count", 0));
        // Set back to 3 so that the second open is again at the review launch. The count staying
        // at 1 then comes from the 30-second limit, since each open advances the looper only about
        // one second.
        app.getSharedPreferences("cycle_prefs", Context.MODE_PRIVATE).edit().putInt("cycle_index", 3).commit();
        open();
        assertEquals(1, review.getInt("exec_count", 0));
        // no Play Store on this machine: the review is not marked done
        assertFalse(review.getBoolean("review_completed", false));
    }

    @Test
    public void updateDownloadedByPlaysFakeManagerOffersARestart() {
        DashboardActivity dashboard = open();
        // The helper works on the dashboard that is already open. Settling a second lets its
        // update flow run before update_ready is searched for anywhere in the window.
        new InAppUpdateHelper(dashboard, true);
        settle(1000);
        assertNotNull(withText(dashboard.getWindow().getDecorView(), dashboard.getString(R.string.update_ready)));
    }

    @Test
    public void drawerScreenWelcomesOnceAndAsksForARatingAfterItsDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File books = new File(app.getApplicationInfo().dataDir, "mp3");
        books.mkdirs();
        // Only the zip's first entry is read, and it is copied under its own name into
        // dataDir/mp3, so the book is on disk before the screen opens.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(ContentServer.DEFAULT_FOLDER + "/bd/autoajudabiblia.jpg"))) {
            Files.copy(zip, new File(books, zip.getNextEntry().getName()).toPath()); // the self-help book, as downloaded
        }
        PreferenceStore prefs = new PreferenceStore(app);
        // Dates the last access 86_400_000 ms (24 h) back. Together with a counter of 7, these are
        // the values under which this visit is expected to show the rate dialog.
        prefs.putString("LAST_DATE_ACCESS", DateUtils.getStringFromDate(new Date(System.currentTimeMillis() - 86_400_000L)));
        prefs.putInt("RATE_APP_DAYS_COUNTER", 7);
        String welcome = app.getString(R.string.phrase_topics);
        String rate = app.getString(R.string.lib_feedback_form_start);

        openSelfHelp();
        // Each dialog is found by its text and answered by clicking a labelled view: title_txt
        // closes the welcome, and lib_feedback_optional picks the rating.
        withText(shown(welcome).getWindow().getDecorView(), app.getString(R.string.title_txt)).performClick();
        withText(shown(rate).getWindow().getDecorView(), app.getString(R.string.lib_feedback_optional)).performClick();
        assertEquals(app.getString(R.string.lib_feedback_dialog), shadowOf(app).getNextStartedActivity().getDataString());

        // After the reset only new dialogs are listed, so the null checks show that neither prompt
        // returns on the second visit.
        ShadowDialog.reset();
        openSelfHelp();
        assertNull(shown(welcome));
        assertNull(shown(rate));
    }

    /**
     * Taps the self-help icon on a fresh dashboard, picks the first row of the list dialog, and
     * builds ListOfListActivity from the intent it started; next fails if another screen was
     * started.
     */
    private static void openSelfHelp() {
        tap(R.drawable.ic_self_help);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_0)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(ListOfListActivity.class, next(ListOfListActivity.class)).setup();
    }

    /** The shown dialog that holds the given text, if any. */
    private static Dialog shown(String text) {
        // isShowing skips dialogs that were shown and later dismissed, which the shown list still
        // holds.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
