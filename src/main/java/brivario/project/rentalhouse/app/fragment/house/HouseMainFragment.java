/*
 * Shows the house list kept in the local database and lets the user add, delete, pin to top and
 * drag-reorder houses. Every slow step runs on a worker thread and reports back through the
 * main-thread handler with a numbered message: 3 after a delete, 4 after a local reload, 5 after
 * pinning and 6 after saving a new order. Delete, pin and sort call the server first and write to
 * the local database only on success. A broadcast receiver, registered after the activity is
 * created and removed on destroy, reloads the list or gold info whenever other screens change
 * data.
 */
package brivario.project.rentalhouse.app.fragment.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.adapter.HouseAdapter;
import brivario.project.rentalhouse.app.adapter.HouseSortAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.MyPullView;
import brivario.project.rentalhouse.app.widgets.SwipeListView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

/**
 * 房屋主页面
 */
public class HouseMainFragment extends BaseFragment {

    private SwipeListView listView;
    private MyPullView pullView;
    private HouseAdapter adapter = null;
    private DragSortListView sort_listView;
    private HouseSortAdapter sort_adapter = null;
    /**
     * Backing list of the main adapter. It is only cleared and refilled on the main thread, in
     * handler cases 4 and 6.
     */
    List<House> houselist;
    /**
     * Working copy used while in sort mode. Drags reorder it without touching houselist, which
     * takes the new order only after the server and the database accept it.
     */
    private List<House> sort_houselist;
    /**
     * Written by the loader thread and read by handler case 4. The hand-off is ordered by the
     * message send, so it must not be read before message 4 arrives.
     */
    private List<House> tempList;
    LinearLayout ll_empty;
    LinearLayout ll_add = null;
    LinearLayout ll_empty_add_house;
    ViewSwitcher vs_switcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_house, null);
        initHead();
        vs_switcher = view.findViewById(R.id.vs_switcher);
        ll_add = view.findViewById(R.id.ll_add);
        ll_empty = view.findViewById(R.id.ll_empty);
        ll_empty_add_house = view.findViewById(R.id.ll_empty_add_house);
        iv_head_left.setImageResource(R.drawable.icon_index_search);
        btn_head_right.setOnClickListener(onClickListener);
        listView = view.findViewById(R.id.list_house);
        listView.setOnItemClickListener(itemClickListener);
        houselist = new ArrayList<>();
        adapter = new HouseAdapter(getActivity(), houselist);
        adapter.setItemViewClick(itemViewClick);
        listView.setAdapter(adapter);

        sort_listView = view.findViewById(R.id.list_sort);
        sort_houselist = new ArrayList<House>();
        sort_adapter = new HouseSortAdapter(getActivity(), sort_houselist);
        sort_listView.setAdapter(sort_adapter);
        sort_listView.setDropListener(onDrop);
        sort_listView.setDragScrollProfile(ssProfile);

        ll_add.setOnClickListener(onClickListener);
        ll_empty_add_house.setOnClickListener(onClickListener);
        ll_head_left.setOnClickListener(onClickListener);

        pullView = view.findViewById(R.id.pullView);
        pullView.setRefreshing(false);
        pullView.setRefreshListener(onDownRefreshListener);

        ll_add.setVisibility(View.GONE);
        sort_listView.setVisibility(View.GONE);

        // The first load shows the list as soon as the view exists. Later loads come from the
        // receiver and from handler case 5.
        loadHouseList();
        return view;
    }

    /**
     * 加载房屋列表
     */
    void loadHouseList() {
        // The database read runs off the main thread. The result is handed over through tempList,
        // and message 4 carries a fixed SUCCESS response so the handler always takes the refill
        // path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList = HouseDao.getList();

                Message message = handler.obtainMessage(4);
                message.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Pulling down starts a data sync. The spinner is stopped only in the handler, when a message
     * 4 arrives while a down-refresh is in progress, so it ends with the next list reload.
     */
    MyPullView.OnDownRefreshListener onDownRefreshListener = new MyPullView.OnDownRefreshListener() {
        @Override
        public void onRefresh() {
            SynchroDataUtil.SynchroData();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_add:
                case R.id.ll_empty_add_house:
                    addHouse();
                    break;
                case R.id.ll_head_left:
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_head_right:
                    // Ignores rapid repeat taps, so a double tap cannot enter sort mode and save
                    // the order in one gesture.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The button's text doubles as the mode flag. If it already reads "finish",
                    // the user is leaving sort mode, so the order is saved instead of re-entering
                    // sort mode.
                    if (btn_head_right.getText().equals(getResources().getString(R.string.head_title_finish))) {
                        sortHouse();
                        return;
                    }
                    pullView.setVisibility(View.GONE);
                    sort_listView.setVisibility(View.VISIBLE);
                    btn_head_right.setText(R.string.head_title_finish);
                    // Seeds the sort list from the current display order each time sort mode
                    // opens, dropping any unsaved drags from an earlier session.
                    sort_houselist.clear();
                    sort_houselist.addAll(houselist);
                    sort_adapter.notifyDataSetChanged();
                    OperationLogApi.AddLog("点击房产管理", null);
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position is used directly as an index into houselist, which relies on the list
            // view having no header rows.
            House house = houselist.get(i);
            Intent intent = new Intent(getActivity(), RoomListActivity.class);
            intent.putExtra("house", house);
            startActivity(intent);
        }
    };


    /**
     * Checks the gold quota before opening the add screen. A successful reply opens it when
     * isRoomMax is true or residual count is above zero (for example, 2 left opens it). Otherwise
     * the room-add popup is shown. If the request itself fails, the add screen opens anyway with
     * whatever goldInfo was last stored.
     */
    private void addHouse() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = GoldApi.getGoldInfo();
            closeProcessDialog();
            // The decision touches views and starts activities, so it is posted to the UI thread
            // from the worker.
            getActivity().runOnUiThread(() -> {
                if ("SUCCESS".equals(apiResponse.resultCode)) {
                    GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(apiResponse.content.toString());
                    goldInfo = getGoldInfo.getGoldInfo();
                    if (goldInfo.isRoomMax() || goldInfo.getResidualCount() > 0) {
                        actionAddHouse();
                    } else {
                        showRoomAddDialog();
                    }
                } else {
                    actionAddHouse();
                }
            });
        }).start();
    }

    private void actionAddHouse() {
        Intent intent = new Intent(getActivity(), HouseAddActivity.class);
        Bundle bundle = new Bundle();
        // The "accounts" extra is put explicitly as null.
        bundle.putParcelableArrayList("accounts", null);
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Last quota info received, set by addHouse and by loadGoldInfo after a payment. It stays null
     * until one of them succeeds, and it is passed as-is to the add screen.
     */
    GoldInfo goldInfo;

    private void showRoomAddDialog() {
        RoomAddPopView roomAddPopView = new RoomAddPopView(getActivity());
        roomAddPopView.setData(goldInfo);
        roomAddPopView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    /**
     * Restores normal (non-sort) mode and sets button visibility. The header add button needs both
     * the "House"/"A" authority and at least one house, while the empty-state add button needs
     * only the authority. The sort button is hidden when the list is empty or when the access type
     * is 1.
     */
    void ViewAuthority() {

        //添加房屋
        if (AuthorityUtil.haveAuthority("House", "A")) {
            if (houselist.size() == 0) {
                ll_add.setVisibility(View.GONE);
            } else
                ll_add.setVisibility(View.VISIBLE);
            ll_empty_add_house.setVisibility(View.VISIBLE);
        } else {
            ll_add.setVisibility(View.GONE);
            ll_empty_add_house.setVisibility(View.GONE);
        }
        pullView.setVisibility(View.VISIBLE);
        sort_listView.setVisibility(View.GONE);
        btn_head_right.setText(R.string.head_title_sort);
        btn_head_right.setVisibility(houselist.size() == 0 ? View.GONE : View.VISIBLE);
        if (Config.getAccessType() == 1)
            btn_head_right.setVisibility(View.GONE);
    }

    HouseAdapter.ItemViewClick itemViewClick = new HouseAdapter.ItemViewClick() {

        @Override
        public void viweOnclick(View v, int position) {
            // The tapped house is kept in fields because the delete confirmation lambda reads
            // currentHouse later, when the button is pressed.
            currentView = v;
            currentPosition = position;
            currentHouse = houselist.get(position);
            switch (v.getId()) {
                case R.id.btn_del:
                    SpannableString span = new SpannableString(getString(R.string.dlg_deltehouse_desrict));
                    // The span offsets are fixed character positions in the string resource. Every
                    // translation must be at least 39 characters long, or setSpan throws
                    // IndexOutOfBoundsException.
                    span.setSpan(new StyleSpan(Typeface.BOLD), 15, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(new StyleSpan(Typeface.BOLD), 35, 39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)), 35, 39, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    new CustomDialog.Builder(getActivity())
                            .setTitle(R.string.dlg_title_house_del)
                            .setMessageGravity(Gravity.LEFT)
                            .setMessage(span)
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton("确认删除", (dialog, id) -> {
                                deleteHouse(currentHouse);
                            }).setCountDown(6).create().show();
                    break;
                case R.id.btn_top:
                    SetTop(currentHouse);
                    break;
                default:
                    break;
            }

        }
    };
    View currentView = null;
    int currentPosition;
    House currentHouse = null;
    String picUrl = null;
    String picPath = null;
    boolean showNext = true;

    /**
     * Runs on the thread that created the fragment and handles results from every worker. Any
     * failure code, including the "DbException" the workers substitute, goes to handleError. The
     * process dialog is closed after every message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            AppApi.AppApiResponse aApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(aApiResponse.resultCode)) {
                switch (msg.what) {
                    case 3:
                        // A delete does not reload directly. It broadcasts HouseDelete, which this
                        // fragment's own receiver turns into loadHouseList.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseDelete");
                        break;
                    case 4: {
                        // The switcher is advanced only on the first load. Calling showNext again
                        // would keep cycling between its children.
                        if (showNext) {
                            vs_switcher.showNext();
                            showNext = false;
                        }
                        // Cleared first so a reload that returns nothing leaves an empty list with
                        // the empty view shown, not stale rows.
                        houselist.clear();
                        if (tempList != null && tempList.size() > 0) {
                            houselist.addAll(tempList);
                            ll_empty.setVisibility(View.GONE);
                        } else {
                            ll_empty.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                        ViewAuthority();
                    }
                    break;
                    case 5:
                        loadHouseList();
                        break;
                    case 6: {
                        // The new order is adopted only after both the server and the database
                        // accepted it. Copying sort_houselist makes the main list match what was
                        // saved.
                        pullView.setVisibility(View.VISIBLE);
                        sort_listView.setVisibility(View.GONE);
                        btn_head_right.setText(R.string.head_title_sort);
                        houselist.clear();
                        houselist.addAll(sort_houselist);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // On a failed save, sort mode is still closed, but houselist keeps its old order
                // and the drags are discarded.
                if (msg.what == 6) {
                    pullView.setVisibility(View.VISIBLE);
                    sort_listView.setVisibility(View.GONE);
                    btn_head_right.setText(R.string.head_title_sort);
                }
                handleError(aApiResponse);
            }
            if (msg.what == 4 && pullView.getDown_refreshing()) {
                pullView.setRefreshingResult(true, 0);
            }
            closeProcessDialog();
        }
    };

    void SetTop(House house) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse aApiResponse = HouseApi.SetTop(house);
                if ("SUCCESS".equals(aApiResponse.resultCode)) {
                    // The server assigns the new sort number. It is read from the reply's SortNo
                    // field before the local update, so both copies agree.
                    house.setOrderNum(AppUtils.getIdByJson(aApiResponse.content, "SortNo"));
                    // A local write failure is reported as a "DbException" result, so the handler
                    // shows an error instead of reloading.
                    if (!HouseDao.SetTop(house)) {
                        aApiResponse.resultCode = "DbException";
                    }
                }
                // Message 5 makes the handler reload from the database, which brings the pinned
                // house to its new position.
                Message msg = handler.obtainMessage(5);
                msg.obj = aApiResponse;
                handler.sendMessage(msg);

            }
        }).start();
    }

    void deleteHouse(House house) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse aApiResponse = HouseApi.deleteHouse(house);
                if ("SUCCESS".equals(aApiResponse.resultCode)) {
                    if (!HouseDao.delete(house)) {
                        aApiResponse.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = aApiResponse;
                handler.sendMessage(msg);
            }
        }).start();
    }

    void sortHouse() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // sort_houselist is read here off the main thread while the user stays in sort
                // mode with a process dialog shown.
                AppApi.AppApiResponse aApiResponse = HouseApi.sort(sort_houselist);

                if ("SUCCESS".equals(aApiResponse.resultCode)) {
                    if (!HouseDao.sort(sort_houselist)) {
                        aApiResponse.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(6);
                msg.obj = aApiResponse;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registeResetListReceiver();
    }

    /**
     * Refreshes the quota after a payment with no UI feedback. On failure the previous goldInfo is
     * kept.
     */
    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            if (response.resultCode.equals("SUCCESS")) {
                GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(response.content.toString());
                goldInfo = getGoldInfo.getGoldInfo();
            }
        }).start();

    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The item is taken out and reinserted at the target index. For example, dragging from
            // 0 to 2 in [A,B,C,D] gives [B,C,A,D].
            House item = sort_houselist.get(from);
            sort_houselist.remove(item);
            sort_houselist.add(to, item);
            sort_adapter.notifyDataSetChanged();
        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Near the edge (w above 0.8) the speed is the item count divided by 0.001, so 20
            // houses give 20000. Otherwise it scales linearly, so w = 0.5 gives 5. The count comes
            // from the main adapter, not the sort adapter.
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onActivityCreated ever registered
        // the receiver.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetHouseListReceiver restListReceiver = null;

    private class ResetHouseListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A sync refresh only shows the spinner. The list is reloaded by the other broadcasts,
            // such as SYNCHRODATA, which fall through to the final branch.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(action)) {
                pullView.setRefreshing(true);
            } else if ("brivario.project.rentalhouse.app.common.Constants.PayComplete".equals(action)) {
                loadGoldInfo();
            } else {
                // Every other registered action, including this fragment's own HouseDelete,
                // reloads the whole list from the database.
                loadHouseList();
            }
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetHouseListReceiver();
        // The base class's registerReceiver receives every action the receiver distinguishes. An
        // action missing from this list never reaches onReceive.
        super.registerReceiver(restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.HouseDelete",
                "brivario.project.rentalhouse.app.common.Constants.HouseAdd",
                "brivario.project.rentalhouse.app.common.Constants.Update",
                "brivario.project.rentalhouse.app.common.Constants.RoomAdd",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete"
        );
    }
}
