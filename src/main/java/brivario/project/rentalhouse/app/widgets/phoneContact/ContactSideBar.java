/*
 * Splits the view's height into 27 equal slots, one per letter, and draws each letter centred in
 * its slot, with the currently touched one in the main colour. A touch selects a slot, notifies
 * the listener and shows the letter in the dialog TextView. Lifting or cancelling clears the
 * selection and hides the dialog. Both the listener and the dialog are optional and may be set at
 * any time.
 */
package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Letter index A..Z and # beside the contact list. Touching or sliding over a letter tells the
 * listener and shows the letter large in the TextView given with setTextView.
 */
public class ContactSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index into LETTERS of the touched letter, or -1 when there is none; it keeps the listener
     * from firing again while the finger stays on one letter.
     */
    private int choose = -1;

    public ContactSideBar(Context context) {
        this(context, null);
    }

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(ContextCompat.getColor(getContext(),
                    i == choose ? R.color.main_color : R.color.text_item_subtitle_color));
            // The baseline sits three quarters of the way down each slot, so the text lies roughly
            // centred in it.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Picks the slot from the touch height: with a height of 540 each slot is 20 px, and y =
        // 250 gives 12, "M". A touch below the bottom gives 27 or more and is ignored further
        // down. A touch slightly above the top truncates towards zero, giving 0, "A".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) textDialog.setVisibility(INVISIBLE);
                break;
            default:
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
