// Stand-in for the image loader bundled with the DCloud SDK (com.nostra13.dcloudimageloader) as this app calls it: plain stand-in.
package com.nostra13.dcloudimageloader.core;

import android.content.Context;

/** Settings of the web engine's image loader. */
public class ImageLoaderConfiguration {
    private ImageLoaderConfiguration() {
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration();
    }
}
