/*
 * Shows how one room's meter fee was split among its customers, read-only. onCreate reads the room
 * item and fee template from the intent, then adds one label/value row per figure through addRow:
 * the readings, the usage, the unit price and the room fee, then one row per customer and a total.
 * Each row is added in turn to a vertical LinearLayout inside a ScrollView in the shared content
 * frame.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;

/**
 * How the meter fee of one room was shared out (extras "result", the room's readings and
 * customers, and "feeTemplate", the fee read): usage, unit price, and the amount of each
 * customer in the room.
 */
public class MeterReadingCalculateResultDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        // Both extras are read without null checks, so the caller must always pass "result" and
        // "feeTemplate".
        BillFeeDao.MeterReadingRoomItem item = (BillFeeDao.MeterReadingRoomItem) getIntent().getSerializableExtra("result");
        FeeTemplate feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        // Usage is this reading minus last, e.g. 150.5 − 120.5 = 30; with a price of 1.2 the room
        // fee row shows 36.00.
        double usage = item.thisValue - item.lastValue;
        String unit = Config.getFeeTempUnit(feeTemplate.getFeeTempUnit());
        addRow(body, "房间", item.roomName);
        addRow(body, "费用名称", feeTemplate.getFeeTempName());
        addRow(body, "上期读数", AppUtils.float2Str2(item.lastValue));
        addRow(body, "本期读数", AppUtils.float2Str2(item.thisValue));
        addRow(body, "用量", AppUtils.float2Str2(usage));
        addRow(body, "单价", AppUtils.float2Str2(feeTemplate.getFeeTempPrice()) + unit);
        // The room fee is worked out here from usage and price, while the customer rows below show
        // the amounts stored on each customer item.
        addRow(body, "房间费用（用量×单价）", AppUtils.float2Str2(usage * feeTemplate.getFeeTempPrice()));
        addRow(body, "平摊人数", String.valueOf(item.totalCustomer));
        // The total is the sum of the stored customer amounts, not usage × price worked out again,
        // so it follows whatever split the item carries.
        double total = 0;
        for (BillFeeDao.MeterReadingCustomerItem customerItem : item.customerItemList) {
            addRow(body, customerItem.name + "（" + customerItem.totalCustomer + "人）",
                    AppUtils.doble2Str2(customerItem.FeeTempMoney));
            total += customerItem.FeeTempMoney;
        }
        addRow(body, "合计", AppUtils.doble2Str2(total));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(scrollView);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("计费明细");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    /**
     * Builds one white row whose label takes all spare width (width 0, weight 1), which pushes the
     * value to the right end. Sizes are in dp times the screen density, e.g. 48 dp at density 2
     * gives a 96 px minimum height. The 1 px bottom margin leaves a thin gap that shows through as
     * a divider.
     */
    private void addRow(LinearLayout body, String label, String value) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (48 * density));
        int pad = (int) (15 * density);
        row.setPadding(pad, 0, pad, 0);
        row.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        TextView tvLabel = new TextView(this);
        tvLabel.setText(label);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvLabel.setTextColor(ContextCompat.getColor(this, R.color.text_item_subtitle_color));
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView tvValue = new TextView(this);
        tvValue.setText(value);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvValue.setTextColor(ContextCompat.getColor(this, R.color.text_item_color));
        row.addView(tvValue);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 1;
        body.addView(row, lp);
    }
}
