// Stand-in for the image loader bundled with the DCloud SDK (com.nostra13.dcloudimageloader) as this app calls it: plain stand-in.
package com.nostra13.dcloudimageloader.core;

/** The web engine's image loader; it only keeps its settings, as there is no engine to serve. */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private ImageLoaderConfiguration configuration;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }
}
