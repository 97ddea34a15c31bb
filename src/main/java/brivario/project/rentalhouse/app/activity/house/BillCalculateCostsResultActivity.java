/*
 * Shows the metered cost results for one bill, works out this customer's share of each cost, and
 * submits the new bill total. The bill and its cost lists arrive as intent extras. A worker thread
 * loads the customer, counts the households and people in their room, and loads the cost settings.
 * It then builds one row on the UI thread for each result flagged show. On submit, updateCost
 * totals rent, fixed costs, deductions and metered shares, sends them to the server on another
 * thread, and updates the local database only if the server reports success. The handler then
 * finishes the screen or shows the error.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillReadingActivity.BillCalculateCostsResult;
import brivario.project.rentalhouse.app.appapi.AppApi.AppApiResponse;
import brivario.project.rentalhouse.app.appapi.CustomerBillCostApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CalculateCostsSetDao;
import brivario.project.rentalhouse.app.dao.CustomerBillCostItemDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * @Description: 表单折算费用结果页
 */
@SuppressLint("HandlerLeak")
public class BillCalculateCostsResultActivity extends BaseActivity {

	/**
	 * Tapping this runs updateCost through the shared click listener.
	 */
	TextView tv_submit;
	LinearLayout ll_add;

	/**
	 * Read from the "bill" extra; updateCost overwrites its total before sending it.
	 */
	Bill bill = null;
	Customer customer = null;

	/**
	 * Rows are drawn only for results flagged show, but updateCost adds up costValue from every
	 * entry in this list.
	 */
	List<BillCalculateCostsResult> calculateCostsResultList = null;
	List<CalculateCostsSet> calculateCostsSetList = null;

	List<CustomerBillCostItem> fixCostItemList = null;  //固定费用项
	List<CustomerBillCostItem> derateCostItemList = null; //减免费用项
	List<CustomerBillCostItem> readingItemList = null; //抄表项

	/**
	 * Both counts are written by the worker thread in initData and read in createItem, which runs
	 * later on the UI thread.
	 */
	int roomCostomerNum = 0;  // 该房间下的住户数量
	int roomTotalPeople = 0; // 该房间总人数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_calculatecosts_result);

		// These keys must match the extras the caller put in; the list casts are unchecked.
		bill = (Bill) getIntent().getSerializableExtra("bill");
		calculateCostsResultList = (List<BillCalculateCostsResult>) getIntent().getSerializableExtra("costsResultList");
		fixCostItemList = (List<CustomerBillCostItem>) getIntent().getSerializableExtra("fixCostItemList");
		derateCostItemList = (List<CustomerBillCostItem>) getIntent().getSerializableExtra("derateCostItemList");
		readingItemList = (List<CustomerBillCostItem>) getIntent().getSerializableExtra("readingItemList");

