/*
 * Displays local or network images in ImageViews and prepares bitmaps and image files for upload
 * or sharing. This covers reading the EXIF rotation, rotating and scaling bitmaps, sample-size
 * decoding under width and height limits, and stepping JPEG quality down to fit a size in
 * kilobytes. compressImageByUrl first decodes only the bounds, derives a requested size from the
 * limits and passes it to calculateInSampleSize before the real decode. shareWxImage downloads an
 * image, scales it and runs qualtiy on it. The synchronized static methods share the class lock,
 * so only one of them runs at a time.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 图片工具类
 */
public final class ImageUtils {

    /**
     * 展示图片的方法，使用xutils框架进行展示，只展示uri的图片，不管是什么类型
     *
     * @param imageView    展示的图片view
     * @param uri          需要展示图片的地址
     * @param imageOptions 图片展示时的设置
     */
    public static void display(ImageView imageView, String uri,
                               ImageOptions imageOptions) {
        // 不判断是否是本地文件直接展示
        if (imageOptions == null)
            imageOptions = new ImageOptions.Builder().setUseMemCache(false)
                    .setIgnoreGif(false).build();
        // A null imageOptions is replaced with options that skip the memory cache and do not
        // ignore GIFs; an options object the caller supplies is used as given.
        x.image().bind(imageView, uri, imageOptions);
    }

