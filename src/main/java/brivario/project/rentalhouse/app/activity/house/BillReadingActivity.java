/*
 * Lets the user enter this period's meter readings for the fee items of one room's bill. The Bill
 * and Customer come in through the intent, and only the fee items of type 1 are listed.
 * Smart-meter readings are fetched in the background to prefill them, and the user edits each
 * value with the base class's keyboard. On save, every reading is checked against last period and
 * rounded up if the integer switch is on. The readings are then uploaded with BillApi and written
 * locally with BillFeeDao, and the Handler turns the result into a broadcast and closes the page,
 * or shows an error.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BaseKeyBoardActivity;
import brivario.project.rentalhouse.app.adapter.BillReadingAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 账单单张抄表详情页（一间房账单）
 */
@ContentView(R.layout.activity_bill_reading)
public class BillReadingActivity extends BaseKeyBoardActivity<BillFee> {

    /**
     * Whether readings are rounded up to whole numbers; save stores its state in Config, and
     * initView restores it next time.
     */
    @ViewInject(R.id.tv_reading_Integer)
    SuperTextView tv_reading_Integer;//是否开启取整数读表
    @ViewInject(R.id.tv_reading_date)
    SuperTextView tv_reading_date;//抄表日期
    /**
     * Footer row under the list that names the fees filled from smart meters.
     */
    TextView tv_foot;
    BillReadingAdapter adapter;
    /**
     * The fee item currently selected, set by changeStatus and changeThisValue.
     */
    BillFee billFee;
    Bill bill;//传递过来的bill
    Customer customer;
    private Context context = this;

