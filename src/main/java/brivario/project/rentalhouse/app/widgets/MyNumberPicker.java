/*
 * Restyles the value text of a NumberPicker by catching its children as they are added, giving
 * them the app's item text colour and a 16sp size.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * NumberPicker whose value text uses the app's item text colour and a 16sp size.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every child added through this overload is checked, and only EditText children are
        // restyled. The wheel values above and below are drawn by NumberPicker itself and keep
        // their default styling.
        if (child instanceof EditText) {
            EditText text = (EditText) child;
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_item_color));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }
}
