/*
 * Shows one of three payment states in a circle centred in the view, chosen by calling
 * loadLoading, loadSuccess or loadFailure; until one of them is called nothing is drawn. Each call
 * stores the state and requests a redraw, and onDraw picks the drawing for the stored state. The
 * loading state animates itself by scheduling its own next frame.
 */
package brivario.project.rentalhouse.app.widgets.payStatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Payment state mark: a turning arc while loading, a tick in a circle on success and a cross in
 * a circle on failure.
 */
public class ViewPayStatus extends View {

    private static final int NONE = 0, LOADING = 1, SUCCESS = 2, FAILURE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int status = NONE;
    private int startAngle;

    public ViewPayStatus(Context context) {
        this(context, null);
    }

    public ViewPayStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void loadLoading() {
        status = LOADING;
        invalidate();
    }

    public void loadSuccess() {
        status = SUCCESS;
        invalidate();
    }

    public void loadFailure() {
        status = FAILURE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Two stroke widths are taken off so the ring's stroke fits inside the view: at 100x100 px
        // with an 8 px stroke, size is 84 and r is 42, and the outer edge of the stroke lies 4 px
        // inside the view.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        if (size <= 0 || status == NONE) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        switch (status) {
            case LOADING:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
                canvas.drawArc(oval, startAngle, 270, false, paint);
                // Each frame turns the 270-degree arc by 10 degrees and asks for the next frame 30
                // ms later, so a full turn takes 36 frames, about a second. The loop ends once
                // another state is set, because those branches schedule nothing.
                startAngle = (startAngle + 10) % 360;
                postInvalidateDelayed(30);
                break;
            case SUCCESS:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.main_color));
                canvas.drawArc(oval, 0, 360, false, paint);
                canvas.drawLine(cx - r * 0.45f, cy, cx - r * 0.1f, cy + r * 0.35f, paint);
                canvas.drawLine(cx - r * 0.1f, cy + r * 0.35f, cx + r * 0.45f, cy - r * 0.3f, paint);
                break;
            case FAILURE:
                paint.setColor(ContextCompat.getColor(getContext(), R.color.Red));
                canvas.drawArc(oval, 0, 360, false, paint);
                canvas.drawLine(cx - r * 0.35f, cy - r * 0.35f, cx + r * 0.35f, cy + r * 0.35f, paint);
                canvas.drawLine(cx + r * 0.35f, cy - r * 0.35f, cx - r * 0.35f, cy + r * 0.35f, paint);
                break;
        }
    }
}
