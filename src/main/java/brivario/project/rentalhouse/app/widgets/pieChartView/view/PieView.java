/*
 * Draws the totals as a ring: each SliceValue becomes one stroked arc whose angle is its absolute
 * value's share of the sum of absolute values, labelled just outside the ring. SetPieData replaces
 * the list and requests a redraw, and onDraw recomputes all geometry from the current size on
 * every pass.
 */
package brivario.project.rentalhouse.app.widgets.pieChartView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceValue;

/**
 * Ring chart of the account book totals: one coloured sector per SliceValue, sized by its share
 * of the sum of all values taken as sizes (expenses come negative), each labelled with its name beside the ring. Without data (or a sum
 * of 0) a grey ring is drawn.
 */
public class PieView extends View {

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<SliceValue> slices = new ArrayList<>();

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        sectorPaint.setStyle(Paint.Style.STROKE);
        // Arcs are drawn as strokes, so the ring is 24dp thick and r below is the middle line of
        // that stroke.
        sectorPaint.setStrokeWidth(24 * density);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_item_subtitle_color));
    }

    public void SetPieData(ArrayList<SliceValue> values) {
        slices.clear();
        if (values != null) slices.addAll(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = sectorPaint.getStrokeWidth();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Leaves room for the stroke and two text heights of labels. For example, a 600x400 px
        // view with a 48 px stroke and 22 px text gives r = 200 - 48 - 44 = 108.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke - textPaint.getTextSize() * 2;
        // A view too small for the ring and its labels draws nothing.
        if (r <= 0) return;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        double total = 0;
        // Absolute values are summed, so negative expenses add to the total instead of cancelling
        // income.
        for (SliceValue s : slices) total += Math.abs(s.getValueScore());
        if (total <= 0) {
            sectorPaint.setColor(Color.LTGRAY);
            canvas.drawArc(oval, 0, 360, false, sectorPaint);
            return;
        }
        // Starts at the top and angles grow clockwise. Values 300 and -100 give a total of 400, a
        // first arc of 270 degrees from -90 to 180, and a second arc of 90.
        float start = -90;
        for (SliceValue s : slices) {
            float sweep = (float) (Math.abs(s.getValueScore()) / total * 360);
            sectorPaint.setColor(s.getColor());
            canvas.drawArc(oval, start, sweep, false, sectorPaint);
            if (s.getLabel() != null && sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                // Half the stroke past the middle line plus one text size, which is 108 + 24 + 22
                // = 154 in the example above.
                float lr = r + stroke / 2 + textPaint.getTextSize();
                float x = cx + (float) (Math.cos(mid) * lr);
                float y = cy + (float) (Math.sin(mid) * lr);
                // Labels on the right half extend rightwards and those on the left extend
                // leftwards, so the text runs away from the ring.
                textPaint.setTextAlign(x >= cx ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(s.getLabel(), x, y, textPaint);
            }
            start += sweep;
        }
    }
}
