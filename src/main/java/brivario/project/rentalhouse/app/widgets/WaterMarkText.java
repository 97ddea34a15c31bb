/*
 * A TextView for watermarks that draws its centered text rotated about the view's middle. The
 * angle comes from styleable index 0 or from setDegree. onMeasure makes the view 80 pixels taller
 * than the text needs.
 */
package brivario.project.rentalhouse.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

@SuppressLint("AppCompatCustomView")
public class WaterMarkText extends TextView {

    private int mDegree;

    public WaterMarkText(Context context) {
        this(context, null);
    }

    public WaterMarkText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centering keeps the text around the pivot that onDraw rotates about.
        setGravity(Gravity.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaterMarkText, defStyleAttr, 0);

        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            // Index 0 of the WaterMarkText styleable holds the rotation degree
            if (attr == 0) {
                mDegree = a.getInt(attr, 0);
            }
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds 40 pixels above and 40 below, 80 raw pixels in total, which gives the rotated text
        // more height to fit in.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + 40 * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The shift by the padding and the rotation about the view's midpoint both happen inside
        // save and restore, so they apply only while super.onDraw paints the text.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(mDegree, getWidth() / 2.0F, getHeight() / 2.0F);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * This does not call invalidate, so the new angle appears at the next redraw.
     */
    public void setDegree(int degree) {
        mDegree = degree;
    }
}
