/*
 * Shows one year of account-book flows as twelve month rows with yearly income, expense and total
 * in a list header, and lets one month at a time expand into its entries grouped by date. Every
 * reload goes through loadData, which reads the database on a worker thread into templist and
 * tempChildren and then posts message 4 to handler. Handler rebuilds datas on the main thread and
 * refreshes the header-wrapped adapter. The year arrows, the date-type popup, the filter screen,
 * deletions and the registered broadcasts all change shared fields (currYear, curMonth,
 * selectDateIdx, receiptPathName) before calling loadData.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookWaterAdapter;
import brivario.project.rentalhouse.app.adapter.base.HeaderAndFooterWrapper;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;

import razerdp.basepopup.BasePopupWindow;

/**
 * 房租流水
 */
public class AbookWaterActivity extends BaseActivity {

    /**
     * Holds this activity, so it is the context passed to the adapter, popup and helpers.
     */
    private Context mContext;
    private RecyclerView rv_water;
    /**
     * datas is the same list object the adapter renders, so handler edits it in place; templist
     * holds per-month totals and tempChildren the date-grouped entries of curMonth, both written
     * by the worker thread in loadData.
     */
    private List<AccountBook> datas, templist, tempChildren;
    private AbookWaterAdapter mAdapter;
    private SwipeRefreshLayout swipe_refresh;

    private TextView tv_year, tv_date_type;
    private ImageView iv_left, iv_right, iv_arrow, iv_filter;
    private LinearLayout ll_date_type;
    /**
     * Also picks the column the entry query orders by and the date groupList keys on.
     */
    int selectDateIdx = 0;//0 按实收日 1 按应收日

    private TextView tv_total, tv_income, tv_expend;
    /**
     * currPos is the datas index of the last row whose button was clicked, after header and footer
     * counts are removed.
     */
    private int curMonth, currYear, currPos;
    private long houseCount = 0L;
    /**
     * Sums and maximum are rebuilt from zero in handler message 4; maxMoney is the largest monthly
     * income or absolute expense and is handed to the adapter.
     */
    private double total = 0, income = 0, expend = 0, maxMoney = 0;
    private SingleFilterView view_filter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * When the target row lies below the visible range, smoothScrollToPosition only brings it into
     * view at the bottom, so move tells RecyclerViewListener to finish aligning mIndex to the top.
     */
    private boolean move;
    private int mIndex;
    private HeaderAndFooterWrapper headAdapter;
    /**
     * Set before a reload caused by a delete or an update broadcast, so the adapter's next scroll
     * request is ignored once and the list keeps its place.
     */
    private boolean isModify;

    /**
     * Empty means no receipt-path filter; loadData passes it to both queries.
     */
    private String receiptPathName = "";

    private int FILTER_CODE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before loadData, because loadData uses swipe_refresh and handler
        // writes to the header text views; ViewAuthority needs rv_water from initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_water);
        mContext = this;

