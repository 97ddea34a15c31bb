// Stand-in for the app maker's gallery picker module (com.fangliju.enterprise.gallerypick) as this app calls it; written from the callers.
package com.fangliju.enterprise.gallerypick.config;

import android.app.Activity;
import android.content.Intent;

/** Holds the shared GalleryConfig and starts GalleryPickActivity with it. */
public class GalleryPick {
    private static final GalleryPick INSTANCE = new GalleryPick();
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    /** The config last set, or null. */
    public GalleryConfig getGalleryConfig() {
        return galleryConfig;
    }

    /** Picks pictures, or takes one when the config says isOpenCamera. */
    public void open(Activity activity) {
        if (galleryConfig != null) {
            start(activity, galleryConfig.isOpenCamera());
        }
    }

    public void openCamera(Activity activity) {
        if (galleryConfig != null) {
            start(activity, true);
        }
    }

    private void start(Activity activity, boolean camera) {
        Intent intent = new Intent(activity, GalleryPickActivity.class);
        intent.putExtra(GalleryPickActivity.EXTRA_CAMERA, camera);
        activity.startActivity(intent);
    }
}
