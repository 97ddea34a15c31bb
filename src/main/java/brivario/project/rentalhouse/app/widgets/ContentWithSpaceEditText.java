package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Bank card number field. Digits are shown in groups of four separated by spaces. When several
 * digits arrive at once (paste or quick input) the digits are broadcast as "bin" with action
 * BankaccountNumCopy so the screen can look up the bank, and after a one-digit insert the digits so
 * far with action BankaccountNumUpdate; setIsSend(true) suppresses that broadcast for the next
 * change, for numbers the screen sets itself.
 */
public class ContentWithSpaceEditText extends AppCompatEditText {

    public static final String ACTION_NUM_COPY = "brivario.project.rentalhouse.app.common.Constants.BankaccountNumCopy";
    public static final String ACTION_NUM_UPDATE = "brivario.project.rentalhouse.app.common.Constants.BankaccountNumUpdate";

    private boolean isSend;
    private boolean formatting;
    private String lastSent = "";

    public ContentWithSpaceEditText(Context context) {
        super(context);
        init();
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE); // a number field's key filter would drop the spaces
        addTextChangedListener(new TextWatcher() {
            int inserted;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting) inserted = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String digits = s.toString().replace(" ", "");
                String formatted = format(digits);
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
                if (isSend) {
                    isSend = false;
                    lastSent = digits;
                } else if (inserted == 1 || inserted > 1 && !digits.equals(lastSent)) {
                    lastSent = digits;
                    Intent intent = new Intent(inserted > 1 ? ACTION_NUM_COPY : ACTION_NUM_UPDATE);
                    intent.putExtra("bin", digits);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });
    }

    private static String format(String digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * @param isSend true when the next text change comes from the screen itself and needs no
     *               bank lookup
     */
    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }
}
