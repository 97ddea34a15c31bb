// Stand-in for the app maker's gallery picker module (com.fangliju.enterprise.gallerypick) as this app calls it; written from the callers.
package com.fangliju.enterprise.gallerypick.inter;

import android.app.Activity;
import android.content.Context;

import com.fangliju.enterprise.gallerypick.widget.GalleryImageView;

/** Loads a picture file into a picker thumbnail; the app supplies one (GlideImageLoader). */
public interface ImageLoader {
    void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height);

    void clearMemoryCache();
}
