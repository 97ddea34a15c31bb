/*
 * Shows the home-screen tenant list as a RecyclerView of group headers and tenant rows, loading
 * tenants for groupType on a worker thread and handing them to groupList, which rebuilds the flat
 * row list on the UI thread. The customers list is shared with the adapter, so every change to it
 * is followed by an adapter notification. Tapping a tenant opens its bill list and stores
 * currCustomerId, while tapping a group toggles it and clears that id. Broadcasts received after
 * registration in onActivityCreated then patch that one tenant's row, remove it, or reload
 * everything, depending on the action.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.adapter.IndexTenantsAdapter;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 首页租客通用Fragment
 */
public class BaseIndexTenantsFragment extends BaseFragment {

    /**
     * Activity captured in onCreateView, used for the layout manager and the bill-list Intent.
     */
    private Context context;

    /**
     * Flat row list backing the adapter, holding GroupInfo headers and, for expanded groups, their
     * Customer children; click positions index into it directly.
     */
    public List<MultiItemEntity> customers;
    /**
     * Raw DAO result, replaced on every loadData call; the base groupList does not read it.
     */
    public List<Customer> oldCustomers = new ArrayList<>();
    private Customer updateCus;
    /**
     * Passed to CustomerDao.getIndexTenantsByType, so it must be set before onCreateView, which
     * starts the first load.
     */
    public int groupType;

    public IndexTenantsAdapter adapter;

