/*
 * Builds a read-only table of one record passed in the intent. onCreate reads the record and adds
 * four label-value rows through addRow into a LinearLayout, which sits in a ScrollView inside
 * fl_content.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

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
import brivario.project.rentalhouse.app.entity.ElecContractRecord;

/**
 * One e-contract record that is no purchase (extra "elecContractRecord"), e.g. a contract used or
 * given: its name, description, number of contracts and time.
 */
public class EcRecordDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        // A missing "elecContractRecord" extra leaves record null, and the first getter then
        // throws.
        ElecContractRecord record = (ElecContractRecord) getIntent().getSerializableExtra("elecContractRecord");
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        // A null name, description or time shows as empty text, since TextView treats null text as
        // empty.
        addRow(body, "名称", record.getName());
        addRow(body, "说明", record.getDescription());
        // The count is followed by the unit 份, e.g. an amount of 3 shows as "3份".
        addRow(body, "数量", record.getAmount() + "份");
        addRow(body, "时间", record.getPayDateTime());
        // A ScrollView holds a single child, so the rows go into body first.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(scrollView);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("记录详情");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void addRow(LinearLayout body, String label, String value) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted by the density, e.g. 96 px at density 2.0.
        row.setMinimumHeight((int) (48 * density));
        int pad = (int) (15 * density);
        row.setPadding(pad, 0, pad, 0);
        row.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        TextView tvLabel = new TextView(this);
        tvLabel.setText(label);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvLabel.setTextColor(ContextCompat.getColor(this, R.color.text_item_subtitle_color));
        // Zero width with weight 1 gives the label all the width the value does not need, which
        // pushes the value to the right edge.
        row.addView(tvLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView tvValue = new TextView(this);
        tvValue.setText(value);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvValue.setTextColor(ContextCompat.getColor(this, R.color.text_item_color));
        row.addView(tvValue);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a one-pixel gap between the white rows.
        lp.bottomMargin = 1;
        body.addView(row, lp);
    }
}
