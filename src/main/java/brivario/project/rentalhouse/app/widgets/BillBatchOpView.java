/*
 * Popup built in code on BasePopViewCustom: a white vertical column of five full-width text rows.
 * Each row carries a resource id and sends its clicks to this popup. The popup's own background is
 * transparent, so only the white column shows. It is placed against its anchor with bottom-right
 * gravity, using the anchor-side horizontal mode and the anchor-relative vertical mode.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;

/**
 * Batch menu of the uncollected bills screen, dropped below the header button: send again,
 * print, late fees, mark paid and rounding. Each row reports its id.
 */
public class BillBatchOpView extends BasePopViewCustom {

    public BillBatchOpView(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(row(context, R.id.tv_bill_batch_send, "再次发送"));
        root.addView(row(context, R.id.tv_bill_batch_print, "批量打印"));
        root.addView(row(context, R.id.tv_bill_batch_late_fee, "生成滞纳金"));
        root.addView(row(context, R.id.tv_bill_batch_toaccount, "批量上账"));
        root.addView(row(context, R.id.tv_bill_batch_rounded, "生成抹零"));
        setContentView(root);
        setBackgroundColor(Color.TRANSPARENT);
        setPopupGravity(Gravity.BOTTOM | Gravity.RIGHT);
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE, GravityMode.RELATIVE_TO_ANCHOR);
    }

    /**
     * Builds one menu row: 15sp text, 16dp side padding, and a height of at least 44dp (132 pixels
     * at density 3). The height grows with the text.
     */
    private TextView row(Context context, int id, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        // All rows share one click listener, so this id is the only thing that tells them apart
        // when clicked.
        tv.setId(id);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
        int pad = (int) (16 * density);
        tv.setPadding(pad, 0, pad, 0);
        tv.setMinHeight((int) (44 * density));
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This popup is the listener for every row. Which action was chosen can only be read from
        // the clicked view's id.
        tv.setOnClickListener(this);
        return tv;
    }
}
