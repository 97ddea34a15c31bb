/*
 * Wraps a CleanEditText in a LinearLayout so dialogs can create it in code. Only text, hint, hint
 * colour, input filters and an after-change callback are exposed. The inner field's background is
 * removed, so its look comes from this layout. getText converts the current content to a String on
 * each call.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

/**
 * Input field with a clear button, built in code for input dialogs. getText gives the text as a
 * String; addTextChangedListener takes a one-method listener told the text after each change.
 */
public class CleanEditTextView extends LinearLayout {

    private final CleanEditText editText;

    public CleanEditTextView(Context context) {
        // A null AttributeSet means no XML attributes apply to a view created this way.
        this(context, null);
    }

    public CleanEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new CleanEditText(context);
        editText.setBackground(null);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // The cursor moves to the end of the new text so typing continues after it. The length is
        // read after setText, so the selection always fits the new content.
        editText.setSelection(editText.length());
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setHint(int hintRes) {
        editText.setHint(hintRes);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    /**
     * Each call adds another watcher and none is ever removed. Registering a listener twice means
     * it is called twice for each change.
     */
    public void addTextChangedListener(final AfterTextChangedListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s is the field's live text. Changing it inside the callback triggers the
                // watchers again.
                listener.afterTextChanged(s);
            }
        });
    }

    public interface AfterTextChangedListener {
        void afterTextChanged(Editable editable);
    }
}
