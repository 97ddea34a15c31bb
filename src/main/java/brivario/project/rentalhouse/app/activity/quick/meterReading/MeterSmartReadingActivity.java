/*
 * Shows a house's smart meters, fetched on a worker thread, grouped under headers by fee template
 * name, and lets the user type new readings on a custom keyboard. Tapping a meter selects it and
 * opens the keyboard; each keystroke value goes into that meter, and the keyboard's complete key
 * triggers save. Save checks every meter against its last reading, optionally rounding up, then
 * uploads on a worker thread. Background results reach the UI through the handler: what 4 for
 * loading and what 2 for saving. After a save, the activity closes only when the SYNCHRODATA
 * broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.MeterSmartReadingAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

@ContentView(R.layout.activity_meter_smart_reading)
public class MeterSmartReadingActivity extends BaseKeyBoardActivity<MultiItemEntity> {
    private String houseId;
    private String houseName;
    MeterSmartReadingAdapter mAdapter;
    @ViewInject(R.id.ll_integer)
    LinearLayout ll_integer;
    @ViewInject(R.id.sw_integer)
    Switch sw_integer;
    /**
     * Runs on the main thread and closes the progress dialog before branching, so both load and
     * save results dismiss it. Any non-SUCCESS code goes to handleError whatever the message kind.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;
            String resultCode = resp.resultCode;
            if ("SUCCESS".equals(resultCode)) {
                switch (msg.what) {
                    case 4:
                        // Rebuilds the rows from the list parsed on the worker thread. The integer
                        // row is shown only when at least one group header exists.
                        datas.clear();
                        groupList(list);
                        mAdapter.expandAll();
                        ll_integer.setVisibility(datas.size()>0?View.VISIBLE:View.GONE);
                        break;
                    case 2:
                        // Reopens the dialog for the sync step; the receiver's SYNCHRODATA branch
                        // closes it and finishes the screen.
                        showProcessDialog(null);
                        SynchroDataUtil.SynchroData();
                        break;
                    default:
                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };
    private Context mContext;
    MeterSmartNew meterSmart;
    /**
     * Written by the worker threads and read in the handler after the message is posted; it is
     * only reassigned when the response is SUCCESS.
     */
    List<MeterSmartNew> list;
    /**
     * Reused buffer of meters sent by the last save; it is cleared at the start of each save.
     */
    List<MeterSmartNew> resultSmarts = new ArrayList<>();
    Receiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Views must be injected before initHead and initView, because both touch injected
        // widgets.
        x.view().inject(this);

        houseId = getIntent().getStringExtra("houseId");
        houseName = getIntent().getStringExtra("houseName");

        initHead();
        initView();
        loadMeterSmarts();

        registerReceiver();
    }

    /**
     * Keyboard callback that uses the inherited position of the tapped row. Header rows are
     * ignored, and the meter is flagged as changed before its row is redrawn.
     */
    @Override
    public void changeThisValue(double change) {
        MultiItemEntity entity = datas.get(position);
        if (entity instanceof GroupInfo) return;
        meterSmart = (MeterSmartNew) entity;
        meterSmart.setFeeTempThisValue(change);
        meterSmart.setChange(true);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void changeStatus(int position) {
        MultiItemEntity entity = datas.get(position);
        if (entity instanceof MeterSmartNew) {
            meterSmart = (MeterSmartNew) datas.get(position);
            // The adapter's checkAll runs before this meter is marked checked. A full refresh
            // follows because more than one row may change.
            mAdapter.checkAll();
            meterSmart.setChecked(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void opComplete() {
        save();
    }

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText(houseName);
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        initKeyBoardView();
        keyboardView.setKBCompleteStr("保存");
        initAdapter();
        initReadingInteger();
    }

    private void initAdapter() {
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MeterSmartReadingAdapter(datas);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MultiItemEntity entity = datas.get(position);
            if (entity instanceof GroupInfo) return;
            meterSmart = (MeterSmartNew) datas.get(position);
            this.position = position;
            changeStatus(this.position);
            if (meterSmart != null) {
                meterSmart.setChecked(true);
                showKeyBoard();
            }
        });
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyView = new EmptyStatusView(mContext);
        emptyView.setTvEmptyTop("暂无智能设备");
        emptyView.setTvEmptyBottom("请登陆网页版绑定智能设备");
        emptyView.setIvEmpty(0);
        return emptyView;
    }

    /**
     * 初始化"取整设置"
     */
    private void initReadingInteger() {
        // The switch starts from the saved preference and the adapter follows every toggle. The
        // preference itself is only written by save, after validation passes.
        sw_integer.setChecked(Config.getReadingInteger());
        mAdapter.isInteger(sw_integer.isChecked());
        sw_integer.setOnCheckedChangeListener((buttonView, isChecked) -> mAdapter.isInteger(isChecked));
    }

    /**
     * 加载所有智能水电表
     */
    private void loadMeterSmarts() {
        showProcessDialog(null);
        // The network call runs off the main thread. The result always goes back as message 4, so
        // the dialog is closed even on failure.
        new Thread(() -> {
            AppApi.AppApiResponse resp = MeterReadingApi.meterSmartReading(houseId);
            if (resp.resultCode.equals("SUCCESS")) {
                String content = AppUtils.getStrByJson(resp.content, "List");
                list = new Gson().fromJson(content, new TypeToken<List<MeterSmartNew>>() {
                }.getType());
            }
            Message msg = handler.obtainMessage(4);
            msg.obj = resp;
            handler.sendMessage(msg);

        }).start();
    }

    /**
     * Adds one GroupInfo header to datas the first time each fee template name appears, then
     * attaches each meter as a sub item. Header order follows first appearance: names A, B, A give
     * headers [A, B], and A holds two meters.
     */
    private void groupList(List<MeterSmartNew> results) {
        GroupInfo group;
        HashMap<String, GroupInfo> map = new HashMap<>();
        for (MeterSmartNew meterSmart : results) {
            group = map.get(meterSmart.getFeeTempName());
            if (group == null) {
                group = new GroupInfo(meterSmart.getFeeTempName(), "");
                map.put(meterSmart.getFeeTempName(), group);
                datas.add(group);
            }
            group.addSubItem(meterSmart);
        }
    }

    @Event({R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.btn_head_right:
                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CAMERA);
                break;
        }
    }

    /**
     * 保存更改
     */
    private void save() {
        resultSmarts.clear();
        // Only entries currently in the adapter's data with item type 17 are collected; headers
        // are skipped.
        for (MultiItemEntity it : mAdapter.getData()) {
            // 17: child item (meter) type
            if(it.getItemType()==17){
                resultSmarts.add((MeterSmartNew)it);
            }
        }
        // With no meters it returns silently, and nothing is uploaded or saved to the preference.
        if (resultSmarts.size() == 0) return;
        boolean flag = true;
        for (MeterSmartNew smart : resultSmarts) {
            // With rounding on, the check uses the ceiling. With a last value of 120 and an entry
            // of 119.4, the rounded 120 passes, while the unrounded 119.4 fails. The loop stops at
            // the first failing meter after one toast.
            double thisValue =  sw_integer.isChecked() ? Math.ceil(smart.getFeeTempThisValue()) : smart.getFeeTempThisValue();
            if (smart.getFeeTempLastValue() > thisValue) {
                Tools.Toast_S(smart.getRoomName() + "-" + smart.getTenantName() + smart.getFeeTempName() + "的本期表读数不能小于上期表读数");
                flag = false;
                break;
            }
        }
        if (!flag) return;
        // Rounded values are written back only after every meter has passed, so a failed check
        // leaves the entries untouched.
        if(sw_integer.isChecked()){
            for(MeterSmartNew smart : resultSmarts){
                smart.setFeeTempThisValue(Math.ceil(smart.getFeeTempThisValue()));
            }
        }
        Config.setReadingInteger(sw_integer.isChecked());
        doMeterReading();
    }

    /**
     * 点击保存按钮对抄表数据和水电表进行更改
     */
    private void doMeterReading() {
        // Uploads resultSmarts on a worker thread and reports back as message 2, which starts the
        // sync step on success.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse resp = MeterReadingApi.meterSmartReadingSave(houseId, resultSmarts);
            if (resp.resultCode.equals("SUCCESS")) {
                String content = AppUtils.getStrByJson(resp.content, "List");
                list = new Gson().fromJson(content, new TypeToken<List<MeterSmartNew>>() {
                }.getType());
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = resp;
            handler.sendMessage(msg);

        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only if onCreate never reached registerReceiver.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播器
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // A single receiver listens for both the sync-finished action and the camera action.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA", "brivario.project.rentalhouse.app.utils.CAMERA");
    }

    private class Receiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    closeProcessDialog();
                    Tools.Toast_S("抄表成功");
                    finish();
                    break;
                case "brivario.project.rentalhouse.app.utils.CAMERA":
                    // The CAMERA action toggles the flash through the inherited lightSet.
                    lightSet();
                    break;
            }
        }
    }
}
