// Plain stand-in for the AMap 3D map engine (its native map renderer cannot run here); written from this app's callers.
package com.amap.api.maps;

/** A camera move (the stand-in map does not move). */
public class CameraUpdate {
}
