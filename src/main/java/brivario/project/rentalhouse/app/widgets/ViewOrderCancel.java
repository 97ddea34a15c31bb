/*
 * Inflates a radio group of order-cancellation reasons, and getReason reports which reason is
 * chosen. getReason returns the checked button's text, or an empty string when no button is
 * checked.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;

public class ViewOrderCancel extends LinearLayout {

    private Context context;
    private RadioGroup rg_cancel_reason;
    public ItemClickListener itemClickListener;

    public ViewOrderCancel(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ViewOrderCancel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_order_cancel, this, true);
        rg_cancel_reason = findViewById(R.id.rg_cancel_reason);
    }

    public String getReason() {
        // With nothing checked, the group returns -1 as the id, findViewById returns null, and the
        // method returns "".
        RadioButton radioButton = findViewById(rg_cancel_reason.getCheckedRadioButtonId());
        return radioButton == null ? "" : radioButton.getText().toString();
    }

    /**
     * Replaces any listener set before with the new one.
     */
    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(int value);
    }
}
