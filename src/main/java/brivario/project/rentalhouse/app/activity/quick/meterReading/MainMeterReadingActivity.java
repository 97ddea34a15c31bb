/*
 * Android screen for entering or editing one monthly reading of a main meter. The meter, an
 * optional existing log and a list of ungrouped logs arrive through the intent. The last and
 * current readings, price and unit are filled in, and usage and amount are recomputed whenever one
 * of the three inputs changes. Picking a month refills the fields from that month's log or the
 * nearest earlier one. Saving and deleting run the API call on a worker thread and pass the
 * response to the handler, which broadcasts and closes the screen on success.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

@ContentView(R.layout.activity_main_meter_reading)
public class MainMeterReadingActivity extends BaseFragmentActivity {
	private Context context = this;
	private MainMeter mainMeter;
	private MainMeterLog mainMeterLog;
	private ArrayList<MainMeterLog> unGroupLogs;
	
	@ViewInject(R.id.ll_date)
	SingleSelectItem ll_date;
	@ViewInject(R.id.et_last_value)
	DecimalLimit2EditText et_last_value;
	@ViewInject(R.id.et_this_value)
	DecimalLimit2EditText et_this_value;
	@ViewInject(R.id.tv_used)
	TextView tv_used;
	@ViewInject(R.id.et_price)
	DecimalLimit2EditText et_price;
	@ViewInject(R.id.tv_unit)
	TextView tv_unit;
	@ViewInject(R.id.tv_total)
	TextView tv_total;
	@ViewInject(R.id.csb_del)
	TextView csb_del;
	private int currYear;// 当前年
	private int currMonth;// 月份
	private double diffValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and the @Event click handler, so it must run before any
		// view field is touched.
		x.view().inject(this);
		
		mainMeter = (MainMeter) getIntent().getSerializableExtra("mainMeter");
		mainMeterLog = (MainMeterLog) getIntent().getSerializableExtra("mainMeterLog");
		unGroupLogs = (ArrayList<MainMeterLog>) getIntent().getSerializableExtra("unGroupLogs");
		
		// Without a meter the screen closes here, before initHead and initView dereference it.
		if(mainMeter == null){
			finish();
			return;
		}
		
		initHead();
		initView();
	}
	
	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("抄" + mainMeter.getMainMeterName());
		btn_head_right.setText("保存");
	}
	
	//初始化界面
	private void initView() {
		currYear = CalendarUtils.getCurYear();
		currMonth = CalendarUtils.getCurMonth();
		// Unit and price default to the meter's own values; an existing log overrides them along
		// with its year and month.
		unit = mainMeter.getUnit();
		price = mainMeter.getPrice();
		if(mainMeterLog != null) {
			unit = mainMeterLog.getUnit();
			price = mainMeterLog.getPrice();
			currYear = mainMeterLog.getCurrYear();
			currMonth = mainMeterLog.getCurrMonth();
			et_last_value.setText(AppUtils.doble2Str2(mainMeterLog.getLastValue()));
			et_this_value.setText(AppUtils.doble2Str2(mainMeterLog.getCurValue()));
		} else {
			// A new log is created to be filled on save, and the fields are seeded from the chosen
			// month's log or the nearest earlier one.
			mainMeterLog = new MainMeterLog();
			findLogByDate(getCurYM());
			setLastData();
		}
		setReadingDate();
		et_price.setText(AppUtils.doble2Str2(price));
		tv_unit.setText(FeeUtils.getUnit(unit));
		// The watchers are attached only after the initial texts are set, so setUsedValue runs
		// explicitly once below.
		et_price.addTextChangedListener(watcher);
		et_last_value.addTextChangedListener(watcher);
		et_this_value.addTextChangedListener(watcher);
		setUsedValue();
		et_this_value.requestFocus();
		
		// The delete button shows only when the log carries a nonzero id.
		csb_del.setVisibility(mainMeterLog.getMainMeterLogId() != 0 ? View.VISIBLE : View.GONE);
	}

	//设置使用量、本期金额
	private void setUsedValue() {
		// Usage is current minus last, clamped at zero: for example 125.5 − 120 gives 5.5, while
		// 118 − 120 gives 0.
		diffValue = et_this_value.getDouble() - et_last_value.getDouble();
		if(diffValue < 0){
			diffValue = 0;
		}
		tv_used.setText(AppUtils.doble2Str2(diffValue) + FeeUtils.getUnit2(unit));
		calcTotalMoney();
	}
	
	//设置本期金额
	private void calcTotalMoney(){
		// Amount is usage times the price field: for example 5.5 × 1.2 gives 6.6.
		double mul = AccountUtils.mul(diffValue, et_price.getDouble());
		tv_total.setText(AppUtils.doble2Str2(mul));
	}

	
	@Event(value = {R.id.ll_head_left, R.id.ll_date, R.id.btn_head_right, R.id.csb_del},
	type = View.OnClickListener.class)
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.ll_head_left://返回
			finish();
			break;
		case R.id.ll_date://选择月份
			DialogUtils.showYMDialog(context, getCurYM(), "抄表月份", 0, null, null,
					new DialogUtils.CallBack() {
				@Override
				public void callBack(Object obj) {
					// The picker returns a dash-separated string whose first two parts are read as
					// year and month. The label, the log lookup and the field refill then follow
					// in that order.
					String[] values = ((String) obj).split("-");
					currYear = Integer.parseInt(values[0]);
					currMonth = Integer.parseInt(values[1]);
					setReadingDate();
					findLogByDate(getCurYM());
					setLastData();
				}
			});
			break;
		case R.id.btn_head_right://保存抄表记录
			meterReading();
			break;
		case R.id.csb_del://删除抄表记录
			meterLogDelDialog();
			break;
		}
	}
	
	private String getCurYM(){
		// The result is compared with log reading dates using equals, so its form must match
		// theirs exactly.
		String yearMonth = currYear + "-" + currMonth + "-01";
		return CalendarUtils.getDateStrByFormat(yearMonth, "yyyy-MM-dd");
	}

	//保存抄表记录
	private void meterReading() {
		if(!dataVerification()){
			return;
		}
		// getReading must come before isShowDialog, because that check reads the reading date it
		// sets on the log.
		getReading();
		if(isShowDialog()) {
			meterReadingDialog();
		} else {
			meterReadingOrUpd();
		}
	}
	
	private boolean isShowDialog() {
		// With no ungrouped logs, nothing can be overwritten, so the save proceeds without asking.
		if(unGroupLogs.size() == 0){
			return false;
		}
		boolean is = false;
		for(MainMeterLog meterLog : unGroupLogs) {
			if(mainMeterLog.getReadingDate().equals(meterLog.getReadingDate())){
				is = true;
				break;
			}
		}
		return is;
	}
	
	//"覆盖抄表记录"Dialog
	private void meterReadingDialog() {
		new CustomDialog.Builder(context).setTitle("覆盖抄表记录")
				.setMessage("该月份有表读数，若保存此记录，则会覆盖原来的读数。是否保存？")
				.setNegativeButton(R.string.dlg_delete_right, null)
				.setPositiveButton(R.string.head_title_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						meterReadingOrUpd();
					}
				}).create().show();
	}
	
	private void meterReadingOrUpd() {
		// The network call runs off the main thread, and its response is posted to the handler as
		// message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse response = MeterReadingApi.mainMeterReading(mainMeter, mainMeterLog);
				Message msg = handler.obtainMessage(1);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	//删除抄表记录Dialog
	private void meterLogDelDialog() {
		new CustomDialog.Builder(context).setTitle(R.string.dlg_title_cancel)
				.setMessage("删除抄表记录，水电汇总表将不再统计此读数")
				.setNegativeButton(R.string.dlg_delete_right, null)
				.setPositiveButton(R.string.text_app_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						meterLogDel();
					}
				}).create().show();
	}
	
	private void meterLogDel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse response = MeterReadingApi.mainMeterLogDel(mainMeterLog);
				// The delete response is posted as message 3.
				Message msg = handler.obtainMessage(3);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private boolean dataVerification(){
		// A zero price is rejected, as is a current reading below the last one. Equal readings
		// pass and give zero usage.
		if(et_price.getDouble() == 0){
			Tools.Toast_S("单价不能为0");
			et_price.requestFocus();
			return false;
		}
		if(et_this_value.getDouble() < et_last_value.getDouble()){
			Tools.Toast_S("本期读数不能小于上期读书");
			et_this_value.requestFocus();
			return false;
		}
		return true;
	}
	
	//获取抄表记录
	private void getReading(){
		mainMeterLog.setReadingDate(getCurYM());
		mainMeterLog.setLastValue(et_last_value.getDouble());
		mainMeterLog.setCurValue(et_this_value.getDouble());
		mainMeterLog.setPrice(et_price.getDouble());
	}
	private int unit;
	private double price;
	private boolean isCurrYear;
	/**
	 * lastLog and isFindLog are the output of findLogByDate and are read by setLastData.
	 */
	private MainMeterLog lastLog;
	private boolean isFindLog;
	
	/**
	 * Both outputs are reset on every call. If no log has exactly this month, the search recurses
	 * one month back. It stops once curYM compares as -1 against the reading date of the list's
	 * last entry. For example, with logs for months 5 and 3, a search for 4 misses, then finds 3.
	 */
	private void findLogByDate(String curYM){
		lastLog = new MainMeterLog();
		isFindLog = false;
		if(unGroupLogs.size() == 0){
			return;
		}
		String logDate = unGroupLogs.get(unGroupLogs.size() - 1).getReadingDate();
		if(CalendarUtils.compare(curYM, logDate) == -1){
			return;
		}
		for(MainMeterLog meterLog : unGroupLogs) {
			if(curYM.equals(meterLog.getReadingDate())){
				lastLog = meterLog;
				isFindLog = true;
				break;
			}
		}
		
		if(!isFindLog){
			findLogByDate(CalendarUtils.addMonth(curYM, -1));
		}
	}
	
	//获取上期读数
	private void setLastData(){
		if(isFindLog){
			// A log for the chosen month itself shows both of its values. An earlier month's log
			// supplies its current value as both last and this reading, so usage starts at 0.
			if(lastLog.getReadingDate().equals(getCurYM())){
				et_last_value.setText(AppUtils.doble2Str2(lastLog.getLastValue()));
				et_this_value.setText(AppUtils.doble2Str2(lastLog.getCurValue()));
			} else {
				et_last_value.setText(AppUtils.doble2Str2(lastLog.getCurValue()));
				et_this_value.setText(AppUtils.doble2Str2(lastLog.getCurValue()));
			}
		} else {
			// With no log found, the meter's unit and price are restored and both readings are set
			// to zero. When a log is found, unit and price keep their previous values.
			unit = mainMeter.getUnit();
			price = mainMeter.getPrice();
			et_last_value.setText("0.00");
			et_this_value.setText("0.00");
		}
		et_price.setText(AppUtils.doble2Str2(price));
		tv_unit.setText(FeeUtils.getUnit(unit));
	}
	
	//设置抄表月份
	private void setReadingDate(){
		// The year appears only when it differs from the calendar's current year, for example "3月"
		// versus "2023年3月".
		ll_date.setRightString((isCurrYear() ? "" : currYear + "年") + currMonth + "月");
	}
	
	private boolean isCurrYear(){
		int curYear = CalendarUtils.getCurYear();
		return curYear == currYear ? true : false;
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the price, last or current field recomputes usage and amount.
			setUsedValue();
		}
	};
	
	/**
	 * Runs on the thread that created the activity. On success, the message code selects the
	 * broadcast action and the screen closes; any other result code goes to handleError.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if("SUCCESS".equals(response.resultCode)){
				switch (msg.what) {
				case 1:
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MainMeterReading");
					break;
				case 2:
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MainMeterLogUpd");
					break;
				case 3:
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MainMeterLogDel");
					break;
				}
				finish();
			} else {
				handleError(response);
			}
		};
	};
}
