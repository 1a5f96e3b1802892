/*
 * Shows one mission route on a Google map alongside a matching list of churches. onCreate sets the
 * layout and header, requests the map asynchronously and reads the selected mission id from
 * session settings. When onMapReady delivers the map, setupMap centers the camera for that mission
 * and passes its places to showChurches. showChurches adds numbered pin markers, joins them with a
 * green polyline and fills the list. The markers list is shared with MarkerClickListener, whose
 * row positions index into it, and each lifecycle exit clears the map.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.ChurchRowAdapter;
import br.com.peldafen.bibliasagrada.feminina.repository.MissionRepository;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.NetworkUtils;
import br.com.googleplaces.models.Place;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import constants.MissionLocations;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MissionMapsActivity extends BaseActivity2 implements OnMapReadyCallback {

    public int missionId = 0;
    public String missionName = null;
    public String missionTitle;
    public int missionIndex;
    public ListView churchList = null;
    public LatLng missionCenter;
    public LatLng cameraTarget;
    /**
     * Created in onMapReady and filled by showChurches in the same order as the list rows.
     */
    private List<Marker> markers = null;
    private GoogleMap googleMap = null;
    /**
     * Replaced in setupMap by the zoom chosen for the selected mission.
     */
    private float zoomLevel = 10;

    /**
     * Does nothing until onMapReady has set googleMap. When offline it shows only an alert and
     * adds no markers.
     */
    private void setupMap() {
        if (googleMap != null) {
            churchList = findViewById(R.id.listViewMap);
            if (NetworkUtils.isConnected(this)) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Mission ids 1 to 4 each fix a zoom level and a center. A smaller zoom shows a
                // wider area, so mission 4 at 4.3 covers more ground than mission 1 at 6.
                if (missionId == 1) {
                    this.zoomLevel = 6.0f;
                    missionCenter = MissionLocations.firstMissionCenter;
                }
                if (missionId == 2) {
                    this.zoomLevel = 5.0f;
                    missionCenter = MissionLocations.secondMissionCenter;
                }
                if (missionId == 3) {
                    this.zoomLevel = 5.0f;
                    missionCenter = MissionLocations.thirdMissionCenter;
                }
                if (missionId == 4) {
                    this.zoomLevel = 4.3f;
                    missionCenter = MissionLocations.fourthMissionCenter;
                }

                cameraTarget = new LatLng(missionCenter.latitude, missionCenter.longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraTarget, this.zoomLevel);
                googleMap.animateCamera(cameraUpdate);

                // Each id loads its own place list from MissionRepository, and the order of that
                // list decides the pin numbers and the polyline path.
                if (missionId == 1) {
                    showChurches(MissionRepository.getFirstMission(this));
                }
                if (missionId == 2) {
                    showChurches(MissionRepository.getSecondMission(this));
                }
                if (missionId == 3) {
                    showChurches(MissionRepository.getThirdMission(this));
                }
                if (missionId == 4) {
                    showChurches(MissionRepository.getFourthMission(this));
                }
            } else {
                String attention = LocaleSwitcher.getString(this, R.string.attention, getCharsetName());
                DialogUtils.showAlert(this, getThemeColor(), attention, true);
            }
        }
    }

    private void setupHeader() {

        LinearLayout titleLayout = findViewById(R.id.missionTitleLayout);
        int themeColor = getThemeColor();
        // A theme color of 0 is treated as unset, leaving the layout's own background.
        if (themeColor != 0) {
            titleLayout.setBackgroundColor(themeColor);
        }

        TextView gameTitle = findViewById(R.id.gameTitle);
        missionTitle = getSessionSettings().getString("MISSION_TITLE", "");
        gameTitle.setText(missionTitle);
    }

    private boolean shouldShowAds() {
        return getSessionSettings().getBoolean("SHOW_ADS", true);
    }

    /**
     * Jumps to position while keeping the pixel offset of the first visible row. With that row's
     * top at 12 and a top padding of 4, the target row is placed 8 pixels from the top.
     */
    public void scrollListTo(int position) {
        View c = churchList.getChildAt(0);
        int scrollY = 0;
        if (c != null) {
            scrollY = c.getTop() - churchList.getPaddingTop();
        }
        churchList.setSelectionFromTop(position, scrollY);
    }

    /**
     * Returns a mutable copy of the drawable resource with the text centered on it, or null if any
     * step throws.
     */
    public Bitmap drawTextOnBitmap(Context context, int resId, String text) {
        try {

            Resources resources = context.getResources();
            float scale = DisplayUtils.getDisplayMetrics(this).density;

            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);

            Bitmap.Config bitmapConfig = bitmap.getConfig();

            // A null config falls back to ARGB_8888 so the copy below always has a format.
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // Text size scales with screen density, so 14 at density 2 gives 28 pixels.
            paint.setTextSize((int) (14 * scale));

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Centers the text horizontally and places its baseline a fifth of the bitmap height
            // above the vertical center. For a 100 by 120 bitmap and 20 by 30 text bounds, x is 40
            // and y is 75 minus 24, which is 51.
            int x = (bitmap.getWidth() - bounds.width()) / 2;
            int y = (bitmap.getHeight() + bounds.height()) / 2 - bitmap.getHeight() / 5;

            canvas.drawText(text, x, y, paint);

            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Numbers places from 1 in list order and writes that number back to each Place. Each marker
     * is appended in the same order, so markers.get(row) matches the adapter row built from the
     * same list.
     */
    public void showChurches(List<Place> result) {
        String[] name = new String[result.size()];
        PolylineOptions polyLine = new PolylineOptions();
        int i = 0;
        for (Place place : result) {
            LatLng pos = new LatLng(place.latitude, place.longitude);
            Bitmap bitmap = drawTextOnBitmap(this, R.drawable.pin, Integer.toString(i + 1));
            Marker marker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(pos)
                            .title(place.name)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            markers.add(marker);
            place.number = (i + 1);
            name[i] = place.label;
            // Points are joined in list order, so the green line follows the route as the
            // repository orders it.
            polyLine.add(pos);
            i++;
        }

        polyLine.color(Color.GREEN).width(10);
        googleMap.addPolyline(polyLine);

        ChurchRowAdapter arrayAdapter = new ChurchRowAdapter(this, R.layout.mission_row, R.id.churchName, result);
        churchList.setAdapter(arrayAdapter);
        churchList.setVisibility(View.VISIBLE);

        // The listener receives this same markers list, so clicks depend on its indices matching
        // the rows.
        MarkerClickListener listener = new MarkerClickListener(googleMap, markers);
        churchList.setOnItemClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing is best effort: any exception is ignored so that navigation back to
        // DashboardActivity still happens.
        try {
            if (googleMap != null) {
                googleMap.clear();
            }
        } catch (Exception e) {
        }
        ActivityNavigator.navigateTo(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.missions);

        setupHeader();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // setupMap reads missionId, so missionId has to be stored before onMapReady runs.
        mapFragment.getMapAsync(this);
        mapFragment.onCreate(savedInstanceState);

        missionId = getSessionSettings().getInt("MISSION_SELECTED_ID", 4);

        try {
            int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS) {
                if (googleMap != null) {
                    googleMap.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (googleMap != null) {
                googleMap.clear();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (googleMap != null && isFinishing()) {
                googleMap.clear();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;
        markers = new ArrayList<>();

        setupMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSessionSettings().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
    }

    private static class MarkerClickListener implements AdapterView.OnItemClickListener {

        /**
         * Held weakly so this listener does not by itself keep the map reachable.
         */
        private WeakReference<GoogleMap> mapRef;
        private List<Marker> markers;

        private MarkerClickListener() {
        }

        protected MarkerClickListener(GoogleMap map, List<Marker> markers) {
            this.mapRef = new WeakReference<>(map);
            this.markers = markers;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Zooms to level 8 on the tapped row's marker and opens its info window. If there is
            // no marker at that index or the reference has been cleared, the exception is
            // swallowed and the map stays as it was.
            try {
                Marker marker = markers.get(position);
                marker.showInfoWindow();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 8);
                mapRef.get().animateCamera(cameraUpdate);
            } catch (Exception e) {
            }
        }
    }
}
