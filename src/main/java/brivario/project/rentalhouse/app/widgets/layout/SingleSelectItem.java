/*
 * Builds a horizontal row in code from three text views: a title, a right-aligned value that
 * stretches over the remaining width, and a ">" arrow. When the row is inflated from XML, the
 * title and the value's hint come from the tag's android:text and android:hint. After that the
 * caller drives the row through setRightString, setRightHint and setEnable.
 */
package brivario.project.rentalhouse.app.widgets.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Form row "title ........ value >": the layout's android:text becomes the title on the left and
 * its android:hint the hint of the value on the right. The caller sets the value and handles the
 * click on the row; setEnable(false) greys the value out and makes the row unclickable.
 */
public class SingleSelectItem extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextView tvLeft;
    private final TextView tvRight;
    private final TextView tvArrow;

    public SingleSelectItem(Context context) {
        this(context, null);
    }

    public SingleSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // The 15dp side padding is applied only when the layout gave neither left nor right
        // padding, so padding set in XML is kept.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int pad = (int) (15 * density);
            setPadding(pad, 0, pad, 0);
        }
        setMinimumHeight((int) (50 * density));

        tvLeft = new TextView(context);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvLeft.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
        addView(tvLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvRight = new TextView(context);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvRight.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
        tvRight.setHintTextColor(ContextCompat.getColor(context, R.color.text_input_hint_color));
        // Width 0 with weight 1 gives the value all the space left by the title and the arrow, so
        // a long value stays between them.
        addView(tvRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tvArrow = new TextView(context);
        tvArrow.setText(">");
        tvArrow.setPadding((int) (6 * density), 0, 0, 0);
        tvArrow.setTextColor(ContextCompat.getColor(context, R.color.text_item_subtitle_color));
        addView(tvArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            tvLeft.setText(readText(context, attrs, "text"));
            tvRight.setHint(readText(context, attrs, "hint"));
        }
    }

    private static CharSequence readText(Context context, AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        if (res != 0) return context.getText(res);
        String value = attrs.getAttributeValue(ANDROID_NS, name);
        return value == null ? "" : value;
    }

    public void setRightString(String value) {
        tvRight.setText(value);
    }

    public void setRightHint(String hint) {
        tvRight.setHint(hint);
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
        setClickable(enable);
        tvRight.setEnabled(enable);
        // The text colour is set again on each call, so setEnable(true) after setEnable(false)
        // brings back the normal colour.
        tvRight.setTextColor(ContextCompat.getColor(getContext(),
                enable ? R.color.text_item_color : R.color.text_input_hint_color));
        // INVISIBLE rather than GONE keeps the arrow's space, so the value does not shift sideways
        // when the row is disabled.
        tvArrow.setVisibility(enable ? VISIBLE : INVISIBLE);
    }
}
