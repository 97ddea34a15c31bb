// Plain stand-in for the AMap 3D map engine (its native map renderer cannot run here); written from this app's callers.
package com.amap.api.maps.model;

/** A marker to add (the stand-in map draws none). */
public class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
