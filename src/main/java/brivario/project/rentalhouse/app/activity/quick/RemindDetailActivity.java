/*
 * Shows a reminder passed in by intent as two label/value rows, with a button under them that
 * opens the full reminder list. The layout is built in code: a vertical LinearLayout of rows made
 * by addRow, then the button, inside a ScrollView placed in the shared content frame.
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

/**
 * A reminder opened from its notification: extras "title" and "content" (and "remindId"). The
 * button leads to the list of all reminders.
 */
public class RemindDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        // A missing extra becomes an empty string, so the row still shows its label with a blank
        // value.
        addRow(body, "提醒事项", title == null ? "" : title);
        addRow(body, "提醒内容", content == null ? "" : content);
        // The density converts dp to pixels for the button height and margins, e.g. 46 dp at
        // density 3 gives 138 px.
        float density = getResources().getDisplayMetrics().density;
        TextView tvList = new TextView(this);
        tvList.setText("查看全部提醒");
        tvList.setGravity(Gravity.CENTER);
        tvList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvList.setTextColor(ContextCompat.getColor(this, R.color.White));
        tvList.setBackgroundColor(ContextCompat.getColor(this, R.color.main_color));
        tvList.setMinHeight((int) (46 * density));
        // This screen finishes after opening the list, so Back from the list does not come back to
        // the single reminder.
        tvList.setOnClickListener(v -> {
            startActivity(RemindListActivity.class);
            finish();
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 30 dp top margin sets the button apart from the rows above; the side margins match
        // the rows' 15 dp padding.
        lp.setMargins((int) (15 * density), (int) (30 * density), (int) (15 * density), 0);
        body.addView(tvList, lp);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(scrollView);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("提醒详情");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    /**
     * Same row builder as the other detail screens: the label gets all spare width through weight
     * 1, the value sits at the right, and a 1 px bottom margin shows as a divider between rows.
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
