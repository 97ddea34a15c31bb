/*
 * Adapts Glide to the gallery library's ImageLoader: each displayImage call loads the path into
 * the GalleryImageView with centre crop and shows gallery_pick_photo if loading fails. The width
 * and height arguments are not passed to Glide.
 */
package brivario.project.rentalhouse.app.widgets;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fangliju.enterprise.gallerypick.inter.ImageLoader;
import com.fangliju.enterprise.gallerypick.widget.GalleryImageView;

import brivario.project.rentalhouse.app.R;

public class GlideImageLoader implements ImageLoader {

    private static final String TAG = GlideImageLoader.class.getSimpleName();
    private Context context;
    private Activity activity;

    @Override
    public void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width, int height) {
        // Keeps the activity and context from the latest call.
        this.activity = activity;
        this.context = context;
        // Glide.with ties the request to the given context's lifecycle.
        Glide.with(context)//配置上下文
                .load(path)//设置图片路径
                .apply(new RequestOptions()
                        .error(R.drawable.gallery_pick_photo)
                        .centerCrop())
                .into(galleryImageView);//显示到控件
    }

    @Override
    public void clearMemoryCache() {
        //这里是清除缓存的方法,根据需要自己实现
    }

}
