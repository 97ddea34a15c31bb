/*
 * Lets the user pick a room from the local database, filtered by the search box text and the
 * `smartType` extra, and opens `MeterSmartAddActivity` for the chosen room. `loadList` queries
 * `RoomDao` into `temps` and posts message 4 to `handler` with a SUCCESS response. The handler
 * then regroups `temps` into the `rooms` list that the adapter holds, one `GroupInfo` header per
 * house, and expands every group. Pull-to-refresh starts a data sync, and three broadcasts tie the
 * screen to it. SYN_REFRESH shows the spinner, SYNCHRODATA reloads the list, and MeterSmartAdd
 * closes the picker.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.MeterSmartSelSingleHrAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;

@ContentView(R.layout.activity_meter_smart_sel_single_hr)
public class MeterSmartSelectSingleHR extends BaseActivity {

    private Context context;
    @ViewInject(R.id.sh_search)
    private SearchView sh_search;
    private String keyword;
    @ViewInject(R.id.rv_rooms)
    private RecyclerView rv_rooms;
    private MeterSmartSelSingleHrAdapter adapter;
    private List<MultiItemEntity> rooms;
    private List<Room> temps;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    private int smartType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before `initView` and `loadList`, because both use the injected
        // `sh_search`, `rv_rooms` and `swipe_refresh` fields.
        x.view().inject(this);

        // A missing extra gives 0, and this same value is passed to the adapter, the DAO query and
        // the next screen.
        smartType = getIntent().getIntExtra("smartType", 0);
        context = this;

        initHead();
        initView();

        loadList();
    }

    @Override
    public void initHead(){
        super.initHead();

        tv_head_middle.setText(R.string.head_title_select_room);
        ll_head_left.setOnClickListener(onClickListener);
        this.btn_head_right.setVisibility(View.GONE);
    }

    private void initView(){

        sh_search.setHint("请输入房产/房号");
        sh_search.addSearchListener(new SearchView.SearchListener() {
            @Override
            public void search(String keyword) {
                loadList();
            }
        });

        this.rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);

        // `initAdapter` must run before `initEmpty` and `initFooter`, because both attach their
        // views to `adapter`.
        initAdapter();
        initEmpty();
        initFooter();
        registerReceiver();
    }

    private void initAdapter(){
        rooms = new ArrayList<>();

        // The adapter keeps this same list instance, so `groupList` fills it in place and never
        // replaces it.
        adapter = new MeterSmartSelSingleHrAdapter(rooms, smartType);
        rv_rooms.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter, view, position) -> {

            // Each selected room is passed on together with `smartType`, so the add screen keeps
            // working with the same meter type.
            Room room = (Room) rooms.get(position);

            Intent intent = new Intent(context, MeterSmartAddActivity.class);
            intent.putExtra("room", room);
            intent.putExtra("smartType", smartType);
            startActivity(intent);
        });
    }

    private void initEmpty(){
        EmptyStatusView emptyview = new EmptyStatusView(this.context);
        emptyview.setTvEmptyBottom("暂无房间");
        emptyview.setIvEmpty(R.drawable.empty_room);
        adapter.setEmptyView(emptyview);
    }


    private void initFooter() {

        TextView tv_tips = new TextView(context);
        tv_tips.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_tips.setText("未找到需要绑定的房号？您可能需要去'房产'添加一个");
        tv_tips.setPadding(Tools.dip2px(context, 15), Tools.dip2px(context, 10), Tools.dip2px(context, 15), Tools.dip2px(context, 10));
        tv_tips.setBackgroundColor(CommonUtils.getColor(R.color.BG));

        adapter.addFooterView(tv_tips);

    }

    /**
     * Each search, and each SYNCHRODATA broadcast, runs this full reload.
     */
    private void loadList(){
        showProcessDialog(null);
        // `keyword` is read from the search box at call time, so the argument passed to the search
        // listener is not used directly.
        keyword = sh_search.getText();
        temps = RoomDao.getRoomsBykeyAndType(keyword, smartType);
        // The `what` value 4 selects the only case in `handleMessage`. Grouping runs on a later
        // message, after the progress dialog shown above has been displayed.
        Message msg = handler.obtainMessage(4);
        msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
        handler.sendMessage(msg);
    }

    // Groups the rooms under one header entry per house
    private void groupList(List<Room> rooms){

        // Clearing first keeps repeated reloads from appending duplicate headers to the list the
        // adapter shows.
        this.rooms.clear();

        // Headers are keyed by whatever `getHouseId` returns and matched by its `equals` and
        // `hashCode`.
        Map<Object, GroupInfo> groupInfoMap = new HashMap<>();

        for (Room room: rooms){

            GroupInfo groupInfo = groupInfoMap.get(room.getHouseId());

            // A header is added only on the first room of each house, so headers follow first-seen
            // order. For example, rooms A(house 1), B(house 2), C(house 1) give headers [house 1,
            // house 2], and house 1 holds A and C.
            if(groupInfo == null){
                groupInfo = new GroupInfo(room.getHouseName(), "");

                this.rooms.add(groupInfo);
                groupInfoMap.put(room.getHouseId(), groupInfo);
            }

            groupInfo.addSubItem(room);
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The dialog is closed before the result code is checked, so it closes on success and
            // on error alike.
            MeterSmartSelectSingleHR.this.closeProcessDialog();

            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case 4:
                        MeterSmartSelectSingleHR.this.groupList(temps);
                        // This is the only place the refresh spinner is stopped, so a
                        // pull-to-refresh spins until a reload finishes here.
                        swipe_refresh.setRefreshing(false);
                        // Groups are expanded after regrouping so that the rooms appear under
                        // their headers without a tap.
                        adapter.expandAll();
                        break;
                }
            }else {
                MeterSmartSelectSingleHR.this.handleError(apiResponse);
            }
        }
    };

    View.OnClickListener onClickListener = v -> {
            switch (v.getId()){
                case R.id.ll_head_left:
                    finish();
                    break;
            }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // `receiver` stays null if `registerReceiver` never ran, and the check avoids
        // unregistering a receiver that was never registered.
        if(receiver !=null){
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver(){
        receiver = new Receiver();
        super.registerReceiver(receiver
                ,"brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd"
                ,"brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH"
                ,"brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()){
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd":
                    // Once a meter has been added, the picker closes so the user does not come
                    // back to it.
                    finish();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    // This only turns the spinner on. It is turned off in `handler` after a
                    // SYNCHRODATA broadcast triggers a reload.
                    swipe_refresh.setRefreshing(true);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    MeterSmartSelectSingleHR.this.loadList();
                    break;
            }

        }

    }

}
