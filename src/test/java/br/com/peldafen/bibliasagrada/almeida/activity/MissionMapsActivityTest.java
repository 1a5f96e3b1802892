/*
 * For each of the four journeys, taps the missions icon and picks the journey from the list
 * dialog. It then builds the map screen from the intent that was started. The map's markers, its
 * first polyline and the place list are each compared with that journey's stop count. A shadow
 * makes GoogleApiAvailability report success so that the screen takes its map path. The place list
 * and the map both arrive asynchronously, so each is awaited with waitFor.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mission maps, on a device with Play services: each journey's places on the map and in the list, a place's verse. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissionMapsActivityTest.PlayServicesPresent.class)
public class MissionMapsActivityTest {

    /** A device with Play services (Robolectric's own has none). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void eachJourneyPutsItsPlacesOnTheMapAndAPlaceOpensItsVerse() throws Exception {
        // Expected stops indexed by list position, for example 15 for the first journey.
        int[] stops = {15, 19, 31, 10};
        for (int journey = 0; journey < 4; journey++) {
            DashboardTaps.tap(R.drawable.ic_missions);
            ListView journeys = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view_0);
            journeys.performItemClick(journeys.getChildAt(journey), journey, journey);
            MissionMapsActivity maps = Robolectric.buildActivity(MissionMapsActivity.class, next(MissionMapsActivity.class)).setup().get();
            ListView places = maps.findViewById(R.id.lv_places);
            waitFor(() -> places.getAdapter() != null);
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
            waitFor(() -> map[0] != null);
            // The screen's header shows the label that the journey had in the list dialog.
            assertEquals(journeys.getAdapter().getItem(journey),
                    ((TextView) maps.findViewById(R.id.open_menu_layout_text_view_header)).getText().toString());
            assertEquals(stops[journey], map[0].getMarkers().size());
            // A single polyline joins the stops, so its point count equals the marker count.
            assertEquals(stops[journey], map[0].getPolylines().get(0).getPoints().size());
            assertEquals(stops[journey], places.getCount());
            for (Marker marker : map[0].getMarkers()) {
                assertFalse(marker.getTitle(), marker.getTitle().contains("_place")); // a name that no string holds
            }
            if (journey == 0) {
                // Rows are built from the adapter rather than taken from the list, so positions
                // beyond the visible ones, such as 13, can be checked.
                View row = places.getAdapter().getView(0, null, places);
                assertEquals("1 - Antioch of Syria", ((TextView) row.findViewById(R.id.tv_list_item)).getText().toString());
                View attalia = places.getAdapter().getView(13, null, places); // a stop of its own on the way back
                assertEquals("14 - Attalia", ((TextView) attalia.findViewById(R.id.tv_list_item)).getText().toString());
                // The first place's go button starts the reader at its verse, with book 44 and
                // chapter 13 passed as strings.
                row.findViewById(R.id.place_go_button).performClick();
                Intent verse = next(MainActivity.class);
                assertEquals("44", verse.getStringExtra("BOOK_ID"));
                assertEquals("13", verse.getStringExtra("CHAPTER_NUMBER"));
            }
        }
    }
}
