/*
 * Lists the bills that BillDao.getNotToAccountList returns as group rows (node id 0) with child
 * rows, in a swipe-to-refresh list that also has selection modes. loadBills queries on a
 * background thread, may append abook entries from AbookDao, then on the UI thread closes the
 * progress dialog and calls groupBills to rebuild the bills list the adapter shows. Filters from
 * setFilters and groupType shape the query. setEditType switches between browsing (expand groups,
 * open details) and selecting, and checked rows go to the BillSelectListenter. A receiver
 * registered in onActivityCreated reloads on bill, abook, customer, room and house actions.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.adapter.BillUnCollectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

public class BaseBillUnCollectFragment  extends BaseFragment {

    public View mainView;
    private EmptyRecyclerView rv_bills;
    private SwipeRefreshLayout swipe_refresh;
    private EmptyStatusView view_empty;
    /**
     * Passed to the DAO query; the value 0 also makes the merged bill and abook list sort by rent
     * day.
     */
    public int groupType = 0;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place (clear, add)
     * rather than reassigned for the adapter to see the rows.
     */
    public List<Bill> bills = new ArrayList<>();
    private Context context;

    public BillUnCollectAdapter adapter;
    /**
     * 0 means browsing; any value above 0 is a selection mode, and 1 adds the tenant-binding and
     * group checks.
     */
    private int editType;
    public BillSelectListenter billSelectListenter;
    public interface BillSelectListenter{
        void billSelects(List<Bill> bills);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mainView =inflater.inflate(R.layout.fragment_bill_uncollect, container, false);
        context = getActivity();

        initView();
        // The dialog opened here is closed by the UI-thread callback at the end of loadBills.
        showProcessDialog(null);
        loadBills();
        return mainView;
    }

    private void initView(){
        swipe_refresh = mainView.findViewById(R.id.swipe_refresh);
        rv_bills = mainView.findViewById(R.id.rv_bills);
        view_empty = mainView.findViewById(R.id.view_empty);

        rv_bills.setEmptyView(view_empty);
        rv_bills.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BillUnCollectAdapter(context, bills);
        rv_bills.setAdapter(adapter);
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(getActivity()));

        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setItemViewClick(itemViewClick);

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Besides the spinner, the refresh starts a sync; the list itself reloads when a
        // registered broadcast other than the sync-start one reaches the receiver.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showProcessDialog(null);
                swipe_refresh.setRefreshing(true);
                SynchroDataUtil.SynchroData();
            }
        });
    }

    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener(){
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            // A negative position means the row has no adapter position, so there is nothing to
            // look up.
            if (position < 0){
                return;
            }
            // Position indexes the flat bills list, which holds group rows and their expanded
            // children together.
            Bill billNew = bills.get(position);
            if (!billNew.isEnable()){
                return;
            }
            // node id 0 marks a group row
            if(billNew.getNodeId() == 0){
                if(editType == 0){
                    adapter.onExpandOrHide(billNew, position);
                }else{
                    // In mode 1 a group whose children were all disabled by setGroupBillsEnable
                    // cannot be checked.
                    if(editType == 1 && !adapter.isEnableGroup(billNew)){
                        return;
                    }
                    adapter.checkGroupOutEnable(billNew);
                }
            }

            // Every handled click in a selection mode reports the full current selection, not just
            // the change.
            if(editType > 0 && billSelectListenter != null){
                billSelectListenter.billSelects(getSelectAll());
            }
        }
    };

    /**
     * Abook rows open the abook detail screen by id; other rows pass house, room, customer and
     * bill id, so their customer must carry a room and the room a house.
     */
    private void actionBillDetail(Bill bill){
        if (bill.customer == null){
            return;
        }
        Intent intent = new Intent();
        if(bill.isAccountAbook){
            intent = new Intent(context, AbookDetailActivity.class);
            intent.putExtra("abookId",bill.getId());
        }else{
            intent = new Intent(context, BillDetailActivity.class);
            intent.putExtra("house",bill.customer.room.house);
            intent.putExtra("room",bill.customer.room);
            intent.putExtra("customer",bill.customer);
            intent.putExtra("billId",bill.getId());
        }
        startActivity(intent);
    }

    BillUnCollectAdapter.ItemViewClick itemViewClick = new BillUnCollectAdapter.ItemViewClick(){
        @Override
        public void viewOnclick(View view, int position) {
            if (position < 0){
                return;
            }
            Bill billNew = bills.get(position);
            switch (view.getId()) {
                // The to-account button only broadcasts the serialized bill and never changes the
                // selection.
                case R.id.btn_to_account:
                    Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.BillToAccountOp");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bill", billNew);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    break;
                case R.id.main:

                    if(editType == 0){
                        actionBillDetail(billNew);
                    }else{
                        // In a selection mode tapping a row toggles its check state instead of
                        // opening details.
                        adapter.checkContentOutEnable(position);
                    }

                    if(editType > 0 && billSelectListenter != null){
                        billSelectListenter.billSelects(getSelectAll());
                    }
                    break;
            }
        }
    };

    /**
     * Both start empty, so with no filter set isGetAbooks returns true; they must not be null,
     * because isGetAbooks reads the size of the type list.
     */
    private List<FilterInfo> billTypes = new ArrayList<>();
    private List<FilterInfo> status = new ArrayList<>();
    /**
     * The lists are stored as given and take effect on the next loadBills.
     */
    public void setFilters(List<FilterInfo> incomeTypes, List<FilterInfo> incomeStatus) {
        this.billTypes = incomeTypes;
        this.status = incomeStatus;
    }

    public List<Bill> oldBills;
    public void loadBills(){
        // oldBills is reset at once so code reading it during the load sees an empty list instead
        // of the previous results.
        oldBills = new ArrayList<>();
        if(swipe_refresh!= null){
            swipe_refresh.setRefreshing(false);
        }

        new Thread(new Runnable() {
            public void run() {
                oldBills = BillDao.getNotToAccountList(groupType, billTypes, status);

                //获取相同条件的预存款余额
                if(isGetAbooks(billTypes)){
                    // Abook entries are appended after the bills, so the merged list is in date
                    // order only when groupType is 0 and the sort below runs.
                    oldBills.addAll(AbookDao.getUnToAccountAbook(status));
                    if(BaseBillUnCollectFragment.this.groupType == 0){
                        Collections.sort(oldBills, new Comparator<Bill>(){
                            public int compare(Bill o1, Bill o2) {
                                return CalendarUtils.compare(o1.getRentDay(), o2.getRentDay());
                            }
                        });
                    }

                }

                // If the fragment has been detached while the query ran, the results are dropped.
                if(getActivity() == null) return;
                getActivity().runOnUiThread(
                        new Runnable(){
                            public void run(){
                                closeProcessDialog();
                                groupBills();
                            }
                        }

                );

            }
        }).start();
    }

    // abook entries are included when no type filter is set or filter id 4 is selected
    private boolean isGetAbooks(List<FilterInfo> billTypes){
        boolean isGet = false;
        if(billTypes.size() == 0){
            isGet = true;
        }
        if(!isGet){
            for(FilterInfo filterInfo : billTypes){
                if(filterInfo.getFilterId() == 4){
                    isGet = true;
                    break;
                }
            }
        }
        return isGet;
    }

    public List<Bill> groupBills = new ArrayList<>();
    public List<Bill> contentBills = new ArrayList<>();
    /**
     * Runs on the UI thread after each load; the fresh results are in oldBills while bills is
     * emptied here.
     */
    public void groupBills(){
        bills.clear();
    }

    //计算每组成员的总额度
    public void calcTotalMoney(){
        for(Bill groupBill : bills){
            if(groupBill.getNodeId() == 0){
                double totalMoney = 0;
                for(Bill bill : (List<Bill>) groupBill.getChildren()){
                    totalMoney = AccountUtils.add(totalMoney, bill.getTotalMeoney());
                }
                groupBill.setTotalMeoney(totalMoney);
            }
        }
    }

    public void adapterChange(){
        adapter.onExpandAll();
    }

    /**
     * Before the view exists swipe_refresh is null and the call returns without storing the type.
     * Otherwise every row is reset first, so leaving a selection mode clears old checks and
     * disabled flags.
     */
    public void setEditType(int type){
        if(swipe_refresh == null){
            return;
        }
        this.editType = type;

        initBillsStatus();
        if(type > 0){
            setBillsEnable();
            setGroupBillsEnable();
            // Pull-to-refresh is turned off in selection modes so the list cannot reload while
            // rows are being picked.
            swipe_refresh.setEnabled(false);
        }else{
            swipe_refresh.setEnabled(true);
        }
        adapter.setEditType(type);
    }

    private void initBillsStatus(){
        for(Bill bill : groupBills){
            bill.setChecked(false);
            bill.setEnable(true);
        }
        for(Bill bill : contentBills){
            bill.setChecked(false);
            bill.setEnable(true);
        }
    }

    /**
     * Only mode 1 disables rows, namely content bills whose customer's tenant-binding status is
     * not 1; every content bill must therefore have a customer.
     */
    private void setBillsEnable(){
        if(this.editType != 1){
            return;
        }
        for(Bill bill : contentBills){
            if(bill.customer.getTenantBindStatus() != 1){
                bill.setEnable(false);
            }
        }
    }

    /**
     * A group stays enabled only if at least one child is still enabled; for example a group whose
     * two children are both unbound becomes disabled in mode 1.
     */
    private void setGroupBillsEnable(){
        for(Bill group : groupBills){
            group.setEnable(false);
            for(Bill bill : (List<Bill>) group.getChildren()){
                if(bill.isEnable()){
                    group.setEnable(true);
                    break;
                }
            }
        }
    }

    /**
     * Builds a new list on each call, holding only content bills that are both checked and
     * enabled, so a checked row that was later disabled is left out.
     */
    private List<Bill> getSelectAll(){
        List<Bill> bills = new ArrayList<>();
        for(Bill bill : contentBills) {
            if(bill.isChecked() && bill.isEnable()){
                bills.add(bill);
            }
        }
        return bills;
    }

    public void addBillSelectListenter(BillSelectListenter billSelectListenter){
        this.billSelectListenter = billSelectListenter;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and released in onDestroy, so the receiver lives from activity creation
        // to fragment destruction.
        registeResetListReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }

    }

    ResetBillListReceiver restListReceiver = null;
    private class ResetBillListReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sync-start action only turns on the spinner; every other registered action
            // reloads the bills.
            if("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())){
                swipe_refresh.setRefreshing(true);
            }else{
                loadBills();
            }
        }
    }

    private void registeResetListReceiver(){
        restListReceiver = new ResetBillListReceiver();
        registerReceiver(
                restListReceiver
                ,"brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA"
                ,"brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH" // 开始同步界面刷新
                ,"brivario.project.rentalhouse.app.common.Constants.BillAdd"
                ,"brivario.project.rentalhouse.app.common.Constants.BillUpdate"
                ,"brivario.project.rentalhouse.app.common.Constants.BillSend"
                ,"brivario.project.rentalhouse.app.common.Constants.BillDelete"
                ,"brivario.project.rentalhouse.app.common.Constants.BillToAccount"
                ,"brivario.project.rentalhouse.app.common.Constants.BillToHold"
                ,"brivario.project.rentalhouse.app.common.Constants.BillPrint"
                ,"brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate"
                ,"brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete"
                ,"brivario.project.rentalhouse.app.common.Constants.CustomerDelete"
                ,"brivario.project.rentalhouse.app.common.Constants.RoomDelete"
                ,"brivario.project.rentalhouse.app.common.Constants.HouseDelete"
                ,"brivario.project.rentalhouse.app.common.Constants.CustomerRelet"
                ,"brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen"
                ,"brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet"
        );
    }
}
