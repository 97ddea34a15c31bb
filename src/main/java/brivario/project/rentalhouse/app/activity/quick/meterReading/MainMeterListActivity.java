/*
 * Shows the main meters in an expandable list grouped by house, and lets the user add a meter or
 * open one meter's log. onCreate sets up the header, adapter and empty view, then loads the list
 * on a background thread and registers a broadcast receiver. loadMeters parses the server reply
 * into tempMainMeters, and groupList rebuilds the mainMeters list that the adapter displays.
 * Pull-to-refresh starts a data sync, and the sync and meter add, update and delete broadcasts
 * either show the spinner or reload the list.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
import brivario.project.rentalhouse.app.adapter.MainMeterAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

@ContentView(R.layout.activity_main_meter_list)
public class MainMeterListActivity extends BaseActivity {
	private Context context = this;

	@ViewInject(R.id.swipe_refresh)
	private SwipeRefreshLayout swipe_refresh;

	@ViewInject(R.id.rv_meters)
	RecyclerView rv_meters;

    MainMeterAdapter adapter;
    List<MultiItemEntity> mainMeters;
	/**
	 * Flat list parsed from the last successful response; groupList reads it and runs only after
	 * it is set.
	 */
	private ArrayList<MainMeter> tempMainMeters;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initHead();
		initView();
		loadMeters();
		registerReceiver();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("总表");
		btn_head_right.setVisibility(View.GONE);
	}
	/**
	 * 实例化组件
	 */
	private void initView(){
		swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
		// Refreshing does not call loadMeters itself; the list reloads when the resulting
		// broadcasts arrive.
		swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
		mainMeters = new ArrayList<>();
		rv_meters.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
		initAdapter();
		initEmpty();
	}

	private void groupList(){
		// The list is cleared rather than replaced because the adapter holds this same instance.
		mainMeters.clear();
		// Keyed by house id, so meters from one house share one header even when they are not
		// adjacent. For meters A(h1), B(h2), C(h1), the list becomes [h1 {A, C}, h2 {B}], with
		// groups in order of first appearance.
		Map<String,GroupInfo> groupInfoMap = new HashMap<>();
		GroupInfo groupInfoTemp = null;
		for (MainMeter mainMeter : tempMainMeters){
			groupInfoTemp = groupInfoMap.get(mainMeter.getHouseId());
			if (groupInfoTemp == null){
				groupInfoTemp = new GroupInfo(mainMeter.getHouseName(),"");
				groupInfoMap.put(mainMeter.getHouseId(),groupInfoTemp);
				// Only group headers are added directly; each meter is attached as a sub-item, and
				// expandAll then shows them in the list.
				mainMeters.add(groupInfoTemp);
			}
			groupInfoTemp.addSubItem(mainMeter);
		}
		adapter.expandAll();
	}

	private void initAdapter(){
		adapter = new MainMeterAdapter(mainMeters);
		rv_meters.setAdapter(adapter);
		adapter.setOnItemClickListener((adapter1, view, position) -> {
			// Position indexes the expanded list, so it may point at a group header, and header
			// taps are ignored.
			MultiItemEntity entity = mainMeters.get(position);
			if (entity instanceof MainMeter) {
				actionEdit((MainMeter) entity);
			}
		});
	}

	/**
	 * 监听事件
	 * 判断是否有房子，有才可以添加记录
	 */
	private void actionAdd(){
		new Thread(() -> {
			// Counting houses touches the database, so it runs off the UI thread, and the result
			// is handled back on the UI thread.
			long houseCount  = HouseDao.getHouseCount();
			runOnUiThread(() -> {
				// With no houses, a dialog is shown instead of the edit screen.
				if(houseCount == 0){
					showMessgeDialog(R.string.text_empty_house_title3, R.string.text_empty_house_content3);
				}else{
					startActivity(new Intent(context, MainMeterEditActivity.class));
				}
			});
		}).start();
	}

	private void actionEdit(MainMeter mainMeter) {
		Intent intent = new Intent(context, MainMeterLogsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mainMeter", mainMeter);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initEmpty(){
		EmptyStatusView emptyStatusView = new EmptyStatusView(context);
		emptyStatusView.setTvEmptyBottom("暂无总表");
		emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
		adapter.setEmptyView(emptyStatusView);
	}


	@Event({R.id.ll_head_left,R.id.csb_add})
	private void onClick(View v){
		switch(v.getId()) {
			case R.id.ll_head_left:
				finish();
				break;
			case R.id.csb_add:
				actionAdd();
				break;
		}
	}

	/**
	 * 获取总表列表
	 */
	private void loadMeters(){
		new Thread(() -> {
			AppApi.AppApiResponse response = MeterReadingApi.getMainMeterList();
			runOnUiThread(() -> {
                // Stops the spinner whether the call succeeded or failed, including a spinner
                // started by the SYN_REFRESH broadcast.
                swipe_refresh.setRefreshing(false);
                if ("SUCCESS".equals(response.resultCode)) {
					String jsonData = AppUtils.getStrByJson(response.content,"list");
					tempMainMeters = new Gson().fromJson(jsonData, new TypeToken<List<MainMeter>>(){}.getType());
					groupList();
				} else {
                    // On failure the current list is left as it was.
                    handleError(response);
                }
			});
		}).start();
	}

	@Override
	public void onDestroy() {
		//解绑广播
		super.onDestroy();
		// The receiver exists only after registerReceiver has run in onCreate.
		if (receiver != null) {
			super.unregisterReceiver(receiver);
		}
	}

	Receiver receiver = null;
	private void registerReceiver() {
		receiver = new Receiver();
		super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
				"brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
				"brivario.project.rentalhouse.app.common.Constants.MainMeterAdd",
				"brivario.project.rentalhouse.app.common.Constants.MainMeterUpd",
				"brivario.project.rentalhouse.app.common.Constants.MainMeterDel");
	}

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// SYN_REFRESH only shows the spinner. Every other registered action (sync finished,
			// meter added, updated or deleted) reloads the list, and that reload hides the spinner
			// again.
			switch (intent.getAction()) {
				case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
					swipe_refresh.setRefreshing(true);
					break;
				default:
					loadMeters();
					break;
			}
		}
	}
}
