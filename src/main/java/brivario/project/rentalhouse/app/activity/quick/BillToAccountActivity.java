/*
 * Shows two bill lists, received and payable, in a pager that cannot be swiped, and scopes both to
 * one date range that is either a single day or a whole month. The activity holds the range, the
 * filter values and the print-mode flag. Each date step, filter result or range pick rewrites the
 * shared date info and then calls loadList, which pushes the same state into both fragments and
 * reloads them. Tapping the header labels switches pages. Batch print mode lets the user check
 * received bills and hands them to the print screen through a static list.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.AbookSearchTypeAdapter;
import brivario.project.rentalhouse.app.adapter.LeaseExpireFragmentAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.fragment.index.BillToAccountFragment;
import brivario.project.rentalhouse.app.fragment.index.BillToPayFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

public class BillToAccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Built over mFragments in insertion order, so page 0 is the received-bill fragment and page 1
     * the payable one; currentIndex relies on this order.
     */
    private LeaseExpireFragmentAdapter mFragmentAdapter;
    private CustomViewPager vp_show;
    private int currentIndex;
    public TextView tv_bill_owner;
    public TextView tv_bill_customer;
    public TextView tv_head_right;

    public LinearLayout ll_top;

    private ImageView iv_left;
    private ImageView iv_right;
    private ImageView iv_filter;

    private int curYear;
    private int curMonth;
    private String startDate = "";
    private String endDate = "";
    /**
     * Range granularity: 0 steps a single day, 1 steps a whole month; other values leave the dates
     * unchanged on arrow taps.
     */
    private int dateIndex = 0;
    private TextView tv_date;
    private AbookSearchTypeAdapter dateAdapter;
    private Context mContext;
    /**
     * One instance is put into both fragments' arguments and then mutated by loadList before each
     * reload.
     */
    ToAccountSelectDateActivity.SelectDateInfo dateInfo;
    private BillToPayFragment toPayFragment;
    private BillToAccountFragment toAccountFragment;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    public LinearLayout ll_date_type_1_2;
    private String receiptPathName = "";
    private String houseName = "";
    /**
     * Request code handed to the base class's startActivityForResult together with the callback.
     */
    private int FILTER_CODE = 0;
    /**
     * True while batch print mode is on; flipped only by setPrint.
     */
    private boolean isPrint;
    public LinearLayout ll_print;
    public TextView tv_label;
    public TextView tv_total_owner;
    public TextView tv_total_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_toaccount);
        mContext = this;
        initHead();
        initView();
    }

    private void initView() {
        ll_head = findViewById(R.id.ll_head);
        iv_head_left = findViewById(R.id.iv_head_left);
        tv_bill_customer = findViewById(R.id.tv_bill_customer);
        tv_bill_owner = findViewById(R.id.tv_bill_owner);
        tv_head_right = findViewById(R.id.tv_head_right);
        tv_bill_customer.setOnClickListener(this);
        tv_bill_owner.setOnClickListener(this);
        tv_head_right.setOnClickListener(this);
        iv_head_left.setOnClickListener(this);

        ll_top = findViewById(R.id.ll_top);
        ll_print = findViewById(R.id.ll_print);
        tv_label = findViewById(R.id.tv_label);
        tv_total_customer = findViewById(R.id.tv_total_customer);
        tv_total_owner = findViewById(R.id.tv_total_owner);
        ll_date_type_1_2 = findViewById(R.id.ll_date_type_1_2);
        iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setOnClickListener(this);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        tv_date = findViewById(R.id.tv_date);
        // Must match the first page, since the tab handlers compare against it to skip
        // re-selecting the visible page.
        currentIndex = 0;

        toAccountFragment = new BillToAccountFragment();
        toPayFragment = new BillToPayFragment();
        // Must run before the bundle is built, because dateInfo is created there and would
        // otherwise be null in the fragments' arguments; it also needs tv_date already bound.
        initQuery();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dateInfo", dateInfo);
        toAccountFragment.setArguments(bundle);
        toPayFragment.setArguments(bundle);
        mFragments.add(toAccountFragment);
        mFragments.add(toPayFragment);
        toAccountFragment.setActivity(this);
        toPayFragment.setActivity(this);
        vp_show = findViewById(R.id.vp_show);
        mFragmentAdapter = new LeaseExpireFragmentAdapter(getSupportFragmentManager(), mFragments);
        vp_show.setAdapter(mFragmentAdapter);
        vp_show.setCurrentItem(currentIndex);
        // Page changes come only from the header tabs, which also update font sizes and totals, so
        // swiping would leave those out of sync.
        vp_show.setPagingEnabled(false);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ll_print.setOnClickListener(this);
        // Starts the totals area in its received-bill state to match page 0.
        showTotalView(R.id.tv_bill_customer);
    }

    /**
     * A view id other than the received-bill tab selects the payable label and shows the owner
     * total instead of the customer total.
     */
    void showTotalView(int viewId) {
        tv_label.setText(R.id.tv_bill_customer == viewId ? "到账金额" : "付款金额");
        tv_total_customer.setVisibility(R.id.tv_bill_customer == viewId ? View.VISIBLE : View.GONE);
        tv_total_owner.setVisibility(R.id.tv_bill_customer != viewId ? View.VISIBLE : View.GONE);
    }

    /**
     * Defaults to month mode for the current month: the first day of the month is formatted, then
     * one month is added and one day removed to reach that month's last day, so a 31-day month
     * ends on its 31st.
     */
    private void initQuery() {
        dateIndex = 1;
        startDate = CalendarUtils.formatStr(CalendarUtils.getCurYear() + "-" + CalendarUtils.getCurMonth() + "-01");
        endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
        String[] ss = startDate.split("-");
        tv_date.setText(ss[0] + "年" + ss[1] + "月");
        List<String> list = new ArrayList<String>();
        // The range-picker adapter is filled from this resource array, with the month entry
        // checked to match dateIndex.
        String[] array = getResources().getStringArray(R.array.date_toaacount_bill);
        for (String item : array) {
            list.add(item);
        }
        dateAdapter = new AbookSearchTypeAdapter(this, list, R.layout.item_abook_total_filter);
        dateAdapter.setCheck(dateIndex);
        dateInfo = new ToAccountSelectDateActivity.SelectDateInfo();
        dateInfo.date_start = startDate;
        dateInfo.date_end = endDate;
    }


    /**
     * Copies the current range into the shared date info before both fragments reload, so each
     * sees the same dates and filter values.
     */
    private void loadList() {
        dateInfo.date_start = startDate;
        dateInfo.date_end = endDate;
        toAccountFragment.setData(dateInfo, receiptPathName, houseName);
        toPayFragment.setData(dateInfo, receiptPathName, houseName);
        toAccountFragment.loadList();
        toPayFragment.loadList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                switch (dateIndex) {
                    case 0:
                        // Day mode keeps start and end equal, so the range stays one day long.
                        startDate = CalendarUtils.addDay(startDate, -1);
                        endDate = startDate;
                        break;
                    case 1:
                        // Month mode moves the start by a month, then recomputes the end as the
                        // last day of the new month, since the previous end day may not exist in
                        // it.
                        startDate = CalendarUtils.addMonth(startDate, -1);
                        endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
                        break;
                    default:
                        break;
                }
                setCurDate();
                break;
            case R.id.iv_right:
                switch (dateIndex) {
                    case 0:
                        startDate = CalendarUtils.addDay(startDate, 1);
                        endDate = startDate;
                        break;
                    case 1:
                        // Same month arithmetic as the left arrow, one month later.
                        startDate = CalendarUtils.addMonth(startDate, 1);
                        endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
                        break;
                    default:
                        break;
                }
                setCurDate();
                break;
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.tv_bill_customer:
                // Tapping the visible page's tab does nothing, so it avoids a redundant page
                // switch and relayout.
                if (currentIndex == 0) {
                    return;
                }
                currentIndex = 0;
                vp_show.setCurrentItem(currentIndex);
                tv_bill_customer.setTextSize(18);
                tv_bill_owner.setTextSize(12);
                showTotalView(R.id.tv_bill_customer);
                // The batch print button is shown only on the received-bill page, because print
                // mode works only with that fragment.
                tv_head_right.setVisibility(View.VISIBLE);
                return;
            case R.id.tv_bill_owner:
                if (currentIndex == 1) {
                    return;
                }
                currentIndex = 1;
                vp_show.setCurrentItem(currentIndex);
                tv_bill_customer.setTextSize(12);
                tv_bill_owner.setTextSize(18);
                showTotalView(R.id.tv_bill_owner);
                tv_head_right.setVisibility(View.GONE);
                break;
            case R.id.tv_head_right:
                setPrint();
                break;
            case R.id.iv_filter:
                actionFilter();
                break;
            case R.id.ll_print:
                // No break here; the default branch that follows does nothing, so the switch still
                // ends after printing.
                printBill();
            default:
                break;
        }
    }

    private void actionFilter() {
        Bundle bundle = new Bundle();
        bundle.putString("receiptPathName", receiptPathName);
        bundle.putString("houseName", houseName);
        // On success the returned names replace the current filter; an empty result for both shows
        // the plain filter icon, any other value shows the active one, and the lists reload with
        // the current dates.
        startActivityForResult(BillToAccountFilterActivity.class, bundle, FILTER_CODE, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                receiptPathName = data.getStringExtra("receiptPathName");
                houseName = data.getStringExtra("houseName");
                iv_filter.setBackground(CommonUtils.getDrawable(TextUtils.isEmpty(receiptPathName) && TextUtils.isEmpty(houseName) ? R.drawable.ic_filter_blue : R.drawable.ic_filter_blue1));
                loadList();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Toggles print mode: the top bar and pager slide up by the top bar's height and the print bar
     * slides in, or the reverse. The owner tab is hidden so only the received-bill page is
     * reachable, and the header labels switch to a cancel text and a selected-count text.
     */
    private void setPrint() {
        isPrint = !isPrint;
        if (isPrint) {
            // Heights are read when the tap happens, so the views must already be laid out for the
            // slide distances to be nonzero.
            AnimatorUtils.AlphaTranslationTopView(ll_top, AnimatorUtils.AnimationUp, ll_top.getHeight());
            AnimatorUtils.TranslationY(vp_show, AnimatorUtils.AnimationUp, ll_top.getHeight());
            AnimatorUtils.AlphaTranslationBottomView(ll_print, AnimatorUtils.AnimationUp, ll_print.getHeight());
            ll_top.setVisibility(View.GONE);
        } else {
            AnimatorUtils.AlphaTranslationTopView(ll_top, AnimatorUtils.AnimationDown, ll_print.getHeight());
            AnimatorUtils.TranslationY(vp_show, AnimatorUtils.AnimationDown, ll_top.getHeight());
            AnimatorUtils.AlphaTranslationBottomView(ll_print, AnimatorUtils.AnimationDown, ll_print.getHeight());
            ll_top.setVisibility(View.VISIBLE);
        }
        tv_bill_owner.setVisibility(isPrint ? View.GONE : View.VISIBLE);
        tv_head_right.setText(isPrint ? "取消" : "批量打印");
        tv_bill_customer.setText(isPrint ? "已选0张账单" : "租客账单");
        // Only the received-bill fragment is told about print mode; the payable fragment is not.
        toAccountFragment.setPrint(isPrint);
    }

    /**
     * Day mode shows month and day from the yyyy-MM-dd parts, month mode shows year and month;
     * both then reload, so every date change ends in a fetch.
     */
    private void setCurDate() {
        switch (dateIndex) {
            case 0:
                String[] ss = startDate.split("-");
                tv_date.setText(ss[1] + "月" + ss[2] + "日");
                break;
            case 1:
                ss = startDate.split("-");
                tv_date.setText(ss[0] + "年" + ss[1] + "月");
                break;
            default:
                break;
        }
        loadList();
    }

    /**
     * Lets the received-bill fragment report how many bills are checked, replacing the tab label
     * while in print mode.
     */
    public void setSelectBillCount(int size) {
        tv_bill_customer.setText("已选" + size + "张账单");
    }

    private void printBill() {
        List<Bill> checkItems = toAccountFragment.getCheckItems();
        // Printing needs at least one checked bill; otherwise a short toast is shown and nothing
        // starts.
        if (checkItems.size() == 0) {
            Tools.Toast_S(this, "请选择账单！");
            return;
        }
        // Selected bills reach the print screen through this static field rather than through
        // intent extras.
        BillUnCollectActivity.bills = checkItems;
        startActivity(new Intent(this, BillBatchPrintActivity.class));
        OperationLogApi.AddLog("批量打印", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static bill list so a later screen does not pick up bills selected here.
        BillUnCollectActivity.bills = new ArrayList<>();
    }

    /**
     * Handles a range-type pick: position 0 resets to today, 1 to the current month, using the
     * same arithmetic as initQuery. Picking another position changes only dateIndex, and
     * setCurDate still reloads.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            tv_date.setTextSize(14);
            dateIndex = position;
            // curYear and curMonth are refreshed here but not read in this class.
            curYear = CalendarUtils.getCurYear();
            curMonth = CalendarUtils.getCurMonth();
            dateAdapter.setCheck(position);
            switch (dateIndex) {
                case 0:
                    startDate = CalendarUtils.getCurrentDate();
                    endDate = startDate;
                    break;
                case 1:
                    startDate = CalendarUtils.formatStr(CalendarUtils.getCurYear() + "-" + CalendarUtils.getCurMonth() + "-01");
                    endDate = CalendarUtils.addDay(CalendarUtils.addMonth(startDate, 1), -1);
                    break;
                default:
                    break;
            }
            setCurDate();
        }
    };

}
