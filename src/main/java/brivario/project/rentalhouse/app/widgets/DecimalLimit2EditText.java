/*
 * An EditText for money amounts that keeps at most two decimal places and caps input above ten
 * million. Gaining focus saves the current value in lastValue, clears the text and shows that
 * value as a hint. Losing focus writes back either the typed text or, if nothing was typed, the
 * saved value through setText(String), which shows "0.00" in the zero colour. The internal
 * TextWatcher trims and caps the text, then forwards each event to the single watcher from
 * addTextChangedListener1. getDouble and getEditeText fall back to lastValue while the field is
 * empty.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class DecimalLimit2EditText extends EditText {

    /**
     * Value the field held before focus cleared it; it is the fallback whenever the text is empty.
     */
    private double lastValue;

    public DecimalLimit2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Field initializers run before this constructor body, so tv and onFocusChangeListener
        // already exist here, and the 0 colour defaults are overwritten just below.
        addTextChangedListener(tv);
        setOnFocusChangeListener(onFocusChangeListener);
        setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL | EditorInfo.TYPE_CLASS_NUMBER);

        textColor = getResources().getColor(R.color.Black);
        textColorHint = getResources().getColor(R.color.GrayLight2);
        setTextValueis0Color = getResources().getColor(R.color.GrayLight2);
        if (attrs != null) {
            int n = attrs.getAttributeCount();
            for (int i = 0; i < n; ++i) {
                int attr = attrs.getAttributeNameResource(i);
                switch (attr) {
                    case android.R.attr.textColor:
                        // A resource reference is resolved; a literal colour is read as its value.
                        int textColorRes = attrs.getAttributeResourceValue(i, 0);
                        textColor = textColorRes != 0 ? getResources().getColor(textColorRes)
                                : attrs.getAttributeIntValue(i, getResources().getColor(R.color.Black));
                        break;
                    case android.R.attr.textColorHint:
                        // getAttributeResourceValue returns the default when the attribute is not
                        // a resource reference, so a literal hint colour falls back to GrayLight2.
                        textColorHint = attrs.getAttributeResourceValue(i, R.color.GrayLight2);
                        textColorHint = getResources().getColor(textColorHint);
                        break;
                    case R.attr.setTextValueis0Color:
                        setTextValueis0Color = attrs.getAttributeResourceValue(i, R.color.GrayLight2);
                        setTextValueis0Color = getResources().getColor(setTextValueis0Color);
                        break;
                }
            }
        }

        // setTextValueis0Color is not applied here; it only takes effect through setText(String).
        DecimalLimit2EditText.super.setTextColor(textColor);
        DecimalLimit2EditText.super.setHintTextColor(textColorHint);

    }

    View.OnFocusChangeListener onFocusChangeListener1;
    int textColor = 0;
    int textColorHint = 0;
    int setTextValueis0Color = 0;
    View.OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The value is parsed before the text is cleared, so the focus-gain branch can save it
            // and show it as the hint.
            final double value = StringUtils.toDouble(DecimalLimit2EditText.super.getText().toString());
            if (!hasFocus) {
                if (StringUtils.isEmpty(DecimalLimit2EditText.super.getText().toString())) {
                    // Nothing was typed while focused, so the pre-focus value is restored instead
                    // of showing zero.
                    setText(AppUtils.doble2Str2(lastValue));
                } else {
                    setText(AppUtils.doble2Str2(value));
                }
            } else {
                lastValue = value;
                // Calls TextView's setText directly, so the "0.00" substitution in setText(String)
                // does not fill the field the user is about to type into.
                DecimalLimit2EditText.super.setText(null);
                // A zero value sets no new hint and returns early, after notifying
                // onFocusChangeListener1.
                if (value == 0) {
                    setTextColor(textColor);
                    if (onFocusChangeListener1 != null)
                        onFocusChangeListener1.onFocusChange(v, hasFocus);
                    return;
                }
                // A zero-delay post on the current thread's looper runs the hint update after this
                // focus callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHint(AppUtils.doble2Str2(value));
                        setHintTextColor(textColorHint);
                    }
                }, 0);
            }

            if (onFocusChangeListener1 != null)
                onFocusChangeListener1.onFocusChange(v, hasFocus);
        }
    };

    /**
     * Overloads, not overrides, TextView.setText(CharSequence), so only calls with a String
     * argument come here: "0" becomes "0.00" in the zero colour, while "3.5" is shown as given in
     * textColor.
     */
    public void setText(String charSequence) {
        if (AppUtils.str2Float2(charSequence) == 0) {
            super.setText("0.00");
            this.setTextColor(setTextValueis0Color);
        } else {
            super.setText(charSequence);
            this.setTextColor(textColor);
        }
    }

    /**
     * Resetting lastValue makes getDouble return 0 while the field is empty.
     */
    public void clean() {
        this.lastValue = 0;
        super.setText(null);
        this.setHint("0.00");
    }

    private int decimalLimit = 2;
    TextWatcher textWatcher;
    TextWatcher tv = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (textWatcher != null)
                textWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //限制输入框输入小数点后两位
            if (decimalLimit > 0) {
                if (s.toString().contains(".")) {
                    // Example: "1.234" has 3 digits after the point at index 1, so it is cut to
                    // subSequence(0, 4) = "1.23" and the cursor moves to the end; the inner
                    // setText re-enters this watcher with the trimmed text, which then passes.
                    if (s.length() - 1 - s.toString().indexOf(".") > decimalLimit) {
                        s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + decimalLimit + 1);
                        DecimalLimit2EditText.super.setText(s);
                        DecimalLimit2EditText.super.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    DecimalLimit2EditText.super.setText(s);
                    DecimalLimit2EditText.super.setSelection(2);
                }
            }
            // Example: 12345678 is replaced by "9999999.99".
            if (StringUtils.toDouble(s.toString()) > 10000000) {
                s = "9999999.99";
                DecimalLimit2EditText.super.setText("9999999.99");
                DecimalLimit2EditText.super.setSelection("9999999.99".length());
            }

            // Receives the possibly replaced text; the nested setText calls above also pass
            // through this watcher, so the outer watcher can see those events too.
            if (textWatcher != null)
                textWatcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (textWatcher != null)
                textWatcher.afterTextChanged(s);
        }
    };

    /**
     * Holds one watcher only; a second call replaces the first, and it is reached through tv
     * rather than registered with the view.
     */
    public void addTextChangedListener1(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnFocusChangeListener1(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener1 = onFocusChangeListener;
    }

    /**
     * With an empty field this writes lastValue into the text using Double's default formatting,
     * for example 12.5 becomes "12.5", which also fires the TextWatcher.
     */
    public Editable getEditeText() {
        if (StringUtils.isEmpty(DecimalLimit2EditText.super.getText().toString())) {
            super.setText(""+lastValue);
        }
        return DecimalLimit2EditText.super.getText();
    }

    public double getDouble() {
        if (StringUtils.isEmpty(DecimalLimit2EditText.super.getText().toString())) {
            return lastValue;
        }
        return AppUtils.str2Float2(DecimalLimit2EditText.super.getText().toString());
    }

    /**
     * 修改输入框内字体颜色，默认黑色
     * @param color
     */
    public void setTextColorValue(int color) {
        // Takes effect on the next setText(String) or focus change, not immediately.
        textColor = color;
    }

    /**
     * 修改输入框提示字体颜色，默认灰色
     * @param color
     */
    public void setTextColorHint(int color) {
        textColorHint = color;
    }

    /**
     * 修改当输入框内容为0时字体颜色，默认灰色
     * @param color
     */
    public void setSetTextValueis0Color(int color) {
        setTextValueis0Color = color;
    }

    /**
     * 设置输入框是否可用
     * @param enabled 是否可用
     */
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * This constructor registers neither the TextWatcher nor the focus listener, and the colour
     * fields stay 0.
     */
    public DecimalLimit2EditText(Context context) {
        super(context);
        setBackgroundResource(R.color.White);
        setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL | EditorInfo.TYPE_CLASS_NUMBER);
    }

}
