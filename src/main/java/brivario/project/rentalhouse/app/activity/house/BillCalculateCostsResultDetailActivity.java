/*
 * Shows a read-only table of how one meter charge was reached, from an item passed in the intent.
 * onCreate works out usage and room fee from the item's readings and price. It then builds one
 * label-value row per figure with addRow, inside a scroll view placed in fl_content. The
 * customer's fee row shows the item's own costValue rather than a figure worked out here.
 */
package brivario.project.rentalhouse.app.activity.house;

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

/**
 * How one meter fee of a reading was worked out (extra "detail"): the room's usage times the
 * unit price gives the room fee, which is split over the people sharing the meter; the customer
 * pays the share of their own people.
 */
public class BillCalculateCostsResultDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        // A missing "detail" extra leaves item null, and the first field access below then throws.
        BillReadingActivity.BillCalculateCostsResult item =
                (BillReadingActivity.BillCalculateCostsResult) getIntent().getSerializableExtra("detail");
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        // Example: a last reading of 120.5 and a current reading of 150.5 give a usage of 30.
        double usage = item.nowReadingValue - item.aboveReadingValue;
        // With a unit price of 1.5, that usage gives a room fee of 45.
        double roomValue = usage * item.univalent;
        addRow(body, "费用名称", item.costName);
        addRow(body, "上期读数", AppUtils.float2Str2(item.aboveReadingValue));
        addRow(body, "本期读数", AppUtils.float2Str2(item.nowReadingValue));
        addRow(body, "用量", AppUtils.float2Str2(usage));
        addRow(body, "单价", AppUtils.float2Str2(item.univalent));
        addRow(body, "房间费用（用量×单价）", AppUtils.float2Str2(roomValue));
        addRow(body, "平摊人数", String.valueOf(item.roomTotalPeople));
        addRow(body, "租客人数", String.valueOf(item.customerTotalPeople));
        // For a room fee of 45 shared by 3 people, 2 of them the customer's, the label's formula
        // gives 45 ÷ 3 × 2 = 30.
        addRow(body, "租客费用（房间费用÷平摊人数×租客人数）", AppUtils.float2Str2(item.costValue));
        // A ScrollView takes one child, so all rows go into body first and the whole table scrolls
        // when it outgrows the screen.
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

    private void addRow(LinearLayout body, String label, String value) {
        // Sizes are in dp and are turned into pixels by the screen density, e.g. 48 dp at density
        // 2.0 gives a 96 px minimum row height.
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
        // Zero width with weight 1 lets the label take all the width the value does not need.
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView tvValue = new TextView(this);
        tvValue.setText(value);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvValue.setTextColor(ContextCompat.getColor(this, R.color.text_item_color));
        row.addView(tvValue);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The one-pixel bottom margin leaves a thin gap between the white rows.
        lp.bottomMargin = 1;
        body.addView(row, lp);
    }
}
