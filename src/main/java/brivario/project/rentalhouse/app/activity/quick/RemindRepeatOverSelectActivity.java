/*
 * Lets the user choose when a repeating reminder stops: never, or on a date chosen in a
 * DatePicker. The caller passes the current end date as repeat_over and the reminder time as
 * remind_time. selectIdx (0 never, 1 date) decides which row is ticked and what the finish button
 * returns. The picker listener keeps year, month and day current, and finish returns them as
 * repeat_over with RESULT_OK, or an empty string for never.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.NumPickerUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 选择公共提醒截至日期页面
 *
 */
public class RemindRepeatOverSelectActivity extends BaseActivity {

    DatePicker datePicker;
    LinearLayout ll_never;
    LinearLayout ll_time;
    LinearLayout ll_time_input;
    ImageView iv_never;
    ImageView iv_time;
    String repeat_over;
    String remind_time;
    /**
     * 0 means no end date and 1 means the picked date; month below is 1-based, unlike DatePicker's
     * months.
     */
    int selectIdx = 0;
    int year = 0;
    int month = 0;
    int day = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_repeat_over);
        repeat_over = getIntent().getStringExtra("repeat_over");
        remind_time = getIntent().getStringExtra("remind_time");
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_remind_repeat_over);
        btn_head_right.setText(R.string.head_title_finish);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_never =(LinearLayout) this.findViewById(R.id.ll_never);
        ll_time =(LinearLayout) this.findViewById(R.id.ll_time);
        ll_time_input =(LinearLayout) this.findViewById(R.id.ll_time_input);

        iv_never = this.findViewById(R.id.iv_never);
        iv_time = this.findViewById(R.id.iv_time);
        datePicker = (DatePicker) findViewById(R.id.datePicker);

        ll_never.setOnClickListener(onClickListener);
        ll_time.setOnClickListener(onClickListener);
    }

    /**
     * 初始化页面
     */
    void initData() {
        if(StringUtils.isEmpty(repeat_over)){
            iv_never.setVisibility(View.VISIBLE);
            selectIdx = 0;
            // Even with no end date the picker is primed with the current time, so switching to
            // the date option shows the current date.
            setTime(CalendarUtils.getCurrentTime());
        }else {
            selectIdx = 1;
            iv_time.setVisibility(View.VISIBLE);
            ll_time_input.setVisibility(View.VISIBLE);
            setTime(repeat_over);
        }
    }

    /**
     * 设置时间选择控件的初始值
     */
    void setTime(String time) {
        if(!StringUtils.isEmpty(time)){
            // 初始时间转换
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // parse reads the leading yyyy-MM-dd part of the text; on a ParseException the
                // fields keep their previous values.
                Date date = sdf.parse(time);
                year = Integer.parseInt(CalendarUtils.formatDate(date, "yyyy"));
                month = Integer.parseInt(CalendarUtils.formatDate(date, "MM"));
                day = Integer.parseInt(CalendarUtils.formatDate(date, "dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // 初始化日期控制器
        datePicker.init(year, month - 1, day,
                (view, year1, monthOfYear, dayOfMonth) -> {
                    year = year1;
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                });
        NumPickerUtils.resizePikcer(datePicker);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_head_right:
                    Intent intent = new Intent();
                    String time = "";
                    if(selectIdx == 1){
                        // The end date is built without zero padding, so a single-digit month or
                        // day appears as one digit.
                        time =year + "-" + month + "-" + day;
                        // A compare result of 1 between remind_time and the chosen end blocks the
                        // save with a toast and keeps the page open.
                        if(CalendarUtils.compare(remind_time, time) == 1){
                            Tools.Toast_S(RemindRepeatOverSelectActivity.this, "结束时间不能小于提醒时间");
                            return;
                        }
                    }
                    // For the never option time stays empty, so the caller receives an empty
                    // repeat_over.
                    intent.putExtra("repeat_over", time);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
                // Switching options only changes visibility and selectIdx; the picked date is
                // kept, so switching back restores it.
                case R.id.ll_never:
                    iv_never.setVisibility(View.VISIBLE);
                    iv_time.setVisibility(View.GONE);
                    ll_time_input.setVisibility(View.GONE);
                    selectIdx = 0;
                    break;
                case R.id.ll_time:
                    iv_never.setVisibility(View.GONE);
                    iv_time.setVisibility(View.VISIBLE);
                    ll_time_input.setVisibility(View.VISIBLE);
                    selectIdx = 1;
                    break;
            }
        }
    };
}
