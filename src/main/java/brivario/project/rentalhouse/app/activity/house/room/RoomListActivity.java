/*
 * Shows the rooms of one property taken from the intent, with its totals, and lets the user open a
 * room's tenants, pin, delist, delete, add and reorder rooms. Most database and network work runs
 * on a new background thread and reports back through handler with a message code: 3 for delete, 4
 * for a loaded list, 5 for pin and 6 for a saved order. The handler then updates list and the
 * views on the main thread. Reordering swaps the pull list for a drag-sort list that edits a copy,
 * sort_list, which is copied back into list only after the server and the local database both
 * accept it. A receiver registered in initView reloads, refreshes or closes the screen on
 * data-change broadcasts, and onDestroy unregisters it.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.adapter.RoomAdapter;
import brivario.project.rentalhouse.app.adapter.RoomSortAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.AppApi.AppApiResponse;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.MyPullView;
import brivario.project.rentalhouse.app.widgets.SwipeListView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

/**
 * 房间列表
 * 
 */
public class RoomListActivity extends BaseActivity {

	private Context mContext;

	/** 父房产 */
	House house = null;

	/**
	 * Shows list through adapter; taps on a row's buttons reach itemViewClick with the row
	 * position.
	 */
	private SwipeListView listView;

	private RoomAdapter adapter = null;

	LinearLayout ll_add;
	TextView tv_parent_name;
	TextView tv_room_count;
	TextView tv_rent;
	TextView tv_deposit;
	ImageView iv_edit;
	View ll_loading;
	View ll_content;
	EmptyStatusView esv_empty;
	private MyPullView pullView;

	/**
	 * Backing list of adapter; it is changed only on the main thread, in handler cases 4 and 6 or
	 * in runnables posted to handler.
	 */
	private List<Room> list;

	/**
	 * Filled by the loadList background thread and copied into list by handler case 4, which skips
	 * the copy when it is null.
	 */
	private List<Room> tempList;

	private DragSortListView sort_listView;

	private RoomSortAdapter sortAdapter;

	/**
	 * Working copy of list while sort mode is on; drops reorder it, sortRoom saves it, and handler
	 * case 6 copies it back into list.
	 */
	private List<Room> sort_list;

	/**
	 * Pull-down only starts a sync; the list is reloaded when the SYNCHRODATA broadcast reaches
	 * the receiver, and handler case 4 ends the pull indicator.
	 */
	MyPullView.OnDownRefreshListener onDownRefreshListener = new MyPullView.OnDownRefreshListener() {

		@Override
		public void onRefresh() {
			SynchroDataUtil.SynchroData();
		}
	};

	private House houseCountInfo;

