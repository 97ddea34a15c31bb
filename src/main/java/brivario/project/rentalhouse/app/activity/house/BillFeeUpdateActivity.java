/*
 * Lets the user change the readings and price of one fee and see its amount recomputed while
 * typing. onCreate reads the fee and the customer and builds the head and the rows. It then loads
 * the divisor that calc needs on a worker thread and reruns calc with it on the UI thread. Each
 * change in the three number fields reruns calc, which writes the amount to tv_money. save reads
 * the fields once more, stores them and calc's result in the fee object, and hands that object
 * back.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.DialogUtils;

/**
 * Edits one meter reading fee of a new bill (extras "billFee" and "customer"): last and current
 * reading, unit price and reading date. The amount is the usage split over the people sharing
 * the meter and multiplied by the customer's people, times the price, and never below the floor
 * price when that is on. "Save" returns the changed copy as "billFee" with RESULT_OK.
 */
public class BillFeeUpdateActivity extends BaseActivity {

    /**
     * Holds what copyBillFee returned for the passed fee; all edits and the result of save go to
     * this object.
     */
    private BillFee billFee;
    private Customer customer;
    /**
     * Divisor from RoomDao.getRoomCustomerShareequally. It is 0 until the worker thread delivers
     * it, and while it is 0, calc gives only the floor price or 0.
     */
    private int shareEqually;
    private EditText et_last_value, et_this_value, et_price;
    private TextView tv_reading_date, tv_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        // A missing "billFee" extra throws here.
        billFee = ((BillFee) getIntent().getSerializableExtra("billFee")).copyBillFee();
        customer = (Customer) getIntent().getSerializableExtra("customer");
        // billFee has to be set before initHead, which takes the title from it.
        initHead();
        initView();
        new Thread(() -> {
            int share = RoomDao.getRoomCustomerShareequally(customer, billFee);
            // The result is stored and calc rerun on the UI thread, the same thread on which the
            // text watchers read shareEqually.
            runOnUiThread(() -> {
                shareEqually = share;
                calc();
            });
        }).start();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(billFee.getFeeTempName());
        btn_head_right.setText("保存");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setOnClickListener(v -> save());
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        et_last_value = addInput(body, "上期读数", AppUtils.doble2Str2(billFee.getFeeTempLastValue()));
        et_this_value = addInput(body, "本期读数", AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        et_price = addInput(body, "单价(" + billFee.getFeeTempUnitName() + ")", AppUtils.doble2Str2(billFee.getFeeTempPrice()));
        tv_reading_date = new TextView(this);
        tv_reading_date.setText(billFee.getReadingDate());
        tv_reading_date.setHint("请选择");
        addRow(body, "抄表日期", tv_reading_date);
        // The reading date takes no part in the amount, so picking one reruns nothing.
        tv_reading_date.setOnClickListener(v ->
                DialogUtils.showDataDialog(this, tv_reading_date, "抄表日期", 0, null, null, null));
        tv_money = new TextView(this);
        tv_money.setTextColor(ContextCompat.getColor(this, R.color.text_money_color));
        addRow(body, "费用", tv_money);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(scrollView);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calc();
            }
        };
        // The watchers are attached only after setText has filled the fields and tv_money exists,
        // since calc writes to tv_money.
        et_last_value.addTextChangedListener(watcher);
        et_this_value.addTextChangedListener(watcher);
        et_price.addTextChangedListener(watcher);
    }

    private EditText addInput(LinearLayout body, String label, String value) {
        EditText et = new EditText(this);
        // Without the signed flag the keyboard offers no minus sign, so readings and price are
        // entered as non-negative numbers.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        et.setBackground(null);
        et.setText(value);
        addRow(body, label, et);
        return et;
    }

    private void addRow(LinearLayout body, String label, TextView valueView) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (50 * density));
        int pad = (int) (15 * density);
        row.setPadding(pad, 0, pad, 0);
        row.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(ContextCompat.getColor(this, R.color.text_item_color));
        row.addView(tv);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 1;
        body.addView(row, lp);
    }

    /** Amount of the fee for the values in the fields. */
    private double calc() {
        double last = AppUtils.str2Float2(et_last_value.getText().toString());
        double now = AppUtils.str2Float2(et_this_value.getText().toString());
        double price = AppUtils.str2Float2(et_price.getText().toString());
        double readNum = now - last;
        double value = 0;
        // Only a positive usage with a non-zero divisor and customer count yields an amount;
        // otherwise it stays 0 until the floor check. Example: readings 100 and 160, divisor 4, 2
        // customers and price 1.5 give 60 ÷ 4 × 2 × 1.5 = 45.
        if (shareEqually != 0 && customer.getTotalCustomer() != 0 && readNum > 0) {
            // Formatting with doble2Str2 and parsing back makes the stored amount match the text
            // later shown in tv_money, rather than the raw double.
            value = AppUtils.str2Float2(AppUtils.doble2Str2(readNum / shareEqually * customer.getTotalCustomer() * price));
        }
        // The floor also replaces an amount of 0: with the switch on and a floor price of 50, an
        // amount of 45 becomes 50.
        if (billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > value) {
            value = billFee.getFloorPrice();
        }
        tv_money.setText(AppUtils.doble2Str2(value));
        return value;
    }

    private void save() {
        double last = AppUtils.str2Float2(et_last_value.getText().toString());
        double now = AppUtils.str2Float2(et_this_value.getText().toString());
        billFee.setFeeTempLastValue(last);
        billFee.setFeeTempThisValue(now);
        billFee.setFeeTempPrice(AppUtils.str2Float2(et_price.getText().toString()));
        billFee.setReadingDate(tv_reading_date.getText().toString());
        // calc recomputes from the fields and also refreshes tv_money; before the divisor has
        // arrived it returns 0 or the floor price.
        billFee.setFeeTempValue(calc());
        Intent intent = new Intent();
        intent.putExtra("billFee", billFee);
        // The caller receives the changed fee under "billFee"; leaving by the head's back area
        // finishes without setting a result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
