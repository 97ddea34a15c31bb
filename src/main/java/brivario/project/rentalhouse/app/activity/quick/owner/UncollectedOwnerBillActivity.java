/*
 * Shows the owner's unsettled bills as an expandable list, grouped by how many days remain until
 * each bill date. A worker thread reads the bills from OwnerDao and posts a message to a handler
 * created on the main thread. That handler rebuilds the shared ownerBills list: bills of type 2
 * form one group placed first, the rest go into date buckets, then each group gets its money total
 * and all groups are expanded. Sync and owner or bill change broadcasts trigger a reload, and the
 * receiver is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.UncollectedOwnerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.BillGroup;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 快捷方式，未清账单
 */
public class UncollectedOwnerBillActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    RecyclerView rv_bills;
    UncollectedOwnerBillAdapter adapter;
    private SwipeRefreshLayout swipe_refresh;
    String title_activity_clear_bill = null;
    String text_billtimeout = null;
    String text_bill_today = null;
    String text_billtime7 = null;
    String text_billtime30 = null;
    String text_billtime3moth = null;
    String text_billtimehalfyear = null;
    String text_billtimeyearin = null;
    String text_billtimeyearout = null;

    /**
     * Message code the handler checks to know that a message carries a freshly loaded bill list.
     */
    static final int LOAD_LIST_SUCESS = 4;

    /**
     * Raw bills from the last load; both grouping passes read it, and each reload replaces it from
     * the worker thread before the message is posted.
     */
    private List<OwnerBill> oldBills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_owner_bill_uncollected);
        context = this;
        initHead();
        // initView must run before loadList, because it creates the adapter's list and loads the
        // group labels that the handler's grouping uses.
        initView();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_shortcut);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_title_owner_bill);
        ll_head_left.setOnClickListener(this);

    }

    private void initView() {
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_bills = findViewById(R.id.rv_bills);
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        initAdapter();
        initEmpty();

        //多语言
        title_activity_clear_bill = getResources().getString(R.string.title_activity_clear_bill);
        text_billtimeout = getResources().getString(R.string.text_onwer_billtimeout);
        text_bill_today = getResources().getString(R.string.text_onwer_bill_today);
        text_billtime7 = getResources().getString(R.string.text_onwer_billtime7);
        text_billtime30 = getResources().getString(R.string.text_onwer_billtime30);
        text_billtime3moth = getResources().getString(R.string.text_onwer_billtime3moth);
        text_billtimehalfyear = getResources().getString(R.string.text_onwer_billtimehalfyear);
        text_billtimeyearin = getResources().getString(R.string.text_onwer_billtimeyearin);
        text_billtimeyearout = getResources().getString(R.string.text_onwer_billtimeyearout);

        //刷新
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling down starts a data sync; the spinner is stopped only by the handler after a
        // reload, which the broadcasts registered in onCreate trigger.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initAdapter() {
        // The adapter is given this same list, so clearing and refilling it in the handler changes
        // what the adapter shows.
        ownerBills = new ArrayList<>();
        adapter = new UncollectedOwnerBillAdapter(context, ownerBills);
        rv_bills.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores clicks while the list is empty or when the position is negative.
            if (ownerBills.size() == 0 || position < 0) {
                return;
            }
            OwnerBill bill = (OwnerBill) ownerBills.get(position);
            Intent intent = new Intent(context, OwnerBillDetailActivity.class);
            intent.putExtra("billId", bill.getOwnerBillId());
            startActivity(intent);
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_abook_un_pay_top));
        emptyStatusView.setIvEmpty(R.drawable.empty_abook_expend);
        adapter.setEmptyView(emptyStatusView);
    }

    private void loadList() {
        showProcessDialog(null);
        new Thread(() -> {

            // The database read runs off the main thread, and its result reaches the UI only
            // through the handler message.
            oldBills = OwnerDao.getNotToAccountList();
            Message msg = handler.obtainMessage(LOAD_LIST_SUCESS);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * views and the adapter's list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            // Stops both the dialog and the pull-to-refresh spinner, whichever of them started
            // this load.
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == LOAD_LIST_SUCESS) {
                    // Old groups are dropped first, so a reload does not append duplicates.
                    ownerBills.clear();
                    groupBills();
                }
            } else {

                // Non-success responses go to the base class's error handling and leave the list
                // as it was.
                handleError(response);
            }
        }
    };

    /**
     * Top-level adapter data; before expansion it holds only BillGroup headers.
     */
    private List<MultiItemEntity> ownerBills;

    private void groupBills() {
        // Order matters. cleanBills must be filled before addCleanBillByDate, which inserts its
        // group at index 0 after the date groups exist so that it shows first. Totals are summed
        // while the list holds only groups, before expandAll runs.
        getCleanBills();
        groupBillsByDate();
        addCleanBillByDate();
        calcTotalMoney();
        adapter.expandAll();
    }

    /**
     * Bills of type 2; the list is reused across reloads by clearing it.
     */
    List<EntityBase> cleanBills = new ArrayList<>();

    private void getCleanBills() {
        cleanBills.clear();
        for (OwnerBill bill : oldBills) {
            if (bill.getBillType() == 2) {
                // The day offset is (bill date − today) in ms divided by 86,400,000 and truncated.
                // A bill dated 3 days ahead gives 259,200,000 / 86,400,000 = 3.
                bill.setDiffDay((CalendarUtils.formatDate(bill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24));
                cleanBills.add(bill);
            }
        }
    }

    /**
     * A group is appended to ownerBills only when its name first appears, so group order follows
     * the first bill seen in each bucket; the map only finds existing groups.
     */
    private void groupBillsByDate() {
        Map<String, BillGroup> groupMap = new HashMap<>();
        for (OwnerBill bill : oldBills) {
            long currentAndBillDiff = CalendarUtils.formatDate(bill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate());
            long diffDay = currentAndBillDiff / (1000 * 60 * 60 * 24);
            String groupName;
            int colorRes = R.drawable.wrap_round_bill_num_bg_default;
            // Bills of type 2 are skipped here; they form the separate group built in
            // addCleanBillByDate.
            if (bill.getBillType() != 2) {
                // Buckets by day offset: below 0 is overdue (red), 0 is today (orange), 1–7 is
                // green. The ranges 8–30, 31–90, 91–180, 181–365 and over 365 use the default
                // badge. For example, −2 is overdue and 45 falls in the 90-day bucket.
                if (diffDay < 0) {
                    groupName = text_billtimeout;
                    colorRes = R.drawable.wrap_round_bill_num_bg_red;
                } else if (diffDay == 0) {
                    groupName = text_bill_today;
                    colorRes = R.drawable.wrap_round_bill_num_bg_orange;
                } else if (diffDay <= 7) {
                    groupName = text_billtime7;
                    colorRes = R.drawable.wrap_round_bill_num_bg_green;
                } else if (diffDay <= 30) {
                    groupName = text_billtime30;
                } else if (diffDay <= 90) {
                    groupName = text_billtime3moth;
                } else if (diffDay <= 180) {
                    groupName = text_billtimehalfyear;
                } else if (diffDay <= 365) {
                    groupName = text_billtimeyearin;
                } else {
                    groupName = text_billtimeyearout;
                }
                bill.setKey(title_activity_clear_bill);
                bill.setDiffDay(diffDay);
                // Groups are looked up by their label string.
                BillGroup group = groupMap.get(groupName);
                if (group == null) {
                    group = new BillGroup(groupName, colorRes);
                    groupMap.put(groupName, group);
                    ownerBills.add(group);
                }
                // Each bill carries its bucket's badge drawable.
                bill.setStatusColor(colorRes);
                bill.setDiffDay(diffDay);
                group.addSubItem(bill);
            }
        }
    }

    private void addCleanBillByDate() {
        // No group is added when there are no type-2 bills, so no empty header appears.
        if (cleanBills.size() > 0) {
            BillGroup group = new BillGroup(getString(R.string.title_activity_clear_bill), R.drawable.wrap_round_bill_num_bg_red);
            ownerBills.add(0, group);
            group.setSubItems(cleanBills);
        }
    }

    private void calcTotalMoney() {
        for (MultiItemEntity item : ownerBills) {
            // The cast holds because this runs before expandAll, while every entry is a group
            // header.
            BillGroup billGroup = (BillGroup) item;
            List<EntityBase> bills = billGroup.getSubItems();
            double totalMoney = 0;
            for (EntityBase base : bills) {
                OwnerBill bill = (OwnerBill) base;
                // Summed with AccountUtils.add starting from 0; a group's total is the sum of its
                // bills' totalMeoney.
                totalMoney = AccountUtils.add(totalMoney, bill.totalMeoney);
            }
            billGroup.setTotalMoney(totalMoney);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_head_left) {
            finish();
        }
    }

    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Registers one receiver for all listed actions through the base class's registration
        // method.
        UncollectedOwnerBillActivity.super.registerReceiver(restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillPay",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet");
    }

    /**
     * 重新加载broadcast
     */
    private class ResetBillListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh-start broadcast only shows the spinner; every other registered action
            // reloads the list.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
                return;
            }
            loadList();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only if registration happened, and does so before the base class tears down.
        if (restListReceiver != null) {
            UncollectedOwnerBillActivity.super.unregisterReceiver(restListReceiver);
        }
        super.onDestroy();
    }

}
