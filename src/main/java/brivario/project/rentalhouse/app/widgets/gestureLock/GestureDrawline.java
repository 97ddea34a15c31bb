package brivario.project.rentalhouse.app.widgets.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * The 3x3 gesture pad: the finger links points into a line, and on release the points touched
 * make the code, one digit per point ("1" top left to "9" bottom right). In verify mode the code
 * is compared with the stored one (checkedSuccess / checkedFail); otherwise it is handed to
 * onGestureCodeInput. The drawing stays, and the pad takes no new input, until
 * clearDrawlineState runs.
 */
public class GestureDrawline extends View {

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[][] centers = new float[9][2];
    private float radius;
    private final List<Integer> path = new ArrayList<>();
    private float fingerX, fingerY;
    private boolean drawing;
    private boolean locked;
    private boolean failed;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord == null ? "" : passWord;
        this.callBack = callBack;
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2f;
        float top = (h - cell * 3) / 2f;
        for (int i = 0; i < 9; i++) {
            centers[i][0] = left + (i % 3 + 0.5f) * cell;
            centers[i][1] = top + (i / 3 + 0.5f) * cell;
        }
        radius = cell * 0.3f;
    }

    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centers[i][0], dy = y - centers[i][1];
            if (dx * dx + dy * dy <= radius * radius) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return true;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                failed = false;
                drawing = true;
                // fall through: the press itself may hit a point
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(fingerX, fingerY);
                if (point >= 0 && !path.contains(point)) path.add(point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                if (!path.isEmpty()) finishInput();
                break;
        }
        invalidate();
        return true;
    }

    private void finishInput() {
        locked = true;
        StringBuilder code = new StringBuilder();
        for (int p : path) code.append(p + 1);
        if (callBack == null) return;
        if (isVerify) {
            if (passWord.equals(code.toString())) {
                callBack.checkedSuccess();
            } else {
                failed = true;
                callBack.checkedFail();
            }
        } else {
            callBack.onGestureCodeInput(code.toString());
        }
    }

    /** Clears the drawing after delayTime milliseconds and accepts input again. */
    public void clearDrawlineState(long delayTime) {
        postDelayed(() -> {
            path.clear();
            failed = false;
            locked = false;
            invalidate();
        }, delayTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int normal = ContextCompat.getColor(getContext(), R.color.GrayLight2);
        int active = ContextCompat.getColor(getContext(), failed ? R.color.Red_light : R.color.main_color);
        for (int i = 0; i < 9; i++) {
            boolean on = path.contains(i);
            pointPaint.setColor(on ? active : normal);
            pointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centers[i][0], centers[i][1], radius, pointPaint);
            if (on) {
                pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centers[i][0], centers[i][1], radius / 3, pointPaint);
            }
        }
        linePaint.setColor(active);
        for (int i = 1; i < path.size(); i++) {
            float[] a = centers[path.get(i - 1)], b = centers[path.get(i)];
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
        }
        if (drawing && !path.isEmpty()) {
            float[] last = centers[path.get(path.size() - 1)];
            canvas.drawLine(last[0], last[1], fingerX, fingerY, linePaint);
        }
    }

    public interface GestureCallBack {
        /** A code was drawn (set mode). */
        void onGestureCodeInput(String inputCode);

        /** The drawn code matches the stored one (verify mode). */
        void checkedSuccess();

        /** The drawn code differs from the stored one (verify mode). */
        void checkedFail();
    }
}
