/*
 * Lets the user change a customer's rent and extend the lease end date, then saves both to the
 * server and the local database. onCreate reads the customer id and the `from` mode from the
 * intent. initData then loads the customer and its bills on a worker thread and fills the views on
 * the UI thread. The radio groups and the change-value field feed calculateRent, and the period
 * dialog feeds calculateDate. Saving runs CustomerApi.relet and then CustomerDao.relet on a worker
 * thread, and the handler reports the result on the main thread.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class CustomerReletActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Entry modes read from the "from" extra: from_bill rebuilds the first bill's total from its
	 * fees, and from_customer clears the surplus on the derived bill.
	 */
	public final static int from_customer  = 0;
	public final static int from_bill  = 1;
	int from = from_customer;
	Customer customer = null;
	String customerId = null;
	Bill bill = null;
	/**
	 * Filled from R.array.ymd; calculateDate only produces a date when the picked entry equals
	 * "年", "月" or "日", and ymdIndex assumes that order.
	 */
	String[] ymd = null;// 判断调租的周期
	TextView tv_customer_rent_old;
	TextView tv_customer_leaseTime_old;
	TextView tv_customer_leaseTime_new;
	EditText et_customer_changvalue;
	DecimalLimit2EditText et_customer_rent_new;
	RadioGroup rg_customer_changoperate;
	RadioGroup rg_customer_changType;
	/**
	 * Mirrors of the checked radio ids, which calculateRent reads instead of querying the groups.
	 */
	int changoperateCheckId;
	int changTypeCheckId;
	TextView tv_customer_paymentPeriods;
	LinearLayout ll_customer_paymentPeriods;
	/**
	 * Base values for the rent and date calculations; set by the worker thread in initData, so
	 * they stay 0/null until loading finishes.
	 */
	double oldRent = 0;
	String oldleaseTime = null;
	/**
	 * True when the customer's tenant bind status is 1; the handler then may send an extra
	 * broadcast.
	 */
	boolean isbInd = false;
	/**
	 * Stays null until initData finishes, in which case getUpdateBill returns null.
	 */
	List<Bill> notToAccountBillList = null;

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any group other than the operation group is treated as the change-type group.
			if( group.getId() == R.id.rg_customer_changoperate )
				changoperateCheckId = checkedId;
			else
				changTypeCheckId = checkedId;
			calculateRent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_relet);
		customerId = getIntent().getStringExtra("customerId");
		from = getIntent().getIntExtra("from",from_customer);
		ymd = getResources().getStringArray(R.array.ymd);
		initHead();
		initView();
		initData();
		registeRefreshReceiver();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_customerinfo);
		tv_head_middle.setText(R.string.head_title_customer_xz);
		btn_head_right.setText(R.string.head_title_save);
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
	}

	void initView(){
		tv_customer_rent_old = (TextView) findViewById(R.id.tv_customer_rent_old);
		tv_customer_leaseTime_old = (TextView) findViewById(R.id.tv_customer_leaseTime_old);
		tv_customer_leaseTime_new = (TextView) findViewById(R.id.tv_customer_leaseTime_new);
		et_customer_changvalue = (EditText) findViewById(R.id.et_customer_changvalue);
		et_customer_rent_new = (DecimalLimit2EditText) findViewById(R.id.et_customer_rent_new);
		rg_customer_changoperate = (RadioGroup) findViewById(R.id.rg_customer_changoperate);
		rg_customer_changType = (RadioGroup) findViewById(R.id.rg_customer_changType);
		tv_customer_paymentPeriods = (TextView) findViewById(R.id.tv_customer_paymentPeriods);
		ll_customer_paymentPeriods = (LinearLayout) findViewById(R.id.ll_customer_paymentPeriods);

		ll_customer_paymentPeriods.setOnClickListener(this);
		rg_customer_changoperate.setOnCheckedChangeListener(onCheckedChangeListener);
		rg_customer_changType.setOnCheckedChangeListener(onCheckedChangeListener);

		// Defaults: add, by amount. The listener is already attached, so these checks also run
		// calculateRent.
		rg_customer_changoperate.check(R.id.rb_jia);
		rg_customer_changType.check(R.id.rb_customer_money);
		changoperateCheckId = R.id.rb_jia;
		changTypeCheckId = R.id.rb_customer_money;

		et_customer_changvalue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit recomputes the new rent immediately.
				calculateRent();
			}
		});
	}


	void initData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; if no customer is found the screen closes without
				// touching any view.
				customer = CustomerDao.getById(customerId);
				if(customer == null){
					finish();
					return;
				}
				isbInd = customer.getTenantBindStatus() == 1;
				oldRent = customer.getRent();
				oldleaseTime = customer.getLeaseTime();
				// A replacement bill is derived only when the first bill has been posted to
				// account; otherwise `bill` stays null and only pending bills are updated.
				Bill dataBill = BillDao.getFirstBillByCustomerId(customerId);
				if(dataBill != null) {
					dataBill.billFeeList = BillFeeDao.getListByBillId(dataBill.getId(),customer);
					if(dataBill.getToAccount()){
						if(from == from_bill){
							List<BillFee>  billFeeList = dataBill.billFeeList;
							double feeValue = 0;
							// Types 0 and 2 add their value and type 3 subtracts it. Type 1 uses
							// the floor price when the switch is on and the floor is at least the
							// value. Example: 100 (type 0) + floor 50 over 30 (type 1) − 20 (type
							// 3) = 130.
							if(billFeeList != null && billFeeList.size() > 0){
								for(BillFee billFee : billFeeList){
									if(billFee.getFeeTempType() == 0){
										feeValue += billFee.getFeeTempValue();
									}else if(billFee.getFeeTempType() == 1){
										double value = billFee.isFloorPriceSwitch() && billFee.getFloorPrice() >= billFee.getFeeTempValue()?
												billFee.getFloorPrice() :
												billFee.getFeeTempValue();
										feeValue += value;
									}else if(billFee.getFeeTempType() == 2){
										feeValue += billFee.getFeeTempValue();
									}else if(billFee.getFeeTempType() == 3){
										feeValue -= billFee.getFeeTempValue();
									}
								}
							}
							// Continuing the example, surplus 10 gives 120. With rent 1000 the
							// total becomes 1120, plus the pledge for bill type 1.
							feeValue = feeValue - dataBill.getSurplus();
							if(dataBill.getBillType() == 1){
								dataBill.setTotalMeoney(dataBill.getPledge() + dataBill.getRent() + feeValue);
							}else{
								dataBill.setTotalMeoney(dataBill.getRent() + feeValue);
							}
						}
						bill = BillUtils.getNewBill(null, customer, dataBill, dataBill.getBillCategory());
						if(from == from_customer)
							bill.setSurplus(0);
					}
				}
				notToAccountBillList = BillDao.getNotToAccountBillByCustomerId(customerId, true);
				// View updates must happen on the main thread; the default period of 1 year is
				// shown and the new lease end is derived from it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_customer_rent_old.setText(AppUtils.float2Str2(customer.getRent()));
						et_customer_rent_new.setText(AppUtils.float2Str2(customer.getRent()));
						tv_customer_leaseTime_old.setText(customer.getLeaseTime());
						tv_customer_paymentPeriods.setText(paymentNum + paymentPeriods);
						calculateDate();
					}
				});
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_head_left:
				finish();
				break;
			case R.id.btn_head_right:
				updateCustomer();
				break;
			case R.id.ll_customer_paymentPeriods:
				showPaymentDlg();
				break;
			default:
				break;
		}
	}

	/**
	 * Unrecognised period strings fall back to index 1, the month entry.
	 */
	public static int ymdIndex(String ymdType) {
		int index = 1;
		if ("年".equals(ymdType)) {
			index = 0;
		} else if ("月".equals(ymdType)) {
			index = 1;
		} else if ("日".equals(ymdType)) {
			index = 2;
		}
		return index;
	}

	/**
	 * Current lease extension, 1 year by default, changed only by confirming the dialog.
	 */
	private int paymentNum = 1;
	private String paymentPeriods = "年";
	void showPaymentDlg(){
		LayoutInflater inflater =  LayoutInflater.from(CustomerReletActivity.this);
		View content = inflater.inflate( R.layout.dlg_cycle,null);
		final NumberPicker nb_number = (NumberPicker) content.findViewById(R.id.nb_number);
		final NumberPicker nb_ymd = (NumberPicker) content.findViewById(R.id.nb_ymd);

		// Count picker allows 1 to 30; the unit picker indexes straight into ymd.
		nb_number.setMaxValue(30);
		nb_number.setMinValue(1);
		nb_number.setValue(paymentNum);
		nb_ymd.setDisplayedValues(ymd);
		nb_ymd.setMinValue(0);
		nb_ymd.setMaxValue(ymd.length - 1);
		nb_ymd.setValue(ymdIndex(paymentPeriods));

		// 设置数字选择框
		nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		CustomDialog.Builder builder = new CustomDialog.Builder(CustomerReletActivity.this);
		builder.setTitle(R.string.text_customer_relettime);
		// The confirm action sits in the negative-button slot and the cancel action in the
		// positive one.
		builder.setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				paymentNum = nb_number.getValue();
				paymentPeriods = ymd[nb_ymd.getValue()];
				tv_customer_paymentPeriods.setText(paymentNum + paymentPeriods);
				calculateDate();
			}
		});
		builder.setView(content);
		builder.setPositiveButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Example with old rent 1000: add 5 percent gives 1050, subtract 200 by amount gives 800. A
	 * change value of 0 or less shows the old rent. An unmatched radio combination yields 0.
	 */
	void calculateRent(){
		String changvalue = et_customer_changvalue.getText().toString();
		double changeValue = AppUtils.str2Float2(changvalue);
		double newRent = 0;
		if(changeValue > 0){
			if(changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_customer_money){
				newRent = oldRent + changeValue;
			}else if(changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_customer_percent){
				newRent = oldRent + (oldRent * changeValue) / 100;
			}else if(changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_customer_money){
				newRent = oldRent - changeValue;
			}else if(changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_customer_percent){
				newRent = oldRent - (oldRent * changeValue) / 100;
			}
			et_customer_rent_new.setText(AppUtils.float2Str2(newRent));
		}else{
			et_customer_rent_new.setText(AppUtils.float2Str2(oldRent));
		}
	}

	void calculateDate(){
		// Skipped while the old lease time is unknown. An unmatched period string sets the new
		// date to an empty text.
		if(paymentNum > 0 && !StringUtils.isEmpty(oldleaseTime)){
			String newDate = "";
			if("年".equals(paymentPeriods)){
				newDate = CalendarUtils.addYear(oldleaseTime,paymentNum);
			}else if("月".equals(paymentPeriods)){
				newDate = CalendarUtils.addMonth(oldleaseTime,paymentNum);
			}else if("日".equals(paymentPeriods)){
				newDate = CalendarUtils.addDay(oldleaseTime,paymentNum);
			}
			tv_customer_leaseTime_new.setText(newDate);
		}
	}

	/**
	 * Reads the new rent from the editable field, so a value the user typed by hand overrides the
	 * calculated one.
	 */
	void updateCustomer(){
		if(AppUtils.isFastDoubleClick())
			return;
		if(customer == null)
			return;
		double newRet = AppUtils.str2Float2(et_customer_rent_new.getEditeText().toString());
		// Subtraction can go negative (1000 − 1200 = −200), so negative results are rejected here.
		if(newRet < 0){
			showMessgeDialog(0, R.string.text_reletrent_not_negative);
			return;
		}
		String newLeaseTime = tv_customer_leaseTime_new.getText().toString();
		// The in-memory customer is changed before the request is sent and keeps these values if
		// the request fails.
		customer.setRent(newRet);
		customer.setLeaseTime(newLeaseTime);
		// Must come after setRent, because getUpdateBill reads the new rent from the customer.
		final List<Bill> paramBillList = getUpdateBill(customer);
		if(bill != null)
			bill.setRent(newRet);
		showProcessDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server is updated first; the local database is written only after a SUCCESS
				// reply, using the bill id the server returned.
				AppApi.AppApiResponse response = CustomerApi.relet(customer, bill, paramBillList);
				if("SUCCESS".equals(response.resultCode)){
					if(bill != null)
						bill.setId(AppUtils.getStrByJson(response.content, "BillId"));
					//调租时客户租金更新 客户最近的账单或预付账单的租金应与客户租金一致
					if(!CustomerDao.relet(customer, bill, paramBillList)){
						// A local write failure is reported as "DbException" so that the handler
						// shows an error instead of closing.
						response.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(1);
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**获取需要修改的账单信息
	 * @param customer 客户对象
	 * @return 需要修改的账单信息列表
	 */
	List<Bill> getUpdateBill(Customer customer){
		// Returns one partial Bill per pending bill, carrying only id, rent and total. Bills of
		// type 2 are skipped.
		if(notToAccountBillList == null)
			return null;
		List<Bill> paramBillList = new ArrayList<Bill>();
		for (int i = 0; i < notToAccountBillList.size(); i++) {
			Bill dbBill = notToAccountBillList.get(i);
			if(dbBill.getBillType() == 2)
				continue;
            Bill bill = new Bill();
			bill.setId(dbBill.getId());
			bill.setRent(customer.getRent());
			// Swaps the old rent for the new one in the total: total 1500 with rent 1000 and new
			// rent 1100 gives 1600.
			double totalMeoney = dbBill.getTotalMeoney() - dbBill.getRent() + customer.getRent();
			bill.setTotalMeoney(totalMeoney);
			paramBillList.add(bill);
		}
		return paramBillList;
	}

	/**
	 * Created with the activity on the main thread, so the result is handled where dialogs and
	 * views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse response = (AppApi.AppApiResponse)msg.obj;
			if("SUCCESS".equals(response.resultCode)){
				// The showInfo broadcast is sent only for a bound tenant whose rent change value
				// was positive.
				sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerRelet");
				if(isbInd && AppUtils.str2Float2(et_customer_changvalue.getText().toString()) > 0)
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate_showInfo");
				// RESULT_OK tells the calling screen that the relet was saved.
				setResult(RESULT_OK);
				finish();
			}else{
				handleError(response);
			}
		}
	};
}
