/*
 * Records a meter replacement on a bill passed in the intent, together with its customer and
 * house. Only the bill's fees of type 1 are offered. The charge for the chosen fee is recalculated
 * live from the entered reading. On save, the code appends an old-meter settlement fee and a
 * remark to the bill and resets the chosen fee to the new meter's starting reading. It then
 * uploads the bill and updates the local database on a worker thread. The handler then either
 * broadcasts the update and closes, or undoes every change made to the bill in memory.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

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
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.utils.MeterReadingDialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

@ContentView(R.layout.activity_meter_change)
public class MeterChangeActivity extends BaseFragmentActivity {
    @ViewInject(R.id.et_new_value)
    DecimalLimit2EditText et_new_value;
    @ViewInject(R.id.tv_last_value)
    TextView tv_last_value;
    @ViewInject(R.id.tv_old_meter)
    TextView tv_old_meter;
    @ViewInject(R.id.et_this_value)
    DecimalLimit2EditText et_this_value;
    @ViewInject(R.id.tv_money)
    TextView tv_money;
    @ViewInject(R.id.stv_fee)
    SuperTextView stv_fee;
    BillFee billFee;
    private Bill bill;
    private List<BillFee> billFees = new ArrayList<>();
    private BillFee settleFee;
    private BillFee backupFee;
    private String oldRemark;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        house = (House) getIntent().getSerializableExtra("house");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        bill = (Bill) getIntent().getSerializableExtra("bill");
        // If any intent extra is missing, the activity closes here, before later code dereferences
        // these fields.
        if (bill == null || customer == null || house == null) {
            finish();
            return;
        }
        getBillFess();
        initHead();
        initView();
    }

    /**
     * Copies the type-1 fees from bill.billFeeList into billFees and keeps their order; initView
     * relies on at least one such fee existing.
     */
    private void getBillFess() {
        for (BillFee billFee : bill.billFeeList) {
            if (billFee.getFeeTempType() == 1) {
                billFees.add(billFee);
            }
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("换表");
        btn_head_right.setText("保存");
    }

    private void initView() {
        // Starts with the first type-1 fee; choosing from the stv_fee dialog replaces this field
        // later.
        billFee = billFees.get(0);
        et_this_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher reads the outer billFee field at call time, so edits always go to
                // whichever fee is currently selected. Empty text keeps the stored reading but
                // still recalculates.
                if (!TextUtils.isEmpty(editable.toString()))
                    billFee.setFeeTempThisValue(AppUtils.str2Float2(editable.toString()));
                calculateMoney(billFee, et_this_value, tv_money);
            }
        });
        showOldFee();
    }

    /**
     * Example: last 100, this 150, price 2 gives feeCount 50 and totalMoney 100. With 4 sharing
     * equally, price is 25. With 2 total customers, the shown amount is 50.00. A share count of 0
     * leaves price at 0, and feeCount of 0 or less shows 0.00. The amount is written back as the
     * fee value so the saved bill carries it.
     */
    void calculateMoney(BillFee billFee, DecimalLimit2EditText thisValue, TextView money) {
        double feeCount = thisValue.getDouble() - billFee.getFeeTempLastValue();
        double totalMoney = feeCount * billFee.getFeeTempPrice();
        double price = 0;
        if (billFee.RoomCustomerShareequally > 0) {
            price = totalMoney / billFee.RoomCustomerShareequally;
        }
        String strPrice = "0.00";
        if (feeCount > 0) {
            strPrice = AppUtils.doble2Str2(price * customer.getTotalCustomer());
        }
        money.setText(strPrice + "元");
        billFee.setFeeTempValue(AppUtils.str2Float2(strPrice));
    }

    String feeName;

    private void showOldFee() {
        feeName = billFee.getFeeTempName();
        stv_fee.setRightString(feeName);
        tv_old_meter.setText("结算旧表"+feeName);
        // Setting this text fires the watcher, which stores the reading and recalculates before
        // the explicit call below.
        et_this_value.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        tv_last_value.setText("上期读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()));
        calculateMoney(billFee, et_this_value, tv_money);
    }

    private House house;

    private Customer customer;

    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.stv_fee})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:// 换表，保存
                meterChange();
                break;
            case R.id.stv_fee:
                MeterReadingDialogUtils.showChangeFeeSelect(mContext, R.string.head_select_feetemp,
                        billFees, feeName, new MeterReadingDialogUtils.CallBack() {
                            @Override
                            public void callBack(Object billFee) {
                                // Swaps the selected fee; showOldFee then refreshes every field
                                // from it.
                                MeterChangeActivity.this.billFee = (BillFee) billFee;
                                showOldFee();
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void meterChange() {
        // A new reading below the last one is rejected before anything in the bill is modified.
        if (billFee.getFeeTempLastValue() > billFee.getFeeTempThisValue()) {
            Tools.Toast_S("本期表读数不能小于上期表读数");
            return;
        }
        // The settlement copy is taken before the readings are reset, so it keeps the old meter's
        // readings and computed amount.
        settleFee = getCleanBillFee();
        bill.billFeeList.add(settleFee);
        // The old remark and a copy of the fee are kept so restoreBill can undo these edits if
        // saving fails.
        oldRemark = bill.getRemark();
        backupFee = billFee.copyBillFee();
        // Must run before the readings are overwritten, since the remark quotes the old meter's
        // last and this readings.
        getRemark();
        // Both readings equal the new meter's start value, so the chosen fee begins with zero
        // usage and zero amount.
        billFee.setFeeTempThisValue(et_new_value.getDouble());
        billFee.setFeeTempLastValue(et_new_value.getDouble());
        billFee.setFeeTempValue(0);
        showProcessDialog(null);
        // Network and database work stay off the main thread. A local database failure rewrites
        // the result code so the handler treats it as a failure.
        new Thread(() -> {
            AppApi.AppApiResponse response = BillApi.updateBill(bill);
            if ("SUCCESS".equals(response.resultCode)) {
                BillApi.BillApiResult result = BillApi.parseBill(response.content.toString(), false);
                List<FeeTemplate> feeTemplates = result.feeTemplateList;
                List<HouseBillTemplate> billTemplates = result.houseBillTemplateList;
                boolean updateBill = BillDao.update(bill, feeTemplates, house, billTemplates);
                if (!updateBill) {
                    response.resultCode = "DbException";
                }
            }
            // The message code 2 tells the handler that a bill update was attempted.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    private void getRemark() {
        // A newline separates the new line from any existing remark; an empty or null remark gets
        // no leading newline.
        StringBuffer buffer = new StringBuffer(TextUtils.isEmpty(bill.getRemark()) ? "" : (bill.getRemark() + "\n"));
        buffer.append("换" + billFee.getFeeTempName() + "表，旧表读数" + AppUtils.doble2Str2(billFee.getFeeTempLastValue()) + "~" +
                AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        bill.setRemark(buffer.toString());
    }

    private void restoreBill() {
        // Removes the settlement fee added in meterChange and restores the remark and the chosen
        // fee's three saved values.
        bill.billFeeList.remove(settleFee);
        bill.setRemark(oldRemark);
        billFee.setFeeTempThisValue(backupFee.getFeeTempThisValue());
        billFee.setFeeTempLastValue(backupFee.getFeeTempLastValue());
        billFee.setFeeTempValue(backupFee.getFeeTempValue());
    }

    private BillFee getCleanBillFee() {
        // The copy gets id 0 and type 9 (the old-meter settlement), and its name is prefixed,
        // while the bill id stays the same.
        BillFee clean = billFee.copyBillFee();
        clean.setFeeTempId(0);
        clean.setBillId(billFee.getBillId());
        clean.setFeeTempType(9); // 旧表结算
        clean.setFeeTempName("旧表结算-" + billFee.getFeeTempName());
        return clean;
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there and may
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success the update broadcast is sent before closing. Any other result rolls back
            // the bill before the error is shown.
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 2) {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillUpdate");
                }
                finish();
            } else {
                restoreBill();
                handleError(response);
            }
        }

    };
}
