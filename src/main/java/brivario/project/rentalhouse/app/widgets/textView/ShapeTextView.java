package brivario.project.rentalhouse.app.widgets.textView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * TextView on a rounded rectangle (4dp corners), used for status labels and small buttons.
 * setSolidColor fills the rectangle with a colour resource; until then the background given in
 * the layout, if any, is kept.
 */
public class ShapeTextView extends AppCompatTextView {

    private GradientDrawable shape;

    public ShapeTextView(Context context) {
        super(context);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colorRes colour resource id, e.g. R.color.main_color
     */
    public void setSolidColor(int colorRes) {
        if (shape == null) {
            shape = new GradientDrawable();
            shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        }
        shape.setColor(ContextCompat.getColor(getContext(), colorRes));
        Drawable current = getBackground();
        if (current != shape) {
            setBackground(shape);
        } else {
            invalidate();
        }
    }
}
