/*
 * Shows a room's smart water and electricity meters as two expandable groups, with taps that open
 * a meter's details, delete it, or start adding one of a group's type. loadSmarts reads the room's
 * meters from the local DAO on a worker thread and posts message 4 to the Handler, which rebuilds
 * the groups on the main thread. Deletion calls the remote API, then the local DAO, and reports
 * back with message 3, which triggers a reload. A broadcast receiver also reloads whenever a meter
 * is added, updated or deleted elsewhere. onCreate must read the room and create the adapter
 * before loadSmarts runs, because the Handler uses both.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartAddActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartDetailActivity;
import brivario.project.rentalhouse.app.adapter.RoomMeterSmartAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.EmptyInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

@ContentView(R.layout.activity_room_meter_smart)
public class RoomMeterSmartActivity extends BaseFragmentActivity {
    /**
     * Read from the "room" intent extra in onCreate; loadSmarts queries by its id, and
     * actionMeterAdd forwards it.
     */
    private Room room;
    private Context context = RoomMeterSmartActivity.this;

    @ViewInject(R.id.rv_smarts)
    RecyclerView rv_smarts;

    private RoomMeterSmartAdapter mAdapter;
    /**
     * The adapter's backing list, changed in place with clear and add. Headers and their expanded
     * children sit in one flat list, so click positions index straight into it.
     */
    private List<MultiItemEntity> meterSmarts;
    /**
     * Replaced by the worker thread in loadSmarts and read by groupList on the main thread once
     * message 4 arrives.
     */
    private List<MeterSmart> temps = new ArrayList<>();
    /**
     * The meter last tapped, set just before the delete dialog or the detail screen uses it.
     */
    private MeterSmart meterSmart;

    /**
     * The group's meter type, 0 for the first group and 1 for the second, passed to the add
     * screen.
     */
    private int smartType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        room = (Room) getIntent().getSerializableExtra("room");
        initHead();
        initView();
        loadSmarts();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("智能水电表");
        btn_head_right.setText("了解智能表");
    }

    private void initView() {
        meterSmarts = new ArrayList<>();
        rv_smarts.setLayoutManager(new RecyclerViewLinearLayoutManager(context));

        mAdapter = new RoomMeterSmartAdapter(meterSmarts);
        rv_smarts.setAdapter(mAdapter);

        rv_smarts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        // 子控件点击
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.btn_del: {
                    meterSmart = (MeterSmart) meterSmarts.get(position);
                    showDelDialog();
                    break;
                }
                case R.id.ll_content: {
                    meterSmart = (MeterSmart) meterSmarts.get(position);
                    actionMeterDetail();
                    break;
                }
                case R.id.ll_group: {
                    // Group headers carry their meter type as the description string, "0" or "1",
                    // so parseInt recovers the type.
                    smartType = Integer.parseInt(((GroupInfo) meterSmarts.get(position)).getGroupDescription());
                    actionMeterAdd();
                    break;
                }
            }
        });
    }

    private void actionMeterDetail() {
        Intent intent = new Intent(context, MeterSmartDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("meterSmart", meterSmart);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The progress dialog shown here is closed in handleMessage. The response is always SUCCESS,
     * so case 4 always regroups, even for an empty list.
     */
    private void loadSmarts() {
        showProcessDialog(null);
        new Thread(() -> {
            temps = MeterReadingDao.getListByRoomId(room.getId());
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    private void showDelDialog() {
        DialogUtils.showDelDialog(context, "删除提醒", "确定删除" + meterSmart.getFeeName() + "?", o -> {
            delMeterSmart();
        });
    }

    private void delMeterSmart() {
        new Thread(() -> {
            // The remote delete comes first, and the local record is removed only if it succeeds.
            // A local failure rewrites the code to "DbException", so the Handler takes the
            // handleError path instead of showing success.
            AppApi.AppApiResponse response = MeterReadingApi.meterSmartDel(meterSmart);
            if ("SUCCESS".equals(response.resultCode)) {
                if (!MeterReadingDao.meterSmartDel(meterSmart)) {//本地作废
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 分组显示智能表
     */
    private void groupList() {
        // For temps with types 0, 1 and 1, the first group gets one meter and the second gets two.
        // A group with no meters gets an EmptyInfo placeholder so its header still expands to a
        // message.
        meterSmarts.clear();
        GroupInfo groupInfo1 = new GroupInfo("水表", "0");
        GroupInfo groupInfo2 = new GroupInfo("电表", "1");
        for (MeterSmart data : temps
        ) {
            // Any type other than 0 lands in the second group.
            if (data.getMeterType() == 0) {
                groupInfo1.addSubItem(data);
            } else {
                groupInfo2.addSubItem(data);
            }
        }

        if (!groupInfo1.hasSubItem()) {
            groupInfo1.addSubItem(new EmptyInfo("暂无智能水表"));
        }
        if (!groupInfo2.hasSubItem()) {
            groupInfo2.addSubItem(new EmptyInfo("暂无智能电表"));
        }

        meterSmarts.add(groupInfo1);
        meterSmarts.add(groupInfo2);
    }

    /**
     * 添加智能表
     */
    private void actionMeterAdd() {
        Intent intent = new Intent(context, MeterSmartAddActivity.class);
        intent.putExtra("room", room);
        intent.putExtra("smartType", smartType);
        startActivity(intent);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, success or error, so each background call closes the dialog.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4: //分组显示
                        meterSmarts.clear();
                        groupList();
                        // Expanding puts every child into the flat list, which the click
                        // listener's positions rely on.
                        mAdapter.expandAll();
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        // Reloads from the local store so the deleted meter leaves the list; this
                        // shows the dialog again.
                        loadSmarts();//重载
                        break;
                    default:
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    @Event({R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.btn_head_right:
                actionWeb();
                break;
        }
    }

    /**
     * Opens the in-app web view with a fixed title and page address.
     */
    private void actionWeb() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "了解智能表");
        intent.putExtra("webUrl", "https://www.smartmeter-info.example/hardware/");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran and created the receiver.
        if (null != receiver) super.unregisterReceiver(receiver);
    }


    Receiver receiver = null;


    /**
     * Reloads the list for the three meter actions and ignores any other action.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd":
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd":
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel":
                    loadSmarts();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Registered in onCreate and unregistered in onDestroy, so reloads happen only while this
        // screen exists.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd",
                "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd",
                "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel");
    }

}
