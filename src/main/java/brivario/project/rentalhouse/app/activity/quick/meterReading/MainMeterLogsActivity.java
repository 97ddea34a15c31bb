/*
 * Shows one main meter's details and its reading history grouped by year, and keeps both current
 * through broadcasts. onCreate takes a MainMeter or only an id from the intent, builds the list
 * and adapter, then loadMainMeter and loadData fetch on background threads and apply results on
 * the UI thread. groupList rebuilds the year groups in the list the adapter shares. The Receiver
 * reloads or closes the screen on sync and meter broadcasts, and clicks open the meter edit or
 * reading entry screens with the current state.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.MainMeterLogAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 总表历史记录
 */
@ContentView(R.layout.activity_main_meter_logs)
public class MainMeterLogsActivity extends BaseActivity {

    private Context context = MainMeterLogsActivity.this;
    /**
     * Meter id used for every request; 0 when the intent has no id, and replaced by the passed
     * meter's own id in loadMainMeter.
     */
    private int mainMeterId = 0;

    private MainMeter mainMeter;

    @ViewInject(R.id.tv_meter_name)
    TextView tv_meter_name;

    @ViewInject(R.id.tv_meter_house)
    TextView tv_meter_house;

    @ViewInject(R.id.tv_meter_branch)
    TextView tv_meter_branch;

    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipe_refresh;

    @ViewInject(R.id.rv_meter_logs)
    RecyclerView rv_meter_logs;

    /**
     * Flat log list as returned by the server; it is regrouped into mainMeterLogs and passed whole
     * to the reading screen.
     */
    ArrayList<MainMeterLog> unGroupLogs = new ArrayList<>();
    /**
     * Year headers and their logs; the adapter is built on this same list, so clearing or filling
     * it changes what the adapter shows.
     */
    List<MultiItemEntity> mainMeterLogs;
    MainMeterLogAdapter adapter;

