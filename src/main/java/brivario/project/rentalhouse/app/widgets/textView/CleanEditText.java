/*
 * Shows a grey round clear button at the field's right end only while the field is focused and not
 * empty, and checks this again on every focus change and every text change. A finger lifted over
 * that button is consumed and empties the field.
 */
package brivario.project.rentalhouse.app.widgets.textView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * holds text; tapping it empties the field.
 */
public class CleanEditText extends AppCompatEditText {

    private GradientDrawable clearIcon;

    public CleanEditText(Context context) {
        super(context);
        init();
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        // Placeholder art: a plain grey dot stands for the clear icon.
        clearIcon = new GradientDrawable();
        clearIcon.setShape(GradientDrawable.OVAL);
        clearIcon.setColor(Color.parseColor("#BBBBBB"));
        // Bounds are set here because setCompoundDrawables draws with the drawable's own bounds,
        // and a GradientDrawable without a size has none of its own.
        clearIcon.setBounds(0, 0, size, size);
        setOnFocusChangeListener((v, hasFocus) -> updateClearIcon());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = isFocused() && length() > 0;
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                show ? clearIcon : null, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit zone runs from one icon width left of the right padding to the view's edge.
            // For example, with width 1080, padding 24 and icon 48, it covers x from 1008 to 1080.
            if (event.getX() >= right - clearIcon.getBounds().width() && event.getX() <= getWidth()) {
                // Emptying the text fires afterTextChanged, which hides the button again.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
