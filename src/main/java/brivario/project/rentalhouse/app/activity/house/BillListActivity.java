/*
 * Shows one tenant's bills and account-book entries in a single pull-to-refresh list, with the
 * tenant's avatar letter, bind status and phone above it. onCreate reads customerId, remindType
 * and isOpenFirstBill from the intent, sets up the views, then calls loadList. loadList reads
 * customer, room and house on a worker thread, builds a merged, sorted list into tempBills, and
 * posts message 4 to the main-thread handler, which copies it into the adapter's list. Item and
 * header taps lead to bill or account-book operations from BillOpBaseActivity, to customer
 * details, to the add flows or to a phone/SMS menu. A broadcast receiver registered in onCreate
 * reloads the list or closes the screen on bill, customer and account-book events, and onDestroy
 * unregisters it.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordTempActivity;
import brivario.project.rentalhouse.app.adapter.CustomerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

//租客账单列表
public class BillListActivity extends BillOpBaseActivity {

    SwipeRefreshLayout swipe_refresh;
    LinearLayout ll_add, ll_parent;
    ImageButton iv_edit;
    TextView tv_left_icon, tv_parent_name, tv_parent_depict;
    private RecyclerView rv_bills;
    /**
     * The adapter holds this same list, so the handler clears and refills it in place instead of
     * assigning a new one.
     */
    List<BillAndAbook> bills;
    private Context mContext;
    private String customerId;
    private CustomAlertDialog phoneDialog;
    private LinearLayout ll_content;
    /**
     * Set when Call is picked in the phone menu; the CALL_PHONE broadcast places a call only while
     * it is true, then clears it, so one request leads to at most one call.
     */
    private boolean isCall;
    /**
     * A value of 1 makes onCreate clear the uncollected-bill red mark and record the current time.
     */
    private int remindType;
    /**
     * One-shot flag: after the first successful load it opens the first qualifying bill, then is
     * cleared so later reloads do not reopen it.
     */
    private boolean isOpenFirstBill = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_house_bill_list);
        customerId = getIntent().getStringExtra("customerId");
        remindType = getIntent().getIntExtra("remindType", 0);
        isOpenFirstBill = getIntent().getBooleanExtra("isOpenFirstBill", false);

        // Views must exist before loadList, because its handler callback writes to the adapter,
        // swipe_refresh and header texts.
        initHead();
        initView();
        loadList();

        if (remindType == 1){
            RedMark.setUnCollectBill(false);
            RedMark.setUnCollectBillDate(CalendarUtils.getCurrentTime());
        }
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_bill);
        // The right header button is hidden even though it gets the shared click listener below,
        // which has no case for it.
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        tv_left_icon = (TextView) findViewById(R.id.tv_left_icon);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        tv_parent_depict = (TextView) findViewById(R.id.tv_parent_depict);
        iv_edit = (ImageButton) findViewById(R.id.iv_edit);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_bills = (RecyclerView) findViewById(R.id.rv_bills);
        ll_add.setOnClickListener(onClickListener);
        iv_edit.setOnClickListener(onClickListener);
        // Stays hidden until ViewAuthority runs after the first load and checks the add
        // permission.
        ll_add.setVisibility(View.GONE);

        // initAdapter must run first: adapter starts as null and initEmpty attaches the empty view
        // to it.
        initAdapter();
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only starts a data sync; the list is not reloaded here but when a
        // registered broadcast such as SYNCHRODATA reaches the receiver's default branch.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });

        OperationLogApi.AddLog("查看租客账单","租客ID "+customerId);
    }

    CustomerBillAdapter adapter = null;

    private void initAdapter() {
        // Created once here and handed to the adapter; every later load refills this instance.
        bills = new ArrayList<>();
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        adapter = new CustomerBillAdapter(this, bills,false);
        rv_bills.setAdapter(adapter);
        adapter.setItemViewClick(itemViewClick);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_bills_top));
        emptyStatusView.setTvEmptyBottom(getString(R.string.text_empty_bills_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_tenant_bill);
        adapter.setEmptyView(emptyStatusView);
    }

    void initCustomerView() {
        // The avatar shows the first character of the name, so the name must be non-null and at
        // least one character long.
        tv_left_icon.setText(customer.getName().substring(0,1));
        tv_parent_name.setText(customer.getName());
        // A tenantBindStatus of 1 selects the bound icon; any other value selects the unbound
        // icon.
        Drawable drawableT = CommonUtils.getDrawable(customer.getTenantBindStatus() == 1 ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon);
        // setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
        // set to its minimum size here.
        drawableT.setBounds(0, 0, drawableT.getMinimumWidth(),drawableT.getMinimumHeight());
        tv_parent_name.setCompoundDrawables(null,null,drawableT,null);
        // With a phone number the text is underlined, tinted and clickable to open the phone menu;
        // without one it shows a placeholder in gray and its click listener is removed.
        if (!StringUtils.isEmpty(customer.getPhone())) {
            tv_parent_depict.setText(customer.getPhone());
            //设置下划线
            tv_parent_depict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            //设置抗锯齿
            tv_parent_depict.getPaint().setAntiAlias(true);
            tv_parent_depict.setOnClickListener(onClickListener);
            tv_parent_depict.setTextColor(CommonUtils.getColor(R.color.main_color));
        } else {
            tv_parent_depict.setOnClickListener(null);
            tv_parent_depict.setText(R.string.text_customer_phone_no);
            //取消下划线
            tv_parent_depict.getPaint().setFlags(0);
            //设置抗锯齿
            tv_parent_depict.getPaint().setAntiAlias(true);
            tv_parent_depict.setTextColor(CommonUtils.getColor(R.color.GrayLight2));
        }
    }

    /**
     * Written by the loader thread and read by the handler on the main thread; each load replaces
     * it with a fresh list, so the handler copies a finished list, not one still being filled.
     */
    List<BillAndAbook> tempBills = new ArrayList<>();

    void loadList() {
        // Skips a second dialog when one is already showing, for example after pull-to-refresh
        // opened one.
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        new Thread(() -> {
            // customer, room and house are fields shared with the base class; each read depends on
            // the one before, and a missing record at any step closes the screen.
            customer = CustomerDao.getById(customerId);
            if (customer == null) {
                finish();
                return;
            }
            room = RoomDao.getById(customer.getRoomId());
            if (room == null) {
                finish();
                return;
            }
            house = HouseDao.getById(room.getHouseId());
            if (house == null) {
                finish();
                return;
            }
            // Each load builds its own list. Account-book entries are appended, the merged list is
            // sorted by the natural order of BillAndAbook, and it then replaces tempBills.
            List<BillAndAbook> loadedBills = BillDao.getList(customer.getId());
            loadedBills.addAll(AbookDao.getAbookByCustomerId(customer.getId()));
            Collections.sort(loadedBills);
            tempBills = loadedBills;
            // What 4 marks a finished list load; the SUCCESS response lets the handler's common
            // result check pass.
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The progress dialog is closed for every message, success or error.
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                if (msg.what ==4){
                    bills.clear();
                    bills.addAll(tempBills);
                    // Ends the spinner started by pull-to-refresh or by the SYN_REFRESH broadcast.
                    swipe_refresh.setRefreshing(false);
                    //将第一个类型为2的账单移到列表最前
                    for (BillAndAbook billAndAbook : bills){
                        if (!(billAndAbook instanceof Bill)){
                            continue;
                        }
                        Bill tBill = (Bill)billAndAbook;
                        if (tBill.getBillType() == 2){
                            // The loop breaks right after the move, so the for-each iterator never
                            // advances over the changed list. Example: sorted [A type 1, B type 2,
                            // C type 2] becomes [B, A, C]; only the first type-2 bill moves.
                            bills.remove(tBill);
                            bills.add(0,tBill);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Runs after each load so the header reflects the customer just read,
                    // including after a CustomerUpdate reload.
                    initCustomerView();
                    //设置新增按钮权限
                    ViewAuthority();
                    if (isOpenFirstBill){
                        // Cleared before searching, so it fires once even if no bill qualifies.
                        isOpenFirstBill = false;
                        for (BillAndAbook billAndAbook : bills){
                            if (billAndAbook instanceof Bill){
                                Bill tBill = (Bill)billAndAbook;
                                // The search runs after the type-2 move, so the moved bill is
                                // checked first; account-book entries and category-2 bills are
                                // skipped.
                                if (tBill.getBillCategory() !=2){
                                    // The detail screen opens 100 ms later through the handler
                                    // instead of inside this callback.
                                    handler.postDelayed(() -> actionBillDetail(tBill.getId()),100);
                                    break;
                                }
                            }
                        }
                    }

                }
            } else {
                handleError(res);
            }
        }
    };

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.iv_edit:
                // Ignored until loadList has read the customer.
                if (customer == null) {
                    return;
                }
                Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                intent.putExtra("customerId", customer.getId());
                startActivity(intent);
                break;
            case R.id.ll_add:
                addBill();
                break;
            case R.id.tv_parent_depict:
                showCustomAlertDialog(R.array.cus_phone_sms);
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }
    };

    CustomerBillAdapter.ItemViewClick itemViewClick = new CustomerBillAdapter.ItemViewClick() {
        @Override
        public void viewOnclick(View view, BillAndAbook billAndAbook) {
            switch (view.getId()) {
                case R.id.btn_to_account:
                    if (billAndAbook instanceof Bill) {
                        // The base-class bill field must be set before toAccountOp, which reads
                        // it.
                        bill = (Bill) billAndAbook;
                        toAccountOp();
                    } else {
                        // Any item that is not a Bill is cast to AccountBook in each branch of
                        // this listener.
                        AccountBook book = (AccountBook) billAndAbook;
                        abookToAccount(book);
                    }
                    break;
                case R.id.main:
                    if (billAndAbook instanceof Bill) {
                        actionBillDetail(billAndAbook.getId());
                    } else {
                        AccountBook book = (AccountBook) billAndAbook;
                        actionABookDetail(book);
                    }
                    break;
                case R.id.btn_del:
                    if (billAndAbook instanceof Bill) {
                        Bill bill = (Bill) billAndAbook;
                        deleteDialog(bill);
                    } else {
                        AccountBook book = (AccountBook) billAndAbook;
                        deleteAbookDialog(book);
                    }
                    break;

            }
        }
    };

    void addBill() {
        Intent intent = new Intent(mContext, BillAddActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("customerName", customer.getName());
        // For billCategory 1 the chosen index of the split list is used as turnOn as is; otherwise
        // the all list index is shifted by one, so its first item maps to turnOn 1 and case 0 is
        // never reached from it. Example: index 2 in the all list gives turnOn 3, a receivable
        // account-book entry of type 2.
        if (customer.getBillCategory() == 1) {
            DialogUtils.showListSelect(mContext, "添加新账单", getResources().getStringArray(R.array.bill_category_split), null, (o) -> {
                actionTurnOn((int) o, intent);
            });
        } else {
            DialogUtils.showListSelect(mContext, "添加新账单", getResources().getStringArray(R.array.bill_category_all), null, (o) -> {
                actionTurnOn(((int) o) + 1, intent);
            });
        }
    }

    /**
     * turnOn 0 and 1 start a new bill, 2 and 3 a receivable account-book entry, 4 a temporary
     * entry; other values do nothing.
     */
    private void actionTurnOn(int turnOn, Intent intent) {
        switch (turnOn) {
            case 0:
            case 1:
                actionNewBill(turnOn, intent);
                break;
            case 2:
            case 3:
                actionReceivableAbook(turnOn);
                break;
            case 4:
                actionTempAbook();
                break;
        }
    }

    private void actionNewBill(int turnOn, Intent intent) {
        // A customer with billCategory 0 always gets billCategory 0; otherwise turnOn 0 gives 1
        // and turnOn 1 gives 2. Example: a customer of category 2 picking the first all-list item
        // reaches turnOn 1 and billCategory 2.
        if (customer.getBillCategory() == 0) {
            intent.putExtra("billCategory", 0);
        } else {
            switch (turnOn) {
                case 0:
                    intent.putExtra("billCategory", 1);
                    break;
                case 1:
                    intent.putExtra("billCategory", 2);
                    break;
            }
        }
        startActivity(intent);
    }

    private void actionReceivableAbook(int turnOn) {
        // turnOn 2 gives account-book type 0 and turnOn 3 gives type 2; temporary entries use type
        // 1.
        int abookType = turnOn == 2 ? 0 : 2;
        startActivity(AbookRecordActivity.class, getAbookBundle(abookType));
    }

    private void actionTempAbook() {
        startActivity(AbookRecordTempActivity.class, getAbookBundle(1));
    }

    private Bundle getAbookBundle(int abookType) {
        AccountBook accountBook = new AccountBook();
        Bundle bundle = new Bundle();
        // Defaults are set for the given type first, then house, room and tenant are filled in
        // from the loaded records.
        accountBook.getNewAccountBook(abookType);
        accountBook.setHouseId(house.getId());
        accountBook.setHouseName(house.getHouseName());
        accountBook.setRoomId(room.getId());
        accountBook.setRoomName(room.getRoomName());
        accountBook.setTenantId(customerId);
        accountBook.setTenantName(customer.getName());
        bundle.putSerializable("accountBook", accountBook);
        return bundle;
    }

    private void showCustomAlertDialog(int resId) {
        phoneDialog = new CustomAlertDialog.Builder(this)
                .addMenus(resId, view -> {
                    // The tag is the menu index: 0 asks for call permission and leaves the call to
                    // the CALL_PHONE broadcast, 1 opens an empty SMS, 2 an SMS with preset renewal
                    // text, 3 copies the number.
                    switch (Integer.valueOf(view.getTag().toString())) {
                        case 0:
                            isCall = true;
                            PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                            break;
                        case 1:
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone())));
                            break;
                        case 2:
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
                            intent.putExtra("sms_body", getString(R.string.text_bill_sms_relet));
                            startActivity(intent);
                            break;
                        case 3:
                            Tools.copyStr(customer.getPhone());
                            break;
                    }
                    // The menu closes after any choice, including an index with no case.
                    phoneDialog.dismiss();
                }).create();
        phoneDialog.show();
    }

    private void toAccountOp() {
        // Both branches do their database reads on a worker thread and return to the main thread
        // for the UI step. Type-2 bills load their fees and a count for checkNotAccountBillCount;
        // other bills load fees, the rent list and the clear bill for actionToAccount.
        if (bill.getBillType() == 2) {
            new Thread(() -> {
                bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
                // Stores one less than the count of unaccounted bills returned for this customer.
                notAccountNum = BillDao.getNotAccountBillCount(customer.getId()) - 1;
                runOnUiThread(() -> checkNotAccountBillCount());
            }).start();
        } else {
            new Thread(() -> {
                bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
                rentIPList = CustomerDao.getRentIPList(customer.getId());
                cleanBill = BillDao.getClearBill(customer.getId());
                runOnUiThread(() -> actionToAccount());
            }).start();
        }

    }

    @Override
    public void billToAccount(int returnCode) {
        super.billToAccount(returnCode);
        // After the base handling, return code 104 also closes this list.
        if (returnCode == 104) {
            finish();
        }
    }

    @Override
    public void showPopWindow() {
        super.showPopWindow();
        // The popup is shown on the next global layout, centered on ll_content; the listener
        // removes itself first so the popup is shown only once.
        ViewTreeObserver vto2 = ll_content.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                commonPopupWindow.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
            }
        });
    }

    ResetBillListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if registration in onCreate never happened.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    /**
     * CustomerDelete closes the screen, SYN_REFRESH only shows the spinner, CALL_PHONE places a
     * pending call, CustomerRelet closes the popup and reloads, and every other registered action
     * reloads.
     */
    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.common.Constants.CustomerDelete".equals(action)) {
                finish();
            } else if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(action)) {
                swipe_refresh.setRefreshing(true);
            } else if ("brivario.project.rentalhouse.app.utils.CALL_PHONE".equals(action)) {
                if (isCall) {
                    isCall = false;
                    // ACTION_CALL dials without user confirmation, which Android allows only with
                    // the CALL_PHONE permission that case 0 of the phone menu requests.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customer.getPhone()));
                    startActivity(callIntent);
                }
            } else if ("brivario.project.rentalhouse.app.common.Constants.CustomerRelet".equals(action)) {
                closePopView();
                loadList();
            } else {
                loadList();
            }
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Registered through the base-class helper; any listed action not handled by name in
        // onReceive ends in loadList.
        super.registerReceiver(restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.BillAdd",
                "brivario.project.rentalhouse.app.common.Constants.BillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.BillSend",
                "brivario.project.rentalhouse.app.common.Constants.BillDelete",
                "brivario.project.rentalhouse.app.common.Constants.BillPrint",
                "brivario.project.rentalhouse.app.common.Constants.BillToAccount",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBind",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete");
    }

    /**
     * 设置新增按钮权限
     */
    void ViewAuthority() {
        // Checked after every load, so the add button follows the current "Bill"/"A" authority.
        if (AuthorityUtil.haveAuthority("Bill", "A")) {
            ll_add.setVisibility(View.VISIBLE);
        } else {
            ll_add.setVisibility(View.GONE);
        }
    }

}
