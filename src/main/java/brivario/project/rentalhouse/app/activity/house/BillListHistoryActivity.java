/*
 * Shows one tenant's bills and account-book entries in a swipeable list, with a header holding the
 * tenant's name and phone. onCreate reads the customer id, sets up the header and views, starts
 * the first background load, and then registers a receiver whose broadcasts trigger a reload,
 * close the screen or place a call. The load thread writes customerHistory and tempBills and posts
 * message 4; the main-thread handler then copies the rows into the adapter's list and fills the
 * header. Bill deletes report back as message 3, and account-book deletes are handed to AbookUtils
 * with the same handler and code.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.adapter.CustomerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

public class BillListHistoryActivity extends BaseActivity {
    SwipeRefreshLayout swipe_refresh;
    LinearLayout ll_parent;
    TextView tv_parent_name;
    TextView tv_left_icon;
    TextView tv_parent_depict;
    ImageView iv_edit;
    EmptyStatusView view_empty;

    private EmptyRecyclerView rv_bills;

    CustomerHistory customerHistory = null;

    private List<BillAndAbook> bills;
    private String customerId;
    private CustomAlertDialog phoneDialog;
    private boolean isCall;
    private Context mContext;
    private CustomerBillAdapter adapter = null;
    /**
     * Replaced as a whole by the load thread and read by the handler on the main thread; volatile
     * makes the new reference visible there without locking.
     */
    private volatile List<BillAndAbook> tempBills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_house_bill_history_list);
        // Used as the lookup key for the customer, its bills and its account-book rows in every
        // load.
        customerId = getIntent().getStringExtra("customerId");
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so messages run on the
     * main thread. Every message closes the progress dialog first, even message 4, where none was
     * shown, and any result code other than SUCCESS goes to handleError.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse responMsg = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(responMsg.resultCode)) {
                switch (msg.what) {
                    case 3:
                        // The receiver registered below listens for this action, so this broadcast
                        // makes the receiver call loadList; notifyDataSetChanged on its own only
                        // redraws the current rows.
                        BillListHistoryActivity.this.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillDelete");
                        adapter.notifyDataSetChanged();
                        break;
                    case 4: {
                        // A null record means the customer was not found, and initCustomerView
                        // would dereference it, so the screen closes instead.
                        if (customerHistory == null) {
                            finish();
                            return;
                        }
                        swipe_refresh.setRefreshing(false);
                        // The adapter holds this same list object, so it is refilled in place
                        // rather than replaced by tempBills.
                        bills.clear();
                        bills.addAll(tempBills);
                        //置顶第一条类型为2的账单
                        for (BillAndAbook bill : bills) {
                            if (!(bill instanceof Bill)) continue;
                            if (((Bill) bill).getBillType() == 2) {
                                bills.remove(bill);
                                bills.add(0, (Bill) bill);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The rows are loaded either way; without the "Bill"/"V" authority only
                        // the list view is hidden.
                        if (AuthorityUtil.haveAuthority("Bill", "V")) {
                            rv_bills.setVisibility(View.VISIBLE);
                        } else {
                            rv_bills.setVisibility(View.GONE);
                        }

                        initCustomerView();
                    }
                    break;
                    default:
                        break;
                }
            } else {
                handleError(responMsg);
            }
        }
    };


    /**
     * Shared by the header back button, the edit icon and the phone text. The hidden right header
     * button is also given this listener, but its id has no case here.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                BillListHistoryActivity.this.finish();
                break;
            case R.id.iv_edit: {
                Intent intent = new Intent(BillListHistoryActivity.this, CustomerDetailActivity.class);
                intent.putExtra("customerHistory", customerHistory);
                startActivity(intent);
            }
            break;
            case R.id.tv_parent_depict:
                showCustomAlertDialog(R.array.cus_history_phone_sms);
                break;
            default:
                break;
        }
    };

    /**
     * Row clicks: the main area opens a detail screen and btn_del starts a delete. Any item that
     * is not a Bill is cast to AccountBook.
     */
    CustomerBillAdapter.ItemViewClick itemViewClick = (v, item) -> {
        switch (v.getId()) {
            case R.id.main:
                if (item instanceof Bill) {
                    actionBillDetail(item.getId());
                } else {
                    actionABookDetail((AccountBook) item);
                }
                break;
            case R.id.btn_del:
                if (item instanceof Bill) {
                    deleteDialog((Bill) item);
                } else {
                    deleteAbookDialog((AccountBook) item);
                }
                break;
            default:
                break;
        }
    };

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_bill);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

    }

    void initView() {

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        tv_left_icon = (TextView) findViewById(R.id.tv_left_icon);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        tv_parent_depict = (TextView) findViewById(R.id.tv_parent_depict);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(onClickListener);

        rv_bills = (EmptyRecyclerView) findViewById(R.id.rv_bills);
        view_empty = (EmptyStatusView) findViewById(R.id.view_empty);
        bills = new ArrayList<>();

        rv_bills.setEmptyView(view_empty);
        rv_bills.setLayoutManager(new LinearLayoutManager(mContext));
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        adapter = new CustomerBillAdapter(this, bills, true);
        rv_bills.setAdapter(adapter);
        adapter.setItemViewClick(itemViewClick);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only starts a data sync. The list reloads when a later broadcast such as
        // SYNCHRODATA reaches the receiver, and the spinner stops only in the message 4 branch.
        swipe_refresh.setOnRefreshListener(() ->
                SynchroDataUtil.SynchroData());


    }

    void initCustomerView() {
        // The avatar shows the first character of the name, so the name must be at least one
        // character long.
        tv_left_icon.setText(customerHistory.getCustomerName().substring(0, 1));
        tv_parent_name.setText(customerHistory.getCustomerName());
        // With a phone number, the text is underlined, coloured and opens the call/SMS/copy menu;
        // without one, the listener and underline are removed so no menu can open for an empty
        // number.
        if (!StringUtils.isEmpty(customerHistory.getPhone())) {
            tv_parent_depict.setText(customerHistory.getPhone());
            //设置Flag
            tv_parent_depict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            //抗锯齿
            tv_parent_depict.getPaint().setAntiAlias(true);
            tv_parent_depict.setOnClickListener(onClickListener);
            tv_parent_depict.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            tv_parent_depict.setOnClickListener(null);
            tv_parent_depict.setText(R.string.text_customer_phone_no);
            tv_parent_depict.getPaint().setFlags(0);
            //抗锯齿
            tv_parent_depict.getPaint().setAntiAlias(true);
            tv_parent_depict.setTextColor(getResources().getColor(R.color.GrayLight2));
        }
    }

    void loadList() {
        // Each call starts a new thread; if loads overlap, the last thread to assign tempBills
        // decides what the next message 4 shows.
        new Thread(() -> {
            // Assigned off the main thread and read only after message 4 arrives, or later by
            // clicks.
            customerHistory = CustomerDao.getHistoryById(customerId);
            // A fresh list is built on every load, and account-book rows are merged into it. The
            // merged list is ordered by BillAndAbook's natural order and only then stored in
            // tempBills, before the handler copies it into the adapter's list.
            List<BillAndAbook> list = BillDao.getList(customerId);
            list.addAll(AbookDao.getAbookByCustomerId(customerId));
            Collections.sort(list);
            tempBills = list;

            // The database reads report no failure, so a fixed SUCCESS response is sent to reach
            // the handler's success branch.
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * CustomerDelete closes the screen and CALL_PHONE dials only when this screen asked for it.
     * Every other registered action (BillDelete, AbookCreditDelete, SYNCHRODATA) reloads the list.
     */
    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.common.Constants.CustomerDelete".equals(action)) {
                BillListHistoryActivity.this.finish();
            } else if ("brivario.project.rentalhouse.app.utils.CALL_PHONE".equals(action)) {
                // Cleared before dialing, so a later CALL_PHONE broadcast not started from this
                // screen's menu does not dial again.
                if (isCall) {
                    isCall = false;
                    Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customerHistory.getPhone()));
                    BillListHistoryActivity.this.startActivity(it);
                }
            } else {
                loadList();
            }
        }
    }


    /**
     * Menu item tags are parsed as integers: 0 calls, 1 opens SMS and 2 copies the number. For a
     * call, this only sets isCall and requests the permission; the dial itself happens in the
     * receiver when CALL_PHONE arrives. The dialog is dismissed after any choice, including
     * unknown tags.
     */
    private void showCustomAlertDialog(int array) {
        phoneDialog = new CustomAlertDialog.Builder(this)
                .addMenus(array, v -> {
                    switch (Integer.valueOf(v.getTag().toString())) {
                        case 0:
                            isCall = true;
                            PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                            break;
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customerHistory.getPhone()));
                            startActivity(intent);
                            break;
                        case 2:
                            Tools.copyStr(customerHistory.getPhone());
                            break;
                        default:
                            break;
                    }
                    phoneDialog.dismiss();
                }).create();
        phoneDialog.show();
    }

    /**
     * The customer record travels with the bill id, so the detail screen gets both.
     */
    public void actionBillDetail(String billId) {
        Intent intent = new Intent(this, BillDetailHistoryActivity.class);
        intent.putExtra("customerHistory", customerHistory);
        intent.putExtra("billId", billId);
        startActivity(intent);
    }

    /**
     * Account-book types 0 and 2 open AbookDetailActivity, and any other type, for example 1,
     * opens AbookWaterDetailActivity. The entry is passed whole as a Serializable extra.
     */
    public void actionABookDetail(AccountBook accountBook) {

        Intent intent;
        //水电缴费与其他缴费台帐明细有所区别，跳转页面也有所不同
        if (accountBook.getType() == 0 || accountBook.getType() == 2) {
            intent = new Intent(this, AbookDetailActivity.class);
        } else {
            intent = new Intent(this, AbookWaterDetailActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The dialog is given the bill's to-account value, and its callback result is cast to boolean
     * and passed on as the del flag for the delete request.
     */
    public void deleteDialog(final Bill bill) {
        DialogUtils.showDelBillDialog(this, bill.getToAccount(), o -> {
            boolean del = (boolean) o;
            delete(bill, del);
        });
    }

    public void delete(final Bill bill, boolean del) {
        // This progress dialog is closed by the handler when message 3 arrives, whatever the
        // result code.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse responMsg;
            responMsg = BillUtils.getDelBillRes(bill.getId(), del);
            Message msg = handler.obtainMessage(3);
            msg.obj = responMsg;
            handler.sendMessage(msg);
        }).start();
    }

    public void deleteAbookDialog(AccountBook accountBook) {
        // The handler and code 3 are passed so that an account-book delete can report through the
        // same message 3 path as a bill delete.
        AbookUtils.delABookDOp(this, mContext, accountBook, handler, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only if registration in onCreate actually ran.
        if (null != restListReceiver)
            super.unregisterReceiver(restListReceiver);
    }

    /**
     * Set by registeResetListReceiver at the end of onCreate and released in onDestroy.
     */
    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // Five actions are listed. CustomerDelete and CALL_PHONE have their own branches in the
        // receiver, and the other three reload the list.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.BillDelete",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }


}
