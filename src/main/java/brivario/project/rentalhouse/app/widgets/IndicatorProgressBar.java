/*
 * Wraps a ProgressBar inflated from a layout and draws an icon and the numeric progress on top of
 * it, both sliding sideways with the bar's fill. setProgress updates the inner bar and the label
 * string. onDraw reads the bar's current progress, size and position to place both items.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;

public class IndicatorProgressBar extends LinearLayout {
    private Rect textRect;
    private ProgressBar progressBar;
    Paint mPaint;
    String text;
    private Bitmap bitmap;
    int progress;
    int proWidth;
    int proHeight;

    public IndicatorProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public IndicatorProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.indicator_progress_bar, this);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_process);
        progressBar.setProgress(0);
        // LinearLayout skips onDraw by default; this flag lets the custom drawing run.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.Red));
        // Paint text size is in pixels, so the label does not scale with screen density.
        mPaint.setTextSize(20);
        textRect = new Rect();
        text = "0";
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_move);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progress = progressBar.getProgress();
        if (progress == 0 && progress == progressBar.getMax())
            return;
        mPaint.getTextBounds(text, 0, text.length(), textRect);
        proWidth = progressBar.getWidth();
        proHeight = progressBar.getHeight();
        //进度条绘制时的开始X坐标

        int l = progressBar.getLeft() + (int) (proWidth * ((progress * 1.0f) / progressBar.getMax())) - bitmap.getWidth() / 2;

        // The icon is centred on the fill edge. With left 0, width 400, progress 25 of max 100 and
        // a 40 px icon, it starts at 0 + 100 - 20 = 80; the two checks then hold it within the
        // bar's left and right edges.
        if (l < 0) {
            l = progressBar.getLeft();
        }
        if (l > progressBar.getRight() - bitmap.getWidth() / 2) {
            l = progressBar.getRight() - bitmap.getWidth() / 2;
        }
        //绘制移动的图标
        canvas.drawBitmap(bitmap, l, 0, mPaint);

        //进度条绘制时的文本开始X坐标
        int tl = progressBar.getLeft() + (int) (proWidth * ((progress * 1.0f) / progressBar.getMax())) - textRect.centerX();
        //文本Y坐标
        int tt = proHeight + bitmap.getHeight() * 2 + 4;

        // The label is centred on the fill edge the same way, using half its measured width. Its
        // baseline sits at the bar height plus three icon heights plus 4 px.
        if (tl < 0) {
            tl = progressBar.getLeft();
        }

        if (tl >= progressBar.getRight() - textRect.width()) {
            tl = progressBar.getRight() - textRect.width();
        }

        //绘制文本
        canvas.drawText(text, tl, tt + bitmap.getHeight(), mPaint);


        invalidate();
    }

    /**
     * The inner bar and the label text are updated; the icon position is recomputed on the next draw.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Reads the value back from the bar, so the label shows the progress after ProgressBar
        // clamps it to its range.
        text = String.valueOf(progressBar.getProgress());
    }
}
