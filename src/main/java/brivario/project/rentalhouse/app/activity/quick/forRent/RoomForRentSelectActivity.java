/*
 * Lists rooms grouped under their houses, filtered by the search box, and opens the room editing
 * screen either for a tapped room or for a new one. Typing a search, and the initial empty search,
 * runs loadData, which queries ForRentDao on a worker thread and hands the result to groupRooms on
 * the UI thread. groupRooms rebuilds the shared `rooms` list that the adapter displays. The send
 * button first fetches gold info and may show a purchase-style popup instead of opening the
 * editor. Any RESULT_OK returned from the editor closes this screen too.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.adapter.ChangeHouseAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

@ContentView(R.layout.activity_room_for_rent_select)
public class RoomForRentSelectActivity extends BaseActivity {
    private Context context;
    ChangeHouseAdapter mAdapter;
    @ViewInject(R.id.view_search)
    private SearchView view_search;
    @ViewInject(R.id.rv_rooms)
    private RecyclerView rv_rooms;
    /**
     * Backing list owned by mAdapter; holds GroupInfo headers, with rooms attached as their
     * sub-items.
     */
    private List<MultiItemEntity> rooms;
    /**
     * Set by checkResidualCount just before showRoomAddDialog reads it.
     */
    GoldInfo goldInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    private void initView() {
        // before setText(null) below, whose search fills it
        rooms = new ArrayList<>();
        view_search.setHint(getString(R.string.text_for_rent_query_hint));
        view_search.addSearchListener(new SearchView.SearchListener() {
            @Override
            public void search(String key) {
                loadData();
            }
        });
        view_search.setText(null);


        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        // The adapter keeps this same list object, so groupRooms must clear and refill it rather
        // than assign a new list.
        mAdapter = new ChangeHouseAdapter(context, rooms, "-1");
        rv_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The position indexes `rooms` directly, so this cast relies on the clicked row
                // holding a Room rather than a GroupInfo header.
                Room room = (Room) rooms.get(i);
                actionRoomUpdate(room);
            }
        });
    }

    /**
     * A null room means "add a new room" and sends only status 2; a real room also passes its
     * house and room ids with status 3. Request code 0 is not checked in onActivityResult.
     */
    private void actionRoomUpdate(Room room) {
        Intent intent = new Intent(context, RoomUpdateActivity.class);
        //添加出租状态
        if (room != null) {
            intent.putExtra("houseId", room.getHouseId());
            intent.putExtra("roomId", room.getId());
            intent.putExtra("currRoomStatus", 3);
        } else {
            intent.putExtra("currRoomStatus", 2);
        }

        startActivityForResult(intent, 0);
    }

    @Event({R.id.ll_head_left, R.id.ll_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                checkResidualCount();
                break;
        }
    }

    private void checkResidualCount() {
        // The dialog stays up until the network call returns on the worker thread below.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse response = GoldApi.getGoldInfo();
                closeProcessDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("SUCCESS".equals(response.resultCode)) {
                            GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(response.content.toString());
                            goldInfo = getGoldInfo.getGoldInfo();
                            // The popup appears only when the room cap is not reached and no
                            // residual count is left: residual 0 with isRoomMax false shows it,
                            // while residual 0 with isRoomMax true, or residual 3 with either,
                            // opens the editor.
                            if (!goldInfo.isRoomMax() && goldInfo.getResidualCount() <= 0) {
                                showRoomAddDialog();
                            } else {
                                actionRoomUpdate(null);
                            }
                        } else {
                            // A failed lookup does not block the user; it falls through to the
                            // new-room editor.
                            actionRoomUpdate(null);
                        }
                    }
                });
            }
        }).start();
    }

    private void showRoomAddDialog() {
        RoomAddPopView roomAddPopView = new RoomAddPopView(this);
        // Must run after goldInfo is filled, which checkResidualCount guarantees on its success
        // path.
        roomAddPopView.setData(goldInfo);
        roomAddPopView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    /**
     * Queries rooms matching the current search text on a worker thread. Grouping and expandAll
     * then run on the UI thread so each house shows its rooms.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the search text off the UI thread at the moment of the query, so a later
                // edit triggers a separate load.
                final List<Room> result = ForRentDao.getRentRooms(view_search.getText());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupRooms(result);
                        mAdapter.expandAll();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    /**
     * Houses keep the order in which their first room appears: input A1(h1), B1(h2), A2(h1) yields
     * [group h1 {A1, A2}, group h2 {B1}]. An empty input leaves `rooms` empty.
     */
    private void groupRooms(List<Room> roomsSrc) {
        rooms.clear();
        // A LinkedHashMap, not a plain HashMap, is what preserves that first-seen house order.
        HashMap<String, GroupInfo> hashMap = new LinkedHashMap<>();
        for (Room room : roomsSrc) {
            GroupInfo groupInfo = hashMap.get(room.getHouseId());
            if (groupInfo == null) {
                groupInfo = new GroupInfo(room.getHouseName(), "");

                hashMap.put(room.getHouseId(), groupInfo);
                // Only the header goes into `rooms`; its rooms are added as sub-items and are
                // shown by expandAll afterwards.
                rooms.add(groupInfo);
            }
            groupInfo.addSubItem(room);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts here, so an OK from the editor always finishes this screen as
        // well.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
