/*
 * A fragment that lists idle-rate report rows, either per month of one year or per year, for one
 * house or for all houses. After attach, onActivityCreated builds the list adapter and both filter
 * popups. It then starts loadHouse, which reads the houses on a worker thread and signals the
 * main-thread handler with message 1. That handler names the house and calls loadReport, which
 * fetches and parses the report on another thread. loadReport then posts the list refill and sends
 * message 4, which refreshes the rows and the header. The year arrows and the two popups change
 * currYear, houseId or selectDateIdx and reload the report the same way.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleRateDetailActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.fragment_idle_room_month_report)
public class IdleRoomMonthReportFragment extends BaseFragment {
    Context context;
    @ViewInject(R.id.idle_rooms)
    private RecyclerView idle_rooms;
    @ViewInject(R.id.iv_left)
    private ImageView iv_left;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_date_title)
    private TextView tv_date_title;
    @ViewInject(R.id.tv_date_filter)
    private TextView tv_date_filter;
    @ViewInject(R.id.tv_idle_title)
    private TextView tv_idle_title;
    @ViewInject(R.id.tv_house)
    private TextView tv_house;
    @ViewInject(R.id.iv_date_arrow)
    private ImageView iv_date_arrow;
    @ViewInject(R.id.iv_house_arrow)
    private ImageView iv_house_arrow;
    @ViewInject(R.id.ll_top)
    private LinearLayout ll_top;
    private CommonAdapter adapter;
    /**
     * This is the list the adapter was built on. It is reassigned in initView just before the
     * adapter is created and afterwards only cleared and refilled in place.
     */
    private List<RoomIdle> roomIdles = new ArrayList<>();
    /**
     * currYear is the year shown in month mode. maxYear is the calendar year at start and is the
     * highest year the right arrow can reach. minYear is taken from the report in year mode and
     * only used for the header range.
     */
    private int currYear;
    private int maxYear;
    private String minYear = "";
    boolean isLoading;
    /**
     * The value "-1" marks the synthetic all-houses entry that loadHouse puts first in the house
     * filter.
     */
    String houseId;
    String houseName;
    private SingleFilterView house_filter, date_filter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) { return x.view().inject(this, inflater, group); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the adapter, divider and popups built in initView. Attach runs
        // before onActivityCreated, so it is set by then.
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first. loadHouse's thread calls setHouseFilterData, which uses
        // house_filter, and house_filter is only created at the end of initView.
        initView();
        loadHouse();
    }

    private void initView() {
        initFilterView();

        currYear = CalendarUtils.getCurYear();
        // Both fields start at the same year, so setCurrYear begins with the right arrow disabled.
        maxYear = CalendarUtils.getCurYear();
        setCurrYear();
        
        //初始化列表
        roomIdles = new ArrayList<>();
        adapter = new CommonAdapter(context, roomIdles, R.layout.item_idle_room_percent) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                RoomIdle house = (RoomIdle) item;
                // selectDateIdx 0 means month mode and 1 means year mode, matching the keys given
                // in initFilterView. Rows are labelled by month or by year accordingly.
                holder.setText(R.id.tv_room_name, selectDateIdx == 0 ? house.getMonth() : house.getYear());
                holder.setText(R.id.tv_idle_day, house.getIdle_rt());
                holder.setText(R.id.tv_idle_total_day, "" + house.getNew_tenant());
                holder.setText(R.id.tv_idle_record_day, "" + house.getCheckout_tenant());
                holder.setVisible(R.id.tv_idle_percent, false);
            }
        };
        idle_rooms.setLayoutManager(new LinearLayoutManager(context));
        idle_rooms.addItemDecoration(new RecycleViewDivider(context));
        idle_rooms.setAdapter(adapter);
        adapter.setOnItemClickListener((view, holder, position) -> {
            Bundle bundle = new Bundle();
            // In year mode the detail screen gets -1 instead of a year.
            bundle.putInt("year", ((selectDateIdx == 0) ? currYear : -1));
            bundle.putString("houseId", houseId);
            bundle.putString("houseName", houseId == "-1" ? "全部房产" : houseName);
            bundle.putParcelable("idleRoom", roomIdles.get(position));
            startActivity(IdleRateDetailActivity.class, bundle);
        });
        house_filter = new SingleFilterView(context);
    }

    private void initFilterView() {
        date_filter = new SingleFilterView(context);
        List<KeyValueInfo> filterItems = new ArrayList<>();
        filterItems.add(new KeyValueInfo(0, "月"));
        filterItems.add(new KeyValueInfo(1, "年"));
        date_filter.setFilterData(filterItems);
    }

    private void setCurrYear() {
        tv_date.setText(currYear + "年");
        //附加效果
        if (currYear == maxYear) {
            iv_right.setImageAlpha(50);
            iv_right.setEnabled(false);
        } else {
            iv_right.setImageAlpha(255);
            iv_right.setEnabled(true);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case 1:
                        setHouseName();
                        loadReport();
                        break;
                    case 4:
                        // The list refill posted in loadReport sits ahead of this message on the
                        // same handler queue. So by now the adapter's list already holds the new
                        // rows.
                        adapter.notifyDataSetChanged();
                        setTopData();
                        break;
                }
            } else {
                //加载失败
                handleError(apiResponse);
            }
        }
    };
    protected void loadHouse() {
        new Thread(() -> {
            List<House> houseList = HouseDao.getHouseList();
            House house = new House();
            house.setId("-1");
            house.setHouseName("全部房产");

            // A null result from the DAO is treated as empty. This keeps the all-houses entry at
            // index 0 in every case.
            if (houseList == null)
                houseList = new ArrayList<>();
            houseList.add(0, house);
            setHouseFilterData(houseList);
            Message message = handler.obtainMessage(1);
            // A synthetic SUCCESS response makes the handler take its success branch and start the
            // first report load.
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    private void setHouseFilterData(List<House> houses) {
        List<KeyValueInfo> filterItems = new ArrayList<>();
        for (int i = 0; i < houses.size(); i++) {
            House room = houses.get(i);
            KeyValueInfo keyValueInfo = new KeyValueInfo<>(room.getId(), room.getHouseName());
            // The first entry, the all-houses one, becomes the initial selection before any report
            // is loaded.
            if (i == 0) {
                houseId = room.getId();
                houseName = room.getHouseName();
            }
            filterItems.add(keyValueInfo);
        }
        house_filter.setFilterData(filterItems);
    }


    private void showFilterView(int ids) {
        // Only ll_house opens the house popup. Both tv_date_filter and iv_date_arrow open the
        // month/year popup.
        boolean isHouse = ids == R.id.ll_house;//记录是否为房产筛选的快捷键

        //清除已有的条件栏
        SingleFilterView fv = isHouse ? house_filter : date_filter;
        if (fv != null) {
            fv.dismiss();
        }

        //设置按钮状态的显示
        showByView(true, isHouse);

        // The dismiss listener and the item listener are set again each time the popup is opened.
        // Dismissing turns the arrow back down.
        fv.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showByView(false, isHouse);
            }
        });
        // A house item's key is the house id. A date item's key is the Integer 0 or 1. Either
        // choice closes the popup and reloads the report.
        fv.addItemClickListener((keyInfo) -> {
            if (isHouse) {
                houseId = keyInfo.key.toString();
                houseName = keyInfo.value.toString();
                setHouseName();
            } else {
                selectDateIdx = (Integer) keyInfo.key;
                tv_date_filter.setText(keyInfo.value.toString());
            }
            if (fv != null) fv.dismiss();
            loadReport();
        });
    }

    protected void setHouseName() {
        tv_house.setText(houseName);
    }

    int selectDateIdx = 0;
    protected void loadReport() {
        isLoading = true;
        // The worker reads houseId, currYear and selectDateIdx when it runs, so the request uses
        // the most recent selection.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = ReportApi.getRoomIdleByYear(houseId, currYear, selectDateIdx);
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                // The list is cleared and refilled in place, on the main thread, because the adapter
                // was built on this same instance; assigning a new list would leave the adapter
                // showing stale rows.
                String sr = AppUtils.getStrByJson(apiResponse.content, "report");
                // The report array is read from the "report" field of the response content and
                // parsed by Gson into RoomIdle objects.
                List<RoomIdle> report = new Gson().fromJson(sr, new TypeToken<List<RoomIdle>>() {}.getType());
                handler.post(() -> {
                    roomIdles.clear();
                    roomIdles.addAll(report);
                    // In year mode the year of the last row becomes minYear, the start of the
                    // header range.
                    if (selectDateIdx == 1 && roomIdles.size() > 0)
                        minYear = roomIdles.get(roomIdles.size() - 1).getYear();
                });
            }
            // Message 4 is sent on failure too. The handler then passes the response to
            // handleError and leaves the old rows in place.
            Message message = handler.obtainMessage(4);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }

    private void setTopData() {
        iv_left.setVisibility(selectDateIdx == 0 ? View.VISIBLE : View.GONE);
        iv_right.setVisibility(selectDateIdx == 0 ? View.VISIBLE : View.GONE);
        tv_date_title.setText(selectDateIdx == 0 ? "月份" : "年份");
        tv_idle_title.setText((selectDateIdx == 0) ? "月闲置率" : "年闲置率");
        // Year mode hides both arrows and shows a range. For example, a minYear of "2021" and a
        // maxYear of 2024 give "2021~2024年".
        tv_date.setText(selectDateIdx == 0 ? (currYear + "年") : (minYear + "~" + maxYear + "年"));
    }

    @Event(value = {R.id.iv_left, R.id.iv_right, R.id.tv_date_filter, R.id.ll_house, R.id.iv_date_arrow})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_date_arrow:
            case R.id.tv_date_filter:
            case R.id.ll_house:
                showFilterView(view.getId());
                break;
            case R.id.iv_left:
                if (!isLoading) return;
                // The year changes first, then changeYear updates the label and the right-arrow
                // state and reloads the report for the new year.
                currYear--;
                changeYear();
                break;
            case R.id.iv_right:
                if (!isLoading) return;
                currYear++;
                changeYear();
                break;
            default:
                break;
        }
    }

    private void changeYear() {
        setCurrYear();
        loadReport();
    }


    void showByView(boolean isShow,boolean isHouse) {
        SingleFilterView filterView = isHouse ? house_filter : date_filter;
        // The arrow rotates up when the popup opens and down when it is dismissed. The popup is
        // anchored below ll_top.
        AnimatorUtils.rotateArrow(isHouse ?
                        iv_house_arrow : iv_date_arrow,
                isShow ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        if (isShow) filterView.showPopupWindow(ll_top);
    }

}
