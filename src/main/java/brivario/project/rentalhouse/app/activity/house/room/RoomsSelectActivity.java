/*
 * Lets the user pick which rooms of a building a later step uses, shown as a four-column grid of
 * floor headers with their rooms beneath. With a "house" extra it generates every room from the
 * floor and room counts, all checked, and on confirm stores the checked ones in the static
 * selectRooms before opening RoomItemsActivity, subject to the remaining quota in goldInfo.
 * Without one it regroups the rooms already in selectRooms by floor and marks which belong to
 * configId. On confirm it writes configId onto them and returns the chosen names as an activity
 * result. A registered receiver closes the screen after a house is added and refreshes goldInfo
 * after payment.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RoomSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

/**
 * 房间列表选择
 */
public class RoomsSelectActivity extends BaseActivity {

    private Context mContext;

    private RecyclerView rv_rooms;
    private RoomSelectAdapter mAdapter;
    private List<Room> rooms;

    private House house;
    private List<BankAccount> accounts = null;
    private List<Facilities> facilities;
    private int floorCount;
    private int roomCount;
    private List<String> configRooms;
    /**
     * Flat list of every generated room child in add mode, so confirming can collect the checked
     * rooms without walking the floor headers.
     */
    private List<Room> temps;
    /**
     * Static, so it is shared by every instance of this activity and outlives this screen; add
     * mode replaces it on confirm and the HouseAdd broadcast clears it.
     */
    public static List<Room> selectRooms;
    private int configId;
    private boolean isAddHouse;
    /**
     * Quota details from the caller; may be null, and it is replaced by loadGoldInfo after a
     * payment completes.
     */
    private GoldInfo goldInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_select);
        mContext = this;
        house = (House) getIntent().getSerializableExtra("house");
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");

        floorCount = getIntent().getIntExtra("floorCount", 0);
        roomCount = getIntent().getIntExtra("roomCount", 0);
        accounts = getIntent().getExtras().getParcelableArrayList("accounts");
        facilities = (List<Facilities>) getIntent().getSerializableExtra("facilities");
        configId = getIntent().getIntExtra("configId", 0);
        initHead();
        initView();
        loadData();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_confirm_info);
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_left.setText(R.string.head_title_previous);
        tv_head_left.setVisibility(View.VISIBLE);
        iv_head_left.setVisibility(View.GONE);

        btn_head_right.setOnClickListener(onClickListener);
        // The mode depends only on whether the caller passed a house: a house means new rooms are
        // generated and the button reads "next", otherwise existing rooms are assigned and it
        // reads "save".
        isAddHouse = house == null ? false : true;
        btn_head_right.setText(isAddHouse ? R.string.head_title_next : R.string.head_title_save);
    }

    private void initView() {
        rooms = new ArrayList<>();
        rv_rooms = (RecyclerView) findViewById(R.id.rv_rooms);

        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // room items take one cell, floor headers span the whole row
                if (mAdapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        mAdapter = new RoomSelectAdapter(mContext, rooms);
        rv_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(onItemClickListener);

    }


    /**
     * Counts the checked rooms in selectRooms. In add mode that list holds only checked rooms
     * already, so this equals its size.
     */
    private int getCheckCount() {
        List<Room> rooms = new ArrayList<>();
        for (Room room : selectRooms) {
            if (room.isChecked()) {
                rooms.add(room);
            }
        }
        return rooms.size();
    }

    /**
     * onExpandAll runs after either builder has filled the adapter's backing list, so the children
     * under each header are shown from the start.
     */
    private void loadData() {
        if (house != null) {
            getRoomsNull();
        } else {
            getRooms();
        }
        mAdapter.onExpandAll();
    }

    private boolean getSaveRooms() {

        if (isAddHouse) { // each press takes the grid's checked rooms afresh (the quota popup lets the user uncheck some)
            selectRooms = new ArrayList<>();
            for (Room room : temps) {
                if (room.isChecked()) {
                    selectRooms.add(room);
                }
            }
        } else {

            // Rebuilt on each press so the returned names match the current checks. Disabled rooms
            // belong to another configId and are never claimed, even if checked.
            configRooms = new ArrayList<>();
            for (Room room : selectRooms) {
                if (room.isChecked()) {
                    if (room.isEnable()) {
                        room.setConfigId(configId);
                        configRooms.add(room.getRoomName());
                    }
                } else {
                    // Unchecking frees only a room this config owned; rooms owned by other configs
                    // keep their ids.
                    if (room.getConfigId() == configId) {
                        room.setConfigId(0);
                    }
                }
            }


        }
        // This tests the list's total size, not the checked count. In add mode it is zero when
        // nothing was checked or when floorCount or roomCount was 0, and the caller then shows the
        // "no rooms" dialog.
        return selectRooms.size() > 0 ? true : false;
    }

    /**
     * Builds floorCount headers (nodeId 0), each holding roomCount rooms (nodeId 1) that copy the
     * house's elevator and total-floor values. The static selection is dropped so that a list from
     * an earlier screen is not reused.
     */
    private void getRoomsNull() {
        selectRooms = null;
        temps = new ArrayList<>();
        List<Room> rs;
        for (int i = 0; i < floorCount; i++) {
            Room room = new Room();
            rs = new ArrayList<>();
            room.setRoomName((i + 1) + "");
            room.setChecked(true);
            room.setNodeId(0);
            rooms.add(room);
            room.setChildren(rs);
            for (int j = 0; j < roomCount; j++) {
                Room r = new Room();
                r.setChecked(true);
                // Numbers below 10 are zero-padded so floor 3 gives "305" for room 5 and "312" for
                // room 12.
                if (j + 1 < 10) {
                    r.setRoomName((i + 1) + "0" + (j + 1));
                } else {
                    r.setRoomName((i + 1) + (String.valueOf(j + 1)));
                }
                r.setFloor(i + 1);
                r.setElevator(house.getElevator());
                r.setTotalFloor(house.getTotalFloor());
                r.setNodeId(1);
                rs.add(r);
                temps.add(r);
            }
        }
    }

    /**
     * Regroups the shared selectRooms under one synthetic header per floor. The LinkedHashMap
     * keeps headers in the order each floor first appears, not sorted by floor.
     */
    private void getRooms() {
        rooms.clear();
        Map<Integer, Room> map = new LinkedHashMap<>();
        Room rs;
        for (Room room : selectRooms) {
            rs = map.get(room.getFloor());
            if (rs == null) {
                rs = new Room();
                rs.setFloor(room.getFloor());
                rs.setRoomName(room.getFloor() + "");
                map.put(room.getFloor(), rs);
                rooms.add(rs);
            }
            room.setNodeId(1);
            // configId 0 marks a free room, offered unchecked. A match marks this config's room,
            // offered checked. Any other value locks the room and leaves its checked flag as it
            // was.
            if (room.getConfigId() == 0) {
                room.setEnable(true);
                room.setChecked(false);
            } else if (room.getConfigId() == configId) {
                room.setEnable(true);
                room.setChecked(true);
            } else {
                room.setEnable(false);
            }
            rs.getChildren().add(room);

        }

        // Header state is derived only after every child is attached, because the adapter computes
        // it from the header's children.
        for (Room room : rooms) {
            room.setChecked(mAdapter.isCheckGroup(room));
            LogUtil.e(room.getRoomName() + " " + "isCheck" + " " + mAdapter.isCheckGroup(room));
            room.setEnable(mAdapter.isEnableGroup(room));
            LogUtil.e(room.getRoomName() + " " + "isEnable" + " " + mAdapter.isEnableGroup(room));
        }

    }

    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {

            Room bean = rooms.get(position);
            // A disabled item of either kind ignores the tap. An enabled room toggles alone, and
            // an enabled floor header toggles its whole group.
            if (bean.getNodeId() != 0 || !bean.isEnable()) {
                if (!bean.isEnable()) {
                    return;
                }
                mAdapter.checkContent(position);

            } else {
                mAdapter.checkGroup(bean);

            }
        }
    };

    View.OnClickListener onClickListener = v -> {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                // Dropping rapid repeat taps keeps the activity from being started or finished
                // twice.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                if (!getSaveRooms()) {
                    showMessgeDialog(0, R.string.not_house_room_num);
                    return;
                }
                if (isAddHouse) {
                    // Proceeds when there is no quota data, no remaining count, the room maximum
                    // is flagged, or the checked count fits. For example, 8 checked with 10
                    // remaining proceeds, while 8 checked with 5 remaining shows the popup so the
                    // user can adjust.
                    if (goldInfo == null || goldInfo.getResidualCount() <= 0 ||
                            getCheckCount() <= goldInfo.getResidualCount() || goldInfo.isRoomMax()) {
                        Intent intent = new Intent(mContext, RoomItemsActivity.class);
                        bundle.putSerializable("house", house);
                        bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
                        bundle.putSerializable("facilities", (Serializable) facilities);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // The screen stays open here, and pressing again re-reads the grid's
                        // checks through getSaveRooms.
                        RoomAddPopView view = new RoomAddPopView(this);
                        view.setData(goldInfo);
                        view.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
                    }
                } else {
                    // The intent only carries the chosen names back through setResult;
                    // RoomItemAddActivity is not started.
                    Intent intent = new Intent(mContext, RoomItemAddActivity.class);
                    bundle.putSerializable("configRooms", (Serializable) configRooms);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                break;
        }
    };

    Receiver mReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Listens for the house-added and payment-complete actions until onDestroy unregisters the
     * receiver and clears mReceiver.
     */
    private void registeReceiver() {
        mReceiver = new Receiver();
        super.registerReceiver(mReceiver, "brivario.project.rentalhouse.app.common.Constants.HouseAdd",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    /**
     * 接收器
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.common.Constants.HouseAdd".equals(action)) {
                finish();
                // The static selection is cleared as well, so a later instance does not regroup
                // rooms from the finished flow.
                selectRooms = null;
            } else if ("brivario.project.rentalhouse.app.common.Constants.PayComplete".equals(action)) {
                loadGoldInfo();
            }
        }
    }

    private void loadGoldInfo() {
        // The network call runs off the main thread. Only the error path switches back to the UI
        // thread, and a successful result is stored directly into goldInfo for the next quota
        // check.
        new Thread(()->{
            AppApi.AppApiResponse r = GoldApi.getGoldInfo();
            if (r.resultCode.equals("SUCCESS")) {
                goldInfo = GetGoldInfo.objectFromData(r.content.toString()).getGoldInfo();
            } else {
                runOnUiThread(() -> handleError(r));
            }
        }).start();
    }

}
