// Stand-in for Google Maps (BitmapDescriptor): a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {}
}
