// Stand-in for Google Maps (GoogleMap): takes markers, routes and camera moves, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    GoogleMap() {}

    public void clear() {}

    public void setMapType(int type) {}

    public void animateCamera(CameraUpdate update) {}

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }
}
