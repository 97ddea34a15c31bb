/*
 * Runs a keyword search over local rental records and shows the hits as grouped, expandable lists
 * whose rows open the matching detail screen. The search type taken from the launching intent
 * picks the input hint, which record kinds are queried, and whether search history is used. Each
 * search clears the list and runs the SearchDao queries on a worker thread, storing one list field
 * per record kind. Back on the UI thread, each non-empty list becomes a titled group in a fixed
 * order. A sequence counter drops the results of any search overtaken by a newer one, and a set of
 * broadcasts re-runs the current search.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.adapter.SearchAdapter;
import brivario.project.rentalhouse.app.dao.SearchDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SearchHisView;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseFragmentActivity {
    private Context context = this;
    @ViewInject(R.id.ll_head)
    LinearLayout ll_head;
    @ViewInject(R.id.rv_search)
    RecyclerView rv_search;
    @ViewInject(R.id.sh_search)
    SearchView sh_search;
    @ViewInject(R.id.searchHisView)
    SearchHisView searchHisView;
    SearchAdapter searchAdapter;
    /**
     * Backing list handed to the adapter; it holds GroupInfo headers as well as result rows, so
     * click positions index into it directly.
     */
    List<MultiItemEntity> searches;
    /**
     * Left null until a housemate query runs; groupList skips a null list, so search types that
     * never load housemates show no such group.
     */
    List<EntityBase> houseMates;
    TextView tv_empty;
    /**
     * Text of the latest search, refreshed from the search box in searchData; the worker thread
     * queries with this field and the click handler saves it as history.
     */
    String keyword = "";
    /**
     * Read from the "searchType" extra, 0 when absent; 4, 6 and 10 narrow the search, while any
     * other value queries all record kinds.
     */
    private int searchType;
    /**
     * Routes a tap by the runtime class of the tapped row; a header tap returns at once, so it
     * neither saves history nor navigates.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, position) -> {
        MultiItemEntity item = searches.get(position);
        if(item instanceof GroupInfo){
            return;
        }
        // History is saved only for type 0, the same type for which showHistory ever shows the
        // panel.
        if(searchType == 0){
            searchHisView.saveHistory(keyword);
        }
        if(item instanceof House){
            actionHouse(item);
        }else if(item instanceof Room){
            actionRoom(item);
        }else if(item instanceof Customer){
            actionCustomer(item);
        }else if(item instanceof Identity){
            actionHouseMate(item);
        }else if(item instanceof Bill){
            actionBill(item);
        }else if(item instanceof Owner){
            actionOwner(item);
        }else if(item instanceof CustomerHistory){
            String customerId = ((CustomerHistory) item).getId();
            actionHisCustomer(customerId);
        }else if(item instanceof OwnerBill){
            actionOwnerBill(item);
        }
    };
    /**
     * One result list per record kind, replaced wholesale by the load methods on the worker thread
     * and read back when groups are built.
     */
    List<EntityBase> houses = new ArrayList<>();
    List<EntityBase> rooms = new ArrayList<>();
    List<EntityBase> customers = new ArrayList<>();
    List<EntityBase> hisCustomers = new ArrayList<>();
    List<EntityBase> bills = new ArrayList<>();
    List<EntityBase> owners = new ArrayList<>();
    List<EntityBase> hOwners = new ArrayList<>();
    List<EntityBase> ownerBills = new ArrayList<>();
    /**
     * Incremented on the UI thread for every search, an empty one included, so a search still
     * running when the text changes has its results discarded.
     */
    private int searchSeq;
    /**
     * Serialises worker threads so two searches never run the queries and overwrite the shared
     * list fields at the same time.
     */
    private final Object searchLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields annotated with ViewInject are null until this injection, so it must come before
        // initView and everything after it.
        x.view().inject(this);
        searchType = getIntent().getIntExtra("searchType", 0);

        initView();
        initAdapter();
        showHistory();
        registerResetListReceiver();
    }

    private void initView() {
        switch (searchType) {
            case 4:
                sh_search.setHint("房产/房号/租客/手机号/备注");
                break;
            case 6:
            case 10:
                sh_search.setHint("房产/房号/业主/手机号/备注");
                break;
            default:
                sh_search.setHint(getString(R.string.text_main_serach_hint));
                break;
        }

        sh_search.setText(null);
        sh_search.et_requestFocus();
        // Typed searches and taps on a history entry both go through doSearch; the history tap
        // first copies the entry into the box so searchData reads it.
        sh_search.addSearchListener(keyword -> {
            doSearch();
        });
        rv_search.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        searchHisView.addViewClickListener(keyword -> {
            sh_search.setText(keyword);
            doSearch();
        });
    }

    /**
     * searchData runs first because it refreshes keyword from the box; the history panel is then
     * shown for an empty keyword and hidden otherwise.
     */
    private void doSearch() {
        searchData();
        if(keyword.length() == 0){
            showHistory();
        }else{
            hideHistory();
        }
    }

    private void initAdapter() {
        searches = new ArrayList<>();
        searchAdapter = new SearchAdapter(context, searches);
        rv_search.setAdapter(searchAdapter);
        // Built in code and set as the adapter's empty view; searchData hides it for an empty
        // keyword and shows it only when a finished search produced no groups.
        tv_empty = new TextView(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Tools.dip2px(context, 40);
        tv_empty.setLayoutParams(layoutParams);
        tv_empty.setGravity(Gravity.CENTER);
        tv_empty.setText("未搜索到相关内容");
        searchAdapter.setEmptyView(tv_empty);
        searchAdapter.setOnItemClickListener(onItemClickListener);
    }

    private void actionHouse(MultiItemEntity item) {
        Intent intent = new Intent(this, RoomListActivity.class);
        intent.putExtra("house", (House) item);
        startActivity(intent);
    }

    private void actionRoom(MultiItemEntity item) {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("roomId", ((Room) item).getId());
        startActivity(intent);
    }

    private void actionCustomer(MultiItemEntity item) {
        Intent intent = new Intent(this, BillListActivity.class);
        intent.putExtra("customerId", ((Customer) item).getId());
        startActivity(intent);
    }

    /**
     * A housemate is opened through its customer: a historical one goes to the history bill list,
     * any other to the current bill list, both keyed by the customer id.
     */
    private void actionHouseMate(MultiItemEntity item) {
        Identity identity = (Identity) item;
        if (identity.isHis()) {
            actionHisCustomer(identity.customer.getId());
        } else {
            Intent intent = new Intent(this, BillListActivity.class);
            intent.putExtra("customerId", identity.customer.getId());
            startActivity(intent);
        }
    }

    private void actionBill(MultiItemEntity entity) {
        Bill bill = (Bill) entity;
        Intent intent;
        // An empty lease time sends the bill to the current bill detail with its house, room and
        // customer; otherwise a CustomerHistory is filled from the house and room names, customer
        // name, lease time and phone, and passed with the bill id to the history bill detail.
        if(TextUtils.isEmpty(bill.customer.getLeaseTime())){
            intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("house", bill.customer.room.house);
            intent.putExtra("room", bill.customer.room);
            intent.putExtra("customer", bill.customer);
            intent.putExtra("billId", bill.getId());
        }else{
            CustomerHistory customerHistory = new CustomerHistory();
            customerHistory.setHouseName(bill.customer.room.house.getHouseName());
            customerHistory.setRoomName(bill.customer.room.getRoomName());
            customerHistory.setCustomerName(bill.customer.getName());
            customerHistory.setLeaseTime(bill.customer.getLeaseTime());
            customerHistory.setPhone(bill.customer.getPhone());
            intent = new Intent(this, BillDetailHistoryActivity.class);
            intent.putExtra("customerHistory", customerHistory);
            intent.putExtra("billId", bill.getId());
        }
        startActivity(intent);
    }

    private void actionOwner(MultiItemEntity item) {
        Owner owner = (Owner) item;
        Intent intent = new Intent(this, OwnerBillListActivity.class);
        intent.putExtra("ownerId", owner.getOwnerId());
        // The owner's status travels as the "from" extra; actionOwnerBill forwards the bill's
        // owner status under the same key.
        intent.putExtra("from", owner.getStatus());
        startActivity(intent);
    }

    private void actionOwnerBill(MultiItemEntity item) {
        OwnerBill ownerBill = (OwnerBill) item;
        Intent intent = new Intent(this, OwnerBillDetailActivity.class);
        intent.putExtra("billId", ownerBill.getOwnerBillId());
        intent.putExtra("from", ownerBill.owner.getStatus());
        startActivity(intent);
    }

    private void actionHisCustomer(String customerId) {
        Intent intent = new Intent(this, BillListHistoryActivity.class);
        intent.putExtra("customerId", customerId);
        startActivity(intent);
    }

    private void searchData() {
        // Taken before any other step so the UI callback can tell whether a newer search started
        // meanwhile; e.g. typing "a" then "ab" gives seq 1 and 2, and when search 1 finishes, 1 !=
        // 2, so its results are dropped and only the dialog is closed.
        final int seq = ++searchSeq;
        searches.clear();
        keyword = sh_search.getText();
        // An empty keyword skips the queries and hides the empty view, so clearing the box leaves
        // a blank list rather than the no-results message.
        if (TextUtils.isEmpty(keyword)) {
            searchAdapter.expandAll();
            tv_empty.setVisibility(View.GONE);
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            synchronized (searchLock) {
            // Type 4 queries tenants and housemates, 6 owners, 10 historical owners, and any other
            // type all nine kinds; lists a type never loads stay empty or null, so their groups
            // never appear.
            switch (searchType) {
                case 4:
                    loadCustomers();
                    loadHousemates();
                    break;
                case 6:
                    loadOwners();
                    break;
                case 10:
                    loadHOwners();
                    break;
                default:
                    loadHouses();
                    loadRooms();
                    loadCustomers();
                    loadHousemates();
                    loadHCustomers();
                    loadBills();
                    loadOwners();
                    loadHOwners();
                    loadOwnerBills();
            }
            // Group building is posted to the UI thread because it changes the adapter's list and
            // the views.
            runOnUiThread(() -> {
                if (seq != searchSeq) {
                    closeProcessDialog();
                    return;
                }
                // The call order fixes the order of groups on screen; each call adds a header only
                // for a non-empty list.
                groupList("找到房产", houses);
                groupList("找到房号", rooms);
                groupList("找到租客", customers);
                groupList("找到同住人", houseMates);
                groupList("找到历史租客", hisCustomers);
                groupList("找到账单", bills);
                groupList("找到业主", owners);
                groupList("找到历史业主", hOwners);
                groupList("找到业主账单", ownerBills);
                closeProcessDialog();
                tv_empty.setVisibility(searches.size() > 0 ? View.GONE : View.VISIBLE);
                // Expands every group so the result rows appear under their headers without a tap.
                searchAdapter.expandAll();
            });
            }
        }).start();
    }

    private void loadHouses() {
        houses = SearchDao.searchHouse(keyword);
    }

    private void loadRooms() {
        rooms = SearchDao.searchRoom(keyword);
    }

    private void loadCustomers() {
        customers = SearchDao.searchCustomerIndex(keyword);
    }

    private void loadHousemates() {
        houseMates = SearchDao.searchHouseMates(keyword);
    }

    private void loadHCustomers() {
        hisCustomers = SearchDao.searchHisCustomer(keyword);
    }

    private void loadBills() {
        bills = SearchDao.searchBill(keyword);
    }

    private void loadOwners() {
        owners = SearchDao.searchOwner(keyword);
    }

    private void loadHOwners() {
        hOwners = SearchDao.searchHisOwner(keyword);
    }

    private void loadOwnerBills() {
        ownerBills = SearchDao.searchOwnerBills(keyword);
    }

    /**
     * Adds a header with the given title and attaches the list as its sub items; a null or empty
     * list adds nothing, so the size checked for the empty view, taken before expandAll, counts
     * groups only.
     */
    private void groupList(String title, List<EntityBase> list) {
        if (list != null && list.size() > 0) {
            GroupInfo groupInfo = new GroupInfo(title, "");
            searches.add(groupInfo);
            groupInfo.setSubItems(list);
        }
    }

    /**
     * xUtils binds this to clicks on the cancel view, which simply closes the screen.
     */
    @Event(value = {R.id.tv_search_cancel})
    private void onClick(View v) {
        if (v.getId() == R.id.tv_search_cancel) {
            finish();
        }
    }

    private void showHistory(){
        // The history panel appears only for search type 0 and only when at least one entry is
        // stored.
        if(searchHisView.historyList.size() != 0 && searchType == 0){
            searchHisView.setVisibility(View.VISIBLE);
        }else{
            searchHisView.setVisibility(View.GONE);
        }
    }

    private void hideHistory(){
        searchHisView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a registered receiver is unregistered; the field is set by
        // registerResetListReceiver during onCreate.
        if(refreshReceiver != null){
            super.unregisterReceiver(refreshReceiver);
        }
    }

    RefreshReceiver refreshReceiver = null;
    /**
     * Re-runs the search with whatever is in the box when any registered broadcast arrives, so an
     * empty box just clears the list again.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            searchData();
        }
    }
    private void registerResetListReceiver(){
        refreshReceiver = new RefreshReceiver();
        // Registers through the base activity's helper for every action name listed; each one
        // re-runs the current search so the shown results follow those changes.
        super.registerReceiver(
                refreshReceiver,
                "brivario.project.rentalhouse.app.common.Constants.Update",
                "brivario.project.rentalhouse.app.common.Constants.HouseDelete",
                "brivario.project.rentalhouse.app.common.Constants.RoomAdd",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.BillAdd",
                "brivario.project.rentalhouse.app.common.Constants.BillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.BillPrint",
                "brivario.project.rentalhouse.app.common.Constants.BillDelete",
                "brivario.project.rentalhouse.app.common.Constants.BillSent",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerHDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerHistoryDelete"
        );
    }
}
