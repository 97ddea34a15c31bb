/*
 * Shows a vacancy report for rental rooms. A background thread fetches the overall idle totals,
 * and once they reach the main thread the first house is selected and its per-room idle figures
 * are fetched in turn. Both requests hand their response to the shared handler. The handler closes
 * the progress dialog and then either refreshes the views or passes the failure to handleError.
 * The roomIdles list is shared with the adapter, so it is refilled in place and only on the main
 * thread, while a popup filter built from the totals lets the user pick another house and rerun
 * the per-room request.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.entity.RoomIdleTotal;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.popupWindow.IdleRoomFilterView;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.fragment_idle_room_report)
public class IdleRoomReportFragment extends BaseFragment {
    @ViewInject(R.id.idle_rooms)
    private RecyclerView idle_rooms;
    @ViewInject(R.id.tv_bg_filter)
    private TextView tv_bg_filter;
    @ViewInject(R.id.tv_house)
    public TextView tv_house;
    @ViewInject(R.id.tv_idle_count)
    private TextView tv_idle_count;
    @ViewInject(R.id.tv_percent)
    private TextView tv_percent;
    @ViewInject(R.id.tv_idle_count_house)
    private TextView tv_idle_count_house;
    @ViewInject(R.id.tv_percent_house)
    private TextView tv_percent_house;

    @ViewInject(R.id.iv_arrow)
    private ImageView iv_arrow;

    /**
     * Filled by the background thread in loadRoomIdleTotal and read on the main thread after
     * message 1; it stays null when that request fails, which setTotalView checks.
     */
    private RoomIdleTotal roomIdleTotal;
    /**
     * Backing list handed to the adapter; it is changed in place with clear and addAll so the
     * adapter keeps seeing the same instance.
     */
    private List<RoomIdle> roomIdles = new ArrayList<RoomIdle>();
    private BaseQuickAdapter adapter;
    Context context;

    private IdleRoomFilterView view_filter;//房屋筛选视图

    /**
     * Currently selected house, set first to the first entry of the totals and later by the filter
     * popup; loadReport and the header setters read it directly, so it must be set before they
     * run.
     */
    private RoomIdleTotal.House house;// 单个房源的闲置率

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // the views are usable from onActivityCreated on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The views and adapter are set up first because the handler's response path writes to
        // both.
        loadRoomIdleTotal();
    }

    private void initView() {
        // A fresh list is created before the adapter is built, so the adapter and the load
        // callbacks share this one instance.
        roomIdles = new ArrayList<>();
        adapter = new BaseQuickAdapter<RoomIdle, BaseViewHolder>(R.layout.item_idle_room_percent, roomIdles) {
            @Override
            protected void convert(BaseViewHolder helper, RoomIdle item) {
                helper.setText(R.id.tv_room_name, item.getRoom_name());
                helper.setText(R.id.tv_idle_day, item.getIdle_days() + "");
                helper.setText(R.id.tv_idle_total_day, item.getTotal_idle_days() + "");
                helper.setText(R.id.tv_idle_record_day, item.getCt_days() + "");
                helper.setText(R.id.tv_idle_percent, item.getIdle_rt());
            }
        };

        idle_rooms.setLayoutManager(new LinearLayoutManager(context));
        idle_rooms.addItemDecoration(
                new RecycleViewDivider(
                        context));
        // Position indexes roomIdles directly, which matches the adapter because both refer to the
        // same list; the chosen RoomIdle is passed on as a Parcelable.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("idleRoom", roomIdles.get(position));
            startActivity(IdleReportDetailActivity.class, bundle);
        });
        idle_rooms.setAdapter(adapter);
        // Shown by the adapter while roomIdles is empty, both before the first load and when a
        // house has no rooms.
        adapter.setEmptyView(getEmptyView());
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView view = new EmptyStatusView(context);
        view.setTvEmptyTop("暂无数据");
        view.setIvEmpty(R.drawable.empty_room_idle);
        return view;
    }

    private void loadReport() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = ReportApi.getRoomIdleByHouse(house.getHouse_id());
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                String json = AppUtils.getStrByJson(appApiResponse.content, "rooms");
                List<RoomIdle> list = new Gson().fromJson(json, new TypeToken<List<RoomIdle>>() {
                }.getType());
                // The list is changed on the main thread through post, and this post is queued
                // before message 4 on the same looper, so the data is in place by the time the
                // handler calls notifyDataSetChanged.
                handler.post(() -> {
                    roomIdles.clear();
                    roomIdles.addAll(list);
                });
            }
            // Sent on both success and failure; on failure roomIdles is left unchanged and the
            // handler reports the error.
            Message message = new Message();
            message.what = 4;
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();

        // Runs on the calling thread right away and refreshes the header for the chosen house from
        // the totals data while its room list is still loading.
        setRoomIdleHouse();
    }

    private void loadRoomIdleTotal() {

        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = ReportApi.getRoomIdleTotal();
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                String json = AppUtils.getStrByJson(appApiResponse.content, "totalIdle");
                roomIdleTotal = RoomIdleTotal.objectFromData(json);
            }
            Message message = new Message();
            message.what = 1;
            message.obj = appApiResponse;
            // Message 1 is sent on success and on failure alike; the handler runs setTotalView only
            // after a successful total request and routes errors to handleError.
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Fills the overall count as idle/total, so 3 idle rooms out of 20 shows "3/20". If any houses
     * exist, it then builds the filter and selects the first house before loading its rooms.
     */
    private void setTotalView() {
        if (roomIdleTotal == null) return;
        tv_idle_count.setText(roomIdleTotal.getRoom_idle_cnt() + "/" + roomIdleTotal.getRoom_cnt());
        tv_percent.setText(roomIdleTotal.getRoom_idle_rt());
        // With no houses the filter stays hidden and no per-room request is made.
        if (roomIdleTotal.getHouses().size() == 0) return;

        setFilterData();
        house = roomIdleTotal.getHouses().get(0);
        if (house == null) return;
        // loadReport calls setRoomIdleHouse again, which rewrites the same texts for the same
        // house.
        setRoomIdleHouse();
        loadReport();
    }

    private void setFilterData() {
        // The filter trigger is revealed only once there is at least one house to choose.
        tv_bg_filter.setVisibility(View.VISIBLE);
        List<RoomIdleTotal.House> houses = roomIdleTotal.getHouses();
        view_filter = new IdleRoomFilterView(context, houses);
    }

    private void setRoomIdleHouse() {
        setHouseName();
        // Shows the house's idle and total rooms, so 2 idle of 8 reads "2/8间".
        tv_idle_count_house.setText(house.getRoom_idle_cnt() + "/" + house.getRoom_cnt() + "间");
        tv_percent_house.setText(house.getRoom_idle_rt());
    }

    private void setHouseName() {
        tv_house.setText(house.getHouse_name());
    }


    /**
     * Bound to the thread that builds the fragment, normally the main thread, so handleMessage can
     * touch views. The dialog is closed for every message, including message 1, for which
     * loadRoomIdleTotal opened none.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 1:
                        setTotalView();
                        break;
                    case 4:
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(appApiResponse);
            }
        }
    };

    @Event(R.id.tv_bg_filter)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bg_filter:
                // Stops an empty popup from opening; view_filter is only built when the house list
                // is non-empty.
                if (roomIdleTotal.getHouses().size() == 0) return;
                showFilterView();
                break;
            default:
                break;
        }
    }

    private void showFilterView() {
        showByView(true);

        view_filter.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showByView(false);
            }
        });
        // Picking a house replaces the selection, shows its name at once and reloads its rooms;
        // loadReport also refreshes the count and rate texts.
        view_filter.addItemClickListener(house -> {
            IdleRoomReportFragment.this.house = house;
            setHouseName();
            loadReport();
            if (view_filter != null) {
                view_filter.dismiss();
            }
        });
    }


    /**
     * 展示图标向上还是向下的动画
     */
    private void showByView(boolean isUp) {
        // Only the opening direction shows the popup. Closing comes from the popup's own
        // dismissal, whose listener calls this method with false just to turn the arrow back.
        AnimatorUtils.rotateArrow(iv_arrow, isUp ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        if (isUp)
            view_filter.showPopupWindow(tv_bg_filter);
    }
}
