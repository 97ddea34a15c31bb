/*
 * Shows one account-book entry ("流水") with its fee rows, and lets the user edit, delete, print or
 * send it. onCreate reads the AccountBook extra, then initHead, initView and initData build the
 * header, the bottom bar and the fields, and loadFees fills the fee list. Deletes go through
 * AbookUtils.delABookDOp with the shared handler, whose what code 3 removes the tapped row or
 * closes the screen. The edit and image screens report back through onActivityResult. A receiver
 * listening for a storage-permission action finishes WeChat image sending.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AbookBottomView;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;

public class AbookWaterDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_fees;
    private SuperTextView tv_over_date, tv_about_house, tv_pay_date, tv_abook_cycle, tv_path_name;
    private TextView tv_remark;
    private AbookBottomView bottomView;
    private Context mContext;
    /**
     * Entry being displayed. It must be set before initHead, which reads its type without a null
     * check, and it is replaced by a fresh database copy after an edit.
     */
    AccountBook accountBook = null;
    /**
     * Rows currently shown in ll_fees. Each row view is tagged with its AccountBook, so the
     * handler can drop the view and the list element together. loadFees may reassign this field on
     * a worker thread.
     */
    List<AccountBook> fees = new ArrayList<>();
    /**
     * Row whose delete text was last tapped; it stays null until a row delete is started.
     */
    private View currFeeView;
    /**
     * Every message first closes the process dialog, and msg.obj is cast to AppApiResponse. On
     * SUCCESS, code 2 broadcasts an update carrying accountBook and code 3 handles a delete; any
     * other result goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 2:
                        Intent intent2 = new Intent("brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate");
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("tempABook", accountBook);
                        intent2.putExtras(bundle2);
                        sendBroadcast(intent2);
                        break;
                    case 3:
                        // Removes both the row view and the fee whose tag matches it, and clears
                        // AnimatorUtils' open item so no stale slid-open row remains.
                        if (currFeeView != null) {
                            AnimatorUtils.ll_curr_item = null;
                            ll_fees.removeView(currFeeView);
                            fees.remove(currFeeView.getTag());
                        }
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete");
                        // With two rows, deleting one from its row button leaves isDelAll false
                        // and one child, so the screen stays open. Deleting the last row leaves
                        // zero children and falls through to finish. A delete from the more menu
                        // sets isDelAll, so it always finishes.
                        if(!isDelAll && ll_fees.getChildCount() > 0){
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Reached for code 2, for other success codes, and for deletes that leave no rows
                // or come from the more menu.
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(response);
            }
        }
    };
    Receiver receiver = null;
    private WeixinShareManager wsm;
    /**
     * Request code for AbookImageActivity; the edit screen uses 0, so onActivityResult can tell
     * the two results apart.
     */
    final static int SEND_BILL_IMAGE = 1;
    private AlipayShareManager alipayShareManager;
    private BillSendPopup billSendPopup;
    SimpleMoreOpView simpleMoreOpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_water_detail);
        // The extra must be present, because initHead and initData dereference it immediately.
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        mContext = this;
        initHead();
        initView();
        initData();
        registerReceiver();
        //记录日志
        OperationLogApi.AddLog("查看流水详情", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText(R.string.text_abook_water_detail_title);
        btn_head_right.setText(R.string.modify_customer);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
        // Types 0 and 2 hide the edit button, which stays visible for every other type.
        if (accountBook.getType() == 0 || accountBook.getType() == 2) {
            btn_head_right.setVisibility(View.GONE);
        }
    }

    private void initView() {
        ll_fees = findViewById(R.id.ll_fees);
        tv_over_date = findViewById(R.id.tv_over_date);
        tv_about_house = findViewById(R.id.tv_about_house);
        tv_pay_date = findViewById(R.id.tv_pay_date);
        tv_remark = findViewById(R.id.tv_remark);
        tv_path_name = findViewById(R.id.tv_path_name);
        tv_abook_cycle = findViewById(R.id.tv_abook_cycle);
        bottomView = findViewById(R.id.view_bottom);
        initBottomView();
        initBillSend();
        // Touching either content area closes any row slid open for deletion. Returning false lets
        // the touch still reach scrolling and child views.
        findViewById(R.id.ll_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        findViewById(R.id.sl_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
    }

    private void initData() {
        String houseUserName = accountBook.getHouseName();
        // Parts that are present are joined with "-". For example, house "H", room "101" and
        // tenant "T" give "H-101-T", while an empty room gives "H-T".
        if (!TextUtils.isEmpty(accountBook.getRoomName())) {
            houseUserName += "-" + accountBook.getRoomName();
        }
        if (!TextUtils.isEmpty(accountBook.getTenantName())) {
            houseUserName += "-" + accountBook.getTenantName();
        }

        tv_about_house.setRightString(houseUserName);
        tv_pay_date.setRightString(accountBook.getPayDate(0));
        tv_remark.setText(accountBook.getRemark());
        tv_over_date.setRightString(accountBook.getToAccountDate(0));

        //区别是收入还是支出
        if (accountBook.getType() < 2) {
            tv_about_house.setLeftString(getString(R.string.text_abook_about_costomer));
            tv_pay_date.setLeftString(getString(R.string.text_abook_receivable_date));
        } else if (accountBook.getType() > 1) {
            tv_about_house.setLeftString(getString(R.string.text_abook_about_costomer));
            tv_pay_date.setLeftString(getString(R.string.text_abook_pay_date));
        }
        // Types 1 and 3 hide the over-date row entirely.
        if (accountBook.getType() == 1 || accountBook.getType() == 3) {
            tv_over_date.setVisibility(View.GONE);
        }
        //房东的
        if (accountBook.getOwnerType() == 1) {
            tv_about_house.setLeftString(getString(R.string.text_abook_about_owner));
            tv_over_date.setLeftString(getString(R.string.text_owner_bill_date1));
        }
        tv_path_name.setLeftString("交易方式");
        tv_path_name.setRightString(accountBook.getReceiptPathName());

        if (accountBook.isCycleSwitch()) {
            tv_abook_cycle.setVisibility(View.VISIBLE);
            // Only cycled entries show the row, formatted as start date followed by " ~ " and the
            // end date.
            tv_abook_cycle.setRightString(CalendarUtils.formatStr(accountBook.getStartDate()) + " ~ " + CalendarUtils.formatStr(accountBook.getEndDate()));
        } else {
            tv_abook_cycle.setVisibility(View.GONE);
        }

        loadFees();
    }

    /**
     * Clears old rows first so a reload after an edit starts empty. When feeType is positive, the
     * child entries are loaded by bill id on a new thread and drawn on the UI thread. Otherwise
     * the entry itself is the single fee row.
     */
    private void loadFees() {
        fees.clear();
        ll_fees.removeAllViews();
        if(accountBook.getFeeType() > 0) {
            new Thread(() -> {
                fees = AbookDao.getAbooksByBillId(accountBook.getId(), accountBook.getToAccountDate(1));
                runOnUiThread(() -> {
                    // If the query returns nothing, the fee area is left empty.
                    if (fees.size() > 0) {
                        addFees();
                    }
                });
            }).start();
        }else{
            fees.add(accountBook);
            addFees();
        }
    }

    private void addFees() {
        // Clears existing views so calling this again does not duplicate rows.
        ll_fees.removeAllViews();
        for(AccountBook ab : fees){
            addRowItem(ab);
        }
    }

    /**
     * 创建新条目
     *
     * @param feedata
     */
    private void addRowItem(AccountBook feedata) {
        // Inflated without a parent and added at the end. The delete icon slides the content aside
        // to reveal a delete text, and tapping that text starts the deletion of this fee with what
        // code 3.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_account_book_fee, null);
        LinearLayout ll_content = itemView.findViewById(R.id.ll_content);
        ImageView iv_item_delete = itemView.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = itemView.findViewById(R.id.tv_delete_releay);
        TextView tv_fee_name = itemView.findViewById(R.id.tv_fee_name);
        TextView tv_fee_money = itemView.findViewById(R.id.tv_fee_money);
        iv_item_delete.setOnClickListener(v -> {
            AnimatorUtils.startMove(ll_content, tv_delete_releay);
        });
        tv_fee_name.setText(feedata.getReason());
        tv_fee_money.setText(feedata.getMoney());
        // The tag is the same object held in fees, so fees.remove(tag) in the handler finds it.
        itemView.setTag(feedata);

        tv_delete_releay.setOnClickListener(v -> {
            // Must be set before the delete call, because the handler reads it when the reply
            // arrives.
            currFeeView = itemView;
            AbookUtils.delABookDOp(this, mContext, feedata, handler, 3);
        });
        ll_fees.addView(itemView);
    }

    private void initBottomView() {
        bottomView.showOperation(accountBook);
        // Routes bottom-bar taps to the send popup, printing, or the more-operations popup.
        bottomView.addBottomClickListener(id -> {
            switch (id) {
                case R.id.tv_send:
                    billSendPopup.showPopupWindow();
                    break;
                case R.id.tv_print:
                    actionPrint();
                    break;
                case R.id.tv_more:
                    createMoreOpView();
                    break;
            }
        });
    }

    private void initBillSend() {
        // Share managers are fetched once and reused on later calls.
        if (wsm == null) {
            wsm = WeixinShareManager.getInstance(mContext);
        }
        if (alipayShareManager == null) {
            alipayShareManager = AlipayShareManager.getInstance(mContext);
        }
        billSendPopup = new BillSendPopup(mContext);
        billSendPopup.setTitle("发送方式");
        billSendPopup.hideWjz();
        billSendPopup.addSendClickListener(id -> {
            switch (id) {
                case R.id.tv_bill_sendQQ:
                    // QQ image sending (type 2) runs only if storage permission is already
                    // granted; otherwise it only shows a toast.
                    if (PermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        sendBillImgByType(2);
                    } else {
                        Tools.Toast_S("请开启手机存储权限");
                    }
                    break;
                case R.id.tv_bill_sendWx:
                    // When text sending is configured, the bill is shared as text. Otherwise the
                    // flag is set and permission is requested with code 4, and the image send
                    // (type 0) then happens in Receiver.
                    if (Config.getBillTxtSend()) {
                        sendwxByTxt();
                    } else {
                        isReadStorage = true;
                        PermissionUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    }
                    break;
                case R.id.tv_bill_sendZfb:
                    // Alipay uses text when configured, otherwise image type 1 without a
                    // permission check.
                    if (Config.getBillTxtSend()) {
                        sendZfbByTxt();
                    } else {
                        sendBillImgByType(1);
                    }
                    break;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                Intent intent2 = new Intent(AbookWaterDetailActivity.this, AbookRecordTempActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("accountBook", accountBook);
                intent2.putExtras(bundle2);
                // Opened with request code 0, which onActivityResult handles in its default branch
                // by reloading the entry.
                startActivityForResult(intent2, 0);
                break;
        }
    }

    /**
     * Set only by the WeChat image path, so the storage broadcast triggers a send only after that
     * request.
     */
    private boolean isReadStorage;

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
                    // The flag is cleared after one send, so a repeated broadcast does not send
                    // the bill twice.
                    if (isReadStorage) {
                        sendBillImgByType(0);
                        OperationLogApi.AddLog("发送微信图片账单", null);
                        isReadStorage = false;
                    }
                    break;
            }
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Uses BaseActivity's two-argument overload to register for the single storage action.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE");
    }

    private void actionPrint() {
        Intent intent = new Intent(mContext, BillBatchPrintActivity.class);
        // Print text is built from the entry and the current fee rows, the same way the WeChat and
        // Alipay text sends build theirs.
        intent.putExtra("Message", PrintUtils.getPrintAbookStr(mContext, accountBook, fees,"流水", true));
        intent.putExtra("messageTitle", "");
        startActivity(intent);
        OperationLogApi.AddLog("蓝牙打印", null);
    }

    private void createMoreOpView() {
        // The popup is created once and reused, but a click listener is added on each show.
        if (simpleMoreOpView == null) {
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        }
        simpleMoreOpView.showPopupWindow(bottomView);
        simpleMoreOpView.addViewClickListener(viewId -> {
            switch (viewId) {
                case R.id.tv_delete:
                    // Marks the delete as whole-entry, so the handler finishes the screen whatever
                    // rows remain.
                    isDelAll = true;
                    AbookUtils.delABookDOp(this, mContext, accountBook, handler, 3);
                    simpleMoreOpView.dismiss();
                    break;
            }
        });
    }
    boolean isDelAll;
    /**
     * @Description: 发送图片账单
     */
    private void sendBillImgByType(int sendType) {
        // The progress dialog shown here is closed in onActivityResult when AbookImageActivity
        // returns RESULT_OK.
        showProcessDialog("账单生成中...");
        Intent intent = new Intent(mContext, AbookImageActivity.class);
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("accountBook", accountBook);
        // The cast requires the list implementation in fees to be Serializable.
        bundle2.putSerializable("fees", (Serializable) fees);
        bundle2.putSerializable("title", "流水");
        intent.putExtra("sendType", sendType);
        intent.putExtras(bundle2);
        startActivityForResult(intent, SEND_BILL_IMAGE);
    }

    /**
     * @Description: 发送文字账单
     */
    private void sendwxByTxt() {
        wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintAbookStr(mContext, accountBook, fees,"流水", true)), 0);
    }

    private void sendZfbByTxt() {
        alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintAbookStr(mContext, accountBook, fees,"流水", true)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The image request just closes the dialog, while any other
        // request code reloads the entry by id and rebuilds the fields and fee rows.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SEND_BILL_IMAGE:
                    closeProcessDialog();
                    break;
                default:
                    accountBook = AbookDao.getAbookById(accountBook.getId());
                    initData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
