// Plain stand-in for the AMap 3D map engine (its native map renderer cannot run here); written from this app's callers.
package com.amap.api.maps.model;

/** A marker icon. */
public class BitmapDescriptor {
}