    /**
     * Created on the main thread as a field, so handleMessage runs on the UI thread and may touch
     * views after the save thread posts its result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // A local database failure in save rewrites resultCode to "DbException", so it lands
            // in the error branch even though the server accepted the readings.
            if ("SUCCESS".equals(result.resultCode)) {
                Intent broadcast = new Intent("brivario.project.rentalhouse.app.common.Constants.BillUpdate");
                broadcast.putExtra("showSendAgain", 1);
                sendBroadcast(broadcast);
                finish();
            } else {
                String errorCode = AppUtils.getStrByJson(result.content, "Result");
                // The server's Result field marks fee templates that are older than the server's,
                // so the user is sent to re-sync instead of seeing the generic error.
                if (errorCode.equals("BILL_FEETEMPNOTSYNC")) {
                    DialogUtils.showTipDialogNotOutside(mContext, getString(R.string.dlg_custom_title), "抄表失败，数据不是最新的，请刷新数据后重新抄表",
                            R.string.dlg_custom_btn, o -> {
                                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
                                SynchroDataUtil.SynchroData();
                            });
                } else {
                    handleError(result);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        bill = (Bill) getIntent().getSerializableExtra("bill");
        customer = (Customer) getIntent().getSerializableExtra("customer");//得到账单的客户信息
        // Both extras are required; finishing here returns before any view setup or receiver
        // registration.
        if (bill == null || customer == null) {
            this.finish();
            return;
        }
        // Order matters: initBillFees fills datas before initView builds the adapter over it, and
        // loadSamrtReading needs that adapter and tv_foot.
        initHead();
        initBillFees();
        initKeyBoardView();
        initView();
        loadSamrtReading();
        registeRefreshReceiver();
        registerReceiver();
    }

    @Override
    public void changeThisValue(double value) {
        // position is the index last chosen by an item click; the typed value goes into that fee,
        // and isChange flags it as edited.
        billFee = datas.get(position);
        billFee.setFeeTempThisValue(value);
        billFee.isChange = true;
        adapter.notifyItemChanged(position);
    }

    @Override
    public void changeStatus(int _position) {
        // Keeps a single selection: every fee is unchecked and its isChange cleared before only
        // the chosen one is checked again.
        billFee = datas.get(_position);
        for (BillFee fee : datas) {
            fee.setChecked(false);
            fee.isChange = false;
        }
        billFee.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void opComplete() {
        // Finishing on the keyboard saves the whole page.
        save();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bill_reading);
        Drawable drawableRight = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);
        // setCompoundDrawables draws nothing unless bounds are set, so they take the drawable's
        // own minimum size.
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        btn_head_right.setCompoundDrawables(null, null, drawableRight, null);
    }

    private void initBillFees() {//筛选出来显示抄表的billFee
        // datas holds the same BillFee objects as bill.billFeeList, so edits made here also change
        // the bill's entries.
        for (BillFee fee : bill.billFeeList) {
            if (fee.getFeeTempType() == 1) {
                datas.add(fee);
            }
        }
    }

    public void initView() {//初始化recycleView
        keyboardView.setPreRoomStr("上一个");
        keyboardView.setNextRoomStr("下一个");
        tv_reading_date.setRightString(CalendarUtils.getCurrentDate());
        rv_datas.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        adapter = new BillReadingAdapter(datas, customer);
        rv_datas.setAdapter(adapter);
        getFootView();
        adapter.addFooterView(tv_foot);
        // A row tap makes it the current row, selects it and opens the keyboard for it.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            this.position = position;
            changeStatus(this.position);
            if (billFee != null) {
                billFee.setChecked(true);
                showKeyBoard();
            }
        });
        adapter.setOnItemChildClickListener((adapter12, view, position) -> {
            // A tap on a row's child view opens the usage calculation detail for that fee.
            actionLook(datas.get(position));
        });
        // The switch only changes how the adapter shows values; the stored readings are rounded
        // later, in checkBillFees.
        tv_reading_Integer.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            tv_reading_Integer.setSwitchIsChecked(isChecked);
            adapter.isInteger(isChecked);
        });
        // The saved preference is applied after the listener is attached.
        tv_reading_Integer.setSwitchIsChecked(Config.getReadingInteger());
    }

    private void getFootView() {
        tv_foot = new TextView(mContext);
        // One line with a trailing ellipsis, padded 16dp left and right and 5dp on top.
        tv_foot.setLines(1);
        tv_foot.setEllipsize(TextUtils.TruncateAt.END);
        tv_foot.setPadding(Tools.dip2px(mContext, 16), Tools.dip2px(mContext, 5), Tools.dip2px(mContext, 16), 0);
    }

    private void actionLook(BillFee fee) {//查看度数计算详情
        // The detail is refused while usage would be negative, for example last 120 and this 110.
        if (fee.getFeeTempLastValue() > fee.getFeeTempThisValue()) {
            Toast.makeText(this, fee.getFeeTempName() + "的本期表读数不能小于上期表读数", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, FeeCalculateDetailActivity.class);
        // The room's sharing setting and the customer head count go with the fee so the detail
        // page can split the cost.
        intent.putExtra("RoomCustomerShareequally", fee.RoomCustomerShareequally);
        intent.putExtra("CustomerTotal", customer.getTotalCustomer());
        intent.putExtra("billFee", fee);
        startActivity(intent);
    }
    //获取智能表度数

    private void loadSamrtReading() {
        // The request runs off the main thread, and the result is applied inside runOnUiThread
        // because it updates the list and footer.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse result = MeterReadingApi.getBillReading(bill.getId());
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(result.resultCode)) {
                    String data = AppUtils.getStrByJson(result.content, "List");
                    // The response's "List" field is parsed as JSON into MeterSmartNew records.
                    List<MeterSmartNew> meterSmartNews = new Gson().fromJson(data, new TypeToken<List<MeterSmartNew>>() {
                    }.getType());
                    readingFill(meterSmartNews);
                } else {
                    handleError(result);
                }
            });
        }).start();
    }

    private void readingFill(List<MeterSmartNew> readingMeters) {
        String readingFeeName = "";
        for (MeterSmartNew rm : readingMeters) {
            for (BillFee fee : datas) {
                // A reading is matched to a fee by fee template id; a new value of -1 means no
                // reading, and such entries leave the fee untouched.
                if (fee.getFeeTempId() == rm.getFeeTempId() && rm.getNewValue() != -1) {
                    fee.setFeeTempThisValue(rm.getNewValue());
                    readingFeeName += fee.getFeeTempName() + "、";
                }
            }
        }
        if (!TextUtils.isEmpty(readingFeeName)) {
            // Drops the trailing "、" separator, so "A、B、" becomes "A、B已获取智能表读数".
            readingFeeName = readingFeeName.substring(0, readingFeeName.length() - 1) + "已获取智能表读数";
            tv_foot.setText(readingFeeName);
        }
        // Refreshes the whole list, since any number of rows may have changed.
        adapter.notifyDataSetChanged();
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_reading_date})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.btn_head_right:
                // The header's right button works the flashlight, so it first needs the camera
                // permission.
                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CAMERA);
                break;
            case R.id.tv_reading_date:
                // The picker writes the chosen date into the date row, and save sends that text as
                // the reading date.
                DialogUtils.showDataDialog(context, tv_reading_date.getRightView(), "抄表日期", 0, null, null, null);
                break;
        }
    }

    /**
     * 保存
     */
    public void save() {
        // A second tap that comes too quickly after the first is dropped, so the same readings are
        // not uploaded twice.
        boolean flag = AppUtils.isFastDoubleClick();
        if (flag) {
            return;
        }
        // checkBillFees may round the stored values in place before they are uploaded.
        if (!checkBillFees()) return;
        Config.setReadingInteger(tv_reading_Integer.getSwitchIsChecked());//记忆是否开启取整数读表
        showProcessDialog(null);
        new Thread(() -> {
            // The synchronization version stored for model id 501 is sent with the readings.
            String meterVersion = SynchroDataDao.getVersionByModelId(501);
            // The server is updated first, and the local database only after the server reports
            // SUCCESS.
            AppApi.AppApiResponse appApiResponse = BillApi.meterReadingFeeOne(customer, bill.getId(), datas, meterVersion, tv_reading_date.getRightString());
            boolean isOK = true;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                isOK = BillFeeDao.MeterReadingOne(datas, bill, tv_reading_date.getRightString());
                if (!isOK) appApiResponse.resultCode = "DbException";
            }
            // The handler ignores the message code and reads only obj.
            Message msg = handler.obtainMessage(2);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Validates every fee before changing any, then rounds up in a second pass. For example, last
     * 100 and this 99.3 with the switch on gives ceil 100, which passes and is stored as 100; with
     * the switch off, 99.3 fails.
     */
    public boolean checkBillFees() {//判断本期是否小于上期
        for (int i = 0; i < datas.size(); i++) {
            BillFee feeCheck = datas.get(i);
            double thisValue;
            if (tv_reading_Integer.getSwitchIsChecked()) {
                thisValue = Math.ceil(feeCheck.getFeeTempThisValue());
            } else {
                thisValue = feeCheck.getFeeTempThisValue();

            }
            if (feeCheck.getFeeTempLastValue() > thisValue) {
                Toast.makeText(this, feeCheck.getFeeTempName() + "的本期表读数不能小于上期表读数", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (tv_reading_Integer.getSwitchIsChecked()) {//本期度数取整
            for (int i = 0; i < datas.size(); i++) {
                BillFee feeCheck = datas.get(i);
                double thisValue = Math.ceil(feeCheck.getFeeTempThisValue());
                feeCheck.setFeeTempThisValue(thisValue);
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is still null if onCreate finished early.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * Serializable holder for one fee's calculation inputs and result, so it can be passed in
     * Intent extras.
     */
    public static class BillCalculateCostsResult implements Serializable {
        public String readingName;//抄表名称
        public double univalent;//抄表单价
        public double nowReadingValue;//本期表读数
        public double aboveReadingValue;//上期表读数
        public double costValue;//抄表费用
        public boolean show;
        public String costId;//费用ID
        public String costName;//费用名称
        public int roomTotalPeople;//设置平摊的人数
        public int customerTotalPeople;//租客合计人数
    }

    //闪光灯打开关闭
    Receiver receiver = null;

    /**
     * Registers the receiver through the base class helper for the camera broadcast action.
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CAMERA");
    }

    /**
     * 功能描述 : 广播接收者
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.CAMERA":
                    lightSet();
                    break;
                default:
                    break;
            }
        }
    }

}