    /**
     * 展示图片的方法，带加载回调
     *
     * @param imageView    展示的图片view
     * @param uri          需要展示图片的uri,可以是本地，也可以是网络
     * @param imageOptions xutils3的参数
     * @param callback     回调接口
     */
    public static void display(ImageView imageView, String uri,
                               ImageOptions imageOptions, Callback.CommonCallback<Drawable> callback) {
        // 不判断是否是本地文件直接展示
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder().setUseMemCache(false)
                    .setIgnoreGif(false).build();
        }
        // Uses the same defaults as the overload above and passes callback along to receive the
        // load result.
        x.image().bind(imageView, uri, imageOptions, callback);
    }

    /**
     * 使用Glide第三方框架进行本地与网络图片的显示
     *
     * @param context      context环境
     * @param url          网络地址或者本地地址
     * @param imageView    图片展示view
     * @param defaultmamge 加载异常的时候展示的图片
     */
    public static void setNormalGlideImage(Context context, String url, ImageView imageView, int defaultmamge) {
        //如果当前没有环境，直接退出
        if (context == null)
            return;

        // A null context returns before Glide is touched. Otherwise the image is center-cropped
        // into the view, and defaultmamge is shown if loading fails.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .error(defaultmamge)
                        .centerCrop()).into(imageView);
    }


    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        // Only the three rotate tags map to degrees. Normal, flipped or transposed orientations, a
        // missing tag and an IOException all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            //获取角度信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            //设置角度
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * 旋转照片
     *
     * @param angle  旋转的角度
     * @param bitmap 旋转的图片
     * @return 旋转之后的bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // createBitmap with filter true draws the rotated pixels into a new bitmap sized to the
        // rotated bounds; for example, 90 degrees turns a 400x300 input into 300x400.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true);
    }


    /**
     * 加锁
     * 按宽高上限对图片采样解码，转换成JPEG的byte[]
     * 传递完整的图片路径
     *
     * @param path        路径
     * @param widthLimit  宽度上限
     * @param heightLimit 高度上限
     * @param compressity 压缩率(未使用)
     * @return 压缩后的JPEG字节
     */
    public synchronized static byte[] compressImageByUrl(final String path,
                                                         final float widthLimit, final float heightLimit,
                                                         final int compressity) {
        // Decodes twice. The first pass, with inJustDecodeBounds set, only fills outWidth and
        // outHeight, and the target size is then fitted inside the limits while keeping the aspect
        // ratio. For example, 4000x3000 with limits 1280x1280 gives a scale of 1.333, which
        // exceeds 1.0, so reqHeight becomes 1280 / 1.333 = 960 and reqWidth stays 1280;
        // calculateInSampleSize then returns 3.
        Bitmap bitmap = null;
        LogUtil.e("压缩前" + System.currentTimeMillis());
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final float w = options.outWidth;
        final float h = options.outHeight;
        float scale = w / h;
        float reqWidth = w;
        float reqHeight = h;
        // 如果超出了宽高的限额
        if (w > widthLimit || h > heightLimit) {
            reqWidth = widthLimit;
            reqHeight = heightLimit;
            // 图片比限额区域更高，按高度限定
            if (scale < widthLimit / heightLimit) {
                reqWidth = heightLimit * scale;
            }
            // 图片比限额区域更宽，按宽度限定
            else if (scale > widthLimit / heightLimit) {
                reqHeight = widthLimit / scale;
            }
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        LogUtil.e("压缩后" + System.currentTimeMillis());
        // Returns null when the full decode fails; otherwise the sampled bitmap is encoded as JPEG
        // at quality 100.
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return os.toByteArray();
    }

    /**
     * 压缩图片
     *
     * @param bitmap
     * @param limitSize
     * @return
     */
    public synchronized static byte[] compressImage(Bitmap bitmap,
                                                    int limitSize) {
        // Sizes are compared in whole kilobytes. The loop re-encodes at 100, 95 and so on down to
        // 10 while the result is over limitSize; if it is still over, a final pass at quality 5 is
        // kept. With limitSize 0 or less the loop is skipped, and any result of at least 1 KB is
        // re-encoded at quality 5.
        if (bitmap == null)
            return null;
        int i = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Logger.e("压缩前 o.toByteArray().length = " + baos.toByteArray().length / 1024);
        if (limitSize > 0) {
            while (baos.toByteArray().length / 1024 > limitSize && i != 5) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
                i -= 5;
            }
        }
        if (baos.toByteArray().length / 1024 > limitSize) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
        }

        byte[] out = baos.toByteArray();
        Logger.e("压缩前 o.toByteArray().length = " + baos.toByteArray().length / 1024);
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * 通过这个函数对图片的品质进行压缩，这个函数能保证图片在最低品质的情况下，尽可能的接近 limit_size
     *
     * @param bitmap
     * @param limit_size 传入图片压缩的大小
     * @return
     */
    private static Bitmap qualtiy(Bitmap bitmap, int limit_size) {
        // Encodes at quality 100, 95 and so on until the JPEG fits limit_size kilobytes or the
        // quality would reach 0. It then returns the bitmap it was given, and the encoded bytes
        // are discarded.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = 100;
            int size = 0;
            do {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
                i -= 5;

                size = baos.toByteArray().length;

            } while (i > 0 && size / 1024 > limit_size);
        }
        return bitmap;
    }


    /**
     * 计算图片解码时的采样率
     *
     * @param options   配置参数
     * @param reqWidth  需要的宽
     * @param reqHeight 需要的高
     * @return 采样率
     */
    public static int calculateInSampleSize(
            final BitmapFactory.Options options, final float reqWidth,
            final float reqHeight) {
        // 用于读取Picture的高度
        final float height = options.outHeight;
        // 用于读取Picture的宽度
        final float width = options.outWidth;
        // Rounds the ratio on each side and takes the smaller one, and returns 1 when both sides
        // already fit. For example, 4000x3000 requested at 1280x960 gives round(3.125) = 3 on both
        // sides, so the result is 3.
        float inSampleSize = 1;
        // 需要将图片变小
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.min(Math.round((width / reqWidth)),
                    Math.round(height / reqHeight));
        }
        return (int) inSampleSize;
    }

    /**
     * bitmap 转 byte[]
     *
     * @param bitmap
     * @param limit_size
     * @return
     */
    public static byte[] bitmapToByte(Bitmap bitmap, int limit_size) {
        // Starts with a PNG encoding and switches to JPEG at falling quality, down to 10, only
        // while the result is over limit_size kilobytes. Returns null unless the final size in
        // whole KB is strictly below limit_size, which includes every call with limit_size 0 or
        // less.
        if (bitmap == null)
            return null;
        byte[] buffer = null;
        int i = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (limit_size > 0) {
            while (baos.toByteArray().length / 1024 > limit_size && i != 5) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
                i -= 5;
            }
        }
        if (baos.toByteArray().length / 1024 < limit_size) {
            buffer = baos.toByteArray();
        }
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 对图片进行拉伸
     *
     * @param bitmap      bitmap图片
     * @param ratioWidth  拉伸比例width
     * @param ratioHeight 拉伸比例height
     * @return
     */
    public static Bitmap scaleImage(Bitmap bitmap, float ratioWidth,
                                    float ratioHeight) {

        if (null == bitmap) {
            return null;
        }
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // The ratios multiply the dimensions; for example, 0.5 and 2 turn 200x100 into 100x200.
        matrix.postScale(ratioWidth, ratioHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * 分享到微信的时候，将网络图片缩放成80x80的缩略图
     */
    public synchronized static Bitmap shareWxImage(final String uri) {
        // Returns null on an IOException while opening or reading the URL. The decoded image is
        // scaled to exactly 80x80 whatever its aspect ratio and run through qualtiy with a 32 KB
        // limit. qualtiy returns the bitmap it receives, so temp itself is the result and is not
        // recycled.
        Bitmap b4WX = null;// 返回一个分享微信的缩略图
        try {
            InputStream in = new URL(uri).openStream();
            Bitmap temp;
            try {
                temp = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            temp = Bitmap.createScaledBitmap(temp, 80, 80, true);
            b4WX = qualtiy(temp, 32);
            if (b4WX != temp)
                temp.recycle();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return b4WX;
    }

    /**
     * 检查图片是否是长图
     *
     * @param imagePath 检查的图片路径
     * @return true or false
     */
    public synchronized static boolean isLongPic(final String imagePath) {
        // Only the bounds are decoded, so no pixel data is loaded. An image counts as long when
        // its height exceeds three times its width: 1080x4000 gives 4000 > 3240 and returns true,
        // while 1080x3240 returns false.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        final float w = options.outWidth;
        final float h = options.outHeight;
        /**
         * 以高比宽为标准，如果高比宽的倍数大于3，则定义为长图
         */
        if (h > w * 3) {
            return true;
        }
        return false;
    }
}
