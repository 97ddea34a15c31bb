/*
 * Shows the branch fee names available for a house's rooms, lets the user tick any of them and
 * returns the ticked names to the caller. onCreate reads the MeterHouseRoom and the names chosen
 * before from the intent, sets up the list, then loadData fetches fee names on a worker thread.
 * setFeeStatus pre-ticks matching rows. Tapping a row flips its flag in the shared fees list, and
 * the header's right button gathers ticked names into branchNames and finishes with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 分表关联
 */
@ContentView(R.layout.activity_meter_branch)
public class MeterBranchActivity extends BaseFragmentActivity {

    /**
     * Refers to the activity itself and is used to build the layout manager, divider and empty
     * view.
     */
    private Context context = this;

    @ViewInject(R.id.rv_meters)
    RecyclerView rv_meters;

    BaseQuickAdapter adapter;

    /**
     * The adapter is given this very list object in initAdapter, so it is later filled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    List<KeyValueInfo> fees;

    private MeterHouseRoom houseRoom;

    /**
     * First holds the names passed in, used to pre-tick rows, then is reused by complete to
     * collect the new selection.
     */
    ArrayList<String> branchNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // These extras must be read before loadData, which dereferences houseRoom on the worker
        // thread.
        houseRoom = (MeterHouseRoom) getIntent().getSerializableExtra("houseRoom");
        branchNames = getIntent().getStringArrayListExtra("branchNames");

        initHead();
        initView();
        initAdapter();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("关联分表");
        btn_head_right.setText("完成");
    }

    private void initView() {
        rv_meters.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_meters.addItemDecoration(new RecycleViewDivider(context, false));
    }

    private void initAdapter() {
        fees = new ArrayList<>();
        adapter = new BaseQuickAdapter(R.layout.item_meter_room, fees) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                KeyValueInfo info = (KeyValueInfo) item;
                helper.setText(R.id.tv_room_name, info.value.toString());
                helper.setChecked(R.id.cb_select, info.isChecked());
                // Selection state lives on the KeyValueInfo itself, not on the view, so a toggled
                // row keeps its tick when views are recycled and redrawn.
                helper.itemView.setOnClickListener(view -> {
                    info.setChecked(!info.isChecked());
                    notifyDataSetChanged();
                });
            }
        };
        rv_meters.setAdapter(adapter);
        initEmpty();
    }
    private void initEmpty() {
        EmptyStatusView empty = new EmptyStatusView(context);
        empty.setTvEmptyBottom("暂无可关联的分表");
        empty.setIvEmpty(R.drawable.empty_orders);
        adapter.setEmptyView(empty);
    }

    private void loadData() {
        showProcessDialog(null);
        fees.clear();
        new Thread(() -> {
            // When bind is 1, the room list is rebuilt from every room of the house, each entry
            // carrying only its id. Otherwise the rooms already in houseRoom are used.
            if (houseRoom.getBind() == 1) {
                List<Room> roomList = RoomDao.getRoomListById(houseRoom.getHouseId());
                List<MeterHouseRoom.Room> rooms = new ArrayList<>();
                for (Room room : roomList) {
                    MeterHouseRoom.Room r = new MeterHouseRoom.Room();
                    r.setRoomId(room.getId());
                    rooms.add(r);
                }
                houseRoom.setRooms(rooms);
            }
            // Loading into a separate list keeps the worker thread from touching fees, which the
            // adapter reads on the UI thread.
            List<KeyValueInfo> loaded = new ArrayList<>(BillFeeDao.getBranchFeeNameByRooms(houseRoom.getRooms()));
            // The fees are filled, the dialog is closed and the list redrawn on the UI thread, once
            // loading on the worker thread is done.
            runOnUiThread(() -> {
                fees.addAll(loaded);
                // Must run after addAll, since it can only tick rows already in fees.
                setFeeStatus();
                closeProcessDialog();
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Matching is exact text equality, so with names [Water] and fees [Water, Power] only Water is
     * ticked. A name with no matching fee ticks nothing.
     */
    private void setFeeStatus() {
        for (String name : branchNames) {
            for (KeyValueInfo feeInfo : fees) {
                if (name.equals(feeInfo.value.toString())) {
                    feeInfo.setChecked(true);
                }
            }
        }
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                complete();
                break;
        }
    }

    private void complete() {
        // Clearing first drops the incoming names, so only rows ticked now are returned, in the
        // order of fees.
        branchNames.clear();
        getSelectBranch();
        // With nothing ticked the screen stays open and no result is set.
        if (branchNames.size() == 0) {
            Tools.Toast_S("请选择分表");
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("branchNames", branchNames);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getSelectBranch() {
        for (KeyValueInfo info : fees) {
            if (info.isChecked()) {
                branchNames.add(info.value.toString());
            }
        }
    }
}
