/*
 * Shows one owner bill, loaded from the "billId" extra, and drives the actions on it: paying it
 * out, pre-clearing into a clearance bill, raising the rent, deleting it and contacting the owner.
 * initData reads the bill, owner, rooms, cost items and rent-rise rules through the DAO on a
 * worker thread, then fills the views and applies bill-type and authority rules on the UI thread.
 * Each write runs on a worker thread that calls OwnerApi first and, only on a "SUCCESS" result,
 * the matching OwnerDao method. It then posts a Message to handler, whose what is one of the
 * request or bill-type constants, and handler updates the screen, sends broadcasts and starts the
 * next step. Results from the pay, checkout and clearance screens return through onActivityResult,
 * and BillDetailReceiver reloads or closes the screen on broadcasts.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;

/**
 * 业主账单详情
 */
public class OwnerBillDetailActivity extends BaseActivity {

    /**
     * Opens the call / SMS / copy menu built from R.array.cus_history_phone_sms for the owner's
     * mobile number.
     */
    ImageButton ib_bill_phone;

    /**
     * Starts the payout flow for a regular bill. It is shown only for bill types 0 and 1 and only
     * with the OwnerBill "T" authority.
     */
    TextView tv_bill_toaccount;

    /**
     * Opens the checkout confirmation screen for a clearance bill. It is visible only when the
     * bill is neither type 0 nor type 1.
     */
    TextView tv_bill_clear;

    /**
     * Opens the popup whose only handled entry is delete. It is visible only with the OwnerBill
     * "D" authority.
     */
    TextView tv_bill_more;

    /**
     * Starts pre-clearing (checkOut). It is hidden without the Owner "E" authority and on
     * clearance bills.
     */
    TextView tv_bill_tz;
    TextView line_v1;

    LinearLayout ll_bottom;
    /**
     * Set when the user picks "call" in the phone menu, so that the CALL_PHONE broadcast shows the
     * confirm dialog only once, for a call this screen asked for.
     */
    private boolean isCall; //电话

    private Context mContext;

    /**
     * Request and Message codes. They are used both as startActivityForResult request codes and as
     * Message.what values that select the branch in handler.
     */
    static final int delBill = 101;

    /**
     * Request code for BillToAccountActivity and Message code for a finished regular payout that
     * produced a next bill.
     */
    static final int normalBillToPay = 102;

    /**
     * Message code for a payout made when the lease has reached its end date: no next bill is sent
     * and the expiry popup is shown.
     */
    static final int billExpire = 103;

    /**
     * Request code for OwnerCheckOutSureActivity and Message code for a finished clearance payout.
     */
    static final int cleanBillToPay = 104;

    static final int rentIp = 105; //房租上涨

    /**
     * Bill-type values read from OwnerBill.getBillType(). They are also passed to createNewBill
     * and reused there as Message.what. A type of 0 is handled as a rent-only bill.
     */
    public static final int commomBill_type = 1;  //常规

    public static final int cleanBill_type = 2;  //清算

    ScrollView sl_content;

    ImageView iv_toAccount_anima;

    TextView tv_bill_expire_date;

    TextView tv_bill_title;

    //账单明细
    TextView tv_detail_title;

    //开始日期
    TextView tv_bill_start_date;

    TextView tv_bill_end_date;

    //房租
    TextView tv_bill_rent;

    //收取押金
    TextView tv_bill_get_pledge;

    //退还押金
    TextView tv_bill_back_pledge;

    //总额
    TextView tv_bill_total;

    TextView tv_bill_receivable_title;
    TextView tv_bill_receivable_date;

    TextView tv_bill_overe_title;
    TextView tv_bill_overe_date;

    TextView tv_line1;
    TextView tv_line2;
    TextView tv_line3;

    LinearLayout ll_path_name;
    LinearLayout ll_bill_pay_date_cycle;
    LinearLayout ll_bill_receivable_date;
    LinearLayout ll_bill_expire;
    LinearLayout ll_bill_rent;
    LinearLayout ll_bill_get_pledge;
    LinearLayout ll_bill_back_pledge;
    LinearLayout ll_bill_back_title;

    LinearLayout ll_billcostitems;

    //备注
    LinearLayout ll_bill_remark;
    TextView tv_bill_remark;

    //银行账户
    TextView tv_owner_bankAccount;
    LinearLayout ll_owner_bankAccount;

    //账单状态
    TextView tv_bill_state;

    TextView tv_owner_name;
    TextView tv_owner_house;
    TextView tv_path_name;


    /**
     * Filled by initData on a worker thread and read on the UI thread afterwards. owner and bill
     * must be non-null before any click handler runs, because most handlers dereference them.
     */
    Owner owner = null;
    OwnerBill bill = null;
    House house = null;
    /**
     * The id of the bill shown on this screen. It is -1 when the extra is missing, in which case
     * getOwnerBillById is expected to return null and the screen finishes.
     */
    int billId = -1;
    /**
     * From the "from" extra. The house is loaded only when it is 0; otherwise house stays null and
     * the house name comes from the bill's owner.
     */
    int from = 0;

