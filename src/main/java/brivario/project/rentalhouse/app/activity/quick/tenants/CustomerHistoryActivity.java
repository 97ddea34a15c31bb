/*
 * Shows a list of past tenant records, either all records that match a search key or only the
 * records for one room when the launching intent carries a roomId. Search text changes and the
 * delete and sync broadcasts all go through checkContent. checkContent sets the empty-state views
 * and calls loadList, which queries CustomerDao on a worker thread and posts message 4 to the
 * handler. The handler then copies the rows into the adapter-backed list on the main thread.
 * Tapping a row opens its bill history, and the delete button sends its result back to the same
 * handler as message 3.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.adapter.CustomerHistoryAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.SearchView;

public class CustomerHistoryActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView tv_empty;
	private EmptyStatusView esv_empty;

	private int currPos;

	private SearchView sh_search;

	private RecyclerView rv_tenants;
	private List<CustomerHistory> list;
	private CustomerHistoryAdapter adapter;
	private SwipeRefreshLayout swipe_refresh;
	/**
	 * Stores the tapped position in currPos before dispatching, because the delete result arrives
	 * later through the handler and removes the row at currPos. Negative positions are ignored.
	 */
	BaseQuickAdapter.OnItemChildClickListener itemViewClick = new BaseQuickAdapter.OnItemChildClickListener() {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			if (position < 0) return;
			currPos = position;
			CustomerHistory item = list.get(position);
			switch (view.getId()){
				case R.id.fl_content:
					actionBillList(item);
					break;
				case R.id.btn_del:
					// Passes the handler and message code 3, so that a SUCCESS result from the
					// delete removes the row at currPos in handleMessage.
					CustomerUtils.delTenantOp(CustomerHistoryActivity.this,context, item.getId(), true, handler, 3);
					break;
			}
		}
	};

	private String roomId;
	private String roomName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_customer_history);
		roomId = this.getIntent().getStringExtra("roomId");
		roomName = this.getIntent().getStringExtra("roomName");
		initHead();
		initView();
		registeResetListReceiver();
		OperationLogApi.AddLog("首页-查看历史租客",null);
	}
	@Override
	public void initHead() {
		super.initHead();
		// Prefixes the title with the room name only when one was passed. For example, a roomName
		// of "101" gives "101房号的" followed by the title string.
		tv_head_middle.setText((TextUtils.isEmpty(roomName) ? "" : roomName + "房号的")+ getString(R.string.quick_costomer_history_title));
		this.btn_head_right.setVisibility(View.GONE);
		this.ll_head_left.setOnClickListener(this);
	}

	private void initView() {
		sh_search = (SearchView) findViewById(R.id.sh_search);
		rv_tenants = (RecyclerView) findViewById(R.id.rv_tenants);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		esv_empty = findViewById(R.id.esv_empty);
		swipe_refresh = findViewById(R.id.swipe_refresh);
		list = new ArrayList<>();
		adapter = new CustomerHistoryAdapter(this, list);
		adapter.setOnItemChildClickListener(itemViewClick);
		rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
		rv_tenants.setAdapter(adapter);
		rv_tenants.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));

		// Any change in the search text reloads the list through checkContent, using the current
		// text as the key.
		sh_search.addSearchListener(text -> checkContent());
		sh_search.setText(null);
		sh_search.setHint("请输入房产/房号/租客/手机号/备注");

		swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
		// Pull-to-refresh only starts a data sync. The spinner is stopped by the next handler
		// message, for example the reload caused by the SYNCHRODATA broadcast.
		swipe_refresh.setOnRefreshListener(() -> {
			swipe_refresh.setRefreshing(true);
			SynchroDataUtil.SynchroData();
		});
		// The search bar is hidden for a room-scoped screen, because loadList ignores the key
		// whenever roomId is set.
		sh_search.setVisibility(TextUtils.isEmpty(roomId)?View.VISIBLE:View.GONE);
	}

	private void actionBillList(CustomerHistory customerHistory){
		Intent intent = new Intent(this, BillListHistoryActivity.class);
		intent.putExtra("customerId",customerHistory.getId());
		startActivity(intent);
	}

	/**
	 * An empty key shows esv_empty and a non-empty key shows tv_empty. If the query returns rows,
	 * the handler hides both.
	 */
	private void checkContent() {
		String text = sh_search.getText().toString();
		if (StringUtils.isEmpty(text)) {
			this.tv_empty.setVisibility(View.GONE);
			this.esv_empty.setVisibility(View.VISIBLE);
		} else {
			this.tv_empty.setVisibility(View.VISIBLE);
			this.esv_empty.setVisibility(View.GONE);
		}
		loadList(text);
	}

	/**
	 * Written by the loader thread and read by the handler in case 4. Keeping the results here
	 * means list, which the adapter reads, is only changed on the main thread.
	 */
	private List<CustomerHistory> tempCustomers = new ArrayList<>();
	public void loadList(String key) {
		showProcessDialog(null);
		new Thread(() -> {
			// With a roomId the search key is ignored and every history row for that room is
			// loaded.
			tempCustomers = TextUtils.isEmpty(roomId) ? CustomerDao.getHistoryList(key) : CustomerDao.getHistoryListByRoomId(roomId);
			Message message = handler.obtainMessage(4);
			message.obj = new AppApi.AppApiResponse("SUCCESS", null);
			handler.sendMessage(message);
		}).start();
	}

	/**
	 * Every message closes the progress dialog and stops the refresh spinner first. A non-SUCCESS
	 * result code goes to handleError instead of touching the list.
	 */
	Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			closeProcessDialog();
			swipe_refresh.setRefreshing(false);
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if("SUCCESS".equals(response.resultCode)) {
				switch (msg.what) {
					case 3:
						adapter.remove(currPos);
						break;
					case 4:
						list.clear();
						list.addAll(tempCustomers);
						// With no rows, swipe_refresh is hidden so that the empty view chosen in
						// checkContent shows in its place.
						if(list.size() >0){
							tv_empty.setVisibility(View.GONE);
							esv_empty.setVisibility(View.GONE);
							swipe_refresh.setVisibility(View.VISIBLE);
						}else
							swipe_refresh.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}else
				handleError(new AppApi.AppApiResponse(response.resultCode, null));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		}
	}


	/**
	 * Stays null until registeResetListReceiver runs, which is why onDestroy checks it before
	 * unregistering.
	 */
	ResetRoomListReceiver restListReceiver = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (restListReceiver != null)
			super.unregisterReceiver(restListReceiver);
	}

	private void registeResetListReceiver() {
		restListReceiver = new ResetRoomListReceiver();
		String[] actions = { "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
				"brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA" };
		super.registerReceiver(restListReceiver, actions);
	}

	/**
	 * Both registered actions reload the list with the current search text.
	 */
	private class ResetRoomListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkContent();
		}
	}



}
