/*
 * Shows the detail screen for one bill. onCreate reads house, room and customer from the intent,
 * then initData reloads the bill, its fees, bank accounts and payment snapshot on a worker thread
 * and fills the views on the UI thread. addRowFee places each fee in its section and accumulates
 * bill_total and reading_count; initData turns bill_total into the bill's total, and
 * bill_calculate checks reading_count. Click listeners for the bottom bar, the popups and the send
 * popup dispatch by view id, and background sends report back through handler by message code.
 * BillDetailReceiver reloads or closes the screen when related broadcasts arrive.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.example.supertextview.SuperTextView;
import com.tencent.tauth.Tencent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcLateFeeActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcRoundedActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeTempletAddActivity;
import brivario.project.rentalhouse.app.adapter.CustomerPhotoAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.BillBottomView;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.GridViewNoScorll;
import brivario.project.rentalhouse.app.widgets.ViewBankAccounts;
import brivario.project.rentalhouse.app.widgets.dialog.ApkEvaluateDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillBasePopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillCzView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillMoreOpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

//费用账单详情
public class BillDetailActivity extends BillOpBaseActivity {
	private BillBottomView billBottomView;// bottomView
	View rl_content;// 主界面内容
	View ll_loading;// 加载中界面
	NestedScrollView sl_content;// scrollView

	ImageView iv_toAccount_anima;
	LinearLayout ll_bill_account_number; // 账号信息
	LinearLayout ll_bill_category; // 账单类型
	LinearLayout ll_bill_remark; // 账单备注
	LinearLayoutCompat ll_base_fee; // 基础费用
	LinearLayoutCompat ll_content_top; // 账单日期
	TextView tv_bill_category; // 账单类型
	TextView tv_bill_title;// 账单标题
	TextView tv_bill_phone;// 提醒租户，联系租客
	TextView tv_bill_state, tv_bill_remark;// 账单状态，备注文字
	SuperTextView tv_pay_mark_day;// 租客标记支付时间

	TextView tv_bill_total_ss, tv_bill_total_ys, tv_title_bill_payfee; // 本期实收
	ImageButton ib_bill_phone;// 联系租客 按钮

	LinearLayout ll_bill_Surplus;
	LinearLayout ll_payAmount_Surplus;
	TextView tv_bill_Surplus;
	TextView tv_bill_surplus_label;
	ApkEvaluateDialog dlg;
	private AlipayShareManager alipayShareManager;
	private WeixinShareManager wsm;
	private QQShareManager qsm;
	private String qrUrl;
	LinearLayout ll_ss;
	/** 分享内容 **/
	private ShareFunctionPopView sharePopView;
	private CustomAlertDialog phoneDialog;// 打电话弹框
	CustomerPhotoAdapter photoAdapter;
	private BillSendPopup billSendPopup; // 账单发送
	// 房间选项
	LinearLayout ll_house;
	LinearLayout ll_room;
	LinearLayout ll_room_items;// 房间备注
	LinearLayout ll_room_items_add;// 添加房间备注
	LinearLayout ll_room_customer;// 租客信息
	GridViewNoScorll gv_photo_list;
	ImageView iv_room_show;
	LinearLayout ll_room_show;

	/*************************** 费用 ********************************/
	TextView tv_fee_title;
	LinearLayout ll_fixedcost,  //固定费用
			ll_readingcost, //浮动
			ll_handcost,  //周期
			ll_deratedcost, //减免
			ll_changehouse;//其他
	/*************************** 费用 ********************************/


	String[] billCategorys;
	/**
	 * Online payment snapshot loaded with the bill. When getIsPay() is 1, the paid row shows its
	 * settlement money and payment fee instead of the bill's own pay amount.
	 */
	BillSnap billSnap = null; // 支付状态
	String billId = null;
	/**
	 * Fees of the current bill. initData sorts this list in place before rendering it, and
	 * actionCalcLateFee reads it later to find an existing late fee.
	 */
	List<BillFee> billFeeList = null;
	OnlinePayInfo onlinePayInfo = null;

	/** 相册列表 */
	public List<Picture> customerPictureList;
	/** 房间备注 */
	private List<RoomItem> roomItemList;


	/**
	 * Set just before a CALL_PHONE permission request. The receiver's CALL_PHONE broadcast opens
	 * the call dialog only when this flag is true, and then clears it.
	 */
	private boolean isCall;
	/**
	 * Set before the storage permission request for a WeChat image bill. The
	 * WRITE_EXTERNAL_STORAGE broadcast then sends the image only if this flag is still true.
	 */
	private boolean isReadStorage;
	/**
	 * Serves as the message code that sentBill posts to handler. It is also a request code that
	 * onActivityResult compares against.
	 */
	static final int sms = 333;
	/**
	 * Message code for the result of sendWJZ. handler shows a success or failure toast for it.
	 */
	static final int wjz = 33333;
	/**
	 * Message code for the result of sendWJZ_cj. handler handles it the same way as wjz.
	 */
	static final int wjz_cz = 11;
	static final int wjz_status = 1234;
	/**
	 * Request code for the reminder template editor. A RESULT_OK reply with this code makes
	 * billCzView refresh its message.
	 */
	static final int noticeUpd = 9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		house = (House) getIntent().getSerializableExtra("house");
		room = (Room) getIntent().getSerializableExtra("room");
		customer = (Customer) getIntent().getSerializableExtra("customer");
		billId = getIntent().getStringExtra("billId");
		billCategorys = getResources().getStringArray(R.array.bill_ategory);
		// Titles, data loading and receivers all need these three objects. If any one is missing,
		// the screen closes before any view setup or receiver registration.
		if (house == null || room == null || customer == null) {
			finish();
			return;
		}
		// The order matters: initView must bind the views before the UI step of initData writes to
		// them.
		initHead();
		initView();
		initData();
		// qrUrl stays null until this async request succeeds. sendBillImgByType and sendBindMsg
		// pass whatever value it holds at that moment.
		loadQr();
		registeCustomerDetailReceiver();
		registeRefreshReceiver();// 注册各种广播
	}
	
	
	@Override
	public void initHead() {
		super.initHead();
		// The caller may pass the back-button text. An empty or absent extra falls back to the
		// default bill title.
		String hehdleftText = getIntent().getStringExtra("leftHeadText");
		if (StringUtils.isEmpty(hehdleftText)) {
			hehdleftText = getString(R.string.head_title_bill);
		}
		tv_head_left.setText(hehdleftText);
		btn_head_right.setText(R.string.head_title_update);
		tv_head_middle.setText(R.string.head_title_billdetail);
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setOnClickListener(onClickListener);

	}

	public void initView() {
		ll_loading = findViewById(R.id.ll_loading);
		rl_content = findViewById(R.id.rl_content);
		tv_bill_category = findViewById(R.id.tv_bill_category);
		sl_content = findViewById(R.id.sl_content);
		iv_toAccount_anima = findViewById(R.id.iv_toAccount_anima);
		tv_bill_title = findViewById(R.id.tv_bill_title);

		tv_bill_phone = findViewById(R.id.tv_bill_phone);
		tv_bill_total_ys = findViewById(R.id.tv_bill_total_ys);
		tv_bill_total_ss = findViewById(R.id.tv_bill_total_ss);
		tv_title_bill_payfee = findViewById(R.id.tv_title_bill_payfee);
		ll_ss = findViewById(R.id.ll_ss);
		ib_bill_phone = findViewById(R.id.ib_bill_phone);
		tv_bill_remark = findViewById(R.id.tv_bill_remark);
		tv_bill_state = findViewById(R.id.tv_bill_state);
		ll_bill_category = findViewById(R.id.ll_bill_category);
		ll_content_top = findViewById(R.id.ll_content_top);
		ll_base_fee = findViewById(R.id.ll_base_fee);
		tv_fee_title = findViewById(R.id.tv_fee_title);
		ll_fixedcost = findViewById(R.id.ll_fixedcost);
		ll_readingcost = findViewById(R.id.ll_readingcost);
		ll_handcost = findViewById(R.id.ll_handcost);
		ll_deratedcost = findViewById(R.id.ll_deratedcost);
		ll_changehouse = findViewById(R.id.ll_changehouse);
		stv_rounded = findViewById(R.id.stv_rounded);

		ll_bill_remark = findViewById(R.id.ll_bill_remark);
		ll_bill_account_number = findViewById(R.id.ll_bill_account_number);
		tv_pay_mark_day = findViewById(R.id.tv_pay_mark_day);
		wsm = WeixinShareManager.getInstance(this);
		qsm = QQShareManager.getInstance(this);
		alipayShareManager = AlipayShareManager.getInstance(this);
		ll_house = findViewById(R.id.ll_house);
		ll_room_show = findViewById(R.id.ll_room_show);
		ll_room = findViewById(R.id.ll_room);
		ll_room_items = findViewById(R.id.ll_room_items);
		ll_room_items_add = findViewById(R.id.ll_room_items_add);
		ll_room_customer = findViewById(R.id.ll_room_customer);
		gv_photo_list = findViewById(R.id.gv_photo_list);
		iv_room_show = findViewById(R.id.iv_room_show);
		gv_photo_list.setOnItemClickListener(onItemClickListener);

		ll_room_show.setOnClickListener(onClickListener);
		ll_payAmount_Surplus = findViewById(R.id.ll_payAmount_Surplus);
		ll_bill_Surplus = findViewById(R.id.ll_bill_Surplus);
		tv_bill_Surplus = findViewById(R.id.tv_bill_Surplus);
		tv_bill_surplus_label = findViewById(R.id.tv_bill_surplus_label);
		// The edit button starts hidden. initData shows it only for a bill not yet to account, and
		// then hides it again if the user lacks edit authority.
		btn_head_right.setVisibility(View.GONE);
	}

	/**
	 * Runs on first load and again after to-account, a successful send, and most broadcasts. It
	 * first empties the five fee containers and hides the paid rows, so a repeated call neither
	 * stacks duplicate fee rows nor keeps stale values.
	 */
	public void initData() {

		ll_ss.setVisibility(View.GONE);
		tv_title_bill_payfee.setVisibility(View.GONE);
		tv_fee_title.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
		ll_fixedcost.removeAllViews();
		ll_readingcost.removeAllViews();
		ll_handcost.removeAllViews();
		ll_deratedcost.removeAllViews();
		ll_changehouse.removeAllViews();
		tv_bill_state
				.setTextColor(getResources().getColor(R.color.text_state_color2));
		// The database reads run on a new thread and only store their results in fields. Views are
		// touched only inside the runOnUiThread block below.
		new Thread(() -> {
			bankAccounts = UserDao.getAccountByHid(house.getId());
			// Re-reads the customer by id so that changes saved elsewhere appear; only the id of
			// the intent copy is used.
			customer = CustomerDao.getById(customer.getId());
			bill = BillDao.getBillById(billId);
			// If the bill or customer is missing, the activity finishes from the worker thread and
			// the UI step is skipped entirely.
			if (bill == null || customer == null) {
				finish();
				return;
			}
			billSnap = OlineRentsDao.getBillSnapsByBillId(bill.getId());
			// Links the loaded objects into one chain (bill to customer, customer to room, room to
			// house) before the UI step uses them.
			bill.customer = customer;
			customer.room = room;
			room.house = house;
			onlinePayInfo = OlineRentsDao.getOnlinePayInfo();
			billFeeList = BillFeeDao.getListByBillId(billId, customer);
			bill.billFeeList = billFeeList;
			// Any existing clearance bill of this customer. checkOut opens it when present and
			// otherwise creates one.
			cleanBill = BillDao.getClearBill(customer.getId());
			// Bill type 2 is the clearance bill, which the screen labels as settled or not
			// settled. Only for that type are the other unpaid bills counted and the room notes
			// and customer photos loaded. For example, a count of 3 gives notAccountNum 2.
			if (bill.getBillType() == 2) {
				notAccountNum = BillDao.getNotAccountBillCount(customer.getId()) - 1;
				// 房间备注 与 租客信息
				roomItemList = RoomItemDao.getListById(room.getId());
				customerPictureList = PictureDao.getListById(customer.getId());
			}
			rentIPList = CustomerDao.getRentIPList(customer.getId());

			// Everything below touches views, so it runs on the main thread and uses the fields
			// just loaded.
			runOnUiThread(() -> {
                initBillDate();
                initBaseFee();
                initBottom();
                initBillSend();
                if (bill.getBillType() == 2) {
                    tv_head_middle.setText(R.string.title_activity_clear_bill);
                    ll_bill_category.setVisibility(View.GONE);
                }
                // The category code is used directly as an index into the bill_ategory array, so
                // every code must fall within that array. Category 0 hides the row.
                tv_bill_category.setText(billCategorys[bill.getBillCategory()]);
                if (bill.getBillCategory() == 0)
                    ll_bill_category.setVisibility(View.GONE);

                // Both accumulators are reset before the fee loop because addRowFee only adds to
                // them. Without the reset, every reload would add the fees again on top of the old
                // totals.
                bill_total = 0;
                reading_count = 0;
                //添加费用显示
                if (billFeeList != null && billFeeList.size() > 0) {
                    tv_fee_title.setVisibility(View.VISIBLE);
                    // The list is sorted in place before any rows are added, so the row order
                    // inside each fee section follows the sort.
                    BillUtils.feeListSort(billFeeList);
                    for (BillFee fee : billFeeList) {
						addRowFee(fee);
					}
				}

				// The surplus is taken off the fee sum. A positive surplus lowers the amount due;
				// a negative one, shown as arrears, raises it.
				bill_total -= bill.getSurplus();

				// The total depends on the bill type. Type 2 deducts the pledge from the fees,
				// type 1 adds pledge and rent, and any other type adds only the rent. Example for
				// type 1 with pledge 1000, rent 1500, fees 200 and surplus 50: bill_total becomes
				// 150 and the total is 2650.
				if (bill.getBillType() == 2) {
					bill.setTotalMeoney(bill_total - bill.getPledge());
				} else if (bill.getBillType() == 1) {
					bill.setTotalMeoney(bill.getPledge() + bill.getRent() + bill_total);
				} else {
					bill.setTotalMeoney(bill.getRent() + bill_total);
				}
                //加上圆整的钱
                bill.setTotalMeoney(bill.getTotalMeoney() + bill.getRoundMoney());

                // Formats the total with doble2Str2 and parses it back with str2Float2. The stored
                // total then equals the text shown, and showBalance compares against that value.
                bill.setTotalMeoney(AppUtils.str2Float2(AppUtils.doble2Str2(bill.getTotalMeoney())));
				tv_bill_total_ys.setText(AppUtils.doble2Str2(bill.getTotalMeoney()));
				// A bill already to account shows the house and room names stored on the bill
				// itself. An open bill uses the current names from the intent objects and gets the
				// edit button and the urge-tenant text.
				if (bill.getToAccount()) {
                    tv_bill_title.setText(bill.getHouseName() + " - " +bill.getRoomName() + " - "+customer.getName());
                    tv_bill_state.setText(bill.getBillType() == 2 ? "已清算" : "已到账");
                    btn_head_right.setVisibility(View.GONE);

                    // Shows the to-account stamp; a clearance bill swaps in the cleared-stamp
                    // image.
                    iv_toAccount_anima.setVisibility(View.VISIBLE);
                    if (bill.getBillType() == 2) {
                        iv_toAccount_anima.setImageResource(R.drawable.bill_toclean);
                    }
                } else {
                    tv_bill_title.setText(house.getHouseName() + " - " + room.getRoomName() + " - "+customer.getName());
                    btn_head_right.setVisibility(View.VISIBLE);
                    tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color1));
                    tv_bill_state.setText(bill.getBillType() == 2 ? "未清算" : "未到账");
                    tv_bill_phone.setText(getString(R.string.text_bill_phone_urge_rental));
                }
                if (StringUtils.isEmpty(bill.getRemark())) {
                    tv_bill_remark.setText("");
                    tv_bill_remark.setHint("暂无备注");
                } else if (!StringUtils.isEmpty(bill.getRemark())) {
                    tv_bill_remark.setText(bill.getRemark());
                    // Estimates characters per line as view width divided by text size, then sets
                    // the minimum lines to the remark length over that figure, plus one. Example:
                    // width 600 px and text size 40 px give 15 per line, so a 40-character remark
                    // gets 2 + 1 = 3 lines.
                    float auto_line =
                            (tv_bill_remark.getWidth() / tv_bill_remark.getTextSize());// 均等分文字后的每行实际大小
                    float lines = ((float) bill.getRemark().length()) / auto_line; // 实际准确的行数
                    tv_bill_remark.setMinLines((int) lines + 1);
                }
                // The tenant's marked payment date row is shown only when that date is non-empty.
                tv_pay_mark_day.setVisibility(TextUtils.isEmpty(bill.getTenantMarkPayDate()) ? View.GONE : View.VISIBLE);
                tv_pay_mark_day.setRightString(bill.getTenantMarkPayDate());
                setCallIcon();

                // 收款账号
                createBank();
                // Only clearance bills show the house section and the room notes and photos.
                // roomItemsShow is reset to false so the toggle in onClickListener starts from a
                // known state.
                if (bill.getBillType() == 2) {
                    ll_house.setVisibility(View.VISIBLE);
                    ll_room.setVisibility(View.GONE);
                    roomItemsShow = false;
                    if (roomItemList != null && roomItemList.size() > 0) {
                        ll_room_items.setVisibility(View.VISIBLE);
                        createRoomItems();
                    } else {
                        ll_room_items.setVisibility(View.GONE);
                    }
                    if (customerPictureList != null && customerPictureList.size() > 0) {
                        ll_room_customer.setVisibility(View.VISIBLE);
                        photoAdapter = new CustomerPhotoAdapter(BillDetailActivity.this,
                                customerPictureList, getResources().getDimensionPixelOffset(R.dimen.spacing_size_15) * 2);
                        gv_photo_list.setAdapter(photoAdapter);
                    } else {
                        ll_room_customer.setVisibility(View.GONE);
                    }
                }
                // A paid-online snapshot takes priority and shows settlement money and payment
                // fee. Otherwise, a bill to account shows its pay amount, or the total when the
                // pay amount is -1 (none recorded), and showBalance adds the over- or under-paid
                // line.
                if (billSnap != null && billSnap.getIsPay() == 1) {
                    ll_ss.setVisibility(View.VISIBLE);
                    tv_bill_total_ss.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
                    tv_title_bill_payfee.setVisibility(View.VISIBLE);
                    tv_title_bill_payfee.setText("手续费  " + AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
                } else if (bill.getToAccount()) {
                    ll_ss.setVisibility(View.VISIBLE);
                    tv_bill_total_ss.setText(bill.getPayAmount() != -1 ? AppUtils.doble2Str2(bill.getPayAmount()) :
                            AppUtils.doble2Str2(bill.getTotalMeoney()));
                    showBalance();
                }

                // A positive surplus is shown with a leading minus under the surplus label. A
                // negative one is shown as its absolute value under the arrears label; for
                // example, a surplus of -30 shows 30 as arrears. A surplus of zero hides the row.
                ll_bill_Surplus.setVisibility(bill.getSurplus() == 0 ? View.GONE : View.VISIBLE);
                tv_bill_Surplus.setText((bill.getSurplus() > 0 ? "-" : "") +
                        AppUtils.doble2Str2(Math.abs(bill.getSurplus())));
                tv_bill_surplus_label.setText(bill.getSurplus() > 0 ? R.string.text_bill_surplus : R.string.text_bill_arrears);
                // This check comes after the to-account branch, so missing edit authority
                // overrides the button shown there.
                if (!AuthorityUtil.haveAuthority("Bill", "E")) {
                    btn_head_right.setVisibility(View.GONE);
                }
                // The loading overlay is hidden only after every view above has been filled.
                ll_loading.setVisibility(View.GONE);
            }
		);
	}).start();
	}

	/**
	 * Running total built by addRowFee during initData. Fee types 0, 1, 2 and 9 add to it, type 3
	 * subtracts, and meter fees add their floor price when that applies.
	 */
	double bill_total = 0.0;
	/**
	 * Number of meter-reading fees (type 1) in the current bill. bill_calculate refuses to open
	 * the reading screen when it is 0.
	 */
	int reading_count = 0;
	BillBottomView.BottomClickListener bottomClickListener = clickId -> {
		switch (clickId) {
			case R.id.tv_bill_send:// 发送账单
				createBillSendPopup();
				break;
			case R.id.tv_bill_calculate:
				bill_calculate();
				OperationLogApi.AddLog("计算费用", null);
				break;
			case R.id.tv_bill_clear:
				checkNotAccountBillCount();
				break;
			case R.id.tv_bill_more: // 更多操作
				createBillMoreOpView();
				break;

			case R.id.tv_bill_toaccount: // 到账
				actionToAccount();
				break;
			case R.id.tv_bill_print: // 蓝牙打印
				// Printing passes the formatted print text, a title line and the bill itself to
				// the batch print screen. The title uses the names stored on the bill once it is
				// to account, matching the screen title.
				List<Bill> pritnlist = new ArrayList<Bill>();
				pritnlist.add(bill);
				Intent intent = new Intent(BillDetailActivity.this, BillBatchPrintActivity.class);
				intent.putExtra("Message",
						PrintUtils.getPrintStr(bill, this.bankAccounts, false, true,
								house, room, customer));
				String room_title = house.getHouseName()+"  "+room.getRoomName()+"  "+customer.getName();
                intent.putExtra("messageTitle",
                        (bill.getToAccount()?(bill.getHouseName()+"  "+bill.getRoomName()+"  "+customer.getName()):room_title)+"\n\n");
				Bundle bundle=new Bundle();
				bundle.putSerializable("bill", (Serializable) bill);
				intent.putExtras(bundle);
				startActivity(intent);
				OperationLogApi.AddLog("蓝牙打印", null);
				break;
		}
	};

	/*************************** 费用 ********************************/
	private void initBillDate(){
		// Fills the top date block from the map returned by the bill for this customer.
		createItems(bill.getBillDate(customer),ll_content_top);
	}
	private void initBaseFee(){
		createItems(bill.getBillBaseFee(),ll_base_fee);
	}
	/**
	 * 创建账单信息项
	 * @param linkedHashMap
	 */
	final void createItems(LinkedHashMap<String, String> linkedHashMap, LinearLayoutCompat layoutCompat){
		layoutCompat.removeAllViews();
		for (Map.Entry<String, String> entry:linkedHashMap.entrySet()){
			layoutCompat.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(), R.color.Black1,  R.color.Black1, 14, 50));
		}
		stv_rounded.setRightString(AppUtils.doble2Str2(bill.getRoundMoney()));
		stv_rounded.setVisibility(bill.getRoundMoney()!=0?View.VISIBLE:View.GONE);
	}

	/**
	 * 添加费用行，并累计到账单合计
	 */
	void addRowFee(BillFee fee) {
		// A null fee is skipped: it adds no row and does not change bill_total.
		if (fee == null)
			return;
		View itemView = LayoutInflater.from(this).inflate(R.layout.item_bill_detail_feetemp, null);
		ShapeTextView stv_smart_type = itemView.findViewById(R.id.stv_smart_type);
		TextView tv_item_name = itemView.findViewById(R.id.tv_item_name);
		TextView tv_item_price = itemView.findViewById(R.id.tv_item_price);
		TextView tv_item_dvalue = itemView.findViewById(R.id.tv_item_dvalue);
		TextView tv_item_money = itemView.findViewById(R.id.tv_item_money);
		TextView tv_item_floorPrice = itemView.findViewById(R.id.tv_item_floorPrice);
		TextView tv_reading_date = itemView.findViewById(R.id.tv_reading_date);
		String unit = Config.getFeeTempUnit(fee.getFeeTempUnit());
		tv_item_name.setText(fee.getFeeTempName());
		tv_item_price.setText(AppUtils.doble2Str2(fee.getFeeTempPrice()) + unit);
		// Meter usage between the last and this reading. For example, readings 120 and 135 give a
		// usage of 15 in the fee's unit.
		double dvalue = fee.getFeeTempThisValue() - fee.getFeeTempLastValue();
		// 抄表费用开启保底价且保底价高于实际费用时，按保底价计入合计
		double readingMoney = fee.getFeeTempType() == 1 && fee.isFloorPriceSwitch() && fee.getFloorPrice() > fee.getFeeTempValue()
				? fee.getFloorPrice() : fee.getFeeTempValue();
		tv_item_dvalue.setText(AppUtils.doble2Str2(dvalue) + fee.getFeeTempUnitName() + " ("
				+ AppUtils.doble2Str2(fee.getFeeTempLastValue()) + "-" + AppUtils.doble2Str2(fee.getFeeTempThisValue())
				+ ")");
		// Deductions (type 3) are shown with a leading minus, matching their subtraction from
		// bill_total below.
		tv_item_money.setText((fee.getFeeTempType() == 3 ? "-" : "") + AppUtils.doble2Str2(fee.getFeeTempValue()));
		// The floor price line is shown for a meter fee whenever the floor price switch is on and
		// the price is positive. When the floor price exceeds the computed fee, the money text is
		// greyed and shrunk and the floor price is emphasised, since that is the amount counted.
		if (fee.getFeeTempType() == 1 && fee.isFloorPriceSwitch() && fee.getFloorPrice() > 0) {
			tv_item_floorPrice.setVisibility(View.VISIBLE);
			tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item) + AppUtils.doble2Str2(fee.getFloorPrice()));
			if (fee.isFloorPriceSwitch() && fee.getFloorPrice() > fee.getFeeTempValue()) {
				tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
				tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_12));
				tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
				tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_14));
			}
		}
		// Unit price and usage make sense only for meter fees, so other types hide them. Type 2
		// then re-shows the usage view with its own text.
		if (fee.getFeeTempType() != 1) {
			tv_item_price.setVisibility(View.GONE);
			tv_item_dvalue.setVisibility(View.GONE);
		}
		// Each fee type goes to its own container: 0 fixed, 1 meter, 2 periodic, 3 deduction, 9
		// other. Any other type value is neither shown nor counted in bill_total.
		if (fee.getFeeTempType() == 0) {
			bill_total += fee.getFeeTempValue();
			ll_fixedcost.addView(itemView);
		} else if (fee.getFeeTempType() == 1) {
			reading_count++;
			bill_total += readingMoney;
			// A smart type of -1 hides the badge. A value of 0 shows the water badge, and any
			// other value shows the electricity badge.
			stv_smart_type.setVisibility(fee.getSmartType() != -1 ? View.VISIBLE : View.GONE);
			if (fee.getSmartType() == 0) {
				stv_smart_type.setText("水");
				stv_smart_type.setSolidColor(R.color.main_color);
			} else {
				stv_smart_type.setText("电");
				stv_smart_type.setSolidColor(R.color.state_color2);
			}
			// The reading date line appears only when a reading date is recorded.
			tv_reading_date.setVisibility(!TextUtils.isEmpty(fee.getReadingDate()) ? View.VISIBLE : View.GONE);
			tv_reading_date.setText("抄表日期：" + fee.getReadingDate());
			ll_readingcost.addView(itemView);
		} else if (fee.getFeeTempType() == 2) {
			bill_total += fee.getFeeTempValue();
			tv_item_dvalue.setVisibility(View.VISIBLE);
			tv_item_dvalue.setText("金额每期归零");
			ll_handcost.addView(itemView);
		} else if (fee.getFeeTempType() == 3) {
			bill_total -= fee.getFeeTempValue();
			ll_deratedcost.addView(itemView);
		} else if (fee.getFeeTempType() == 9) {
			bill_total += fee.getFeeTempValue();
			ll_changehouse.addView(itemView);
		}
	}
	/*************************** 费用 ********************************/
	BillBasePopView.ViewClickListener viewClickListener = clickId -> {
		switch (clickId) {
			case R.id.ll_bill_gzh_cz:
				sendWJZ_cj();
				break;
			case R.id.ll_bill_phone_copy:
				Tools.copyStr(customer.getPhone());
				break;
			case R.id.ll_template:
				Intent intent=new Intent(BillDetailActivity.this, NoticeTempletAddActivity.class);
				Bundle bundle=new Bundle();
				// Opens the template editor with the reminder popup's current template. The reply
				// arrives under noticeUpd, and billCzView then refreshes its text.
				bundle.putSerializable("NoticeTemplet", this.billCzView.getNoticeTemplet());
				bundle.putBoolean("isCz",true);
				intent.putExtras(bundle);
				startActivityForResult(intent, noticeUpd);
				break;
			case R.id.ll_bill_sendSms_cz:
				billCzType(0);
				break;
			case R.id.ll_bill_sendWx_cz:
				billCzType(1);
				break;
			case R.id.tv_calc_rounded:      // 圆整
				BillDetailActivity.this.actionCalcRounded();
				closePopView();
				break;
			case R.id.tv_calc_late_fee:     // 滞纳金
				BillDetailActivity.this.actionCalcLateFee();
				closePopView();
				break;
			case R.id.tv_bill_look_customer: // 查看租客
				Intent intentUser = new Intent(BillDetailActivity.this, BillListActivity.class);
				intentUser.putExtra("customerId", customer.getId());
				startActivity(intentUser);
				BillDetailActivity.this.closePopView();
				break;
			case R.id.tv_bill_send_cancel:
				closePopView();
				break;
			case R.id.ll_bill_phone_cz:
				// The permission result arrives later as a CALL_PHONE broadcast. isCall lets the
				// receiver know this screen asked for it.
				isCall = true;
				PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
				break;
			case R.id.tv_bill_checkout:
				checkOut();
				closePopView();
				break;
			case R.id.tv_bill_delete: // 删除账单
				deleteDialog(bill);
				break;
			case R.id.tv_meter_change: // 大换表
				actionMeterChange();
				closePopView();
				break;
		}
	};

	/**
	 * Created and registered in onCreate, and unregistered in onDestroy when not null.
	 */
	BillDetailActivity.BillDetailReceiver billDetailReceiver = null;

	class BillDetailReceiver extends BroadcastReceiver {
		private BillDetailReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The registered actions decide the case. BillSend does nothing, and unlisted
			// registered actions such as BillPrint or SYNCHRODATA fall to the default reload.
			switch (intent.getAction()) {
				case "brivario.project.rentalhouse.app.common.Constants.CustomerDelete":
				case "brivario.project.rentalhouse.app.common.Constants.CustomerRelet":
				case "brivario.project.rentalhouse.app.common.Constants.BillDelete":
				case "brivario.project.rentalhouse.app.common.Constants.BillAdd":
					// Any of these four broadcasts closes the screen unless isUnRelet is set.
					if(!isUnRelet)
						finish();
					break;
				case "brivario.project.rentalhouse.app.utils.CALL_PHONE":
					// The call dialog is shown only when this screen requested the permission, so
					// broadcasts triggered by other screens are ignored.
					if (isCall) {
						isCall = false;
						new CustomDialog.Builder(BillDetailActivity.this)
								.setTitle(R.string.text_confirm_phone)
								.setMessage(customer.getPhone())
								.setNeutralButton(R.string.dlg_bt_cancel, null)
								.setNegativeButton(R.string.text_call,
										(dialog, id) -> {
											Intent intent12 = new Intent(Intent.ACTION_CALL,
													Uri.parse("tel:" + customer.getPhone()));
											startActivity(intent12);
										}).create().show();
					}
					break;
				case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
					// Finishes the WeChat image send that the sendClickListener deferred while
					// waiting for storage permission.
					if (isReadStorage) {
						sendBillImgByType(0);
						OperationLogApi.AddLog("发送微信图片账单", null);
						isReadStorage = false;
					}
					break;
				case "brivario.project.rentalhouse.app.common.Constants.BillSend":
					break;
				case "brivario.project.rentalhouse.app.common.Constants.BillUpdate":
					// initData loads on a thread, so this check sees the bill and snapshot from
					// before the reload. With showSendAgain set to 1 and the bill already sent or
					// its snapshot status non-zero, the send popup reopens in resend mode.
					initData();
					int showSendAgain = intent.getIntExtra("showSendAgain", 0);
					if (showSendAgain == 1 && bill!=null&&(bill.getBillSent()||(billSnap!=null&&billSnap.getStatus()!=0))) {
						billSendPopup.setSendAgain();
						createBillSendPopup();
					}
					break;
				default:
					initData();
					break;
			}

		}
	}


	/**
	 * 账单发送点击监听
	 */
	BillSendPopup.SendClickListener sendClickListener = clickId -> {
		switch (clickId) {
			case R.id.tv_bill_sendSms:
				OperationLogApi.AddLog("发送短信账单", null);
				sendSms();
				break;
			case R.id.tv_bill_sendZfb:
				// Config.getBillTxtSend selects a plain-text share; otherwise an image bill is
				// generated through BillDetailImageActivity.
				if(Config.getBillTxtSend()) {
					sendZfbByTxt();
					OperationLogApi.AddLog("发送支付宝文字账单", null);
				}else{
					sendBillImgByType(1);
					OperationLogApi.AddLog("发送支付宝图片账单", null);
				}
				break;
			case R.id.tv_bill_sendWx:
				if(Config.getBillTxtSend()) {
					sendwxByTxt();
					OperationLogApi.AddLog("发送微信文字账单", null);
				}else{
					// 权限结果通过广播返回后再发送图片账单
					isReadStorage=true;
					PermissionUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
				}
				break;
			case R.id.tv_bill_sendQQ:
				// QQ only checks for storage permission; when it is missing, the user gets a toast
				// and no request is made.
				boolean result = PermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (!result) {
					Tools.Toast_S("请开启手机存储权限");
				} else {
					sendBillImgByType(2);
					OperationLogApi.AddLog("发送QQ图片账单", null);
				}
				break;
			case R.id.tv_bill_sendwjz:
				sendWJZ();
				break;
		}
	};

	@Override
	public void billToAccount(final int clickId) {
		super.billToAccount(clickId);
		toAccountAnima();
		initData();
		switch (clickId){
			case 102:
				checkApkEvaluate();
				break;
			case 104:
				baseHandler.postDelayed(()->sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerDelete"), 2000);
				break;
		}
	}

	void toAccountAnima(){
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.toaccount_scale);
        iv_toAccount_anima.startAnimation(anim);
	}
	BillCzView billCzView = null;

	/**
	 * 创建账单发送
	 */
	private void createBillSendPopup() {
		// billSendPopup is created by initBillSend inside the UI step of initData, so it is null
		// until the first load completes.
		billSendPopup.showPopupWindow();
	}
	
	/**
	 * 创建更多操作
	 */
	private void createBillMoreOpView() {
		// A fresh popup is built on each click so that it reflects the current bill.
		BillMoreOpView billMoreOpView = new BillMoreOpView(mContext);
		billMoreOpView.setData(bill);
		showPopView(billMoreOpView, true, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		commonPopupWindow.showAtLocation(sl_content, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		billMoreOpView.addViewClickListener(viewClickListener);
	}

	/**
	 * 创建账单操作
	 */
	final void createBillCzView() {
		// The reminder popup is created once and kept, so onActivityResult can call updMsg on it.
		// Its data is refreshed on every show.
		if (billCzView == null) {
			billCzView = new BillCzView(mContext);
		}
		billCzView.setData(house, room, customer, bill);
		showPopView(billCzView, true, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
		commonPopupWindow.showAtLocation(sl_content, Gravity.BOTTOM, 0, 0);
		billCzView.addViewClickListener(viewClickListener);
	}

	/**
	 * 账单发送到微信智管家
	 */
	final void sendWJZ() {
		// Sends a one-bill batch along with the data version for model 501. Each returned status
		// and message is copied onto the bill, so with several results the last one wins.
		showProcessDialog("发送中");
		new Thread(() -> {
				List<Bill> blist = new ArrayList<>();
				blist.add(bill);
				AppApi.AppApiResponse rsp = BillApi.sendBatch(blist,
						SynchroDataDao.getVersionByModelId(501));
				if ("SUCCESS".equals(rsp.resultCode)) {
					List<BillApi.bathcSendResult> rets = BillApi
							.parseSendBatch(rsp.content.toString());
					for (int i = 0; i < rets.size(); i++) {
						BillApi.bathcSendResult ret = rets.get(i);
						bill.sendResult = ret.Status;
						bill.sendResultMsg = ret.Msg;
					}
					// Keeps the customer's bind flag in line with the server: SUCCESS binds an
					// unbound tenant, and TENANTNOTBIND unbinds a bound one. Both cases broadcast
					// CustomerUpdate.
					if ("SUCCESS".equals(bill.sendResult)
							&& customer.getTenantBindStatus() == 0) {
						CustomerDao.bindCustomer(customer, true);
						sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate");
					} else if ("TENANTNOTBIND".equals(bill.sendResult)
							&& customer.getTenantBindStatus() == 1) {
						CustomerDao.bindCustomer(customer, false);
						sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate");
					}
					// If the local send status fails to save, the response is relabelled
					// DbException, so the handler reports failure even though the server accepted
					// it.
					if (!BillDao.updateSendStatus(blist, rets))
					{
						rsp.resultCode = "DbException";
					}

				}
				// The response is posted in every case, so handler always closes the progress
				// dialog.
				Message msg = handler.obtainMessage(BillDetailActivity.wjz);
				msg.obj = rsp;
				handler.sendMessage(msg);
			}).start();
	}
	/**
	 * 催缴通知发送到微信智管家
	 */
	final void sendWJZ_cj() {
		showProcessDialog("请稍后");
		new Thread(() -> {
				// Sends the payment reminder for this bill. A success marks an unbound tenant as
				// bound and broadcasts the change.
				AppApi.AppApiResponse rsp = BillApi.sendCz(bill.getId());
				if ("SUCCESS".equals(rsp.resultCode) && customer.getTenantBindStatus() == 0) {
					CustomerDao.bindCustomer(customer, true);
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate");
				}
				Message msg = handler.obtainMessage(BillDetailActivity.wjz_cz);
				msg.obj = rsp;
				handler.sendMessage(msg);
			}).start();
	}

	/**
	 * 处理发送结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppApi.AppApiResponse rsp = (AppApi.AppApiResponse) msg.obj;
			switch (msg.what) {
				case wjz:
				case wjz_cz:
					closeProcessDialog();
					if ("SUCCESS".equals(rsp.resultCode)) {
						Tools.Toast_S("发送成功");
					} else {
						Tools.Toast_S("发送失败");
					}
					break;
				// Reloads only on success, so the screen reflects the bill's new sent state from
				// the database.
				case sms:
					if ("SUCCESS".equals(rsp.resultCode)) {
						initData();
					}
					break;
			}
		}
	};

	/**
	 * 发短信
	 */
	private void sendSms() {
		// Without a phone number there is no SMS target, so nothing is launched and the bill is
		// not marked as sent.
		if (StringUtils.isEmpty(customer.getPhone())) {
			Tools.Toast_S("当前租客无电话号码,不能短信发送!");
			return;
		}
		Intent i = new Intent(Intent.ACTION_SENDTO, 
				Uri.parse("smsto:"+customer.getPhone()));
		i.putExtra("sms_body", PrintUtils.getPrintStr(bill, bankAccounts,true, false, house, room, customer));
		startActivity(i);
        // The bill is marked sent as soon as the SMS app is opened; this call does not wait for
        // the user to send the message.
        sentBill();
	}

	/**
	 * 发送图片账单
	 */
	private void sendBillImgByType(int type) {

		// The send type is 0 for WeChat, 1 for Alipay and 2 for QQ, as the callers pass it. The
		// progress dialog opened here is closed in onActivityResult for SEND_BILL_IMAGE, whatever
		// the result.
		showProcessDialog("账单生成中...");
		Intent i = new Intent(mContext, BillDetailImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("house", house);
		bundle.putSerializable("room", room);
		bundle.putSerializable("customer", customer);
		bundle.putSerializable("bill", bill);
        // The cast requires bankAccounts to be an ArrayList whose elements are Parcelable.
        i.putParcelableArrayListExtra("bankAccounts", (ArrayList<? extends Parcelable>) bankAccounts);
		i.putExtra("sendType", type);
		i.putExtra("qrUrl", qrUrl);
		i.putExtras(bundle);
		startActivityForResult(i, SEND_BILL_IMAGE);
	}

	/**
	 * 发送微信文字账单
	 */
	private void sendwxByTxt() {
		wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintStr(bill, bankAccounts,
						true, false, house, room, customer)), 0);
        sentBill();
	}

	/**
	 * 发送支付宝文字账单
	 */
	private void sendZfbByTxt() {
		alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintStr(bill, bankAccounts,
						true, false, house, room, customer)));
        sentBill();
	}

	private void sendImgTip(){
		//提示第一次发送的显示屏幕用
		if(Config.getBillIsFiristSend()){
			Config.setBillIsFiristSend(false);
			new CustomDialog.Builder(this)
					.setTitle(R.string.dlg_custom_title)
					.setMessage(R.string.dlg_send_billImg_first)
					.setNegativeButton(R.string.dlg_custom_btn, null)
					.create().show();
		}
	}
	/**
	 * 发送绑定请求给租客
	 */
	final void sendBindMsg(){
		Intent intent = new Intent(mContext,CustomerRequestBindActivity.class);
		intent.putExtra("customerId",customer.getId());
		intent.putExtra("qrCodeUrl",qrUrl);
		startActivity(intent);
	 }
	/**
	 * Counts to-account actions until the user has evaluated the app, saving the counter before it
	 * checks. The prompt appears once apkDayNum is at least 7 and the counter is above 7; for
	 * example, at day 7 the 8th counted action shows it.
	 */
	void checkApkEvaluate() {
		Config.ApkEvaluate myAppData = Config.getApkEvaluate();
		if(myAppData.apkEvaluateStatus)
			return;
		else {
			myAppData.apkToaccountNum++;
			Config.setApkEvaluate(myAppData);
			if(myAppData.apkDayNum>=7&&myAppData.apkToaccountNum>7){
				dlg = new ApkEvaluateDialog(BillDetailActivity.this);
				dlg.setItemViewClick(shareClick);
				dlg.show();
				return;
			}else
				return;
		}
	}
	/**
	 * 创建账单bottom
	 */
	private void initBottom(){
		// Runs on every reload, so the bottom operations and enabled states follow the freshly
		// loaded bill and customer.
		billBottomView= findViewById(R.id.view_bottom);
		billBottomView.showOperation(bill);
		billBottomView.setBtnEnabled(bill,customer);
		billBottomView.addBottomClickListener(bottomClickListener);
	}
	/**
	 * 初始化账单发送
	 */
	private void initBillSend(){
		// A new send popup is built on each reload and given the shared send listener.
		billSendPopup =new BillSendPopup(mContext);
		billSendPopup.addSendClickListener(sendClickListener);
	}
	private void showBalance(){
		// Compares the amount paid with the total; a pay amount of -1 counts as paying exactly the
		// total. Example: total 2650 and paid 2700 give 50 shown as overpaid, while paid 2600
		// gives -50 shown as arrears. Nothing is shown while exemptValue is non-zero.
		double dvalue=(bill.getPayAmount()!=-1?bill.getPayAmount():bill.getTotalMeoney())-bill.getTotalMeoney();
		if(dvalue!=0 && bill.exemptValue==0) {
			tv_title_bill_payfee.setVisibility(View.VISIBLE);
			if (dvalue > 0)
				tv_title_bill_payfee.setText("本期多收" + "  " + AppUtils.doble2Str2(
						dvalue));
			else
				tv_title_bill_payfee.setText("本期欠款" + "  " + AppUtils.doble2Str2(
						dvalue));
		}
	}

	private void loadQr() {
		new Thread(() -> {
				// Fetches the bill's QR code address in the background and stores it only on
				// success; failures leave qrUrl unchanged.
				final AppApi.AppApiResponse result = CustomerApi.getQrCodeUrl(true, billId, AppApi.URL_GET_BILL_CODE);
				runOnUiThread(() -> {
					if ("SUCCESS".equals(result.resultCode)) {
						qrUrl = AppUtils.getStrByJson(result.content, "qrCodeUrl");
					}
				});
			}).start();

	}
	/**
	 * The accounts section is hidden when there are no accounts and is filled only when at least
	 * one exists.
	 */
	void createBank() {
		if(bankAccounts==null||bankAccounts.size()==0)
			ll_bill_account_number.setVisibility(View.GONE);
		else
			ll_bill_account_number.setVisibility(View.VISIBLE);
		if (bankAccounts != null && bankAccounts.size() > 0) {
			view_banks=findViewById(R.id.view_banks);
			view_banks.setBanks(bankAccounts);
		}
	}

	boolean roomItemsShow = false;

	/**
	 * Lays room notes out as wrapped rows: each label's measured width, plus padding and spacing,
	 * is taken off the remaining row width. Example with 1000 available: widths 400 and 400 share
	 * the first row, leaving 200; a third of 300 drives that to -100 and starts a new row with 700
	 * left.
	 */
	void createRoomItems() {
		ll_room_items_add.removeAllViews();
		iv_room_show.setImageResource(R.drawable.down_arrows_blue);
		ll_room_items.setVisibility(View.GONE);
		if (roomItemList == null || roomItemList.size() <= 0)
			return;

		ll_room_items.setVisibility(View.VISIBLE);
		View itemView;
		// Available row width is the screen width minus the xxlarge margin.
		int screenWidth = Config.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.margin_xxlarge);
		int space = getResources().getDimensionPixelOffset(R.dimen.margin_large);
		int screenWidth_temp = screenWidth;
		int index = 0;
		LinearLayout ll_room_items_temp = null;
		for (RoomItem roomItem : roomItemList) {
			// Notes with both name and value empty are skipped and take no width.
			if (StringUtils.isEmpty(roomItem.getItemName())
					&& StringUtils.isEmpty(roomItem.getItemValue())) {
				continue;
			}
			itemView = LayoutInflater.from(this).inflate(R.layout.item_text, null);
			TextView tv_title_temp = itemView.findViewById(R.id.tv_item_text);
			tv_title_temp.setText(roomItem.getItemName() + "   " + roomItem.getItemValue());

			int padding_x = tv_title_temp.getPaddingLeft() + tv_title_temp.getPaddingRight();
			TextPaint paint = tv_title_temp.getPaint();
			int str_width_temp = (int) Layout.getDesiredWidth(tv_title_temp.getText(), 0, tv_title_temp.getText().length(), paint);
			str_width_temp += padding_x;
			str_width_temp += space;
			screenWidth_temp -= str_width_temp;
			// 当前行放不下时另起一行
			if (index == 0) {
				ll_room_items_temp = new LinearLayout(this);
				ll_room_items_temp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ll_room_items_add.addView(ll_room_items_temp);
			} else if (screenWidth_temp < 0) {
				// The new row starts with the full width minus the item that did not fit.
				screenWidth_temp = screenWidth - str_width_temp;
				ll_room_items_temp = new LinearLayout(this);
				ll_room_items_temp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ll_room_items_add.addView(ll_room_items_temp);
			}
			ll_room_items_temp.addView(itemView);
			index++;
		}

	}

	/**
	 * Request code for BillDetailImageActivity, checked in onActivityResult.
	 */
	static final int SEND_BILL_IMAGE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SEND_BILL_IMAGE == requestCode) {
			// The progress dialog is closed even when the image screen is cancelled.
			closeProcessDialog();
		}
		if (resultCode == Activity.RESULT_OK) {
			if(sms==requestCode) {
                sentBill();
            } else if(SEND_BILL_IMAGE == requestCode) {
				sentBill();
				sendImgTip();
				// The result is also forwarded to the Tencent SDK with the QQ listener, then the
				// temporary image folder is deleted on a background thread.
				Tencent.onActivityResultData(requestCode, resultCode, data, qsm.iUiListener);
				//删除后台 图片文件
				new Thread(()->FileUtil.deleteDirectory(Environment.getExternalStorageDirectory()+"/房东利器")).start();
			}else if(noticeUpd==requestCode){ //催缴模板更新
				if(billCzView!=null) {
					billCzView.updMsg();
				}
			}
		}
	}
	/**
	 * Marks the bill as sent on the server, then locally. It posts what sms, so the handler
	 * reloads on success.
	 */
	private void sentBill(){
		new Thread(() -> {
				final AppApi.AppApiResponse result = BillApi.sentBill(billId);
				if ("SUCCESS".equals(result.resultCode)) {
                    // The local sent flag is updated only after the server succeeds. A local
                    // failure is reported as DbException, so the handler skips the reload.
                    if (!BillDao.sentBill(billId))
                        result.resultCode = "DbException";
                }
				Message msg = handler.obtainMessage(sms);
				msg.obj = result;
				handler.sendMessage(msg);
			}).start();
	}
	/**
	 * Three states: no phone hides both controls; an open non-clearance bill shows the urge text
	 * that opens the bind request; otherwise only the call button is shown. Listeners are cleared
	 * on hidden controls.
	 */
	private void setCallIcon(){
		if(StringUtils.isEmpty(customer.getPhone())){
			tv_bill_phone.setVisibility(View.GONE);
			ib_bill_phone.setVisibility(View.GONE);
			tv_bill_phone.setOnClickListener(null);
			ib_bill_phone.setOnClickListener(null);
		}else if(!bill.getToAccount()&& bill.getBillType()!=2){
			tv_bill_phone.setVisibility(View.VISIBLE);
			ib_bill_phone.setVisibility(View.GONE);
			tv_bill_phone.setOnClickListener(onClickListener);
			ib_bill_phone.setOnClickListener(null);
		}else{
			tv_bill_phone.setVisibility(View.GONE);
			ib_bill_phone.setVisibility(View.VISIBLE);
			tv_bill_phone.setOnClickListener(null);
			ib_bill_phone.setOnClickListener(onClickListener);
		}
	}

	/************************* 腾讯分享 *******************************/
	private String url;
	private String smsMsg;

	private String wxTitle;
	private String wxDescription;

	private String qqTitle;
	private String qqDescription;

	/**
	 * 初始化分享popView
	 */
	private void createPopView(View v) {
		// Builds the app recommendation share panel with WeChat, QQ and SMS content. It is opened
		// from the share item of the rating dialog.
		sharePopView = new ShareFunctionPopView(this, "选择推荐方式", "房东利器");
			url = "http://m.rentapp.example/";
			// 微信分享
			wxTitle = "房东利器";
			wxDescription = "房东必备收租工具。\n轻松管理多套房产，免费下载！";
		sharePopView.setWXContent(wxTitle, wxDescription, url, null,
				"微信推荐");
		// qq 分享
		qqTitle = "房东利器";
		qqDescription = "房东必备收租工具。\n轻松管理多套房产，免费下载！";
		sharePopView.setQQContent(qqTitle, qqDescription, url, "https://www.rentapp.example/images/Logo186.jpg", "QQ推荐");

		// 短信内容
		smsMsg = "房东必备收租工具，轻松管理多套房产，点击http://m.rentapp.example/免费下载。";
		sharePopView.setSmsContent(new ArrayList<>(), smsMsg, "短信推荐");
		sharePopView.showItem(false, true, true, true, true);
		sharePopView.showPopupWindow(v, 0, 10);
	}


	/** 相册监听 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 查看大图
			Bundle bundle1 = new Bundle();
			// ViewBigImageActivity receives the clicked position and the whole photo list.
			bundle1.putInt("select", 2);
			bundle1.putInt("position", position);
			bundle1.putSerializable("images", (Serializable) customerPictureList);
			Intent intent = new Intent(mContext, ViewBigImageActivity.class);
			intent.putExtras(bundle1);
			startActivity(intent);
		}
	};
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_head_left:
					finish();
					break;
				case R.id.btn_head_right:
					createBillCzView();
					break;
				case R.id.tv_bill_phone:
					// The bind request is sent only for an open non-clearance bill, the same
					// condition under which setCallIcon attaches this listener.
					if(!bill.getToAccount()&& bill.getBillType()!=2) {
						sendBindMsg();
					}
					break;
				case R.id.ib_bill_phone:
					isCall=true;
					// If permission is missing, the request's result arrives as a CALL_PHONE
					// broadcast, and isCall makes the receiver show the dialog. If permission is
					// already granted, the dialog opens here directly.
					boolean checkPermissionRet = PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
					if (!checkPermissionRet) {
						// 没有权限
					} else {
						// 权限已开启
						new CustomDialog.Builder(mContext)
								.setTitle(R.string.text_confirm_phone)
								.setMessage(customer.getPhone())
								.setNeutralButton(R.string.dlg_bt_cancel, null)
								.setNegativeButton(R.string.text_call,
										(dialog, id) -> {
											Intent intent1 = new Intent(Intent.ACTION_CALL,
													Uri.parse("tel:" + customer.getPhone()));
											startActivity(intent1);
											dialog.dismiss();
										}).create().show();
					}
					break;
				case R.id.ll_room_show:
					// Toggles the notes list: a true roomItemsShow hides the rows and shows the up
					// arrow, and false shows them with the down arrow. An empty list always stays
					// hidden.
					roomItemsShow = !roomItemsShow;
					ll_room_items_add.setVisibility(View.VISIBLE);
					iv_room_show.setImageResource(R.drawable.down_arrows_blue);
					if (roomItemsShow) {
						ll_room_items_add.setVisibility(View.GONE);
						iv_room_show.setImageResource(R.drawable.up_arrows_blue);
					}
					if (roomItemList.isEmpty()) {
						ll_room_items_add.setVisibility(View.GONE);
					}
					break;
			}
		}
	};


	private void billCzType(int type) {
		// Builds the reminder text from the popup's title and room, the bill total and the rent
		// day. Type 0 sends it by SMS and any other type shares it as WeChat text.
		String messageContent = billCzView.getCzTitle()+"\n"+billCzView.getCzRoom()+"-租金";
		messageContent += "\n账单金额:" + AppUtils.doble2Str2(bill.getTotalMeoney());
		messageContent += "\n交租日期:" + bill.getRentDay();
		if(type==0){
			Intent msg = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
			msg.putExtra("sms_body", messageContent);
			startActivity(msg);
		}else{
			wsm.shareByWeixin(wsm.new ShareContentText (messageContent),0);
		}
	}

	/**
	 * 计算费用点击
	 */
	void bill_calculate(){
		// The reading calculator works on meter fees, so it is blocked until at least one type 1
		// fee exists.
		if(reading_count==0){
			Tools.Toast_L(this,"请先添加抄表费用");
			return;
		}
		Intent intent = new Intent(this, BillReadingActivity.class);
		intent.putExtra("bill", bill);
		intent.putExtra("customer", customer);
		startActivity(intent);
	}

	void checkOut(){
		// With no existing clearance bill, one is created through the base class; otherwise that
		// bill's detail is opened.
		if(cleanBill==null){
			createCleanBill(false,0);
		}else{
			actionBillDetail(cleanBill.getId());
		}
	}

	@Override
	public void actionBillDetail(String Id) {
		super.actionBillDetail(Id);
	}

	/** 好评弹框中的分享点击 */
	ApkEvaluateDialog.ItemViewClick shareClick = this::createPopView;

	final void showCustomAlertDialog(int positon){
		phoneDialog = new CustomAlertDialog.Builder(this)
				.addMenus(positon,v->{
					// Each menu item's tag holds its index as text: 0 calls through the permission
					// flow, 1 opens SMS and 2 copies the phone number. The dialog is dismissed
					// after any choice.
					switch(Integer.valueOf(v.getTag().toString())){
						case 0:
							isCall=true;
							PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
							break;
						case 1:
							startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+customer.getPhone())));
							break;
						case 2:
							Tools.copyStr(customer.getPhone());
							break;
					}
					phoneDialog.dismiss();
				})
				.create();
		phoneDialog.show();
	}
	
	@Override
	public void showPopWindow() {
		super.showPopWindow();
		// Waits for the next layout pass so the scroll view has its size before the popup is
		// shown. The listener removes itself first, so it runs only once.
		sl_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// 窗口加载完成后的回调
			@Override
			public void onGlobalLayout() {
				sl_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				commonPopupWindow.showAtLocation(sl_content, Gravity.CENTER, 0, 0);// 确保拿到了窗口大小后再显示
			}
		});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The receiver is null when the activity finished in onCreate before registering it, so
		// unregistering is skipped.
		if (billDetailReceiver != null) {
			super.unregisterReceiver(billDetailReceiver);
		}
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}
	private void actionMeterChange(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("house",house);
		bundle.putSerializable("customer",customer);
		bundle.putSerializable("bill",bill);
		startActivity(MeterChangeActivity.class,bundle);
	}

	private void registeCustomerDetailReceiver() {
		billDetailReceiver = new BillDetailActivity.BillDetailReceiver();
		// Every action listed here reaches BillDetailReceiver; any action without its own case
		// there triggers a reload.
		super.registerReceiver(billDetailReceiver,
				"brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
				"brivario.project.rentalhouse.app.common.Constants.BillUpdate",
				"brivario.project.rentalhouse.app.common.Constants.BillAdd",
				"brivario.project.rentalhouse.app.common.Constants.BillDelete",
				"brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
				"brivario.project.rentalhouse.app.common.Constants.BillSend",
				"brivario.project.rentalhouse.app.common.Constants.BillPrint",
				"brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen",
				"brivario.project.rentalhouse.app.utils.CALL_PHONE",
				"brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE",
				"brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet",
				"brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
	}



	/*************************** 费用 ********************************/
	ViewBankAccounts view_banks;// 账号信息
	private List<BankAccount> bankAccounts;
	SuperTextView stv_rounded;
	/**
	 * 计算滞纳金
	 */
	private void actionCalcLateFee() {
		// Looks for the first type 9 fee named 违约金 and passes its value, or 0 if there is none, to
		// the late fee calculator together with the bill.
		double oldLateFeeMoney = 0;
		for(BillFee billFee:billFeeList){
			if(billFee.getFeeTempName().equals("违约金") && billFee.getFeeTempType() == 9){
				oldLateFeeMoney = billFee.getFeeTempValue();
				break;
			}
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("bill", bill);
		bundle.putSerializable("oldLateFeeMoney", oldLateFeeMoney);
		startActivity(CalcLateFeeActivity.class, bundle);
	}
	private void actionCalcRounded() {
		// Opens the rounding calculator for this bill; its effect returns through broadcasts that
		// trigger a reload.
		Bundle bundle = new Bundle();
		bundle.putSerializable("bill", bill);
		startActivity(CalcRoundedActivity.class, bundle);
	}

}