        initHead();
        initView();
        loadData();
        registeResetListReceiver();
        ViewAuthority();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText(R.string.text_abook_water_title);
        btn_head_right.setText("记一笔");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {

        // Inflated without a parent; its size is set in initHeaderAndFooter instead.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_abook_water_head, null);
        tv_total = headerView.findViewById(R.id.tv_total);
        tv_income = headerView.findViewById(R.id.tv_income);
        tv_expend = headerView.findViewById(R.id.tv_expend);

        datas = new ArrayList<>();
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_water = findViewById(R.id.rv_water);
        rv_water.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        linearLayoutManager = new LinearLayoutManager(mContext);
        rv_water.setLayoutManager(linearLayoutManager);
        // The adapter shares the datas reference, so the rows built in handler appear after
        // notifyDataSetChanged.
        mAdapter = new AbookWaterAdapter(mContext, datas);
        initHeaderAndFooter(headerView);
        // The wrapper is what the RecyclerView sees, so every adapter position includes the
        // header.
        rv_water.setAdapter(headAdapter);

        currYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // Turns a wrapper position into a datas index; with one header and no footer, position
            // 1 becomes 0, the December row.
            position = position - headAdapter.getHeadersCount() - headAdapter.getFootersCount();
            AccountBook accountBook = datas.get(position);
            // Only month rows load entries; groupList marks date rows 1 and entries 2, so clicks
            // on those are ignored here.
            if (accountBook.getNodeId() == 0) {
                // Set first because loadChildren builds its start date from curMonth.
                curMonth = accountBook.getMonth();
                loadChildren(accountBook, position);
            }
        });

        mAdapter.setItemViewClick(listItemViewClick);
        swipe_refresh.setColorSchemeColors(mContext.getResources().getColor(R.color.main_color));

        // The spinner started here is stopped in handler when message 4 arrives.
        swipe_refresh.setOnRefreshListener(() ->
                SynchroDataUtil.SynchroData());

        mAdapter.setOnScrollToListener(pos -> {
            // After a modification the one scroll request is swallowed and the flag cleared, so
            // later requests scroll again.
            if (!isModify) {
                moveToPosition(pos);
            } else {
                isModify = false;
            }

        });
        RecyclerViewListener listener = new RecyclerViewListener();
        rv_water.addOnScrollListener(listener);

        /** 悬浮view **/
        initStickView();

        /** 初始化筛选框 **/
        initFilterView();
    }

    private void initHeaderAndFooter(View header) {

        // Header is 54dp tall with a 10dp gap below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, 54));
        params.setMargins(0, 0, 0, Tools.dip2px(mContext, 10));
        header.setLayoutParams(params);

        headAdapter = new HeaderAndFooterWrapper(mAdapter);
        headAdapter.addHeaderView(header);
    }

    private void initStickView() {
        tv_year = findViewById(R.id.tv_year);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        ll_date_type = findViewById(R.id.ll_date_type);
        tv_date_type = findViewById(R.id.tv_date_type);
        iv_arrow = findViewById(R.id.iv_arrow);
        iv_filter = findViewById(R.id.iv_filter);

        iv_left.setOnClickListener(onClickListener);
        iv_right.setOnClickListener(onClickListener);
        ll_date_type.setOnClickListener(onClickListener);
        iv_filter.setOnClickListener(onClickListener);

        tv_year.setText(currYear + "年");
    }

    /**
     * Three cases by where n lies against the visible rows. With first 3 and last 8, n 5 is on
     * screen and is scrolled by its top to the top; n 2 scrolls up, which leaves it at the top; n
     * 12 scrolls down and sets move so the listener finishes the alignment.
     */
    private void moveToPosition(int n) {
        mIndex = n;
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rv_water.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            // getChildAt indexes only attached children, so the adapter position is offset by the
            // first visible one.
            int top = rv_water.getChildAt(n - firstItem).getTop();
            rv_water.smoothScrollBy(0, top);
        } else {
            rv_water.smoothScrollToPosition(n);
            move = true;
        }
    }

    private void initFilterView() {
        view_filter = new SingleFilterView(mContext);
        List<KeyValueInfo> list = new ArrayList<>();
        // Keys 0 and 1 become selectDateIdx when picked.
        list.add(new KeyValueInfo(0, "按实收日"));
        list.add(new KeyValueInfo(1, "按应收日"));
        view_filter.setFilterData(list);
    }

    void ViewAuthority() {
        // Right "A" decides whether the add button shows; right "V" decides whether the list
        // shows.
        if (!AuthorityUtil.haveAuthority("AccountBook", "A")) {
            btn_head_right.setVisibility(View.GONE);
        } else {
            btn_head_right.setVisibility(View.VISIBLE);
        }

        if (!AuthorityUtil.haveAuthority("AccountBook", "V")) {
            rv_water.setVisibility(View.GONE);
        } else {
            rv_water.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 账单流水
     */
    AbookWaterAdapter.ItemViewClick listItemViewClick = (View v, AccountBook item, int pos) -> {
        currPos = pos - headAdapter.getHeadersCount() - headAdapter.getFootersCount();
        int vid = v.getId();
        switch (vid) {
            case R.id.main:

                Intent intent = new Intent(mContext, AbookWaterDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("accountBook", item);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_del:
                // Deletion reports back through handler with what 3, which reloads with isModify
                // set.
                AbookUtils.delABookDOp(AbookWaterActivity.this, mContext, item, AbookWaterActivity.this.handler, 3);
                break;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {

                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:/** 录入流水 **/
                    boolean ishasHouse = false;
                    // houseCount is filled by the worker thread in loadData; with no houses a
                    // dialog shows and the record screen is not opened.
                    if (houseCount == 0) {
                        showMessgeDialog(R.string.text_empty_house_title3, R.string.text_empty_house_content3);
                    } else {
                        ishasHouse = true;
                    }
                    if (!ishasHouse) {
                        return;
                    }
                    intent = new Intent(mContext, AbookRecordTempActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_left:

                    // Changing year resets curMonth to the calendar month, so that month is the
                    // one expanded after reload.
                    currYear = currYear - 1;
                    if (currYear == 1970) {
                        currYear = 1970;
                    }
                    tv_year.setText(currYear + "年");
                    curMonth = CalendarUtils.getCurMonth();
                    loadData();
                    break;
                case R.id.iv_right:
                    currYear = currYear + 1;
                    tv_year.setText(currYear + "年");
                    curMonth = CalendarUtils.getCurMonth();
                    loadData();
                    break;
                case R.id.ll_date_type:
                    // Ignores a second tap in quick succession so the popup is not shown twice.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    showFilterView();
                    break;

                case R.id.iv_filter:
                    actionFilter();
                    break;
            }
        }
    };

    /**
     * Built during field initialisation on the main thread, so its messages run there and may
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog closes for every message, success or not.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 3:
                        isModify = true;
                        loadData();
                        break;
                    case 4:
                        swipe_refresh.setRefreshing(false);
                        dataClean();
                        // Rows go from month 12 down to 1, so month m sits at datas index 12 - m;
                        // for m 3 that is index 9, which is why onExpandChildren gets 12 -
                        // curMonth.
                        for (int i = 12; i > 0; i--) {
                            AccountBook accountBook = new AccountBook();
                            accountBook.setMonth(i);
                            datas.add(accountBook);
                        }

                        // Months missing from templist keep their empty rows; only matching months
                        // receive the totals.
                        if (templist != null) {
                            for (AccountBook item : templist) {
                                getYearMoney(item);
                                getMaxMoney(item);
                                for (AccountBook accountBook : datas) {
                                    if (item.getMonth() == accountBook.getMonth()) {
                                        accountBook.setIncome(item.getIncome());
                                        accountBook.setExpend(item.getExpend());
                                        accountBook.setTotal(item.getTotal());
                                    }
                                    // Only the curMonth row gets the entries preloaded by
                                    // loadData.
                                    if (item.getMonth() == curMonth && accountBook.getMonth() == curMonth) {
                                        accountBook.setChildren(tempChildren);
                                    }
                                }
                            }
                        }

                        tv_total.setText(AppUtils.doble2Str2(total));
                        tv_income.setText(AppUtils.doble2Str2(income));
                        // Expense is shown with a leading minus sign.
                        tv_expend.setText("-" + AppUtils.doble2Str2(expend));

                        mAdapter.setMaxMoney(maxMoney);
                        mAdapter.onExpandChildren(12 - curMonth);
                        headAdapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(response);
            }
            // Stops the spinner for message 4 even when the response is an error.
            if (msg.what == 4 && swipe_refresh.isRefreshing()) {
                swipe_refresh.setRefreshing(false);
            }
        }
    };

    private void loadData() {
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        // Shows the spinner for every reload; handler message 4 turns it off.
        swipe_refresh.setRefreshing(true);
        new Thread(() -> {
            houseCount = HouseDao.getHouseCount();

            //房租流水
            templist = AbookDao.getWaterMoneyByYear(currYear, receiptPathName, selectDateIdx);

            //房租账单
            String beginDate = CalendarUtils.format(currYear + "-" + curMonth + "-01", "yyyy-MM-dd");
            // Column names that order the entry query: ToAccountDate for the received-date view,
            // PayDate for the due-date view.
            String orderByDate = selectDateIdx == 0 ? "ToAccountDate" : "PayDate";
            tempChildren = groupList(AbookDao.getAbookByPage(beginDate, receiptPathName, orderByDate));
            Message msg = handler.obtainMessage(4);
            // A SUCCESS response is made by hand so the result takes handler's success path.
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 单月流水账单
     */
    private void loadChildren(final AccountBook item, final int pos) {
        // If the row already reports isExpend, it is toggled without a query; otherwise its
        // entries are fetched first.
        if (item.isExpend()) {
            mAdapter.onExpandOrHide(item, pos);
            headAdapter.notifyDataSetChanged();
        } else {
            showProcessDialog(null);

            // Computed on the main thread from curMonth and captured by the worker.
            String beginDate = CalendarUtils.format(currYear + "-" + curMonth + "-01", "yyyy-MM-dd");
            new Thread(() -> {
                String orderByDate = selectDateIdx == 0 ? "ToAccountDate" : "PayDate";
                List<AccountBook> child = groupList(AbookDao.getAbookByPage(beginDate, receiptPathName, orderByDate));
                item.setChildren(child);
                // Adapter and dialog changes are posted back to the main thread.
                runOnUiThread(() -> {
                    closeProcessDialog();
                    mAdapter.onExpandOrHide(item, pos);
                    headAdapter.notifyDataSetChanged();
                });
            }).start();
        }
    }

    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only the scroll that moveToPosition started with move set is finished here, once it
            // comes to rest.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                move = false;
                int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();
                // The bounds check skips the correction when the target is still not among the
                // attached children.
                if (0 <= n && n < rv_water.getChildCount()) {
                    int top = rv_water.getChildAt(n).getTop();
                    rv_water.smoothScrollBy(0, top);
                }
            }
        }
    }

    /**
     * Must run before the month rows are rebuilt, or sums and rows from the previous load would
     * add up.
     */
    private void dataClean() {
        income = 0.0;
        expend = 0.0;
        total = 0.0;
        maxMoney = 0.0;
        datas.clear();
    }

    private void getYearMoney(AccountBook item) {
        income += item.getIncome();
        expend += item.getExpend();
        total += item.getTotal();
    }

    private void getMaxMoney(AccountBook item) {
        if (item.getIncome() > maxMoney) {
            maxMoney = item.getIncome();
        }
        // Expense is compared by absolute value, so income 500 with expense -800 gives maxMoney
        // 800.
        if (Math.abs(item.getExpend()) > maxMoney) {
            maxMoney = Math.abs(item.getExpend());
        }
    }

    /**
     * Groups entries into date parents in first-seen order, which follows the query's ordering;
     * entries dated A, A, B give parent A with two children and parent B with one. The parent's
     * ToAccountDate holds the group date even when grouping by pay date.
     */
    private List<AccountBook> groupList(List<AccountBook> list) {
        List<AccountBook> items = new ArrayList<>();
        LinkedHashMap<String, AccountBook> maps = new LinkedHashMap<>();
        if (list != null) {
            for (AccountBook item : list) {
                String date = selectDateIdx == 0 ? item.getToAccountDate(0) : item.getPayDate(0);
                item.setNodeId(2);
                AccountBook parent = maps.get(date);
                if (parent == null) {
                    parent = new AccountBook();
                    parent.setNodeId(1);
                    parent.setToAccountDate(date);
                    maps.put(date, parent);
                    items.add(parent);
                }
                parent.getChildren().add(item);
            }
        }
        return items;
    }

    public void showFilterView() {
        // Any open popup is closed before it is shown again.
        if (view_filter != null) {
            view_filter.dismiss();
        }
        showByView(true);
        // On dismissal the arrow turns back down.
        view_filter.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showByView(false);
            }
        });

        view_filter.addItemClickListener(value -> {
            // The picked key becomes the date mode and the list reloads with it.
            selectDateIdx = (int) value.key;
            tv_date_type.setText(value.value.toString());

            loadData();
            if (view_filter != null) {
                view_filter.dismiss();
            }
        });
    }

    void showByView(boolean isShowFilter) {
        AnimatorUtils.rotateArrow(iv_arrow, isShowFilter ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        if (isShowFilter) {
            // The popup is anchored below the left year arrow.
            view_filter.showPopupWindow(iv_left);
        }

    }

    ResetAbookListReceiver restListReceiver = null;

    /**
     * A SYN_REFRESH broadcast only shows the spinner; an update reloads with isModify set; add,
     * delete and SYNCHRODATA take the default reload.
     */
    private class ResetAbookListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    swipe_refresh.setRefreshing(true);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate":
                    isModify = true;
                    loadData();
                    break;
                default:
                    loadData();
                    break;
            }

        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetAbookListReceiver();
        // Registers the receiver through the base activity for the five actions listed.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
    }

    /**
     * Opens the filter screen with the current receipt path; a successful result replaces it,
     * updates the icon and reloads, while a cancel changes nothing.
     */
    private void actionFilter() {

        Bundle bundle = new Bundle();
        bundle.putString("receiptPathName", receiptPathName);
        startActivityForResult(AbookWaterFilterActivity.class, bundle, FILTER_CODE, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent intent) {
                receiptPathName = intent.getStringExtra("receiptPathName");
                // The filled icon marks an active filter; an empty name shows the plain one.
                iv_filter.setBackground(CommonUtils.getDrawable(TextUtils.isEmpty(receiptPathName) ? R.drawable.ic_filter_white : R.drawable.ic_filter_white_full));
                loadData();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
