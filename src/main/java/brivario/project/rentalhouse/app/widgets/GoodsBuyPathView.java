/*
 * Displays an order's price breakdown and lets the user pick one of three payment methods. setData
 * stores the price, the discount and an optional quantity, then showCalcView derives payMoney,
 * fills the labels, notifies the money listener and shows the method rows only when something is
 * left to pay. Clicks on the three method rows go through onClick to checkPayPath, which records
 * the code 1 to 3 and checks the matching box. Callers read the result with getPayPath and
 * getPayMoney.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;

public class GoodsBuyPathView extends LinearLayout implements View.OnClickListener {
    private TextView tv_used_rule, tv_calc_money, tv_calc_gold, tv_calc_progress;
    private TextView tv_pay_detail;
    private LinearLayout ll_used_rule, ll_gold_discount;
    private LinearLayoutCompat ll_pay_path;
    private CheckBox ck_wx, ck_alipay, ck_bank;
    private LinearLayout ll_wx, ll_alipay, ll_bank;
    private int payPath = 1;//1微信 2支付宝 3银行
    /**
     * Ordered so that index payPath - 1 picks the box for each code, which checkPayPath relies on.
     */
    private List<CheckBox> payPathChecks;
    private Context context;
    private double price;
    private int buyCount;
    private int goldDiscount;
    /**
     * Amount left to pay after the discount; only showCalcView recomputes it.
     */
    double payMoney;

    public GoodsBuyPathView(Context context) {
        this(context, null);
    }

    /**
     * This constructor inflates the layout and builds the check list.
     */
    public GoodsBuyPathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        // Must follow initView, since the list is filled from the check boxes that initView looks
        // up.
        initPayPath();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_goods_buy_path, this, true);
        ll_pay_path = findViewById(R.id.ll_pay_path);
        ll_wx = findViewById(R.id.ll_wx);
        ll_alipay = findViewById(R.id.ll_alipay);
        ll_bank = findViewById(R.id.ll_bank);
        ll_gold_discount = findViewById(R.id.ll_gold_discount);
        ll_used_rule = findViewById(R.id.ll_used_rule);
        tv_used_rule = findViewById(R.id.tv_used_rule);
        ck_wx = findViewById(R.id.ck_wx);
        ck_alipay = findViewById(R.id.ck_alipay);
        ck_bank = findViewById(R.id.ck_bank);
        tv_calc_money = findViewById(R.id.tv_calc_money);
        tv_calc_gold = findViewById(R.id.tv_calc_gold);
        tv_pay_detail = findViewById(R.id.tv_pay_detail);

        tv_calc_progress = findViewById(R.id.tv_calc_progress);

        ll_wx.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
    }

    private void initPayPath() {
        payPathChecks = new ArrayList<>();
        payPathChecks.add(ck_wx);
        payPathChecks.add(ck_alipay);
        payPathChecks.add(ck_bank);
    }

    /**
     * Quantity variant: the total is price times buyCount less the discount, and the quantity line
     * is shown.
     */
    public void setData(double price, int goldDiscount, int buyCount) {
        this.price = price;
        this.goldDiscount = goldDiscount;
        this.buyCount = buyCount;
        showCalcView();
    }

    /**
     * Single-item variant: buyCount becomes -1, the marker showCalcView uses to skip the
     * multiplication and hide the quantity line.
     */
    public void setData(double price, int goldDiscount) {
        this.price = price;
        this.goldDiscount = goldDiscount;
        this.buyCount = -1;
        showCalcView();
    }

    /**
     * The rule text gets a click listener only when shown; hiding it later leaves any earlier
     * listener attached.
     */
    public void showRule(boolean show) {
        ll_used_rule.setVisibility(show ? VISIBLE : GONE);
        tv_used_rule.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            tv_used_rule.setOnClickListener(this);
        }
    }

    public void showPath(boolean show) {
        ll_pay_path.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDiscountVisibility(boolean v) {
        ll_gold_discount.setVisibility(v ? VISIBLE : GONE);
    }

    public void setOffLine(boolean isCanOffLine) {
        ll_bank.setVisibility(isCanOffLine ? VISIBLE : GONE);
    }

    private void showCalcView() {
        // For example, price 12.5, buyCount 3 and goldDiscount 5 give 37.5 - 5 = 32.5, and with
        // buyCount -1 the same price gives 12.5 - 5 = 7.5. The result is zero or negative when the
        // discount reaches the gross amount.
        payMoney = (buyCount == -1 ? price : price * buyCount) - goldDiscount;
        // INVISIBLE rather than GONE keeps the row's space in the layout for the single-item case.
        tv_calc_progress.setVisibility(buyCount == -1 ? INVISIBLE : VISIBLE);
        tv_calc_progress.setText(AppUtils.doble2Str2(price) + "元*" + buyCount);
        // Shows the gross amount, price times quantity, except in the single-item case, where it
        // shows the already discounted payMoney.
        tv_calc_money.setText(AppUtils.doble2Str2(buyCount == -1 ? payMoney : price * buyCount) + "元");
        tv_calc_gold.setText("-" + goldDiscount + "元");
        tv_pay_detail.setText(AppUtils.doble2Str2(payMoney) + "元");
        // The listener fires only here, so one registered after setData is not told the current
        // amount.
        if (calcMoneyListener != null) calcMoneyListener.calcMoney(getPayMoney());
        // When nothing remains to pay, the payment method rows are hidden.
        showPath(payMoney > 0);
    }

    private void checkPayPath(int id) {
        switch (id) {
            case R.id.ll_wx:
                payPath = 1;
                break;
            case R.id.ll_alipay:
                payPath = 2;
                break;
            case R.id.ll_bank:
                payPath = 3;
                break;
        }
        for (CheckBox ck : payPathChecks) {
            ck.setChecked(false);
        }
        // Every box is cleared first, so exactly one of the three stays checked, which makes the
        // separate CheckBoxes act like radio buttons.
        payPathChecks.get(payPath - 1).setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wx:
            case R.id.ll_alipay:
            case R.id.ll_bank:
                checkPayPath(v.getId());
                break;
            case R.id.tv_used_rule:
                if (ruleClickListener != null) ruleClickListener.ruleClick();
                break;
        }
    }

    public int getPayPath() {
        return payPath;
    }

    public double getPayMoney() {
        return payMoney;
    }

    RuleClickListener ruleClickListener;

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    public void addRuleClickListener(RuleClickListener ruleClickListener) {
        this.ruleClickListener = ruleClickListener;
    }

    CalcMoneyListener calcMoneyListener;

    public void addCalcMoneyListener(CalcMoneyListener calcMoneyListener) {
        this.calcMoneyListener = calcMoneyListener;
    }

    public interface RuleClickListener {
        void ruleClick();
    }

    public interface CalcMoneyListener {
        void calcMoney(double money);
    }
}
