/*
 * Loads the late-fee rule from the server on a background thread, shows its base choice,
 * percentage and free days for editing, and, when a bill arrives in the intent, recomputes a live
 * fee preview on every edit. The header button copies the edited values back into the rule, then
 * either asks the server to price that bill and stores the returned fee in the local bill record,
 * or passes the rule on to LateFeeListActivity. Edit listeners are attached only in setData, which
 * runs only after a successful load. A broadcast sent after a successful fill, caught by this
 * screen's own receiver, closes it.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.LateFee;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

/**
 * 计算违约金
 */
@ContentView(R.layout.activity_calc_late_fee)
public class CalcLateFeeActivity extends BaseFragmentActivity {
    @ViewInject(R.id.ll_base)
    private SingleSelectItem ll_base;
    @ViewInject(R.id.ll_late_fee)
    private SuperTextView ll_late_fee;

    @ViewInject(R.id.ll_calc_progress)
    private LinearLayout ll_calc_progress;
    @ViewInject(R.id.ll_calc_result)
    private LinearLayout ll_calc_result;

    @ViewInject(R.id.edit_percent)
    private DecimalLimit2EditText edit_percent;

    @ViewInject(R.id.view_free_days)
    private AddAndSubtractView view_free_days;

    @ViewInject(R.id.tv_late_days)
    private TextView tv_late_days;

    @ViewInject(R.id.tv_des)
    private TextView tv_des;
    @ViewInject(R.id.tv_base)
    private TextView tv_base;
    @ViewInject(R.id.tv_percent)
    private TextView tv_percent;
    @ViewInject(R.id.tv_fine_days)
    private TextView tv_fine_days;
    @ViewInject(R.id.tv_fine_money)
    private TextView tv_fine_money;

    private Context mContext;

    /**
     * Rule object: replaced by the server copy on load, and overwritten with the on-screen values
     * in actionLateFeeList before being sent or forwarded.
     */
    LateFee lateFee = new LateFee();
    /*0.租金，1.总计*/
    private int rentOrTotal = 0;
    /*比率*/
    private double percentage = 0;
    /*免收天数*/
    private int freeDays = 0;
    /*逾期天数*/
    private int lateDays = 0;
    /*基数*/
    private double baseMoney = 0;
    /*罚款天数*/
    private int fineDays;
    /*罚款金额*/
    private double lateFeeMoney = 0;
    private Bill bill;
    /**
     * Subtracted from the bill total when the base is the total; getDoubleExtra yields 0 when the
     * extra is absent.
     */
    private Double oldLateFeeMoney;

    /**
     * Indexed by rentOrTotal, so index 0 is the rent label and 1 the total label.
     */
    private String[] lateFeeSelects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        x.view().inject(this);
        // Null switches the screen into rule-only mode: no preview, and the header button forwards
        // the rule instead of filling a bill.
        bill = (Bill) getIntent().getSerializableExtra("bill");
        oldLateFeeMoney = getIntent().getDoubleExtra("oldLateFeeMoney", 0);
        initHead();

        /*0.租金，1.总计*/
        lateFeeSelects = mContext.getResources().getStringArray(R.array.lateFeeSelects);
        // Asynchronous, and setData only runs once the rule arrives.
        loadCalcRule();

