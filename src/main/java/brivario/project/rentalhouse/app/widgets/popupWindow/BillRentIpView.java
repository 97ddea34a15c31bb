/*
 * Builds a centred prompt in code: a close row, a title, a numeric field holding the proposed
 * rent, and three answer buttons. The caller fills the field with setData before showing it. After
 * a click on R.id.tv_rentip_confirm, the caller reads the possibly edited amount back with
 * getBillRentIp. Every button only reports its id through the base class.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * Rent increase prompt: shows the suggested new rent in an editable field. The buttons report
 * R.id.tv_rentip_confirm (raise to the amount in the field, read with getBillRentIp),
 * R.id.tv_rentip_not (no raise), R.id.tv_rentip_next (ask next time) and R.id.tv_rentip_close.
 */
public class BillRentIpView extends BasePopViewCustom {

    /**
     * The only state read back; its text at click time is the amount the user confirms.
     */
    private final EditText et_rent;

    public BillRentIpView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Half padding on top keeps the close row near the upper edge.
        root.setPadding(pad, pad / 2, pad, pad);

        TextView close = button(context, R.id.tv_rentip_close, "关闭", R.color.text_item_subtitle_color);
        // Right-aligned so the close label sits in the top-right corner, unlike the centred answer
        // buttons.
        close.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        root.addView(close);

        TextView title = new TextView(context);
        title.setText("租金递增提醒，本期起租金调整为：");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
        root.addView(title);

        et_rent = new EditText(context);
        // A decimal number without the signed flag, so the field offers no minus sign.
        et_rent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et_rent.setTextColor(ContextCompat.getColor(context, R.color.text_money_color));
        root.addView(et_rent);

        root.addView(button(context, R.id.tv_rentip_confirm, "确认加租", R.color.main_color));
        root.addView(button(context, R.id.tv_rentip_not, "不加租", R.color.text_item_color));
        root.addView(button(context, R.id.tv_rentip_next, "下次再说", R.color.text_item_subtitle_color));

        setContentView(root);
        setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        setPopupGravity(Gravity.CENTER);
    }

    /**
     * Makes one clickable text row at least 44dp high; the id set here is what the listener
     * receives.
     */
    private TextView button(Context context, int id, String text, int colorRes) {
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(ContextCompat.getColor(context, colorRes));
        tv.setMinHeight((int) (44 * context.getResources().getDisplayMetrics().density));
        tv.setOnClickListener(this);
        return tv;
    }

    /** Puts the suggested rent into the field. */
    public void setData(double rent) {
        // Overwrites anything typed earlier, so call it before showing, not after the user has
        // edited the field.
        et_rent.setText(AppUtils.float2Str2(rent));
    }

    /** The rent in the field; 0 when it is empty. */
    public double getBillRentIp() {
        // Trimmed first so surrounding spaces do not affect the parse; the value is read at call
        // time, not cached.
        return StringUtils.toDouble(et_rent.getText().toString().trim());
    }
}
