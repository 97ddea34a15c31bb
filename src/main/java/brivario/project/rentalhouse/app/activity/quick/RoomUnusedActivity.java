/*
 * Lists the rooms that RoomDao.findUnusedRoomList returns, grouped under one header per house.
 * loadList shows a progress dialog, runs the two RoomDao queries on a background thread, and posts
 * message 4 with a locally built SUCCESS response to the handler. The handler runs on the main
 * thread, where it regroups the rows, expands every group and picks which empty-state views to
 * show. Pull-to-refresh starts SynchroDataUtil.SynchroData, and the receiver registered in
 * initView reloads the list when one of its actions arrives. The receiver is unregistered in
 * onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.adapter.RoomUnusedAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

/**
 * 空闲房源
 */
public class RoomUnusedActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    RecyclerView rv_rooms;
    LinearLayout ll_empty;
    EmptyStatusView esv_empty;
    TextView tv_line;
    private RoomUnusedAdapter adapter = null;
    /**
     * This is the adapter's backing list, holding GroupInfo headers with the Room rows as their
     * sub-items. groupList refills this same instance, so the adapter always sees the current
     * rows.
     */
    private List<MultiItemEntity> rooms;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Set from getHoRoomNumberCount on the worker thread. Zero selects the "no rooms at all" empty
     * state instead of the "no unused rooms" one.
     */
    private long totalRooms;

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views. The
     * progress dialog is closed before the result code is checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 4) {
                    swipe_refresh.setRefreshing(false);
                    // Groups are rebuilt before expandAll so that every new header is expanded.
                    groupList(tempRooms);
                    adapter.expandAll();
                    // rooms holds only the headers, because rooms go in through addSubItem, so a
                    // size above zero means at least one house has an unused room.
                    if (rooms.size() > 0) {
                        rv_rooms.setVisibility(View.VISIBLE);
                        esv_empty.setVisibility(View.GONE);
                    } else {
                        rv_rooms.setVisibility(View.GONE);
                        esv_empty.setVisibility(View.VISIBLE);
                    }
                    // With no rooms at all, a different image and text are shown, and ll_empty and
                    // tv_line are also made visible.
                    if (totalRooms == 0) {
                        esv_empty.setIvEmpty(R.drawable.empty_idle_room_null);
                        esv_empty.setTvEmptyBottom(getString(R.string.text_empty_idle_room_null_bottom));
                        ll_empty.setVisibility(View.VISIBLE);
                        tv_line.setVisibility(View.VISIBLE);
                    } else {
                        ll_empty.setVisibility(View.GONE);
                        tv_line.setVisibility(View.GONE);
                    }
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * Replaced wholesale by the worker thread in loadList and read by the handler after message 4
     * arrives.
     */
    private List<Room> tempRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_unuse_room);
        context = this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_unusedroom);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        rooms = new ArrayList<>();
        esv_empty = findViewById(R.id.esv_empty);
        ll_empty = findViewById(R.id.ll_empty);
        tv_line = findViewById(R.id.tv_line);
        rv_rooms = findViewById(R.id.rv_rooms);

        rv_rooms.setLayoutManager(new LinearLayoutManager(context));
        // Must run after rooms is created, because the adapter is given that list instance.
        initAdapter();

        swipe_refresh = findViewById(R.id.swipe_refresh);
        // 设置进度条颜色
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner shown here is cleared only in the handler, which runs after a loadList.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());

        loadList();

        // Keeps the receiver in a field so that onDestroy can unregister it.
        registeResetListReceiver();
    }

    private void initAdapter() {
        adapter = new RoomUnusedAdapter(context, rooms);
        rv_rooms.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            actionRoomDetail((Room) rooms.get(i));
        });
    }

    private void actionRoomDetail(Room room) {
        Intent intent = new Intent(context, CustomerListActivity.class);
        intent.putExtra("roomId", room.getId());
        startActivity(intent);
    }


    /**
     * The dialog is shown only if none is already up, so repeated broadcasts don't stack dialogs.
     */
    private void loadList() {
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        new Thread(() -> {
            tempRooms = RoomDao.findUnusedRoomList();
            totalRooms = RoomDao.getHoRoomNumberCount();

            // What code 4 is the only case the handler acts on, and the SUCCESS response means
            // this path never reaches handleError.
            Message message = handler.obtainMessage(4);
            AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", null);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Builds headers in the order houses first appear. For example, rooms A1 and A2 in house H1
     * and B1 in house H2 give [H1{A1,A2}, H2{B1}]. The map is only for lookup. A header's label is
     * the house name with the first type name in parentheses.
     */
    private void groupList(List<Room> tempRooms) {
        // Clearing first keeps repeated loads from duplicating groups.
        rooms.clear();
        Map<String, GroupInfo> houseMap = new HashMap<>();

        for (Room tempRoom : tempRooms) {
            String houseId = tempRoom.getHouseId();

            GroupInfo groupInfo = houseMap.get(houseId);
            if (groupInfo == null) {
                String houseName = tempRoom.house.getHouseName() + "(" + Config.getHouseTypeNameFistItem(tempRoom.house.getHouseType()) + ")";
                groupInfo = new GroupInfo(houseName, "");
                houseMap.put(tempRoom.getHouseId(), groupInfo);
                rooms.add(groupInfo);
            }
            groupInfo.addSubItem(tempRoom);
        }
    }

    @Override
    public void onDestroy() {
        // The check covers a destroy that happens before initView has registered the receiver.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        finish();
    }

    ResetRoomListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        super.registerReceiver(
                restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.RoomAdd",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.HouseDelete"
        );
    }

    /**
     * SYN_REFRESH only turns on the spinner. Every other registered action reloads the list.
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else if ("brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA".equals(intent.getAction())) {
                loadList();
            } else {
                loadList();
            }

        }
    }
}