        // Registered here and released in onDestroy.
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("计算违约金");
        ll_head_left.setOnClickListener((v) -> {
            finish();
        });
        btn_head_right.setText(bill != null ? "填充账单" : "下一步");
    }

    /**
     * 加载规则
     */
    private void loadCalcRule() {
        showProcessDialog(null);
        // The network call runs off the main thread; all view updates are posted back through
        // runOnUiThread.
        new Thread(() -> {
            AppApi.AppApiResponse response = BillApi.getLateFee();
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    lateFee = LateFee.objectFromData(AppUtils.getStrByJson(response.content, "LateFee"));
                    setData();
                } else {
                    // On failure the default LateFee stays and setData never runs, so no edit
                    // listeners are attached.
                    handleError(response);
                }
            });
        }).start();
    }

    private void setData() {
        /*0.租金，1.总计*/
        rentOrTotal = lateFee.getRentOrTotal();
        percentage = lateFee.getPercentage();
        freeDays = lateFee.getDaysLater();

        edit_percent.setText(AppUtils.doble2Str2(percentage));
        view_free_days.setValue(freeDays);

        ll_base.setRightString(lateFeeSelects[rentOrTotal]);
        // Preview rows and the formula text are shown only in bill mode; calcLateFee also returns
        // early without a bill.
        if (bill != null) {
            tv_late_days.setVisibility(View.VISIBLE);
            ll_late_fee.setVisibility(View.VISIBLE);
            ll_calc_progress.setVisibility(View.VISIBLE);
            ll_calc_result.setVisibility(View.VISIBLE);
            tv_des.setText("违约金=基数*比率*（逾期天数-免收天数)");
            calcLateFee();
        }

        // Attached after the initial setText so filling in the loaded percentage does not trigger
        // a recalculation through the watcher.
        edit_percent.addTextChangedListener(percentWatch);
        // Free days are cached in a field, whereas the percentage is read straight from the edit
        // field each time calcLateFee runs.
        view_free_days.setValueChange(integer -> {
            freeDays = integer;
            calcLateFee();
        });
    }


    @Event({R.id.btn_head_right, R.id.ll_base})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_base:
                DialogUtils.showListSelect(mContext, "请选择基数", lateFeeSelects,
                        null, (obj) -> {
                            // The dialog returns the chosen row index, which doubles as the
                            // rentOrTotal code.
                            rentOrTotal  = (int) obj;
                            ll_base.setRightString(lateFeeSelects[rentOrTotal]);
                            calcLateFee();
                        });
                break;
            case R.id.btn_head_right:
                actionLateFeeList();
                break;
            default:
                break;
        }

    }

    /**
     * 计算逾期费
     */
    private void calcLateFee() {
        if (bill == null) {
            return;
        }
        lateDays = bill.getLateDays();
        // A negative late-day count from the bill is treated as not late.
        if (lateDays < 0) {
            lateDays = 0;
        }
        tv_late_days.setText("逾期" + lateDays + "天");

        // Rent alone, or the bill total minus the late fee passed in, e.g. total 2300 with old fee
        // 100 gives base 2200.
        baseMoney = rentOrTotal == 0 ? bill.getRent() : bill.getTotalMeoney() - oldLateFeeMoney;

        // Free days are subtracted and the result is clamped at zero, so a bill within its grace
        // period costs nothing.
        fineDays = lateDays - freeDays;
        if (fineDays < 0) {
            fineDays = 0;
        }
        // Percentage is in percent: base 2000, 0.5, late 10, free 3 gives fineDays 7 and
        // 2000*0.5/100*7 = 70.
        lateFeeMoney = baseMoney * edit_percent.getDouble() / 100 * fineDays;
        // Guards against a negative result, for example from a negative base.
        if (lateFeeMoney <= 0) {
            lateFeeMoney = 0;
        }
        ll_late_fee.setRightString(AppUtils.doble2Str2(lateFeeMoney));

        tv_base.setText(AppUtils.doble2Str2(baseMoney));
        tv_percent.setText(edit_percent.getDouble() + "%");
        tv_fine_days.setText(fineDays + "");
        tv_fine_money.setText(AppUtils.doble2Str2(lateFeeMoney));
    }

    /**
     * 设置一些逾期费数据
     */
    private void actionLateFeeList() {
        lateFee.setRentOrTotal(rentOrTotal);
        lateFee.setPercentage(edit_percent.getDouble());
        // Free days are read back from the widget rather than the cached freeDays field.
        lateFee.setDaysLater(view_free_days.getValue());
        if (bill != null) {
            fillBill();
        } else {
            setLateFee();
        }
    }

    /**
     * 填充到账单
     */
    private void fillBill() {
        showProcessDialog(null);
        new Thread(() -> {
            // The server computes the authoritative fee for this bill id; the on-screen preview is
            // only an estimate.
            AppApi.AppApiResponse response = BillApi.calcLateFee(lateFee, bill.getId());
            if ("SUCCESS".equals(response.resultCode)) {
                LateFeeBill lateFeeBill = LateFeeBill.objectFromData(response.content.toString());
                // The server's amount replaces the previewed lateFeeMoney before the fee item is
                // built.
                lateFeeMoney = lateFeeBill.getLateFeeMoney();
                bill.setRemark(lateFeeBill.getRemark());
                BillFee billFee = getLateFee(lateFeeMoney);
                // A local save failure is recoded as "DbException" so the handler reports it as an
                // error instead of success.
                if (!BillDao.fillBillAndLateFee(bill, billFee)) {
                    response.resultCode = "DbException";
                }
            }
            // What code 2 is the only case the handler acts on besides error handling.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Builds the fee line attached to the current bill, using fee type 9 and the name shown.
     */
    private BillFee getLateFee(double lateFeeMoney) {
        BillFee billFee = new BillFee();
        billFee.setBillId(bill.getId());
        billFee.setFeeTempType(9);
        billFee.setFeeTempName("违约金");
        billFee.setFeeTempValue(lateFeeMoney);
        return  billFee;
    }

    /**
     * 设置一些逾期费数据
     */
    private void setLateFee() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lateFee", lateFee);
        // Rule-only mode: the edited rule is handed on in the bundle under "lateFee".
        startActivity(LateFeeListActivity.class, bundle);
    }

    TextWatcher percentWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the percentage reruns the preview, which itself reads the field's
            // current number.
            calcLateFee();
        }
    };

    /**
     * Constructed with the activity, so it processes messages on the main thread, where closing
     * the dialog and showing toasts are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 2:
                        Tools.Toast_S("填充成功");
                        // This activity's own receiver listens for this action and finishes,
                        // closing the screen after a successful fill.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet");
                        break;
                    default:
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    Receiver receiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if registerReceiver never ran.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    // A sync refresh closes the screen only in bill mode, since the bill it was
                    // opened with may have changed.
                    if (bill != null) {
                        finish();
                    }
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
