/*
 * Renders views into bitmaps by drawing them on a white Canvas, writes them as JPEG files, and
 * returns the bitmap; file errors are only printed, so callers get the bitmap even when nothing
 * was saved.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把视图截成图片并保存，用于分享
 */
public class ScreenShot {

    /**
     * 截取 ScrollView 的全部内容（含未显示部分）并保存为 JPEG。
     * 分享到微信（sendType 0、1、3）时压缩质量为 80，其余为 100
     */
    public static Bitmap getBitmapByView(ScrollView scrollView, int sendType, String picPath) {
        int height = 0;
        // Height is the sum of the children's heights, so content scrolled out of view is
        // included.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Sizes are at least 1 because createBitmap rejects zero width or height, as for a view
        // not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        // Quality is 100 only for sendType 2; every other value gives 80.
        save(bitmap, picPath, sendType == 2 ? 100 : 80);
        return bitmap;
    }

    /** 截取视图当前显示的内容并保存 */
    public static Bitmap snapShotView(Context context, ImageView view, String picPath) {
        Bitmap bitmap = viewBitmap(view);
        save(bitmap, picPath, 100);
        return bitmap;
    }

    /** 在二维码中央画上应用图标（边长为二维码的 1/5） */
    public static Bitmap addQrCodeLogo(Context context, ImageView qrView) {
        Bitmap qr = viewBitmap(qrView);
        Drawable logo = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (logo == null) {
            return qr;
        }
        // Logo side is a fifth of the shorter edge, centred: a 500 by 500 code gives a 100 px logo
        // at 200, 200.
        int size = Math.min(qr.getWidth(), qr.getHeight()) / 5;
        int left = (qr.getWidth() - size) / 2;
        int top = (qr.getHeight() - size) / 2;
        // Drawn onto the new bitmap from viewBitmap, which is mutable; the view itself is not
        // changed.
        Canvas canvas = new Canvas(qr);
        logo.setBounds(new Rect(left, top, left + size, top + size));
        logo.draw(canvas);
        return qr;
    }

    private static Bitmap viewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static void save(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        // FileOutputStream fails if the directory is missing, so parents are made first.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
