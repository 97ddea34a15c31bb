/*
 * Custom View that draws number dots, evenly spaced and centred in its bounds. setNumber and
 * setPosition each store a value and request a redraw.
 */
package brivario.project.rentalhouse.app.widgets.recyclerbanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Row of dots under a banner, one per page; the dot of the current page is filled in the main
 * colour.
 */
public class BannerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;
    private int position;

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number <= 0) return;
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 8 * density;
        // Total row width is number dots of 6dp diameter plus the gaps between them. With density
        // 2 and 3 dots, that is 3 * 12 + 2 * 16 = 68 px.
        float width = number * radius * 2 + (number - 1) * gap;
        // x is the first dot's centre, which centres the row horizontally.
        float x = (getWidth() - width) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < number; i++) {
            // A position outside 0..number-1 leaves every dot grey, so it must be a page index in
            // that range, not a raw adapter position.
            paint.setColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.main_color : R.color.GrayLight2));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