		initHead();
		initView();
		initData();
		registeRefreshReceiver();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_back);
		btn_head_right.setVisibility(View.GONE);
		tv_head_middle.setText(R.string.text_bill_calculateCosts_reuslt);
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setOnClickListener(onClickListener);
	}

	public void initView() {
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_submit.setOnClickListener(onClickListener);
	}

	public void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// createItem uses this customer for the household head count and the displayed
				// name.
				customer = CustomerDao.getById(bill.getCustomerId());

				// A Room with only its id set serves as the filter, so the query returns the
				// customers in this customer's room.
				Room room = new Room();
				room.setId(customer.getRoomId());
				List<Customer> customerlist = CustomerDao.getList(room, 0);

				// A null list leaves both counts at zero, so createItem then charges a share of 0.
				if (customerlist != null) {
					for (int i = 0; i < customerlist.size(); i++) {

						roomCostomerNum++;
						// Example: households of 2 and 3 people give roomCostomerNum 2 and
						// roomTotalPeople 5.
						roomTotalPeople += customerlist.get(i).getTotalCustomer();
					}
				}

				// Used here only to be passed on to the server call in updateCost.
				calculateCostsSetList = CalculateCostsSetDao.getList();

				// Views must be created on the UI thread; this runs only after the customer and
				// the counts are set.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (BillCalculateCostsResult item : calculateCostsResultList) {

							// Results with show false get no row, so createItem never sets their
							// share.
							if (item.show)
								createItem(item);
						}
					}
				});

			}
		}).start();

	}

	/**
	 * 添加列表项
	 */
	void createItem(final BillCalculateCostsResult item) {

		if (item == null)
			return;

		// Inflated without a parent; addView below attaches it to ll_add.
		View view = LayoutInflater.from(this).inflate(R.layout.item_bill_calculatecosts_result, null);
		view.setTag(item);

		TextView tv_costName = (TextView) view.findViewById(R.id.tv_costName);
		TextView tv_reading_above = (TextView) view.findViewById(R.id.tv_reading_above);
		TextView tv_reading_now = (TextView) view.findViewById(R.id.tv_reading_now);
		TextView tv_differenceValue = (TextView) view.findViewById(R.id.tv_differenceValue);
		TextView tv_univalent = (TextView) view.findViewById(R.id.tv_univalent);
		TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		TextView tv_customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
		TextView tv_customer_value = (TextView) view.findViewById(R.id.tv_customer_value);
		LinearLayout ll_allValue = (LinearLayout) view.findViewById(R.id.ll_allValue);
		LinearLayout ll_look_detail = (LinearLayout) view.findViewById(R.id.ll_look_detail);

		// The room total and the per-customer share are shown separately only when more than one
		// household shares the room.
		if (roomCostomerNum > 1) {
			ll_allValue.setVisibility(View.VISIBLE);
		}

		ll_look_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillCalculateCostsResultActivity.this, BillCalculateCostsResultDetailActivity.class);
				// The click comes after the fields below have been set, so the detail page
				// receives the head counts and costValue.
				intent.putExtra("detail", item);
				startActivity(intent);
			}
		});

		// These assignments change the shared result objects, so updateCost and the detail page
		// see the same numbers.
		item.roomTotalPeople = roomTotalPeople;
		item.customerTotalPeople = customer.getTotalCustomer();

		tv_reading_above.setText(AppUtils.float2Str2(item.aboveReadingValue));
		tv_reading_now.setText(AppUtils.float2Str2(item.nowReadingValue));
		// If the current reading is below the previous one, the difference and the cost are
		// negative.
		tv_differenceValue.setText(AppUtils.float2Str2(item.nowReadingValue - item.aboveReadingValue));
		tv_univalent.setText(AppUtils.float2Str2(item.univalent));
		double value = (item.nowReadingValue - item.aboveReadingValue) * item.univalent;
		// Share of the room cost charged to this customer: the room total split per head, times
		// this customer's head count. Example: readings 100 to 130 at unit price 2 give value 60;
		// with 4 people in the room and 1 in this customer's household, costValue is 15.
		// A share count of 0 records the readings only, so the share is then 0.
		double division = item.roomTotalPeople > 0 ? value / item.roomTotalPeople : 0;
		tv_costName.setText(item.costName);
		tv_value.setText(AppUtils.float2Str2(value));
		// This share is what updateCost adds to the bill total.
		item.costValue = division * item.customerTotalPeople;
		tv_customer_name.setText(customer.getName());
		tv_customer_value.setText(AppUtils.float2Str2(item.costValue));

		ll_add.addView(view);
	}

	/**
	 * 计算账单总金额并提交更新
	 */
	void updateCost() {
		// Ignores taps that come too quickly after the last one.
		if (AppUtils.isFastDoubleClick()) {
			return;
		} else {
			// The handler closes this dialog whatever the outcome.
			showProcessDialog(null);

			double meoney = 0;
			// 最后计算账单费用
			// 1、租金
			if (bill.getBillType() == 0) {
				// Bill type 0 adds rent only, type 1 adds rent plus pledge, type 2 adds rent minus
				// pledge, and any other type adds nothing. Example: rent 1000 and pledge 500 give
				// 1500 for type 1 and 500 for type 2.
				meoney += bill.getRent();
			} else if (bill.getBillType() == 1) {
				meoney += bill.getRent() + bill.getPledge();
			} else if (bill.getBillType() == 2) {
				meoney += bill.getRent() - bill.getPledge();
			}

			// 2、固定费用项
			if (fixCostItemList != null && fixCostItemList.size() > 0) {

				for (CustomerBillCostItem item : fixCostItemList) {
					meoney += item.getItemValue();
				}
			}

			// 3、减免项
			if (derateCostItemList != null && derateCostItemList.size() > 0) {

				for (CustomerBillCostItem item : derateCostItemList) {
					// Deduction items lower the total, whereas fixed items raise it.
					meoney -= item.getItemValue();
				}
			}
			// 4、仪表抄表计算费用项
			if (calculateCostsResultList != null && calculateCostsResultList.size() > 0) {

				for (BillCalculateCostsResult item : calculateCostsResultList) {
					// Adds the shares set in createItem.
					meoney += item.costValue;
				}
			}

			// 5、变更后的账单金额
			bill.setTotalMeoney(meoney);

			// The server call and the database write run off the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 请求服务器更新数据
					AppApiResponse reponse = CustomerBillCostApi.billCalculateCosts(calculateCostsResultList, bill, calculateCostsSetList, readingItemList);
					// The local database is written only after the server succeeds; if that write
					// fails, the code becomes "DbException" so the handler reports an error.
					if ("SUCCESS".equals(reponse.resultCode)) {
						if (!CustomerBillCostItemDao.updateBillCost(bill, calculateCostsResultList, readingItemList)) {
							reponse.resultCode = "DbException";
						}
					}
					// The handler ignores the message code and treats every message as this
					// result.
					Message msg = handler.obtainMessage(2);
					msg.obj = reponse;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/** 点击事件 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_head_left:
				finish();
				break;

			case R.id.tv_submit:
				updateCost();
				break;

			default:
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog on success and on failure alike.
			closeProcessDialog();

			AppApiResponse response = (AppApiResponse) msg.obj;

			if ("SUCCESS".equals(response.resultCode)) {
				// Tells the caller the bill changed, and broadcasts this action so other screens
				// can refresh.
				setResult(RESULT_OK);
				sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillUpdate");
				finish(); // 关闭当前页面

			} else {
				handleError(response);
			}
		}
	};
}
