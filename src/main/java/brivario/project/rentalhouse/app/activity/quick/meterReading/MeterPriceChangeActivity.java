/*
 * Lets the user edit, for every room of one house, the price of one fee template, then save the
 * result to the server. onCreate reads the house and template from the intent and fills the list
 * from BillFeeDao on a worker thread. While the integer switch is off, the price field writes one
 * price into every row. While it is on, the user edits rows one at a time with the shared
 * keyboard. Save posts the rows, the edited fee name and the unit from a worker thread to the
 * handler. On success it starts a data sync, and the screen closes when the SYNCHRODATA broadcast
 * arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.MeterPriceChangeAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

@ContentView(R.layout.activity_quick_meter_price_change)
public class MeterPriceChangeActivity extends BaseKeyBoardActivity<MeterPrice> {
    private Context mContext = this;
    /**
     * Indexed by unit, so it must hold at least three entries, indices 0 to 2.
     */
    private String[] units = Config.getFeeTempUnits();//单位
    private int unit; //单位
    MeterPriceChangeAdapter mAdapter;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.tv_fee_temp_unit)
    TextView tv_fee_temp_unit;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    @ViewInject(R.id.ll_loading)
    View ll_loading;
    @ViewInject(R.id.sw_integer)
    AppCompatCheckBox sw_integer;
    @ViewInject(R.id.et_new_price)
    DecimalLimit2EditText et_new_price;
    @ViewInject(R.id.et_fee_name)
    EditText et_fee_name;
    /**
     * Read from the intent before initHead runs, because initHead and initView use it directly.
     */
    FeeTemplate feeTemplate;
    /**
     * Row last selected through changeStatus or changeThisValue; the item click listener relies on
     * it being set.
     */
    private MeterPrice meterPrice;
    House house;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras must be read before initHead, initView and loadData, which use house and
        // feeTemplate without null checks.
        this.house = (House) getIntent().getSerializableExtra("house");
        this.feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        x.view().inject(this);
        initHead();
        initView();
        loadData();
        registeRefreshReceiver();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(this.feeTemplate.getFeeTempName());
        ll_head_left.setOnClickListener(onClickListener);
        tv_save.setOnClickListener(onClickListener);
    }

    private void initView() {
        et_fee_name.setText(feeTemplate.getFeeTempName());
        tv_fee_temp_unit.setVisibility(feeTemplate.getFeeTempType() == 1 ? View.VISIBLE : View.GONE);
        unit = feeTemplate.getFeeTempUnit();
        // A stored unit outside 0 to 2 would index past units, so it falls back to 0.
        if (unit < 0 || unit > 2) {
            unit = 0;
        }
        tv_fee_temp_unit.setText(units[unit]);
        // Each tap moves to the next unit and wraps from 2 back to 0. For example, 1 becomes 2,
        // then 2 is set to -1 and pre-incremented to 0.
        tv_fee_temp_unit.setOnClickListener(v -> {
            if (unit == 2 || unit == 99) {
                unit = -1;
            }
            tv_fee_temp_unit.setText(units[++unit]);
        });
        initKeyBoardView();
        keyboardView.setKBCompleteStr("完成");
        initAdapter();
        // Checked means rows are edited one at a time and the batch price field is locked. Every
        // row then goes back to its old price, so no batch value remains.
        sw_integer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            et_new_price.setEnabled(!isChecked);
            et_new_price.setTextColor(isChecked ? CommonUtils.getColor(R.color.text_item_subtitle_color) : CommonUtils.getColor(R.color.main_color));
            mAdapter.setCanEdit(isChecked);
            if (isChecked) {
                Tools.hideInput(mContext, sw_integer);
                for (MeterPrice meter : datas) {
                    meter.newPrice = meter.oldPrice;
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Leaving single-row mode puts a non-zero batch price back onto every row. A zero
                // or empty field leaves the rows unchanged.
                mAdapter.checkAll();
                if (et_new_price.getDouble() != 0) {
                    batchChangePrice();
                }
                hideKeyBoard();
            }
        });
        et_new_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only in batch mode does each keystroke in the price field rewrite every row's
                // new price.
                if (!sw_integer.isChecked()) {
                    batchChangePrice();
                }
            }
        });
    }

    private void initAdapter() {
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        rv_datas.addItemDecoration(new RecycleViewDivider(
                mContext, false));
        mAdapter = new MeterPriceChangeAdapter(datas);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Rows can be picked only in single-row mode. In batch mode, taps are ignored.
            if (!sw_integer.isChecked()) {
                return;
            }
            // The position is stored so that changeThisValue later writes the keyboard value into
            // this same row.
            this.position = position;
            changeStatus(this.position);
            // changeStatus has just assigned meterPrice from datas, so this branch runs whenever
            // the position is valid.
            if (meterPrice != null) {
                meterPrice.isChecked = true;
                showKeyBoard();
            }
        });
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView ev = new EmptyStatusView(mContext);
        ev.setTvEmptyTop("暂无可修改单价的租客");
        ev.setIvEmpty(0);
        return ev;
    }

    /**
     * Copies one value from the price field into newPrice on every row. A single
     * notifyDataSetChanged then redraws the whole list.
     */
    private void batchChangePrice() {
        for (MeterPrice meterPrice : datas) {
            meterPrice.newPrice = et_new_price.getDouble();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeThisValue(double num) {
        meterPrice = datas.get(this.position);
        meterPrice.newPrice = num;
        meterPrice.isChange = true;
        mAdapter.notifyItemChanged(this.position);
    }

    @Override
    public void changeStatus(int position) {
        // After mAdapter.checkAll, isChecked is set on the chosen row, and the whole list is
        // refreshed.
        meterPrice = datas.get(position);
        mAdapter.checkAll();
        meterPrice.isChecked = true;
        mAdapter.notifyDataSetChanged();
    }

    void loadData() {
        tv_house_name.setText(house.getHouseName());
        // The DAO query runs off the UI thread. datas is refilled and the adapter notified on the
        // UI thread.
        new Thread(() -> {
            List<MeterPrice> meterPrices = BillFeeDao.getRoomFeePriceByHouseId(house.getId(), feeTemplate);
            runOnUiThread(() -> {
                datas.clear();
                datas.addAll(meterPrices);
                setRooms();
            });
        }).start();
    }

    void setRooms() {
        // Also hides the loading view, which stays on screen until the first query returns.
        mAdapter.notifyDataSetChanged();
        ll_loading.setVisibility(View.GONE);
    }

    @Override
    public void opComplete() {
        // Finishing keyboard input refreshes the list and hides the keyboard. The row's new price
        // has already been written by changeThisValue.
        mAdapter.checkAll();
        mAdapter.notifyDataSetChanged();
        hideKeyBoard();
    }

    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CAMERA);
                break;
            case R.id.tv_save:
                // Ignores a repeated tap so that one save request is not sent twice.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                showProcessDialog(null);
                new Thread(() -> {
                    // Sends all rows, the edited fee name and the chosen unit. The network call
                    // runs off the UI thread, and the response goes to the handler as message 2.
                    AppApi.AppApiResponse data = BillApi.updateMeterPrice(house.getId(),
                            feeTemplate,
                            datas,
                            et_fee_name.getText().toString(),
                            unit);
                    Message msg = this.handler.obtainMessage(2);
                    msg.obj = data;
                    this.handler.sendMessage(msg);
                }).start();
                break;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if registerReceiver never ran.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed before the result is checked, so it is gone on failure
            // as well. On success, the receiver closes it again.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if (!"SUCCESS".equals(response.resultCode)) {
                handleError(response);
                return;
            }
            switch (msg.what) {
                case 2:
                    // Starts a data sync. The screen stays open until the SYNCHRODATA broadcast
                    // reaches Receiver.
                    SynchroDataUtil.SynchroData();
                    break;
            }
        }
    };

    private class Receiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    // On this broadcast, the screen reports success and sends MeterPriceUpd, then
                    // finishes.
                    closeProcessDialog();
                    Tools.Toast_S("修改成功");
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MeterPriceUpd");
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
