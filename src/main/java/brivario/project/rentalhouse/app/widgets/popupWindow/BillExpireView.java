/*
 * Builds a centred dialog in code: a title over three stacked buttons. Each button is registered
 * with the base class's click handler, so the chosen option reaches the ViewClickListener as its
 * view id. The panel takes 80% of the screen width, and the caller shows it and decides when to
 * dismiss it.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Shown after a bill is marked paid when the lease has run out: the user renews the lease
 * (R.id.tv_bill_relet), keeps billing (R.id.tv_bill_not_sure) or ends the lease (R.id.tv_bill_unrelet). setTitle replaces the tenant
 * wording, e.g. for owners.
 */
public class BillExpireView extends BasePopViewCustom {

    /**
     * Kept so setTitle can swap the question text after construction.
     */
    private final TextView tv_title;

    public BillExpireView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 20dp in pixels, used both as the panel's padding and as the gap below the title.
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        tv_title = new TextView(context);
        tv_title.setText("租客租期已到期，是否继续出租？");
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_title.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
        tv_title.setPadding(0, 0, 0, pad);
        root.addView(tv_title);

        // The order of addView calls is the top-to-bottom order of the choices; the listener tells
        // them apart by id, not by position.
        root.addView(button(context, R.id.tv_bill_relet, "续租", R.color.GreenDark));
        root.addView(button(context, R.id.tv_bill_not_sure, "继续收租", R.color.main_color));
        root.addView(button(context, R.id.tv_bill_unrelet, "不再续租，生成清算账单", R.color.Orange));

        setContentView(root);
        // Computed once here from the display width in pixels, so it does not follow a later
        // rotation.
        setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        setPopupGravity(Gravity.CENTER);
    }

    /**
     * Makes one clickable text row at least 44dp high; the id set here is what onClick passes on
     * to the listener.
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

    /**
     * Takes a string resource id, not text, and changes only the question, not the buttons.
     */
    public void setTitle(int titleRes) {
        tv_title.setText(titleRes);
    }
}
