/*
 * Follows the radio screen from the dashboard icon, with the stations served by the content
 * server. It plays through the data-use warning, pauses and resumes, and lets the short stream
 * end. It then switches station, closes the screen and reopens it. RadioActivity.getPlayer exposes
 * the screen's player at each step, and the reopened screen is built without an intent so that it
 * relies on what was stored.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.google.android.exoplayer2.Player;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The radio: its stations from the server, the data-use warning, play and pause, the last station kept. */
@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    @Rule
    public ContentServerRule content = new ContentServerRule();

    @Test
    public void playsAndPausesTheStationAndKeepsTheLastOne() throws Exception {
        DashboardTaps.tap(R.drawable.ic_radio);
        Intent intent = next(RadioActivity.class);
        ActivityController<RadioActivity> screen = Robolectric.buildActivity(RadioActivity.class, intent).setup();
        RadioActivity radio = screen.get();
        Spinner stations = radio.findViewById(R.id.radio_station_spinner);
        // The spinner fills from the server asynchronously, so the wait needs both stations and a
        // player.
        waitFor(() -> stations.getCount() == 2 && RadioActivity.getPlayer(radio) != null);
        assertEquals("Radio 1", stations.getSelectedItem().toString());

        // the data-use warning, told not to ask again, starts the stream; then pause and play again
        View play = radio.findViewById(R.id.radio_play_pause_button);
        play.performClick();
        View warning = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((CheckBox) withText(warning, radio.getString(R.string.dont_ask_again))).setChecked(true);
        // OK, with the box ticked, dismisses the warning and starts the stream.
        withText(warning, radio.getString(R.string.ok)).performClick();
        Player player = RadioActivity.getPlayer(radio);
        assertTrue(player.getPlayWhenReady());
        // Each click of the same button flips playWhenReady: off, then on again.
        play.performClick();
        assertFalse(player.getPlayWhenReady());
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        // the server's short stream plays to its end, and the button shows play again
        waitFor(() -> !player.getPlayWhenReady());
        // The duration is shown as minutes and seconds, here 00:01 for the short stream.
        assertEquals("00:01", ((TextView) radio.findViewById(R.id.radio_duration)).getText().toString());

        // Settling lets the selection listener switch to the second station and its player.
        stations.setSelection(1);
        settle(100);
        // kept playing when the screen closes, the stream stops once the reopened screen starts its own
        Player second = RadioActivity.getPlayer(radio);
        ((CheckBox) radio.findViewById(R.id.dont_ask_again_checkbox)).setChecked(true);
        // The closing sequence pause, stop, destroy leaves the second player out of STATE_IDLE, so
        // playback outlives the screen.
        screen.pause().stop().destroy();
        assertTrue(second.getPlaybackState() != Player.STATE_IDLE);
        RadioActivity again = Robolectric.buildActivity(RadioActivity.class).setup().get();
        Spinner kept = again.findViewById(R.id.radio_station_spinner);
        waitFor(() -> kept.getCount() == 2 && RadioActivity.getPlayer(again) != null);
        // The reopened screen selects Radio 2, the station chosen last.
        assertEquals("Radio 2", kept.getSelectedItem().toString());
        // The earlier player is idle once the new screen's own player has started.
        assertEquals(Player.STATE_IDLE, second.getPlaybackState());
    }
}
