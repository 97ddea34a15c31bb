/*
 * Shows the landlord's rental listings as two collapsible groups, listed rooms (status 1) and
 * off-shelf rooms (status 0), read from ForRentDao. loadData queries on a worker thread, rebuilds
 * the grouped list on the UI thread, then posts message 4 to the handler, which stops the refresh
 * spinner, expands the first group and updates the empty view. Broadcasts either reload the list
 * or only show the spinner. Item taps, item buttons and the send button lead to a web detail page,
 * the room edit screen, an off-shelf request, or a check of the remaining room quota.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.adapter.ForRentAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

/**
 * 招租
 */
@ContentView(R.layout.activity_for_rents)
public class ForRentsActivity extends BaseActivity {
    /**
     * Holds this activity, set in onCreate before any other setup uses it.
     */
    private Context context;
    @ViewInject(R.id.rv_rents)
    private RecyclerView rv_rents;
    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.view_empty)
    private EmptyStatusView view_empty;
    /**
     * Set with mToPosition only when smoothMoveToPosition targets a row below the visible range;
     * the scroll listener clears it and finishes the move once scrolling stops.
     */
    private boolean mShouldScroll;
    private int mToPosition;
    /**
     * The adapter's own data list: headers sit here, expand and collapse insert and remove child
     * rows, and the item click indexes it by adapter position.
     */
    private List<MultiItemEntity> forRents;
    private ForRentAdapter adapter;
    /**
     * Listed-room count from the last load; setEmpty uses it to decide if anything visible
     * remains.
     */
    private int rentSize = 0;
    /**
     * Whether the off-shelf group is open; reset to false on every rebuild, since new groups start
     * collapsed.
     */
    private boolean unRentIsExpend = false;
    /**
     * Written on the loadData worker thread; the send button reads the value from the last
     * finished load.
     */
    private boolean isHasRentRoom;

    /**
     * Created during construction on the main thread, so messages are handled there. A reply
     * counts as success if resultCode is SUCCESS or returnCode is 200; only message 4 (list
     * loaded) has success work.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode) || response.returnCode == 200) {
                if (msg.what == 4) {
                    swipe_refresh.setRefreshing(false);
                    // After groupList the listed group is always at index 0 whenever the list is
                    // non-empty.
                    adapter.expand(0, false);
                    setEmpty();
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first: initHead and initView use the injected views.
        x.view().inject(this);
        context = this;

        initHead();
        initView();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_title_for_rent);
        btn_head_right.setText(R.string.text_for_rent_platform);
    }

    private void initView() {
        forRents = new ArrayList<>();
        rv_rents.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        adapter = new ForRentAdapter(context, forRents);
        rv_rents.setAdapter(adapter);

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Refresh only starts a data sync; the spinner stops when a later loadData posts message
        // 4.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
        // 列表项按钮点击
        adapter.addItemViewClick(itemViewClick);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores positions past the list's current end.
            if (position >= forRents.size()) return;
            MultiItemEntity item = forRents.get(position);

            if (item instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) item;
                if (groupInfo.isExpanded()) {
                    this.adapter.collapse(position);
                } else {
                    this.adapter.expand(position);
                }
                // This records the state of the off-shelf group when it is toggled, and setEmpty
                // reads it.
                if (position != 0) unRentIsExpend = groupInfo.isExpanded();
                // Brings the tapped header to the top so its opened children can be seen.
                smoothMoveToPosition(rv_rents, position);
                setEmpty();
            } else {
                ForRent forRent = (ForRent) item;
                // Listed rooms open the web detail page keyed by roomId; off-shelf rooms open the
                // edit form.
                if (forRent.getStatus() == 1) {
                    actionWeb("招租详情", AppApi.URL_WEB_FOR_RENT_DETAIL + forRent.getRoomId() + "&isCanShare=1#/houseInfo");
                } else {
                    actionRoomUpdate(forRent);
                }
            }
        });

        rv_rents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Second pass: the first smoothScrollToPosition only made the target visible; now
                // it can be aligned to the top.
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(rv_rents, mToPosition);
                }
            }
        });
    }

    private void loadData() {
        // Database reads run off the main thread; every change to forRents happens inside
        // runOnUiThread.
        new Thread(() -> {
            List<EntityBase> rents = ForRentDao.getRentsByStatus(1);
            List<EntityBase> unrents = ForRentDao.getRentsByStatus(0);
            isHasRentRoom =  ForRentDao.isHasRentRoom();

            runOnUiThread(() -> {
                groupList(rents, unrents);
                adapter.notifyDataSetChanged();

                // A synthetic SUCCESS reply sends the load result through the handler's success
                // path.
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            });
        }).start();
    }

    /**
     * Clears and rebuilds the headers. With both lists empty nothing is added. The listed group is
     * always added, even with no rooms; the off-shelf group only if it has rooms. Example: 3
     * listed, 2 off-shelf gives [listed header, off-shelf header], with children added by expand.
     */
    private void groupList(List<EntityBase> rents, List<EntityBase> unrents) {
        forRents.clear();
        if (rents.size() == 0 && unrents.size() == 0) return;
        GroupInfo groupInfo = new GroupInfo("", "");
        forRents.add(groupInfo);
        groupInfo.setSubItems(rents);

        if (unrents.size() > 0) {
            GroupInfo unGroupInfo = new GroupInfo("", "下架");
            forRents.add(unGroupInfo);
            unGroupInfo.setSubItems(unrents);
        }

        rentSize = rents.size();
        unRentIsExpend = false;
    }

    /**
     * Empty view shows when there are no groups, or no listed rooms while the off-shelf group is
     * closed. Example: rentSize 0 with 2 closed off-shelf rooms shows it; opening that group hides
     * it.
     */
    private void setEmpty() {
        view_empty.setVisibility((forRents.size() == 0 || (rentSize == 0 && !unRentIsExpend)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Filled by checkResidualCount and read by showRoomAddDialog.
     */
    GoldInfo goldInfo;

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.ll_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:     // 招租平台
                actionWeb("招租平台", "https://pay.landlord.example/web/dist/index.html?headShow=0");
                break;
            case R.id.ll_send:
                // With a rentable room the user picks one; otherwise the room quota is checked
                // before a new room is created.
                if (isHasRentRoom)
                    actionForRentSelect(); // 发布招租
                else
                    checkResidualCount();
                break;
        }
    }

    private void actionWeb(String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("webUrl", url);
        startActivity(intent);
    }

    private void actionForRentSelect() {
        startActivity(new Intent(context, RoomForRentSelectActivity.class));
    }

    private void checkResidualCount() {
        showProcessDialog(null);
        new Thread(() -> {
            // Network request on a worker thread; the result is handled on the UI thread.
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            closeProcessDialog();

            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(response.content.toString());
                    goldInfo = getGoldInfo.getGoldInfo();
                    // A new room form opens if the room-limit flag is set or any count remains;
                    // otherwise the quota dialog shows. A failed request still opens the form.
                    if (goldInfo.isRoomMax() || goldInfo.getResidualCount() > 0)
                        actionRoomUpdate(null);
                    else
                        showRoomAddDialog();
                } else {
                    actionRoomUpdate(null);
                }
            });
        }).start();
    }

    // 展示获得房间次数的dialog
    private void showRoomAddDialog() {
        RoomAddPopView roomAddPopView = new RoomAddPopView(this);
        roomAddPopView.setData(goldInfo);
        //设置显示的位置
        roomAddPopView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    // 列表项按钮的监听
    ForRentAdapter.ItemViewClick itemViewClick = ((view1, forRent) -> {
        // Only the edit and on/off-shelf buttons act; other views fall through.
        int type = view1.getId();

        switch (type) {
            case R.id.tv_edit:      // 编辑
                actionRoomUpdate(forRent);
                break;
            case R.id.tv_cancel:    // 上下架
                checkAndDo(forRent);
                break;
            default:break;
        }
    });

    private void checkAndDo(ForRent forRent) {
        // Off-shelf rooms go straight to the edit form to be listed again; listed rooms need
        // confirmation, and the button labelled confirm calls roomOff.
        if (forRent.getStatus() == 0) {
            actionRoomUpdate(forRent);
        } else {
            new CustomDialog.Builder(context)
                .setTitle(R.string.dlg_custom_title)
                .setMessage("您确认下架该房源吗？")
                .setNegativeButton("确定", (dialog, which) -> roomOff(forRent))
                .setPositiveButton("取消", null)
                .create()
                .show();
        }
    }

    // 修改房源(下架和上架相同)
    private void actionRoomUpdate(ForRent forRent) {
        Intent intent = new Intent(context, RoomUpdateActivity.class);
        // An existing room passes its house and room ids with status 3; null means a new room,
        // status 2.
        if (forRent != null) {
            intent.putExtra("houseId", forRent.getHousetId());
            intent.putExtra("roomId", forRent.getRoomId());
            intent.putExtra("currRoomStatus", 3);
        } else {
            intent.putExtra("currRoomStatus", 2);
        }
        startActivity(intent);
    }

    private void roomOff(ForRent forRent) {
        showProcessDialog(null);
        RoomUtils.roomOff(forRent, (response -> {
            closeProcessDialog();

            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    Tools.Toast_S("下架成功");
                    // Reloads so the room moves to the off-shelf group.
                    loadData();
                } else {
                    handleError(response);
                }
            });
        }));
    }

    /**
     * RecyclerView移动到当前位置，
     *
     * @param mRecyclerView 要滚动的RecyclerView
     * @param n             要跳转的位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int n) {
        // Layout positions of the first and last attached children. Example with rows 5 to 12 on
        // screen: n = 3 scrolls up to it; n = 8 gives movePosition 3 and scrolls by that child's
        // top so it sits at the top; n = 20 scrolls into view and leaves a pending second pass.
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (n < firstItem) {
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int movePosition = n - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(n);
            mToPosition = n;
            mShouldScroll = true;
        }
    }

    /**
     * Non-null only after registerReceiver, so onDestroy unregisters only what was registered.
     */
    Receiver receiver = null;
    @Override
    public void onDestroy() {
        if (receiver != null)
            super.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Listens for data sync, sync refresh and room update actions through the BaseActivity
        // helper.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate");
    }

    // 广播接收器
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner; the other actions reload, and that reload's
            // message 4 stops it.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadData();
            }
        }
    }
}
