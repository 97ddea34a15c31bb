/*
 * Shows the detail screen for one receivable or payable account-book entry and runs the actions on
 * it: edit, confirm receipt, send, print and delete. The entry is looked up in the local database
 * by id and kept in accountBook. Background threads call the server and database, then post an
 * AppApiResponse to the shared handler under a what-code. On success most codes broadcast the
 * change, set RESULT_OK and finish. Edit and confirm-receipt come back through onActivityResult
 * request codes 1 and 2. WeChat image sending waits for a storage-permission broadcast, gated by
 * isReadStorage.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.share.AlipayShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AbookBottomView;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;

public class AbookDetailActivity extends BaseActivity implements
		View.OnClickListener{

	private Context mContext;
	/**
	 * The entry being shown. It is always reloaded from AbookDao rather than taken from the
	 * intent, and it is replaced after an edit or a confirm-receipt result.
	 */
	AccountBook accountBook = null;
	/**
	 * Only used to supply the id when the caller passed a whole AccountBook; otherwise the
	 * "abookId" extra is used.
	 */
	AccountBook tempAbook = null;
	SimpleMoreOpView simpleMoreOpView;

	private ScrollView sl_content;
	private TextView tv_account, tv_reason, tv_remark, tv_pay_date,
			tv_pay_periods, tv_date_type, tv_about_house, tv_about_house_type, tv_alert;
	private LinearLayout ll_pay_periods;
	private TextView tv_line;
	private AbookBottomView bottomView;

	private BillSendPopup billSendPopup;
	private AlipayShareManager alipayShareManager;
	private WeixinShareManager wsm;
	String abookId;
	/**
	 * SEND_BILL_IMAGE is used both as the permission request code and as the request code for
	 * AbookImageActivity; send_wjz is a handler what-code only.
	 */
	static final  int SEND_BILL_IMAGE = 4;
	static final int send_wjz = 11;

	/**
	 * Set only by the WeChat image path, so the storage broadcast triggers an image send only when
	 * that path is waiting.
	 */
	private boolean isReadStorage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_abook_detail);
		tempAbook = (AccountBook) getIntent().getSerializableExtra("accountBook");
		abookId = tempAbook != null ? tempAbook.getId() : getIntent().getStringExtra("abookId");
		accountBook =  AbookDao.getAbookById(abookId);
		// An unknown id closes the screen before any view setup; every later method assumes
		// accountBook is non-null.
		if (accountBook == null){
			finish();
			return;
		}else {
			// Opening a type 0 entry clears the receivable unread mark; any other type clears the
			// payable one. Each also records the current time.
			if (accountBook.getType() == 0){
				RedMark.setAccountIn(false);
				RedMark.setAccountInDate(CalendarUtils.getCurrentTime());
			}else {
				RedMark.setAccountOut(false);
				RedMark.setAccountOutDate(CalendarUtils.getCurrentTime());
			}
		}

		// initHead and initView read accountBook, so they must run after the null check; initData
		// then fills the views that initView looked up.
		initHead();
		initView();
		initData();
		registeRefreshReceiver();
		registerReceiver();
	}

	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_back);

		if (accountBook.getType() == 0){
			tv_head_middle.setText(R.string.text_receivable);
			OperationLogApi.AddLog("查看应收帐详情",null);
		}
		else {
			tv_head_middle.setText(R.string.text_payable);
			OperationLogApi.AddLog("查看应付帐详情",null);
		}

		btn_head_right.setText(R.string.modify_customer);
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
		// The edit button is hidden for an entry already marked received (getToAccount() == 1) or
		// an arrears bill; initView also hides it without "E" authority.
		if (accountBook.getToAccount() == 1 || accountBook.isArrearsBill()){
			btn_head_right.setVisibility(View.GONE);
		}

	}

	private void initView() {
		sl_content = (ScrollView) findViewById(R.id.sl_content);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_about_house_type = (TextView) findViewById(R.id.tv_about_house_type);
		tv_about_house = (TextView) findViewById(R.id.tv_about_house);
		tv_date_type = (TextView) findViewById(R.id.tv_date_type);
		tv_pay_date = (TextView) findViewById(R.id.tv_pay_date);
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		tv_pay_periods = (TextView) findViewById(R.id.tv_pay_periods);
		tv_remark = (TextView) findViewById(R.id.tv_remark);

		tv_line = (TextView) findViewById(R.id.tv_line);
		ll_pay_periods = (LinearLayout) findViewById(R.id.ll_pay_periods);

		bottomView = (AbookBottomView) findViewById(R.id.view_bottom);
		if (accountBook.getType() == 0){
			if (!AuthorityUtil.haveAuthority("AccountBookIn", "E")){
				btn_head_right.setVisibility(View.GONE);
			}
		}else {
			if (!AuthorityUtil.haveAuthority("AccountBookOut", "E")){
				btn_head_right.setVisibility(View.GONE);
			}
		}
		initBottomView();

		initBillSend();
	}

	/**
	 * Also called again after an edit returns. For example, house "A", room "101" and tenant "Li"
	 * give "A-101-Li"; an empty room name gives "A-Li".
	 */
	private void initData() {
		tv_account.setText(accountBook.getMoney());
		tv_reason.setText(accountBook.getReason());
		String about = accountBook.getHouseName();
		if (!TextUtils.isEmpty(accountBook.getRoomName())){
			about = about + "-" + accountBook.getRoomName();
		}
		if (!TextUtils.isEmpty(accountBook.getTenantName())){
			about = about + "-" + accountBook.getTenantName();
		}
		tv_about_house.setText(about);
		tv_pay_date.setText(accountBook.getPayDate(0));
		// A negative alert day means no alert, zero means the same day, and a positive value
		// counts days ahead. For example, day 2, hour 9, minute 30 gives "提前2天 9时30分 提醒".
		if (accountBook.getAlertDay() < 0){
			tv_alert.setText("未设置");
		}else if (accountBook.getAlertDay() == 0){
			tv_alert.setText("当天"+accountBook.getAlertHour()+"时"+accountBook.getAlertMinute()+"分 提醒");
		}else {
			tv_alert.setText("提前"+accountBook.getAlertDay() +"天 " + accountBook.getAlertHour()+"时"+accountBook.getAlertMinute()+"分 提醒");
		}

		tv_pay_periods.setText(accountBook.getPayPeriodsNumber()+accountBook.getPayPeriodsUnit());
		tv_remark.setText(accountBook.getRemark());
		tv_date_type.setText(accountBook.getType() == 0 ? R.string.text_abook_receivable_date : R.string.text_abook_pay_date);

		// Non-repeating entries (repeat 0) hide the period row and its divider line.
		if (accountBook.getRepeat() == 0){
			ll_pay_periods.setVisibility(View.GONE);
			tv_line.setVisibility(View.GONE);
		}else {
			ll_pay_periods.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.VISIBLE);
		}
	}


	private void initBottomView() {
		bottomView.showOperation(accountBook);
		// billSendPopup is still null here, but this listener only runs on a later click, after
		// initBillSend has created it.
		bottomView.addBottomClickListener(id -> {
			switch (id){
				case R.id.tv_toaccount:
					actionToAccount();
					break;
				case R.id.tv_send:
					billSendPopup.showPopupWindow();
					break;
				case R.id.tv_print:
					actionPrint();
					break;
				case R.id.tv_more:
					createMoreOpView();
					break;
			}
		});
	}


	private void initBillSend() {
		if (wsm == null){
			wsm = WeixinShareManager.getInstance(mContext);
		}
		if (alipayShareManager == null){
			alipayShareManager = AlipayShareManager.getInstance(mContext);
		}

		billSendPopup = new BillSendPopup(mContext);

		billSendPopup.setTitle("发送方式");
		// The SMS option is always hidden; the WJZ option needs a tenant name.
		billSendPopup.hideSms();
		if (TextUtils.isEmpty(accountBook.getTenantName())){
			billSendPopup.hideWjz();
		}
		billSendPopup.addSendClickListener(id -> {
			switch (id){
				case R.id.tv_bill_sendwjz:
					sendWJZ();
					break;
				case R.id.tv_bill_sendQQ:
					// QQ only checks the permission and does not request it; without it, the user
					// just gets a toast.
					if (PermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						sendBillImgByType(2);
					}else {
						Tools.Toast_S("请开启手机存储权限");
					}

					break;
				case R.id.tv_bill_sendWx:
					// Config.getBillTxtSend picks text or image. The WeChat image path asks for
					// permission and sends from Receiver once the broadcast arrives. Alipay images
					// are sent with no permission check.
					if (Config.getBillTxtSend()){
						sendwxByTxt();
					}else {
						isReadStorage = true;
						PermissionUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE,SEND_BILL_IMAGE);
					}
					break;
				case R.id.tv_bill_sendZfb:
					if (Config.getBillTxtSend()){
						sendZfbByTxt();
					}else {
						sendBillImgByType(1);
					}
					break;
			}
		});
	}

	/**
	 * Written on the worker thread before the message is posted and read by the handler for
	 * send_wjz. It is set only on SUCCESS, which is also the only case in which the handler reads
	 * it.
	 */
	BillApi.bathcSendResult sendResult;
	private void sendWJZ() {
		showProcessDialog("请稍后");
		new Thread(() -> {
			AppApi.AppApiResponse response = AbookApi.sendBatch(accountBook.getId());
            // On success, only the first parsed result is kept, and the entry is saved locally as
            // sent. The response is posted whether or not the call succeeded.
            if ("SUCCESS".equals(response.resultCode)) {
                sendResult = BillApi.parseSendBatch(response.content.toString()).get(0);
                accountBook.setBillSent(1);  //把账单设置为已发送
                AbookDao.update(accountBook);
            }
			Message message = handler.obtainMessage(send_wjz);
			message.obj = response;
			handler.sendMessage(message);
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();

			break;
		case R.id.btn_head_right:
			Intent intent = new Intent(AbookDetailActivity.this, AbookRecordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("accountBook", accountBook);
			intent.putExtras(bundle);
			// Request code 1: onActivityResult reloads the entry from the database and refreshes
			// the views.
			startActivityForResult(intent,1);
			break;
		default:
			break;
		}
	}


	private void actionToAccount() {
		Intent intent = new Intent(AbookDetailActivity.this,
				BillToAccountActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("accountBook", accountBook);
		intent.putExtras(bundle);
		// Request code 2: the returned entry replaces accountBook, and toAccountNewAbook then
		// submits it.
		startActivityForResult(intent,2);
	}

	private static final int ADD_PROPERTY = 2;
	private void toAccountNewAbook(){
		showProcessDialog(null);
		// Builds the follow-up entry from the current one; it may be null, which the success
		// branch checks for.
		AccountBook newAbook = AbookUtils.getNewAbook(accountBook);
		new Thread(()-> {
			String versionJson = SynchroDataDao.getVersionByModelId(101);
			AppApi.AppApiResponse response = AbookApi.abookToAccount(accountBook,newAbook,versionJson);
			if ("SUCCESS".equals(response.resultCode)) {
				String payMoneyStr = AppUtils.doble2Str2(accountBook.getPayMoney());
				// The shown amount becomes the paid amount and keeps a leading minus sign. For
				// example, money "-500" with payMoney 300 becomes "-" plus the formatted 300.
				accountBook.setMoney(accountBook.getMoney().contains("-") ? "-"+payMoneyStr:payMoneyStr);
				if (newAbook != null){
					// Server-assigned ids replace the local ones: FeeId for the new entry and
					// ArrearBill_FeeId for the arrears entry.
					newAbook.setId(AppUtils.getStrByJson(response.content,"FeeId"));
				}
				if (accountBook.getArrearBook() != null){
					accountBook.getArrearBook().setId(AppUtils.getStrByJson(response.content,"ArrearBill_FeeId"));
				}
				if(!AbookDao.toAccount(accountBook, newAbook)){
					// A local save failure overrides the server's SUCCESS, so the handler reports
					// an error instead of finishing.
					response.resultCode = "DbException";
				}else{
					// Only types 0 (income) and 2 (expend) remember their receipt path; other
					// types skip it.
					if (accountBook.getType() == 0 ){
						Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "income");
					}else if (accountBook.getType() == 2){
						Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "expend");
					}
				}
			}
			Message message = handler.obtainMessage(ADD_PROPERTY);
			message.obj = response;
			handler.sendMessage(message);
		}).start();
	}


	/**
	 * 蓝牙打印摘要
	 */
	private void actionPrint() {
		// The printed flag is saved on a separate thread, and the print screen starts without
		// waiting for it.
		new Thread(() -> {
            accountBook.setPrintStatus(1);  //把账单设置为已打印
            AbookDao.update(accountBook);
        }).start();

		String title = getString(accountBook.getType() == 0 ?  R.string.text_receivable :  R.string.text_payable);
		Intent intent = new Intent(mContext, BillBatchPrintActivity.class);
		intent.putExtra("Message", PrintUtils.getPrintAbookStr(mContext,accountBook,null,title,true));
		intent.putExtra("messageTitle", "");
		startActivity(intent);
		OperationLogApi.AddLog("蓝牙打印",null);
	}

	/**
	 * 更多操作列表
	 */
	private void createMoreOpView() {
		if (simpleMoreOpView == null) {
			simpleMoreOpView = new SimpleMoreOpView(mContext);
		}
		simpleMoreOpView.showPopupWindow(bottomView);
		// A listener is added on every open of the popup, which is cached after the first open.
		simpleMoreOpView.addViewClickListener(id -> {
			switch (id){
				case R.id.tv_delete:
					showDelDialog();
					simpleMoreOpView.dismiss();
					break;
			}
		});
	}

	private static final int DEL_PROPERTY_QUICK = 3;

	/**
	 * 显示删除对话框
	 */
	private void showDelDialog() {
		// Passes the handler and DEL_PROPERTY_QUICK, so a successful delete reaches the handler's
		// broadcast-and-finish branch.
		AbookUtils.delABookDOp(this,mContext,accountBook,handler,DEL_PROPERTY_QUICK);
	}

	private void sendBillImgByType(int type){
		String title = getString(accountBook.getType() == 0 ?  R.string.text_receivable :  R.string.text_payable);
		// The progress dialog stays open until onActivityResult gets SEND_BILL_IMAGE with
		// RESULT_OK. Callers pass type 0 for WeChat, 1 for Alipay and 2 for QQ.
		showProcessDialog("账单生成中...");
		Intent intent = new Intent(mContext, AbookImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("accountBook", accountBook);
		bundle.putSerializable("title", title);
		intent.putExtra("sendType", type);
		intent.putExtras(bundle);
		startActivityForResult(intent,SEND_BILL_IMAGE);
	}

	/**
	 * 发送微信文本账单
	 */
	private void sendwxByTxt() {
		// Text shares use the same PrintUtils formatter as printing, but with the title "流水"
		// instead of receivable or payable.
		wsm.shareByWeixin(wsm.new ShareContentText(PrintUtils.getPrintAbookStr(mContext,accountBook,null,"流水",true)), 0);
	}

	/**
	 * 发送支付宝文本账单
	 */
	private void sendZfbByTxt() {
		alipayShareManager.shareByAlipay(alipayShareManager.new ShareContentText(PrintUtils.getPrintAbookStr(mContext,accountBook,null,"流水",true)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so a cancelled image send leaves the
		// progress dialog open.
		if (resultCode == RESULT_OK){//如果resultCode==-1,说明信息有被修改，否则不需处理
			switch (requestCode) {
				case 1://修改成功后
					accountBook = AbookDao.getAbookById(accountBook.getId());
					initData();
					break;
				case 2://到账信息返回
					// Expects data to carry an "accountBook" extra; the returned copy replaces the
					// loaded entry before submission.
					accountBook = (AccountBook) data.getSerializableExtra("accountBook");
					toAccountNewAbook();
					break;
				case SEND_BILL_IMAGE:
					closeProcessDialog();
					break;

				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every message, success or failure; failures go to
			// handleError.
			closeProcessDialog();
			AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)){
				switch (msg.what) {
					case ADD_PROPERTY:
						Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate");
						Bundle bundle = new Bundle();
						bundle.putSerializable("tempABook",accountBook);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						Tools.Toast_S("到账成功");
						break;
					case DEL_PROPERTY_QUICK:
						sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete");
						break;
					case send_wjz:
						// A send returns early, so the screen stays open whether the server-side
						// send succeeded or not.
						if ("SUCCESS".equals(sendResult.Status)){
							Tools.Toast_S("发送成功");
						}else {
							DialogUtils.showIKnowDialog(mContext,getString(R.string.text_bill_send_fail), sendResult.Msg);
						}
						return;
				}
				// ADD_PROPERTY and DEL_PROPERTY_QUICK reach this point, so after their broadcast
				// the caller gets RESULT_OK and the screen closes.
				AbookDetailActivity.this.setResult(RESULT_OK);
				AbookDetailActivity.this.finish();
            }else {
                handleError(res);
            }

		}
	};


	Receiver receiver = null;
	private void registerReceiver() {
		receiver = new Receiver();
		// Registered through the BaseActivity helper for the single storage action that Receiver
		// handles.
		super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE");
	}
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
					if (isReadStorage) {
						// Resetting the flag after the send means a repeated broadcast does not
						// send the image twice.
						sendBillImgByType(0);
						OperationLogApi.AddLog("发送微信图片账单",null);
						isReadStorage = false;
					}
					break;
			}
		}

	}

}
