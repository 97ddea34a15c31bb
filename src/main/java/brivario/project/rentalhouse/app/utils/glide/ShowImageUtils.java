/*
 * Loads a URL or local path into an ImageView through Glide, either unchanged or center-cropped
 * with rounded corners. A non-zero placeholder resource is used both while loading and as the
 * error image; 0 means neither is set.
 */
package brivario.project.rentalhouse.app.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 用 Glide 加载图片（网址或本地路径）
 */
public class ShowImageUtils {

    /** 圆角图片，radius 单位 dp；placeholder 为 0 时不显示占位图 */
    public static void showImageViewToCircle(Context context, String url, ImageView imageView, int placeholder, int radius) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // image. The dp radius is converted to pixels and held at least 1, so a radius of 0 still
        // gives 1 pixel.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(Tools.dip2px(context, radius), 1)));
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void showImageView(Context context, String url, ImageView imageView, int placeholder) {
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
