// Plain stand-in for the AMap 3D map engine (its native map renderer cannot run here); written from this app's callers.
package com.amap.api.maps.model;

/** A point on the map in degrees. */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
