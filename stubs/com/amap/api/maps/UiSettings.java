// Plain stand-in for the AMap 3D map engine (its native map renderer cannot run here); written from this app's callers.
package com.amap.api.maps;

/** The map's control switches; there are no controls to show. */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
