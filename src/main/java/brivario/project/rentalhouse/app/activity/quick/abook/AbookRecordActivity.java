/*
 * Edits a receivable or payable account-book entry handed in through the "accountBook" intent
 * extra. The form is filled from that entity, and the user picks the date, reminder, repeat cycle,
 * linked house or tenant and fee type, the last two through sub-activities. On save the form is
 * validated and written back into the same entity. A background thread then sends it to AbookApi
 * and, on success, to AbookDao, and posts the outcome to the handler, which broadcasts, sets the
 * result and finishes.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

@ContentView(R.layout.activity_abook_record)
public class AbookRecordActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these same values to
     * tell the house/tenant result from the fee-type result.
     */
    public static final int ACTION_HOUSE = 0;
    public static final int ACTION_REASON = 1;
    @ViewInject(R.id.stv_date)
    SuperTextView stv_date;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.et_account)
    DecimalLimit2EditText et_account;
    @ViewInject(R.id.tv_about_house)
    TextView tv_about_house;
    @ViewInject(R.id.ll_about_reason)
    LinearLayout ll_about_reason;
    @ViewInject(R.id.et_remark)
    EditText et_remark;
    @ViewInject(R.id.stv_remind)
    SuperTextView stv_remind;
    @ViewInject(R.id.stv_remind_time)
    SuperTextView stv_remind_time;
    @ViewInject(R.id.stv_periods)
    SuperTextView stv_periods;
    @ViewInject(R.id.tv_about_reason)
    TextView tv_about_reason;
    @ViewInject(R.id.stv_repeat)
    SuperTextView stv_repeat;
    @ViewInject(R.id.tv_save_again)
    TextView tv_save_again;
    @ViewInject(R.id.ll_remind_day)
    LinearLayout ll_remind_day;
    @ViewInject(R.id.abook_remind_day)
    AddAndSubtractView abook_remind_day;
    @ViewInject(R.id.ll_about_house)
    LinearLayout ll_about_house;
    private Context mContext;
    /**
     * Copied from accountBook in onCreate; 0 selects the receivable labels and a positive amount,
     * and any other value selects the payable labels and a negative stored amount.
     */
    private int type;
    /**
     * Mirror the reminder and repeat switches; the switch listeners update them, and getABook
     * reads them on save.
     */
    private boolean isRemind,isRepeat;
    private AbookAboutCustomerAdapter.AbookAbout abookAbout;
    /**
     * The entity being edited, and also the one saved: getABook writes the form into this instance
     * rather than a copy.
     */
    private AccountBook accountBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initHead, initView and initData touch them.
        x.view().inject(this);
        mContext=AbookRecordActivity.this;
        // The extra must be present, because getType is called on it immediately and type is
        // needed by initHead for the title.
        accountBook = (AccountBook) this.getIntent().getSerializableExtra("accountBook");
        type = accountBook.getType();
        initHead();
        initView();
        initData();
        registeRefreshReceiver();

    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText("保存");
        tv_head_middle.setText(type == 0 ? "应收账" : "应付账");
    }

    private void initView(){

        stv_date.setLeftString(getString(type == 0 ? R.string.text_abook_receivable_date : R.string.text_abook_pay_date));

        stv_remind.setLeftString(getString(type == 0 ? R.string.text_abook_income_remind : R.string.text_abook_expend_remind));

    }

    /**
     * ymd holds the unit labels loaded in initData and shown by the cycle picker; paymentPeriods
     * is one of those labels and is preselected through AppUtils.ymdIndex.
     */
    String[] ymd = null;
    private int paymentNum = 1;
    private String paymentPeriods = "月";//付款周期
    private String remindH = "20";
    private String remindM = "10";
    private String payOrReceiptDate;
    private int remindD = 1;

    private void initData() {
        // Arrears bills disable the amount, fee-type and house rows and strip the compound
        // drawables from the two text rows.
        if (accountBook.isArrearsBill()) { //欠租账单时不能修改金额、关联人和费用类型
            et_account.setViewEnabled(false);
            ll_about_reason.setEnabled(false);
            ll_about_house.setEnabled(false);
            et_account.setTextColorValue(CommonUtils.getColor(R.color.text_item_color));
            tv_about_reason.setCompoundDrawables(null, null, null, null);
            tv_about_house.setCompoundDrawables(null, null, null, null);
        }

        ymd = getResources().getStringArray(R.array.ymd);
        payOrReceiptDate = CalendarUtils.getCurrentDate();

        String money = accountBook.getMoney();
        // Payable amounts are stored with a leading minus, so "-120.5" becomes "120.5" before
        // formatting; getABook adds the sign back on save.
        if(money.contains("-"))money=money.substring(1);
        et_account.setText(AppUtils.doble2Str2(Double.parseDouble(money)));
        tv_about_reason.setText(accountBook.getReason());
        et_remark.setText(accountBook.getRemark());

        // The entity's first pay date replaces the current date assigned just above.
        payOrReceiptDate = accountBook.getPayDate(0);
        // The stored period count must be a numeric string, or parseInt throws.
        paymentNum = Integer.parseInt(accountBook.getPayPeriodsNumber());
        paymentPeriods = accountBook.getPayPeriodsUnit();
        // An alert day of 0 or less means no reminder. For -1, remindD keeps 1 and the switch is
        // off. For 0, remindD becomes 0 and the switch is off. For 3, remindD is 3 and the switch
        // is on.
        remindD=accountBook.getAlertDay()<0?remindD:accountBook.getAlertDay();
        remindH = accountBook.getAlertHour();
        remindM = accountBook.getAlertMinute();
        accountBook.setRemind(accountBook.getAlertDay()>0);
        remindD=accountBook.getAlertDay()>0?accountBook.getAlertDay():remindD;
        isRemind=accountBook.getRemind();//是否提醒
        isRepeat=accountBook.getRepeat()==1;//是否重复
        stv_date.setRightString(payOrReceiptDate);
        abook_remind_day.setValue(remindD);

        stv_remind_time.setRightString(CalendarUtils.formatStrhm(remindH + ":" + remindM));
        stv_periods.setRightString(paymentNum + paymentPeriods);
        stv_remind.setSwitchIsChecked(isRemind);
        stv_repeat.setSwitchIsChecked(isRepeat);
        stv_periods.setVisibility(isRepeat?View.VISIBLE:View.GONE);
        setRemind();
        setAboutHouse();

        et_account.requestFocus();//请求焦点

        // The listeners are attached after the switches have been set from the entity.
        stv_remind.setSwitchCheckedChangeListener((s, isChecked) -> {
            isRemind = isChecked;
            setRemind();
        });
        stv_repeat.setSwitchCheckedChangeListener((s, isChecked) -> {
            isRepeat = isChecked;
            stv_periods.setVisibility(isRepeat?View.VISIBLE:View.GONE);
        });

    }

    /**
     * Joins the house, room and tenant names with "-" and skips an empty room or tenant. House A
     * with an empty room and tenant T gives "A-T". validate treats an empty result as no linked
     * customer.
     */
    private void setAboutHouse() {
        String tvAbout = accountBook.getHouseName();
        if (!TextUtils.isEmpty(accountBook.getRoomName()))
            tvAbout += ("-" + accountBook.getRoomName());
        if (!TextUtils.isEmpty(accountBook.getTenantName()))
            tvAbout += ("-" + accountBook.getTenantName());
        tv_about_house.setText(tvAbout);
    }

    @Event(value = {R.id.ll_head_left, R.id.ll_about_house, R.id.ll_about_reason, R.id.stv_periods,
            R.id.btn_head_right, R.id.stv_remind_time, R.id.stv_date})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_about_house: //关联房源租约
                actionCustomer();
                break;
            case R.id.ll_about_reason: //费用类型
                actionReason();
                break;
            case R.id.stv_date:
                showDateDialog();
                break;
            case R.id.stv_remind_time:
                // The callback expects "H:M" text and reads hm[1], so a value without a colon
                // would throw. Only remindH and remindM are stored here; getABook uses them when
                // the reminder is on.
                DialogUtils.showTimeDialog(mContext,stv_remind_time.getRightView(),R.string.text_customer_remind_time,(DialogUtils.CallBack) (VALUE) -> {
                    String[] hm=VALUE.toString().split(":");
                    remindH=hm[0];
                    remindM=hm[1];
                });
                break;
            case R.id.btn_head_right: //保存或者修改账单
                saveOrUpdateAbook();
                break;
            case R.id.stv_periods:
                showHydropowerDlg();
                break;
        }
    }

    private void actionCustomer() {
        Intent intent = new Intent(this,AbookSearchCustomerActivity.class);
        intent.putExtra("type", type);
        this.startActivityForResult(intent, ACTION_HOUSE);
    }

    private void actionReason() {

        Intent intent = new Intent(this, AbookReasonActivity.class);
        // Sends 1 to the fee-type screen only when type is 2, otherwise 0.
        intent.putExtra("type", type == 2 ? 1 : 0);
        this.startActivityForResult(intent, ACTION_REASON);

    }

    /**
     * The chosen date is kept only as stv_date's right text, and getABook reads it back from there
     * on save.
     */
    DialogUtils.CallBack dateCb=VALUE->{
        stv_date.setRightString(VALUE.toString());
    };

    void showDateDialog(){
        DialogUtils.showDataDialog(mContext,stv_date.getRightView(),type == 0 ? R.string.text_abook_receivable_date : R.string.text_abook_pay_date,0,null,null,dateCb);
    }

    /**
     * Shows two pickers, a count from 1 to 30 and a unit from ymd, preset to the current cycle.
     * Confirm sits on the negative button and cancel on the positive one, so the values are
     * committed only through the negative listener. Picking 3 and "月" shows "3月".
     */
    private void showHydropowerDlg() {

        View hptextview = LayoutInflater.from(this).inflate(R.layout.dlg_cycle, null);

        NumberPicker nb_number = hptextview.findViewById(R.id.nb_number);
        NumberPicker nb_ymd = hptextview.findViewById(R.id.nb_ymd);
        nb_number.setMaxValue(30);
        nb_number.setMinValue(1);
        nb_number.setValue(paymentNum);
        nb_ymd.setDisplayedValues(ymd);
        nb_ymd.setMinValue(0);
        nb_ymd.setMaxValue(ymd.length - 1);
        nb_ymd.setValue(AppUtils.ymdIndex(paymentPeriods));
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change only by scrolling.
        nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        new CustomDialog.Builder(this).setTitle(R.string.text_abook_paymentNum).setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                paymentNum = nb_number.getValue();
                paymentPeriods = ymd[nb_ymd.getValue()];
                stv_periods.setRightString(paymentNum + paymentPeriods);
            }
        }).setView(hptextview).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * The reminder day and time rows are shown only while the reminder switch is on.
     */
    private void setRemind(){
        ll_remind_day.setVisibility(isRemind ? View.VISIBLE : View.GONE);
        stv_remind_time.setVisibility(isRemind ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks run in order: an early return when AppUtils.isFastDoubleClick() is true, then
     * validation. An entity with no id is created and one with an id is updated.
     */
    private void saveOrUpdateAbook() {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        if (!this.validate()) {
            return;
        }

        // 保存账单
        if (TextUtils.isEmpty(accountBook.getId())) {
            addAbook();
        } else {
            updateAbook();
        }
    }

    /**
     * Stops at the first failure and shows a toast for it. The amount must be non-empty and
     * non-zero, so "0.00" is rejected. The fee-type text and the linked-customer text must both be
     * non-empty.
     */
    private boolean validate() {
        // 验证金额
        double money = StringUtils.toDouble(et_account.getEditeText().toString());
        if (StringUtils.isEmpty(et_account.getEditeText().toString()) || money == 0) {
            Tools.Toast_S(getString(R.string.error_abook_moneyempty));
            return false;
        }

        // 验证 费用类型
        if (TextUtils.isEmpty(tv_about_reason.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_reasonempty));
            return false;
        }

        //验证 关联人
        if (TextUtils.isEmpty(tv_about_house.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_costomerempty));
            return false;
        }

        return true;
    }

    /**
     * The server call runs first. On SUCCESS, the server's "FeeId" from the response content
     * becomes the entity id before the local save. If the local save fails, resultCode is
     * rewritten to "DbException" so the handler takes the error branch. The message uses what = 1.
     */
    private void addAbook() {
        showProcessDialog(null);
        final AccountBook aBook = getABook();
        new Thread(() -> {

            AppApi.AppApiResponse rs = AbookApi.addABook(aBook);
            if ("SUCCESS".equals(rs.resultCode)) {
                aBook.setId(AppUtils.getStrByJson(rs.content, "FeeId"));
                boolean bSave = AbookDao.save(aBook);
                if (!bSave) {
                    rs.resultCode = "DbException";
                }
            }

            Message msg = handler.obtainMessage(1);
            msg.obj = rs;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Same flow as addAbook, but it keeps the existing id, uses AbookDao.update and posts what =
     * 2.
     */
    private void updateAbook() {
        showProcessDialog(null);
        final AccountBook aBook = getABook();
        new Thread(() -> {

            AppApi.AppApiResponse rs = AbookApi.updateAbook(aBook);
            if ("SUCCESS".equals(rs.resultCode)) {
                boolean bResult = AbookDao.update(aBook);
                if (!bResult) {
                    rs.resultCode = "DbException";
                }
            }

            Message msg = handler.obtainMessage(2);
            msg.obj = rs;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * Writes the form into accountBook and returns that same object, so the later broadcast
     * carries the edited values. With type 1 and "50" entered, the stored money is "-50". The pay
     * date is the picked date plus the current time. With the reminder off, alertDay is -1, which
     * initData reads back as no reminder.
     */
    private AccountBook getABook() {
        AccountBook account = accountBook;
        if(type==0)
            account.setMoney(et_account.getEditeText().toString());// 金额
        else
            account.setMoney("-"+et_account.getEditeText().toString());// 金额
        account.setReason(tv_about_reason.getText().toString()); // 费用类型
        account.setRemark(et_remark.getText().toString());// 备注
        account.setPayDate(stv_date.getRightString() + " " + CalendarUtils.getCurrentHms());
        if (isRemind) {
            account.setAlertDay(abook_remind_day.getValue());
            account.setAlertHour(remindH);
            account.setAlertMinute(remindM);
        } else {
            account.setAlertDay(-1);
        }

        account.setRepeat(isRepeat ? 1 : 0);
        // Each save resets the entry to not posted and clears its posted date.
        account.setToAccount(0); //入账
        account.setToAccountDate("");
        account.setPayPeriodsNumber(paymentNum +"");//次数
        account.setPayPeriodsUnit(paymentPeriods);//周期

        return account;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled sub-activities leave the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_HOUSE:
                    abookAbout = (AbookAboutCustomerAdapter.AbookAbout) data.getSerializableExtra("abookAbout");
                    // Merges the picked house, room and tenant into accountBook, then rebuilds the
                    // label from it.
                    accountBook.getABookByAboutBook(abookAbout);
                    setAboutHouse();
                    break;
                case ACTION_REASON:
                    String reason = data.getStringExtra("reason");
                    tv_about_reason.setText(reason);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on the activity's thread, so the worker threads' messages are handled on the UI
     * thread, where dialogs and finish may be called.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed whatever the result; non-success responses, including
            // the local "DbException", go to handleError.
            closeProcessDialog();
            AppApi.AppApiResponse rs = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(rs.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // A create only announces the event. An update also sends the edited
                        // entity under "tempABook".
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd");
                        break;
                    case 2:
                        Intent updateintent = new Intent("brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate");
                        Bundle updateParam = new Bundle();
                        updateParam.putSerializable("tempABook", accountBook);
                        updateintent.putExtras(updateParam);
                        sendBroadcast(updateintent);
                        break;
                }

                // RESULT_OK is set and the activity closed only after both the server call and the
                // local write have succeeded.
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(rs);
            }
        }
    };
}
