/*
 * Shows one smart meter passed in the intent extra "meterSmart". It reads the tenant fees linked
 * to that meter from the local database on a background thread, and lets the user open the replace
 * screen or delete the meter. Deletion calls the remote API and, only if that succeeds, removes
 * the local record. It then hands the result to the main-thread handler, which toasts, broadcasts
 * the deletion and closes the screen. A receiver registered in onCreate and unregistered in
 * onDestroy refreshes the shown code when a meter update broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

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
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_meter_smart_detail)
public class MeterSmartDetailActivity extends BaseFragmentActivity {
    private Context mContext = this;
    @ViewInject(R.id.tv_room_name)
    TextView tv_room_name;
    @ViewInject(R.id.tv_meter_code)
    TextView tv_meter_code;
    @ViewInject(R.id.tv_meter_name)
    TextView tv_meter_name;
    @ViewInject(R.id.stv_fee)
    SuperTextView stv_fee;
    @ViewInject(R.id.ll_about_customer)
    LinearLayout ll_about_customer;
    @ViewInject(R.id.tv_about_customer)
    TextView tv_about_customer;
    /**
     * Starts empty and is replaced as a whole by the loader thread; the UI-thread block reads it
     * only after that assignment.
     */
    List<BillFee> billFees = new ArrayList<>();
    MeterSmart meterSmart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must be read before initHead and initView, because both dereference meterSmart straight
        // away.
        meterSmart = (MeterSmart) getIntent().getSerializableExtra("meterSmart");
        initHead();
        initView();
        loadCustomer();
        registerReceiver();
    }

    @Override
    public void initHead(){
        super.initHead();
        // The title is the meter's fee name followed by a fixed "details" suffix.
        tv_head_middle.setText(meterSmart.getFeeName() +"详情");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView(){
        tv_room_name.setText(meterSmart.getHouseName() + "-" + meterSmart.getRoomName());
        tv_meter_code.setText(meterSmart.getCode());
        tv_meter_name.setText(meterSmart.getMeterName());
        stv_fee.setRightString(meterSmart.getFeeName());
    }

    private void loadCustomer(){
        new Thread(() -> {
            // The fees are looked up by room id and fee name, so any tenant bill in this room
            // carrying the same fee name counts as linked.
            billFees = BillFeeDao.getListByIdAndName(meterSmart.getRoomId(), meterSmart.getFeeName());
            runOnUiThread(() -> {
                // Builds a tenant label followed by each linked fee as "customer-template" plus a
                // space. For example, two fees give the label, then "A-water B-water ", ending
                // with a trailing space.
                String customerName = "租客：";
                for (BillFee billFee: billFees){
                    customerName += billFee.getCustomerName() + "-" + billFee.getFeeTempName() + " ";
                }
                tv_about_customer.setText(customerName);
                // The two views are exclusive: the tenant text shows when at least one fee is
                // linked, and ll_about_customer shows when none is.
                tv_about_customer.setVisibility(billFees.size() > 0 ? View.VISIBLE : View.GONE);
                ll_about_customer.setVisibility(billFees.size() > 0 ? View.GONE : View.VISIBLE);
            });
        }).start();
    }

    @Event({R.id.ll_head_left, R.id.tv_replace, R.id.tv_delete, R.id.iv_question})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_replace:
                actionReplace();
                break;
            case R.id.tv_delete:
                showDelDialog();
                break;
            case R.id.iv_question:
                showTipDialog();
                break;
        }
    }

    private void actionReplace(){
        Intent intent = new Intent(mContext, MeterSmartReplaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("meterSmart", meterSmart);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showTipDialog(){
        DialogUtils.showTipDialog(mContext, "提醒", "为什么无租客费用关联？\n" +
                "房号下面没有添加租客，或者已添加了租客但是租客账单中没有对应的抄表费用。\n\n怎么处理？\n添加租客或在租客账单中添加费用后，会自动关联上此智能表", null);
    }

    private void showDelDialog(){
        DialogUtils.showDelDialog(mContext, "删除提醒", "确定删除" + meterSmart.getFeeName() + "?",
                view -> delMeterSmart());
    }

    private void delMeterSmart(){
        new Thread(() -> {
            AppApi.AppApiResponse result = MeterReadingApi.meterSmartDel(meterSmart);
            // The local row is deleted only after the server reports SUCCESS. If the local delete
            // fails, resultCode is rewritten to "DbException", so the handler takes the error
            // path.
            if ("SUCCESS".equals(result.resultCode)){
                boolean isSuccess = MeterReadingDao.meterSmartDel(meterSmart);
                if (!isSuccess) result.resultCode = "DbException";
            }
            // The what value 3 marks a delete result; the handler acts on success only for this
            // value.
            Message msg = handler.obtainMessage(3);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs before the result is checked, so it happens for both success and error results.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // A result counts as success when resultCode is "SUCCESS" or the HTTP return code is
            // 200.
            if ("SUCCESS".equals(result.resultCode) || result.returnCode == HttpURLConnection.HTTP_OK) {
                if (msg.what == 3) {
                    Tools.Toast_S("删除成功");
                    // The deletion is broadcast before finish, so receivers registered for this
                    // action hear of it while the screen closes.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MeterSmartDel");
                    finish();
                }
            } else
                handleError(result);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached registerReceiver.
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;
    private void registerReceiver() {
        receiver = new Receiver();
        // Only the update action is registered, so onReceive sees just this one action.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd":
                    // Both the model and the label are updated, so a later replace or delete sends
                    // the new code.
                    meterSmart.setCode(intent.getStringExtra("code"));
                    tv_meter_code.setText(meterSmart.getCode());
                    break;
            }
        }
    }

}
