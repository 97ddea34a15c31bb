/*
 * Shows a read-only detail screen for one stored bill snapshot, chosen by the "billSnapId" intent
 * extra. onCreate logs the visit and then runs initHead, initView and initData in that order,
 * because initData uses the view fields that initView binds. initData loads the snapshot and its
 * fee rows from OlineRentsDao on a worker thread, then moves to the UI thread to fill labels, hide
 * rows by bill type and category, and inflate one row per fee through addRowFee, which also keeps
 * running totals in bill_total and reading_count. The shared click listener leads to calling or
 * texting the tenant through callTenant and showCustomAlertDialog.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.ViewBankAccounts;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class BillSnapDetailActivity extends BaseFragmentActivity
{
	LinearLayout ll_rent_pledge,ll_bill_Surplus;
	LinearLayout ll_bill_category, ll_bill_expire, ll_bill_receivable_date, ll_bill_pay_date_cycle, ll_bill_rent,
			ll_bill_get_pledge, ll_bill_back_pledge, ll_bill_back_title, ll_bill_account_number;
	LinearLayout ll_bill_remark;
	LinearLayout ll_fee_title;
	LinearLayout ll_fixedcost, ll_readingcost, ll_handcost, ll_deratedcost, ll_changehouse;
	TextView tv_bill_category, tv_bill_expire_date, tv_bill_title, tv_bill_start_date, tv_bill_end_date, tv_bill_rent, tv_bill_get_pledge,
			tv_bill_back_pledge, tv_title_bill_payfee;
	TextView tv_bill_receivable_title, tv_bill_receivable_date, tv_bill_total_ys, tv_bill_total_ss, tv_bill_state;
	TextView tv_bill_Surplus,tv_bill_surplus_label,  tv_line_child1, tv_line_child2;
	TextView tv_bill_overe_title, tv_bill_overe_date;
	TextView tv_bill_remark;
	TextView tv_bill_phone;
	LinearLayout ll_ss;
	ImageButton ib_bill_phone;
	/**
	 * Indexed directly by getBillCategory() when the category label is filled, so a stored
	 * category outside the bounds of this resource array throws ArrayIndexOutOfBoundsException.
	 */
	String[] billCategorys;
	private Context mContext;
	View ll_loading;
	ImageView iv_toAccount_anima;
	/**
	 * Written on the worker thread in initData and read afterwards on the UI thread, and later by
	 * the phone dialogs for the tenant number.
	 */
	BillSnap billSnap = null;
	/**
	 * Falls back to 0 when the launching intent carries no "billSnapId" extra.
	 */
	int billSnapId;
	private CustomAlertDialog phoneDialog;

	List<BillFeeSnap> billFeeList = null;

	/**
	 * Running totals that addRowFee keeps; initData resets both to 0 before adding fee rows.
	 * Because bill_total is an int, each compound addition of a double narrows the result back to
	 * int, so 0 plus 12.5 stores 12.
	 */
	int bill_total = 0, reading_count = 0;
	
	/**
	 * createBank hides the bank account section whenever this list is null or empty.
	 */
	private List<BankAccount> bankAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_bill_snap_detail);
		billSnapId = getIntent().getIntExtra("billSnapId", 0);

		billCategorys = getResources().getStringArray(R.array.bill_ategory);

		OperationLogApi.AddLog("在线收租 - 查看账单快照详情", null);
		initHead();
		initView();
		initData();
	}

	@Override
	public void initHead()
	{
		super.initHead();
		tv_head_middle.setText(R.string.head_title_billdetail);
		// The back area goes through the shared onClickListener, which finishes the activity.
		ll_head_left.setOnClickListener(onClickListener);
		btn_head_right.setVisibility(View.GONE);
	}

	public void initView() {
		ll_loading = findViewById(R.id.ll_loading);
		tv_bill_category = (TextView) findViewById(R.id.tv_bill_category);
		iv_toAccount_anima = (ImageView) findViewById(R.id.iv_toAccount_anima);
		tv_bill_expire_date = (TextView) findViewById(R.id.tv_bill_expire_date);
		tv_bill_title = (TextView) findViewById(R.id.tv_bill_title);
		tv_bill_phone = (TextView) findViewById(R.id.tv_bill_phone);
		tv_bill_start_date = (TextView) findViewById(R.id.tv_bill_start_date);
		tv_bill_end_date = (TextView) findViewById(R.id.tv_bill_end_date);
		tv_bill_rent = (TextView) findViewById(R.id.tv_bill_rent);
		tv_bill_get_pledge = (TextView) findViewById(R.id.tv_bill_get_pledge);
		tv_bill_back_pledge = (TextView) findViewById(R.id.tv_bill_back_pledge);
		tv_bill_total_ys = (TextView) findViewById(R.id.tv_bill_total_ys);
		tv_bill_total_ss = (TextView) findViewById(R.id.tv_bill_total_ss);
		tv_title_bill_payfee = (TextView) findViewById(R.id.tv_title_bill_payfee);
		ll_ss = (LinearLayout) findViewById(R.id.ll_ss);
		tv_bill_receivable_title = (TextView) findViewById(R.id.tv_bill_receivable_title);
		tv_bill_receivable_date = (TextView) findViewById(R.id.tv_bill_receivable_date);
		tv_bill_overe_title = (TextView) findViewById(R.id.tv_bill_overe_title);
		tv_bill_overe_date = (TextView) findViewById(R.id.tv_bill_overe_date);
		ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);
		tv_bill_remark = (TextView) findViewById(R.id.tv_bill_remark);
		tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
		ll_rent_pledge = (LinearLayout) findViewById(R.id.ll_rent_pledge);
		ll_bill_category = (LinearLayout) findViewById(R.id.ll_bill_category);
		ll_bill_expire = (LinearLayout) findViewById(R.id.ll_bill_expire);
		ll_bill_receivable_date = (LinearLayout) findViewById(R.id.ll_bill_receivable_date);
		ll_bill_pay_date_cycle = (LinearLayout) findViewById(R.id.ll_bill_pay_date_cycle);
		ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
		ll_bill_get_pledge = (LinearLayout) findViewById(R.id.ll_bill_get_pledge);
		ll_bill_back_pledge = (LinearLayout) findViewById(R.id.ll_bill_back_pledge);
		ll_bill_back_title = (LinearLayout) findViewById(R.id.ll_bill_back_title);

		ll_fee_title = (LinearLayout) findViewById(R.id.ll_fee_title);
		ll_fixedcost = (LinearLayout) findViewById(R.id.ll_fixedcost);
		ll_readingcost = (LinearLayout) findViewById(R.id.ll_readingcost);
		ll_handcost = (LinearLayout) findViewById(R.id.ll_handcost);
		ll_deratedcost = (LinearLayout) findViewById(R.id.ll_deratedcost);
		ll_changehouse = (LinearLayout) findViewById(R.id.ll_changehouse);

		ll_bill_remark = (LinearLayout) findViewById(R.id.ll_bill_remark);

		ll_bill_account_number = (LinearLayout) findViewById(R.id.ll_bill_account_number);
		
		tv_line_child1 = (TextView) findViewById(R.id.tv_line_child1);
		tv_line_child2 = (TextView) findViewById(R.id.tv_line_child2);

		ll_bill_Surplus = findViewById(R.id.ll_bill_Surplus);
		tv_bill_surplus_label = findViewById(R.id.tv_bill_surplus_label);
		tv_bill_Surplus = findViewById(R.id.tv_bill_Surplus);
	}

	/**
	 * Clears the five fee containers first, so calling this again replaces the rows instead of
	 * adding duplicates, and shows the loading view until the UI-thread part ends.
	 */
	public void initData() {
		ll_fee_title.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
		ll_fixedcost.removeAllViews();
		ll_readingcost.removeAllViews();
		ll_handcost.removeAllViews();
		ll_deratedcost.removeAllViews();
		ll_changehouse.removeAllViews();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The DAO lookups run off the main thread; no view is touched until runOnUiThread
				// below.
				billSnap = OlineRentsDao.getBillSnapsById(billSnapId);
				// With no snapshot for this id, the activity closes and nothing is posted to the
				// UI thread.
				if (billSnap == null)
				{
					finish();
					return;
				}
				billFeeList = OlineRentsDao.getBillFeesByBillId(billSnap.getBillSnapId());
				// Attaches the loaded fee rows to the snapshot object, so it carries its own fee
				// list.
				billSnap.billFeeSnapList = billFeeList;

				runOnUiThread(new Runnable() {
					@SuppressLint("SetTextI18n")
					@Override
					public void run() {
						// Bill type 0 hides both pledge rows, type 1 shows the collected pledge
						// but hides the refunded one, and every other type is treated as a
						// clearance bill with its own titles and no rent, pledge or pay-cycle
						// rows.
						if (billSnap.getBillType() == 0) {
							tv_bill_title.setText(billSnap.getHouseName() + " - " + billSnap.getRoomName() + " - " + billSnap.getTenantName());
							tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
							tv_bill_receivable_date.setText(billSnap.getRentDay());
							ll_bill_get_pledge.setVisibility(View.GONE);
							ll_bill_back_pledge.setVisibility(View.GONE);
							tv_line_child2.setVisibility(View.GONE);
						} else if (billSnap.getBillType() == 1) {
							tv_bill_title.setText(billSnap.getHouseName() + " - " + billSnap.getRoomName() + " - " + billSnap.getTenantName());
							tv_bill_receivable_title.setText(R.string.text_bill_rentDay);
							tv_bill_receivable_date.setText(billSnap.getRentDay());
							ll_bill_back_pledge.setVisibility(View.GONE);
						} else {
							tv_head_middle.setText(R.string.title_activity_clear_bill);
							ll_bill_category.setVisibility(View.GONE);
							tv_bill_expire_date.setVisibility(View.GONE);
							tv_bill_title.setText(billSnap.getHouseName() + " - " + billSnap.getRoomName() + " - " + billSnap.getTenantName());
							tv_bill_receivable_title.setText(R.string.title_activity_clear_bill_date);
							tv_bill_overe_title.setText(R.string.title_activity_real_clear_bill_date);
							tv_bill_receivable_date.setText(billSnap.getRentDay());
							ll_bill_rent.setVisibility(View.GONE);
							ll_bill_get_pledge.setVisibility(View.GONE);
							tv_line_child2.setVisibility(View.GONE);
							ll_bill_pay_date_cycle.setVisibility(View.GONE);
						}
						tv_bill_category.setText(billCategorys[billSnap.getBillCategory()]);
						// Category 0 hides the category row; category 2 hides the whole rent and
						// pledge block.
						if (billSnap.getBillCategory() == 0) {
							ll_bill_category.setVisibility(View.GONE);
						} else if (billSnap.getBillCategory() == 2) {
							ll_rent_pledge.setVisibility(View.GONE);
						}
						tv_bill_start_date.setText(billSnap.getRentStart());
						tv_bill_end_date.setText(billSnap.getRentEnd());
						tv_bill_rent.setText(AppUtils.doble2StrByNewFlot(billSnap.getRent()));
						tv_bill_get_pledge.setText(AppUtils.doble2StrByNewFlot(billSnap.getPledge()));
						// The same snapshot pledge amount fills both the collected and the
						// refunded pledge fields; the bill type above decides which of them stays
						// visible.
						tv_bill_back_pledge.setText(AppUtils.doble2StrByNewFlot(billSnap.getPledge()));
						bill_total = 0;
						reading_count = 0;

						// The section title appears only when at least one fee row exists; each
						// row is routed and totalled by addRowFee.
						if (billFeeList != null && billFeeList.size() > 0) {
							ll_fee_title.setVisibility(View.VISIBLE);
							for (BillFeeSnap fee : billFeeList) {
								addRowFee(fee);
							}
						}
						// The receivable and received totals come from the stored snapshot, not
						// from bill_total.
						tv_bill_total_ys.setText(AppUtils.doble2StrByNewFlot(billSnap.getTotalMeoney()));
						tv_bill_total_ss.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));

						tv_title_bill_payfee.setText("手续费  " + AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
						tv_bill_overe_date.setText(billSnap.getPayDate());
						// Status 4 selects one pair of labels and a highlight color; any other
						// status selects the other pair. Within each, bill type 2 picks the
						// clearance wording.
						if (billSnap.getStatus() == 4) {
							if (billSnap.getBillType() == 2) {
								tv_bill_state.setText("已清算");
							} else {
								tv_bill_state.setText("已到账");
							}
							tv_bill_state.setTextColor(getResources().getColor(R.color.text_state_color2));
						} else {
							if (billSnap.getBillType() == 2) {
								tv_bill_state.setText("未清算");
							} else {
								tv_bill_state.setText("未到账");
							}
							tv_bill_phone.setText(getString(R.string.text_bill_phone_urge_rental));
						}
						if (StringUtils.isEmpty(billSnap.getRemark())) {
							ll_bill_remark.setVisibility(View.GONE);
						} else {
							ll_bill_remark.setVisibility(View.VISIBLE);
							if (!StringUtils.isEmpty(billSnap.getRemark())) {
								tv_bill_remark.setText(billSnap.getRemark());
								// Estimate the number of lines the remark needs from the view width and text size
								float charsPerLine = (float) tv_bill_remark.getWidth() / tv_bill_remark.getTextSize();
								// For example, a 600 px wide view with 40 px text gives 15
								// characters per line, so a 40-character remark gives 2.67 and a
								// minimum of 3 lines.
								float f = (float) billSnap.getRemark().length() / charsPerLine;
								tv_bill_remark.setMinLines(((int) f) + 1);
							}
						}
						// The text phone button is always hidden here, so the image button is the
						// only phone tap target, and its click calls the tenant directly.
						tv_bill_phone.setVisibility(View.GONE);
						// Without a tenant phone number, the phone controls are hidden and their
						// listeners removed so no empty number can be dialled.
						if (StringUtils.isEmpty(billSnap.getTenantPhone())) {
							ib_bill_phone.setVisibility(View.GONE);
							tv_bill_phone.setOnClickListener(null);
							ib_bill_phone.setOnClickListener(null);

						} else {
							ib_bill_phone.setVisibility(View.VISIBLE);
							ib_bill_phone.setOnClickListener(onClickListener);
						}
						createBank();
						ll_bill_Surplus.setVisibility(View.GONE);
						// A positive surplus uses the surplus label and shows the amount with a
						// leading "-"; a negative one uses the arrears label and shows the
						// absolute value without a sign. So 50 shows as "-50" and -30 as "30",
						// before number formatting.
						if (billSnap.getSurplus() != 0)
						{
							ll_bill_Surplus.setVisibility(View.VISIBLE);
							tv_bill_surplus_label.setText(billSnap.getSurplus() > 0 ? R.string.text_bill_surplus : R.string.text_bill_arrears);
							tv_bill_Surplus.setText((billSnap.getSurplus() > 0 ? "-" : "") + AppUtils.doble2StrByNewFlot(Math.abs(billSnap.getSurplus())));
						}
						ll_loading.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the bank account block and hands the list to the ViewBankAccounts widget, or hides the
	 * block when there are no accounts.
	 */
	void createBank()
	{
		if (bankAccounts == null || bankAccounts.size() == 0)
		{
			ll_bill_account_number.setVisibility(View.GONE);
			return;
		}
		ll_bill_account_number.setVisibility(View.VISIBLE);
		if (bankAccounts != null && bankAccounts.size() > 0)
		{
			ViewBankAccounts view = findViewById(R.id.view_banks);
			view.setBanks(bankAccounts);
		}
	}

	/**
	 * Inflates one fee row, fills it, trims the name width to fit, adds the row to the container
	 * for its fee type and updates bill_total; a null fee is ignored.
	 */
	void addRowFee(BillFeeSnap fee) {
		if (fee == null) {
			return;
		}
		View layout = LayoutInflater.from(this).inflate(R.layout.item_bill_detail_feetemp, null);
		TextView tv_item_name = (TextView) layout.findViewById(R.id.tv_item_name);
		final TextView tv_item_price = (TextView) layout.findViewById(R.id.tv_item_price);
		final TextView tv_item_dvalue = (TextView) layout.findViewById(R.id.tv_item_dvalue);
		TextView tv_item_money = (TextView) layout.findViewById(R.id.tv_item_money);
		TextView tv_item_floorPrice = (TextView) layout.findViewById(R.id.tv_item_floorPrice);

		String itemUnit = Config.getFeeTempUnit(fee.getFeeTempUnit());
		tv_item_name.setText(fee.getFeeTempName());
		tv_item_price.setText(AppUtils.doble2StrByNewFlot(fee.getFeeTempPrice()) + itemUnit);
		// Meter usage for reading fees: last reading 120 and this reading 150 give 30.
		double dvalue = fee.getFeeTempThisValue() - fee.getFeeTempLastValue();
		double money=fee.getFeeTempValue();
		// The amount counted toward bill_total is raised to the floor price only for reading fees
		// (type 1) with the floor switch on and a floor above the computed value; for example,
		// value 8 and floor 10 count as 10.
		if (fee.getFeeTempType() == 1 && fee.isFloorPriceSwitch() && fee.getFloorPrice() > fee.getFeeTempValue()) {
			money = fee.getFloorPrice();
		}
		tv_item_dvalue.setText(AppUtils.doble2StrByNewFlot(dvalue) + fee.getFeeTempUnitName() + "           ("
				+ AppUtils.doble2StrByNewFlot(fee.getFeeTempLastValue()) + "-" + AppUtils.doble2StrByNewFlot(fee.getFeeTempThisValue()) + ")");
		// The displayed amount is always the computed fee value, not the floor-adjusted money;
		// derated fees (type 3) get a leading "-".
		tv_item_money.setText((fee.getFeeTempType() == 3 ? "-" : "") + AppUtils.doble2StrByNewFlot(fee.getFeeTempValue()));
		if (fee.getFeeTempType() == 1 && fee.isFloorPriceSwitch() && fee.getFloorPrice() > 0) {
			tv_item_floorPrice.setVisibility(View.VISIBLE);
			tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item) + AppUtils.doble2StrByNewFlot(fee.getFloorPrice()));
			// When the floor price wins, the computed amount is shown smaller and gray while the
			// floor price is enlarged, so the amount actually charged stands out.
			if (fee.getFloorPrice() > fee.getFeeTempValue()) {
				tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
				tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_12));
				tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
				tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_14));
			}
		}

		// Unit price and meter readings mean something only for reading fees, so other types hide
		// them.
		if (fee.getFeeTempType() != 1) {
			tv_item_price.setVisibility(View.GONE);
			tv_item_dvalue.setVisibility(View.GONE);
		}
		TextPaint feePricePaintM = tv_item_price.getPaint();
		float widthDatePrice = Layout.getDesiredWidth(tv_item_price.getText(), 0, tv_item_price.getText().length(),
				feePricePaintM) + getResources().getDimensionPixelOffset(R.dimen.spacing_size_10);
		TextPaint feeNamePaintM = tv_item_name.getPaint();
		float widthName = Layout.getDesiredWidth(tv_item_name.getText(), 0, tv_item_name.getText().length(), feeNamePaintM);

		TextPaint feeValuePaintM = tv_item_money.getPaint();
		float widthValue = Layout.getDesiredWidth(tv_item_money.getText(), 0, tv_item_money.getText().length(), feeValuePaintM);
		// The name gets whatever width remains after the amount, the price plus spacing, twice the
		// right padding and 15 px. For a 1080 px screen, 30 px padding, a 150 px amount and a 200
		// px price, that leaves 1080 - 60 - 150 - 200 - 15 = 655 px.
		int currentWidth = Config.screenWidth - layout.getPaddingRight() * 2 - (int) widthValue - (int) widthDatePrice - 15;
		if (widthName > currentWidth) {
			tv_item_name.setWidth(currentWidth);
		}

		// Types 0, 2 and 9 add their value, type 1 adds the floor-adjusted money and counts a
		// reading, and type 3 subtracts. A row of any other type is inflated but neither shown nor
		// counted.
		if (fee.getFeeTempType() == 0) {
			bill_total += fee.getFeeTempValue();
			ll_fixedcost.addView(layout);
		} else if (fee.getFeeTempType() == 1) {
			reading_count++;
			bill_total += money;
			ll_readingcost.addView(layout);
		} else if (fee.getFeeTempType() == 2) {
			bill_total += fee.getFeeTempValue();
			ll_handcost.addView(layout);
		} else if (fee.getFeeTempType() == 3) {
			bill_total -= fee.getFeeTempValue();
			ll_deratedcost.addView(layout);
		} else if (fee.getFeeTempType() == 9) {
			bill_total += fee.getFeeTempValue();
			ll_changehouse.addView(layout);
		}
	}

	/**
	 * Builds a menu dialog whose item tags pick the action: 0 asks to call the tenant, 1 opens an
	 * SMS composer with a prefilled message. The dialog is dismissed after either choice.
	 */
	private void showCustomAlertDialog(int menu_array)
	{
		phoneDialog = new CustomAlertDialog.Builder(this)
                .addMenus(menu_array, v -> {
                        // The tag is parsed as an integer, so a menu item with a non-numeric tag
                        // would throw NumberFormatException.
                        switch (Integer.valueOf(v.getTag().toString()))
                        {
                            case 0:
                                callTenant();
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + billSnap.getTenantPhone()));
                                intent.putExtra("sms_body", getString(R.string.text_bill_sms_rental));
                                startActivity(intent);
                                break;
                        }
                        phoneDialog.dismiss();
                }).create();
		phoneDialog.show();
	}

	/**
	 * With the call permission already granted, asks for confirmation and then dials through
	 * ACTION_CALL; otherwise it shows a prompt that explains the permission through
	 * PermissionUtils.showSetting.
	 */
	private void callTenant()
	{
		if(PermissionUtils.checkPermission(mContext, Manifest.permission.CALL_PHONE)) {
			new CustomDialog.Builder(this).setTitle(R.string.text_confirm_phone).setMessage(billSnap.getTenantPhone()).setNeutralButton(R.string.dlg_bt_cancel, null)
					.setNegativeButton(R.string.text_call, (dialog1, which) -> startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + billSnap.getTenantPhone())))).create().show();
		} else {
			PermissionUtils.showSetting(mContext,R.string.permission_call_phone_title,R.string.permission_call_phone_content);
		}
	}

	/**
	 * Handles the header back area, which finishes the activity, and both phone controls. The text
	 * control opens the call or SMS menu and the image button goes straight to callTenant.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.ll_head_left:
					finish();
					break;
				case R.id.ib_bill_phone:
				case R.id.tv_bill_phone:
					{
						if (v.getId() == R.id.tv_bill_phone) {
							showCustomAlertDialog(R.array.bill_phone_sms);
						} else {
							callTenant();
						}
					}
					break;
			}
		}
	};

}
