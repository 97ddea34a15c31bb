/*
 * Shows account-book statistics for a chosen period as a pie chart and a list, with filters for
 * date kind, property, room and transaction method, and a switch between income and expenditure.
 * Every change to a filter, the period or the switch calls loadList. loadList queries AbookDao on
 * a worker thread, hands the newest result to the main thread through the tempList and abook
 * fields, and posts message 4. The handler then rebuilds the list, the chart slices and the
 * balance text. Filter options are loaded on worker threads into KeyValueInfo lists that one
 * SingleFilterView swaps between, and a broadcast receiver and pull-to-refresh start sync and
 * reloads.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookTotalAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.ColorUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.MyPullView;
import brivario.project.rentalhouse.app.widgets.pieChartView.utils.SliceValue;
import brivario.project.rentalhouse.app.widgets.pieChartView.view.PieView;
import brivario.project.rentalhouse.app.widgets.popupWindow.AbookTotalFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.SingleFilterView;

public class AbookTotalActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	/**
	 * tempList and abook carry the newest query result from loadList to the handler. list is the
	 * adapter's own backing list, and it is refilled in place so the adapter sees the changes.
	 */
	private List<AccountBook> tempList,list;
	private AccountBook abook;
	private LinearLayout ll_date_type,ll_filter,ll_date_filter,ll_house,ll_room,ll_receipt_path,ll_abook_type_check,ll_loading;
	private TextView tv_date_type,tv_house,tv_room,tv_receipt_path,tv_date_statistics,tv_abook_type,tv_abook_type2,tv_abook_total,tv_abook_type_total;
	private ImageView iv_left,iv_right,iv_switch,iv_arrow;
	private View headView;
	private ListView lv_abook_total;
	private PieView pv_abook;
	private AbookTotalAdapter adapter;
	/**
	 * Current filter selections, passed unchanged to the AbookDao queries and to the detail
	 * screen. Choosing a property resets roomStr to its all-rooms value.
	 */
	private String dateTypeStr="按实收日",houseStr="全部房产",roomStr="全部房号",pathStr = "全部交易方式";
	/**
	 * Option lists for the popups. Each KeyValueInfo carries one of the key constants below, and
	 * itemClickListener uses that key to tell which filter was picked.
	 */
	private List<KeyValueInfo> dates = new ArrayList<KeyValueInfo>(),dateTypes= new ArrayList<KeyValueInfo>(),houses=new ArrayList<>(),
			rooms=new ArrayList<>(),paths=new ArrayList<>();
	private static final String dateKey = "dateKey";
	private static final String dateTypeKey = "dateTypeKey";
	private static final String houseKey = "house";
	private static final String roomKey = "roomKey";
	private static final String pathKey = "path";
	private String startDate="",endDate="";
	/**
	 * The period being browsed with the arrows. curMonth is meant to run from 1 to 12, wrapping
	 * into curYear.
	 */
	private int curYear,curMonth;
	/**
	 * dateIndex picks the period kind: 0 is month, 1 is quarter and 2 is year. abookType 0 shows
	 * income and 1 shows expenditure, matching the labels the switch sets.
	 */
	private int dateIndex = 0,abookType;
	/**
	 * Set to false after a custom range is confirmed. That hides the arrows, and their clicks do
	 * nothing until a preset period is picked again.
	 */
	private boolean isScollDate = true;
	private ArrayList<SliceValue> sliceValues=new ArrayList<>();
	BasePopViewCustom filterPopView;
	AbookTotalFilterView dateFilterView;
	SingleFilterView filterView;
	private MyPullView pullView;
	//下拉刷新时同步数据
	MyPullView.OnDownRefreshListener onDownRefreshListener=() -> SynchroDataUtil.SynchroData();
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abook_total);
		mContext = this;
		initHead();
		// The header must be inflated before initView, because initView and initDateType look up
		// views inside it.
		headView=LayoutInflater.from(mContext).inflate(R.layout.head_abook_total,null);
		initView();
		OperationLogApi.AddLog("查看统计报表",null);
	}
	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_back);
		tv_head_middle.setText(R.string.text_abook_total_title);
		ll_head_left.setOnClickListener(this);
		btn_head_right.setVisibility(View.GONE);
	}
	private void initView(){
		initDateType();
		ll_filter = findViewById(R.id.ll_filter);
		ll_house = findViewById(R.id.ll_house);
		ll_room = findViewById(R.id.ll_room);
		ll_receipt_path = findViewById(R.id.ll_receipt_path);
		tv_date_statistics = findViewById(R.id.tv_date_statistics);
		iv_left = findViewById(R.id.iv_left);
		ll_date_filter = findViewById(R.id.ll_date_filter);
		iv_right = findViewById(R.id.iv_right);
		tv_house = findViewById(R.id.tv_house);
		tv_room = findViewById(R.id.tv_room);
		tv_receipt_path = findViewById(R.id.tv_receipt_path);
		tv_abook_type = headView.findViewById(R.id.tv_abook_type);
		tv_abook_type_total = headView.findViewById(R.id.tv_abook_type_total);
		tv_abook_type2 = headView.findViewById(R.id.tv_abook_type2);
		tv_abook_total = findViewById(R.id.tv_abook_total);
		lv_abook_total = findViewById(R.id.lv_abook_total);
		ll_abook_type_check =headView.findViewById(R.id.ll_abook_type_check);
		iv_switch = headView.findViewById(R.id.iv_switch);
		ll_loading = findViewById(R.id.ll_loading);
		pv_abook = headView.findViewById(R.id.pc_abook);
		ll_house.setOnClickListener(this);
		ll_room.setOnClickListener(this);
		ll_receipt_path.setOnClickListener(this);
		list = new ArrayList<>();
		adapter = new AbookTotalAdapter(mContext,list);
		// The header is added as not selectable. ListView wraps the adapter, so onItemClick
		// positions still resolve to rows through getItem.
		lv_abook_total.addHeaderView(headView,null,false);
		lv_abook_total.setAdapter(adapter);
		lv_abook_total.setOnItemClickListener(this);
		pullView = this.findViewById(R.id.pullView);
		pullView.setRefreshing(false);
		// 设置刷新回调接口
		pullView.setRefreshListener(onDownRefreshListener);
		curYear = CalendarUtils.getCurYear();
		curMonth = CalendarUtils.getCurMonth();
		ll_date_filter.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		ll_abook_type_check.setOnClickListener(this);
		// setCurDate must run before setFilterDate so the date popup receives the current month's
		// start and end. It also triggers the first loadList.
		setCurDate();
		setFilterDate();
		loadDateTypes();
		loadHouseData();
		loadRoomData();
		loadPathData();
		/*注册广播接受者*/
		registeResetListReceiver();
	}
	private void initDateType(){
		ll_date_type = findViewById(R.id.ll_date_type);
		tv_date_type = findViewById(R.id.tv_date_type);
		iv_arrow = headView.findViewById(R.id.iv_arrow);
		ll_date_type.setOnClickListener(this);
	}
	private void setFilterDate(){
		dateFilterView = new AbookTotalFilterView(mContext);
		String[] dateItems = getResources().getStringArray(R.array.date);
		List<String> list = new ArrayList<>();
		for(String date:dateItems){
			list.add(date);
		}
		setAllFilterData(dates,list,dateKey);
		dateFilterView.setData(startDate,endDate,dates,true);
		// Confirming (tv_date_sure) applies the popup's custom range and locks the arrows. Any
		// other pick makes index the new period kind, resets to the current month and reloads
		// through setCurDate.
		dateFilterView.addItemClickListener((id, index) -> {
			isScollDate = true;
			dateIndex = index;
			if (id == R.id.tv_date_sure) {
					startDate = dateFilterView.getStartDate();
					endDate = dateFilterView.getEndDate();
					tv_date_statistics.setText(CalendarUtils.formatStr3(startDate)+"-"+CalendarUtils.formatStr3(endDate));
					loadList();
					isScollDate = false;
			}else {
				curYear = CalendarUtils.getCurYear();
				curMonth = CalendarUtils.getCurMonth();
				setCurDate();
			}
			iv_left.setVisibility(isScollDate?View.VISIBLE:View.INVISIBLE);
			iv_right.setVisibility(isScollDate?View.VISIBLE:View.INVISIBLE);
			if (filterPopView!=null)
				filterPopView.dismiss();
		});
	}
	private void loadDateTypes(){
		filterView = new SingleFilterView(mContext);
		List<String> list = new ArrayList<>();
		list.add("按实收日");
		list.add("按应收日");
		setAllFilterData(dateTypes,list,dateTypeKey);
		// One SingleFilterView serves date kind, property, room and method. onClick swaps its data
		// before showing it, and this listener tells the filters apart by key.
		filterView.addItemClickListener(itemClickListener);
	}

	private void loadHouseData(){
		// The query runs on a worker thread, and the shared list is refilled on the main thread,
		// where the filters read it. It clears first because setAllFilterData only appends.
		new Thread(() -> {
			List<String> allHouseStr = AbookDao.getHouses();
			// Puts an all-properties entry first, which setAllFilterData then marks as checked.
			allHouseStr.add(0, "全部房产");
			runOnUiThread(() -> {
				houses.clear();
				setAllFilterData(houses,allHouseStr, houseKey);
			});
		}).start();
	}
	private void loadRoomData(){
		// Captures the selection at call time so the result can be compared with the current
		// selection when it arrives.
		String house = houseStr;
		new Thread(() -> {
			List<String> roomList = AbookDao.getRooms(house);
			runOnUiThread(() -> {
				// The rooms of a house chosen since then come with that house's own load.
				if (!house.equals(houseStr)) return;
				rooms.clear();
				setAllFilterData(rooms,roomList, roomKey);
			});
		}).start();
	}
	private void loadPathData(){
		new Thread(() -> {
			String[] allPaths = AbookDao.getAllPath();
			List<String> pathList = new ArrayList<>();
			for(String path:allPaths){
				pathList.add(path);
			}
			runOnUiThread(() -> {
				paths.clear();
				setAllFilterData(paths,pathList, pathKey);
			});
		}).start();
	}
	/**
	 * Appends without clearing: one KeyValueInfo per string, tagged with type, and only index 0 is
	 * checked. An empty list adds nothing and checks nothing. The parameter named dates receives
	 * every option list, not only dates.
	 */
	private void setAllFilterData(List<KeyValueInfo> dates,List<String> list,String type) {
		for (int i = 0; i < list.size(); i++) {
			KeyValueInfo keyValueInfo = new KeyValueInfo<>(type,list.get(i));
			if (i==0)
				keyValueInfo.setChecked(true);
			dates.add(keyValueInfo);
		}
	}
	/**
	 * Counts loadList calls so a finished query can tell whether a newer one has started.
	 */
	private int loads;
	public void loadList() {
		// Each call takes the next number. For example, if calls 1 and 2 start and call 1 finishes
		// last, it is dropped because loads is already 2.
		int load = ++loads;
		new Thread(()->{
			//传入时间类型、起止时间、房产、房号、交易方式、收支类型
			String sDate = dateTypeStr.equals("按实收日")?"ToAccountDate":"PayDate";
			List<AccountBook> books = AbookDao.getTotalAbook(sDate,startDate,endDate,houseStr,roomStr,pathStr,abookType);
			// The balance query is not passed abookType, so flipping the income/expenditure switch
			// does not change its arguments.
			AccountBook total = AbookDao.getTotalMoney(sDate,startDate,endDate,houseStr,roomStr,pathStr);
			// The results of the latest load only are stored in fields on the main thread and read
			// by the handler after message 4; an earlier load that ends later is dropped.
			runOnUiThread(() -> {
				if (load != loads) return;
				tempList = books;
				abook = total;
				Message msg = handler.obtainMessage(4);
				msg.obj="SUCCESS";
				handler.sendMessage(msg);
			});
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		// The back arrow subtracts one month in month mode, three in quarter mode, or one year in
		// year mode. When the month drops to 0 or below it becomes 12 of the previous year; for
		// example, month 2 in quarter mode becomes month 12. setCurDate then reloads.
		case R.id.iv_left:
			if (!isScollDate)return;
			switch (dateIndex){
				case 0:
					curMonth--;
					if (curMonth<=0){
						curMonth = 12;
						curYear--;
					}
					break;
				case 1:
					curMonth = curMonth-3;
					if (curMonth<=0){
						curMonth = 12;
						curYear--;
					}
					break;
				case 2:
					curYear--;
					break;
			}
			setCurDate();
			break;
		case R.id.iv_right:
			if (!isScollDate)return;
			switch (dateIndex){
				case 0:
					// Going forward, a month past 12 restarts at 1 of the next year. For example,
					// month 11 plus three in quarter mode gives 14, which becomes month 1.
					curMonth++;
					if (curMonth>12){
						curMonth = 1;
						curYear++;
					}
					break;
				case 1:
					curMonth = curMonth+3;
					if (curMonth>12){
						curMonth = 1;
						curYear++;
					}
					break;
				case 2:
					curYear++;
					break;
			}
			setCurDate();
			break;
		case R.id.ll_house:
			// changeFilterData points the shared popup at this option list, which holds whatever
			// its background load has added so far.
			filterView.changeFilterData(houses);
			showFilterView(2,filterView);
			break;
		case R.id.ll_room:
			filterView.changeFilterData(rooms);
			showFilterView(2,filterView);
			break;
		case R.id.ll_receipt_path:
			filterView.changeFilterData(paths);
			showFilterView(2,filterView);
			break;
		case R.id.ll_date_filter:
			showFilterView(1,dateFilterView);
			break;
		case R.id.ll_date_type:
			filterView.changeFilterData(dateTypes);
			showFilterView(1,filterView);
			break;
		case R.id.ll_abook_type_check:
			// Flips between income (0) and expenditure (1), updating the labels, the total's color
			// and the icon. It then reloads, because the list query takes abookType.
			if ( abookType==0) {
				abookType = 1;
				tv_abook_type.setText("总支出");
				tv_abook_type2.setText("切换收入");
				tv_abook_type_total.setTextColor(CommonUtils.getColor(R.color.text_state_color2));
				iv_switch.setBackgroundResource(R.drawable.abook_expend_switch);
			}else{
				abookType = 0;
				tv_abook_type.setText("总收入");
				tv_abook_type2.setText("切换支出");
				tv_abook_type_total.setTextColor(CommonUtils.getColor(R.color.text_state_color1));
				iv_switch.setBackgroundResource(R.drawable.abook_income_switch);
			}
			//传入时间类型、起止时间、房产、房号、交易方式、收支类型
			loadList();
			break;
		case R.id.ll_head_left:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * color 1 anchors the popup under the date bar, and any other value anchors it under the
	 * filter bar. The shown popup is kept so item clicks can dismiss it.
	 */
	private void showFilterView(int color,BasePopViewCustom popView){
		filterPopView = popView;
		filterPopView.showPopupWindow(color==1?ll_date_filter:ll_filter);
	}

	/**
	 * Turns curYear, curMonth and dateIndex into the visible label and the startDate/endDate
	 * range, then reloads. Month mode spans day 01 to the day count from getDaysByYM, and year
	 * mode spans 01-01 to 12-31.
	 */
	private void setCurDate(){
		switch (dateIndex){
			case 0:
				tv_date_statistics.setText(CalendarUtils.getDaysByYearMonth(curYear,curMonth));
				startDate = CalendarUtils.formatStr(curYear+"-"+curMonth+"-01");
				endDate = CalendarUtils.formatStr(curYear+"-"+curMonth+"-"+CalendarUtils.getDaysByYM(curYear,curMonth));
				break;
			case 1:
				// Quarter mode gets the first and last month of the quarter as an "m1-m2" string
				// and builds the range from those two numbers.
				String[] strs = CalendarUtils.getQuartersTempByYearMonth(curYear,curMonth).split("-");
				int m1 = Integer.parseInt(strs[0]);
				int m2 = Integer.parseInt(strs[1]);
				tv_date_statistics.setText(CalendarUtils.getQuartersByYearMonth(curYear,curMonth));
				startDate = CalendarUtils.formatStr(curYear+"-"+m1+"-01");
				endDate = CalendarUtils.formatStr(curYear+"-"+m2+"-"+CalendarUtils.getDaysByYM(m1,m2));
				break;
			case 2:
				tv_date_statistics.setText(CalendarUtils.getYearsByYear(curYear));
				startDate = CalendarUtils.formatStr(curYear+"-01-01");
				endDate = CalendarUtils.formatStr(curYear+"-12-31");
				break;
		}
		loadList();
	}
	/**
	 * 筛选
	 */
	SingleFilterView.ItemClickListener itemClickListener =(info)-> {
		String value = info.value.toString();
		switch (info.key.toString()){
			case dateTypeKey:
				dateTypeStr = value;
				tv_date_type.setText(dateTypeStr);
				loadList();
				break;
			case houseKey:
				houseStr=value;
				roomStr="全部房号";
				tv_house.setText(houseStr);
				tv_room.setText(roomStr);
				loadRoomData();
				loadList();
				break;
			case roomKey:
				roomStr=value;
				tv_room.setText(roomStr);
				loadList();
				break;
			case pathKey:
				pathStr = value;
				tv_receipt_path.setText(pathStr);
				loadList();
				break;
		}
		if (filterPopView!=null)
			filterPopView.dismiss();
	};
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// getItem on the view's adapter accounts for the header row, so i resolves to the tapped
		// AccountBook. Its reason and money, plus the current filters and range, go to the detail
		// screen.
		String reasonStr = ((AccountBook) adapterView.getAdapter().getItem(i)).getReason();
		String money = ((AccountBook) adapterView.getAdapter().getItem(i)).getMoney();
		Intent intent=new Intent(mContext,AbookTotalDetailActivity.class);
		intent.putExtra("startDate",startDate);
		intent.putExtra("endDate",endDate);
		intent.putExtra("reasonStr",reasonStr);
		intent.putExtra("houseStr",houseStr);
		intent.putExtra("roomStr",roomStr);
		intent.putExtra("pathStr",pathStr);
		intent.putExtra("money",money);
		intent.putExtra("abookType",abookType);
		startActivity(intent);
	}
	/**
	 * 取消注册广播接受者
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消注册广播接受者
		if(receiver != null){
			// receiver is assigned in initView, so it is non-null once onCreate has completed.
			super.unregisterReceiver(receiver);
		}
	}
	private ResetAbookListReceiver receiver = null;
	private void registeResetListReceiver() {
		// Registers through the base class for five action strings. Apart from the refresh action,
		// each one leads to a reload.
		receiver = new ResetAbookListReceiver();
		//注册广播接受者
		super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
				"brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
				"brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd",
				"brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete",
				"brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate");
	}

	/** 账本统计刷新广播接受者 */
	private class ResetAbookListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			// The refresh action only starts the pull view's spinner, and every other action
			// reloads the statistics.
			if("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction()))
				pullView.setRefreshing(true);
			else
				loadList();
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Any progress dialog is closed first. In this code only loadList posts messages,
			// always with what 4 and "SUCCESS"; any other result would go to handleError.
			closeProcessDialog();
			String result = (String) msg.obj;
			if("SUCCESS".equals(result)){
				switch ( msg.what ) {
				case 4:
					ll_loading.setVisibility(View.GONE);
					list.clear();
					sliceValues.clear();
					double m1 = 0.0, total = 0.0;
					// With more than seven rows, the first seven are summed into m1, and an "其他"
					// row holding total minus m1 is inserted at position 7. The pie then uses only
					// the first eight rows. For example, ten rows of 10 give a total of 100, m1 of
					// 70 and an other row of 30, and the list shows eleven rows.
					if (tempList!=null&&tempList.size()>0){
						list.addAll(tempList);
						int size = list.size();
						if (size>7) {
							for (int i = 0; i < 7; i++) {
								m1 = AccountUtils.add(m1, StringUtils.toDouble(list.get(i).getMoney()).doubleValue());
							}
						}
						for (AccountBook book : list) {
							total = AccountUtils.add(total,StringUtils.toDouble(book.getMoney()).doubleValue());
						}
						if (size>7){
							AccountBook lastAbook = new AccountBook();
							lastAbook.setReason("其他");
							lastAbook.setMoney(total - m1+"");
							if ( abookType==0) {
								lastAbook.setType(0);
							}else{
								lastAbook.setType(1);
							}
							list.add(7,lastAbook);
							size = 8;
						}
						for (int i=0;i<size;i++) {
							AccountBook book = list.get(i);
							SliceValue sliceValue = new SliceValue(book.getReason(), AppUtils.str2Float(book.getMoney()), ColorUtils.pickColor(i, abookType), book.getMoney());
							sliceValues.add(sliceValue);
						}
						// 占比过小的扇区按最小比例显示
						for (int i = sliceValues.size()-1;i>=0;i--) {
							SliceValue sliceValue = sliceValues.get(i);
							SliceValue sliceValue_one = sliceValues.get(0);
							// A slice below 2% of total is raised to 0.02*total, and the first
							// slice's value is recomputed to offset it. For example, with a total
							// of 1000, a slice of 5 becomes 20.
							if (sliceValue.getValueScore()/total<0.02){
								double yushu = 0.02*total;
								sliceValue.setValueScore(yushu);
								sliceValue_one.setValueScore(sliceValue_one.getValueScore()-yushu+sliceValue.getValueScore()/total);
							}
						}
					}else{
						// Missing or empty results give an empty chart, and total stays 0, so the
						// header and adapter show zero.
						sliceValues = new ArrayList<>();
					}
					pv_abook.SetPieData(sliceValues);
					adapter.setTotal(total);
					adapter.notifyDataSetChanged();
					// abook holds the balance from the same load. A positive balance gets an
					// explicit plus sign, a negative one is shown as formatted, and zero prints
					// 0.00.
					if (abook.getTotal()<0){
						tv_abook_total.setText("结余\n"+ AppUtils.doble2StrByFlot(abook.getTotal()));
					}else if (abook.getTotal()>0){
						tv_abook_total.setText("结余\n+"+ AppUtils.doble2StrByFlot(abook.getTotal()));
					}else{
						tv_abook_total.setText("结余\n0.00");
					}
					tv_abook_type_total.setText(AppUtils.doble2StrByFlot(total));
					break;
				}
			}else{
				handleError(new AppApi.AppApiResponse(result, null));
			}
			// Ends any pull-to-refresh in progress once a list reload has been drawn.
			if ( msg.what==4&&pullView.getDown_refreshing())
				pullView.setRefreshingResult(true,0);
		}
	};
}
