/*
 * Collects a new smart water or electricity meter for one room (its code, typed or scanned, a fee
 * name and a start reading) and saves it through the server API and then the local database.
 * onCreate reads the room and meter type from the intent, embeds a MeterChangeFragment that
 * supplies old-meter fee lines, and loads fee names on a background thread. Saving validates the
 * form, builds one MeterSmart and bills grouped from fee lines on a worker thread, then posts the
 * response to the handler. Scanning waits for a camera broadcast before the scanner activity
 * starts, and its result fills the code field.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.index.MeterChangeFragment;
import brivario.project.rentalhouse.app.utils.MeterReadingDialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

/**
 * xUtils inflates this layout, and the annotated views are injected in onCreate, so they are null
 * before that call.
 */
@ContentView(R.layout.activity_meter_smart_add)
public class MeterSmartAddActivity extends BaseFragmentActivity {
    @ViewInject(R.id.tv_room_name)
    TextView tv_room_name;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.stv_fee)
    SuperTextView stv_fee;
    @ViewInject(R.id.et_smart_value)
    DecimalLimit2EditText et_smart_value;
    /**
     * Created in initView and read by setSelFeeName, validate and getParamsBillFees, so it must
     * exist before the fee loader's UI callback runs.
     */
    MeterChangeFragment changeFragment;

    private Context mContext = this;
    /**
     * Replaced as a whole by the loader thread, so the picker dialog gets whichever list is
     * current when it is clicked.
     */
    List<KeyValueInfo> feeNames = new ArrayList<>();
    private String selFeeName;
    private Room room;
    /**
     * 0 means a water meter and any other value an electricity meter; it drives the title, the
     * default fee name and setMeterType, and a missing intent extra gives 0.
     */
    private int smartType;
    private String defFeeName;
    public final static int REQUEST_CODE_SCANNER = 0;

    private List<MeterSmart> meterSmarts = new ArrayList<>();
    private List<Bill> bills = new ArrayList<>();

    /**
     * Every message closes the progress dialog. Success is a "SUCCESS" resultCode or returnCode
     * 200, and only what == 1, sent by smartAdd, broadcasts the add and closes the screen.
     * Anything else goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode) || response.returnCode == 200) {
                if (msg.what == 1) {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd");
                    finish();
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView dereferences room at once, so the intent must carry it.
        room = (Room) getIntent().getSerializableExtra("room");
        smartType = getIntent().getIntExtra("smartType", 0);

        defFeeName = smartType == 0 ? "水费" : "电费";
        initHead();
        initView();
        // Runs after initView because its UI callback calls changeFragment.
        loadFee();
        registerReceiver();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(smartType == 0 ? "添加智能水表" : "添加智能电表");
        btn_head_right.setText("保存");
    }

    private void initView() {
        tv_room_name.setText(room.getRoomName());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        changeFragment = MeterChangeFragment.newInstance(room.getId());
        transaction.add(R.id.fl_container, changeFragment).commit();
    }

    private void loadFee() {
        new Thread(() -> {
            // The DAO query runs off the main thread, and the list it returns is read only after
            // runOnUiThread hands control back.
            feeNames = BillFeeDao.getFeeNamesById(room.getId(), defFeeName);
            runOnUiThread(() -> {
                setSelFeeName();
            });
        }).start();
    }

    /**
     * Takes the first enabled entry and marks it checked; for entries disabled A, enabled B and
     * enabled C it picks B. If none is enabled, selFeeName stays empty, a hint is shown, and
     * validate blocks saving.
     */
    private void setSelFeeName() {
        for (KeyValueInfo kv : feeNames) {
            if (kv.isEnable()) {
                selFeeName = kv.value.toString();
                kv.setChecked(true);
                break;
            }
        }
        if (TextUtils.isEmpty(selFeeName)) {
            stv_fee.setRightHint("请选择费用");
        } else {
            stv_fee.setRightString(selFeeName);
        }
        changeFragment.setFeeName(selFeeName);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.stv_fee, R.id.iv_scan})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                smartAdd();
                break;
            case R.id.stv_fee:
                // A choice updates both the label and the fragment, so the fragment's fee lines
                // use the same fee name.
                MeterReadingDialogUtils.showSmartFeeSelect(mContext, R.string.head_select_feetemp, feeNames, o -> {
                    selFeeName = ((KeyValueInfo) o).value.toString();
                    stv_fee.setRightString(selFeeName);
                    changeFragment.setFeeName(selFeeName);
                });
                break;
            case R.id.iv_scan:
                requestCamera();
                break;
        }
    }

    private boolean isScan;
    private void requestCamera() {
        // The flag makes only the next CAMERA broadcast after this request open the scanner; the
        // receiver clears it.
        isScan = true;
        PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CAMERA);
    }

    private void actionScan() {
        Intent intent = new Intent(mContext, MeterSmartScanActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCANNER);
    }

    private void smartAdd() {
        if (!validate()) return;
        // Runs on the UI thread and clears both lists first, so each tap on save builds them again
        // instead of adding to them.
        getMeterSmarts();
        new Thread(() -> {
            getParamsBillFees();
            AppApi.AppApiResponse response = MeterReadingApi.meterSmartAdd(meterSmarts, bills);
            // Only a "SUCCESS" reply is parsed back into meterSmarts and written locally; if the
            // local write fails, resultCode becomes "DbException" before the handler sees it.
            if ("SUCCESS".equals(response.resultCode)) {
                MeterReadingApi.parseSmart(response.content.toString(), meterSmarts);
                if (!MeterReadingDao.meterSmartAdd(meterSmarts, bills)) {
                    response.resultCode = "DbException";
                }
            }
            Message msgObj = handler.obtainMessage(1);
            msgObj.obj = response;
            handler.sendMessage(msgObj);
        }).start();
    }

    private boolean validate() {
        if (TextUtils.isEmpty(et_code.getText())) {
            Tools.Toast_S("请输入" + defFeeName + "编号");
            return false;
        }

        if (TextUtils.isEmpty(selFeeName)) {
            Tools.Toast_S("请添加相关费用");
            return false;
        }
        return changeFragment.validate();
    }

    private void getMeterSmarts() {
        meterSmarts.clear();
        bills.clear();
        MeterSmart meterSmart = new MeterSmart();
        MeterSmartBind meterSmartBind = new MeterSmartBind();

        meterSmart.setHouseId(room.getHouseId());
        meterSmart.setHouseName(room.getHouseName());
        meterSmart.setRoomName(room.getRoomName());
        meterSmart.setCode(et_code.getText().toString());
        meterSmart.setMeterType(smartType);

        meterSmartBind.setRoomId(room.getId());
        meterSmartBind.setFeeTempName(selFeeName);
        meterSmart.setMeterSmartBind(meterSmartBind);
        meterSmarts.add(meterSmart);
    }

    /**
     * For each changed fee, every stored line of its bill is loaded, then one settlement copy per
     * changed fee is appended, the new reading is filled in, and the lines are grouped into bills.
     * For example, one changed fee on bill 7 that has 3 stored lines gives 4 lines in one Bill
     * with id 7.
     */
    private void getParamsBillFees() {
        List<BillFee> billFees = new ArrayList<>();
        List<BillFee> billFeeChanges = changeFragment.getBillFees();
        for (BillFee bf : billFeeChanges) {
            billFees.addAll(BillFeeDao.getListByBillId(bf.getBillId()));
        }
        billFees.addAll(getCleanBillFees(billFeeChanges));
        changeSmartBill(billFeeChanges, billFees);
        getBillArr(billFees);
    }

    private List<BillFee> getCleanBillFees(List<BillFee> billFeeList) {
        List<BillFee> result = new ArrayList<>();
        for (BillFee bf : billFeeList) {
            BillFee billFee = bf.copyBillFee();
            // With feeTempId 0 and type 9 the copy stands apart from the template fees, and its
            // name gets the old-meter settlement prefix.
            billFee.setFeeTempId(0);
            billFee.setBillId(bf.getBillId());
            billFee.setFeeTempType(9);
            billFee.setFeeTempName("旧表结算-" + bf.getFeeTempName());
            result.add(billFee);
        }
        return result;
    }

    private void changeSmartBill(List<BillFee> billFeeChanges, List<BillFee> billFees) {
        for (BillFee smartFee : billFeeChanges) {
            for (BillFee bill : billFees) {
                // Matches on feeTempId across all loaded lines and sets both this and last value
                // to the typed start reading, so 125.5 gives 125.5 for both.
                if (smartFee.getFeeTempId() == bill.getFeeTempId()) {
                    // 填入读表止码
                    bill.setReadingDate(smartFee.getReadingDate());
                    bill.setFeeTempThisValue(et_smart_value.getDouble());
                    bill.setFeeTempLastValue(et_smart_value.getDouble());
                    bill.setReadingDate("");
                }
            }
        }
    }

    // 生成账单数组，只填入id，并非完整的账单
    private void getBillArr(List<BillFee> billFees) {
        // Grouping by bill id keeps the bills list in first-seen order and puts each line under
        // its own bill; keys are compared by equals on whatever getBillId returns.
        Map<Object, Bill> billMap = new HashMap<>();
        for (BillFee bf : billFees) {
            Bill bill = billMap.get(bf.getBillId());
            if (bill == null) {
                bill = new Bill();
                bill.billFeeList = new ArrayList<>();
                bill.setId(bf.getBillId());
                billMap.put(bf.getBillId(), bill);
                bills.add(bill);
            }
            bill.billFeeList.add(bf);
        }
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only once registerReceiver has run in onCreate.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CAMERA");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled scan returns early, and of OK results only result_type 1 from the scanner
        // request fills the code; other types are ignored.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCANNER) {
                if (intent == null) return;
                Bundle bundle = intent.getExtras();
                if (bundle == null) return;
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    et_code.setText(result);
                }
            }
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // The progress dialog is closed for any received action, before the action is checked.
            closeProcessDialog();
            switch (intentAction) {
                case "brivario.project.rentalhouse.app.utils.CAMERA":
                    if (isScan) {
                        actionScan();
                        isScan = false;
                    }
                    break;
            }
        }
    }
}
