/*
 * Lists unpaid bills in two tabs, one grouped by rent day and one by property, and runs batch
 * operations on them. The header button opens a popup menu that sets editType. Send, print and
 * post-to-account switch the current tab into selection mode and show a bottom action bar. Late
 * fee and rounding open their own screens straight away. Each fragment reports its selection into
 * the static bills list, which the action bar then acts on. A broadcast receiver leaves selection
 * mode after printing or posting and posts single bills by loading customer, room, house and fee
 * data on a worker thread.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillOpBaseActivity;
import brivario.project.rentalhouse.app.activity.quick.bill.BillBatchToAccountActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.fragment.index.BaseBillUnCollectFragment;
import brivario.project.rentalhouse.app.fragment.index.BillUnCollectByDateFragment;
import brivario.project.rentalhouse.app.fragment.index.BillUnCollectByHouseFragment;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.BillBatchOpView;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;
import brivario.project.rentalhouse.app.widgets.popupWindow.UnCollectBillFilterView;
import brivario.project.rentalhouse.app.widgets.popupWindow.UnCollectBillHelpView;

public class BillUnCollectActivity extends BillOpBaseActivity {

	private Context mContext;
	private LinearLayout ll_top,ll_loading,ll_send,ll_content;
	private TabLayout mTabLayout ;
	private CustomViewPager vp_show;
	private TextView tv_send;
	/**
	 * Tab titles, in the same order as the fragments added to mFragments in initView.
	 */
	private String[] titles = new String[]{"按收租日","按房产"};	// 标题
	private List<Fragment> mFragments = new ArrayList<>();	// 界面集合
	private FragmentAdapter mAdapter;	// Adapter
	private BaseBillUnCollectFragment billUByDFragment,billUByHFragment;
	private ImageView iv_filter;
	/**
	 * Index of the visible page, used to choose which fragment gets edit mode and whose bills are
	 * rounded.
	 */
	private int billGroupType = 0;	//  0:按收租日,1:按房产
	private int editType;	// 0:无,1:再次发送,2:批量打印,3:生成滞纳金,4:上账,5:生成抹零
	/**
	 * Indexed by editType-1, so editType 4 reads opStr[3], head_title_bill_toacount; slots 3 and 5
	 * hold 0 because late fee and rounding never stay in edit mode.
	 */
	private int[] opStr = {R.string.text_send,R.string.text_print,0,R.string.head_title_bill_toacount,0};
	private int[] opIcon = {R.drawable.bill_send_icon_selector,R.drawable.bill_print,0,R.drawable.icon_batch_toaccount_blue,0};
	/**
	 * Shared by the header views, the filter icon and the bottom action bar; each is told apart by
	 * view id.
	 */
	View.OnClickListener onClickListener = view->{
		switch (view.getId()){
			case R.id.btn_head_right:	// 编辑
				if(AppUtils.isFastDoubleClick()){
					return;
				}
				if(editType == 0){	// 无菜单状态
					showMenu();
				}else if(editType == 1 || editType == 2 || editType == 4){	// 再次发送、批量打印、批量上账
					editType = 0;
					changeMenu();
				}

				break;
			case R.id.iv_filter:
				showFilter();
				break;
			case R.id.ll_head_left:
				finish();
				break;
			case R.id.ll_send:	// 发送按钮
				if(AppUtils.isFastDoubleClick()){
					return;
				}
				// Checks the selection most recently reported by a fragment listener, not the
				// fragment's own list.
				if(bills.size() == 0){
					Tools.Toast_S("请选择账单！");
					return;
				}
				switch (editType){
					case 1:	// 再次发送
						actionBillSend();
						break;
					case 2:	// 打印
						actionBillPrint();
						break;
					case 4:	// 批量上账
						actionBatchBillToAccount();
						break;
				}
				break;
			case R.id.tv_head_right:	// 帮助说明
				showHelp();
				break;
		}
	};
	/**
	 * Public and static, so it is shared across instances; the fragment listeners replace the
	 * reference, changeMenu clears it, and onDestroy swaps in a new empty list.
	 */
	public static List<Bill> bills = new ArrayList<Bill>();;	// 当前选择框的账单
	/**
	 * Filled during a batch send with bills whose returned status is not SUCCESS, and cleared at
	 * the start of each send.
	 */
	public static List<Bill> sendErrorBills = new ArrayList<>();	// 发送失败的账单
	UnCollectBillFilterView filterView;
	UnCollectBillHelpView helpView;
	private List<FilterInfo> billTypes = new ArrayList<>();	// 账单类型
	private List<FilterInfo> status = new ArrayList<>();	// 账单状态

	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		// initHead must run before initView, since the fragment listeners write to tv_head_middle
		// set up by the base header.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_uncollected);
		mContext = this;
		initHead();
		initView();
		registeReceiver();
	}
	@Override
	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_shortcut);
		Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_uncollect_help);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_head_right.setCompoundDrawables(drawable,null,null,null);
		tv_head_right.setVisibility(View.VISIBLE);

		setRightIcon();
		tv_head_middle.setText(R.string.text_uncollectedbill);

		ll_head_left.setOnClickListener(onClickListener);
		tv_head_right.setOnClickListener(onClickListener);
		btn_head_right.setOnClickListener(onClickListener);
	}

	/**
	 * Restores the batch-operation icon and clears the cancel text; used at start-up and when
	 * leaving edit mode.
	 */
	private void setRightIcon(){
		Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_batch_operation);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_head_right.setCompoundDrawables(drawable,null,null,null);
		btn_head_right.setText("");
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_top = (LinearLayout) findViewById(R.id.ll_top);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		iv_filter = (ImageView) findViewById(R.id.iv_filter);
		mTabLayout = (TabLayout) findViewById(R.id.table_layout);
		tv_send = (TextView) findViewById(R.id.tv_send);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);

		billUByDFragment = new BillUnCollectByDateFragment();
		billUByHFragment = new BillUnCollectByHouseFragment();
		mFragments.add(billUByDFragment);
		mFragments.add(billUByHFragment);
		
		vp_show = (CustomViewPager) findViewById(R.id.vp_show);
		mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
		vp_show.setAdapter(mAdapter);
		// Swiping is off, so the page changes only through tab taps.
		vp_show.setPagingEnabled(false);
		mTabLayout.setupWithViewPager(vp_show);

		vp_show.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled (final int position, final float positionOffset, final int positionOffsetPixels) {
				// Set from onPageScrolled; once a tab switch settles, position equals the selected
				// page.
				billGroupType = position;
			}

			@Override
			public void onPageSelected (final int position) {

			}

			@Override
			public void onPageScrollStateChanged (final int state) {

			}
		});

		// The latest report from either fragment wins: it replaces the shared list and shows the
		// count in the title, for example 已选3账单 for three bills.
		billUByDFragment.addBillSelectListenter(bills->{
			BillUnCollectActivity.bills = bills;
			tv_head_middle.setText("已选"+bills.size()+"账单");
		});
		billUByHFragment.addBillSelectListenter(bills ->{
			BillUnCollectActivity.bills = bills;
			tv_head_middle.setText("已选"+bills.size()+"账单");
		});
		ll_send.setOnClickListener(onClickListener);
		iv_filter.setOnClickListener(onClickListener);
	}

	private BillBatchOpView bv_op;
	private void showMenu() {
		// Created once and reused, so the id-to-editType listener is attached only once.
		if(bv_op == null){
			bv_op = new BillBatchOpView(mContext);
			bv_op.addViewClickListener(id->{
				switch (id){
					case R.id.tv_bill_batch_send:	// 再次发送
						editType = 1;
						break;
					case R.id.tv_bill_batch_print:	// 打印
						editType = 2;
						break;
					case R.id.tv_bill_batch_late_fee:	// 生成滞纳金
						editType = 3;
						break;
					case R.id.tv_bill_batch_toaccount:	// 上账
						editType = 4;
						break;
					case R.id.tv_bill_batch_rounded:	// 生成抹零
						editType = 5;
						break;
				}
				bv_op.dismiss();
				// Types 1, 2 and 4 enter selection mode; 3 and 5 act at once and reset editType to
				// 0, so the next header tap opens the menu again.
				if(editType == 1 || editType == 2 || editType == 4){	// 再次发送、批量打印、批量上账  需要显示编辑了
					changeMenu();
				}else{
					if(editType == 3){	// 生成滞纳金
						actionCalcLateFee();
					}else{	// 抹零
						actionCalcRounded();
					}
					editType = 0;
				}

			});
		}
		bv_op.showPopupWindow(btn_head_right);
	}

	/**
	 * 切换菜单按钮的显示的内容
	 */
	private void changeMenu(){
		// Entering edit mode swaps the icon for cancel text. Leaving it restores the title and
		// icon and empties the selection.
		if(editType > 0){
			btn_head_right.setText(R.string.text_bill_batch_print_select_cancel);
			btn_head_right.setCompoundDrawables(null,null,null,null);
		}else{
			tv_head_middle.setText(R.string.text_uncollectedbill);
			setRightIcon();
			bills.clear();
		}
		startAnimator();
		// 设置选择类型
		if(billGroupType == 0){
			billUByDFragment.setEditType(editType);
		}else{
			billUByHFragment.setEditType(editType);
		}
	}

	public void startAnimator(){
		// All three views shift by the tab bar height, and the top bar is hidden while editing, so
		// the action bar slides up in its place.
		AnimatorUtils.AlphaTranslationTopView(ll_top, editType > 0? AnimatorUtils.AnimationUp:AnimatorUtils.AnimationDown,mTabLayout.getHeight());

		AnimatorUtils.TranslationY(vp_show,editType > 0? AnimatorUtils.AnimationUp:AnimatorUtils.AnimationDown,mTabLayout.getHeight());
		AnimatorUtils.TranslationY(ll_send,
				editType > 0? AnimatorUtils.AnimationUp:AnimatorUtils.AnimationDown,mTabLayout.getHeight());
		ll_top.setVisibility(editType == 0?View.VISIBLE:View.INVISIBLE);
		if(editType == 0){
			return;
		}
		// Only editType 1, 2 or 4 reaches here, so the array slots read are never the zero
		// entries.
		tv_send.setText(getString(opStr[editType-1]));
		Drawable drawable = CommonUtils.getDrawable(opIcon[editType-1]);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_send.setCompoundDrawables(drawable,null,null,null);
	}



	private void actionCalcLateFee(){
		startActivity(CalcLateFeeActivity.class);
	}
	/**
	 * Works on the whole bill list of the visible tab, not the checked selection.
	 */
	private void actionCalcRounded(){
		List<Bill> roundedBills = new ArrayList<>();
		List<Bill> bills;
		if(billGroupType == 0){
			bills = billUByDFragment.bills;
		}else{
			bills = billUByHFragment.bills;
		}
		// With no unpaid bills in the tab, the toast is shown and no screen is opened.
		if(bills.size() == 0){
			Tools.Toast_S("无未收账单");
			return;
		}
		for (Bill bill:bills) {
			// Skips account-book bills and bills whose node id is 0, then keeps those whose
			// strRemainder2Str result for total minus round money, with divisor 1 at two places,
			// parses to non-zero.
			if(!bill.isAccountAbook && bill.getNodeId() != 0){
				if(StringUtils.toDouble(AccountUtils.strRemainder2Str(""+(bill.getTotalMeoney() - bill.getRoundMoney()),"1",2)) != 0){
					roundedBills.add(bill);
				}
			}
		}
		Bundle bundle = new Bundle();
		// The cast holds because ArrayList implements Serializable.
		bundle.putSerializable("roundedBills", (Serializable) roundedBills);
		startActivity(CalcRoundedActivity.class,bundle);
	}

	/**
	 * 显示帮助
	 */
	private void showHelp(){
		if(helpView == null){
			helpView = new UnCollectBillHelpView(mContext);
		}

		helpView.showPopupWindow();
		// The dismiss listener is attached again on every show; it only closes the popup.
		helpView.addViewClickListener(view->{
			helpView.dismiss();
		});
	}
	/**
	 * 显示账单筛选
	 */
	private void showFilter(){
		if(filterView == null){
			filterView = new UnCollectBillFilterView(mContext);
		}
		// Passes in the current choices so the popup shows the previous filter.
		filterView.setFilters(billTypes,status);

		filterView.showPopupWindow(mTabLayout);
		filterView.addCloseClickListener(view->{
			// 关闭关闭筛选列表
			billTypes = filterView.getTypes();
			status = filterView.getStatus();
			filterView.dismiss();
			// 刷新账单
			billUByDFragment.setFilters(billTypes,status);
			billUByHFragment.setFilters(billTypes,status);
			billUByDFragment.loadBills();
			billUByHFragment.loadBills();
			// 修改筛选按钮状态
			iv_filter.setBackground(CommonUtils.getDrawable(
					(billTypes.size() > 0 || status.size() > 0)?R.drawable.ic_filter_blue1:R.drawable.ic_filter_blue));
		});
	}

	private void actionBillSend(){
		showProcessDialog(null);
		sendErrorBills.clear();
    	// Network and database work run off the UI thread; the result reaches the UI through the
    	// handler as message 4.
    	new Thread(()->{
			String versionId = SynchroDataDao.getVersionByModelId(501);
			AppApi.AppApiResponse appApiResponse = BillApi.sendBatch(bills,versionId);
			List<BillApi.bathcSendResult> list = new ArrayList<>();
			if("SUCCESS".equals(appApiResponse.resultCode)){
				String result = appApiResponse.content.toString();
				list = BillApi.parseSendBatch(result);
				// 保存账单状态
				for (int i=0;i<list.size();i++) {
					BillApi.bathcSendResult res = list.get(i);
					Bill bill = bills.get(i);
					bill.sendResult = res.Status;
					bill.sendResultMsg = res.Msg;
					bill.sendStatus = 1;
					if(!"SUCCESS".equals(res.Status)){
						sendErrorBills.add(bill);
					}
				}
				// A failed local save turns a successful response into an error, so the handler
				// shows it through handleError.
				if(!BillDao.updateSendStatus(bills,list)){
					appApiResponse.resultCode = "DbException";
				}
			}
			Message msg = handler.obtainMessage(4);
			msg.obj = appApiResponse;
			// arg1 is 1 only when no bill failed.
			msg.arg1 = sendErrorBills.size() == 0?1:0;
			handler.sendMessage(msg);
		}).start();
	}

	/**
	 * Created on the UI thread while the activity is built, so handleMessage can touch views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage (final Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse)msg.obj;
			if("SUCCESS".equals(appApiResponse.resultCode)){
				if(msg.what == 4){	// 批量发送
					if(msg.arg1 == 1){	// 全部成功
						Tools.Toast_S("发送成功");
					}else{
						// When any bill failed, the result screen opens instead of the success
						// toast.
						Intent intent = new Intent(mContext,billUncollectedSendResultActivtiy.class);
						startActivity(intent);
					}
					editType = 0;
					changeMenu();
					// bv_op is set here, because sending is only reachable after choosing from the
					// menu.
					bv_op.dismiss();
				}
			}else{
				handleError(appApiResponse);
			}
		}
	};
	private void actionBillPrint(){
		OperationLogApi.AddLog("批量打印", null);
		Intent intent = new Intent(mContext,BillBatchPrintActivity.class);
		startActivity(intent);
	}

	private void actionBatchBillToAccount(){startActivity(BillBatchToAccountActivity.class);}
	/**
	 * bill, customer, room, house and the other fields written here are shared state inherited
	 * from BillOpBaseActivity; data loads on a worker thread and UI steps return through
	 * runOnUiThread.
	 */
	private void toAccountOp(){
		// A bill that is not an account-book bill and has no customer has nothing to load, so posting is skipped.
		if (!bill.isAccountAbook && bill.customer == null){
			return;
		}
		new Thread(()->{
			if(!bill.isAccountAbook){	// 不是抄表账单
				customer = CustomerDao.getById(bill.customer.getId());
				room = RoomDao.getById(customer.getRoomId());
				house = HouseDao.getById(room.getHouseId());
				bill.setCustomerId(customer.getId());
				bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(),customer);
				if(bill.getBillType() == 2){
					// Counts the customer's other unposted bills by subtracting this one, so 3
					// unposted bills give notAccountNum 2.
					notAccountNum = BillDao.getNotAccountBillCount(customer.getId()) - 1L;
					runOnUiThread(()->checkNotAccountBillCount());
				}else{
					// For bill types other than 2, rent data and the clearing bill are loaded
					// before actionToAccount runs.
					rentIPList = CustomerDao.getRentIPList(customer.getId());
					cleanBill = BillDao.getClearBill(customer.getId());
					bill.group = null;
					runOnUiThread(()->actionToAccount());
				}
			}else{	// 抄表总单上账
				// Account-book bills are loaded by the bill id and posted through abookToAccount.
				AccountBook ab = AbookDao.getAbookById(bill.getId());
				runOnUiThread(()->abookToAccount(ab));
			}
		}).start();
	}
	
	/**
	 * 显示弹出框,等布局完成后居中显示
	 */
	@Override
    public void showPopWindow(){
		super.showPopWindow();
		// Waits for layout so ll_content has a size before centring the popup; removing the
		// listener first makes it fire only once.
		ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				commonPopupWindow.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
			}
		});
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null means registeReceiver never ran, so there is nothing to unregister.
		if(receiver != null){
			super.unregisterReceiver(receiver);
		}
		// Resets the shared selection so the next time this screen opens it starts empty.
		bills = new ArrayList<>();
	}

	Receiver receiver = null;
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each case string must match an action registered in registeReceiver, or the
			// broadcast is never delivered.
			switch (intent.getAction()) {
				case "brivario.project.rentalhouse.app.common.Constants.BillPrint":	// 打印后发广播
				case "brivario.project.rentalhouse.app.common.Constants.BillToAccount":	// 账单上账成功后，发广播
					editType = 0;
					changeMenu();
					break;
				case "brivario.project.rentalhouse.app.common.Constants.BillToAccountOp":	// 快捷操作账单上账
					// Stores the bill from the broadcast in the shared field that toAccountOp
					// reads.
					bill = (Bill) intent.getSerializableExtra("bill");
					toAccountOp();
					break;
				case "brivario.project.rentalhouse.app.common.Constants.CustomerRelet":
					closePopView();
					break;
			}
		}
	}

	/**
	 * 注册广播
	 */
	private void registeReceiver(){
		// 注册上账广播
		receiver = new Receiver();
		// Registers the four actions handled in Receiver.onReceive.
		super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.BillToAccountOp",
				"brivario.project.rentalhouse.app.common.Constants.BillPrint",
				"brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
				"brivario.project.rentalhouse.app.common.Constants.BillToAccount");
	}
}
