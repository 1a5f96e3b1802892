package missions;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the missions map centres its camera for each journey: the middle of the area that the
 * journey's places (app.content.BiblePlaceLists) cover.
 */
public final class MissionCenters {

    public static final LatLng MISSION_ONE = new LatLng(36.537, 33.458);
    public static final LatLng MISSION_TWO = new LatLng(36.392, 29.139);
    public static final LatLng MISSION_THREE = new LatLng(36.392, 29.139);
    public static final LatLng MISSION_FOUR = new LatLng(37.194, 23.935);

    private MissionCenters() {
    }
}
