/*
 * Shows one owner's bills in a swipe-to-delete list, with the owner's name and phone number in a
 * header. Loading and deleting each run on a worker thread and post a message to the handler,
 * which updates the shared bill list and adapter on the UI thread. Broadcasts received while the
 * screen is open reload the list, close the screen, show the refresh spinner or place a pending
 * phone call. The loaded owner, the tapped bill and its position are kept in fields that the click
 * listeners, worker threads and handler all share.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

/**
 * Needs the "ownerId" extra to find the owner; "from" is passed on to the adapter and the detail
 * screen, and it decides whether an owner with status 1 may be viewed.
 */
public class OwnerBillListActivity extends BaseActivity {

    ImageButton iv_edit;
    LinearLayout ll_add;
    TextView tv_parent_name, tv_parent_depict;

    int from = 0;
    Owner owner = null;
    House house = null;

    /**
     * Message codes for the handler: LOADUI refills the list after a load and DELBILL removes the
     * deleted row.
     */
    static final int LOADUI = 4;
    static final int DELBILL = 3;
    /**
     * The same list instance is handed to the adapter, so it is changed in place on the UI thread
     * and must never be replaced.
     */
    private List<OwnerBill> bills;

    private RecyclerView rv_bills;
    private OwnerBillAdapter adapter = null;
    List<OwnerHouse> ownerHouseList = null;
    private SwipeRefreshLayout swipe_refresh;

    private int ownerId;
    OwnerBill ownerBill;
    /**
     * Filled by the load thread and copied into bills by the handler, so the adapter's list is
     * never touched off the UI thread.
     */
    private List<OwnerBill> tempOwnerBills = new ArrayList<OwnerBill>();

