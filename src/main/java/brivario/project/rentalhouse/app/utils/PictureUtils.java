/*
 * Builds camera and crop intents that pass image files through FileProvider content URIs, resolves
 * where pictures, temporary files and downloads are stored, writes bitmaps as JPEG and fetches
 * remote images into Glide's disk cache. A typical flow takes a fresh path from newPicPath, passes
 * it to a captureImage overload, then reads or crops the file the camera wrote once the result
 * returns. Each FileProvider authority string used here must match a provider declared for the
 * app, or getUriForFile throws.
 */
package brivario.project.rentalhouse.app.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.xutils.common.util.IOUtil;

import brivario.project.rentalhouse.app.R;

/**
 * 图片处理的共用功能
 */
public class PictureUtils {

    private static final String TMP_IMAGE = "tmp.jpg";
    private static final int DEFAULT_IMAGE_HEIGHT = 320;
    private static final int DEFAULT_IMAGE_WIDTH = 240;

    /**
     * The source file must exist; otherwise only a toast is shown and no activity starts.
     */
    public static void captureImage(String path, int imgWidth, int imgHeight, int reqCode, boolean useCrop, Activity context) {
        File f = new File(path);
        if (!f.exists()) {
            Toast.makeText(context, R.string.getPicFail, Toast.LENGTH_SHORT).show();
        } else {
            // The authority is built from the package name plus ".provider", whereas the other
            // overloads pass a fixed authority string.
            Uri inUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
            Intent intent;
            if (useCrop)
                intent = new Intent("com.android.camera.action.CROP");
            else
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            // Both modes carry the same crop extras; the output URI equals the input URI, so a
            // handler that honours EXTRA_OUTPUT writes the crop over the source file.
            intent.setDataAndType(inUri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX and aspectY ask for a 4:3 ratio, so imgWidth and imgHeight should follow it,
            // for example 640 by 480.
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("outputX", imgWidth);
            intent.putExtra("outputY", imgHeight);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, inUri);
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            // The outcome arrives in the Activity's onActivityResult under reqCode.
            context.startActivityForResult(intent, reqCode);
        }
    }

    public static void captureImage(Fragment context, int requestCode, String fileSavePath) {
        Intent intent_Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(fileSavePath);
        // An older file is removed first, so a file found at this path after the result was
        // written by this capture.
        if (file.exists())
            file.delete();
        // The URI is built with the application context from CommonUtils rather than with the
        // Fragment.
        Uri fileUri = FileProvider.getUriForFile(CommonUtils.getContext(), "brivario.project.rentalhouse.app.provider", file);
        intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        context.startActivityForResult(intent_Camera, requestCode);
    }

    public static void captureImage(Activity context, int requestCode, String fileSavePath) {
        Intent intent_Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(fileSavePath);
        if (file.exists())
            file.delete();
        // Above LOLLIPOP a content URI is passed; file URIs handed to another app are rejected
        // from Android 7.0 on, while older versions keep the plain file URI.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            Uri fileUri = FileProvider.getUriForFile(context, "brivario.project.rentalhouse.app.provider", file);
            intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            Uri fileUri = Uri.fromFile(file);
            intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        context.startActivityForResult(intent_Camera, requestCode);
    }

    public static String getTempDirectoryPath(Context context) {
        File cache;
        // 外部存储可用时使用应用图片目录下的 temp，否则使用缓存目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp");
        } else {
            cache = context.getCacheDir();
        }

        // The result of mkdirs is not checked, so the returned path may name a directory that was
        // not created.
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache.getAbsolutePath();
    }

    /**
     * 指定图片文件存储路径
     *
     * @param context
     * @return String 文件存储路径
     */
    public static String getPicFileDirectoryPath(Context context) {
        // A null context falls back to the application context from CommonUtils.
        if (context == null)
            context = CommonUtils.getContext();
        File cache;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            cache = new File(context.getCacheDir(), Environment.DIRECTORY_PICTURES);
        }
        // Any exception while resolving or creating the directory is only printed, and an empty
        // string is returned.
        try {
            if (!cache.exists()) {
                cache.mkdirs();
            }
            return cache.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 指定下载位置
     *
     * @param context
     * @return
     */
    public static String getDownloadPath(Context context) {
        String saveFilePath = null;
        // 外部存储不可用时返回 null
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cache;
            // A folder with a fixed name directly under the external storage root, created on
            // first use.
            cache = new File(Environment.getExternalStorageDirectory(), "房东利器");
            if (!cache.exists()) {
                cache.mkdirs();
            }
            saveFilePath = cache.getAbsolutePath();
        }
        return saveFilePath;
    }

    /**
     * 生成一个新的文件路径
     *
     * @return
     */
    public static String newPicPath(Context context) {
        // A random UUID gives each call a new name such as <pictures dir>/<uuid>.jpg, so earlier
        // pictures are not overwritten.
        String uuid = UUID.randomUUID().toString();
        String path2 = getPicFileDirectoryPath(context) + "/" + uuid + ".jpg";
        return path2;
    }

    /**
     * 保存到SD卡
     *
     * @param thatPlace 要保存的路径
     * @param bitmap    Image内容
     */
    public static void SaveToSD(String thatPlace, Bitmap bitmap) {
        // Any existing file is deleted first, so the path ends up holding only this bitmap.
        File f = new File(thatPlace);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            //将bitmap压缩为JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Quality 100 is the highest JPEG setting; write errors are only printed, so the
            // caller gets no failure signal and may find a partial or missing file.
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fos);
        }
    }

     /**
     * 获取网络图片并缓存到本地
     *
     * @param context
     * @param imgUrl  网络图片路径
     * @return
     */
    public static String getImageCachePath(Context context, String imgUrl) {
        // downloadOnly(500, 500) stores the source image in Glide's disk cache and returns a
        // future for that cached file.
        FutureTarget<File> target = Glide.with(context)
                .load(imgUrl)
                .downloadOnly(500, 500);
        try {
            // get() blocks the calling thread until the download finishes; interruption or a
            // failed download returns null.
            File cacheFile = target.get();
            return cacheFile.getAbsolutePath();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }
}
