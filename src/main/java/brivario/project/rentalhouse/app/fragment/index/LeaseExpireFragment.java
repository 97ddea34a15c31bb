/*
 * Shows the tenants, or the owners when the "isTenants" argument is false, whose lease end dates
 * fall into three expiry groups, and lets the user edit the group boundaries and reminder
 * settings. loadData reads the saved ExpireSet (first load only) and the customer or owner list on
 * a worker thread, then posts message 4. The handler for message 4 rebuilds itemEntities through
 * assembleCustomer or assembleOwner and getKey. Each settings change mutates the shared expireSet
 * and calls updExpireRemind, whose worker thread posts message 2; on success the handler
 * broadcasts the change and stores expireSet in Config.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.supertextview.SuperTextView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.adapter.LeaseExpireAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.LeaseExpireGroup;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

public class LeaseExpireFragment extends BaseFragment {

    private RecyclerView rv_leases;
    private SwipeRefreshLayout swipe_refresh;
    private SuperTextView stv_expire, stv_remind_time;
    private LeaseExpireAdapter adapter;
    /**
     * Shared with the adapter, which renders it; the positions in the click callbacks index into
     * this list.
     */
    private List<MultiItemEntity> itemEntities;
    //true为租客，false为房东
    boolean isTenants;
    //是否为第一次加载
    boolean isFirst;
    /**
     * Group headers, recreated by initGroup on each rebuild: group1 takes key 0, group2 key 1 and
     * group3 key 2.
     */
    LeaseExpireGroup group1, group2, group3;

    /**
     * day is written by getKey as the days from today to the item's date and read right after each
     * getKey call.
     */
    private long day, diff;

    //提醒提前天数
    private int remindDay = 3;
    //提醒小时
    private int remindHour = 20;
    //提醒分钟
    private int remindMinute = 10;
    //临时遍历message赋予的参数
    private List<Customer> tempCustomers = new ArrayList<>();
    private List<Owner> tempOwners = new ArrayList<>();
    /**
     * Shared by the UI listeners and both worker threads; loaded from Config on the first loadData
     * and then kept in memory, so later reloads reuse the edited copy.
     */
    private ExpireSet expireSet;

    /**
     * Handles messages on the main thread. Message 2 carries the RemindApi result. Message 4 has
     * no payload because the worker thread leaves its list in tempCustomers or tempOwners.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse result;
            switch (msg.what) {
                //更新合同到期
                case 2:
                    result = (AppApi.AppApiResponse) msg.obj;
                    if ("SUCCESS".equals(result.resultCode)) {
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ExpireGroupChange");
                        // Persists only after the server accepts, under the key chosen by the same
                        // isTenants flag that getExpireSet reads.
                        Config.setBeanInfo(isTenants ? "TenantsExpire" : "OwnerExpire", expireSet);
                    } else
                        handleError(result);
                    break;
                case 4:
                    closeProcessDialog();
                    // Cleared first because initGroup appends the three headers again; without
                    // this, every reload would duplicate the groups.
                    itemEntities.clear();

                    if (isTenants)
                        assembleCustomer(tempCustomers, expireSet.getGroupMonths());
                    else
                        assembleOwner(tempOwners, expireSet.getGroupMonths());

                    // Reapplies the stored settings so the switch and the remind-time label match
                    // expireSet after each load.
                    stv_expire.setSwitchIsChecked(expireSet.getIsRemind());
                    remindDay = expireSet.getRemindDay();
                    remindHour = expireSet.getRemindHour();
                    remindMinute = expireSet.getRemindMinute();

                    setRemindTime();

                    swipe_refresh.setRefreshing(false);
                    // Expanded so the customers or owners in each group show without tapping its
                    // header.
                    adapter.expandAll();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_lease_expire, null);

        // Defaults to the tenant view when the argument is absent.
        isTenants = getArguments().getBoolean("isTenants", true);
        // Makes the first loadData read ExpireSet from Config.
        isFirst = true;

        initView();
        loadData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver registered here is removed in onDestroy.
        registeResetListReceiver();
    }

    private void initView() {
        rv_leases = view.findViewById(R.id.rv_leases);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        stv_expire = view.findViewById(R.id.stv_expire);
        stv_remind_time = view.findViewById(R.id.stv_remind_time);
        initAdapter();
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            // Only starts a sync; the refresh indicator is cleared when message 4 is handled after
            // a reload.
            SynchroDataUtil.SynchroData();
        });

        stv_expire.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            stv_remind_time.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // Skips the server call when the switch only mirrors the stored value, for example
            // when message 4 sets it after a load.
            if (expireSet.getIsRemind() != isChecked) {
                expireSet.setIsRemind(isChecked ? 1 : 0);
                updExpireRemind();
            }
        });

        stv_remind_time.setOnClickListener(v -> {
            showRemindTimeDialog();
        });
    }

    private void setRemindTime() {
        String strDay = "前" + remindDay;
        // Day 0 shows "当" instead of "前0". Hour and minute are zero-padded, so 8 and 5 become "08"
        // and "05".
        if (remindDay == 0) strDay = "当";
        String strHour = remindHour + "";
        if (remindHour < 10) strHour = "0" + strHour;
        String strMinute = remindMinute + "";
        if (remindMinute < 10) strMinute = "0" + strMinute;
        stv_remind_time.setRightString(getString(R.string.format_lease_expire_remind_day, strDay, strHour, strMinute));
    }

    private void initAdapter() {
        itemEntities = new ArrayList<>();
        adapter = new LeaseExpireAdapter(itemEntities);
        rv_leases.setLayoutManager(new RecyclerViewLinearLayoutManager(getActivity()));
        rv_leases.setAdapter(adapter);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // -1 is RecyclerView.NO_POSITION, meaning the tapped view has no adapter position.
            if (position == -1) return;
            MultiItemEntity item = itemEntities.get(position);
            //分组项
            if (item.getItemType() == 1) {
                LeaseExpireGroup group = (LeaseExpireGroup) item;
                // The range keeps the first boundary below the second. With groupMonths {1, 3}, a
                // group with groupId 1 gets min 1 and max 2, and one with groupId 2 gets min 2 and
                // max 12.
                int min = group.groupId == 1 ? 1 : expireSet.getGroupMonths()[0] + 1;
                int max = group.groupId == 1 ? expireSet.getGroupMonths()[1] - 1 : 12;
                DialogUtils.showLeaseGroupDateDialog(getContext(), group.getGroupMonth() - min, min, max, text -> {
                    int month = Integer.parseInt(text.toString());
                    // The value is read as an offset from min, matching the initial position
                    // passed above, so offset 1 with min 1 stores 2. groupId is 1-based here while
                    // the array is 0-based.
                    expireSet.getGroupMonths()[group.groupId - 1] = month + min;
                    updExpireRemind();
                    // Reloads so the items are regrouped under the new boundary.
                    loadData();
                });
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (position == -1) return;
            MultiItemEntity item = itemEntities.get(position);
            //租客项
            if (item.getItemType() == 4) {
                Intent intent = new Intent(getActivity(), BillListActivity.class);
                intent.putExtra("customerId", ((Customer) item).getId());
                startActivity(intent);
            //房东项
            } else if (item.getItemType() == 6) {
                Intent intent = new Intent(getActivity(), OwnerBillListActivity.class);
                intent.putExtra("ownerId", ((Owner) item).getOwnerId());
                startActivity(intent);
            }
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(getActivity());
        emptyStatusView.setTvEmptyTop(CommonUtils.getString(isTenants ? R.string.text_empty_lease_expire_tenants_top : R.string.text_empty_lease_expire_owners_top));
        emptyStatusView.setIvEmpty(R.drawable.empty_lease_expires);
        adapter.setEmptyView(emptyStatusView);
    }

    private void updExpireRemind() {
        new Thread(() -> {
            AppApi.AppApiResponse result;
            // Sends the whole current expireSet, so the switch, time and boundary changes all
            // travel together in one request.
            result = RemindApi.updExpireRemind(expireSet, isTenants);
            Message msg = handler.obtainMessage(2);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    private void showRemindTimeDialog() {
        DialogUtils.showRemindTimeDialog(getContext(), remindDay, remindHour, remindMinute, text -> {
            // The result is read as "day:hour:minute"; for example, "3:20:10" gives day 3, hour 20
            // and minute 10.
            String[] time = text.toString().split(":");
            remindDay = Integer.parseInt(time[0]);
            remindHour = Integer.parseInt(time[1]);
            remindMinute = Integer.parseInt(time[2]);
            setRemindTime();
            expireSet.setRemindDay(remindDay);
            expireSet.setRemindHour(remindHour);
            expireSet.setRemindMinute(remindMinute);
            updExpireRemind();
        });
    }

    private void loadData() {
        // Avoids a second dialog when a reload starts while one is already showing, such as right
        // after a pull-to-refresh.
        if (!isShowProcess()) showProcessDialog(null);
        new Thread(() -> {

            if (isFirst) {
                expireSet = getExpireSet();
                isFirst = false;
            }
            // The DAO reads run off the main thread, and the results are handed to the handler
            // through the temp fields.
            if (isTenants)
                tempCustomers = CustomerDao.getCustomerListByType();
            else
                tempOwners = OwnerDao.getOwners(null, 0);

            Message msg = handler.obtainMessage(4);
            handler.sendMessage(msg);
        }).start();
    }

    private ExpireSet getExpireSet() {
        if (isTenants) {
            expireSet = (ExpireSet) Config.getBeanInfo("TenantsExpire");
        } else {
            expireSet = (ExpireSet) Config.getBeanInfo("OwnerExpire");
        }
        return expireSet;
    }

    /***************************** 租客 start ********************************************************/
    private void assembleCustomer(List<Customer> customers, int[] groupConfig) {
        // The headers are added before the loop, so itemEntities holds all three groups even when
        // no customer matches. Customers keep the order the DAO returned.
        initGroup(groupConfig);
        for (Customer item : customers) {
            switch (getKey(item.getLeaseTime(), groupConfig)) {
                case 0:
                    group1.addSubItem(item);
                    break;
                case 1:
                    group2.addSubItem(item);
                    break;
                case 2:
                    group3.addSubItem(item);
                    break;
            }
            // day and titleColor were set as side effects of the getKey call above, so these lines
            // must stay after it.
            item.setDayDiff(day);
            item.setTitleColor(titleColor);
        }
    }

    private void initGroup(int[] groupConfig) {
        group1 = new LeaseExpireGroup(0, -1, R.drawable.wrap_round_bill_num_bg_red);
        group2 = new LeaseExpireGroup(1, groupConfig[0], R.drawable.wrap_round_bill_num_bg_green);
        group3 = new LeaseExpireGroup(2, groupConfig[1], R.drawable.wrap_round_bill_num_bg_default);
        itemEntities.add(group1);
        itemEntities.add(group2);
        itemEntities.add(group3);
    }
    /***************************** 租客 end ********************************************************/


    /***************************** 房东 start ********************************************************/
    //房东
    Comparator<Owner> comparator = (c, t1) -> CalendarUtils.compare(c.getEndRental(), t1.getEndRental());

    /**
     * Owners are sorted by end date with comparator before grouping, so each group lists them in
     * that order.
     */
    private void assembleOwner(List<Owner> owners, int[] groupConfig) {
        //按到期日排序
        Collections.sort(owners, comparator);
        initGroup(groupConfig);
        for (Owner item : owners) {
            switch (getKey(item.getEndRental(), groupConfig)) {
                case 0:
                    group1.addSubItem(item);
                    break;
                case 1:
                    group2.addSubItem(item);
                    break;
                case 2:
                    group3.addSubItem(item);
                    break;
            }
            item.setDayDiff(day);
            item.setTitleColor(titleColor);
        }
    }

    /**
     * Colour resource picked by the latest getKey call; it stays 0 until a call runs.
     */
    int titleColor = 0;
    /***************************** 房东 end ********************************************************/


    private int getKey(String time, int[] groupConfig) {
        // Returns 0 when the date is already past. It returns 1 when day is 0 or
        // CalendarUtils.compare of today plus groupConfig[0] months against the date is
        // non-negative. It returns 2 when the same test passes with groupConfig[1] months, and -1
        // otherwise. No case in the callers matches -1, so that item joins no group.
        int key = 0;
        int min = groupConfig[0];
        int max = groupConfig[1];

        // Negative when the date lies before today, which marks the lease as expired.
        day = CalendarUtils.daysBetween(CalendarUtils.getCurrentDate(), time);
        Logger.e("------------" + day);
        String before = CalendarUtils.addMonth(CalendarUtils.getCurrentDate(), min);
        String start = CalendarUtils.addMonth(CalendarUtils.getCurrentDate(), max);

        if (day < 0) {
            //到期
            titleColor = R.color.text_state_color1;
            key = 0;
        } else if (day == 0 || CalendarUtils.compare(before, time) >= 0) {
            //快到期
            titleColor = R.color.text_state_color2;
            key = 1;
        } else if (CalendarUtils.compare(start, time) >= 0) {
            //准备中
            titleColor = R.color.text_state_color3;
            key = 2;
        } else {
            key = -1;
        }
        return key;
    }


    /**************************** Receiver start ********************************************************/
    ResetListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onActivityCreated never registered the receiver.
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    /**
     * 初始化广播
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.BillToAccount",
                "brivario.project.rentalhouse.app.common.Constants.OwnerAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet");
    }

    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the refresh indicator; every other registered action reloads
            // the list.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else
                loadData();
        }
    }
    /**************************** Receiver end ********************************************************/
}
