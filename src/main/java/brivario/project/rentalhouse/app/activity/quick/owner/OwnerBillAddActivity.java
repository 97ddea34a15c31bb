/*
 * Screen for creating a new owner bill or editing a stored one, then saving it to the server and
 * the local database. onCreate reads the intent extras and calls initData, which picks one of
 * three loaders. Each loader reads through OwnerDao on a worker thread and fills the form through
 * runOnUiThread. Save stays disabled until a loader finishes. Saving goes saveOrUpdate, then
 * addBill or updateBill, then getBillInfo, which reads and checks the form. A worker thread calls
 * OwnerApi and OwnerDao, and the handler field closes the screen on the main thread.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

public class OwnerBillAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 当前要编辑的账单
	 */
	OwnerBill bill = null;

	/**
	 * 当前租客/房间账单的上一个账单
	 */
	OwnerBill aboveBill = null;

	/**
	 * 账单的费用项
	 */
	List<OwnerBillDetail> customerBillCostItem = null;

	/**
	 * 租客/房间
	 */
	Owner owner = null;

	/**
	 * 当前租客账单ID
	 */
	int billId;

	/**
	 * 租客/房间ID
	 */
	int ownerId;


	/**
	 * 是否是清算账单
	 */
	boolean isCleanBill;

	/**
	 * Bill being assembled from the form; getBillInfo assigns it before getCostItemsFromLayout
	 * reads its id.
	 */
	OwnerBill currentBill = null;

	/**
	 * Cost rows from all three sections, merged in the order fixed, expend, income.
	 */
	List<OwnerBillDetail> coustItems;


	/**
	 * 第一次创建账单（租客/房间账单）
	 */
	boolean isFirstBill;

	private Context mContext;

	/**
	 * 登记租客/房间账单
	 */
	LinearLayout ll_owner_details;

	/**
	 * 账户日期（开始日期－结束日期）
	 */
	TextView tv_bill_rentDay;

	/**
	 * 租客/房间的房租
	 */
	DecimalLimit2EditText et_bill_rent;

	/**
	 * 租客的押金
	 */
	DecimalLimit2EditText et_bill_get_pledge;

	/**
	 * 租客的退押金
	 */
	DecimalLimit2EditText et_bill_back_pledge;

	/**
	 * 租客/房间的费用列表
	 */
	LinearLayout ll_fixedcost;

	/**
	 * 添加房租费用项按钮
	 */
	TextView tv_add_fixed;

	/**
	 * 租客／房间临时支出
	 */
	LinearLayout ll_expend_costs;

	/**
	 * 添加临时支出
	 */
	TextView tv_add_expend;

	/**
	 * 租客／房间临时减免
	 */
	LinearLayout ll_income_costs;

	/**
	 * 添加临时减免
	 */
	TextView tv_add_income;

	/**
	 * 房租费用项目标题
	 */
	TextView tv_bill_title;

	/**
	 * 租客／房间临时支出标题
	 */
	TextView tv_expend_title;

	/**
	 * 租客／房间临时减免标题
	 */
	TextView tv_income_title;

	/**
	 * 账单日期标题
	 */
	TextView tv_bill_rentDay_lable;

	/**
	 * 收押金
	 */
	LinearLayout ll_bill_get_pledge;

	/**
	 * 退押金
	 */
	LinearLayout ll_bill_back_pledge;

	/**
	 * 房租
	 */
	LinearLayout ll_bill_rent;

	/**
	 * 账单日期
	 */
	LinearLayout ll_bill_rentDay;

	/**
	 * 分割线
	 */
	TextView tv_line_child;

	/**
	 * 分割线2
	 */
	TextView tv_line;

	/**
	 * 账单备注
	 */
	EditText et_bill_remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_ownerbill_add);
		mContext=this;
		// -1 marks a new bill; it must be read before initHead, which picks the title from it.
		billId = getIntent().getIntExtra("billId", -1);
		ownerId= getIntent().getIntExtra("ownerId", -1);
		initHead();
		initView();
		initData();

		// Any touch on the scroll content closes a row left slid open for deletion; returning
		// false lets the scroll still handle the touch.
		findViewById(R.id.sl_content).setOnTouchListener((View v, MotionEvent ev)-> {
			AnimatorUtils.resetSideDel();
			return false;
		});
		registeRefreshReceiver();

	}

	/**
	 * 初始化ActionBar
	 */
	public void initHead() {
		super.initHead();
		// Save is enabled only after a loader has filled the form, in createCostFromSystem or
		// setOtherInfo.
		btn_head_right.setEnabled(false);
		tv_head_left.setText(R.string.head_title_cancel);
		btn_head_right.setText(R.string.head_title_save);
		if (billId == -1) {
			tv_head_middle.setText(R.string.head_title_newbill);
		} else {
			tv_head_middle.setText(R.string.text_bill_update);
		}
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
	}
	/**
	 * 初始化控件
	 *
	 */
	public void initView() {
		tv_bill_title=(TextView) findViewById(R.id.tv_bill_title);
		tv_bill_rentDay_lable=(TextView) findViewById(R.id.tv_bill_rentDay_lable);
		tv_bill_rentDay=(TextView) findViewById(R.id.tv_bill_rentDay);
		tv_line_child=(TextView) findViewById(R.id.tv_line_child);
		tv_line=(TextView) findViewById(R.id.tv_line);
		et_bill_rent=(DecimalLimit2EditText) findViewById(R.id.et_bill_rent);
		et_bill_get_pledge=(DecimalLimit2EditText) findViewById(R.id.et_bill_get_pledge);
		et_bill_back_pledge=(DecimalLimit2EditText) findViewById(R.id.et_bill_back_pledge);
		et_bill_remarks=(EditText) findViewById(R.id.et_bill_remarks);
		ll_bill_rent=(LinearLayout) findViewById(R.id.ll_bill_rent);
		ll_bill_get_pledge=(LinearLayout) findViewById(R.id.ll_bill_get_pledge);
		ll_bill_back_pledge=(LinearLayout) findViewById(R.id.ll_bill_back_pledge);
		ll_bill_rentDay=(LinearLayout) findViewById(R.id.ll_bill_rentDay);
		ll_owner_details=(LinearLayout) findViewById(R.id.ll_owner_details);
		ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
		ll_expend_costs = (LinearLayout) findViewById(R.id.ll_expend_costs);
		ll_income_costs = (LinearLayout) findViewById(R.id.ll_income_costs);

		tv_expend_title = (TextView) findViewById(R.id.tv_expend_title);
		tv_income_title = (TextView) findViewById(R.id.tv_income_title);
		tv_add_fixed = (TextView) findViewById(R.id.tv_add_fixed);
		tv_add_expend = (TextView) findViewById(R.id.tv_add_expend);
		tv_add_income = (TextView) findViewById(R.id.tv_add_income);

		// Every listener set here routes to onClick.
		ll_bill_rentDay.setOnClickListener(this);
		tv_add_fixed.setOnClickListener(this);
		tv_add_expend.setOnClickListener(this);
		tv_add_income.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// New bill with no earlier bills: first bill, built from owner data. With earlier bills,
		// the bill returned below is copied if one exists; otherwise the owner data is used. An
		// existing billId loads that bill.
		if (billId == -1) {//新增

			long billCount = OwnerDao.getBillCount(ownerId);
			if (billCount == 0) { // 第一次创建账单（租客账单）
				isFirstBill=true;
				createCostFromSystem();
			} else {
				aboveBill=OwnerDao.getFirstToAccountBillByOwnerId(ownerId);
				if(aboveBill==null){
					createCostFromSystem();
				}else {
					createCostFromAboveBill();
				}
			}

		} else {//更新
			createCostFromBill();
		}


	}
	/**
	 * 根据系统信息创建当前租客账单
	 */
	void createCostFromSystem(){
		// Owner is read off the main thread; if none is found the screen closes and save is never
		// enabled.
		new Thread(() -> {
			owner = OwnerDao.getOwnerById(ownerId);
			if (owner == null) {
				finish();
				return;
			}

			runOnUiThread(() -> {
				tv_bill_rentDay.setText(owner.getBeginRental());
				et_bill_rent.setText(AppUtils.doble2Str2(owner.getRentMoney())); //获取房屋租金
				// Deposit is filled only for a first bill; for other new bills setRentAndpledge
				// hides the deposit row.
				if (isFirstBill) {
					et_bill_get_pledge.setText(AppUtils.doble2Str2(owner.getDeposit())); //获取房屋押金
				}
				setRentAndpledge();

				btn_head_right.setEnabled(true);
				et_bill_rent.requestFocus();
			});

		}).start();
	}

	/**
	 * 根据系统上一个账单创建当前租客账单
	 */
	void createCostFromAboveBill(){
		new Thread(() -> {
			owner = OwnerDao.getOwnerById(ownerId);

			if (owner == null) {
				finish();
				return;
			}
			// Copies the previous bill's cost items so their names carry over into the new rows.
			customerBillCostItem = OwnerDao.getOwnerBillCostItems(aboveBill.getOwnerBillId()); // 获取上一个账单的费用项目
			if (customerBillCostItem != null) {
				for (OwnerBillDetail item : customerBillCostItem) { // 判断费用项目类型并修改其值
					// Fixed items (type 0) keep their amount and the others restart at zero.
					// Example: a fixed item of 100 stays 100, and a temporary expense of 50
					// becomes 0.
					if (item.getFeeType() != 0) { // 非固定费用项清零
						item.setDetailValue(0d);
					}
				}
			}

			runOnUiThread(() -> {
				// The new bill date is worked out from the previous bill's date and the owner's
				// settings.
				String nextDate = AppUtils.getDateByOwner(aboveBill.getBillDate(), owner); //计算房屋/租客的下一次入账日期
				tv_bill_rentDay.setText(nextDate);
				et_bill_rent.setText(AppUtils.float2Str2(aboveBill.getRent())); //上一次账单的房租值
				setOtherInfo();
			});

		}).start();
	}
	/**
	 * 根据当前账单创建当前租客账单
	 */
	void createCostFromBill(){
		new Thread(() -> {
			bill =  OwnerDao.getOwnerBillById(billId);
			// ownerId is taken from the stored bill, so edits do not depend on the ownerId extra.
			ownerId=bill.getOwnerId();
			owner = OwnerDao.getOwnerById(ownerId);
			customerBillCostItem = OwnerDao.getOwnerBillCostItems(billId);
			// Bill type 2 marks a clearing bill, which changes the labels and layout and how
			// getBillInfo stores pledge.
			isCleanBill = bill.getBillType() == 2;

			runOnUiThread(() -> {

				if (isCleanBill) {
					tv_bill_rentDay_lable.setText(R.string.title_activity_clear_bill_date);
					// Clearing bills hide the owner detail block and rename the two temporary
					// sections.
					ll_owner_details.setVisibility(View.GONE);

					tv_income_title.setText("其他应退");
					tv_expend_title.setText("其他应付");
				} else {
					tv_bill_rentDay_lable.setText(R.string.text_owner_bill_date1);
				}

				tv_bill_rentDay.setText(bill.getBillDate());

				et_bill_rent.setText(AppUtils.float2Str2(bill.getRent()));
				// Both pledge fields get the stored pledge; getBillInfo reads back only the one
				// that fits the bill type.
				et_bill_get_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
				et_bill_back_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
				et_bill_remarks.setText(bill.getRemark());
				setOtherInfo();
			});

		}).start();
	}
	/**
	 * Shared tail for the two loaders that have cost items: it builds the rows, applies the
	 * visibility rules, then enables save.
	 */
	private void setOtherInfo() {
		setBillFee();
		setRentAndpledge();

		btn_head_right.setEnabled(true);
		et_bill_rent.requestFocus();
	}

	/**
	 * 设置租客/房间各项费用（固定费用，临时支出，临时减免）
	 */

	private void setBillFee() {
		if (customerBillCostItem != null && customerBillCostItem.size() > 0) {
			for (OwnerBillDetail item : customerBillCostItem) {
				// feeType picks the section: 0 fixed, 1 expend, 2 income. Any other type gets no
				// row.
				switch (item.getFeeType()) {
	                case 0:
	                    addRowCostItem(item, ll_fixedcost);
	                    break;
	                case 1:
	                    addRowCostItem(item, ll_expend_costs);
	                    break;
	                case 2:
	                    addRowCostItem(item, ll_income_costs);
	                    break;
	                default:
	                    break;
	            }
	        }
		}
	}

	/**
	 * 按账单类型设置房租和押金的显示
	 */
	void setRentAndpledge() {
		// owner must already be loaded, since every branch reads its name.
		et_bill_remarks.requestFocus();
		// bill is null for new bills and set only by createCostFromBill.
		if (bill == null) { // 新增账单
            if (isFirstBill) {
                // First new bill: the deposit is shown but cannot be edited, and the refund row is
                // hidden.
                ll_bill_back_pledge.setVisibility(View.GONE);
                et_bill_get_pledge.setFocusable(false);
                et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_bill_title.setText(owner.getOwnerName() + "-" + "账单");

            } else {

                // Later new bills show rent only; both pledge rows are hidden.
                ll_bill_back_pledge.setVisibility(View.GONE);
                ll_bill_get_pledge.setVisibility(View.GONE);
                tv_bill_title.setText(owner.getOwnerName() + "-" + "账单");

            }
		}else {
			if (isCleanBill) {  //清算账单
                tv_bill_title.setText(owner.getOwnerName() + "-" + "清算账单");
                // Clearing bill: rent and deposit are hidden, so only the refund and the cost
                // sections stay.
                ll_bill_rent.setVisibility(View.GONE);
                ll_bill_get_pledge.setVisibility(View.GONE);
                tv_line_child.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
            } else if (bill.getBillType() == 1) { //第一次创建账单（租客账单）
                ll_bill_back_pledge.setVisibility(View.GONE);
                et_bill_get_pledge.setFocusable(false);
                et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));
                tv_bill_title.setText(owner.getOwnerName() + "-" + "账单");
                tv_line_child.setVisibility(View.VISIBLE);
                tv_line.setVisibility(View.GONE);
            } else {
                ll_bill_back_pledge.setVisibility(View.GONE);
                ll_bill_get_pledge.setVisibility(View.GONE);
                tv_line_child.setVisibility(View.GONE);
                tv_line.setVisibility(View.VISIBLE);
                tv_bill_title.setText(owner.getOwnerName() + "-" + "账单");
            }
		}

	}

	/**
	 * 创建费用项目行
	 *
	 * @param item 费用项
	 * @param ll_parent 所属列表
	 */
	void addRowCostItem(final OwnerBillDetail item, final LinearLayout ll_parent) {
		// Each row holds a name field and an amount field; getCostItemsFromLayout later finds them
		// by these ids.
		View view_item = LayoutInflater.from(OwnerBillAddActivity.this).inflate(R.layout.item_cost, null);
		LinearLayout ll_item = (LinearLayout) view_item.findViewById(R.id.ll_item);
		ImageView iv_item_del = (ImageView) view_item.findViewById(R.id.iv_item_delete);
		TextView tv_delete_relay = (TextView) view_item.findViewById(R.id.tv_delete_releay);
		EditText tv_item_key = (EditText) view_item.findViewById(R.id.tv_item_key);
		final DecimalLimit2EditText tv_item_value = (DecimalLimit2EditText) view_item.findViewById(R.id.tv_item_value);
		tv_item_key.requestFocus();
        tv_item_key.setHint("例如:车位费");

		// The delete icon slides the row to reveal a confirm button, and that button removes it.
		iv_item_del.setOnClickListener((View V) -> AnimatorUtils.startMove(ll_item, tv_delete_relay));

		tv_delete_relay.setOnClickListener((View v) -> {
			// Clears the shared slid-row reference so resetSideDel does not act on a removed view.
			AnimatorUtils.ll_curr_item=null;
			ll_parent.removeView(view_item);
		});

		// A null item gives a blank row with amount 0.00, which validation skips if left blank.
		if (item != null) {
			tv_item_key.setText(item.getDetailName());
			tv_item_value.setText(AppUtils.float2Str2(item.getDetailValue()));
		} else {
			tv_item_key.setText("");
			tv_item_value.setText("0.00");
		}

		// Rows are appended, so section order follows load order and then click order.
		ll_parent.addView(view_item);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		case R.id.ll_bill_rentDay: // 账单日期
			// The date dialog writes into tv_bill_rentDay, which getBillInfo reads as the bill
			// date.
			DialogUtils.showDataDialog(mContext,tv_bill_rentDay, R.string.text_bill_rentDay,0 , null, null, null);
			break;
		case R.id.btn_head_right: // 保存
			saveOrUpdate();
			break;
		case R.id.tv_add_fixed: // 添加固定费用
			addRowCostItem(null, ll_fixedcost);
			break;
		case R.id.tv_add_expend: // 添加临时支出
			addRowCostItem(null, ll_expend_costs);
			break;
		case R.id.tv_add_income: // 添加临时减免
			addRowCostItem(null, ll_income_costs);
			break;
		default:
			break;
		}

	}

	/**
	 * 处理保存账单的结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse resultModel = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(resultModel.resultCode)) {

				switch (msg.what) {
				case 1:
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd");
					break;
				case 2:
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate");
					break;
				default:
					break;
				}

				// RESULT_OK is set and the screen closes only on success. Otherwise the form stays
				// as it was for another try.
				setResult(RESULT_OK);
				finish();
			} else {
				// This also covers "DbException", which the worker sets when the local write
				// fails.
				handleError(resultModel);
			}
		}
	};

	/**
	 * 获取费用项目详情
	 * @param layout 费用项目列表
     * @param type 费用类型
     * @return 费用项目列表
     */
	List<OwnerBillDetail> getCostItemsFromLayout(LinearLayout layout, int type) {
		String ownerBillDetail_text;
		// The section label is used only in the error toasts; clearing bills use their own
		// wording.
		if (type == 1) {
			if (isCleanBill) {
				ownerBillDetail_text = "其他应付";
			} else {
				ownerBillDetail_text = "临时支出";
			}
		} else if (type == 2) {
			if (isCleanBill) {
				ownerBillDetail_text = "其他应退";
			} else {
				ownerBillDetail_text = "临时减免";
			}
		} else {
			ownerBillDetail_text = "固定费用";
		}
		int childCount = layout.getChildCount();
		List<OwnerBillDetail> ownerBillDetailList = new ArrayList<>();
		HashSet<String> set = new HashSet<>();
		// A blank name with zero amount is skipped. A blank name with any other amount, or a name
		// repeated within this section, shows a toast, focuses the field and returns null.
		// Example: rows (water,30), (blank,0), (water,20) accept the first, skip the second and
		// fail on the third. The set is created per call, so the same name may appear in different
		// sections.
		for (int i = 0; i < childCount; i++) {
			LinearLayout child = (LinearLayout) layout.getChildAt(i);
			EditText tv_item_key = (EditText) child.findViewById(R.id.tv_item_key);
			DecimalLimit2EditText tv_item_value = (DecimalLimit2EditText) child.findViewById(R.id.tv_item_value);
			String costName = tv_item_key.getText().toString().trim();
			double costMoney = AppUtils.str2Float2(tv_item_value.getEditeText().toString());
			if (StringUtils.isEmpty(costName)) { //费用项目为空
				if (costMoney != 0) {
					Tools.Toast_S(getString(R.string.text_bill_add_item_not_null_hint, ownerBillDetail_text));
					tv_item_key.requestFocus();
					return null;
				}
			} else {
				if (set.contains(costName)) { // 费用项目重复
					Tools.Toast_S(getString(R.string.text_bill_add_item_repeat_hint, ownerBillDetail_text, costName));
					tv_item_key.requestFocus();
					return null;
				} else { // 费用项目实体内容
					set.add(costName);
					OwnerBillDetail item = new OwnerBillDetail();
					item.setDetailName(costName);
					item.setDetailValue(costMoney);
					item.setFeeType(type);
					// For a new bill this is the fresh object's id; addBill overwrites it with the
					// id the server returns.
					item.setOwnerBillId(currentBill.getOwnerBillId());
					ownerBillDetailList.add(item);
				}
			}
		}
		return ownerBillDetailList;
	}

	/**
	 * 获取账单信息
	 *
	 * @return 账单实体
	 */
	OwnerBill getBillInfo() {
		// New bills get a fresh object, typed 1 only when it is the first bill. Edits change the
		// loaded bill in place, so the setters below still apply to it even if validation then
		// fails.
		if (bill == null) { // 新增账单
			currentBill = new OwnerBill();
            if (isFirstBill) {
                currentBill.setBillType(1);
            }
		} else {
			currentBill = bill;
		}

		currentBill.setOwnerId(ownerId);
		String billDate = tv_bill_rentDay.getText().toString();
		double rent = AppUtils.str2Float2(et_bill_rent.getEditeText().toString());
		double getPledge = AppUtils.str2Float2(et_bill_get_pledge.getEditeText().toString());
		double backPledge = AppUtils.str2Float2(et_bill_back_pledge.getEditeText().toString());
		currentBill.setBillDate(billDate);
		currentBill.setRemark(et_bill_remarks.getText().toString());
		// The end date is the day before the next bill date computed from the owner, so one period
		// ends the day before the next one begins.
		String newBillDate = AppUtils.getDateByOwner(billDate,owner);
		//结束日期，规整日期
		newBillDate = CalendarUtils.addDay(newBillDate, -1);
		currentBill.setRentStart(billDate);
		currentBill.setRentENd(newBillDate);

		coustItems = new ArrayList<>();
		// The sections are checked in order, and the first failure stops the build with its toast
		// already shown.
		List<OwnerBillDetail> costList = getCostItemsFromLayout(ll_fixedcost, 0);
		if (costList == null) {
			return null;
		}
		List<OwnerBillDetail> expendCostList = getCostItemsFromLayout(ll_expend_costs, 1);
		if (expendCostList == null) {
			return null;
		}
		List<OwnerBillDetail> incomeCostList = getCostItemsFromLayout(ll_income_costs, 2);
		if (incomeCostList == null) {
			return null;
		}
		coustItems.addAll(costList); // 固定费用
		coustItems.addAll(expendCostList);// 临时支出
		coustItems.addAll(incomeCostList); // 临时减免

		currentBill.ownerBillDetails = coustItems;
		// Type 1 stores rent and deposit. Type 2 stores only the refund, as pledge, and leaves
		// rent unchanged. Other types store rent only.
		if (currentBill.getBillType() == 1) {
			currentBill.setRent(rent);
			currentBill.setPledge(getPledge);
		} else if (currentBill.getBillType() == 2) {
			currentBill.setPledge(backPledge);
		} else {
			currentBill.setRent(rent);
		}

		return currentBill;
	}

	/**
	 * 添加账单
	 */
	void addBill() {
		// Validation runs on the main thread before the progress dialog; null means a toast has
		// already been shown.
		final OwnerBill billInfo = getBillInfo();
		if (billInfo == null) {
			return;
		}
		showProcessDialog(null);
		new Thread(() -> {
	        // The server is called first, then the id from its JSON response goes to the bill and
	        // each detail, and only then is the local database written.
	        AppApi.AppApiResponse resultModel = OwnerApi.addOwnerBill(billInfo);
	        if ("SUCCESS".equals(resultModel.resultCode)) {
	            billInfo.setOwnerBillId(AppUtils.getIdByJson(resultModel.content, "OwnerBillId"));

	            if (billInfo.ownerBillDetails != null && billInfo.ownerBillDetails.size() > 0) {
	                for (OwnerBillDetail billDetail : billInfo.ownerBillDetails) {
	                    billDetail.setOwnerBillId(billInfo.getOwnerBillId());
	                }
	            }
	            boolean result = OwnerDao.addOwnerBill(billInfo); // 写入数据库
	            if (!result) {
	                // A failed local write turns a server success into an error, so the handler
	                // reports it instead of closing.
	                resultModel.resultCode = "DbException";
	            }
	        }
	        Message msg = handler.obtainMessage(1);
	        msg.obj = resultModel;
	        handler.sendMessage(msg);
	    }).start();
	}

	/**
	 * 更新账单
	 */
	void updateBill() {
		final OwnerBill billInfo = getBillInfo();
		if (billInfo == null) {
			return;
		}
		showProcessDialog(null);

		new Thread(() -> {
			// Same sequence as addBill but keeps the existing id, and replies with what=2.
			AppApi.AppApiResponse resultModel = OwnerApi.updateOwnerBill(billInfo);
			if ("SUCCESS".equals(resultModel.resultCode)) {
				boolean result = OwnerDao.updateOwnerBill(billInfo); // 写入数据库
				if (!result) {
					resultModel.resultCode = "DbException";
				}

			}
			Message msg = handler.obtainMessage(2);
			msg.obj = resultModel;
			handler.sendMessage(msg);
		}).start();
	}

	/**
	 * 新增或更新账单
	 */
	void saveOrUpdate() {

		// Ignores rapid repeat taps so one press cannot submit the bill twice.
		if (AppUtils.isFastDoubleClick()) {
			return;
		}

		// bill is non-null only after createCostFromBill has loaded an existing bill.
		if (bill == null) {
			addBill();
		} else {
			updateBill();
		}
	}

}
