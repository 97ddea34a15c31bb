/*
 * Draws a 3x3 grid of circles in a square area of the view, filling each point whose digit appears
 * in the code given to setPath and outlining the rest. Digit order and repeats do not matter, and
 * characters outside '1'..'9' are ignored.
 */
package brivario.project.rentalhouse.app.widgets.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Small 3x3 preview of a gesture code: the points of the code ("1" to "9") are filled.
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setPath maps null to "", which leaves every point outlined.
     */
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float r = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            // Digit i+1 marks point i; for "159" points 0, 4 and 8 (top left, centre, bottom
            // right) are filled.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(ContextCompat.getColor(getContext(), on ? R.color.main_color : R.color.GrayLight2));
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, r, paint);
        }
    }
}
