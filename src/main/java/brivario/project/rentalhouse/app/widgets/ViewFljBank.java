/*
 * Builds a fixed white panel in code with a title, the transfer amount, a note, a copy row and a
 * close row. setPayMoney fills the amount shown and keeps the bare formatted number as the amount
 * view's tag, which the copy row later places on the clipboard. Both rows report taps to the
 * single listener set by addItemClickListener, if any.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Bank transfer panel of a purchase paid by transfer: the amount to transfer, copy and close.
 * Each tap reports its position to the ItemClickListener: 0 copy (the amount is copied first),
 * 1 close. setCloseGone hides the close row where the panel is part of a screen.
 */
public class ViewFljBank extends LinearLayout {

    private final TextView tvMoney;
    private final TextView tvClose;
    private ItemClickListener itemClickListener;

    public ViewFljBank(Context context) {
        this(context, null);
    }

    public ViewFljBank(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        setPadding(pad, pad, pad, pad);

        TextView tvTitle = text(context, "对公转账", R.color.text_item_color, 16);
        addView(tvTitle);
        // Empty until setPayMoney is called.
        tvMoney = text(context, "", R.color.text_money_color, 20);
        addView(tvMoney);
        addView(text(context, "转账时请在备注中填写注册手机号，到账后自动开通。", R.color.text_item_subtitle_color, 13));

        TextView tvCopy = text(context, "复制金额", R.color.main_color, 15);
        // A minimum height of 44 dp gives the row a comfortable tap area.
        tvCopy.setMinHeight((int) (44 * density));
        tvCopy.setOnClickListener(v -> {
            // Copies the tag, not the shown text, so the label and unit are not copied; before
            // setPayMoney the tag is null and an empty string is copied.
            Tools.copyStr(tvMoney.getTag() == null ? "" : tvMoney.getTag().toString());
            // The copy happens before the listener is told, so a listener that closes the panel
            // still leaves the amount copied.
            if (itemClickListener != null) itemClickListener.itemClick(0);
        });
        addView(tvCopy);

        tvClose = text(context, "关闭", R.color.text_item_subtitle_color, 15);
        tvClose.setMinHeight((int) (44 * density));
        tvClose.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.itemClick(1);
        });
        addView(tvClose);
    }

    private static TextView text(Context context, String s, int colorRes, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(ContextCompat.getColor(context, colorRes));
        return tv;
    }

    public void setPayMoney(double money) {
        String str = AppUtils.doble2Str2(money);
        // The tag must be set with the text, because the copy row reads only the tag.
        tvMoney.setTag(str);
        tvMoney.setText("转账金额：" + str + "元");
    }

    public void setCloseGone() {
        // With the row hidden the listener never receives position 1.
        tvClose.setVisibility(GONE);
    }

    public void addItemClickListener(ItemClickListener listener) {
        // Only one listener is kept; a later call replaces it, and null stops the reports.
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick(int position);
    }
}
