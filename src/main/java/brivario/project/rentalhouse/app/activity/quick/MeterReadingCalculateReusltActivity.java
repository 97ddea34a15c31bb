/*
 * Displays the meter-reading fees worked out for one fee template across the rooms of a house,
 * then submits them. onCreate takes the house, reading date, room list and template from intent
 * extras, and initData inflates one row per room with nested rows for each customer's share.
 * Submitting runs on a worker thread. That thread caches the room list locally, sends it through
 * BillApi.meterReadingFee, parses any failed bills, writes the readings through BillFeeDao, and
 * posts the response to handler. With no failed bills the screen clears the cache and finishes.
 * Otherwise a dialog lists the affected customers and starts a data sync, and the sync broadcast
 * caught by Receiver closes the screen with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ErrBillsInfo;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class MeterReadingCalculateReusltActivity extends BaseActivity {

    LinearLayout ll_add;
    TextView tv_submit;

    House house;
    String readingDate;
    List<BillFeeDao.MeterReadingRoomItem> roomList;
    FeeTemplate feeTemplate;
    /**
     * uint holds the unit text that Config maps from the template's unit code, and it is appended
     * after the price; uintLast keeps the part after the first "/".
     */
    String uint = "";
    String uintLast = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_meter_reading_calculate_result);
        house = (House) getIntent().getSerializableExtra("house");
        readingDate = getIntent().getStringExtra("readingDate");
        roomList = (List<BillFeeDao.MeterReadingRoomItem>) getIntent().getSerializableExtra("roomList");
        feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        // feeTemplate is dereferenced here and again in initHead, so the caller must supply the
        // "feeTemplate" extra.
        uint = Config.getFeeTempUnit(feeTemplate.getFeeTempUnit());
        // For a unit such as "x/y" this yields "y"; an empty unit skips the split and leaves "".
        uintLast = StringUtils.isEmpty(uint) ? "" : uint.split("/")[1];

        // initHead must run before initData because initData adds rows to ll_add, which is looked
        // up in initHead.
        initHead();
        initData();
        // The receiver is registered at creation so that it catches the sync broadcast started
        // later from the error dialog.
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        tv_head_middle.setText("" + feeTemplate.getFeeTempName() + "明细");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    void initData() {
        // A null or empty room list leaves ll_add with no rows, but the submit button stays
        // active.
        if (roomList == null || roomList.size() <= 0)
            return;
        for (BillFeeDao.MeterReadingRoomItem item : roomList) {
            CreateItem(item);
        }

    }

    void CreateItem(final BillFeeDao.MeterReadingRoomItem item) {
        if (item == null) return;
        final View view = LayoutInflater.from(this).inflate(R.layout.item_quick_meter_reading_calculate_result, null);
        view.setTag(item);

        TextView tv_house_room = (TextView) view.findViewById(R.id.tv_house_room);
        TextView tv_reading_above = (TextView) view.findViewById(R.id.tv_reading_above);
        TextView tv_reading_now = (TextView) view.findViewById(R.id.tv_reading_now);
        TextView tv_differenceValue = (TextView) view.findViewById(R.id.tv_differenceValue);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);

        LinearLayout ll_look_detail = (LinearLayout) view.findViewById(R.id.ll_look_detail);
        ll_look_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets this room's item and the template, so it can show the
                // breakdown without querying again.
                Intent intent = new Intent(MeterReadingCalculateReusltActivity.this, MeterReadingCalculateResultDetailActivity.class);//MeterReadingCalculateReusltActivity--->MeterReadingCalculateResultDetailActivity
                intent.putExtra("result", item);
                intent.putExtra("feeTemplate", feeTemplate);
                startActivity(intent);
            }
        });

        LinearLayout ll_add_customer = (LinearLayout) view.findViewById(R.id.ll_add_customer);

        tv_house_room.setText(house.getHouseName() + "-" + item.roomName);
        tv_reading_above.setText(AppUtils.float2Str2(item.lastValue));
        tv_reading_now.setText(AppUtils.float2Str2(item.thisValue));
        // The difference is computed here rather than stored: last 120.5 and this 135 give 14.5.
        tv_differenceValue.setText(AppUtils.float2Str2(item.thisValue - item.lastValue));
        tv_price.setText(AppUtils.float2Str2(feeTemplate.getFeeTempPrice()) + uint);

        // The room total is the sum of the customers' FeeTempMoney shares, not price times
        // difference: shares of 30.0 and 20.5 show 50.5.
        double temp = 0;
        for (BillFeeDao.MeterReadingCustomerItem customerItem : item.customerItemList) {
            View view2 = LayoutInflater.from(this).inflate(R.layout.item_item_quick_meter_reading_calculate_result, null);
            TextView tv_customer_name = (TextView) view2.findViewById(R.id.tv_customer_name);
            TextView tv_customer_value = (TextView) view2.findViewById(R.id.tv_customer_value);
            tv_customer_name.setText(customerItem.name);
            tv_customer_value.setText(AppUtils.doble2Str2(customerItem.FeeTempMoney));
            ll_add_customer.addView(view2);

            temp += customerItem.FeeTempMoney;
        }

        tv_value.setText(AppUtils.float2Str2(temp));

        ll_add.addView(view);
    }

    /**
     * The worker thread in submit replaces this list, and handler reads its size; it stays empty
     * unless the server answered SUCCESS.
     */
    List<ErrBillsInfo> errBills = new ArrayList<ErrBillsInfo>();

    /*提交*/
    void submit() {
        // Rapid repeat taps are ignored so that two submission threads cannot send the same
        // readings.
        if (AppUtils.isFastDoubleClick()) return;
        showProcessDialog(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The readings are cached before the network call so they survive a failed submit;
                // the cache is cleared only on full success in handler.
                Config.setBeanInfo("readingList", roomList);//将抄表完的数据存到本地

                String synchroId = SynchroDataDao.getVersionByModelId(501);
                AppApi.AppApiResponse response =
                        BillApi.meterReadingFee(house.getId(), roomList, synchroId, readingDate);
                // Only a SUCCESS response gets ErrBills parsed and the local database written. If
                // BillFeeDao reports failure, resultCode becomes "DbException" and handler sends
                // the response to handleError.
                if ("SUCCESS".equals(response.resultCode)) {
                    errBills = new Gson().fromJson(
                            AppUtils.getStrByJson(response.content, "ErrBills"),
                            new TypeToken<List<ErrBillsInfo>>() {
                            }.getType());

                    boolean result = BillFeeDao.MeterReadingFee(roomList, readingDate);
                    if (!result) {
                        response.resultCode = "DbException";
                    }
                }
                // The response goes back through handler so the dialog and UI updates run on the
                // thread that created the activity rather than on this worker.
                Message m = handler.obtainMessage(2);
                m.obj = response;
                handler.sendMessage(m);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // A SUCCESS with an empty error list clears the cache, shows a toast and finishes.
                // Any failed bills keep the screen open and show the customer dialog.
                if (errBills.size() == 0) {
                    Config.setBeanInfo("readingList", null);
                    Toast.makeText(MeterReadingCalculateReusltActivity.this, "填充成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showSysDialog();
                }
            } else {
                handleError(response);
            }
        }
    };

    String tip = "抄表成功，但是这些租客的账单抄表失败了：\n";

    private void showSysDialog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The customer lookup runs off the UI thread, and only the finished dialog is
                // built through runOnUiThread.
                List<Customer> customers = CustomerDao.getCustomerByBills(errBills);
                // tip is reset before each build so that showing the dialog again does not append
                // the same customers twice.
                tip = "抄表成功，但是这些租客的账单抄表失败了：\n";
                for (Customer customer : customers) {
                    tip += getString(R.string.text_contact_line,
                            customer.room.getHouseName(), customer.room.getRoomName(), customer.getName()) + "\n";
                }

                MeterReadingCalculateReusltActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MaterialDialog dialog = new MaterialDialog.Builder(MeterReadingCalculateReusltActivity.this)
                                .title("提示")
                                .content(tip)
                                .positiveText("我知道了,刷新后重新抄表")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                        // This progress dialog stays open until the sync broadcast
                                        // reaches Receiver, which closes it.
                                        showProcessDialog("");
                                        //账单更新，同步之
                                        SynchroDataUtil.SynchroData();

                                    }
                                })
                                .show();
                    }
                });

            }
        }).start();

    }

    /*抄表有问题，刷新后重新抄*/
    private void fillAgain() {
        // RESULT_OK tells the calling screen that the data was resynchronised and the readings
        // should be taken again.
        setResult(RESULT_OK);
        finish();
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when registerReceiver actually created it.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the sync action does anything here: it closes the progress dialog and calls
            // fillAgain. Any other action falls through to default.
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    closeProcessDialog();
                    fillAgain();
                    break;
                default:
                    break;
            }
        }
    }

}
