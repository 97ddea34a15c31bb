// Plain stand-in for the AMap 3D map engine (its native map renderer cannot run here); written from this app's callers.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;

/** Draws nothing: camera moves and markers are accepted and dropped, and the camera never changes. */
public class AMap {
    private final UiSettings uiSettings = new UiSettings();

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void clear() {
    }

    public void addMarker(MarkerOptions options) {
    }
}
