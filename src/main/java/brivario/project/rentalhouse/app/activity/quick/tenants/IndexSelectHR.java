/*
 * Lets the user pick a room to move a new tenant into, with rooms listed under their house and a
 * footer hint after the list. loadList reads the rooms matching the search keyword and the total
 * room count from RoomDao, then posts message 4. The handler groups the rooms into house headers
 * and expands them. Tapping a room opens CustomerAddActivity with that room's id, and the
 * CustomerAdd broadcast then closes this screen. The sync broadcast reloads the list, and
 * SYN_REFRESH only shows the spinner.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.adapter.IndexSelectHrAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;

public class IndexSelectHR extends BaseActivity{
	private Context context;
	private IndexSelectHrAdapter adapter;
	private SearchView sh_search;
	private RecyclerView rv_rooms;
	/**
	 * Backs the adapter and holds GroupInfo headers, with each Room attached as a sub-item of its
	 * header.
	 */
	private List<MultiItemEntity> rooms;
	private List<Room> temps;
	private LinearLayout ll_empty_house;
	private SwipeRefreshLayout swipe_refresh;
	private String keyword;
	/**
	 * Counts all rooms regardless of keyword. It decides whether the empty-house view appears, not
	 * whether the search returned anything.
	 */
	private long totalRooms;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_select_hr);
		context = this;
		initHead();
		initView();
		loadList();
		registeResetListReceiver();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText(R.string.text_index_tenant_house_room);
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setVisibility(View.GONE);
	}

	private void initView() {
		sh_search = findViewById(R.id.sh_search);
		// Each search change reloads the rooms with the new keyword.
		sh_search.addSearchListener(text -> { loadList(); });
		sh_search.setHint("请输入房产/房号");
		ll_empty_house = findViewById(R.id.ll_empty_house);
		rv_rooms = findViewById(R.id.rv_rooms);
		rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));

		initAdapter();
		initFooter();

		swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
		swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
	}
	private void initAdapter(){
		rooms = new ArrayList<>();
		adapter = new IndexSelectHrAdapter(rooms);
		rv_rooms.setAdapter(adapter);
		// Passes the selected room's id to the add-tenant screen, whose CustomerAdd broadcast
		// finishes this activity.
		adapter.setOnItemClickListener((a, view, position) -> {
			Room selected = (Room)(rooms.get(position));
			Intent intent = new Intent(context, CustomerAddActivity.class);
			intent.putExtra("roomId", selected.getId());
			startActivity(intent);
		});
	}

	/**
	 * Adds a fixed hint row under the list, with a width matching the parent and padding of 15dp
	 * by 10dp converted to pixels.
	 */
	private void initFooter(){
		TextView tv = new TextView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setText("未找到需要入住的房号？您可能需要去'房产'添加一个");
		tv.setPadding(Tools.dip2px(context, 15), Tools.dip2px(context, 10), Tools.dip2px(context, 15), Tools.dip2px(context, 10));
		tv.setLayoutParams(lp);
		tv.setBackgroundColor(CommonUtils.getColor(R.color.BG));
		adapter.addFooterView(tv);
	}

	View.OnClickListener onClickListener = v -> { if(v.getId() == R.id.ll_head_left) finish(); };

	/**
	 * Queries on the calling thread, but still routes the result through handler message 4, so
	 * grouping and view updates happen in handleMessage.
	 */
	private void loadList(){
		showProcessDialog(null);
		keyword = sh_search.getText().toString();
		temps = RoomDao.getRoomsBykey(keyword);
		totalRooms = RoomDao.getHoRoomNumberCount();
		Message msg = handler.obtainMessage(4);
		msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
		handler.sendMessage(msg);
	}
	/**
	 * Builds one GroupInfo per house id, in the order each house is first seen. For example, rooms
	 * A1, B1, A2 give [A: A1, A2] followed by [B: B1]. Keying by id keeps houses with equal names
	 * apart.
	 */
	private void groupList(){
		rooms.clear();
		GroupInfo tempGroup;
		Map<String, GroupInfo> tempGroups = new HashMap<>();

		for (Room room: temps) {
			tempGroup = tempGroups.get(room.house.getId());
			if (tempGroup == null) {
				tempGroup = new GroupInfo(room.house.getHouseName(), "");
				rooms.add(tempGroup);
				tempGroups.put(room.house.getId(), tempGroup);
			}
			tempGroup.addSubItem(room);
		}
	}

	Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if("SUCCESS".equals(response.resultCode)) {
				if(msg.what == 4) {
					groupList();
					swipe_refresh.setRefreshing(false);
					// groupList adds only headers to rooms, so expandAll is what puts each group's
					// rooms on screen.
					adapter.expandAll();
					// Only a total of zero rooms hides the search bar. A keyword that matches
					// nothing leaves the search bar visible above an empty list.
					if(totalRooms == 0){
						ll_empty_house.setVisibility(View.VISIBLE);
						sh_search.setVisibility(View.GONE);

					}else{
						ll_empty_house.setVisibility(View.GONE);
						sh_search.setVisibility(View.VISIBLE);
					}
				}
			}else{
				handleError(response);
			}
		}
	};


	ResetListReceiver restListReceiver = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (restListReceiver != null)
			super.unregisterReceiver(restListReceiver);
	}

	private void registeResetListReceiver() {
		restListReceiver = new ResetListReceiver();
		String[] actions = { "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
				"brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
				"brivario.project.rentalhouse.app.common.Constants.CustomerAdd" };
		// Registers through the BaseActivity helper with three actions. The receiver is undone in
		// onDestroy.
		super.registerReceiver(restListReceiver, actions);
	}

	private class ResetListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// SYN_REFRESH only turns the spinner on, and the later SYNCHRODATA broadcast triggers
			// the reload that turns it off.
			if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(action)){
				swipe_refresh.setRefreshing(true);
			}
			else if ("brivario.project.rentalhouse.app.common.Constants.CustomerAdd".equals(action))
				finish();
			else
				loadList();
		}
	}


}
