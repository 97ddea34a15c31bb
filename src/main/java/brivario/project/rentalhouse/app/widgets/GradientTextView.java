/*
 * Paints the text with a horizontal linear gradient from the Orange to the Red colour resource
 * across the view's full width. The shader is rebuilt on every size change, so the gradient always
 * runs from the left edge to the right edge.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * TextView whose letters are painted with a left-to-right gradient, from orange to red.
 */
public class GradientTextView extends AppCompatTextView {

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // At width 0, for example before the view is measured, no shader is built and the paint
        // keeps whatever it had.
        if (w > 0) {
            // Both points lie at y 0, so colour varies only along x. CLAMP keeps the end colours
            // past the gradient's ends.
            getPaint().setShader(new LinearGradient(0, 0, w, 0,
                    ContextCompat.getColor(getContext(), R.color.Orange),
                    ContextCompat.getColor(getContext(), R.color.Red),
                    Shader.TileMode.CLAMP));
        }
    }
}
