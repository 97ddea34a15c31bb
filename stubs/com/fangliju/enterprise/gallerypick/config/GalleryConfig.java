// Stand-in for the app maker's gallery picker module (com.fangliju.enterprise.gallerypick) as this app calls it; written from the callers.
package com.fangliju.enterprise.gallerypick.config;

import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;
import com.fangliju.enterprise.gallerypick.inter.ImageLoader;

import java.util.List;

/**
 * Picker settings. getBuilder() hands back the builder that made this config, and its setters
 * change this same config (callers reuse one shared config that way).
 */
public class GalleryConfig {
    private final Builder builder;
    private ImageLoader imageLoader;
    private IHandlerCallBack iHandlerCallBack;
    private String provider;
    private List<String> pathList;
    private boolean multiSelect;
    private int maxSize = 9;
    private boolean crop;
    private float aspectX;
    private float aspectY;
    private int outputX;
    private int outputY;
    private boolean isShowCamera;
    private boolean isOpenCamera;
    private String filePath;

    private GalleryConfig(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    IHandlerCallBack getIHandlerCallBack() {
        return iHandlerCallBack;
    }

    String getProvider() {
        return provider;
    }

    boolean isMultiSelect() {
        return multiSelect;
    }

    int getMaxSize() {
        return maxSize;
    }

    boolean isOpenCamera() {
        return isOpenCamera;
    }

    String getFilePath() {
        return filePath;
    }

    public static class Builder {
        private final GalleryConfig config = new GalleryConfig(this);

        public Builder imageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            config.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /** FileProvider authority for the camera's output file. */
        public Builder provider(String provider) {
            config.provider = provider;
            return this;
        }

        /** The paths chosen so far. */
        public Builder pathList(List<String> pathList) {
            config.pathList = pathList;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder multiSelect(boolean multiSelect, int maxSize) {
            config.multiSelect = multiSelect;
            config.maxSize = maxSize;
            return this;
        }

        public Builder maxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder crop(boolean crop) {
            config.crop = crop;
            return this;
        }

        public Builder crop(boolean crop, float aspectX, float aspectY, int outputX, int outputY) {
            config.crop = crop;
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder isShowCamera(boolean isShowCamera) {
            config.isShowCamera = isShowCamera;
            return this;
        }

        /** true: open() takes a photo with the camera instead of picking one. */
        public Builder isOpenCamera(boolean isOpenCamera) {
            config.isOpenCamera = isOpenCamera;
            return this;
        }

        /** Folder (under the app's external files) for camera shots. */
        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