    private Context mContext;
    /**
     * Set when "call" is picked in the phone menu, so the later CALL_PHONE broadcast dials only
     * for a call this screen asked for.
     */
    private boolean isCall;
    private CustomAlertDialog phoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first because loadList's thread uses ownerId and from, and the views
        // must exist before the handler touches swipe_refresh and the adapter.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_quick_owner_bill_list);
        ownerId = getIntent().getIntExtra("ownerId", 0);
        from = getIntent().getIntExtra("from", 0);
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_owner_bill);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.ll_add:
                    Intent addIntent = new Intent(OwnerBillListActivity.this, OwnerBillAddActivity.class);
                    // owner is set only by a finished load; ll_add stays hidden until
                    // ViewAuthority runs after that load, so owner is not null here.
                    addIntent.putExtra("ownerId", owner.getOwnerId());
                    startActivity(addIntent);
                    break;
                case R.id.iv_edit:
                    Intent intent = new Intent(OwnerBillListActivity.this, OwnerDetailActivity.class);
                    intent.putExtra("ownerId", ownerId);
                    startActivity(intent);
                    break;

                case R.id.tv_parent_depict:
                    showCustomAlertDialog(R.array.cus_history_phone_sms);
                    break;
            }
        }
    };

    BaseQuickAdapter.OnItemChildClickListener itemViewClick = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {

            // The tapped bill and its position are stored in fields because deleteBill's thread
            // and the handler's DELBILL branch read them later.
            ownerBill = bills.get(i);
            currPos = i;
            switch (view.getId()) {
                case R.id.btn_del:
                    // The dialog is told whether the bill is paid (status 1); its Boolean result
                    // picks whether the linked record goes too, and it is passed on to both
                    // deletes.
                    DialogUtils.showDelOwnerBillDialog(OwnerBillListActivity.this, ownerBill.getPayStatus() == 1, new DialogUtils.CallBack() {
                        @Override
                        public void callBack(Object result) {
                            deleteBill((Boolean) result);
                        }
                    });
                    break;
                case R.id.cv_content:
                    actionBill();
                    break;
            }
        }
    };


    /**
     * 初始化
     */
    void initView() {
        // ll_add starts hidden at the end of this method and is shown only by ViewAuthority once
        // the owner has loaded.
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        tv_parent_depict = (TextView) findViewById(R.id.tv_parent_depict);
        iv_edit = (ImageButton) findViewById(R.id.iv_edit);
        rv_bills = findViewById(R.id.rv_bills);
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        ll_add.setOnClickListener(onClickListener);
        iv_edit.setOnClickListener(onClickListener);
        initAdapter();
        initEmpty();

        swipe_refresh = findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // A pull starts a data sync; the spinner is turned off by the handler when the next load
        // or delete result arrives.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SynchroDataUtil.SynchroData();
            }
        });
        ll_add.setVisibility(View.GONE);
    }

    private void initAdapter() {
        bills = new ArrayList<>();
        adapter = new OwnerBillAdapter(this, bills, from);
        rv_bills.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemViewClick);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_owner_bills_top));
        emptyStatusView.setTvEmptyBottom(getString(R.string.text_empty_owner_bills_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_owner_bill);
        adapter.setEmptyView(emptyStatusView);
    }

    /**
     * 初始化房东
     */
    void initOwnerView() {
        // Called after each load, so name and number follow edits to the owner.
        tv_parent_name.setText(owner.getOwnerName());
        tv_parent_depict.setText(owner.getMobleNumber());

        tv_parent_depict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_parent_depict.getPaint().setAntiAlias(true);

        tv_parent_depict.setOnClickListener(onClickListener);
        tv_parent_depict.setTextColor(getResources().getColor(R.color.main_color));

    }


    /**
     * 加载列表
     */
    void loadList() {
        // The progress dialog is closed by the handler, which runs only when the thread posts
        // LOADUI; the finish branch posts nothing.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. The owner is reread on every load. The house is looked
                // up only while still null, so reloads triggered by broadcasts reuse it, and later
                // changes to it are not reread here.
                Owner latestOwner = OwnerDao.getOwnerById(ownerId);
                if (latestOwner != null) {
                    owner = latestOwner;
                }
                if (house == null) {
                    house = OwnerDao.getOwnerHouseByOwnerId(ownerId);
                }
                // Closes the screen when the owner no longer exists, or when from is 0 and the
                // owner's status is 1.
                if (latestOwner == null || (from == 0 && owner.getStatus() == 1)) {
                    finish();
                } else {
                    tempOwnerBills = OwnerDao.getOwnerBills(ownerId);
                    ownerHouseList = OwnerDao.getOwnerHouseById(ownerId);
                    Message msg_list = handler.obtainMessage(LOADUI);
                    // A load always reports "SUCCESS", so a LOADUI message never reaches
                    // handleError.
                    msg_list.obj = new AppApi.AppApiResponse("SUCCESS", null);
                    handler.sendMessage(msg_list);
                }
            }
        }).start();
    }

    private void showCustomAlertDialog(int id) {
        phoneDialog = new CustomAlertDialog.Builder(this).addMenus(id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each menu item's tag holds its position in the array: 0 calls, 1 opens an SMS to
                // the number, 2 copies the number.
                switch (Integer.valueOf(v.getTag().toString())) {
                    case 0:
                        // The call is not placed here; ResetBillListReceiver places it when the
                        // CALL_PHONE broadcast arrives and isCall is still true.
                        isCall = true;
                        PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + owner.getMobleNumber()));
                        startActivity(intent);
                        break;
                    case 2:
                        Tools.copyStr(owner.getMobleNumber());
                        break;
                }
                phoneDialog.dismiss();
            }
        }).create();
        phoneDialog.show();
    }

    private void actionBill() {
        Intent intent = new Intent(OwnerBillListActivity.this, OwnerBillDetailActivity.class);
        intent.putExtra("billId", ownerBill.getOwnerBillId());
        intent.putExtra("from", from);
        startActivity(intent);
    }

    /**
     * Position of the last tapped row, used by the DELBILL branch to remove that row from the
     * adapter.
     */
    int currPos;

    /**
     * 删除帐单
     */
    void deleteBill(boolean isDelAbook) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server delete runs first, and the local delete only after the server reports
                // success, so a failed request leaves local data unchanged.
                AppApi.AppApiResponse response = OwnerApi.deleteOwnerBill(ownerBill, isDelAbook);
                if ("SUCCESS".equals(response.resultCode)) {
                    if (!OwnerDao.deleteOwnerBill(ownerBill, isDelAbook)) {
                        // A server success with a failed local delete is turned into an error, so
                        // the row stays in the list and handleError reports it.
                        response.resultCode = "DbException";

                    }
                }

                // The message is sent in every case, which closes the progress dialog even when
                // the delete failed.
                Message msg = handler.obtainMessage(DELBILL);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 处理加载与删除的结果
     */
    Handler handler = new Handler() {
        // Created on the UI thread while the activity is built, so these messages are handled
        // there; both message types close the dialog and stop the refresh spinner first.
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);

            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case LOADUI:
                        // Clearing and refilling keeps the list instance the adapter holds; with
                        // no bills the adapter shows the empty view set in initEmpty.
                        bills.clear();
                        bills.addAll(tempOwnerBills);
                        initOwnerView();
                        adapter.notifyDataSetChanged();
                        ViewAuthority();
                        break;
                    case DELBILL:
                        // Removes only the row at currPos; a rebuild can follow if the
                        // OwnerBillDelete broadcast below reaches this screen's receiver, which
                        // listens for that action and reloads.
                        adapter.remove(currPos);
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete");
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration happened in onCreate.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetBillListReceiver restListReceiver = null;

    /**
     * 注册广播
     */
    private void registeResetListReceiver() {
        // Every action listed here leads to one of four results in onReceive: close, spinner,
        // phone call or reload.
        restListReceiver = new ResetBillListReceiver();

        super.registerReceiver(restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillPay",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet",
                "brivario.project.rentalhouse.app.common.Constants.OwnerHDelete",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE"
        );
    }

    private class ResetBillListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String acttion = intent.getAction();
            // A deleted owner has no bills to show, so the screen closes instead of reloading.
            if ("brivario.project.rentalhouse.app.common.Constants.OwnerDelete".equals(acttion)
                    || "brivario.project.rentalhouse.app.common.Constants.OwnerHDelete".equals(acttion)) { //房东被删除则关闭当前页面
                finish();
            } else {
                if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(acttion)) {
                    // Only the spinner is shown; the reload comes with the SYNCHRODATA broadcast
                    // or another listed action.
                    swipe_refresh.setRefreshing(true);
                } else if ("brivario.project.rentalhouse.app.utils.CALL_PHONE".equals(acttion)) {
                    if (isCall) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + owner.getMobleNumber()));
                        startActivity(callIntent);
                        // Cleared after dialing so a later CALL_PHONE broadcast does not call
                        // again.
                        isCall = false;
                    }
                } else {
                    // Covers sync done and bill or owner add, update, pay and relet; each rereads
                    // the owner and bills from the database.
                    loadList();
                }
            }
        }
    }


    void ViewAuthority() {
        // Add is shown only with the "OwnerBill"/"A" authority and when the owner's status is 0,
        // so status 1, say, hides it even for a user who holds the authority.
        if (AuthorityUtil.haveAuthority("OwnerBill", "A")) {
            if (owner.getStatus() == 0) {
                ll_add.setVisibility(View.VISIBLE);
            } else {
                ll_add.setVisibility(View.GONE);
            }
        } else {
            ll_add.setVisibility(View.GONE);
        }
    }
}