    List<OwnerBillDetail> costItemList = null;
    /**
     * The owner's existing clearance bill, as returned by OwnerDao.getClearBill. When it is
     * non-null, checkOut opens it instead of creating a new one, and "do not renew" only shows a
     * toast.
     */
    OwnerBill curBill = null;
    List<OwnerHouse> ownerHouseList = null;
    /**
     * Running sum of the cost items, built by addRowCostItem: fee types below 2 add their value
     * and the others subtract it. It feeds the total in initData and must be reset before each
     * rebuild.
     */
    double bill_total = 0;
    /**
     * Marks the first cost row, so that its top separator line is hidden. It is reset together
     * with bill_total.
     */
    boolean isFristCost = true;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    // Status 0 means the head button reads "update" and opens the edit screen. Any
                    // other status relabels it "delete" in initData, so the same button deletes.
                    if (owner.getStatus() == 0) {
                        Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerBillAddActivity.class);
                        intent.putExtra("billId", bill.getOwnerBillId());
                        startActivity(intent);
                    } else {
                        deleteDialog();
                    }

                    break;
                case R.id.tv_bill_toaccount:
                    actionToAccount();
                    break;
                case R.id.tv_bill_clear:
                    // The phone number is passed on to the checkout confirm screen. Its RESULT_OK
                    // comes back as cleanBillToPay carrying "currDate" and "receiptPathName".
                    Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerCheckOutSureActivity.class);
                    intent.putExtra("phoneNum", owner.getMobleNumber());
                    startActivityForResult(intent, cleanBillToPay);
                    break;
                case R.id.tv_bill_tz:
                    checkOut();
                    break;
                case R.id.tv_bill_more:
                    createMoreOpView();
                    break;
                case R.id.ib_bill_phone:
                    // Each menu entry carries its array index as its view tag, and
                    // showCustomAlertDialog switches on that index.
                    showCustomAlertDialog(R.array.cus_history_phone_sms);
                    break;
                default:
                    break;
            }
        }
    };

    //房租上涨相关
    //保存房租上涨信息
    public OwnerRentIP rentIP = null;

    //保存房租上涨后的新账单
    public OwnerBill billFormRentIp = null;

    //房租上涨列表
    public List<OwnerRentIP> rentIPList = null;

    //房租上涨提示框
    public BillRentIpView billRentIpView;

    //账单到期框
    BillExpireView billExpireView;


    //房租上涨及账单到期提示框点击事件
    BasePopViewCustom.ViewClickListener viewClickListener = new BasePopViewCustom.ViewClickListener() {
        @Override
        public void viewClick(int viewId) {
            // One listener serves both popups. The four rent-rise buttons go through rentIP with
            // their own id, and the three expiry buttons create a regular bill, create a clearance
            // bill or open the renewal screen.
            switch (viewId) {
                case R.id.tv_rentip_confirm: //提高
                case R.id.tv_rentip_not: //不提高
                case R.id.tv_rentip_next: //下月生效
                case R.id.tv_rentip_close: //取消
                    rentIP(viewId);
                    billRentIpView.dismiss();
                    break;
                case R.id.tv_bill_not_sure: //不确定
                    // "Not sure" creates the next regular bill with the flag set to true. On
                    // success, handler then runs checkRentIp(true) on it.
                    createNewBill(true, commomBill_type);
                    billExpireView.dismiss();
                    break;
                case R.id.tv_bill_unrelet: //不续租
                    // A clearance bill is created only if the owner has none yet. Otherwise the
                    // user is told that one already exists.
                    if (curBill == null) {
                        createNewBill(true, cleanBill_type);
                    } else {
                        Tools.Toast_S("已生成清算账单");
                    }
                    billExpireView.dismiss();
                    break;
                case R.id.tv_bill_relet: //续租
                    // The expiry popup is not dismissed on this path. An OwnerRelet broadcast
                    // reaching the receiver closes this activity.
                    Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerReletActivity.class);
                    intent.putExtra("ownerId", owner.getOwnerId());
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_quick_ownerbill_detail);
        // Both extras are read before initView and initData, because initData's worker thread uses
        // billId and from.
        billId = getIntent().getIntExtra("billId", -1);
        from = getIntent().getIntExtra("from", 0);
        initHead();
        initView();
        initData();
        // Registers for broadcasts that reload or close this screen. onDestroy unregisters the
        // receiver.
        registeCustomerDetailReceiver();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The back label can be overridden by the caller. An empty or missing value falls back to
        // the default bill title.
        String lefthead = getIntent().getStringExtra("leftHeadText");
        if (StringUtils.isEmpty(lefthead)) {
            lefthead = getString(R.string.head_title_bill);
        }
        tv_head_left.setText(lefthead);
        btn_head_right.setText(R.string.head_title_update);
        tv_head_middle.setText(R.string.head_title_billdetail);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }


    /**
     * Binds every view and wires the click listener. All action buttons start hidden, so that
     * nothing can be tapped before initData has loaded the bill and decided what to show.
     */
    public void initView() {
        sl_content = (ScrollView) findViewById(R.id.sl_content);
        iv_toAccount_anima = (ImageView) findViewById(R.id.iv_toAccount_anima);

        tv_bill_expire_date = (TextView) findViewById(R.id.tv_bill_expire_date);

        tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);

        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);

        ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);

        tv_bill_start_date = (TextView) findViewById(R.id.tv_bill_start_date);
        tv_bill_end_date = (TextView) findViewById(R.id.tv_bill_end_date);
        tv_bill_rent = (TextView) findViewById(R.id.tv_bill_rent);
        tv_bill_get_pledge = (TextView) findViewById(R.id.tv_bill_get_pledge);
        tv_bill_back_pledge = (TextView) findViewById(R.id.tv_bill_back_pledge);
        tv_bill_total = (TextView) findViewById(R.id.tv_bill_total);
        tv_bill_receivable_title = (TextView) findViewById(R.id.tv_bill_receivable_title);
        tv_bill_receivable_date = (TextView) findViewById(R.id.tv_bill_receivable_date);
        tv_bill_overe_title = (TextView) findViewById(R.id.tv_bill_overe_title);
        tv_bill_overe_date = (TextView) findViewById(R.id.tv_bill_overe_date);
        tv_line1 = (TextView) findViewById(R.id.tv_line1);
        tv_line2 = (TextView) findViewById(R.id.tv_line2);
        tv_line3 = (TextView) findViewById(R.id.tv_line3);

        tv_owner_bankAccount = (TextView) findViewById(R.id.tv_owner_bankAccount);

        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
        ll_bill_expire = (LinearLayout) findViewById(R.id.ll_bill_expire);
        ll_bill_receivable_date = (LinearLayout) findViewById(R.id.ll_bill_receivable_date);
        ll_path_name = (LinearLayout) findViewById(R.id.ll_path_name);
        ll_bill_pay_date_cycle = (LinearLayout) findViewById(R.id.ll_bill_pay_date_cycle);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
        ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
        ll_bill_back_title = (LinearLayout) findViewById(R.id.ll_bill_back_title);

        ll_billcostitems = (LinearLayout) findViewById(R.id.ll_billcostitems);

        ll_bill_remark = (LinearLayout) findViewById(R.id.ll_bill_remark);
        ll_owner_bankAccount = (LinearLayout) findViewById(R.id.ll_owner_bankAccount);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        tv_owner_name = (TextView) findViewById(R.id.tv_owner_name);
        tv_owner_house = (TextView) findViewById(R.id.tv_owner_house);
        tv_bill_toaccount = (TextView) findViewById(R.id.tv_bill_toaccount);
        tv_bill_clear = (TextView) findViewById(R.id.tv_bill_clear);
        tv_bill_tz = (TextView) findViewById(R.id.tv_bill_tz);
        tv_bill_more = (TextView) findViewById(R.id.tv_bill_more);
        line_v1 = (TextView) findViewById(R.id.line_v1);
        tv_path_name = (TextView) findViewById(R.id.tv_path_name);

        tv_bill_toaccount.setOnClickListener(onClickListener);
        tv_bill_clear.setOnClickListener(onClickListener);
        tv_bill_tz.setOnClickListener(onClickListener);
        tv_bill_more.setOnClickListener(onClickListener);
        ib_bill_phone.setOnClickListener(onClickListener);

        btn_head_right.setVisibility(View.GONE);
        tv_bill_toaccount.setVisibility(View.GONE);
        line_v1.setVisibility(View.GONE);
        tv_bill_clear.setVisibility(View.GONE);
        tv_bill_tz.setVisibility(View.GONE);
        tv_bill_more.setVisibility(View.GONE);
    }


    /**
     * Loads the bill and everything around it off the UI thread, then renders it. It is also
     * called again on an OwnerBillUpdate broadcast, which is why the cost-item rows are cleared
     * first.
     */
    public void initData() {
        ll_billcostitems.removeAllViews();
        new Thread(new Runnable() {
            @Override
            public void run() {
                bill = OwnerDao.getOwnerBillById(billId);
                // A missing bill or owner closes the screen before anything is rendered, so the UI
                // block below can assume both are non-null.
                if (bill == null) {
                    finish();
                    return;
                }
                owner = OwnerDao.getOwnerById(bill.getOwnerId());
                if (owner == null) {
                    finish();
                    return;
                }
                if (from == 0) {
                    house = HouseDao.getById(owner.getHouseID());
                }
                ownerHouseList = OwnerDao.getOwnerHouseById(bill.getOwnerId());
                costItemList = OwnerDao.getOwnerBillCostItems(billId);
                rentIPList = OwnerDao.getRentIPList(bill.getOwnerId());

                // Attaches the cost items to the bill, so that a bill later passed on (for example
                // to BillToAccountActivity) carries its details.
                bill.ownerBillDetails = costItemList;

                curBill = OwnerDao.getClearBill(owner.getOwnerId());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Type 0: a rent-only bill with no pledge rows, showing the payout and
                        // pre-clear buttons.
                        if (bill.getBillType() == 0) {
                            tv_bill_title.setText(owner.getOwnerName() + "-账单");
                            tv_bill_receivable_title.setText(R.string.text_owner_bill_date);
                            tv_bill_receivable_date.setText(bill.getBillDate());

                            ll_bill_rent.setVisibility(View.VISIBLE);
                            ll_bill_get_pledge.setVisibility(View.GONE);
                            tv_line1.setVisibility(View.GONE);
                            ll_bill_back_pledge.setVisibility(View.GONE);
                            tv_line2.setVisibility(View.GONE);

                            tv_bill_toaccount.setVisibility(View.VISIBLE);
                            line_v1.setVisibility(View.VISIBLE);
                            tv_bill_tz.setVisibility(View.VISIBLE);
                            tv_bill_clear.setVisibility(View.GONE);
                        } else if (bill.getBillType() == commomBill_type) {
                            tv_bill_title.setText(owner.getOwnerName() + "-账单");
                            tv_bill_receivable_title.setText(R.string.text_owner_bill_date);
                            tv_bill_receivable_date.setText(bill.getBillDate());

                            ll_bill_rent.setVisibility(View.VISIBLE);
                            ll_bill_back_pledge.setVisibility(View.GONE);
                            tv_line2.setVisibility(View.GONE);

                            tv_bill_toaccount.setVisibility(View.VISIBLE);
                            line_v1.setVisibility(View.VISIBLE);
                            tv_bill_tz.setVisibility(View.VISIBLE);
                            tv_bill_clear.setVisibility(View.GONE);
                        } else {

                            tv_head_middle.setText(R.string.title_activity_clear_bill);

                            tv_bill_title.setText(owner.getOwnerName() + "-清算账单");
                            tv_detail_title.setText(R.string.text_onwer_bill_backmoney);
                            ll_bill_expire.setVisibility(View.VISIBLE);
                            tv_bill_expire_date.setText(owner.getEndRental());
                            tv_bill_receivable_title.setText(R.string.title_activity_clear_bill_date1);
                            tv_bill_overe_title.setText(R.string.title_activity_real_clear_bill_date1);
                            tv_bill_receivable_date.setText(bill.getBillDate());

                            ll_bill_rent.setVisibility(View.GONE);
                            ll_bill_get_pledge.setVisibility(View.GONE);
                            tv_line1.setVisibility(View.GONE);
                            ll_bill_pay_date_cycle.setVisibility(View.GONE);
                            tv_line2.setVisibility(View.GONE);


                            tv_bill_toaccount.setVisibility(View.GONE);
                            line_v1.setVisibility(View.GONE);
                            tv_bill_tz.setVisibility(View.GONE);
                            tv_bill_clear.setVisibility(View.VISIBLE);

                        }

                        tv_bill_start_date.setText(bill.getRentStart());
                        tv_bill_end_date.setText(bill.getRentENd());

                        // Rent and pledge received are shown as money going out ("-"), and pledge
                        // returned as money coming back ("+"). Which of these rows is visible was
                        // chosen above.
                        tv_bill_rent.setText("-" + AppUtils.doble2Str2(bill.getRent()));
                        tv_bill_get_pledge.setText("-" + AppUtils.doble2Str2(bill.getPledge()));
                        tv_bill_back_pledge.setText("+" + AppUtils.doble2Str2(bill.getPledge()));

                        //费用项
                        bill_total = 0;
                        isFristCost = true;
                        // Each cost item is added as a row, and bill_total accumulates the items
                        // along the way. The separator under the section is shown only when at
                        // least one item exists.
                        if (costItemList != null && costItemList.size() > 0) {
                            for (OwnerBillDetail detail : costItemList) {
                                addRowCostItem(detail);
                            }
                            tv_line3.setVisibility(View.VISIBLE);
                        } else {
                            tv_line3.setVisibility(View.GONE);
                        }

                        // Total by type. Clearance: pledge − items. Regular: −pledge − rent −
                        // items. Type 0: −rent − items. With rent 3000, pledge 1000 and items
                        // giving bill_total 150, a regular bill totals −4150, a type-0 bill −3150
                        // and a clearance bill 850.
                        if (bill.getBillType() == cleanBill_type) { //清算账单
                            bill.totalMeoney = bill.getPledge() - bill_total;
                        } else if (bill.getBillType() == commomBill_type) { //收款
                            bill.totalMeoney = -bill.getPledge() - bill.getRent() - bill_total;
                        } else {
                            bill.totalMeoney = -bill.getRent() - bill_total;
                        }
                        tv_bill_total.setText(AppUtils.doble2StrByFlot(bill.totalMeoney));
                        // A pay status of 1 means paid. The paid date, payment path and stamp
                        // image are shown, and the pay buttons and head button are disabled or
                        // hidden. Unpaid bills hide the date and path rows.
                        if (bill.getPayStatus() == 1) {

                            if (bill.getBillType() == cleanBill_type) {
                                tv_bill_state.setText("已清算");
                                ll_bill_pay_date_cycle.setVisibility(View.GONE);
                            } else {
                                tv_bill_state.setText("已交租");
                            }

                            tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
                            tv_bill_overe_date.setText(bill.getPayDate());
                            tv_bill_clear.setEnabled(false);
                            tv_bill_toaccount.setEnabled(false);
                            btn_head_right.setVisibility(View.GONE);
                            iv_toAccount_anima.setVisibility(View.VISIBLE);
                            if (bill.getBillType() == cleanBill_type) {
                                iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
                            }
                            tv_path_name.setText(bill.getReceiptPathName());

                        } else {
                            btn_head_right.setVisibility(View.VISIBLE);
                            if (bill.getBillType() == cleanBill_type) {
                                tv_bill_state.setText("未清算");
                            } else {
                                tv_bill_state.setText("未交租");
                            }

                            tv_bill_clear.setEnabled(true);
                            tv_bill_toaccount.setEnabled(true);
                            ll_bill_receivable_date.setVisibility(View.GONE);
                            ll_path_name.setVisibility(View.GONE);
                        }

                        tv_owner_name.setText(owner.getOwnerName());

                        if (!StringUtils.isEmpty(bill.getRemark())) {
                            tv_bill_remark.setText(bill.getRemark());
                            TextPaint tp = tv_bill_remark.getPaint();
                            //文字所需宽度
                            float len = Layout.getDesiredWidth(tv_bill_remark.getText(), 0, tv_bill_remark.getText().length(), tp);
                            float num1 = 1; //权重
                            int num2 = 0; //常数
                            // Minimum line count = the text's desired width divided by the view's
                            // width, truncated, plus one. For example, 700 px of text in a 300 px
                            // view gives 2.33, so 3 lines. The weight 1 and constant 0 leave the
                            // ratio unchanged.
                            float f = len / tv_bill_remark.getWidth() * num1 + num2;
                            tv_bill_remark.setMinLines((int) f + 1);
                        } else {
                            tv_bill_remark.setText("");
                            tv_bill_remark.setHint("暂无备注");
                        }

                        if (!StringUtils.isEmpty(owner.getBankAccount())) {
                            ll_owner_bankAccount.setVisibility(View.VISIBLE);
                            tv_owner_bankAccount.setText(owner.getBankAccount());

                            TextPaint tp = tv_owner_bankAccount.getPaint();
                            //文字所需宽度
                            float len = Layout.getDesiredWidth(tv_owner_bankAccount.getText(), 0, tv_owner_bankAccount.getText().length(), tp);
                            float num1 = 1; //权重
                            int num2 = 0; //常数
                            // Same line-count rule as the remark: a 700 px account number in a 300
                            // px view gets at least 3 lines.
                            float f = len / tv_owner_bankAccount.getWidth() * num1 + num2;
                            tv_owner_bankAccount.setMinLines((int) f + 1);
                        } else {
                            ll_owner_bankAccount.setVisibility(View.GONE);
                        }

                        createOwnerHouseDetail();

                        // Status 1: the bottom bar is hidden and the head button becomes delete,
                        // shown only with the OwnerBill "D" authority. Otherwise the head button
                        // stays "update", and each action is hidden when its authority is missing.
                        if (owner.getStatus() == 1) {
                            ll_bottom.setVisibility(View.GONE);
                            btn_head_right.setText(R.string.head_title_delete);
                            btn_head_right.setVisibility(AuthorityUtil.haveAuthority("OwnerBill", "D") ? View.VISIBLE : View.GONE);
                        } else {
                            ll_bottom.setVisibility(View.VISIBLE);
                            btn_head_right.setText(R.string.head_title_update);

                            if (!AuthorityUtil.haveAuthority("OwnerBill", "E")) {
                                btn_head_right.setVisibility(View.GONE);
                            }
                            if (!AuthorityUtil.haveAuthority("OwnerBill", "T")) {
                                tv_bill_toaccount.setVisibility(View.GONE);
                                line_v1.setVisibility(View.GONE);
                                tv_bill_clear.setVisibility(View.GONE);
                            }
                            if (!AuthorityUtil.haveAuthority("Owner", "E")) {
                                tv_bill_tz.setVisibility(View.GONE);
                            }
                            tv_bill_more.setVisibility(AuthorityUtil.haveAuthority("OwnerBill", "D") ? View.VISIBLE : View.GONE);
                        }


                    }
                });
            }
        }).start();
    }

    /**
     * 生成房源房间详情
     */
    void createOwnerHouseDetail() {
        // Builds "house: room、 room、 " for the owner line and colors the house-name prefix. With
        // status 0 the house name comes from the loaded house, or from bill.owner when from was
        // non-zero; with any other status the owner's stored house and room names are used.
        String houseName;
        String roomNmaes = "";
        if (owner.getStatus() == 0) {
            if (house == null) {
                houseName = bill.owner.getHouseName();
            } else {
                houseName = house.getHouseName();
            }
            roomNmaes += houseName;
            // Room type 0 lists each rented room, followed by "、 ", or a "no room number" text
            // when the list is empty or null. Any other room type shows the whole-building text.
            if (owner.getRoomType() == 0) {
                roomNmaes += ": ";
                if (ownerHouseList != null && ownerHouseList.size() > 0) {
                    for (OwnerHouse ownerHouse : ownerHouseList) {
                        roomNmaes += ownerHouse.getRoomName() + "、 ";
                    }
                } else {
                    roomNmaes += "暂无房号  ";
                }
            } else {
                roomNmaes += "整栋  ";
            }
        } else {
            houseName = owner.getHouseName();
            roomNmaes += houseName + ": " + owner.getRoomNames() + "、 ";
        }

        SpannableString spannableString = new SpannableString(StringUtils.toStr(roomNmaes));
        // The span covers exactly the house name's characters. For "A栋: 101、 102、 " only "A栋" is
        // colored.
        int index = houseName.length();
        //设置改变颜色字符的位置
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.GrayDark2)), 0, index, 0x21);
        tv_owner_house.setText(spannableString);

    }


    //添加行数据
    void addRowCostItem(OwnerBillDetail detail) {
        if (detail == null) {
            return;
        }

        View customItemView = LayoutInflater.from(this).inflate(R.layout.item_bill_cost, null);

        TextView tv_cost_key = (TextView) customItemView.findViewById(R.id.tv_cost_key);
        TextView tv_cost_value = (TextView) customItemView.findViewById(R.id.tv_cost_value);
        TextView tv_line1 = (TextView) customItemView.findViewById(R.id.tv_line1);

        tv_cost_key.setText(detail.getDetailName());
        String value = AppUtils.float2Str2(detail.getDetailValue());

        if (isFristCost) {
            isFristCost = false;
            tv_line1.setVisibility(View.GONE);
        } else {
            tv_line1.setVisibility(View.VISIBLE);
        }

        // Fee types 0 and 1 count as money out (added to bill_total, shown with "-"). Higher types
        // count as money in (subtracted, shown with "+"). Items 200 (type 0) and 50 (type 2) give
        // bill_total 150.
        bill_total = bill_total + (detail.getFeeType() < 2 ? detail.getDetailValue() : -detail.getDetailValue());
        tv_cost_value.setText((detail.getFeeType() < 2 ? "-" : "+") + value);
        ll_billcostitems.addView(customItemView);
    }


    /**
     * 转账
     */
    private void actionToAccount() {
        Intent intent = new Intent(OwnerBillDetailActivity.this, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerBill", bill);
        intent.putExtras(bundle);
        startActivityForResult(intent, normalBillToPay);
    }

    /**
     * Chooses the payout path. If the day after this bill's end is on or after the owner's lease
     * end, the bill is the last one: billExpire sends no next bill. Otherwise normalBillToPay also
     * creates the next regular bill.
     */
    private void toPay() {
        //判断到期时间
        if (CalendarUtils.compare(CalendarUtils.addDay(bill.getRentENd(), 1), owner.getEndRental()) >= 0) {  //到期
            toAccountNewBill(billExpire);
        } else {
            toAccountNewBill(normalBillToPay);
        }

    }


    /**
     * 预清算
     */
    void checkOut() {
        // Ignores rapid repeat taps, so that a second tap cannot start a second clearance-bill
        // creation.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        if (curBill == null) {
            createNewBill(false, cleanBill_type);
        } else {
            openCleanBill();
        }
    }

    private CustomAlertDialog phoneDialog;

    /**
     * Builds a fresh dialog on each tap. Tag 0 asks for the call permission and relies on the
     * CALL_PHONE broadcast to continue; tag 1 opens an SMS to the owner; tag 2 copies the number.
     */
    private void showCustomAlertDialog(int array) {
        phoneDialog = new CustomAlertDialog.Builder(this)
                .addMenus(array, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (Integer.valueOf(v.getTag().toString())) {
                            case 0:
                                isCall = true;
                                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                                break;
                            case 1:
                                //发送短信
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + owner.getMobleNumber()));
                                startActivity(intent);
                                break;
                            case 2:
                                Tools.copyStr(owner.getMobleNumber());
                                break;
                            default:
                                break;
                        }
                        phoneDialog.dismiss();
                    }
                })
                .create();
        phoneDialog.show();
    }


    SimpleMoreOpView simpleMoreOpView;

    /**
     * Reuses one popup but adds a listener on every call. Picking delete opens the same
     * confirmation as the head button.
     */
    private void createMoreOpView() {
        if (simpleMoreOpView == null) {
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        }
        simpleMoreOpView.showPopupWindow(ll_bottom);
        simpleMoreOpView.addViewClickListener(new BasePopViewCustom.ViewClickListener() {
            @Override
            public void viewClick(int viewId) {
                switch (viewId) {
                    case R.id.tv_delete:
                        deleteDialog();
                        simpleMoreOpView.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * The dialog is told whether the bill is paid. Its callback returns a Boolean that is passed
     * straight to delete and on to the API and DAO.
     */
    private void deleteDialog() {
        DialogUtils.showDelOwnerBillDialog(OwnerBillDetailActivity.this, bill.getPayStatus() == 1,
                new DialogUtils.CallBack() {
                    @Override
                    public void callBack(Object callBackEntity) {
                        Boolean isDelAbook = (Boolean) callBackEntity;
                        delete(isDelAbook);
                    }
                });
    }


    /**
     * 转账动画
     */
    void toAccountAnima() {
        ll_bill_receivable_date.setVisibility(View.VISIBLE);
        tv_bill_overe_date.setText(bill.getPayDate());
        if (bill.getBillType() == cleanBill_type) {
            iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
            tv_bill_state.setText("已清算");
        } else {
            tv_bill_state.setText("已交租");
        }
        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
        sl_content.fullScroll(ScrollView.FOCUS_UP);

        iv_toAccount_anima.setVisibility(View.VISIBLE);
        Animation scale_anima = AnimationUtils.loadAnimation(this, R.anim.toaccount_scale);
        iv_toAccount_anima.startAnimation(scale_anima);
        //获取系统震动服务
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //震动1s
        vib.vibrate(1000);
    }


    /**
     * 房租上涨检查
     */
    public void checkRentIp(boolean next) {
        rentIP = OwnerBillUtils.getRentIp(billFormRentIp, rentIPList);
        if (rentIP != null) {
            createRentIpView();
        } else {
            if (next) {
                Tools.Toast_S("已生成下期账单");
            }
        }
    }

    private double raiseRent; //提高后房租

    /**
     * 房租上涨提示框
     */
    private void createRentIpView() {
        raiseRent = owner.getRentMoney();
        // New rent = rent + rise. isScale 0 means a fixed amount; otherwise the value is a
        // percentage of the current rent. Rent 2000 with a 5% rise gives 2100; a fixed 150 gives
        // 2150.
        raiseRent += rentIP.getIsScale() == 0 ? rentIP.getiPMoney() : rentIP.getiPMoney() / 100.0 * owner.getRentMoney();
        if (billRentIpView == null) {
            billRentIpView = new BillRentIpView(mContext);
        }
        billRentIpView.setData(raiseRent);
        // The popup cannot be closed by tapping outside or pressing back, so the user must pick
        // one of the four rent-rise buttons.
        billRentIpView.setOutSideDismiss(false).setBackPressEnable(false).showPopupWindow();
        billRentIpView.addViewClickListener(viewClickListener);
    }

    /**
     * 账单到期
     */
    final void createBillExpireView() {
        // Creates a new popup each time. Like the rent-rise popup, it can only be left through its
        // own buttons.
        billExpireView = new BillExpireView(mContext);
        billExpireView.setTitle(R.string.text_popview_bill_expire_owner);
        billExpireView.setOutSideDismiss(false).setBackPressEnable(false).showPopupWindow();
        billExpireView.addViewClickListener(viewClickListener);
    }

    /**
     * 房租上涨提示框点击事件
     *
     * @param viewId
     */
    void rentIP(final int viewId) {
        // "Next month" does nothing here; the caller only dismisses the popup. Every other button
        // is sent to the API together with its view id.
        if (viewId == R.id.tv_rentip_next) {
            return;
        }
        if (viewId == R.id.tv_rentip_confirm) {
            double data = billRentIpView.getBillRentIp();
            // If the user edited the proposed rent, the rule is rewritten as a fixed amount equal
            // to the difference. Entering 2200 over a rent of 2000 stores isScale 0 and 200.
            if (data != raiseRent) {
                double rent = owner.getRentMoney();
                rent = data - rent;
                rentIP.setIsScale(0);
                rentIP.setiPMoney(rent);
            }
            rentIP.setRent(data);
        }

        showProcessDialog("请稍后");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = OwnerApi.raiseRent(owner, billFormRentIp, rentIP, viewId);
                // The local database is written only after the server accepted the change. A
                // failed local write is reported as "DbException", so handler goes to handleError.
                if ("SUCCESS".equals(response.resultCode)) {
                    //保存数据
                    boolean result = OwnerDao.raiseRent(owner, billFormRentIp, rentIP, viewId);
                    if (!result) {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(rentIp);
                msg.obj = response;
                msg.arg1 = viewId;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 删除账单
     */
    void delete(final boolean isDelAbook) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = OwnerApi.deleteOwnerBill(bill, isDelAbook);
                if ("SUCCESS".equals(response.resultCode)) {
                    //保存数据
                    boolean result = OwnerDao.deleteOwnerBill(bill, isDelAbook);
                    if (!result) {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(delBill);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * The next regular bill built for a normal payout. It is sent with the payout, and after
     * success it gets its server id and becomes billFormRentIp.
     */
    OwnerBill newBill = null;

    /**
     * 转账
     */
    private void toAccountNewBill(final int viewId) {
        showProcessDialog(null);
        if (viewId == normalBillToPay) {
            newBill = OwnerBillUtils.getNewBill(owner, bill, commomBill_type);

            // Payment period 0 aligns the next bill's end day with the collection day; see
            // changeFebDate.
            if (owner.getPaymentPeriods() == 0) {
                changeFebDate(newBill, bill);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String version = SynchroDataDao.getVersionByModelId(701);

                ArrayList<OwnerHouse> ownerHouses = OwnerDao.getOwnerHouseById(owner.getOwnerId());
                // Builds the account-book entries for this payout from the owner, the bill, the
                // house and the owner's rooms.
                List<AccountBook> accountBooks = OwnerBillUtils.getAccountBooks(owner, bill, house, ownerHouses);
                //保存数据到网络
                AppApi.AppApiResponse response = OwnerApi.toAccount(bill, newBill, accountBooks, version);
                if ("SUCCESS".equals(response.resultCode)) {
                    OwnerApi.ToAccountResult result = OwnerApi.parseToAccount(response.content.toString());
                    // Marks the shared bill paid before the local save. If the save fails, the
                    // status is set back to 0, so the screen does not show a paid bill that was
                    // not stored.
                    bill.setPayStatus(1);
                    bill.setPayOpTime(CalendarUtils.getCurrentTime());
                    if (newBill != null) {
                        //新账单id赋值更新
                        newBill.setOwnerBillId(result.billId);
                        //暂存 检查房租上涨使用
                        billFormRentIp = newBill;
                    }

                    List<String> temList = result.idList;
                    if (temList != null && temList.size() > 0) {
                        // The server's ids are matched to the account books by position. The id
                        // list is assumed to be in the same order as, and no longer than, the
                        // books sent.
                        for (int i = 0; i < temList.size(); i++) {
                            accountBooks.get(i).setId(temList.get(i));
                        }
                    }

                    //缴费明细账单id赋值更新
                    if (newBill != null && newBill.ownerBillDetails != null && newBill.ownerBillDetails.size() > 0) {
                        for (OwnerBillDetail detail : newBill.ownerBillDetails) {
                            detail.setOwnerBillId(newBill.getOwnerBillId());
                        }
                    }
                    //保存数据
                    boolean result_db = OwnerDao.toAccount(bill, newBill, accountBooks, ownerHouseList, owner, house);
                    if (result_db) {
                        // After a successful save, the payment path just used is remembered for
                        // the next payout.
                        Config.setLastReceiptPathName(bill.getReceiptPathName(), "expend");
                    } else {
                        bill.setPayStatus(0);
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(viewId);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    //月收租时间跟随交租时间  对应的相差月做调整
    private void changeFebDate(OwnerBill newBill, OwnerBill bill) {
        String[] date1 = bill.getRentStart().split("-");
        String[] date2 = bill.getRentENd().split("-");

        int start_day = Integer.parseInt(date1[2]);
        final int end_day = CalendarUtils.getDaysByYM(Integer.parseInt(date2[0]), Integer.parseInt(date2[1]));
        // Start day 31 with an end month of 30 days triggers the change. A next end month of 31
        // days then ends on day 30, and one of 28 days ends on day 27.
        if (start_day > end_day) {   //跟随调整
            String[] datetemp = newBill.getRentENd().split("-");
            int year = Integer.parseInt(datetemp[0]);
            int month = Integer.parseInt(datetemp[1]);
            final int days = CalendarUtils.getDaysByYM(year, month);
            StringBuilder builder = new StringBuilder();
            builder.append(year);
            builder.append("-");
            builder.append(month);
            builder.append("-");
            String date;
            if (start_day >= days) {  //超出当月天数时取当月最后一天的前一天
                date = builder.append(days - 1).toString();
            } else {
                date = builder.append(start_day - 1).toString();
            }
            // The date was built without zero padding, so it is formatted to "yyyy-MM-dd" before
            // it is stored.
            date = CalendarUtils.format(date, "yyyy-MM-dd");
            newBill.setRentENd(date);
        }
    }


    /**
     * 新生成账单
     * type 1 常规账单 2清算账单
     */
    void createNewBill(final Boolean isQX, final int type) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // This local newBill shadows the field, so a bill created here never touches the
                // one built for a payout.
                OwnerBill newBill = OwnerBillUtils.createNewBill(type, isQX, bill, owner);
                //保存数据到网络
                AppApi.AppApiResponse response = OwnerApi.addOwnerBill(newBill);
                if ("SUCCESS".equals(response.resultCode)) {
                    newBill.setOwnerBillId(AppUtils.getIdByJson(response.content, "OwnerBillId"));

                    //缴费明细账单id赋值更新
                    if (newBill.ownerBillDetails != null && newBill.ownerBillDetails.size() > 0) {
                        for (OwnerBillDetail detail : newBill.ownerBillDetails) {
                            detail.setOwnerBillId(newBill.getOwnerBillId());
                        }
                    }

                    boolean result = OwnerDao.addOwnerBill(newBill);
                    if (!result) {
                        response.resultCode = "DbException";
                    } else {
                        if (type == cleanBill_type) {
                            curBill = newBill;
                        } else {
                            billFormRentIp = newBill;
                        }
                    }
                }
                // Message.what is 1 or 2 here, which selects the commomBill_type or cleanBill_type
                // branch in handler.
                Message msg = handler.obtainMessage(type);
                msg.obj = response;
                msg.arg1 = type;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 打开清算账单
     */
    public void openCleanBill() {
        Intent intent = new Intent(OwnerBillDetailActivity.this, OwnerBillDetailActivity.class);
        intent.putExtra("billId", curBill.getOwnerBillId());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接受成功状态
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case cleanBillToPay:
                    // The checkout screen supplies the clearance date and the payment path. They
                    // are stored on the bill before the payout is sent.
                    currDate = data.getStringExtra("currDate");
                    final String receiptPathName = data.getStringExtra("receiptPathName"); //进账科目名称
                    if (bill == null) {
                        Tools.Toast_S(OwnerBillDetailActivity.this, "退租失败");
                    } else {
                        bill.setPayDate(currDate);
                        bill.setReceiptPathName(receiptPathName);
                        toAccountNewBill(cleanBillToPay);
                    }
                    break;
                case normalBillToPay:
                    //返回更改状态
                    bill = (OwnerBill) data.getSerializableExtra("ownerBill");
                    toPay();
                    break;
                default:
                    // The clearance bill opened with request code 0 returned RESULT_OK, which it
                    // sets after deleting itself. curBill is cleared so that the next pre-clear
                    // creates a new one.
                    if (curBill.getBillType() == cleanBill_type) {
                        curBill = null;
                    }
                    break;
            }
        }
    }

    private String currDate;
    /**
     * handler刷新
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            final AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {

                    case normalBillToPay:
                        btn_head_right.setVisibility(View.GONE);
                        tv_bill_toaccount.setEnabled(false); //常规
                        tv_bill_clear.setEnabled(false); //清算
                        // After a regular payout the list screens are told of the payment, the
                        // paid state is shown, and the new bill is checked for a rent rise without
                        // the "next bill" toast.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillPay");
                        toAccountAnima();
                        checkRentIp(false);
                        break;
                    case cleanBillToPay:
                        btn_head_right.setVisibility(View.GONE);
                        tv_bill_toaccount.setEnabled(false); //常规
                        tv_bill_clear.setEnabled(false); //清算
                        toAccountAnima();
                        Tools.Toast_S(OwnerBillDetailActivity.this, "退租成功");
                        // The OwnerDelete broadcast is delayed by 2 s so the stamp animation can
                        // play. This screen's own receiver also catches that broadcast and closes
                        // the screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerDelete");
                            }
                        }, 2000);
                        break;
                    case rentIp:
                        if (msg.arg1 == R.id.tv_rentip_confirm) {
                            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd");
                        }
                        Tools.Toast_S("已生成下期账单");
                        // The rent-rise step ends the flow, so the screen closes after any of the
                        // rise choices.
                        finish();
                        break;
                    case billExpire: //账单到期
                        btn_head_right.setVisibility(View.GONE);
                        tv_bill_toaccount.setEnabled(false); //常规
                        tv_bill_clear.setEnabled(false); //清算
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillPay");
                        createBillExpireView();
                        toAccountAnima();
                        break;
                    case commomBill_type:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd");
                        // A regular bill created from the expiry popup is checked for a rent rise,
                        // with the "next bill" toast when no rule applies.
                        checkRentIp(true);
                        break;
                    case cleanBill_type:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd");
                        Tools.Toast_S("已生成清算账单");
                        // The new clearance bill is opened in a fresh screen and this one closes.
                        openCleanBill();
                        finish();
                        break;
                    case 3:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete");
                        finish();
                        break;
                    case delBill:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete");
                        // Deleting a clearance bill returns RESULT_OK, so a caller that opened it
                        // through openCleanBill clears its curBill.
                        if (bill.getBillType() == cleanBill_type) { //清算
                            setResult(RESULT_OK);
                        }
                        finish();
                        break;
                }

                // After any success, the payment path row follows the current pay status, so it
                // appears after a payout and stays hidden otherwise.
                if (bill != null) {
                    tv_path_name.setText(bill.getReceiptPathName());
                    ll_path_name.setVisibility(bill.getPayStatus() == 1 ? View.VISIBLE : View.GONE);
                }
            } else {
                handleError(result);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is always registered in onCreate, so this unregisters it for the life of
        // the activity.
        if (billDetailReceiver != null) {
            OwnerBillDetailActivity.super.unregisterReceiver(billDetailReceiver);
        }
    }

    BillDetailReceiver billDetailReceiver = null;

    private void registeCustomerDetailReceiver() {
        billDetailReceiver = new BillDetailReceiver();
        // Listens for bill updates (reload), owner deletion and renewal (close) and the CALL_PHONE
        // permission result (confirm the call).
        OwnerBillDetailActivity.super.registerReceiver(billDetailReceiver,
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }


    /**
     * OwnerBillUpdate reloads the data, and CALL_PHONE shows the call confirmation only if this
     * screen asked for it. Every other registered action, OwnerDelete and OwnerRelet, closes the
     * screen.
     */
    class BillDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate":
                    initData();
                    break;
                case "brivario.project.rentalhouse.app.utils.CALL_PHONE":
                    // The flag is cleared before the dialog is shown, so a second CALL_PHONE
                    // broadcast does not open another dialog.
                    if (isCall) {
                        isCall = false;
                        CustomDialog dialog = new CustomDialog.Builder(OwnerBillDetailActivity.this)
                                .setTitle(R.string.text_confirm_phone)
                                .setMessage(owner.getMobleNumber())
                                .setNeutralButton(R.string.dlg_bt_cancel, null)
                                .setNegativeButton(R.string.text_call, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + owner.getMobleNumber()));
                                        startActivity(intent2);
                                    }
                                }).create();
                        dialog.show();
                    }

                    break;
                default:
                    finish();
                    break;
            }
        }
    }
}
