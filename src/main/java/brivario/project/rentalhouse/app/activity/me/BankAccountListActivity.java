/*
 * Shows the stored receiving accounts as a swipeable list that works in one of two modes: a picker
 * that returns the accounts the user ticks, or, when started with the "isEdit" extra, an editor
 * that opens each account for changes. Worker threads read accounts from UserDao or delete them
 * through UserApi, then post a message to handler, which runs on the main thread and rebuilds
 * bankAccounts, the list the adapter draws. A BroadcastReceiver reloads the list on sync, add,
 * update and delete broadcasts, and the delete path sends its own delete broadcast. Because of
 * this, every change ends in a fresh load.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BankAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.VerifyCodePopView;

public class BankAccountListActivity extends BaseActivity {

    private Context mContext = this;

    private LinearLayout llAdd;
    private RecyclerView rv_accouts;
    private SwipeRefreshLayout swipe_refresh;
    private BankAdapter bankAdapter;
    /**
     * bankAccounts is the adapter's own backing list, accounts holds the caller's earlier choices,
     * and temps holds the latest DAO read, which a worker thread writes and handler then reads.
     */
    private List<BankAccount> bankAccounts;
    private List<BankAccount> accounts;
    private List<BankAccount> temps;
    private View floterView;
    private boolean isEdit;
    /**
     * Set only by the add broadcast. While it is true in picker mode, a reload that finds exactly
     * one account ticks that account automatically.
     */
    private boolean isAdd;
    private int bankType = 0;
    private CustomAlertDialog dialog;
    /**
     * Both values are filled in by the verify popup. mobileNum stays null until the popup is first
     * submitted, and it is then passed to the delete call and to the add/edit screen.
     */
    private String mobileNum;
    private String verifyCode;
    private boolean isOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        isEdit = this.getIntent().getBooleanExtra("isEdit", false);
        // These are the accounts the caller already selected, used to pre-tick matching rows. A
        // null list is tolerated by the handler.
        accounts = this.getIntent().getExtras().getParcelableArrayList("accounts");
        // The adapter and bankAccounts must exist before any load result reaches handleMessage, so
        // the views are built before either load starts.
        initHead();
        initView();
        loadAliPay();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_bank);
        btn_head_right.setText(R.string.save);
        isAdd = false;
        ll_head_left.setOnClickListener(onClickListener);
        // In edit mode nothing is returned to the caller, so the save button is hidden and has no
        // listener.
        if (isEdit) { //编辑状态
            btn_head_right.setVisibility(View.GONE);
        } else {
            btn_head_right.setOnClickListener(onClickListener);
            btn_head_right.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        llAdd = findViewById(R.id.ll_add);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_accouts = findViewById(R.id.rv_accouts);
        rv_accouts.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_accouts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));

        // The footer is inflated without a parent and is attached only in picker mode, in
        // initAdapter.
        floterView = LayoutInflater.from(mContext).inflate(R.layout.floter_bank_account_remrk, null);
        initAdapter();
        initEmpty();

        llAdd.setOnClickListener(onClickListener);

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner is stopped only in handleMessage, so it keeps turning until a load or delete
        // result is posted.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initAdapter() {
        bankAccounts = new ArrayList<>();
        // The adapter holds bankAccounts by reference, so the handler edits that list in place and
        // then calls notifyDataSetChanged instead of setting a new list.
        bankAdapter = new BankAdapter(mContext, bankAccounts, null, isEdit);
        if (!isEdit) {
            bankAdapter.addFooterView(floterView);
        }
        rv_accouts.setAdapter(bankAdapter);
        bankAdapter.setOnItemChildClickListener(itemViewClick);
    }

    private void initEmpty() {
        EmptyStatusView empty = new EmptyStatusView(mContext);
        empty.setTvEmptyTop("暂未添加收款账户");
        empty.setIvEmpty(R.drawable.empty_book_account);
        bankAdapter.setEmptyView(empty);
    }

    private void loadAliPay() {
        new Thread(() -> {
            // The network call runs off the main thread, and its result is handled through
            // runOnUiThread.
            final AppApi.AppApiResponse response = UserApi.getOnlinePayInfo();
            this.runOnUiThread(() -> {
                if (response.resultCode.equals("SUCCESS")) {
                    // Phone verification is required only when the server's IsVerifyAccount field
                    // is 1 and the Config time check also passes.
                    boolean NeedVerify = AppUtils.getIdByJson(response.content, "IsVerifyAccount") == 1;
                    if (NeedVerify && Config.olRentVerifyTimeLessThan24()) {
                        startActivityForResult(OlRentsPhoneActivity.class, null, 0, new ActivityResultCallback() {
                            @Override
                            public void onSuccess(Intent data) {
                            }

                            @Override
                            public void onCancel() {
                                // If the user backs out of the phone screen, this list closes as
                                // well.
                                finish();
                            }
                        });
                    }

                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private void loadList() {
        new Thread(() -> {
            // temps is replaced on every load. The posted response is always SUCCESS, so case 4
            // runs even when the DAO returns null or an empty list.
            temps = UserDao.getBanks();
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, which is the main
     * thread here because fields are initialised when the activity is constructed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every result, whether it succeeded or failed, dismisses the progress dialog and
            // stops the refresh spinner.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        bankAccounts.clear();
                        if (temps != null && temps.size() > 0) {
                            // Example: in picker mode the user adds a first account, the add
                            // broadcast sets isAdd, and the reload finds temps.size() == 1, so
                            // that one row arrives already ticked.
                            if (!isEdit && isAdd && temps.size() == 1) {
                                temps.get(0).setIsChoose(true);
                            }
                            bankAccounts.addAll(temps);
                            // Every row whose bank id equals that of any preselected account is
                            // ticked, so duplicates in accounts have no extra effect.
                            if (accounts != null) {
                                for (BankAccount account : accounts) {
                                    for (BankAccount bankAccount : bankAccounts) {
                                        if (account.getBankId() == bankAccount.getBankId()) {
                                            bankAccount.setIsChoose(true);
                                        }
                                    }
                                }
                            }
                            // With no accounts the footer is hidden, so only the empty-status view
                            // shows.
                            if (!isEdit)
                                floterView.setVisibility(View.VISIBLE);
                        } else {
                            if (!isEdit)
                                floterView.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // A successful delete does not change the list here. The broadcast comes
                        // back through ResetListReceiver, which calls loadList.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BankaccountDelete");
                        break;
                }

                bankAdapter.notifyDataSetChanged();
            } else {
                // Server errors and the "DbException" code set by deleteBankAccount both end up
                // here.
                handleError(response);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    // Only ticked rows are collected and returned under "accounts". This local
                    // list hides the field of the same name.
                    List<BankAccount> accounts = new ArrayList<>();
                    for (BankAccount account : bankAccounts) {
                        if (account.isChoose()) {
                            accounts.add(account);
                        }
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The cast holds because the list was created as an ArrayList just above.
                    bundle.putParcelableArrayList("accounts", (ArrayList<BankAccount>) accounts);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.ll_add:
                    selectBankType(R.array.bank_account_type);
                    break;
            }
        }
    };

    VerifyCodePopView.VerifyClick verifyClick = new VerifyCodePopView.VerifyClick() {
        @Override
        public void viweOnclick(String phoneNum, String verifyCode, boolean isBankAccount) {
            mobileNum = phoneNum;
            BankAccountListActivity.this.verifyCode = verifyCode;
            if (isBankAccount) {
                // This deletes the row stored in bankAccount by the most recent item tap, and
                // passes true so the entered phone number and code are sent with the request.
                deleteBankAccount(bankAccount, true);
            }
        }
    };

    /**
     * The row last tapped. Row buttons, the confirm dialog and the verify popup all act on it.
     */
    BankAccount bankAccount = null;

    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter1, view, position) -> {
        // This is assigned before the switch so that actionDetail and the dialog callbacks, which
        // run later, see this row.
        bankAccount = bankAccounts.get(position);
        switch (view.getId()) {
            case R.id.fl_content:
                actionDetail();
                break;
            case R.id.btn_edit:
                editBankAccount(bankAccount);
                bankAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_del:
                // Accounts with getIsOnline() == 1 need a phone verification code from the popup
                // before deletion. All others only need a confirm dialog.
                if (bankAccount.getIsOnline() == 1) {
                    VerifyCodePopView popView = new VerifyCodePopView(mContext, mobileNum, true);
                    popView.showAtLocation(tv_head_middle, Gravity.CENTER, 0, 0);
                    popView.setItemViewClick(verifyClick);
                } else {
                    new CustomDialog.Builder(mContext).setTitle(R.string.dlg_title_cancel)
                            .setMessage(R.string.dlg_delte_bank_account_desrict)
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                                // Only this button deletes. The other button is given a null
                                // listener and simply closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteBankAccount(bankAccount, false);
                                }
                            }).create().show();
                }
                break;
        }
    };

    private void actionDetail() {
        // Tapping a row body opens the editor in edit mode and toggles the row's tick in picker
        // mode.
        if (isEdit) {
            editBankAccount(bankAccount);
        } else {
            bankAccount.setIsChoose(!bankAccount.isChoose());
            bankAdapter.notifyDataSetChanged();
        }
    }

    private void deleteBankAccount(BankAccount bankAccount, boolean verifyMobile) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.deleteBankAccount(bankAccount, verifyMobile, mobileNum, verifyCode);
            boolean success = "SUCCESS".equals(response.resultCode);
            if (success) {
                // The local record is removed only after the server reports success. If the local
                // delete fails, the result code is rewritten so the handler treats the whole
                // delete as a failure.
                boolean isSuccess = UserDao.delete(bankAccount);
                if (!isSuccess) {
                    response.resultCode = "DbException";
                }
            }

            Message msg = handler.obtainMessage(3);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The current mode, online flag and mobile number are passed along so the add/edit screen
     * behaves the same way as this list.
     */
    private void editBankAccount(BankAccount bankAccount) {
        Intent intent = new Intent(mContext, BankAccountAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bankAccount", bankAccount);
        intent.putExtras(bundle);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("isOnline", isOnline);
        intent.putExtra("mobileNum", mobileNum);
        startActivity(intent);
    }

    private void selectBankType(int dataId) {
        dialog = new CustomAlertDialog.Builder(this)
                .addMenus(dataId, (view) -> {
                    // The menu tag is the zero-based item index, shifted to a type code. Tag "0"
                    // gives 1, "2" gives 3, and "3" gives 4, which wraps to 0, so the last menu
                    // entry maps to type 0.
                    int idx = Integer.valueOf(view.getTag().toString()) + 1;
                    bankType = idx == 4 ? 0 : idx;

                    Intent intent = new Intent(mContext, BankAccountAddActivity.class);
                    Bundle bundle = new Bundle();
                    // A null account tells the add screen to create a new record rather than edit
                    // one.
                    bundle.putParcelable("bankAccount", null);
                    intent.putExtras(bundle);
                    intent.putExtra("bankType", bankType);
                    intent.putExtra("isEdit", isEdit);
                    intent.putExtra("isOnline", isOnline);
                    intent.putExtra("mobileNum", mobileNum);
                    startActivity(intent);
                    // dialog is assigned before show(), so it is already set when a menu item is
                    // clicked.
                    dialog.dismiss();
                }).create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;

    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the add broadcast sets isAdd, but every registered broadcast triggers a reload.
            if ("brivario.project.rentalhouse.app.common.Constants.BankaccountAdd".equals(intent.getAction())) {
                isAdd = true;
            }
            loadList();
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        // The receiver listens for five action strings: two sync events and the update, add and
        // delete events for accounts.
        super.registerReceiver(
                restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.BankAccountUpdate",
                "brivario.project.rentalhouse.app.common.Constants.BankaccountAdd",
                "brivario.project.rentalhouse.app.common.Constants.BankaccountDelete"
        );
    }
}
