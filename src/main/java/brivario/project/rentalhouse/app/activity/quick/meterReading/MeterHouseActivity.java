/*
 * First step in choosing which rooms a main meter covers. loadData reads the local houses and, on
 * a background thread, the server's list of main meters. From those meters it collects the rooms
 * and whole houses that other meters already hold. A tap on a house runs actionRooms, which builds
 * that house's room list with ticks and bound marks and opens MeterRoomActivity for a result. A
 * confirmed choice is passed back to this screen's caller unchanged.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * First step of choosing what a main meter covers (extras "houseRoom", the current choice, and
 * "mainMeter", the meter edited): the list of houses. Picking one opens MeterRoomActivity with
 * its rooms, ticked as in the current choice and marked when another main meter already has
 * them; the choice made there comes back as "houseRoom" with RESULT_OK.
 */
public class MeterHouseActivity extends BaseActivity {

    /**
     * Request code that lets onActivityResult tell the room picker's result apart.
     */
    private static final int ROOM_SELECT = 1;

    private MeterHouseRoom houseRoom;
    private MainMeter mainMeter;
    private final List<House> houses = new ArrayList<>();
    /** Room ids of the other main meters, and houses they take whole. */
    private final Set<String> boundRoomIds = new HashSet<>();
    /**
     * Filled only after loadData's server call returns; a house tapped before then shows no rooms
     * as bound.
     */
    private final Set<String> boundHouseIds = new HashSet<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        houseRoom = (MeterHouseRoom) getIntent().getSerializableExtra("houseRoom");
        mainMeter = (MainMeter) getIntent().getSerializableExtra("mainMeter");
        initHead();
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> actionRooms(houses.get(position)));
        ((FrameLayout) findViewById(R.id.fl_content)).addView(listView);
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("关联房产");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    /**
     * The local house read and the network call both run off the UI thread, and all list and set
     * changes happen back on it.
     */
    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            List<House> list = HouseDao.getHouseList();
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterList();
            List<MainMeter> meters = null;
            // Only a SUCCESS response is parsed; otherwise meters stays null and the error is
            // shown, but the houses are still listed.
            if ("SUCCESS".equals(response.resultCode)) {
                meters = new Gson().fromJson(AppUtils.getStrByJson(response.content, "list"),
                        new TypeToken<List<MainMeter>>() {
                        }.getType());
            }
            final List<MainMeter> others = meters;
            runOnUiThread(() -> {
                closeProcessDialog();
                if (others != null) {
                    for (MainMeter meter : others) {
                        // The meter being edited is skipped, so its own rooms are not marked as
                        // bound to another meter.
                        if (mainMeter != null && meter.getMainMeterId() == mainMeter.getMainMeterId()) continue;
                        // House type 0 means the meter takes the whole house, so every room of
                        // that house counts as bound, e.g. all rooms of house H when another meter
                        // has H with type 0.
                        if (meter.getHouseType() == 0) boundHouseIds.add(meter.getHouseId());
                        if (meter.getHouseArray() == null) continue;
                        for (MainMeter.House h : meter.getHouseArray()) boundRoomIds.add(h.getRoomId());
                    }
                } else {
                    handleError(response);
                }
                houses.clear();
                houses.addAll(list);
                adapter.clear();
                // The adapter shows names only; a click finds the House through the same position
                // in houses, so both lists must stay in the same order.
                for (House house : houses) adapter.add(house.getHouseName());
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Ticks carry over only when the tapped house is the one in the current choice; a different
     * house starts with none ticked and bind 0. A room is bound, disabled and marked when its
     * house is taken whole or its id is in boundRoomIds, so it cannot be ticked.
     */
    private void actionRooms(House house) {
        boolean sameHouse = houseRoom != null && house.getId().equals(houseRoom.getHouseId());
        Set<String> checkedIds = new HashSet<>();
        if (sameHouse && houseRoom.getRooms() != null) {
            for (MeterHouseRoom.Room r : houseRoom.getRooms()) checkedIds.add(r.getRoomId());
        }
        List<MeterHouseRoom.Room> rooms = new ArrayList<>();
        for (Room room : RoomDao.getRoomListById(house.getId())) {
            MeterHouseRoom.Room r = new MeterHouseRoom.Room();
            r.setRoomId(room.getId());
            r.setRoomName(room.getRoomName());
            r.setChecked(checkedIds.contains(room.getId()));
            boolean bound = boundHouseIds.contains(house.getId()) || boundRoomIds.contains(room.getId());
            r.setBindOther(bound);
            r.setEnable(!bound);
            rooms.add(r);
        }
        MeterHouseRoom choice = new MeterHouseRoom();
        choice.setHouseId(house.getId());
        choice.setHouseName(house.getHouseName());
        choice.setBind(sameHouse ? houseRoom.getBind() : 0);
        choice.setRooms(rooms);
        Intent intent = new Intent(this, MeterRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", choice);
        intent.putExtras(bundle);
        startActivityForResult(intent, ROOM_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves this list open; a confirmed one forwards the room picker's
        // intent as is and closes, so the caller gets "houseRoom" straight from MeterRoomActivity.
        if (requestCode == ROOM_SELECT && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
