/*
 * Builds a list of room configurations for a house being added, then submits the house with its
 * accounts, facilities, selected rooms and configurations. The inputs come from the launching
 * intent and from the room list shared through RoomsSelectActivity's static selectRooms field.
 * Each path in this screen that calls finish also sets that field to null. Configurations are
 * created and edited in RoomItemAddActivity through startActivityForResult, and each returned Room
 * extends or replaces an entry in the adapter's backing list. Saving runs the network call and the
 * local save on a background thread, then passes the response to a Handler that opens the room
 * list or reports the error.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 添加（房间房屋类型）
 */

public class RoomItemsActivity extends BaseActivity {
    private RecyclerView rv_items;
    private List<Room> configs;
    private Context mContext;
    private CommonAdapter mAdapter;
    /**
     * Position of the configuration being edited, saved by editItem so that loadData knows which
     * entry to replace when the result arrives.
     */
    private int pos;
    private House house;
    private List<BankAccount> accounts = null;
    private List<Facilities> facilities;
    /**
     * The same list object as RoomsSelectActivity.selectRooms, so configId and order changes made
     * here are visible to that class.
     */
    private List<Room> selectRooms;
    private static final int addConfig = 1;//添加配置
    private static final int editConfig = 2;//编辑配置
    /**
     * Next id handed to RoomItemAddActivity for a new configuration. It only increases, so ids
     * stay distinct even after deletions.
     */
    private int configId;//配置标记ID

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_items);
        mContext = this;
        house = (House) getIntent().getSerializableExtra("house");
        accounts = getIntent().getExtras().getParcelableArrayList("accounts");
        facilities = (List<Facilities>) getIntent().getSerializableExtra("facilities");
        // May be null. addHouse returns early in that case.
        selectRooms = RoomsSelectActivity.selectRooms;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_room_config);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(view -> back());
        btn_head_right.setOnClickListener(view -> addHouse());
    }

    private void initView() {
        configs = new ArrayList<>();
        rv_items = (RecyclerView) findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(mContext));
        initAdapter();
        rv_items.setAdapter(mAdapter);
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter(mContext, configs, R.layout.item_room_config) {
            @Override
            public void convert(BaseViewHolder holder, Object model) {
                Room config = (Room) model;
                int pos = holder.getAdapterPosition();
                // Labels come from the adapter position, so after a deletion the full refresh
                // renumbers the remaining rows, for example "配置1" and "配置3" become "配置1" and
                // "配置2".
                holder.setText(R.id.tv_item_name, "配置" + (pos + 1));
                holder.setText(R.id.tv_type, RoomUtils.getRoomType(config.getBedroom(), config.getLivingroom(), config.getToilets()));
                holder.setText(R.id.tv_area, AppUtils.doble2Str2(config.getArea()));
                holder.setText(R.id.tv_rent, AppUtils.doble2Str2(config.getRent()));
                holder.setText(R.id.tv_payment, RoomUtils.getRentCycle(config.getRentNum(), config.getDepositNum()));
                holder.setOnClickListener(R.id.tv_delete, view -> new CustomDialog.Builder(mContext).setTitle(R.string.dlg_title_cancel).setMessage(R.string.dlg_del_config_desricti).
                        setNegativeButton(R.string.dlg_delete_right, null).setPositiveButton(R.string.dlg_delete_left, (dialogInterface, i) -> deleteItem(pos)).create().show());
                holder.setOnClickListener(R.id.tv_edit, view -> editItem(pos));
            }
        };
        configId = 1;
    }

    private void back() {
        // With no configurations there is nothing to lose, so the screen closes without asking.
        if (configs.size() == 0) {
            RoomsSelectActivity.selectRooms = null;
            finish();
        } else {
            new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title).setMessage("返回操作当前配置信息将不保存")
                    .setNegativeButton(R.string.dlg_bt_cancel, null).setPositiveButton(R.string.dlg_bt_confirm,
                    (dialogInterface, i) -> {
                        // Unlinks every selected room from the discarded configurations before the
                        // shared list is released.
                        for (Room room : selectRooms) {
                            room.setConfigId(0);
                        }
                        RoomsSelectActivity.selectRooms = null;
                        finish();
                    }).create().show();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void addHouse() {
        // Without a room list from RoomsSelectActivity there is nothing to submit, so the tap is
        // ignored.
        if (selectRooms == null) return;
        showProcessDialog(null);
        new Thread(() -> {
            // Order numbers must be set before the request is built, because addHouse sends these
            // Room objects.
            getSortRooms();
            AppApi.AppApiResponse response = HouseApi.addHouse(house, accounts, facilities, selectRooms, configs, "");
            if ("SUCCESS".equals(response.resultCode)) {
                // The response content is parsed into house, selectRooms and configs before the
                // local save, so the rows are stored with the values returned by the server.
                HouseApi.parseHoseAdd(response.content.toString(), house, selectRooms, configs);
                if (!HouseDao.save(house, selectRooms, accounts, facilities)) {
                    // A local save failure is reported through the same response object, so the
                    // handler shows an error instead of treating the save as successful.
                    response.resultCode = "DbException";
                }
            }
            android.os.Message handlerMessage = handler.obtainMessage(1);
            handlerMessage.obj = response;
            handler.sendMessage(handlerMessage);
        }).start();
    }

    //获取排序后的房间信息
    private void getSortRooms() {
        int size = selectRooms.size();
        for (int i = size - 1; i >= 0; i--) {
            // Numbers the rooms in reverse list order: with 3 rooms, index 2 gets 1, index 1 gets
            // 2 and index 0 gets 3.
            int r = size - i;
            selectRooms.get(i).setOrderNum(r);
        }
    }

    /**
     * Created while the activity is being constructed, so it uses that thread's Looper, and
     * handleMessage runs there rather than on the worker thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                Intent intent = new Intent(mContext, RoomListActivity.class);
                intent.putExtra("house", house);
                startActivity(intent);
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseAdd");
                RoomsSelectActivity.selectRooms = null;
                finish();
            } else {
                handleError(response);
            }
        }
    };


    /**
     * Removes the configuration at pos and resets configId to 0 on every selected room that used
     * it.
     */
    final void deleteItem(int pos) {
        Room room = configs.get(pos);
        configs.remove(room);
        for (Room entity : selectRooms) {
            if (entity.getConfigId() == room.getConfigId()) {
                entity.setConfigId(0);
            }
        }
        mAdapter.notifyItemRemoved(pos);
        // A full refresh follows the removal so that rows after pos rebind and their "配置N" labels
        // and captured positions are updated.
        mAdapter.notifyDataSetChanged();
    }

    final void editItem(int pos) {
        this.pos = pos;
        Room room = configs.get(pos);
        Intent intent = new Intent(mContext, RoomItemAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", room);
        intent.putExtras(bundle);
        startActivityForResult(intent, editConfig);
    }

    @Override
    public void onBaseClick(View view) {
        super.onBaseClick(view);
        switch (view.getId()) {
            case R.id.ll_add:
                Intent intent = new Intent(mContext, RoomItemAddActivity.class);
                Bundle bundle = new Bundle();
                // The new configuration is tagged with the current counter value. The counter only
                // advances after a successful return, in loadData.
                bundle.putInt("configId", configId);
                intent.putExtras(bundle);
                startActivityForResult(intent, addConfig);
                break;
        }
    }

    /**
     * For a new configuration the counter moves on and the Room is appended. Any other request
     * code replaces the entry at the position saved by editItem.
     */
    private void loadData(int requestCode, Intent data) {
        Room room = (Room) data.getSerializableExtra("config");
        if (requestCode == addConfig) {
            // Example: the first add sends configId 1, and after it returns the counter is 2, so
            // the next add sends 2.
            configId++;
            configs.add(room);
        } else {
            configs.set(pos, room);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing, and configId is not advanced, so the next add sends
        // the same id again.
        if (resultCode == RESULT_OK) {
            loadData(requestCode, data);
        }
    }

}