    /**
     * True when at least one log exists; set in groupList and passed to the meter edit screen.
     */
    private boolean isReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mainMeter = (MainMeter) getIntent().getSerializableExtra("mainMeter");
        mainMeterId = getIntent().getIntExtra("mainMeterId", 0);
        initHead();
        initView();
        // loadMainMeter runs before loadData so a meter passed in the intent sets mainMeterId
        // before the logs are requested.
        loadMainMeter();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The right header button is hidden on this screen.
        btn_head_right.setVisibility(View.GONE);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        //刷新事件
        swipe_refresh.setOnRefreshListener(() -> {
            // Starting a sync is all this does; the spinner stops in loadData, which the sync
            // broadcasts trigger through the Receiver.
            SynchroDataUtil.SynchroData();
        });
        mainMeterLogs = new ArrayList<>();
        rv_meter_logs.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        initAdapter();
        initEmpty();
    }

    /**
     * 获取总表资料
     */
    private void loadMainMeter() {
        if (mainMeter != null) {
            // A meter object from the intent wins over the intent's id.
            mainMeterId = mainMeter.getMainMeterId();
            setMainMeterData();
        } else {
            // The network call runs off the UI thread, and only the views are touched inside
            // runOnUiThread.
            new Thread(() -> {
                AppApi.AppApiResponse response = MeterReadingApi.getMainMeterInfo(mainMeterId);
                runOnUiThread(() -> {
                    if ("SUCCESS".equals(response.resultCode)) {
                        String json = AppUtils.getStrByJson(response.content, "MainMeter");
                        mainMeter = MainMeter.objectFromData(json);
                        setMainMeterData();
                    } else {
                        handleError(response);
                    }
                });
            }).start();
        }

    }

    /**
     * 绑定界面数据
     */
    private void setMainMeterData() {
        tv_head_middle.setText(mainMeter.getMainMeterName());
        tv_meter_name.setText(mainMeter.getMainMeterName());
        // The room or branch text from the server is used as is; when it is empty, a summary is
        // built from the house and branch arrays.
        tv_meter_house.setText(TextUtils.isEmpty(mainMeter.getRoomName())
                ? getAboutHouse() : mainMeter.getRoomName());
        tv_meter_branch.setText(TextUtils.isEmpty(mainMeter.getBranchMeter())
                ? getAboutBranch() : mainMeter.getBranchMeter());
    }


    //多个房号时的处理
    private String getAboutHouse() {
        String houseNameStr = mainMeter.getHouseName();
        // House type 0 appends a whole-building label to the house name; any other type lists
        // rooms.
        if (mainMeter.getHouseType() == 0) {
            houseNameStr += "整栋";
        } else {
            houseNameStr += ":";
            List<MainMeter.House> houses = mainMeter.getHouseArray();
            // Only the first two rooms are named, each followed by a separator. Example: house A
            // with rooms R1, R2, R3 gives "A:R1、R2、" before trimming.
            for (int i = 0; i < houses.size(); i++) {
                if (i <= 1)
                    houseNameStr += houses.get(i).getRoomName() + "、";
            }
            // Drops the last character: the trailing separator, or the colon when there are no
            // rooms, which leaves just the house name.
            houseNameStr = houseNameStr.substring(0, houseNameStr.length() - 1);
            // With more than two rooms, a count suffix is added, so the example ends as
            // "A:R1、R2等3个房号".
            if (houses.size() > 2) {
                houseNameStr += "等" + houses.size() + "个房号";
            }
        }
        return houseNameStr;
    }

    //多个分表时的处理
    private String getAboutBranch() {
        List<MainMeter.Branch> branches = mainMeter.getBranchArray();
        String namesStr = "";
        // Same approach as getAboutHouse: the first two branch names, each followed by a
        // separator.
        for (int i = 0; i < branches.size(); i++) {
            if (i <= 1)
                namesStr += branches.get(i).getBranchName() + "、";
        }
        // Guarded trim, so an empty branch list yields an empty string.
        if (namesStr.length() > 0) {
            namesStr = namesStr.substring(0, namesStr.length() - 1);
        }
        if (branches.size() > 2) {
            namesStr += "等" + branches.size() + "个分表";
        }
        return namesStr;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterLogs(mainMeterId);
            runOnUiThread(() -> {
                closeProcessDialog();
                // Stops the pull-to-refresh spinner as well, since a sync broadcast ends up here.
                swipe_refresh.setRefreshing(false);
                if ("SUCCESS".equals(response.resultCode)) {
                    String json = AppUtils.getStrByJson(response.content, "MainMeterLogList");
                    Gson gson = new Gson();
                    // Gson parses the "MainMeterLogList" field of the response into MainMeterLog
                    // objects, which replace the previous list.
                    unGroupLogs = gson.fromJson(json, new TypeToken<List<MainMeterLog>>() {
                    }.getType());

                    groupList();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private void groupList() {
        // The list is cleared in place rather than replaced, because the adapter holds this same
        // list.
        isReading = unGroupLogs.size() > 0;
        mainMeterLogs.clear();
        Map<String, GroupInfo> meterLogsMap = new HashMap<>();
        // Holds the most recently created year group; each log joins it, so grouping follows the
        // order of unGroupLogs.
        GroupInfo groupUsageLogs = null;

        for (MainMeterLog meterLog : unGroupLogs) {
            // The first four characters of the reading date are the year key and also the header
            // title.
            String YYYY = meterLog.getReadingDate().substring(0, 4);
            if (meterLogsMap.get(YYYY) == null) {
                groupUsageLogs = new GroupInfo(YYYY, YYYY);
                meterLogsMap.put(YYYY, groupUsageLogs);
                mainMeterLogs.add(groupUsageLogs);
            }
            groupUsageLogs.addSubItem(meterLog);
        }
        // Expanding every group makes the logs show under their year headers.
        adapter.expandAll();
    }

    private void initAdapter() {
        adapter = new MainMeterLogAdapter(mainMeterLogs);
        rv_meter_logs.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // position indexes the same list the adapter shows, so it can be a header or a log;
            // only a log opens the entry screen.
            MultiItemEntity selObj = mainMeterLogs.get(position);
            if (selObj instanceof MainMeterLog) {
                actionEditLog((MainMeterLog) selObj);
            }
        });
    }

    private void actionMainMeter() {
        Intent intent = new Intent(context, MainMeterEditActivity.class);
        intent.putExtra("mainMeterId", mainMeterId);
        // Tells the edit screen whether readings already exist for this meter.
        intent.putExtra("isReading", isReading);
        startActivity(intent);
    }

    /**
     * 跳转到录入界面
     */
    private void actionEditLog(MainMeterLog mainMeterLog) {
        Intent intent = new Intent(context, MainMeterReadingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainMeterLog", mainMeterLog);
        bundle.putSerializable("mainMeter", mainMeter);
        bundle.putSerializable("unGroupLogs", unGroupLogs);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyBottom("暂无抄表记录");
        emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
        adapter.setEmptyView(emptyStatusView);
    }

    @Event({R.id.csb_reading, R.id.ll_head_left, R.id.ic_edit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ic_edit:
                actionMainMeter();
                break;
            case R.id.csb_reading:
                // Null means a new reading, not an edit.
                actionEditLog(null);
                break;
        }
    }

    /**
     * Kept so onDestroy can unregister only what registerReceiver created.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * Registered once in onCreate for sync, meter and log actions; unregistered in onDestroy.
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterUpd",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterDel",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterReading",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterLogUpd",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterLogDel");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync refresh only shows the spinner, a meter delete closes the screen, and a meter
            // update reloads only the header. Every other registered action reloads both the meter
            // and its logs.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    swipe_refresh.setRefreshing(true);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.MainMeterDel":
                    finish();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.MainMeterUpd":
                    // Clearing the meter makes loadMainMeter fetch it again by mainMeterId instead
                    // of reusing the old object.
                    mainMeter = null;
                    loadMainMeter();
                    break;
                default:
                    mainMeter = null;
                    loadMainMeter();
                    loadData();
                    break;
            }
        }
    }
}
