/*
 * A row that lets the user apply gold coins against rent, made of a switch, a help icon and a
 * description line. changeGold stores the price, coin total and limit as ints, computes the usable
 * discount as the smallest of the three, and shows or hides the switch. Toggling the switch
 * rewrites the description, colours the amount and reports the discount, or 0, to
 * UseDiscountListener; getGoldDiscount returns the same figure on demand. Tapping the icon opens a
 * dialog showing the text set by setGoldDes(String).
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class GoldDiscountView extends LinearLayout implements View.OnClickListener {

    private Switch sc_gold;
    private ImageView iv_gold_discount;
    private TextView tv_gold_des;

    /**
     * These hold truncated ints from changeGold, for example 12.9 becomes 12.
     */
    private int price; //房租
    private int goldTotal; //金币总数
    private int goldLimit; //最大使用金币数
    private int goldDiscount; //打折
    private Context context;
    String msgId;


    /**
     * This constructor inflates the layout and stores the context, as the two-argument one does.
     */
    public GoldDiscountView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public GoldDiscountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_gold_discount, this, true);
        sc_gold = findViewById(R.id.sc_gold);
        iv_gold_discount = findViewById(R.id.iv_gold_discount);
        tv_gold_des = findViewById(R.id.tv_gold_des);

        iv_gold_discount.setOnClickListener(this);

        // Fires only when the checked state actually changes, including programmatic setChecked
        // calls.
        sc_gold.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setGoldDes(isChecked);
            if (useDiscountListener != null) {
                useDiscountListener.useDiscount(isChecked ? goldDiscount : 0);
            }
        });
    }


    /**
     * 显示减免信息
     */
    public void changeGold(double price, double goldTotal, double goldLimit) {
        this.price = (int) price;
        this.goldTotal = (int) goldTotal;
        this.goldLimit = (int) goldLimit;

        sc_gold.setVisibility(goldTotal==0?GONE:VISIBLE);
        if (goldTotal == 0) {
            // If the switch was on, this fires the change listener, which reports 0 and writes a
            // description that the next line overwrites.
            sc_gold.setChecked(false);
            tv_gold_des.setText("0金币，不可用");
        } else {
            setGoldDiscount();
            // The text follows the current switch state. Callers read getGoldDiscount afterwards.
            setGoldDes(sc_gold.isChecked());
        }

    }

    /**
     * 设置金币说明文字
     *
     * @param msgId
     */
    public void setGoldDes(String msgId) {
        // Stored for the help dialog; unlike the boolean overload it does not touch the
        // description line.
        this.msgId = msgId;
    }

    /**
     * 设置打折后文本信息并标记变色
     * @param isChecked
     */
    private void setGoldDes(boolean isChecked) {

        // The string resource is filled with the coin total, a one-character word chosen by the
        // switch state, and the discount twice.
        tv_gold_des.setText(isChecked ? context.getString(R.string.text_gold_des, goldTotal, "使", goldDiscount, goldDiscount) : context.getString(R.string.text_gold_des, goldTotal, "可", goldDiscount, goldDiscount));

        String text = tv_gold_des.getText().toString();
        // Colours only the first occurrence of, for example, "30元"; if the filled text has no such
        // label it stays plain.
        String labelText = goldDiscount + "元";
        int labelIndex = text.indexOf(labelText);

        if (labelIndex == -1)
            return;

        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(CommonUtils.getColor(R.color.text_money_color));
        spannableString.setSpan(span, labelIndex, labelIndex + labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_gold_des.setText(spannableString);

    }

    // 总金币数小于可使用最大值用总金币数
    // 反之用最大金币数
    // 总金币数大于房租则按房租计算
    private void setGoldDiscount() {
        // Example: total 500, limit 200, price 150 gives min(500, 200) = 200, then min(200, 150) =
        // 150.
        goldDiscount = goldTotal > goldLimit ? goldLimit : goldTotal;
        goldDiscount = (goldDiscount > price ? price : goldDiscount);
    }

    /**
     * 获取打折数量
     * @return
     */
    public int getGoldDiscount() {
        // An unchecked switch means no coins are used, whatever discount was computed.
        return sc_gold.isChecked() ? goldDiscount : 0;
    }

    @Override
    public void onClick(View v) {
        showGoldDes();
    }

    private void showGoldDes() {
        // A dialog with only a dismiss button and no click handler; touching outside also closes
        // it.
        CustomDialog build = new CustomDialog.Builder(context)
                .setTitle("金币说明")
                .setMessage(msgId)
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton(R.string.dlg_custom_btn, null)
                .setCanceledOnTouchOutside(true)
                .create();
        build.show();
    }

    UseDiscountListener useDiscountListener;

    /**
     * Holds one listener; a later call replaces it.
     */
    public void addUseDiscountListener(UseDiscountListener useDiscountListener) {
        this.useDiscountListener = useDiscountListener;
    }

    public interface UseDiscountListener {
        void useDiscount(int goldNum);
    }
}
