// Stand-in for Google Maps (Marker): a marker at a position on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public void remove() {}

    public LatLng getPosition() {
        return position;
    }
}
