/*
 * Shows the route of a selected mission on a Google map with a matching list of places. A single
 * background executor reads the mission id from preferences. It then posts back to the main
 * thread, which sets the header and requests the map. Once the map is ready, connectivity is
 * checked off-thread and either a no-connection dialog appears or the camera moves and an
 * AsyncTask loads the mission's places. Numbered marker icons are built on the executor and posted
 * back to add markers, a green polyline and a clickable list. Weak references to the map, list,
 * adapter and listener, together with the `destroyed` flag, gate each later step, and `onDestroy`
 * releases them.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.adapters.PlaceListAdapter;
import app.content.BiblePlaceLists;
import app.util.ConfigDialogs;
import app.util.DisplayUtil;
import app.util.NetworkChecker;
import app.util.ResourceUtils;
import missions.MissionCenters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.googleplaces.models.SimplePlace;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MissionMapsActivity extends BaseAppCompatActivity implements OnMapReadyCallback {
    /**
     * Set in onMapReady; every drawing step reads it and returns early when it is null or cleared.
     */
    private WeakReference mapRef;
    private WeakReference listViewRef;
    private WeakReference itemClickRef;
    private WeakReference adapterRef;
    /**
     * Holds WeakReference<Marker> entries in the order markers were added; MarkerClickListener
     * indexes it by list row position.
     */
    private List markers;
    /**
     * Stays 0 until loadMissionIdFromPrefs runs, which falls back to 4 when the preference is
     * absent.
     */
    private int missionId = 0;
    private String missionTitle;
    private String sourceLabel = null;
    /**
     * Kept at 10 when missionId is outside 1 to 4; center then stays null and the camera is not
     * moved.
     */
    private float zoom = 10.0f;
    private LatLng center;
    private LatLng cameraTarget;
    private ExecutorService executor;
    private Handler handler;
    /**
     * Synchronized because createLabeledIcon adds to it on the executor thread while
     * recycleBitmaps iterates it on the main thread.
     */
    private List bitmaps;
    private boolean destroyed = false;

    /**
     * Immutable carrier handing a built marker from the executor to the main thread; index is the
     * 1-based number drawn on the icon.
     */
    private static class MarkerData {
        final LatLng position;
        final String title;
        final Bitmap icon;
        final int index;

        MarkerData(LatLng position, String title, Bitmap icon, int index) {
            this.position = position;
            this.title = title;
            this.icon = icon;
            this.index = index;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here leaves executor and handler null, which releaseResources tolerates.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // One thread runs the preference read, the connectivity check and marker building strictly
        // in the order they are submitted.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        markers = new ArrayList<>();
        bitmaps = Collections.synchronizedList(new ArrayList<>());

        setContentView(R.layout.activity_mission_maps);

        // Must come after the executor, handler and lists are created, since the submitted task
        // uses them.
        loadMissionAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raised before releasing so background tasks that check it stop posting UI work.
        destroyed = true;
        releaseResources();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Frees bitmaps and map contents only when the activity is already finishing.
            if (isFinishing()) {
                recycleBitmaps();
                clearMap();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        if (isFinishing() || isDestroyed()) return;
        try {
            mapRef = new WeakReference<>(googleMap);
            if (markers == null) {
                markers = new ArrayList<>();
            }
            // The connectivity check starts only once a map exists, because showPlacesList needs
            // it.
            checkConnectionAsync();
        } catch (Exception e) {
        }
    }

    @Override
    public void onMyBackPressed() {
        try {
            clearMap();
            startActivityWithInterstitial(DashboardActivity.class, getInterstitialStep(), new Intent(this, DashboardActivity.class));
            overridePendingTransition(R.anim.animation_enter_two, R.anim.animation_leave_two);
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            getSpUtil().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
            getSpUtil().getBoolean("SHOW_ADS", true);
        } catch (Exception e) {
        }
    }

    private void releaseResources() {
        try {
            // shutdown lets an already queued task run; such tasks then see destroyed or a null
            // handler and do not post.
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
                executor = null;
            }
            if (handler != null) {
                // Drops runnables already posted to the main looper but not yet run.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // The map is cleared first, then icon bitmaps are recycled, then references are
            // dropped.
            clearMap();
            recycleBitmaps();
            releaseReferences();
        } catch (Exception e) {
        }
    }

    private void recycleBitmaps() {
        try {
            if (bitmaps != null) {
                synchronized (bitmaps) {
                    // The list only ever receives Bitmaps from createLabeledIcon.
                    for (Bitmap bitmap : (List<Bitmap>) bitmaps) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    bitmaps.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    private void clearMap() {
        try {
            GoogleMap map = mapRef != null ? (GoogleMap) mapRef.get() : null;
            if (map != null) {
                map.clear();
            }
        } catch (Exception e) {
        }
    }

    private void removeMarkers() {
        if (markers != null) {
            // Removes only markers still reachable; the polyline is not touched here.
            for (WeakReference ref : (List<WeakReference>) markers) {
                Marker m = (Marker) ref.get();
                if (m != null) {
                    m.remove();
                }
            }
            markers.clear();
        }
    }

    private void releaseReferences() {
        try {
            if (mapRef != null) {
                mapRef.clear();
                mapRef = null;
            }
            if (listViewRef != null) {
                listViewRef.clear();
                listViewRef = null;
            }
            if (adapterRef != null) {
                adapterRef.clear();
                adapterRef = null;
            }
            if (itemClickRef != null) {
                itemClickRef.clear();
                itemClickRef = null;
            }
            if (markers != null) {
                for (WeakReference ref : (List<WeakReference>) markers) {
                    if (ref != null) {
                        ref.clear();
                    }
                }
                markers.clear();
                markers = null;
            }
            if (bitmaps != null) {
                // Recycling already happened in recycleBitmaps, which releaseResources calls
                // before this.
                bitmaps.clear();
                bitmaps = null;
            }
        } catch (Exception e) {
        }
    }

    private void loadMissionAsync() {
        // Runs on the executor so the preference read stays off the main thread.
        executor.execute(() -> loadMissionIdFromPrefs());
    }

    private void loadMissionIdFromPrefs() {
        try {
            // Default 4 selects the getRomePlaces list and the MISSION_FOUR center at zoom 4.3.
            missionId = getSpUtil().getInt("MISSION_SELECTED_ID", 4);
            if (handler != null && !destroyed) {
                // Views may only be touched on the main thread, hence the post to the main-looper
                // handler.
                handler.post(() -> setupMapViews());
            }
        } catch (Exception e) {
        }
    }

    private void setupMapViews() {
        try {
            if (isFinishing() || isDestroyed()) return;
            applyMissionHeader();
            initMapFragment();
        } catch (Exception e) {
        }
    }

    private void initMapFragment() {
        try {
            GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
            // The fragment is only asked for the map when Play services report SUCCESS; otherwise
            // onMapReady never runs and only the header is shown.
            if (gApi.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    // onMapReady is called back on the main thread when the map is available.
                    mapFragment.getMapAsync(this);
                }
            }
        } catch (Exception e) {
        }
    }

    private void applyMissionHeader() {
        try {
            LinearLayout headerLayout = (LinearLayout) findViewById(R.id.map_header_top);
            if (headerLayout != null) {
                int savedColor = getSavedThemeColor();
                // 0 means no saved color, so the layout keeps its own background.
                if (savedColor != 0) {
                    headerLayout.setBackgroundColor(savedColor);
                }
            }
            TextView headerTitle = (TextView) findViewById(R.id.open_menu_layout_text_view_header);
            if (headerTitle != null) {
                // Also stored in missionTitle; an empty title is shown when the preference is
                // missing.
                missionTitle = getSpUtil().getString("MISSION_TITLE", "");
                headerTitle.setText(missionTitle);
            }
        } catch (Exception e) {
        }
    }

    private void checkConnectionAsync() {
        executor.execute(() -> checkInternet());
    }

    private void checkInternet() {
        try {
            // Runs on the executor thread; the result is carried back to the main thread via the
            // handler.
            boolean hasInternet = NetworkChecker.hasInternetConnection(this);
            if (handler != null && !destroyed) {
                handler.post(() -> showMapOrNoInternet(hasInternet));
            }
        } catch (Exception e) {
        }
    }

    private void showMapOrNoInternet(boolean hasInternet) {
        if (hasInternet) {
            showPlacesList();
        } else {
            showNoInternetMessage();
        }
    }

    private void showNoInternetMessage() {
        try {
            String message = ResourceUtils.getStringFromResourceName(this, R.string.no_connection, getLocaleCode());
            ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), message, true);
        } catch (Exception e) {
        }
    }

    private void showPlacesList() {
        GoogleMap map = mapRef != null ? (GoogleMap) mapRef.get() : null;
        // Without a live map nothing below can draw, so the list is not filled either.
        if (map == null || isFinishing() || isDestroyed()) return;

        try {
            ListView listView = (ListView) findViewById(R.id.lv_places);
            if (listView != null) {
                // Kept weakly for setupListView and adjustListViewScroller.
                listViewRef = new WeakReference<>(listView);
            }
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The camera starts animating before the places finish loading.
            moveCameraToMission();
            loadPlacesList();
        } catch (Exception e) {
        }
    }

    private void loadPlacesList() {
        // The mission id is passed as the task parameter; the result arrives in
        // renderElementsInTheMap.
        new PlacesLoadTask(this).execute(missionId);
    }

    /**
     * Static with a weak activity reference so the running task does not keep a destroyed activity
     * alive.
     */
    private static class PlacesLoadTask extends AsyncTask<Integer, Void, List> {
        private WeakReference activityRef;

        PlacesLoadTask(MissionMapsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List doInBackground(Integer... params) {
            MissionMapsActivity activity = (MissionMapsActivity) activityRef.get();
            // A null result makes onPostExecute skip rendering.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            try {
                int missionId = params[0];
                // Ids 1 to 4 select a place list; any other id yields an empty list, which
                // renderElementsInTheMap ignores.
                switch (missionId) {
                    case 1:
                        return BiblePlaceLists.getMissionOnePlaces(activity);
                    case 2:
                        return BiblePlaceLists.getMissionTwoPlaces(activity);
                    case 3:
                        return BiblePlaceLists.getMissionThreePlaces(activity);
                    case 4:
                        return BiblePlaceLists.getRomePlaces(activity);
                    default:
                        return new ArrayList<>();
                }
            } catch (Exception e) {
                // A loading failure returns null, so nothing is drawn.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List places) {
            MissionMapsActivity activity = (MissionMapsActivity) activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && places != null) {
                activity.renderElementsInTheMap(places);
            }
        }
    }

    private void moveCameraToMission() {
        try {
            // No default branch: an unknown id leaves zoom and center unchanged, and with center
            // still null the camera stays put.
            switch (missionId) {
                case 1:
                    zoom = 6.0f;
                    center = MissionCenters.MISSION_ONE;
                    break;
                case 2:
                    zoom = 5.0f;
                    center = MissionCenters.MISSION_TWO;
                    break;
                case 3:
                    zoom = 5.0f;
                    center = MissionCenters.MISSION_THREE;
                    break;
                case 4:
                    zoom = 4.3f;
                    center = MissionCenters.MISSION_FOUR;
                    break;
            }

            if (center != null) {
                cameraTarget = new LatLng(center.latitude, center.longitude);
                GoogleMap map = mapRef != null ? (GoogleMap) mapRef.get() : null;
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, zoom));
                }
            }
        } catch (Exception e) {
        }
    }

    private void runBuildAsync(List places, PolylineOptions route) {
        // The route is filled on the executor and only read on the main thread after the post, so
        // one thread touches it at a time.
        executor.execute(() -> buildMarkers(places, route));
    }

    private void buildMarkers(List<SimplePlace> places, PolylineOptions route) {
        try {
            List markerDataList = new ArrayList();
            int count = 0;
            // count rises before the icon check, so labels follow list position; if the second
            // icon fails, the third place is still labelled 3.
            for (SimplePlace place : places) {
                // Checked per place so a long list stops early after destroy, posting nothing.
                if (destroyed) return;
                LatLng position = new LatLng(place.lat, place.lng);
                count++;
                Bitmap icon = createLabeledIcon(this, R.drawable.marker, Integer.toString(count));
                if (icon != null) {
                    markerDataList.add(new MarkerData(position, place.title, icon, count));
                    // Overwrites the place's id with its 1-based number, only for places whose
                    // icon was created.
                    place.id = count;
                    // Route vertices follow the places' order and skip places without an icon.
                    route.add(position);
                }
            }

            if (handler != null && !destroyed) {
                // The built data, the filled route and the original places are handed to the main
                // thread together.
                handler.post(() -> addRouteOnUi(markerDataList, route, places));
            }
        } catch (Exception e) {
        }
    }

    // Draws the label centered on a mutable copy of the marker drawable
    private Bitmap createLabeledIcon(Context context, int markerResId, String label) {
        // Returns null after destroy so buildMarkers stores no new bitmaps.
        if (context == null || destroyed) return null;
        Bitmap base = null;
        try {
            Resources resources = context.getResources();
            // Text size scales with density, e.g. density 2.0 gives 14 * 2 = 28 px.
            float scale = DisplayUtil.getDisplayMetrics(context).density;
            base = BitmapFactory.decodeResource(resources, markerResId);
            if (base == null) return null;

            android.graphics.Bitmap.Config bitmapConfig = base.getConfig();
            // getConfig can return null for some decoded formats, so ARGB_8888 is used then.
            if (bitmapConfig == null) {
                bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
            }

            // A decoded resource bitmap may be immutable; Canvas needs the mutable copy.
            base = base.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(base);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize((int) (14 * scale));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            Rect bounds = new Rect();
            paint.getTextBounds(label, 0, label.length(), bounds);
            // Example: icon 60x80, text bounds 20x28 gives x = 20 and y = 54; drawing at 54 - 80/5
            // = 38 raises the label into the upper part of the pin.
            int x = (base.getWidth() - bounds.width()) / 2;
            int y = (base.getHeight() + bounds.height()) / 2;
            canvas.drawText(label, x, y - base.getHeight() / 5, paint);

            // Registered so recycleBitmaps frees it on destroy or low memory.
            bitmaps.add(base);
            return base;
        } catch (Exception e) {
            // Frees a partially built bitmap that was not yet registered.
            if (base != null && !base.isRecycled()) {
                base.recycle();
            }
            return null;
        }
    }

    private void addRouteOnUi(List markerDataList, PolylineOptions route, List places) {
        addMarkersAndRoute(markerDataList, route, places);
    }

    private void addMarkersAndRoute(List markerDataList, PolylineOptions route, List places) {
        // The UI runnable can arrive after finish, so the activity state is rechecked here.
        if (isFinishing() || isDestroyed()) return;

        GoogleMap map = mapRef != null ? (GoogleMap) mapRef.get() : null;
        if (map == null) return;

        try {
            // Each marker has its own try, so one failed marker does not stop the rest.
            for (MarkerData data : (List<MarkerData>) markerDataList) {
                try {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(data.position)
                            .title(data.title)
                            .icon(BitmapDescriptorFactory.fromBitmap(data.icon)));

                    if (marker != null) {
                        markers.add(new WeakReference<>(marker));
                    }
                } catch (Exception e) {
                }
            }
            // Colored green and 10 px wide; added after all markers so it draws over a finished
            // set.
            route.color(Color.GREEN).width(10);
            map.addPolyline(route);

            // The list is set up after markers are added so the click listener indexes a filled
            // markers list.
            setupListView(places);
        } catch (Exception e) {
        }
    }

    private void setupListView(List adapterData) {
        ListView listView = listViewRef != null ? (ListView) listViewRef.get() : null;
        if (listView == null) return;

        try {
            PlaceListAdapter adapter = new PlaceListAdapter(this, R.layout.item_places, R.id.tv_list_item, adapterData);
            // Both the adapter and the click listener are stored weakly, and releaseReferences
            // clears them.
            adapterRef = new WeakReference<>(adapter);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            GoogleMap map = mapRef != null ? (GoogleMap) mapRef.get() : null;
            if (map != null) {
                // The listener shares the activity's markers list object, so later removals show
                // through it.
                MarkerClickListener clickListener = new MarkerClickListener(map, markers);
                itemClickRef = new WeakReference<>(clickListener);
                listView.setOnItemClickListener(clickListener);
            }
        } catch (Exception e) {
        }
    }

    private static class MarkerClickListener implements AdapterView.OnItemClickListener {
        private final WeakReference mapRef;
        private final List markers;

        MarkerClickListener(GoogleMap map, List markers) {
            this.mapRef = new WeakReference<>(map);
            this.markers = markers;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            GoogleMap map = (GoogleMap) mapRef.get();
            // Rows beyond the number of markers are ignored.
            if (map != null && markers != null && position < markers.size()) {
                try {
                    // A collected or removed marker gives null and the click does nothing.
                    Marker m = (Marker) ((WeakReference) markers.get(position)).get();
                    if (m != null) {
                        m.showInfoWindow();
                        LatLng latLng = m.getPosition();
                        // Zooms to level 8 on the tapped place.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public void adjustListViewScroller(int position) {
        ListView listView = listViewRef != null ? (ListView) listViewRef.get() : null;
        if (listView == null) return;
        try {
            View v = listView.getChildAt(0);
            // Keeps the current visual offset: e.g. first child top 40 with padding 10 gives
            // offset 30, so the requested row sits 30 px below the padding.
            int offset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            listView.setSelectionFromTop(position, offset);
        } catch (Exception e) {
        }
    }

    public void renderElementsInTheMap(List<SimplePlace> places) {
        // Empty or missing lists draw nothing and leave old markers in place.
        if (places == null || places.isEmpty()) return;
        if (isFinishing() || isDestroyed()) return;

        GoogleMap map = mapRef != null ? (GoogleMap) mapRef.get() : null;
        if (map == null) return;

        try {
            // Old markers are removed before the new build so numbers and list indexes do not mix.
            removeMarkers();
            PolylineOptions route = new PolylineOptions();
            // A fresh PolylineOptions is filled in the background with one vertex per placed
            // marker.
            runBuildAsync(places, route);
        } catch (Exception e) {
        }
    }
}
