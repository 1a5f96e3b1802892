// Stand-in for Google Maps (Marker): a marker at a position on the stand-in map, with its title.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> map;

    public Marker(LatLng position, String title, List<Marker> map) {
        this.position = position;
        this.title = title;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    /** The stand-in map draws nothing, so there is no info window to show. */
    public void showInfoWindow() {}

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