	boolean showNext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_room_list);
		mContext = this;

		// The intent must carry a serializable "house"; without it the activity closes before any
		// view is built. initView must run before loadList, because loadList shows ll_loading.
		house = (House) this.getIntent().getSerializableExtra("house");
		if (house == null)//空指针错误
		{
			this.finish();
			return;
		}
		OperationLogApi.AddLog("查看房号", house.getHouseName() + "房产");
		initHead();
		initView();
		loadList(true);
	}

	@Override
	public void initHead() {

		super.initHead();
		tv_head_middle.setText(R.string.head_title_room);
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setOnClickListener(onClickListener);
		// Stays hidden until ViewAuthority decides after the first load.
		btn_head_right.setVisibility(View.GONE);

	}

	void initView() {

		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
		tv_room_count = (TextView) findViewById(R.id.tv_room_count);
		tv_rent = (TextView) findViewById(R.id.tv_rent);
		tv_deposit = (TextView) findViewById(R.id.tv_deposit);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		ll_loading = findViewById(R.id.ll_loading);
		ll_content = findViewById(R.id.ll_content);
		esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);
		listView = (SwipeListView) findViewById(R.id.list_house);
		listView.setOnItemClickListener(itemClickListener);
		ll_add.setOnClickListener(onClickListener);
		iv_edit.setOnClickListener(onClickListener);

		list = new ArrayList<Room>();
		adapter = new RoomAdapter(this, list, ll_content);
		adapter.setItemViewClick(itemViewClick);
		listView.setAdapter(adapter);

		sort_listView = (DragSortListView) findViewById(R.id.list_sort);
		sort_list = new ArrayList<Room>();
		sortAdapter = new RoomSortAdapter(this, sort_list, null);
		sort_listView.setAdapter(sortAdapter);
		sort_listView.setDropListener(onDrop);
		sort_listView.setDragScrollProfile(ssProfile);

		pullView = (MyPullView) findViewById(R.id.pullView);
		pullView.setRefreshing(false);
		pullView.setRefreshListener(onDownRefreshListener);
		// The sort list, add and edit controls start hidden; ViewAuthority shows them once data
		// and permissions are known.
		sort_listView.setVisibility(View.GONE);

		ll_add.setVisibility(View.GONE);
		iv_edit.setVisibility(View.GONE);

		// Registered here and unregistered in onDestroy; if onCreate finishes early,
		// restListReceiver stays null.
		registeResetListReceiver();

	}

	void setLoading(boolean show) {
		ll_loading.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void initHouseView() {
		tv_parent_name.setText(house.getHouseName());
		// Shown as total/free, e.g. roomCount 10 and freeRoomCount 3 give "10/3".
		tv_room_count.setText(house.roomCount + "/" + house.freeRoomCount);
		tv_rent.setText(AppUtils.doble2Str2(house.rentTotal));
		tv_deposit.setText(AppUtils.doble2Str2(house.depositTotal));
	}

	/**
	 * Reloads the property and its rooms from the local database off the main thread. If the
	 * property no longer exists, the activity finishes and no message is sent, so the loading
	 * overlay is not hidden.
	 */
	void loadList(final boolean showDialog) {

		if (showDialog) {
			setLoading(true);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reassigns the shared house field from the background thread; initHouseView later
				// reads it on the main thread.
				house = HouseDao.getById(house.getId());
				if (house == null) {
					finish();
					return;
				}

				tempList = RoomDao.getList(house);

				HouseDao.setHouseCount(house);

				Message msg = handler.obtainMessage(4);
				// A locally built SUCCESS response, so the handler takes its success branch for
				// case 4.
				msg.obj = new AppApiResponse("SUCCESS", null);
				handler.sendMessage(msg);
			}
		}).start();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_head_left:
				finish();
				break;
			case R.id.btn_head_right: {
				// Ignores a second quick tap so sort mode is not entered or saved twice.
				if (AppUtils.isFastDoubleClick()) {
					return;
				}

				// The mode is tracked only by the button text: "finish" means sort mode is on and
				// a tap saves the order; any other text enters sort mode.
				if (btn_head_right.getText().equals(getResources().getString(R.string.head_title_finish))) {
					sortRoom();

				} else {
					pullView.setVisibility(View.GONE);
					sort_listView.setVisibility(View.VISIBLE);

					btn_head_right.setText(R.string.head_title_finish);

					// Drags edit this copy, so list keeps its old order if the save fails.
					sort_list.clear();
					sort_list.addAll(list);
					sortAdapter.notifyDataSetChanged();
					OperationLogApi.AddLog("点击房号管理", null);

				}
			}

				break;
			case R.id.iv_edit: {
				Intent intent = new Intent(mContext, HouseAddActivity.class);
				intent.putExtra("house", house);
				startActivity(intent);
			}

				break;
			case R.id.ll_add:
				checkResidualCount();
				break;

			default:
				break;
			}
		}
	};

	GoldInfo goldInfo;

	/**
	 * Fetches the gold info and opens the add screen when isRoomMax is set or residual count is
	 * above zero. Otherwise it shows the limit popup; e.g. residual 0 with isRoomMax false gives
	 * the popup. Any non-SUCCESS response opens the add screen anyway.
	 */
	private void checkResidualCount() {
		showProcessDialog(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final AppApi.AppApiResponse restypegold_T = GoldApi.getGoldInfo();

				closeProcessDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("SUCCESS".equals(restypegold_T.resultCode)) {
							goldInfo = GetGoldInfo.objectFromData(restypegold_T.content.toString()).getGoldInfo();
							if (goldInfo.isRoomMax() || goldInfo.getResidualCount() > 0) {
								actionAddRoom();
							} else {
								showRoomAddDialog();
							}
						} else {
							actionAddRoom();
						}

					}

				});

			}

		}).start();

	}

	private void actionAddRoom() {
		Intent intent = new Intent(this, RoomAddActivity.class);
		intent.putExtra("house", house);
		startActivity(intent);
	}

	/**
	 * Relies on goldInfo set by checkResidualCount just before.
	 */
	private void showRoomAddDialog() {
		RoomAddPopView dialog = new RoomAddPopView(this);
		dialog.setData(goldInfo);
		dialog.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The row position indexes list directly; only the room id is passed on.
			Room item = list.get(position);
			Intent intent = new Intent(RoomListActivity.this, CustomerListActivity.class);
			intent.putExtra("roomId", item.getId());
			startActivity(intent);

		}
	};
	/**
	 * Created as a field while the activity is built on the main thread, so every message and
	 * posted runnable runs on the main thread in the order it was queued.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			closeProcessDialog();

			AppApiResponse result = (AppApiResponse) msg.obj;
			// A result counts as success if resultCode is "SUCCESS" or returnCode is 200.
			if ("SUCCESS".equals(result.resultCode) || 200 == result.returnCode) {
				switch (msg.what) {

				case 3:
					// The room was already removed from list by a runnable that deleteRoom queued
					// before this message. The RoomDelete broadcast also reaches this activity's
					// receiver, which falls into its last branch and calls loadList(true).
					adapter.notifyDataSetChanged();
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomDelete");
					break;
				case 4:
					// Copies tempList into list, then refreshes the header, rows and
					// permission-based controls.
					setLoading(false);
					list.clear();
					if (tempList != null) {
						list.addAll(tempList);
					}

					initHouseView();
					adapter.notifyDataSetChanged();
					ViewAuthority();
					break;
				case 5:
					// After a pin, a full reload picks up the new order from the database.
					loadList(true);
					break;
				case 6:
					// The order was saved, so sort mode ends and sort_list replaces the contents
					// of list.
					pullView.setVisibility(View.VISIBLE);
					sort_listView.setVisibility(View.GONE);

					btn_head_right.setText(R.string.head_title_sort);

					list.clear();
					list.addAll(sort_list);

					adapter.notifyDataSetChanged();
					break;
				}
			} else {
				// On a failed save, sort mode ends but list keeps its earlier order.
				if (msg.what == 6) {		//保存排序URL错误，再列表上重新设置为为非排序状态
					pullView.setVisibility(View.VISIBLE);
					sort_listView.setVisibility(View.GONE);

					btn_head_right.setText(R.string.head_title_sort);
				}
				handleError(result);
			}
			// Ends the pull indicator after any case 4 message, whether or not it succeeded.
			if (msg.what == 4 && pullView.getDown_refreshing()) {
				pullView.setRefreshingResult(true, 0);
			}

		}

	};

	RoomAdapter.ItemViewClick itemViewClick = new RoomAdapter.ItemViewClick() {
		@Override
		public void viweOnclick(View v, int position) {
			final Room currentRoom = list.get(position);
			switch (v.getId()) {
			case R.id.btn_top: {
				setTopRoom(currentRoom);

				break;
			}
			case R.id.btn_edit:
				// Stored in the field because releaseOrOff and roomOff read the target room from
				// room.
				room = currentRoom;
				releaseOrOff();
				break;

			case R.id.btn_del:
				// Only the positive button, labelled with dlg_delete_left, deletes; the other
				// button just closes the dialog.
				new CustomDialog.Builder(RoomListActivity.this).setTitle(R.string.dlg_title_cancel)
						.setMessage(String.format(getResources().getString(R.string.dlg_delteroom_desrict), house.getHouseName(), currentRoom.getRoomName()))
						.setNegativeButton(R.string.dlg_delete_right, null).setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteRoom(currentRoom);
							}
						}).create().show();

				break;

			}
		}

	};

	/**
	 * Deletes on the server first, then in the local database. A database failure turns the result
	 * into "DbException", so the handler reports an error. On success, the removal from list is
	 * posted before message 3, so it is applied before case 3 refreshes the adapter.
	 */
	void deleteRoom(final Room room) {
		showProcessDialog(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppApiResponse result = RoomApi.deleteRoom(room);

				if ("SUCCESS".equals(result.resultCode)) {

					if (!RoomDao.delete(room)) {
						result.resultCode = "DbException";
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								list.remove(room);
							}
						});
					}
				}
				Message msg = handler.obtainMessage(3);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The server returns the room's new position as SortNo in content, which is stored on the room
	 * before the local update. Message 5 then reloads the whole list.
	 */
	void setTopRoom(final Room room) {
		showProcessDialog(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppApiResponse result = RoomApi.setTopRoom(room);

				if ("SUCCESS".equals(result.resultCode)) {

					room.setOrderNum(AppUtils.getIdByJson(result.content, "SortNo"));
					if (!RoomDao.SetTopRoom(room)) {
						result.resultCode = "DbException";
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								list.remove(room);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
				Message msg = handler.obtainMessage(5);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends sort_list in its current dragged order, first to the server and then to the local
	 * database; message 6 reports the outcome.
	 */
	void sortRoom() {
		showProcessDialog(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppApiResponse result = RoomApi.sort(sort_list);

				if ("SUCCESS".equals(result.resultCode)) {

					if (!RoomDao.sort(sort_list)) {
						result.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(6);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 拖拽
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// Removes the item and inserts it at to: [A,B,C] with from 0 and to 2 becomes [B,C],
			// then [B,C,A].
			Room item = sort_list.get(from);

			sort_list.remove(item);
			sort_list.add(to, item);
			sortAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Above 0.8 the speed is the row count divided by 0.001, e.g. 20 rooms give 20000; below it is
	 * linear, e.g. w 0.5 gives 5. It counts adapter rows, which match sort_list when sort mode
	 * starts.
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return ((float) adapter.getCount()) / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	/**
	 * Room chosen by btn_edit, read by releaseOrOff and roomOff.
	 */
	Room room;

	/**
	 * A released room gets a confirm dialog whose "确定" button delists it. An unreleased room opens
	 * RoomUpdateActivity with houseId, roomId and currRoomStatus 1.
	 */
	private void releaseOrOff() {

		if (room.isRelease()) {
			new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title).setMessage("您确认下架该房源吗？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							roomOff();
						}
					}).setPositiveButton("取消", null).create().show();
		} else {
			Intent intent = new Intent(mContext, RoomUpdateActivity.class);
			intent.putExtra("houseId", house.getId());
			intent.putExtra("roomId", room.getId());
			intent.putExtra("currRoomStatus", 1);
			startActivity(intent);
		}

	}

	/**
	 * Looks up the rental record by room id on the calling thread and hands it to
	 * RoomUtils.roomOff. The callback shows the result on the main thread. On success, the
	 * RoomUpdate broadcast makes the receiver reload the list.
	 */
	private void roomOff() {
		showProcessDialog(null);
		RoomUtils.roomOff(ForRentDao.getById(room.getId()), new RoomUtils.CallBack() {
			@Override
			public void callBack(Object o) {
				final AppApiResponse result = (AppApiResponse) o;
				closeProcessDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("SUCCESS".equals(result.resultCode)) {
							sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomUpdate");
							Tools.Toast_S(mContext, "下架成功!");
						} else {
							handleError(result);
						}
					}
				});

			}
		});
	}

	/**
	 * Refreshes goldInfo in the background after a payment; a failed response leaves the old
	 * value.
	 */
	private void loadGoldInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final AppApi.AppApiResponse restypegold_T = GoldApi.getGoldInfo();

				if (restypegold_T.resultCode.equals("SUCCESS")) {
					RoomListActivity.this.goldInfo = GetGoldInfo.objectFromData(restypegold_T.content.toString()).getGoldInfo();
				}

			}

		}).start();
	}

	/**
	 * Runs after each load. It shows edit with House "E" rights and add with Room "A" rights, and
	 * shows the empty view when list is empty. The sort button shows only when rooms exist and
	 * access type is not 1. It also resets the screen to normal, non-sort mode.
	 */
	void ViewAuthority() {
		if (AuthorityUtil.haveAuthority("House", "E")) {
			iv_edit.setVisibility(View.VISIBLE);
		} else {
			iv_edit.setVisibility(View.GONE);
		}
		if (AuthorityUtil.haveAuthority("Room", "A")) {
			ll_add.setVisibility(View.VISIBLE);
		} else {
			ll_add.setVisibility(View.GONE);
		}
		esv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

		btn_head_right.setText(R.string.head_title_sort);

		btn_head_right.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
		if (Config.getAccessType() == 1) {
			btn_head_right.setVisibility(View.GONE);
		}
		pullView.setVisibility(View.VISIBLE);
		sort_listView.setVisibility(View.GONE);
	}

	ResetRoomListReceiver restListReceiver = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (restListReceiver != null) {
			super.unregisterReceiver(restListReceiver);
		}
	}

	private void registeResetListReceiver() {
		restListReceiver = new ResetRoomListReceiver();
		// Uses BaseActivity's registerReceiver, which takes the receiver and a list of action
		// strings; each action listed here is handled in onReceive.
		super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
				"brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
				"brivario.project.rentalhouse.app.common.Constants.HouseDelete",
				"brivario.project.rentalhouse.app.common.Constants.Update",
				"brivario.project.rentalhouse.app.common.Constants.RoomAdd",
				"brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
				"brivario.project.rentalhouse.app.common.Constants.RoomDelete",
				"brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
				"brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
				"brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
				"brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
				"brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
				"brivario.project.rentalhouse.app.common.Constants.BillAdd",
				"brivario.project.rentalhouse.app.common.Constants.PayComplete");
	}

	private class ResetRoomListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// HouseDelete closes the screen, SYN_REFRESH only shows the pull indicator,
			// SYNCHRODATA reloads without the overlay, and Update refreshes just the property
			// name. PayComplete refreshes the gold info, and any other registered action reloads
			// the list with the overlay.
			if ("brivario.project.rentalhouse.app.common.Constants.HouseDelete".equals(intent.getAction())) {
				RoomListActivity.this.finish();
			} else if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
				pullView.setRefreshing(true);
			} else if ("brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA".equals(intent.getAction())) {
				loadList(false);
			} else if ("brivario.project.rentalhouse.app.common.Constants.Update".equals(intent.getAction())) {
				// Reads the database on the main thread and sets only the name, so the totals stay
				// as last loaded.
				house = HouseDao.getById(house.getId());
				tv_parent_name.setText(house.getHouseName());
				setLoading(false);
			} else if ("brivario.project.rentalhouse.app.common.Constants.PayComplete".equals(intent.getAction())) {

				loadGoldInfo();

			} else {
				RoomListActivity.this.loadList(true);
			}

		}
	}
}
