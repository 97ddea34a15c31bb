package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.content.Context;
import android.util.AttributeSet;

import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

/**
 * Search field of the contact list: an input with a clear button.
 */
public class ClearEditText extends CleanEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