    private RecyclerView rv_tenants;
    public SwipeRefreshLayout swipe_refresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_index_tenants, null);
        context = getActivity();
        initView();
        // Closed again in loadData's UI-thread callback once the query finishes.
        showProcessDialog(null);
        loadData();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 下拉刷新控件
        swipe_refresh = view.findViewById(R.id.swipe_refresh);

        rv_tenants = view.findViewById(R.id.rv_tenants);

        initAdapter();
        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The refresh does not query the database itself; the list reloads only when a registered
        // broadcast arrives, and SYNCHRODATA falls to the receiver's default branch, which calls
        // loadData and stops both the dialog and the spinner.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            swipe_refresh.setRefreshing(true);
            SynchroDataUtil.SynchroData();
        });
    }

    /**
     * 初始化
     */
    private void initAdapter() {
        // This same list instance is given to the adapter, so later clear and remove calls act on
        // the data the adapter displays.
        customers = new ArrayList<>();
        adapter = new IndexTenantsAdapter(customers);
        rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_tenants.setAdapter(adapter);

        // Position i counts headers and expanded children alike, so the entity type decides
        // between toggling a group and opening a tenant.
        adapter.setOnItemClickListener((adapter, view, i) -> {
            MultiItemEntity multiItemEntity = customers.get(i);
            if (multiItemEntity instanceof GroupInfo) {
                if (((GroupInfo) multiItemEntity).isExpanded()) {
                    adapter.collapse(i);
                } else {
                    adapter.expand(i);
                }
                // Cleared so a later tenant broadcast does not patch or remove a row the user did
                // not open.
                currCustomerId = "";
            } else {
                Customer customer = (Customer) multiItemEntity;
                Intent billListIntent = new Intent(this.context, BillListActivity.class);
                billListIntent.putExtra("customerId", customer.getId());
                startActivity(billListIntent);
                // Remembered so that broadcasts sent while the bill list is open can find this
                // tenant's row when the user returns.
                currCustomerId = customer.getId();
            }
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(getActivity());
        emptyStatusView.setTvEmptyTop(CommonUtils.getString(R.string.text_empty_tenant_top));
        emptyStatusView.setTvEmptyBottom(CommonUtils.getString(R.string.text_empty_tenant_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_tenant);
        adapter.setEmptyView(emptyStatusView);
    }

    /**
     * 读取租客数据
     */
    public void loadData() {
        // The query runs off the UI thread; if the fragment has been detached by the time it
        // finishes, getActivity is null and the result is dropped.
        new Thread(() -> {
            oldCustomers = CustomerDao.getIndexTenantsByType(groupType);
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                closeProcessDialog();
                swipe_refresh.setRefreshing(false);
                // The rows are rebuilt, so any previously opened tenant id is forgotten.
                currCustomerId = "";
                groupList();
            });
        }).start();
    }

    /**
     * 此方法对租客进行根据选择条件进行分组(可重写实现)
     */
    public void groupList() {
        // The base version only empties the rows without notifying the adapter; the doc comment
        // marks it for overriding to build grouped rows from the loaded tenants.
        customers.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy; broadcasts arriving before this point are not
        // seen.
        this.registeResetListReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restReceiver != null) {
            this.unregisterReceiver(restReceiver);
        }
    }

    ResetReceiver restReceiver = null;
    /**
     * Starts as null, which TextUtils.isEmpty treats the same as an empty string, so removal and
     * patching do nothing until a tenant is tapped.
     */
    String currCustomerId;

    /**
     * Reloads one tenant and copies its fields onto the existing row object in place, so group
     * expansion and list positions stay unchanged; if the tenant has no visible row, nothing
     * changes.
     */
    private void getIndexCustomerByCustomerId() {
        if (TextUtils.isEmpty(currCustomerId)) {
            return;
        }
        new Thread(() -> {
            updateCus = CustomerDao.getIndexCustomerByCustomerId(currCustomerId);
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                for (int i = 0; i < customers.size(); i++) {
                    MultiItemEntity multiItemEntity = customers.get(i);

                    if (multiItemEntity instanceof Customer) {
                        Customer tempCus = (Customer) multiItemEntity;
                        if (tempCus.getId().equals(updateCus.getId())) {
                            // Only these fields, plus the room and house names, are copied; the
                            // row keeps its other fields.
                            tempCus.setOverDubBillDay(updateCus.getOverDubBillDay());
                            tempCus.setName(updateCus.getName());
                            tempCus.setRentalStartDate(updateCus.getRentalStartDate());
                            tempCus.setLeaseTime(updateCus.getLeaseTime());
                            tempCus.setTenantBindStatus(updateCus.getTenantBindStatus());
                            tempCus.seteCAmount(updateCus.geteCAmount());
                            tempCus.room.house.setHouseName(updateCus.room.house.getHouseName());
                            tempCus.room.setRoomName(updateCus.room.getRoomName());

                            adapter.notifyItemChanged(i);
                            // Returns from the UI runnable after the first matching row, so only
                            // one row is refreshed.
                            return;
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Removes the opened tenant's visible row, then removes it from the group's children as well,
     * so the child list and the flat list agree when the group is toggled again.
     */
    private void removeCus() {
        if (TextUtils.isEmpty(currCustomerId)) {
            return;
        }
        int index = -1;
        for (int i = 0; i < customers.size(); i++) {
            MultiItemEntity multiItemEntity = customers.get(i);
            if (multiItemEntity instanceof Customer) {
                Customer tempCus = (Customer) multiItemEntity;
                if (tempCus.getId().equals(currCustomerId)) {
                    index = i;
                    break;
                }
            }
        }

        // A tenant inside a collapsed group has no flat row, so the method returns here and
        // getGroup is not reached either.
        if (index == -1) {
            return;
        }

        customers.remove(index);
        adapter.notifyItemRemoved(index);
        // Rebinds the rows from the removed position onward; with 5 rows and index 2 removed, the
        // size becomes 4 and the call is notifyItemRangeChanged(2, 4).
        adapter.notifyItemRangeChanged(index, customers.size());

        getGroup();
        Logger.e("数组长度 " + customers.size());
    }

    /**
     * 分组内移除租客
     */
    private void getGroup() {
        // Checks every header and drops the first child whose id matches currCustomerId.
        for (int i = 0; i < customers.size(); i++) {
            MultiItemEntity multiItemEntity = customers.get(i);

            if (multiItemEntity instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) multiItemEntity;
                List<EntityBase> tenants = groupInfo.getSubItems();

                for (EntityBase tenant : tenants) {
                    // Each child of a group is assumed to be a Customer.
                    if (((Customer) tenant).getId().equals(currCustomerId)) {
                        tenants.remove(tenant);
                        // Stopping right after the removal avoids continuing the for-each
                        // iteration over a list that has just been modified.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registers a single receiver for fifteen actions through the BaseFragment helper.
     */
    private void registeResetListReceiver() {
        restReceiver = new ResetReceiver();
        super.registerReceiver(restReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBind",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.BillToHold",
                "brivario.project.rentalhouse.app.common.Constants.BillAdd",
                "brivario.project.rentalhouse.app.common.Constants.BillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.BillToAccount",
                "brivario.project.rentalhouse.app.common.Constants.BillDelete");
    }

    /**
     * Maps each action to one of three reactions: patch the opened tenant's row, remove it, or
     * reload the whole list.
     */
    private class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate":
                case "brivario.project.rentalhouse.app.common.Constants.CustomerRelet":
                case "brivario.project.rentalhouse.app.common.Constants.CustomerBind":
                case "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse":
                case "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange":
                case "brivario.project.rentalhouse.app.common.Constants.BillAdd":
                case "brivario.project.rentalhouse.app.common.Constants.BillUpdate":
                case "brivario.project.rentalhouse.app.common.Constants.BillToAccount":
                case "brivario.project.rentalhouse.app.common.Constants.BillDelete":
                    getIndexCustomerByCustomerId();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.CustomerDelete":
                case "brivario.project.rentalhouse.app.common.Constants.BillToHold":
                    // A deleted tenant or a bill put on hold takes the tenant off this list
                    // without running a full reload.
                    removeCus();
                    break;
                // Room changes, added tenants and SYNCHRODATA can change the grouping, so they
                // rebuild the whole list.
                default:
                    loadData();
                    break;
            }
        }
    }
}
