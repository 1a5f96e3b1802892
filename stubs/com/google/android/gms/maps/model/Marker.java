// Stand-in for Google Maps (Marker): a marker at a position on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public void remove() {}

    /** The stand-in map draws nothing, so there is no info window to show. */
    public void showInfoWindow() {}

    public LatLng getPosition() {
        return position;
    }
}
