/*
 * Picks a region for the user from a province list, then its cities, an overseas entry, or the
 * position from AMap location. loadList reads areas on a worker thread and posts what 4 to
 * selectHhandler, which refills the adapter. isCity and provinceArea decide which level is loaded.
 * A choice is either saved to the profile through UserApi and UserDao, with the outcome shown by
 * handler, or returned to the caller when the isUpdateInfo extra is false.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AreaAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.Tools;

public class LocationProvinceAcitivty extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private TextView tv_location;// 顶部的当前定位

	private ListView lv_province; // listView 的省份
	private List<Area> areas; // 全部的所有数据源
	private AreaAdapter adapter; // listView 的 adapter
	/**
	 * False shows provinces, true shows the cities of provinceArea; onItemClick and the back
	 * button switch it.
	 */
	private boolean isCity = false;// 是否是市
	private String cityName;// 市
	private Area provinceArea;// 记录點击过的省对象
	private String provinceName;// 省
	private UserInfo userInfo;// 用户对象
	/**
	 * Taken from the launch intent and defaults to true. True saves the choice to the profile;
	 * false only returns it through setResult.
	 */
	private boolean isUpdateInfo;// 是否需要更新信息
	/**
	 * Written by the loadList worker thread and read by selectHhandler on the UI thread.
	 */
	List<Area> tempAreas;// 存放所有的地区对象
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_province);
		isUpdateInfo = getIntent().getBooleanExtra("isUpdateInfo", true);
		mContext = this;
		initHead();
		initView();
		initLocation();
		loadList();
		registeReceiver();
	}

	/**
	 * 初始化返回
	 */
	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("地区");
		ll_head_left.setOnClickListener(this);
		btn_head_right.setVisibility(View.GONE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		areas = new ArrayList<>();
		tv_location = (TextView) findViewById(R.id.tv_location);
		lv_province = (ListView) findViewById(R.id.lv_province);
		adapter = new AreaAdapter(this, areas, R.layout.item_location);
		lv_province.setAdapter(adapter);
		lv_province.setOnItemClickListener(this);
		tv_location.setOnClickListener(this);
		// Assigned on a background thread, which is why the tv_location click checks it for null.
		new Thread(() -> userInfo = UserDao.getUser()).start();// 开线程把用户赋值
	}

	/**
	 * 初始化高德定位
	 */
	private void initLocation() {
		// The manager is not kept; results arrive through the broadcasts registered in
		// registeReceiver.
		new AMapLocationManager().init(mContext);
	}
	Handler selectHhandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 4) { // 判断条件为地区查询
				// Rebuilt from scratch each time, so the list is the loaded level plus one
				// overseas entry at the end, even when the query returned null.
				areas.clear();
				if (tempAreas!=null){
					areas.addAll(tempAreas);
				}
				// 国外的公共对象
				areas.add(getForeignArea());
				// 刷新适配器
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 加載列表
	 */
	private void loadList() {
		tempAreas = new ArrayList<>();// 省或者市项
		new Thread(() -> {//开启线程查询所有地区
			tempAreas = HouseDao.getAllAreaByCode(
					isCity ? provinceArea.getAreaCode() : -1);

			// When the first city entry is named 市辖区, the list is replaced by that entry's own
			// children, one level further down.
			if (isCity && tempAreas!=null) {// 根據條件顯示不同的層級
				if (tempAreas.get(0).getAreaName().equals("市辖区"))
					tempAreas = HouseDao.getAllAreaByCode(tempAreas.get(0)
							.getAreaCode());
			}
			Message message = selectHhandler.obtainMessage(4);
			selectHhandler.sendMessage(message);
		}).start();
	}

	/**
	 * 得到系统的地区公共对象，用于处理国外不需要再继续获取所有的市
	 * 
	 * @return 公共的国内外地区对象
	 */
	private Area getForeignArea() {
		Area area = new Area();
		// Only a name and a parent code are set; no area code is given.
		area.setParentCode(-1);
		area.setAreaName("海外");
		return area;
	}

	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_head_left:
			// Back from the city level returns to the provinces and shows the location row again,
			// instead of closing.
			if (isCity) {
				isCity = false;
				tv_location.setVisibility(View.VISIBLE);
				loadList();
			} else {
				finish();
			}
			break;
		case R.id.tv_location:
			// userInfo is filled on a background thread in initView; when saving to the profile,
			// taps before it arrives are ignored.
			if (isUpdateInfo && userInfo == null)
				return;
			// In caller-result mode the full located text is returned as area, and the located
			// city is returned separately.
			if (!isUpdateInfo) {
				Intent it = new Intent();
				it.putExtra("area", tv_location.getText().toString());
				it.putExtra("city", cityName);
				setResult(RESULT_OK, it);
				finish();
				return;
			}
			changeUserInfo();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isCity) {
			// A foreign entry is chosen at once with an empty city; any other entry switches to
			// city mode and reloads.
			provinceArea = areas.get(position);
			if (provinceArea.isForeign()) {
				provinceName = provinceArea.getAreaName();
				cityName = "";
				if (isUpdateInfo)
					changeUserInfo();
				else {
					// 作为过渡页返回父界面
					Intent intent = new Intent();
					intent.putExtra("city", provinceName);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				isCity = true;
				tv_location.setVisibility(View.GONE);
				loadList();
			}
		} else {
			// provinceArea still holds the province tapped earlier, so the area becomes the
			// province name followed by the city name.
			provinceName = provinceArea.getAreaName();
			cityName = areas.get(position).getAreaName();
			if (isUpdateInfo)
				changeUserInfo();
			else {
				// 作为过渡页返回父界面
				Intent intent = new Intent();
				intent.putExtra("city", cityName);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * 修改用户信息
	 */
	private void changeUserInfo() {
		// Reloads the user on the UI thread, replacing the copy from initView, then stores the
		// joined area before the request is sent.
		userInfo = UserDao.getUser();
		userInfo.setArea(provinceName + cityName);
		showProcessDialog("正在保存当前位置！");
		new Thread(() -> {
			AppApi.AppApiResponse response = UserApi.updateUserInfo(
					userInfo.getNickName(), userInfo.getSignature(),
					userInfo.getArea());
			// The local record is updated only after the server accepts the change. A failed local
			// write turns the result into DbException, so the handler reports an error.
			if ("SUCCESS".equals(response.resultCode)) {
				if (!UserDao.update(userInfo))
					response.resultCode = "DbException";
			}
			Message message = handler.obtainMessage(2);
			message.obj = response;
			handler.sendMessage(message);
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();// 关闭进度圈
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			// On success for message 2 it shows a toast, sends the user-info-update broadcast and
			// closes. Any other code goes to handleError.
			if ("SUCCESS".equals(response.resultCode)) {
				if (msg.what == 2) {
					Tools.Toast_S(LocationProvinceAcitivty.this, "保存成功.");
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate");
					finish();
				}
			} else {
				handleError(response);
			}
		}
	};

	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from any child activity is passed unchanged to this screen's caller.
		if (resultCode == RESULT_OK) { // 是否是返回的状态
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 是否销毁接受者
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != aMapReceiver) {
			super.unregisterReceiver(aMapReceiver);
		}
	}

	/**
	 * 注册高德定位接受者
	 */
	private void registeReceiver() {
		aMapReceiver = new AMapReceiver();
		super.registerReceiver(aMapReceiver,
				"brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess",
				"brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile");
	}

	private class AMapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess":
				AMapLocation aMapLocation = intent
						.getParcelableExtra("aMapLocation");
				// A located position enables the row. A null location or a failure broadcast
				// disables it and shows a failure text, so it can't be tapped.
				tv_location.setEnabled(true);
				if (aMapLocation != null) {
					provinceName = aMapLocation.getProvince();
					cityName = aMapLocation.getCity();
					tv_location.setText(provinceName + cityName);
				} else {
					tv_location.setEnabled(false);
					tv_location.setText("定位失败");
				}
				break;
			case "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile":
				tv_location.setEnabled(false);
				tv_location.setText("定位失败");
				break;
			}
		}
	}

	// 广播接收者对象
	AMapReceiver aMapReceiver = null;
}
