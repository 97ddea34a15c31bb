/*
 * Edits a system notice group passed in the intent. For group type 3 the screen shows an input for
 * the number of lease days and a save button. For any other type it shows the group name and a
 * read-only hint, with no save button. update checks the days, rebuilds the group name, then saves
 * to the server and, on success, to the local database on a worker thread. The result reaches the
 * caller as RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.entity.NoticeGroup;

/**
 * A system notice group (extra "NoticeGroup", group type below 4). Its members follow from a
 * rule, so only the rule's value can change: for type 3, the tenants whose lease ends within the
 * given number of days, that number. Saving updates the server, then the local row, and returns
 * RESULT_OK; the other system groups are only shown.
 */
public class NoticeGroupUpdateSysActivity extends BaseActivity {

    /**
     * Read in onCreate before initHead, which uses its type to decide whether the save button
     * shows; the extra must be present.
     */
    private NoticeGroup noticeGroup;
    /**
     * Created only for type 3; update reads it and can only run then, because only type 3 shows
     * the save button.
     */
    private EditText et_days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        noticeGroup = (NoticeGroup) getIntent().getSerializableExtra("NoticeGroup");
        initHead();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        body.setPadding(pad, pad, pad, pad);
        TextView tv_name = new TextView(this);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_name.setTextColor(ContextCompat.getColor(this, R.color.text_item_color));
        body.addView(tv_name);
        // For type 3 the title comes from the lease-time format string filled with the stored day
        // count, and the input starts with that value.
        if (noticeGroup.getGroupType() == 3) {
            tv_name.setText(String.format(getString(R.string.fomart_leaseTime_customer), noticeGroup.getGroupValue()));
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(this);
            label.setText("到期天数");
            row.addView(label);
            et_days = new EditText(this);
            et_days.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The number-only input type and the 4-character limit keep the value between 0 and
            // 9999, which Integer.parseInt in update can always read.
            et_days.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            et_days.setText(noticeGroup.getGroupValue());
            // Places the cursor after the prefilled value so typing adds to it.
            et_days.setSelection(et_days.getText().length());
            row.addView(et_days, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            body.addView(row);
        } else {
            tv_name.setText(noticeGroup.getGroupName());
            TextView tv_hint = new TextView(this);
            tv_hint.setText("系统分组的成员自动更新，无需修改");
            tv_hint.setTextColor(ContextCompat.getColor(this, R.color.text_item_subtitle_color));
            body.addView(tv_hint);
        }
        ((FrameLayout) findViewById(R.id.fl_content)).addView(body, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_group_update);
        btn_head_right.setText(R.string.head_title_save);
        // The button is hidden for all other types, which keeps update from running when et_days
        // is null.
        btn_head_right.setVisibility(noticeGroup.getGroupType() == 3 ? View.VISIBLE : View.GONE);
        btn_head_right.setOnClickListener(v -> update());
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void update() {
        String days = et_days.getText().toString().trim();
        if (TextUtils.isEmpty(days)) {
            showMessgeDialog("", "请输入到期天数");
            return;
        }
        // Parsing and printing again drops leading zeros, e.g. "007" is stored as "7". The name is
        // then rebuilt from that cleaned value.
        noticeGroup.setGroupValue(String.valueOf(Integer.parseInt(days)));
        noticeGroup.setGroupName(String.format(getString(R.string.fomart_leaseTime_customer), noticeGroup.getGroupValue()));
        showProcessDialog(null);
        new Thread(() -> {
            // The server is updated first and the local row only after a SUCCESS reply.
            AppApi.AppApiResponse response = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_UPD");
            // A failed local write after a server success turns the response into DbException, so
            // the UI shows an error instead of closing with RESULT_OK.
            if ("SUCCESS".equals(response.resultCode) && !NoticeGroupDao.update(noticeGroup))
                response.resultCode = "DbException";
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }
}
