/*
 * Static help dialog built in code: a title, a four-point text about the two list modes, the
 * top-right batch menu and the filter, and one confirm button. It keeps no state. The confirm
 * button's id goes through the base class's listener, and nothing in this class dismisses the
 * panel.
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
 * Help panel of the uncollected bills screen: what the two tabs and the batch menu do. Its
 * button reports R.id.tv_sure.
 */
public class UnCollectBillHelpView extends BasePopViewCustom {

    public UnCollectBillHelpView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("未收账单说明");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(ContextCompat.getColor(context, R.color.text_item_color));
        root.addView(title);

        TextView content = new TextView(context);
        // One TextView with line breaks keeps the points in order; a new point goes into this
        // string with its own number.
        content.setText("1. 按日期：按应收日期列出所有未收账单；\n"
                + "2. 按房产：按房产和房间分组列出未收账单；\n"
                + "3. 右上角菜单可批量发送、打印、上账，生成滞纳金或抹零；\n"
                + "4. 筛选可按账单类型和状态查看账单。");
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setTextColor(ContextCompat.getColor(context, R.color.text_item_subtitle_color));
        // Half padding above and below separates the text from the title and the button.
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);

        TextView tv_sure = new TextView(context);
        tv_sure.setId(R.id.tv_sure);
        tv_sure.setText("我知道了");
        tv_sure.setGravity(Gravity.CENTER);
        tv_sure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_sure.setTextColor(Color.WHITE);
        tv_sure.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
        tv_sure.setMinHeight((int) (44 * density));
        tv_sure.setOnClickListener(this);
        root.addView(tv_sure);

        setContentView(root);
        // 80% of the display width, centred on screen like the other dialogs here.
        setWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
        setPopupGravity(Gravity.CENTER);
    }
}
