package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mission maps, on a device with Play services: a journey's places on the map and in the list, a place's verse. */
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
    public void firstJourneyPutsItsPlacesOnTheMapAndAPlaceOpensItsVerse() throws Exception {
        DashboardTaps.tap(R.drawable.ic_missions);
        ListView journeys = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view_0);
        assertEquals(4, journeys.getCount());
        journeys.performItemClick(journeys.getChildAt(0), 0, 0);
        Intent intent = next(MissionMapsActivity.class);

        MissionMapsActivity maps = Robolectric.buildActivity(MissionMapsActivity.class, intent).setup().get();
        ListView places = maps.findViewById(R.id.lv_places);
        waitFor(() -> places.getAdapter() != null);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        assertEquals(maps.getString(R.string.mission1_title),
                ((TextView) maps.findViewById(R.id.open_menu_layout_text_view_header)).getText().toString());
        assertEquals(15, map[0].getMarkers().size());
        assertEquals("Antioch of Syria", map[0].getMarkers().get(0).getTitle());
        assertEquals(15, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(15, places.getCount());

        View row = places.getAdapter().getView(0, null, places);
        assertEquals("1 - Antioch of Syria", ((TextView) row.findViewById(R.id.tv_list_item)).getText().toString());
        row.findViewById(R.id.place_go_button).performClick();
        Intent verse = next(MainActivity.class);
        assertEquals("44", verse.getStringExtra("BOOK_ID"));
        assertEquals("13", verse.getStringExtra("CHAPTER_NUMBER"));
    }
}
