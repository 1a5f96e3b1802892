/*
 * Walks the daily devotional from end to end against the test content server. A dashboard tap
 * starts the download, the archive list shows the entries, one entry opens in the reader, its font
 * grows, and the text is shared through a fake messaging app. Robolectric does not launch started
 * activities, so each screen is built from the intent that the previous step started, which next()
 * hands back.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The daily devotional: downloaded from the dashboard the first time, its archive, an entry read, enlarged and shared. */
@RunWith(RobolectricTestRunner.class)
public class DailyBreadJobTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();

    @Test
    public void dashboardDownloadsTheArchiveWhoseEntryOpensGrowsAndIsShared() throws Exception {
        Application app = content.app;
        // Portuguese is chosen before the tap, so the text asserted below is the Portuguese one.
        content.prefs.putString("userlanguage", "pt");
        DashboardTaps.tap(R.drawable.ic_daily_bread);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        content.server.stop(); // from here on the archive is read from the device
        AdapterView<?> list = Robolectric.buildActivity(DailyBreadDictionaryActivity.class, next(DailyBreadDictionaryActivity.class))
                .setup().get().findViewById(R.id.searchable_list_view);
        assertEquals(366, list.getAdapter().getCount());
        // Position 2 is the third row. The reader loads its text later, so the test waits until
        // the text is not empty.
        list.performItemClick(list.getChildAt(2), 2, 2);
        DailyBreadActivity bread = Robolectric.buildActivity(DailyBreadActivity.class, next(DailyBreadActivity.class)).setup().get();
        TextView text = bread.findViewById(R.id.textView);
        waitFor(() -> text.getText().length() > 0);
        String third = "E viu Deus que era boa a luz";
        assertTrue(text.getText().toString().contains(third));
        assertFalse(bread.findViewById(R.id.button_bookmark).isShown()); // favourites are off for the daily bread
        for (int shown : new int[] {R.id.shareButton, R.id.button_edit_hide_footer, R.id.buttonIncreaseDecreaseDownFont, R.id.button_favorite_increase_font}) {
            assertTrue(bread.findViewById(shown).isShown());
        }

        bread.findViewById(R.id.button_favorite_increase_font).performClick();
        // One tap on the increase button must leave FONT_SIZE at 22 in preferences, within 0.01.
        assertEquals(22f, content.prefs.getFloat("FONT_SIZE", 0), 0.01f);

        // A fake app that accepts text/plain sends is registered, so the share dialog has at least
        // one entry to choose.
        ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Share");
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, sends);
        bread.findViewById(R.id.shareButton).performClick();
        ListView apps = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        // The dialog's list is given time to fill before its first row is clicked.
        settle(100);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent shared;
        // Intents started earlier stay queued, so they are drained until the send intent turns up.
        // If none is left, getNextStartedActivity returns null and the loop throws.
        do {
            shared = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_SEND.equals(shared.getAction()));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(third));
    }
}
