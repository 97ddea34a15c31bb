/*
 * Shows a list of main-meter reading reports, filtered by meter name and by a date range that is a
 * month, quarter or year around an anchor year and month, or a custom range. onCreate injects the
 * views, computes the current month's range and loads the report, fetches the meter names for the
 * name filter, and registers for broadcasts. Every change of filter, date or broadcast ends in
 * loadReport, which runs the request on a worker thread and posts the reply to handler tagged with
 * a sequence number. The handler drops replies that are not the newest. startDate, endDate,
 * dateIndex and queryName are shared between the UI thread and these worker threads.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.MainMeterReportAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MainMeterReport;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.popupWindow.AbookTotalFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;

@ContentView(R.layout.activity_meter_reading_report)
public class MeterReadingReportActivity  extends BaseFragmentActivity {

    private Context context = this;
    @ViewInject(R.id.rv_reports)
    RecyclerView rv_reports;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    MainMeterReportAdapter reportAdapter;
    private List<MainMeterReport> reports;
    @ViewInject(R.id.tv_meter_type)
    TextView tv_meter_type;
    @ViewInject(R.id.iv_arrow)
    ImageView iv_arrow;
    @ViewInject(R.id.tv_date_statistics)
    TextView tv_date_statistics;
    /**
     * Selected date mode, taken from the date popup's clicked position; setCurDate treats 0, 1 and
     * 2 as month, quarter and year, and it defaults to 0, so the first load covers the current
     * month.
     */
    private int dateIndex;
    private AbookTotalFilterView dateFilterView;
    private int curYear;
    private int curMonth;
    /**
     * Used as the key for every date option built in setFilterDate.
     */
    private static final String dateKey = "dateKey";
    private List<KeyValueInfo> dates = new ArrayList<KeyValueInfo>();
    @ViewInject(R.id.iv_left)
    ImageView iv_left;
    @ViewInject(R.id.iv_right)
    ImageView iv_right;
    /**
     * True while the range comes from curYear/curMonth, so the left and right arrows can step it;
     * a custom range sets it false and calcDate then ignores the arrows.
     */
    private boolean isScrollDate = true;
    BasePopViewCustom filterPopView;
    SingleFilterView filterView;
    List<KeyValueInfo> keyValueInfos = new ArrayList<>();
    private boolean isLoadFirst = true;

    /**
     * Replaced with the parsed name list on each successful loadMeters reply.
     */
    ArrayList<String> mainMeters = new ArrayList<>();
    String startDate;
    String endDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initHead and initView, which use the injected views.
        x.view().inject(this);
        initHead();
        initView();
        loadMeters();
        registerReceiver();
    }

    @Override
    public void initHead(){
        super.initHead();
        tv_head_middle.setText("水电总汇表");
        btn_head_right.setText("管理总表");
    }

    private void initView() {

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only starts a sync here; the spinner is cleared in handler, when a report reply
                // arrives.
                SynchroDataUtil.SynchroData();
            }
        });
        RecyclerView.LayoutManager layoutManager = new RecyclerViewLinearLayoutManager(context);
        rv_reports.setLayoutManager(layoutManager);

        initAdapter();
        // The anchor year and month must be set before setCurDate reads them; the filters are
        // built after the first load has already started, using the default queryName "-1".
        curYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();
        setCurDate();

        initFilter();
        setFilterDate();
    }
    /**
     * Builds the date popup from R.array.date, with the first option checked, and handles both the
     * custom-range confirm button and picks of a preset mode.
     */
    private void setFilterDate() {
        dateFilterView = new AbookTotalFilterView(context);

        String[] dateArr = getResources().getStringArray(R.array.date);
        List<String> datelist = new ArrayList<>();
        for (String str:dateArr) {
            datelist.add(str);
        }
        setAllFilterData(dates,datelist, dateKey);
        dateFilterView.setData(startDate, endDate,dates,false);
        dateFilterView.addItemClickListener(new AbookTotalFilterView.ItemClickListener() {
            @Override
            public void itemClick( int id, int position) {
                // Reset on every click; only the confirm branch turns scrolling off again.
                isScrollDate = true;
                dateIndex = position;
                if (id == R.id.tv_date_sure) {
                    startDate = dateFilterView.getStartDate();
                    endDate = dateFilterView.getEndDate();
                    tv_date_statistics.setText(CalendarUtils.format3(startDate)+"-"+CalendarUtils.format3(endDate));
                    loadReport();
                    isScrollDate = false; //自选日期，不允许滚动
                }
                else {
                    // Picking a preset re-anchors on the current year and month, so a range
                    // shifted with the arrows is discarded.
                    curYear  = CalendarUtils.getCurYear();
                    curMonth = CalendarUtils.getCurMonth();
                    setCurDate();
                }
                iv_left.setVisibility(isScrollDate?View.VISIBLE:View.INVISIBLE);
                iv_right.setVisibility(isScrollDate?View.VISIBLE:View.INVISIBLE);

                if (filterPopView != null) {
                    filterPopView.dismiss();
                }
            }
        });
    }

    private void setCurDate() {
        String qStr;
        int qStartMonth;
        int qEndMonth;

        // 0: month, 1: quarter, 2: year
        switch (dateIndex) {
            case 0:
                // The month end is the first day of the next month; loadReport subtracts one day
                // for mode 0, so month 3 is queried from day 1 through the last day of month 3.
                startDate = CalendarUtils.formatStr(curYear + "-" +curMonth + "-01");
                endDate = CalendarUtils.addMonth(startDate,1);
                tv_date_statistics.setText(CalendarUtils.format3(startDate));
                break;

            case 1:
                // The quarter helper returns start and end month numbers joined by "-", and they
                // are split and parsed here; a value without "-" would make split[1] fail.
                qStr = CalendarUtils.getQuartersTempByYearMonth(curYear,curMonth);
                String[] split = qStr.split("-");
                qStartMonth = Integer.parseInt(split[0]);
                qEndMonth = Integer.parseInt(split[1]);
                tv_date_statistics.setText(CalendarUtils.getQuartersByYearMonth(curYear,curMonth));

                startDate = CalendarUtils.formatStr(curYear + "-" +qStartMonth + "-01");
                endDate = CalendarUtils.formatStr(curYear + "-" + qEndMonth + "-" +CalendarUtils.getDaysByYM(qStartMonth,qEndMonth));
                break;

            case 2:
                tv_date_statistics.setText(CalendarUtils.getYearsByYear(curYear));
                // The year mode always spans January 1 to December 31 of curYear.
                startDate = CalendarUtils.formatStr(curYear + "-01-01");
                endDate = CalendarUtils.formatStr(curYear + "-12-31");
                break;
        }

        // Every path that changes the range ends here, so the report always reloads after the
        // dates change.
        loadReport();
    }


    /**
     * Appends to list instead of replacing it, and checks only the first entry, so calling it
     * twice on the same list would duplicate the options.
     */
    private void setAllFilterData(List<KeyValueInfo> list, List<String> datak, String dataType) {
        for (int i = 0; i < datak.size(); i++) {
            KeyValueInfo keyValueInfo = new KeyValueInfo(dataType, datak.get(i));
            if (i == 0) {
                keyValueInfo.setChecked(true);
            }
            list.add(keyValueInfo);
        }
    }


    private void initFilter() {
        filterView = new SingleFilterView(context);
        // The same listener object handles every meter pick; it updates queryName and reloads.
        filterView.addItemClickListener(itemClickListener);

    }

    private void initAdapter() {
        reports = new ArrayList<>();
        reportAdapter = new MainMeterReportAdapter(R.layout.item_main_meter_report,reports);
        rv_reports.setAdapter(reportAdapter);
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop("暂无抄表记录");
        emptyStatusView.setTvEmptyBottom("请先点击“管理总表”，添加总表之后进行抄表");
        emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
        reportAdapter.setEmptyView(emptyStatusView);

        reportAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes reports directly, which works because the adapter was built on
                // this same list instance.
                actionMainMeterLogs(reports.get(position).getMainMeterId());
            }
        });
    }

    private void actionMainMeterLogs(int mainMeterId) {
        Intent intent = new Intent(context, MainMeterLogsActivity.class);
        intent.putExtra("mainMeterId",mainMeterId);
        startActivity(intent);
    }

    private void loadMeters(){
        // Cleared on the UI thread before the request starts; if the request fails, the list stays
        // empty because only the success branch refills it.
        keyValueInfos.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse response = MeterReadingApi.getMainMeterNameList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("SUCCESS".equals(response.resultCode)) {
                                String mainMeterNames = AppUtils.getStrByJson(response.content, "MainMeterNames");
                                // The "MainMeterNames" field holds a JSON array of strings, which
                                // Gson turns into the name list.
                                mainMeters = (ArrayList<String>) new Gson().fromJson(mainMeterNames, new TypeToken<List<String>>() {
                                }.getType());
                                // The "-1" key marks the all-meters entry, which itemClickListener
                                // maps to queryName "-1"; real meters get an empty key and are
                                // matched by their name.
                                keyValueInfos.add(new KeyValueInfo("-1","全部表"));
                                for (String mainMeter : mainMeters) {
                                    KeyValueInfo keyValueInfo = new KeyValueInfo("",mainMeter);
                                    keyValueInfos.add(keyValueInfo);
                                }
                                if (isLoadFirst) {
                                    filterView.setFilterData(keyValueInfos);
                                } else {
                                    filterView.changeFilterData(keyValueInfos);
                                }
                        } else {
                            handleError(response);
                        }

                    }
                });
            }
        }).start();
    }
    private void loadReport(){
        // The list is cleared at once on the UI thread, but the adapter is only notified when a
        // reply is handled.
        showProcessDialog(null);
        reports.clear();
        // Each request takes a new number; handler keeps only the reply whose number still equals
        // reportSeq.
        final int seq = ++reportSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker reads endDate and dateIndex when it runs, not when loadReport was
                // called.
                String endDate2 = endDate;
                if (dateIndex == 0 ) {
                    endDate2 =  CalendarUtils.addDay(endDate,-1);
                } else if (dateIndex == 3) {
                    // For mode 3 the end moves forward one month and back one day, ending the day
                    // before the same day of the following month.
                    endDate2 =  CalendarUtils.addDay(CalendarUtils.addMonth(endDate,1),-1);
                }
                final AppApi.AppApiResponse response = MeterReadingApi.getMainMeterReport(startDate,endDate2,queryName);
                // Message code 4 is the only case handler processes; arg1 carries the request
                // number.
                Message msg = handler.obtainMessage(4);
                msg.obj = response;
                msg.arg1 = seq;
                handler.sendMessage(msg);
            }
        }).start();
    }
    String queryName = "-1";
    private int reportSeq;
    SingleFilterView.ItemClickListener itemClickListener = new SingleFilterView.ItemClickListener() {
        @Override
        public void itemClick(KeyValueInfo info) {

            String title = info.value.toString();

            // Only the all-meters entry sends "-1"; any other pick queries by its displayed name.
            if (info.key.toString().equals("-1")) {
                queryName = "-1";
            } else {
                queryName = title;
            }
            tv_meter_type.setText(title);
            if (filterPopView != null) {
                filterPopView.dismiss();
            }
            loadReport();
        }


    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog and spinner are cleared for every reply, including stale ones that are
            // dropped below.
            closeProcessDialog();
            final AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            swipe_refresh.setRefreshing(false);
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // Example: two quick arrow taps start requests 5 and 6; if 5 answers last,
                        // 5 != 6 and its rows are not added to the list that request 6 filled.
                        if (msg.arg1 != reportSeq) break;
                        String reportsStr = AppUtils.getStrByJson(response.content, "report");
                        // The "report" field is a JSON array that Gson parses into MainMeterReport
                        // rows, appended to the list cleared in loadReport.
                        reports.addAll((ArrayList<MainMeterReport>) new Gson().fromJson(reportsStr, new TypeToken<List<MainMeterReport>>() {
                        }.getType()));
                        reportAdapter.notifyDataSetChanged();
                        break;
                }
            } else {
                // Failed replies are handed to handleError whatever their code or sequence number,
                // so a stale failure is still reported.
                handleError(response);
            }
        }
    };
    @Event(value = {R.id.tv_meter_type,R.id.iv_date_filter,R.id.btn_head_right,R.id.ll_head_left,R.id.iv_left,R.id.iv_right})
    private void onClick(View view){
        switch (view.getId()){

            case R.id.tv_meter_type:

                showFilterView(filterView);
                break;

            case R.id.iv_date_filter:
                showFilterView(dateFilterView);
                break;
            case R.id.btn_head_right:
                actionMeterList();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.iv_left:
            case R.id.iv_right:
                calcDate(view);
                break;

        }
    }

    /**
     * Steps the anchor by one month, one quarter or one year, wrapping across year boundaries, and
     * then reloads through setCurDate.
     */
    private void calcDate(View view) {
        switch (view.getId()){
            case R.id.iv_left:
                if (!isScrollDate) return;
                switch (dateIndex ) {
                    case 0:
                        curMonth --;
                        // Example: month 1 minus one gives 0, which wraps to month 12 of the
                        // previous year.
                        if (curMonth <= 0) {
                            curMonth = 12;
                            curYear --;
                        }
                        break;
                    case 1:
                        // Quarter steps subtract three months; any result of 0 or below is set to
                        // month 12 of the previous year, so month 2 becomes month 12.
                        curMonth = curMonth -3;
                        if (curMonth <= 0) {
                            curMonth = 12;
                            curYear --;
                        }

                        break;
                    case 2:
                        curYear --;
                        break;
                }

                break;

            case R.id.iv_right:
                if (!isScrollDate) return;
                switch (dateIndex ) {
                    case 0:
                        curMonth ++;
                        if (curMonth > 12) {
                            curMonth = 1;
                            curYear ++;
                        }
                        break;
                    case 1:
                        // Any result above 12 is set to month 1 of the next year, so month 11 plus
                        // three gives month 1.
                        curMonth = curMonth +3;
                        if (curMonth > 12) {
                            curMonth = 1;
                            curYear ++;
                        }

                        break;
                    case 2:
                        curYear ++;
                        break;
                }


                break;
        }
        // Also runs when the guard did not change the anchor, because both guards return before
        // this line.
        setCurDate();
    }


    /**
     * Both popups anchor to tv_meter_type; filterPopView remembers the last one shown so the click
     * listeners can dismiss it.
     */
    private void showFilterView(BasePopViewCustom popView) {
        filterPopView = popView;
        filterPopView.showPopupWindow(tv_meter_type);
    }

    private void actionMeterList(){

        // Opens the main-meter management screen with an empty bundle.
        Intent intent = new Intent(context, MainMeterListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregisters if registerReceiver created a receiver in onCreate.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes broadcasts: a sync start shows the spinner, meter list changes reload both
            // the names and the report, and every other registered action reloads only the report.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    swipe_refresh.setRefreshing(true);
                    break;

                case "brivario.project.rentalhouse.app.common.Constants.MainMeterAdd":
                case "brivario.project.rentalhouse.app.common.Constants.MainMeterUpd":
                case "brivario.project.rentalhouse.app.common.Constants.MainMeterDel":
                    // The name filter is refilled as well, because adding, renaming or deleting a
                    // meter changes the meter list.
                    loadMeters();
                    loadReport();
                    break;

                default:
                    loadReport();
                    break;

            }
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // The base-class helper registers the receiver for exactly these actions, so only they
        // reach onReceive.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterAdd", "brivario.project.rentalhouse.app.common.Constants.MainMeterUpd","brivario.project.rentalhouse.app.common.Constants.MainMeterDel",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterReading",
                "brivario.project.rentalhouse.app.common.Constants.MainMeterLogUpd","brivario.project.rentalhouse.app.common.Constants.MainMeterLogDel");
    }
}
