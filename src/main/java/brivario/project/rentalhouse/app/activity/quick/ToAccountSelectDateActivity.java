/*
 * A filter screen for a date range, a bill type and a bookkeeping type. It receives a
 * SelectDateInfo in the "selectDateInfo" extra and returns it the same way. checkedType and
 * checkedToaccount store the chosen index and restyle their three options. ok copies the shown
 * dates, plus the two indices when type is 0, back into the object. reset swaps in a fresh object
 * dated today that keeps the current type.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class ToAccountSelectDateActivity extends BaseActivity {
    TextView tv_toaccount_all, tv_toaccount_auto, tv_toaccount_hand;
    TextView tv_type_all, tv_type_rent, tv_type_hy;
    TextView tv_date_start, tv_date_end, tv_reset, tv_ok;
    LinearLayout ll_other;

    LinearLayout ll_type_all, ll_type_rent, ll_type_hy, ll_toaccount_all, ll_toaccount_auto, ll_toaccount_hand;
    ImageView iv_type_all, iv_type_rent, iv_type_hy, iv_toaccount_all, iv_toaccount_auto, iv_toaccount_hand;

    int year, month, day;
    int billTypeIndex = 0; // 0 全部 1：租金 2：合约
    int toaccountIndex = 0; // 0 全部 1: 自动记账 2:手动记账
    /**
     * This is the object the caller passed in. ok mutates it and sends the same instance back.
     */
    SelectDateInfo selectDateInfo;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option row maps to index 0, 1 or 2, matching the values in the field comments
            // above.
            switch (v.getId()) {
                case R.id.tv_date_start:
                    showDateDialog(tv_date_start);
                    break;
                case R.id.tv_date_end:
                    showDateDialog(tv_date_end);
                    break;
                case R.id.ll_type_all:
                    checkedType(0);
                    break;
                case R.id.ll_type_rent:
                    checkedType(1);
                    break;
                case R.id.ll_type_hy:
                    checkedType(2);
                    break;
                case R.id.ll_toaccount_all:
                    checkedToaccount(0);
                    break;
                case R.id.ll_toaccount_auto:
                    checkedToaccount(1);
                    break;
                case R.id.ll_toaccount_hand:
                    checkedToaccount(2);
                    break;
                case R.id.tv_reset:
                    reset();
                    break;
                case R.id.tv_ok:
                    ok();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_toaccount_date_select);
        // May be null, in which case initData leaves the default views unchanged.
        selectDateInfo = (SelectDateInfo) getIntent().getSerializableExtra("selectDateInfo");
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();

    }

    void initView() {
        tv_date_start = (TextView) findViewById(R.id.tv_date_start);
        tv_date_end = (TextView) findViewById(R.id.tv_date_end);
        tv_type_all = (TextView) findViewById(R.id.tv_type_all);
        tv_type_rent = (TextView) findViewById(R.id.tv_type_rent);
        tv_type_hy = (TextView) findViewById(R.id.tv_type_hy);
        tv_toaccount_all = (TextView) findViewById(R.id.tv_toaccount_all);
        tv_toaccount_auto = (TextView) findViewById(R.id.tv_toaccount_auto);
        tv_toaccount_hand = (TextView) findViewById(R.id.tv_toaccount_hand);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);

        ll_type_all = (LinearLayout) findViewById(R.id.ll_type_all);
        ll_type_rent = (LinearLayout) findViewById(R.id.ll_type_rent);
        ll_type_hy = (LinearLayout) findViewById(R.id.ll_type_hy);
        ll_toaccount_all = (LinearLayout) findViewById(R.id.ll_toaccount_all);
        ll_toaccount_auto = (LinearLayout) findViewById(R.id.ll_toaccount_auto);
        ll_toaccount_hand = (LinearLayout) findViewById(R.id.ll_toaccount_hand);

        iv_type_all = (ImageView) findViewById(R.id.iv_type_all);
        iv_type_rent = (ImageView) findViewById(R.id.iv_type_rent);
        iv_type_hy = (ImageView) findViewById(R.id.iv_type_hy);
        iv_toaccount_all = (ImageView) findViewById(R.id.iv_toaccount_all);
        iv_toaccount_auto = (ImageView) findViewById(R.id.iv_toaccount_auto);
        iv_toaccount_hand = (ImageView) findViewById(R.id.iv_toaccount_hand);

        tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        tv_date_start.setOnClickListener(onClickListener);
        tv_date_end.setOnClickListener(onClickListener);
        ll_type_all.setOnClickListener(onClickListener);
        ll_type_rent.setOnClickListener(onClickListener);
        ll_type_hy.setOnClickListener(onClickListener);
        ll_toaccount_all.setOnClickListener(onClickListener);
        ll_toaccount_auto.setOnClickListener(onClickListener);
        ll_toaccount_hand.setOnClickListener(onClickListener);
        tv_reset.setOnClickListener(onClickListener);
        tv_ok.setOnClickListener(onClickListener);

    }


    /**
     * Type 1 hides ll_other with INVISIBLE, so it keeps its layout space. Any other type restores
     * the saved selections.
     */
    void initData() {
        if (selectDateInfo == null)
            return;
        tv_date_start.setText(selectDateInfo.date_start);
        tv_date_end.setText(selectDateInfo.date_end);
        if (selectDateInfo.type == 1) {
            ll_other.setVisibility(View.INVISIBLE);
        } else {
            checkedType(selectDateInfo.customerBillType);
            checkedToaccount(selectDateInfo.toaccountType);
        }
    }

    /**
     * 选中订单类型
     */
    void checkedType(int index) {
        // The index is stored first, all three options are reset to unchecked, then only the
        // matching one is highlighted. An index outside 0–2 is stored but leaves every option
        // unchecked.
        billTypeIndex = index;
        ll_type_all.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_type_rent.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_type_hy.setBackgroundResource(R.drawable.wrap_round_date_select);
        iv_type_all.setVisibility(View.GONE);
        iv_type_rent.setVisibility(View.GONE);
        iv_type_hy.setVisibility(View.GONE);
        tv_type_all.setTextColor(getResources().getColor(R.color.state_color24));
        tv_type_rent.setTextColor(getResources().getColor(R.color.state_color24));
        tv_type_hy.setTextColor(getResources().getColor(R.color.state_color24));

        if (index == 0) {//全部
            ll_type_all.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_type_all.setVisibility(View.VISIBLE);
            tv_type_all.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 1) {//租金
            ll_type_rent.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_type_rent.setVisibility(View.VISIBLE);
            tv_type_rent.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 2) {//合约
            ll_type_hy.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_type_hy.setVisibility(View.VISIBLE);
            tv_type_hy.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        }

    }

    /**
     * 选择记账类型
     */
    void checkedToaccount(int index) {
        // Uses the same store, clear and highlight steps as checkedType, for the bookkeeping
        // options.
        toaccountIndex = index;
        ll_toaccount_all.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_toaccount_auto.setBackgroundResource(R.drawable.wrap_round_date_select);
        ll_toaccount_hand.setBackgroundResource(R.drawable.wrap_round_date_select);
        iv_toaccount_all.setVisibility(View.GONE);
        iv_toaccount_auto.setVisibility(View.GONE);
        iv_toaccount_hand.setVisibility(View.GONE);
        tv_toaccount_all.setTextColor(getResources().getColor(R.color.state_color24));
        tv_toaccount_auto.setTextColor(getResources().getColor(R.color.state_color24));
        tv_toaccount_hand.setTextColor(getResources().getColor(R.color.state_color24));
        if (index == 0) {//全部
            ll_toaccount_all.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_toaccount_all.setVisibility(View.VISIBLE);
            tv_toaccount_all.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 1) {//自动记账
            ll_toaccount_auto.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_toaccount_auto.setVisibility(View.VISIBLE);
            tv_toaccount_auto.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        } else if (index == 2) {//手动记账
            ll_toaccount_hand.setBackgroundResource(R.drawable.wrap_round_date_select_checked);
            iv_toaccount_hand.setVisibility(View.VISIBLE);
            tv_toaccount_hand.setTextColor(getResources().getColor(R.color.btn_un_press_color1));
        }

    }

    void reset() {
        // The current type is kept. For example, with type 1 both dates become today and ll_other
        // stays hidden, while with type 0 both selections go back to index 0.
        selectDateInfo = getInitInfo(selectDateInfo.type);
        initData();
    }

    void ok() {
        // dateInfo aliases selectDateInfo, so these writes change the field too. The dates are
        // taken as the displayed text.
        SelectDateInfo dateInfo = selectDateInfo;
        dateInfo.date_start = tv_date_start.getText().toString();
        dateInfo.date_end = tv_date_end.getText().toString();
        // With type 1 the two indices are not written, so the values the caller passed in are
        // returned unchanged.
        if (selectDateInfo.type == 0) {
            dateInfo.customerBillType = billTypeIndex;
            dateInfo.toaccountType = toaccountIndex;
        }
        Intent intent = new Intent();
        intent.putExtra("selectDateInfo", dateInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    void showDateDialog(TextView tv_date) {

    }

    /**
     * Both dates are set to CalendarUtils.getCurrentDate. customerBillType and toaccountType stay
     * 0, which selects "all" in both option groups.
     */
    public static SelectDateInfo getInitInfo(int type) {
        SelectDateInfo dateInfo = new SelectDateInfo();
        dateInfo.date_start = CalendarUtils.getCurrentDate();
        dateInfo.date_end = dateInfo.date_start;
        dateInfo.type = type;
        return dateInfo;
    }

    /**
     * Serializable so it can travel in Intent extras both to and from this screen. type 0 shows
     * the bill and bookkeeping filters, and type 1 hides them.
     */
    public static class SelectDateInfo implements Serializable {
        public String date_start;
        public String date_end;
        public int customerBillType;
        public int toaccountType;
        public int type = 0;

    }
}
