/*
 * Shows one bill of a tenant who has moved out and lets the user delete, print or send it.
 * onCreate reads a CustomerHistory and a bill id from the intent and builds House, Room and
 * Customer objects from the history's names and lease time, then binds views and calls initData.
 * initData loads the bill, its fees and any BillSnap on a worker thread, then fills the views on
 * the UI thread, where addRowFee adds one row per fee and sums it into the shared bill_total that
 * initData turns into the receivable total. Sending, printing and deleting start from click
 * listeners, and worker results come back through handler. A broadcast receiver closes the screen,
 * reloads it or offers a phone call in response to app-wide actions.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.supertextview.SuperTextView;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class BillDetailHistoryActivity extends BaseActivity {
    /**
     * These views are bound once in initView and filled by initData; which rows show depends on
     * the bill type, the bill category and whether the bill has reached the account.
     */
    TextView tv_bill_category, tv_bill_title, tv_bill_start_date, tv_bill_end_date, tv_bill_rent,
            tv_bill_get_pledge, tv_bill_back_pledge, tv_bill_state, tv_bill_receipt_path, tv_bill_overe_title, tv_bill_back_pledge_line, tv_title_bill_payfee, tv_bill_surplus_label, tv_bill_Surplus;
    TextView tv_bill_overe_date, tv_bill_phone, tv_bill_receivable_date, tv_bill_remark, tv_bill_receivable_title, tv_bill_total_ys, tv_bill_total_ss;
    TextView tv_bill_expire_date;
    LinearLayout ll_bill_category;
    LinearLayout ll_payAmount_Surplus, ll_bill_Surplus;
    LinearLayout ll_bill_expire;
    LinearLayout ll_bill_remark;
    LinearLayout ll_bill_rent;
    LinearLayout ll_bill_back_pledge;
    LinearLayout ll_bill_back_title;
    LinearLayout ll_bill_get_pledge;
    LinearLayout ll_bill_pay_date_cycle;
    LinearLayout ll_bill_receipt_path, ll_ss;
    TextView tv_bill_print, tv_bill_send;
    ImageView iv_toAccount_anima;
    ImageButton ib_bill_phone;
    LinearLayout ll_bill_receivable_date;
    LinearLayout ll_rent_pledge;
    ScrollView sl_content;
    SuperTextView stv_rounded;
    LinearLayout ll_content;
    //动态添加租金信息
    LinearLayout ll_fixedcost, ll_readingcost, ll_handcost, ll_deratedcost, ll_changehouse;

    /**
     * Set to this activity in onCreate; used for the send popup, dialogs, permission checks and
     * the image activity intent.
     */
    private Context mContext;
    //账单分享
    private QQShareManager qsm;
    /**
     * Share managers are fetched in initView; wsm and alipayShareManager send text bills, and
     * qsm's listener receives the QQ result in onActivityResult.
     */
    private WeixinShareManager wsm;
    private AlipayShareManager alipayShareManager;
    private BillSendPopup billSendPopup;
    /**
     * Request code for BillDetailImageActivity; onActivityResult matches it to close the progress
     * dialog and, on success, mark the bill sent.
     */
    static final int SEND_BILL_IMAGE = 1;
    /**
     * Set by the phone button just before the call permission request; the CALL_PHONE broadcast
     * only shows the call dialog while it is true and clears it, so one tap gives at most one
     * dialog.
     */
    private boolean isCall;
    CustomerHistory customerHistory = null;
    Bill bill = null;
    String billId = null;
    /**
     * house, room and customer carry only the names and lease time copied from customerHistory in
     * onCreate, and are what printing, text sending and the image activity receive.
     */
    House house = null;
    Room room = null;
    Customer customer = null;
    String[] billCategorys;
    List<BillFee> billFeeList = null;
    /**
     * Passed to PrintUtils.getPrintStr and to BillDetailImageActivity together with the bill.
     */
    private List<BankAccount> bankAccounts;
    BillSnap billSnap = null;
    /**
     * Running sum written by addRowFee while initData adds fee rows; initData resets it to 0
     * before the rows and then adjusts it by surplus, deposit, rent and rounding.
     */
    double bill_total = 0;// 账单合计金额
    /**
     * Counts reading fee rows (type 1); reset with bill_total on every load.
     */
    int reading_count = 0;//抄表费用数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_bill_detail_history);
        // Without the history there are no names to show or send, so the activity closes before
        // any view is bound.
        customerHistory = (CustomerHistory) this.getIntent().getSerializableExtra("customerHistory");
        if (customerHistory == null) {
            this.finish();
            return;
        }
        //初始化历史账单数据
        house = new House();
        room = new Room();
        customer = new Customer();
        house.setHouseName(customerHistory.getHouseName());
        room.setRoomName(customerHistory.getRoomName());
        customer.setName(customerHistory.getCustomerName());
        customer.setLeaseTime(customerHistory.getLeaseTime());
        //获取账单Id
        billId = this.getIntent().getStringExtra("billId");
        // Indexed by bill.getBillCategory() in initData, so every stored category value must be a
        // valid index into this array.
        billCategorys = getResources().getStringArray(R.array.bill_ategory);
        // Order matters: initView must bind the views before initData fills them, and the receiver
        // is registered last so a BillUpdate broadcast that triggers initData finds the views
        // ready.
        initHead();
        initView();
        initData();
        registeCustomerDetailReceiver();
    }

    //更新头布局 文字 事件
    @Override
    public void initHead() {
        super.initHead();
        // A caller may pass the label of the screen it came from; when it is null or empty the
        // default bill title is used.
        String left_text = getIntent().getStringExtra("leftHeadText");
        if (StringUtils.isEmpty(left_text)) {
            left_text = getString(R.string.head_title_bill);
        }
        tv_head_left.setText(left_text);
        // 设置按钮和标题显示内容
        btn_head_right.setText(R.string.head_title_delete);
        tv_head_middle.setText(R.string.head_title_billdetail);
        // 设置点击事件
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        // Delete is offered only when the user holds the "D" authority on "Bill".
        btn_head_right.setVisibility(AuthorityUtil.haveAuthority("Bill", "D") ? View.VISIBLE : View.GONE);
    }


    /**
     * Binds every view once; the print and send listeners are set here, while the phone button
     * gets its listener in initData only when the history has a phone number.
     */
    public void initView() {
        //微信分享
        wsm = WeixinShareManager.getInstance(this);
        //QQ分享
        qsm = QQShareManager.getInstance(this);
        //支付宝分享
        alipayShareManager = AlipayShareManager.getInstance(this);
        //Title
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_bill_category = (TextView) findViewById(R.id.tv_bill_category);
        sl_content = (ScrollView) findViewById(R.id.sl_content);
        iv_toAccount_anima = (ImageView) findViewById(R.id.iv_toAccount_anima);
        tv_bill_expire_date = (TextView) findViewById(R.id.tv_bill_expire_date);
        tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);
        tv_bill_phone = (TextView) findViewById(R.id.tv_bill_phone);
        // 账单详情
        tv_bill_start_date = (TextView) findViewById(R.id.tv_bill_start_date);
        tv_bill_end_date = (TextView) findViewById(R.id.tv_bill_end_date);
        tv_bill_rent = (TextView) findViewById(R.id.tv_bill_rent);
        tv_bill_get_pledge = (TextView) findViewById(R.id.tv_bill_get_pledge);
        tv_bill_back_pledge = (TextView) findViewById(R.id.tv_bill_back_pledge);
        tv_bill_total_ys = (TextView) findViewById(R.id.tv_bill_total_ys);
        tv_bill_total_ss = (TextView) findViewById(R.id.tv_bill_total_ss);
        tv_title_bill_payfee = (TextView) findViewById(R.id.tv_title_bill_payfee);
        ll_ss = (LinearLayout) findViewById(R.id.ll_ss);
        tv_bill_receivable_title = (TextView) findViewById(R.id.tv_bill_receivable_title);
        tv_bill_receivable_date = (TextView) findViewById(R.id.tv_bill_receivable_date);
        tv_bill_overe_title = (TextView) findViewById(R.id.tv_bill_overe_title);
        tv_bill_overe_date = (TextView) findViewById(R.id.tv_bill_overe_date);
        ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);
        tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
        tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
        tv_bill_receipt_path = (TextView) findViewById(R.id.tv_bill_receipt_path);
        tv_bill_surplus_label = (TextView) findViewById(R.id.tv_bill_surplus_label);
        tv_bill_Surplus = (TextView) findViewById(R.id.tv_bill_Surplus);
        //账单布局
        ll_rent_pledge = (LinearLayout) findViewById(R.id.ll_rent_pledge);
        ll_bill_category = (LinearLayout) findViewById(R.id.ll_bill_category);
        ll_bill_expire = (LinearLayout) findViewById(R.id.ll_bill_expire);
        ll_bill_receivable_date = (LinearLayout) findViewById(R.id.ll_bill_receivable_date);
        ll_bill_pay_date_cycle = (LinearLayout) findViewById(R.id.ll_bill_pay_date_cycle);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
        ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
        ll_bill_back_title = (LinearLayout) findViewById(R.id.ll_bill_back_title);
        ll_bill_receipt_path = (LinearLayout) findViewById(R.id.ll_bill_receipt_path);
        //账单明细
        ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
        ll_readingcost = (LinearLayout) findViewById(R.id.ll_readingcost);
        ll_handcost = (LinearLayout) findViewById(R.id.ll_handcost);
        ll_deratedcost = (LinearLayout) findViewById(R.id.ll_deratedcost);
        ll_changehouse = (LinearLayout) findViewById(R.id.ll_changehouse);
        stv_rounded = (SuperTextView) findViewById(R.id.stv_rounded);
        ll_bill_remark = (LinearLayout) findViewById(R.id.ll_bill_remark);

        ll_payAmount_Surplus = (LinearLayout) findViewById(R.id.ll_payAmount_Surplus);
        ll_bill_Surplus = (LinearLayout) findViewById(R.id.ll_bill_Surplus);
        //底部栏
        tv_bill_print = (TextView) findViewById(R.id.tv_bill_print);
        tv_bill_send = (TextView) findViewById(R.id.tv_bill_send);
        tv_bill_print.setOnClickListener(onClickListener);
        tv_bill_send.setOnClickListener(onClickListener);
    }

    public void initData() {
        // These two start hidden because only the paid-snapshot or in-account branch shows them
        // again; the fee containers are then emptied so a reload triggered by BillUpdate does not
        // stack duplicate rows.
        ll_ss.setVisibility(View.GONE);
        tv_title_bill_payfee.setVisibility(View.GONE);
        //1.清除布局内容
        ll_fixedcost.removeAllViews();
        ll_readingcost.removeAllViews();
        ll_handcost.removeAllViews();
        ll_deratedcost.removeAllViews();
        ll_changehouse.removeAllViews();
        // Default state color; the unpaid, not-yet-received branch switches it to the other color.
        tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
        //2.初始化数据
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Database reads run off the UI thread; the results are kept in fields so the
                // click handlers can use them later.
                bill = BillDao.getBillById(billId);
                billFeeList = BillFeeDao.getListByBillId(billId);
                //如果账单对象为空 删除或者其他原因 直接返回
                if (bill == null || customerHistory == null) {
                    // The screen closes from the worker thread and nothing is drawn when the bill
                    // can't be loaded.
                    finish();
                    return;
                }
                // The snapshot decides whether the bill shows as paid online and supplies the
                // settlement money and handling fee shown below.
                billSnap = OlineRentsDao.getBillSnapsByBillId(bill.getId());
                // The fee list rides on the bill object that is later handed to printing, text
                // sending and the image activity.
                bill.billFeeList = billFeeList;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 0 shows the rent day and hides both deposit rows; type 1 hides only
                        // the returned-deposit row; any other type is laid out as a clearing bill,
                        // with the lease end date and without the rent, deposit-taken and
                        // pay-cycle rows.
                        if (bill.getBillType() == 0) {
                            tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
                            tv_bill_receivable_date.setText(bill.getRentDay());
                            ll_bill_get_pledge.setVisibility(View.GONE);
                            ll_bill_back_pledge.setVisibility(View.GONE);
                        } else if (bill.getBillType() == 1) {
                            tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
                            tv_bill_receivable_date.setText(bill.getRentDay());
                            ll_bill_back_pledge.setVisibility(View.GONE);
                        } else {
                            tv_head_middle.setText(R.string.title_activity_clear_bill);
                            ll_bill_category.setVisibility(View.GONE);
                            ll_bill_expire.setVisibility(View.VISIBLE);
                            tv_bill_expire_date.setText(customerHistory.getLeaseTime());
                            //时间
                            tv_bill_receivable_title.setText(R.string.title_activity_clear_bill_date);
                            tv_bill_overe_title.setText(R.string.title_activity_real_clear_bill_date);
                            tv_bill_receivable_date.setText(bill.getRentDay());
                            //隐藏项
                            ll_bill_rent.setVisibility(View.GONE);
                            ll_bill_get_pledge.setVisibility(View.GONE);
                            ll_bill_pay_date_cycle.setVisibility(View.GONE);
                        }
                        // Category 0 hides the category row, and category 2 hides the whole rent
                        // and deposit block.
                        tv_bill_category.setText(billCategorys[bill.getBillCategory()]);
                        if (bill.getBillCategory() == 0) {
                            ll_bill_category.setVisibility(View.GONE);
                        } else if (bill.getBillCategory() == 2) {
                            ll_rent_pledge.setVisibility(View.GONE);
                        }
                        tv_bill_start_date.setText(bill.getRentStart());
                        tv_bill_end_date.setText(bill.getRentENd());
                        tv_bill_rent.setText(AppUtils.doble2Str2(bill.getRent()));

                        tv_bill_get_pledge.setText(AppUtils.doble2Str2(bill.getPledge()));
                        // The returned deposit is the same pledge amount shown with a minus sign.
                        tv_bill_back_pledge.setText("-" + AppUtils.doble2Str2(bill.getPledge()));
                        // Both counters start from zero on every load, so a repeated initData does
                        // not add to earlier sums.
                        bill_total = 0;
                        reading_count = 0;//抄表费用数量
                        // Each row adds its own amount to bill_total through addRowFee; with an
                        // empty or null list the total is only the surplus, rent, deposit and
                        // rounding.
                        if (billFeeList != null && billFeeList.size() > 0) {
                            for (BillFee billfee : billFeeList) {
                                addRowFee(billfee);
                            }
                        }
                        // A positive surplus lowers the total and a negative one (arrears) raises
                        // it.
                        bill_total = bill_total - bill.getSurplus();
                        // Example: fixed 100, a reading fee of 30 with floor 50 counted as 50, and
                        // derated 20 give bill_total 130; surplus 10 leaves 120; a type 1 bill
                        // with pledge 1000 and rent 800 totals 1920, a type 2 bill with pledge
                        // 1000 totals -880 since no rent is added, and a type 0 bill with rent 800
                        // totals 920.
                        if (bill.getBillType() == 2) {
                            //清算账单需要扣除押金
                            bill.setTotalMeoney(-bill.getPledge() + bill_total);
                        } else if (bill.getBillType() == 1) {
                            //入住账单  金额加上押金
                            bill.setTotalMeoney(bill.getPledge() + bill.getRent() + bill_total);
                        } else {
                            bill.setTotalMeoney(bill.getRent() + bill_total);
                        }

                        // Rounding is added after the type-specific sum, so round money -0.5 turns
                        // 1920 into 1919.5; the result is written onto the bill object that
                        // printing and sending receive.
                        bill.setTotalMeoney(bill.getTotalMeoney() + bill.getRoundMoney());
                        tv_bill_total_ys.setText(AppUtils.doble2StrByFlot(bill.getTotalMeoney()));
                        //phone 到账显示
                        if (bill.getToAccount()) {
                            tv_bill_title.setText(bill.getHouseName() + " - " + bill.getRoomName()
                                    + " - " + customerHistory.getCustomerName());
                            //如果账单类型为清算账单 需要将按钮文字显示为已清算（未清算）
                            if (bill.getBillType() == 2) {
                                tv_bill_state.setText("已清算");
                            } else {
                                tv_bill_state.setText("已到账");
                            }
                            tv_bill_overe_date.setText(bill.getToAccountDate());
                            iv_toAccount_anima.setVisibility(View.VISIBLE);
                            // Clearing bills swap in a different stamp image.
                            if (bill.getBillType() == 2) {
                                iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
                            }
                        } else {
                            tv_bill_title.setText(customerHistory.getHouseName() + " - "
                                    + customerHistory.getRoomName() + " - " + customerHistory.getCustomerName());
                            // A paid snapshot shows the paid state even though the bill is not yet
                            // marked as in the account.
                            if (billSnap != null && billSnap.getIsPay() == 1) {
                                tv_bill_state.setText("已支付");
                            } else {
                                tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color1));
                                //如果账单类型为清算账单 需要将按钮文字显示为已清算（未清算）
                                if (bill.getBillType() == 2) {
                                    tv_bill_state.setText("未清算");
                                } else {
                                    tv_bill_state.setText("未到账");
                                }
                            }
                            tv_bill_phone.setText(getString(R.string.text_bill_phone_urge_rental));
                            //未到账隐藏
                            ll_bill_receivable_date.setVisibility(View.GONE);
                            ll_bill_receipt_path.setVisibility(View.GONE);
                        }
                        tv_bill_receipt_path.setText(bill.getReceiptPathName());
                        stv_rounded.setRightString(AppUtils.doble2Str2(bill.getRoundMoney()));
                        stv_rounded.setVisibility(bill.getRoundMoney() != 0 ? View.VISIBLE : View.GONE);
                        // 备注信息
                        if (StringUtils.isEmpty(bill.getRemark())) {
                            ll_bill_remark.setVisibility(View.GONE);
                        } else {
                            ll_bill_remark.setVisibility(View.VISIBLE);
                            if (!StringUtils.isEmpty(bill.getRemark())) {
                                tv_bill_remark.setText(bill.getRemark());
                                // Estimates the line count as remark length divided by characters
                                // per line, plus one: a 600px wide view with 40px text fits 15
                                // characters, so a 40-character remark gives 2.67, cast to 2, plus
                                // 1 makes 3 minimum lines.
                                float font_width = tv_bill_remark.getWidth() / tv_bill_remark.getTextSize(); //得到每行可容纳的字数
                                float linenumber = bill.getRemark().length() / font_width;//将数据长度除以每行的字数，就得到行数
                                int lineNumber = (int) linenumber + 1;//如果数据长度对每行字数取余，就得要预留一行
                                tv_bill_remark.setMinLines(lineNumber);//填充行数
                            }

                        }
                        // The call button and its listener appear only when the history holds a
                        // phone number.
                        if (!StringUtils.isEmpty(customerHistory.getPhone())) {
                            ib_bill_phone.setVisibility(View.VISIBLE);
                            ib_bill_phone.setOnClickListener(onClickListener);
                        }
                        // The paid amount comes from the snapshot's settlement money, with its
                        // handling fee, when paid online; otherwise in-account non-clearing bills
                        // show payAmount, or the computed total when payAmount is -1.
                        if (billSnap != null && billSnap.getIsPay() == 1) {
                            ll_ss.setVisibility(View.VISIBLE);
                            tv_bill_total_ss.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
                            tv_title_bill_payfee.setVisibility(View.VISIBLE);
                            tv_title_bill_payfee.setText("手续费  " + AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
                        } else if (bill.getToAccount() && bill.getBillType() != 2) {
                            ll_ss.setVisibility(View.VISIBLE);
                            tv_bill_total_ss.setText(AppUtils.doble2StrByFlot(bill.getPayAmount() != -1 ? bill.getPayAmount()
                                    : bill.getTotalMeoney()));
                        }
                        // Hidden first so that a reload with zero surplus removes a row shown by
                        // an earlier load.
                        ll_bill_Surplus.setVisibility(View.GONE);

                        // Example: surplus 25 shows the surplus label with "-25.00"; surplus -25
                        // shows the arrears label with "25.00".
                        if (bill.getSurplus() != 0) {
                            ll_bill_Surplus.setVisibility(View.VISIBLE);
                            tv_bill_surplus_label.setText(bill.getSurplus() > 0 ? R.string.text_bill_surplus : R.string.text_bill_arrears);
                            tv_bill_Surplus.setText((bill.getSurplus() > 0 ? "-" : "") + AppUtils.doble2Str2(Math.abs(bill.getSurplus())));
                        }
                        // 分享功能
                        initBillSend();
                    }
                });
            }
        }).start();
    }

    /**
     * Inflates one fee row, puts it into the container for its fee type and adds its amount to
     * bill_total; it adds views, so it must run on the UI thread, as initData does. A row with a
     * type other than 0, 1, 2, 3 or 9 is inflated but neither added nor counted, and a null fee is
     * skipped.
     */
    void addRowFee(BillFee billFee) {
        if (billFee == null) {
            return;
        }
        //定义布局
        View billFeeView = LayoutInflater.from(this).inflate(R.layout.item_bill_detail_feetemp, null);
        TextView tv_item_name = (TextView) billFeeView.findViewById(R.id.tv_item_name);
        TextView tv_item_price = (TextView) billFeeView.findViewById(R.id.tv_item_price);
        TextView tv_item_dvalue = (TextView) billFeeView.findViewById(R.id.tv_item_dvalue);
        TextView tv_item_money = (TextView) billFeeView.findViewById(R.id.tv_item_money);
        TextView tv_item_floorPrice = (TextView) billFeeView.findViewById(R.id.tv_item_floorPrice);
        // The unit text from Config follows the unit price, and the separate unit name follows the
        // usage amount.
        String strUnit = Config.getFeeTempUnit(billFee.getFeeTempUnit());
        tv_item_name.setText(billFee.getFeeTempName());
        tv_item_price.setText(billFee.getFeeTempPrice() + strUnit);
        //抄表信息
        double theLast = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();
        //如果是抄表费用且最低收费有效并且大于金额 取最低收费
        double totalFee = (billFee.getFeeTempType() == 1 && billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > billFee.getFeeTempValue())?
                billFee.getFloorPrice() :billFee.getFeeTempValue();
        // Usage is this reading minus the last one: this 1250 and last 1200 show 50, the unit name
        // and the range "(1200-1250)".
        tv_item_dvalue.setText(AppUtils.doble2Str2(theLast) + billFee.getFeeTempUnitName() +
                "           (" + billFee.getFeeTempLastValue() + "-" + billFee.getFeeTempThisValue() + ")");
        // Derated fees (type 3) get a minus sign; the column always shows the fee value, even when
        // the floor price is what gets counted.
        tv_item_money.setText((billFee.getFeeTempType() == 3 ? "-" : "") + AppUtils.doble2Str2(billFee.getFeeTempValue()));
        //如果最低收费有效 设置TextView
        if (billFee.getFeeTempType() == 1 && billFee.isFloorPriceSwitch() && billFee.getFloorPrice()>0) {
            tv_item_floorPrice.setVisibility(View.VISIBLE);
            tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(billFee.getFloorPrice()));
            //如果最低收费大于费用 钱数值列按最底价描述
            if (billFee.getFloorPrice() > billFee.getFeeTempValue()){
                tv_item_money.setTextColor(this.getResources().getColor(R.color.GrayLight2));
                tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_12));
                tv_item_floorPrice.setTextColor(this.getResources().getColor(R.color.text_item_date_color));
                tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_14));
            }
        }
        // Unit price and usage only apply to reading rows, so every other type hides them.
        if (billFee.getFeeTempType() != 1) {
            tv_item_price.setVisibility(View.GONE);
            tv_item_dvalue.setVisibility(View.GONE);
        }
        // Type 3 subtracts its value; types 0, 2 and 9 add it; type 1 adds totalFee, the
        // floor-adjusted amount.
        if (billFee.getFeeTempType() == 0) {
            bill_total += billFee.getFeeTempValue();
            ll_fixedcost.addView(billFeeView);
        } else if (billFee.getFeeTempType() == 1) {
            reading_count++;
            // totalFee is the floor price when the switch is on and the floor exceeds the fee
            // value, so value 30 with floor 50 adds 50, while value 60 with floor 50 adds 60.
            bill_total = bill_total + totalFee;
            ll_readingcost.addView(billFeeView);
        } else if (billFee.getFeeTempType() == 2) {
            bill_total = bill_total + billFee.getFeeTempValue();
            ll_handcost.addView(billFeeView);
        } else if (billFee.getFeeTempType() == 3) {
            bill_total = bill_total - billFee.getFeeTempValue();
            ll_deratedcost.addView(billFeeView);
        } else if (billFee.getFeeTempType() == 9) {
            //换房费用
            bill_total = bill_total + billFee.getFeeTempValue();
            ll_changehouse.addView(billFeeView);
        }
    }

    /**
     * A fresh popup is created on each load; the send button checks for null, so it does nothing
     * until the first load has finished.
     */
    private void initBillSend() {
        billSendPopup = new BillSendPopup(mContext);
        billSendPopup.addSendClickListener(sendClickListener);
    }

    /**
     * WeChat and Alipay send text or an image depending on Config.getBillTxtSend; QQ always sends
     * an image and needs storage write permission; SMS sends text; the last option only shows a
     * toast refusing the send because the tenant has moved out. Every send that goes ahead is
     * logged through OperationLogApi.
     */
    BillSendPopup.SendClickListener sendClickListener = id -> {
        switch (id) {
            case R.id.tv_bill_sendWx:
                if (Config.getBillTxtSend()) {
                    sendwxByTxt();
                    OperationLogApi.AddLog("发送微信文字账单", null);
                } else {
                    sendBillImgByType(0);
                    OperationLogApi.AddLog("发送微信图片账单", null);
                }
                break;
            case R.id.tv_bill_sendZfb:
                if (Config.getBillTxtSend()) {
                    sendZfbByTxt();
                    OperationLogApi.AddLog("发送支付宝文字账单", null);
                } else {
                    sendBillImgByType(1);
                    OperationLogApi.AddLog("发送支付宝图片账单", null);
                }
                break;
            case R.id.tv_bill_sendQQ:
                if (PermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    sendBillImgByType(2);
                    OperationLogApi.AddLog("发送QQ图片账单", null);
                } else {
                    Tools.Toast_S("请开启手机存储权限");
                }
                break;
            case R.id.tv_bill_sendSms:
                OperationLogApi.AddLog("发送短信账单", null);
                sendSms();
                break;
            case R.id.tv_bill_sendwjz:
                Toast.makeText(this, "该租客已退租，不能发送至微交租!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    };

    /**
     * One listener serves the head buttons, the bottom print and send buttons, and the phone
     * button; each case is picked by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回按钮
                case R.id.ll_head_left:
                    BillDetailHistoryActivity.this.finish();
                    break;
                case R.id.btn_head_right:
                    deleteDialog();
                    break;
                case R.id.tv_bill_send:
                    if (billSendPopup != null) {
                        billSendPopup.showPopupWindow();
                    }
                    break;
                // Print needs a loaded bill; before initData finishes, bill is still null and the
                // tap is ignored.
                case R.id.tv_bill_print:
                    if (bill == null) {
                        break;
                    }
                    List<Bill> billList = new ArrayList<>();
                    billList.add(bill);
                    Intent intent = new Intent(BillDetailHistoryActivity.this,
                            BillBatchPrintActivity.class);
                    intent.putExtra("Message", PrintUtils.getPrintStr(bill, bankAccounts, false,
                            true, house, room, customer));
                    // The title uses the bill's own house and room names when the bill is in the
                    // account and the history-built names otherwise; two newlines end the title.
                    String title = house.getHouseName() + "  " + room.getRoomName() + "  " + customer.getName();
                    intent.putExtra("messageTitle", (bill.getToAccount() ?
                            bill.getHouseName() + "  " + bill.getRoomName() + "  " + customer.getName() : title) + "\n\n");
                    Bundle data = new Bundle();
                    data.putSerializable("bill", bill);
                    intent.putExtras(data);
                    startActivity(intent);
                    OperationLogApi.AddLog("蓝牙打印", null);
                    break;
                case R.id.ib_bill_phone:
                    // Only the permission is requested here; the call dialog appears when the
                    // CALL_PHONE broadcast reaches BillDetailReceiver while isCall is set.
                    isCall = true;
                    PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                    break;
                default:
                    break;

            }

        }
    };


    /**
     * The dialog is told whether the bill reached the account and passes back a Boolean that
     * delete forwards to BillUtils.getDelBillRes.
     */
    private void deleteDialog() {
        if (bill == null) {
            return;
        }
        DialogUtils.showDelBillDialog(this, bill.getToAccount(), result -> {
            delete((Boolean) result);
        });
    }

    //处理消息
    static final int sms = 333;

    /**
     * Shows the progress dialog, deletes on a worker thread and posts the response as message 3;
     * handler then closes the dialog and, on success, broadcasts BillDelete and finishes.
     * Send-state results use the separate code sms, so only message 3 ends the screen.
     */
    void delete(boolean ischange) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = BillUtils.getDelBillRes(bill.getId(), ischange);
            //删除账单消息
            Message msg = handler.obtainMessage(3);
            msg.obj = res;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * shareType is 0 for WeChat, 1 for Alipay and 2 for QQ, as the send listener passes it; the
     * progress dialog stays open until onActivityResult closes it.
     */
    private void sendBillImgByType(int shareType) {
        showProcessDialog("账单生成中...");
        Intent intent = new Intent(mContext, BillDetailImageActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("house", house);
        data.putSerializable("room", room);
        data.putSerializable("customer", customer);
        data.putSerializable("bill", bill);
        intent.putParcelableArrayListExtra("bankAccounts", (ArrayList<? extends Parcelable>) bankAccounts);
        intent.putExtra("sendType", shareType);
        intent.putExtras(data);
        startActivityForResult(intent, SEND_BILL_IMAGE);
    }

    /**
     * The bill is marked sent right after handing the text to the share manager, without waiting
     * for the share's outcome; the Alipay text path below does the same.
     */
    private void sendwxByTxt() {
        WeixinShareManager.ShareContentText wxShareContentText = wsm.new ShareContentText(PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer));
        wsm.shareByWeixin(wxShareContentText, 0);
        sentBill();
    }

    private void sendZfbByTxt() {
        AlipayShareManager.ShareContentText zfbShareContentText = alipayShareManager.new ShareContentText(PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer));
        alipayShareManager.shareByAlipay(zfbShareContentText);
        sentBill();
    }

    //发送账单提示
    private void sendImgTip() {
        // The hint shows only on the first image send; the flag is cleared before the dialog, so
        // it never appears again.
        if (Config.getBillIsFiristSend()) {
            Config.setBillIsFiristSend(false);
            new CustomDialog.Builder(mContext)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.dlg_send_billImg_first)
                    .setNegativeButton(R.string.dlg_custom_btn, null)
                    .create().show();
        }
    }


    /**
     * Opens the SMS app addressed to the history's phone with the bill text as body, then marks
     * the bill sent; without a phone number it only shows a toast and nothing is marked.
     */
    private void sendSms() {
        if (StringUtils.isEmpty(customerHistory.getPhone())) {
            Toast.makeText(this, "当前租客无电话号码,不能短信发送!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + customerHistory.getPhone()));
        smsIntent.putExtra("sms_body", PrintUtils.getPrintStr(bill, bankAccounts, true, false, house, room, customer));
        startActivity(smsIntent);
        sentBill();
    }

    //发送账单设置为已发送
    private void sentBill() {
        // Marks the bill sent on the server first, then in the local database; a failed local
        // update rewrites the result code to "DbException", so handler reports it through
        // handleError just as it does a server error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse res = BillApi.sentBill(billId);
                if ("SUCCESS".equals(res.resultCode)) {
                    if (!BillDao.sentBill(billId)) {
                        res.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(sms);
                msg.obj = res;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Created without a looper argument, so it runs on the thread that built the activity, the
     * main thread. Every message closes the progress dialog; success on message 3 notifies bill
     * lists and closes the screen, success on sms needs nothing more, and any failure goes to
     * handleError.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                if (msg.what == 3) {
                    //删除成功之后 通知已更新 更新账单列表刷新
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillDelete");
                    finish();
                }

            } else {
                handleError(res);
            }
        }
    };


    /**
     * The progress dialog opened by sendBillImgByType is closed for any result code, but the bill
     * is marked sent, the first-send hint shown and the result passed to the QQ listener only when
     * the image activity returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SEND_BILL_IMAGE == requestCode) {
            closeProcessDialog();
        }
        if (resultCode == RESULT_OK && SEND_BILL_IMAGE == requestCode) {
            sentBill();
            sendImgTip();
            Tencent.onActivityResultData(requestCode, resultCode, data, qsm.iUiListener);
        }
    }


    BillDetailReceiver billDetailReceiver = null;

    @Override
    public void onDestroy() {
        // Unregisters only when a receiver was registered; onCreate can finish early, before
        // registration, when the history is missing.
        super.onDestroy();
        if (billDetailReceiver != null) {
            super.unregisterReceiver(billDetailReceiver);
        }
    }

    /**
     * Closes the screen when the customer is deleted or relet, shows the call confirmation for
     * CALL_PHONE, and reloads through initData for any other action it receives, which among the
     * registered ones is BillUpdate.
     */
    private class BillDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.common.Constants.CustomerDelete".equals(action)
                    || "brivario.project.rentalhouse.app.common.Constants.CustomerRelet".equals(action)) {
                finish();
            } else if (intent.getAction().equals("brivario.project.rentalhouse.app.utils.CALL_PHONE")) {
                if (isCall) {
                    isCall = false;
                    new CustomDialog.Builder(BillDetailHistoryActivity.this)
                            .setTitle(R.string.text_confirm_phone)
                            .setMessage(customerHistory.getPhone())
                            .setNeutralButton(R.string.dlg_bt_cancel, null)
                            .setNegativeButton(R.string.text_call,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // ACTION_CALL dials at once instead of opening the
                                            // dialer, which is why the call permission is
                                            // requested before this dialog can appear.
                                            Intent callIntent = new Intent(
                                                    Intent.ACTION_CALL,
                                                    Uri.parse("tel:" + customerHistory.getPhone()));
                                            startActivity(callIntent);
                                        }
                                    }).create().show();
                }
            } else {
                initData();
            }
        }
    }

    /**
     * Registered from onCreate for four action names and released in onDestroy; onReceive above
     * handles each of them.
     */
    private void registeCustomerDetailReceiver() {
        billDetailReceiver = new BillDetailReceiver();
        super.registerReceiver(billDetailReceiver, "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.BillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }

}
