// Stand-in for Google Maps (Polyline): a route on the stand-in map.
package com.google.android.gms.maps.model;

public final class Polyline {

    public Polyline() {}
}
