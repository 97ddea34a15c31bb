/*
 * Renews an owner's lease. It shows the current rent and end date, lets the user raise or lower
 * the rent by an amount or a percentage, and extends the end date by a number of period units,
 * then saves. initData loads the owner, the first bill and the unpaid bills on a background thread
 * and fills the views on the UI thread. Saving sends the owner and an optional next-period bill
 * through OwnerApi.reletOwner and writes them locally with OwnerDao.reletOwner only when the
 * server answers SUCCESS. The outcome is then posted to handler, which broadcasts the renewal and
 * closes the screen or reports the error.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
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

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class OwnerReletActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout ll_customer_paymentPeriods;
	EditText et_owner_changvalue;
	DecimalLimit2EditText et_owner_rent_new;
	TextView tv_owner_rent_old, tv_owner_leaseTime_old, tv_owner_leaseTime_new, tv_owner_paymentPeriods;
	RadioGroup rg_owner_changoperate, rg_owner_changType;
	/**
	 * Checked ids of the two radio groups and the index into ymd of the chosen period unit;
	 * calculateDate treats index 1 as years and 0 as months.
	 */
	int changoperateCheckId, changTypeCheckId, paymentPeriodsId;
	/**
	 * End date before renewal, loaded in initData; calculateDate adds the chosen period to it.
	 */
	String oldleaseTime;
	private int ownerId;
	/**
	 * Next-period bill, built only when the owner's first bill has pay status 1. Otherwise it
	 * stays null and is sent as null on save.
	 */
	private OwnerBill ownerBill = null;
	private Owner owner;
	/**
	 * Unpaid bills loaded in initData and handed to OwnerDao.reletOwner on a successful save.
	 */
	private List<OwnerBill> ownerUnCollectBills = null;
	private Context mContext = this;
	private List<OwnerBillDetail> list;
	String[] ymd = null;
	/**
	 * Base rent for every calculateRent result; it stays 0 until initData has loaded the owner.
	 */
	double oldRent = 0;
	/**
	 * Number of period units to extend by; the picker limits it to 1 to 30.
	 */
	private int paymentNum = 1;
	private String paymentPeriods = "年";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_relet);
		// An Intent without "ownerId" yields 0.
		ownerId = getIntent().getIntExtra("ownerId", 0);
		ymd = getResources().getStringArray(R.array.ym);
		initHead();
		initView();
		initData();
		registeRefreshReceiver();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText(R.string.head_title_customer_xz);
		btn_head_right.setText(R.string.head_title_save);
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
	}

	void initView() {
		tv_owner_rent_old = (TextView) findViewById(R.id.tv_owner_rent_old);
		tv_owner_leaseTime_old = (TextView) findViewById(R.id.tv_owner_leaseTime_old);
		tv_owner_leaseTime_new = (TextView) findViewById(R.id.tv_owner_leaseTime_new);
		et_owner_changvalue = (EditText) findViewById(R.id.et_owner_changvalue);
		et_owner_rent_new = (DecimalLimit2EditText) findViewById(R.id.et_owner_rent_new);
		rg_owner_changoperate = (RadioGroup) findViewById(R.id.rg_owner_changoperate);
		rg_owner_changType = (RadioGroup) findViewById(R.id.rg_owner_changType);
		tv_owner_paymentPeriods = (TextView) findViewById(R.id.tv_owner_paymentPeriods);
		ll_customer_paymentPeriods = (LinearLayout) findViewById(R.id.ll_customer_paymentPeriods);
		ll_customer_paymentPeriods.setOnClickListener(this);
		rg_owner_changoperate.setOnCheckedChangeListener(onCheckedChangeListener);
		rg_owner_changType.setOnCheckedChangeListener(onCheckedChangeListener);
		// The listeners are attached first, so these check calls already run onCheckedChanged and
		// calculateRent before initData has set oldRent.
		rg_owner_changoperate.check(R.id.rb_jia);
		rg_owner_changType.check(R.id.rb_owner_money);
		changoperateCheckId = R.id.rb_jia;
		changTypeCheckId = R.id.rb_owner_money;
		et_owner_changvalue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the new rent on every edit of the change value.
				calculateRent();
			}
		});

	}


	void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Database reads run off the UI thread; the views are filled afterwards through
				// runOnUiThread.
				owner = OwnerDao.getOwnerById(ownerId);
				oldRent = owner.getRentMoney();
				oldleaseTime = owner.getEndRental();
				OwnerBill mb = OwnerDao.getFirstBillByOwnerId(ownerId);
				// A next-period bill is prepared only when a first bill exists and has pay status
				// 1; its cost items are attached before it is passed to OwnerBillUtils.getNewBill.
				if (null != mb && mb.getPayStatus() == 1) {
					mb.ownerBillDetails = OwnerDao.getOwnerBillCostItems(mb.getOwnerBillId());
					ownerBill = OwnerBillUtils.getNewBill(owner, mb, 1);
				}

				ownerUnCollectBills = OwnerDao.getNotToPayBillByOwnerId(ownerId);
				runOnUiThread(new Runnable() {
					public void run() {
						tv_owner_rent_old.setText(AppUtils.float2Str2(owner.getRentMoney()));
						et_owner_rent_new.setText(AppUtils.float2Str2(owner.getRentMoney()));
						tv_owner_leaseTime_old.setText(owner.getEndRental());
						paymentPeriodsId = owner.getPaymentPeriods();
						// The owner's stored period value is used directly as an index into ymd,
						// so it must lie within that array.
						paymentPeriods = ymd[paymentPeriodsId];
						tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
						calculateDate();
					}
				});
			}
		}).start();
	}

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getId() == R.id.rg_owner_changoperate) {
				changoperateCheckId = checkedId;
			} else {
				changTypeCheckId = checkedId;
			}

			calculateRent();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_head_left:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btn_head_right:
				updateOwner();
				break;
			case R.id.ll_customer_paymentPeriods:
				showPaymentDlg();
				break;
		}
	}

	/**
	 * Maps a unit label to the index used by calculateDate: "年" gives 1, "月" gives 0, and any
	 * other text falls back to 1.
	 */
	public static int ymdIndex(String arg) {
		int num = 1;
		if ("年".equals(arg)) {
			num = 1;
		} else if ("月".equals(arg)) {
			num = 0;
		}
		return num;
	}


	void showPaymentDlg() {
		View view = LayoutInflater.from(OwnerReletActivity.this).inflate(R.layout.dlg_cycle,
				null);
		final NumberPicker nb_number = (NumberPicker) view.findViewById(R.id.nb_number);
		final NumberPicker nb_ymd = (NumberPicker) view.findViewById(R.id.nb_ymd);
		nb_number.setMaxValue(30);
		nb_number.setMinValue(1);
		nb_number.setValue(paymentNum);
		nb_ymd.setDisplayedValues(ymd);
		nb_ymd.setMinValue(0);
		nb_ymd.setMaxValue(ymd.length - 1);
		nb_ymd.setValue(paymentPeriodsId);
		// Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
		// values are chosen by scrolling.
		nb_number.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		nb_ymd.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		new CustomDialog.Builder(OwnerReletActivity.this).setTitle(R.string.text_customer_relettime)
				.setNegativeButton(R.string.dlg_bt_confirm, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paymentNum = nb_number.getValue();
						paymentPeriodsId = nb_ymd.getValue();
						paymentPeriods = ymd[paymentPeriodsId];
						tv_owner_paymentPeriods.setText(paymentNum + paymentPeriods);
						calculateDate();
					}
				}).setView(view).setPositiveButton(R.string.dlg_bt_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}

	/**
	 * Only a positive change value alters the rent; zero or a negative value restores oldRent.
	 * With oldRent 2000 and 5 in percent mode, adding gives 2000 + 2000*5/100 = 2100 and
	 * subtracting gives 1900. In money mode, subtracting 2500 gives -500, which updateOwner
	 * rejects on save.
	 */
	void calculateRent() {
		double changValue = AppUtils.str2Float2(et_owner_changvalue.getText().toString());
		double newRent = 0;
		if (changValue > 0) {
			if (changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_owner_money) {
				newRent = oldRent + changValue;
			} else if (changoperateCheckId == R.id.rb_jia && changTypeCheckId == R.id.rb_owner_percent) {
				newRent = oldRent + oldRent * changValue / 100;
			} else if (changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_owner_money) {
				newRent = oldRent - changValue;
			} else if (changoperateCheckId == R.id.rb_jian && changTypeCheckId == R.id.rb_owner_percent) {
				newRent = oldRent - oldRent * changValue / 100;
			}
			et_owner_rent_new.setText(AppUtils.float2Str2(newRent));
		} else {
			et_owner_rent_new.setText(AppUtils.float2Str2(oldRent));
		}
	}

	void calculateDate() {
		// Returns without showing a date while oldleaseTime is empty. Unit index 1 adds paymentNum
		// years, 0 adds months, and any other index shows an empty string.
		if (paymentNum > 0 && !StringUtils.isEmpty(oldleaseTime)) {
			String newleaseTime = "";
			if (paymentPeriodsId == 1) {
				newleaseTime = CalendarUtils.addYear(oldleaseTime, paymentNum);
			} else if (paymentPeriodsId == 0) {
				newleaseTime = CalendarUtils.addMonth(oldleaseTime, paymentNum);
			}
			tv_owner_leaseTime_new.setText(newleaseTime);
		} else {
			return;
		}
	}

	void updateOwner() {
		// Ignores rapid repeat taps and any tap made before initData has loaded the owner.
		if (AppUtils.isFastDoubleClick() || null == owner) {
			return;
		}
		// Reads the new-rent field as shown, so a hand-edited value is saved rather than the last
		// calculated one.
		double newRent = AppUtils.str2Float2(et_owner_rent_new.getEditeText().toString());
		if (newRent < 0) {
			showMessgeDialog(0, R.string.text_reletrent_not_negative);
			return;
		}
		String newLeaseTime = tv_owner_leaseTime_new.getText().toString();
		owner.setRentMoney(newRent);
		owner.setEndRental(newLeaseTime);
		if (null != ownerBill) {
			// The prepared next-period bill takes the new rent as well.
			ownerBill.setRent(newRent);
		}
		showProcessDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse result = OwnerApi.reletOwner(owner, ownerBill);
				// The local write happens only after the server answers SUCCESS. The bill first
				// receives the OwnerBillId from the response, and a failed local write turns the
				// result into "DbException", which the handler passes to handleError.
				if ("SUCCESS".equals(result.resultCode)) {
					if (ownerBill != null) {
						ownerBill.setOwnerBillId(AppUtils.getIdByJson(result.content, "OwnerBillId"));
					}
					if (!OwnerDao.reletOwner(owner, ownerBill, ownerUnCollectBills)) {
						result.resultCode = "DbException";
					}
				}
				Message msg = handler.obtainMessage(1);
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built as a field on the UI thread, so handleMessage runs there and can close the progress
	 * dialog, broadcast, toast and finish.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(result.resultCode)) {
				sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerRelet");
				Tools.Toast_S(mContext, getString(R.string.text_title_owner_xz_ok));
				finish();
			} else {
				handleError(result);
			}
		}
	};

}
