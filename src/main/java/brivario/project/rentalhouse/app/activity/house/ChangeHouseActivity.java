/*
 * Lets the user pick the room a customer moves into, starting from the customer, room and house
 * passed in the intent. loadList queries rooms on a background thread using the search text and
 * the free-only flag, then returns to the main thread to group them under one header per house and
 * expand every group. Tapping any room other than the current one opens
 * CustomerChangeHouseDetailActivity with the source objects and the target ids. The head's right
 * button flips the free-only flag and reloads, and a broadcast with the CustomerChangeHouse action
 * closes the screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.ChangeHouseAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.SearchView;

public class ChangeHouseActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    RecyclerView rv_room;
    ChangeHouseAdapter mAdapter;
    /**
     * Shared with mAdapter. groupRooms puts only GroupInfo headers here, and the rooms enter as
     * sub-items when mAdapter.expandAll() runs.
     */
    private List<MultiItemEntity> rooms;
    House house = null;
    Room room = null;
    Customer customer = null;
    LinearLayout ll_loading = null;
    SearchView sh_search;

    /**
     * Passed to HouseDao.getChangeHouseList. Starts false, so the first load shows every room and
     * not only free ones.
     */
    boolean isOnlyFree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changehouse);
        mContext = this;
        customer = (Customer) getIntent().getSerializableExtra("customer");
        room = (Room) getIntent().getSerializableExtra("room");
        house = (House) getIntent().getSerializableExtra("house");
        initHead();
        initView();
        loadList();
        registeChangeHouseReceiver();
        registeRefreshReceiver();
        OperationLogApi.AddLog("换房-选择房号",null);
    }

    private void initView() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        sh_search = (SearchView) findViewById(R.id.sh_search);
        sh_search.setHint(getString(R.string.text_for_rent_query_hint));
        sh_search.setText(null);
        sh_search.addSearchListener(s -> loadList());
        rooms = new ArrayList<>();
        rv_room = (RecyclerView) findViewById(R.id.rv_room);
        // The adapter gets the id of the room the customer is leaving.
        mAdapter = new ChangeHouseAdapter(mContext, rooms,room.getId());
        rv_room.setLayoutManager(new LinearLayoutManager(mContext));
        rv_room.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((baseQuickAdapter, view, postiion) -> {
            Room room = (Room) rooms.get(postiion);
            // The lambda's local room shadows the field, so this.room is the source room. Tapping
            // that same room does nothing, because a move to it would change nothing.
            if(!this.room.getId().equals(room.getId())){
                Intent intent = new Intent(mContext, CustomerChangeHouseDetailActivity.class);
                intent.putExtra("house", house);
                intent.putExtra("room",this.room);
                intent.putExtra("customer", customer);
                intent.putExtra("toRoomId",room.getId());
                intent.putExtra("toHouseId",room.getHouseId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initHead() {
        super.initHead();
        this.tv_head_left.setText(R.string.head_title_customerinfo);
        this.tv_head_middle.setText(R.string.head_title_select_room);
        btn_head_right.setText(R.string.text_show_free);
        this.ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void loadList(){
        // The list is cleared and the adapter notified before the thread starts, so old rows are
        // not shown while the query runs. The search text and isOnlyFree are read on the worker
        // thread when the query starts.
        showProcessDialog(null);
        rooms.clear();
        mAdapter.notifyDataSetChanged();
        ll_loading.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<Room> rooms =HouseDao.getChangeHouseList(sh_search.getText(),isOnlyFree);
            // Views may only be touched on the main thread, so grouping, expanding and hiding the
            // loader are posted back here.
            runOnUiThread(() -> {
                closeProcessDialog();
                groupRooms(rooms);
                mAdapter.expandAll();
                ll_loading.setVisibility(View.GONE);
            });
        }).start();
    }

    // Groups the rooms under one header per house, keeping the order of first appearance
    private void groupRooms(List<Room> rooms) {
        this.rooms.clear();
        Map<String,GroupInfo> groupInfoMap = new LinkedHashMap<>();
        for (Room room:rooms) {
            // Example: rooms A1 (house h1), B1 (h2), A2 (h1) give two headers, h1 holding A1 and
            // A2 and h2 holding B1.
            GroupInfo groupInfo = groupInfoMap.get(room.getHouseId());
            if(groupInfo == null){
                // The header is labelled with the house name of the first room seen for that house
                // id.
                groupInfo = new GroupInfo(room.getHouseName(),"");
                groupInfoMap.put(room.getHouseId(),groupInfo);
                this.rooms.add(groupInfo);
            }
            groupInfo.addSubItem(room);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_head_right:
                isOnlyFree = !isOnlyFree;
                // The label names what the next press does: while only free rooms are shown, the
                // button offers to show all.
                btn_head_right.setText(isOnlyFree?R.string.text_show_all:R.string.text_show_free);
                loadList();
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set in onCreate, and the null check keeps unregistering from running without
        // it.
        if(receiver!=null){
            super.unregisterReceiver(this.receiver);
        }
    }

    CustomerChangeHouseReceiver receiver = null;
    private void registeChangeHouseReceiver() {
        receiver = new CustomerChangeHouseReceiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse");
    }

    private class CustomerChangeHouseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so only the CustomerChangeHouse broadcast closes this
            // screen.
            if ("brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse".equals(intent.getAction())) {
                ChangeHouseActivity.this.finish();
            }
        }
    }
}
