/*
 * Creates a new rent bill for one customer, or edits an existing one, and saves it through the
 * bill API and then the local database. onCreate reads the house, room, customer id, optional bill
 * id and category from the intent. initData then works on a background thread and picks one
 * source: fee templates, the customer's earlier bill, or the stored bill being edited. Each source
 * ends in a runOnUiThread block that fills dates, rent, deposit and fee rows, and then enables
 * Save. Every fee row carries a BillFee in its tag, and getBillInfo reads these rows back with
 * validation before addBill or updateBill. The worker thread writes fields such as customer, bill,
 * aboveBill and billFeeList, and the UI step reads them afterwards.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

/**
 * 创建账单界面
 *
 */
public class BillAddActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Kept so the date dialogs in onClick get this activity as their context.
	 */
	private Context mContext;
	
	DecimalLimit2EditText et_bill_rent;             //手动输入的租金
	DecimalLimit2EditText et_bill_get_pledge;       //收到的押金
	DecimalLimit2EditText et_bill_back_pledge;      //退还的押金
	EditText et_bill_remarks;            //备注
	TextView tv_bill_category,tv_bill_title,tv_bill_rentStart,tv_bill_rentENd,tv_bill_clean_day;
	ImageView iv_rentDay;
	LinearLayout ll_bill_type,ll_bill_pay_periods,ll_rent_pledge,ll_bill_rent,ll_bill_get_pledge,ll_bill_back_pledge,ll_bill_clean_day;
	LinearLayout ll_fixedcost,ll_readingcost,ll_deratedcost,ll_changehouse,ll_handcost,ll_rounded,ll_add_fee,ll_add_deratedcost,ll_rounded_item;
	TextView tv_rounded,tv_rounded_delete_releay,tv_line_child1,tv_line_child2;
	ImageView iv_rounded_delete;
	
	/**
	 * isFirstBill is set when the customer has no bills yet, or when the edited bill has type 1.
	 * isClearBill is set only in setRentAndpledge, and only when an existing bill of type 2 is
	 * being edited. It blocks the date pickers, shows the clearing-day row and skips the
	 * date-order check in saveOrUpdate.
	 */
	boolean isFirstBill,isClearBill;         //是否是第一帐单    ture是第一帐单；false不是第一帐单
	House house = null;
	Room room = null;
	/**
	 * Also used as an index into billCategorys at setRentAndpledge, so it must lie inside that
	 * string array. In edit mode createFromBill replaces the intent value with the stored bill's
	 * category.
	 */
	int billCategory = 0;                    //账单类别    0周期账单,1预缴账单,2清算账单
	String[] billCategorys ; 
	Bill bill = null;                        //当前填写的帐单
	Bill aboveBill = null;                   //已存在的帐单(相对上面一个)
	List<FeeTemplate> FeeTempList = null;    //当前房屋费用模板
	/**
	 * toSelectBillFee also replaces this list with the rows currently shown. onActivityResult then
	 * appends the fee the user picked.
	 */
	List<BillFee> billFeeList = null;        //已存在的费用(可能是第一帐单/可能是上一帐单只是操作为创建账单)
	/**
	 * Rebuilt on every getBillInfo call and attached to the bill that is sent to the server.
	 */
	List<BillFee> tempBillFeeList ;
	String customerId ;                      //住户ID
	String billId;                           //若不为空,则为修改帐单,否则为添加帐单
	Customer customer = null;                //当前住户
	/**
	 * The meter-reading row last opened in BillFeeUpdateActivity. The updateBillFee result
	 * refreshes this same view.
	 */
	LinearLayout currUpdateBillFee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_add);
		
		mContext = this;
		house = (House)getIntent().getSerializableExtra("house");
		room = (Room)getIntent().getSerializableExtra("room");
		customerId = getIntent().getStringExtra("customerId");
		billId = getIntent().getStringExtra("billId");
		billCategory = getIntent().getIntExtra("billCategory", 0);
		billCategorys = getResources().getStringArray(R.array.bill_ategory); 
		
		// Without a house or room the screen can't build a title or save. It closes before any
		// view setup touches them.
		if(house==null||room==null){
			finish();
			return;
		}
		
		initHead();
		initView();
		initData();
		this.registeRefreshReceiver();
		
		//点击屏幕关闭可能开了的动画
		findViewById(R.id.sl_content).setOnTouchListener(((View.OnTouchListener) (v, event) ->{
			AnimatorUtils.resetSideDel();
			return false;
    	}));
	}

	@Override
	public void initHead() {
		super.initHead();
		// Save stays disabled until one of the UI fill blocks finishes. This keeps anyone from
		// saving before the customer and fees are loaded.
		this.btn_head_right.setEnabled(false);
		tv_head_left.setText(R.string.head_title_cancel);
		btn_head_right.setText(R.string.head_title_save);
		if(StringUtils.isEmpty(billId))
			tv_head_middle.setText(R.string.head_title_newbill);
		else
			tv_head_middle.setText(R.string.text_bill_update);       //修改账单
		
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
	}
	
	
	public void initView(){
		this.tv_bill_category = (TextView)this.findViewById(R.id.tv_bill_category);
		this.tv_bill_title = (TextView)this.findViewById(R.id.tv_bill_title);
		this.tv_bill_rentStart = (TextView)this.findViewById(R.id.tv_bill_rentStart);
		this.tv_bill_rentENd = (TextView)this.findViewById(R.id.tv_bill_rentENd);
		
		tv_bill_clean_day = (TextView)this.findViewById(R.id.tv_bill_clean_day);
		iv_rentDay = (ImageView)this.findViewById(R.id.iv_rentDay);
		this.et_bill_rent = (DecimalLimit2EditText)this.findViewById(R.id.et_bill_rent);
		this.et_bill_get_pledge = (DecimalLimit2EditText)this.findViewById(R.id.et_bill_get_pledge);
		this.et_bill_back_pledge = (DecimalLimit2EditText)this.findViewById(R.id.et_bill_back_pledge);
		this.et_bill_remarks = (EditText)this.findViewById(R.id.et_bill_remarks);
		
		this.ll_bill_type = (LinearLayout)this.findViewById(R.id.ll_bill_type);
		this.ll_bill_pay_periods = (LinearLayout)this.findViewById(R.id.ll_bill_pay_periods);
		this.ll_rent_pledge = (LinearLayout)this.findViewById(R.id.ll_rent_pledge);
		this.ll_bill_rent = (LinearLayout)this.findViewById(R.id.ll_bill_rent);
		this.ll_bill_get_pledge = (LinearLayout)this.findViewById(R.id.ll_bill_get_pledge);
		this.ll_bill_back_pledge = (LinearLayout)this.findViewById(R.id.ll_bill_back_pledge);
		this.ll_bill_clean_day = (LinearLayout)this.findViewById(R.id.ll_bill_clean_day);
		
		this.ll_fixedcost = (LinearLayout)this.findViewById(R.id.ll_fixedcost);      //固定费用
		this.ll_readingcost = (LinearLayout)this.findViewById(R.id.ll_readingcost);          //抄表费用
		this.ll_deratedcost = (LinearLayout)this.findViewById(R.id.ll_deratedcost);      //调整费用
		this.ll_changehouse = (LinearLayout)this.findViewById(R.id.ll_changehouse);      //换房费用
		this.ll_handcost = (LinearLayout)this.findViewById(R.id.ll_handcost);          //手动费用
		this.ll_rounded = (LinearLayout)this.findViewById(R.id.ll_rounded);
		this.ll_rounded_item = (LinearLayout)this.findViewById(R.id.ll_rounded_item);
		this.tv_rounded = (TextView)this.findViewById(R.id.tv_rounded);
		this.iv_rounded_delete = (ImageView)this.findViewById(R.id.iv_rounded_delete);
		this.tv_rounded_delete_releay = (TextView)this.findViewById(R.id.tv_rounded_delete_releay);
		this.tv_line_child1 = (TextView)this.findViewById(R.id.tv_line_child1);
		this.tv_line_child2 = (TextView)this.findViewById(R.id.tv_line_child2);
		
		this.ll_add_fee = (LinearLayout)this.findViewById(R.id.ll_add_fee);
		this.ll_add_deratedcost = (LinearLayout)this.findViewById(R.id.ll_add_deratedcost);
		
		this.tv_bill_rentStart.setOnClickListener(this);
		this.tv_bill_rentENd.setOnClickListener(this);
		this.ll_add_fee.setOnClickListener(this);
		this.ll_add_deratedcost.setOnClickListener(this);
		this.iv_rounded_delete.setOnClickListener(this);
		this.tv_rounded_delete_releay.setOnClickListener(this);
	}
	
	/**
	 * Does the database reads off the main thread. Choice path: with no billId, a customer with
	 * zero bills gets a first bill from templates. Otherwise the first bill lookup is filtered by
	 * category. If it finds nothing, the customer's last bill is tried, and if that is also null
	 * the templates are used. With a billId, the stored bill is loaded.
	 */
	public void initData(){
		
		Runnable runnable=new Runnable() {
		    @Override
		    public void run() {
		    	// finish is called from the worker thread and the thread returns at once. None of
		    	// the fill methods run, so Save stays disabled.
		    	customer = CustomerDao.getById(customerId);
		    	if(customer==null){
		    		finish();
		    		return;
		    	}
				//若没有传递过来帐单id,则为添加帐单
				if(StringUtils.isEmpty(billId)){  
					//若该住户还没有任何账单,那么这个账单就是第一个账单
					if(BillDao.getBillCount(customerId)==0){
						isFirstBill = true;
						createFromFeeTemplate();  //新建帐单根据费用模板填充
					}else{
						aboveBill = BillDao.getFirstToAccountBillByCustomer(customer,billCategory);     //若有未记账账单,则通过此账单生成当前账单
						if(aboveBill==null){                                          //若无未记账账单,则取最后一条记录账单
							aboveBill = BillDao.getLastToAccountBillByCustomer(customer); 
							if(aboveBill == null)
								createFromFeeTemplate();//新建帐单根据费用模板填充
							else
								createFromAboveBill();//根据其他帐单信息
						}else{
							createFromAboveBill();//根据其他帐单信息
						}
					}
				}else{  //编辑账单,加载账单数据
					createFromBill();
				}		        
		    }
		};																																																								
		//开启线程
		new Thread(runnable).start();
	}

	/**
	 * 新建帐单根据费用模板填充
	 */
	void createFromFeeTemplate(){
		// When the house does not use templates, FeeTempList stays null and the UI step adds no
		// template rows.
		if(house.isUseFeeTemplate())   //房子是否要自动填写费用
			FeeTempList = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
		createFromFeeTemplateUI();
	}
	
	void createFromFeeTemplateUI(){
		// The views must be changed on the main thread. This block runs after the template query
		// on the worker has finished.
		runOnUiThread(() ->{
			String rentStart = customer.getRentalStartDate();
	        tv_bill_rentStart.setText(rentStart);
	        
	        // End date is the start plus one payment period, minus one day. A later bill built
	        // from this one starts the day after this end (see createFromAboveBillUI), so periods
	        // neither overlap nor leave gaps.
	        String rentENd = CalendarUtils.addDay(AppUtils.getDateByCustomer(rentStart, customer,billCategory), -1);//租期加一个周期,然后减一天
	        tv_bill_rentENd.setText(rentENd);
	        et_bill_rent.setText(AppUtils.doble2Str2(customer.getRent())); 
	        // A received deposit is filled in only for the customer's first bill. setRentAndpledge
	        // makes that field read-only in this case.
	        if(isFirstBill)         //如果是第一个账单才有收取住户押金
	        	et_bill_get_pledge.setText(AppUtils.doble2Str2(customer.getDeposit()));  
	        
	        //清算日自动填补(清算账单)
	        if(billCategory == 2){         
	        	// The clearing day falls costAdvanceDays before the period end. For example, 3
	        	// days gives a date three days before the end. A clearing bill charges no rent and
	        	// takes no deposit, so both fields are forced to 0.
	        	tv_bill_clean_day.setText(CalendarUtils.addDay(rentENd, -customer.getCostAdvanceDays()));
	        	et_bill_rent.setText("0");
		        et_bill_get_pledge.setText("0");
	        }
	        
	        //清算账单及周期账单,费用模板填充
	        if((billCategory ==2||billCategory ==0)&&FeeTempList != null && FeeTempList.size() >0){    
	        	FeeUtils.feeListSort(FeeTempList);
				for(FeeTemplate fee:FeeTempList) {
					if(fee.getFeeTempType() == 2)      //手动费用金额清零
						fee.setFeeTempValue(0);
					addItem(fee.ToBillFee());
				}
	        }
	        // Runs after the rows are added, so the visibility of each section matches the final
	        // state of the bill.
	        setRentAndpledge();
	        btn_head_right.setEnabled(true);
		});
	}
	
	/**
	 * 新建帐单根据上一个帐单
	 */
	void createFromAboveBill(){
		// A prepaid bill (category 1) loads no earlier fees. billFeeList stays null and the UI
		// step then adds no fee rows.
		if(billCategory == 1)
			createFromAboveBillUI();
		else{
			this.billFeeList = BillFeeDao.getListByBillId(aboveBill.getId(), customer);
			// Templates are queried only when the earlier bill had no fees. The UI step uses them
			// only in that case.
			if(billFeeList.size() == 0 && billCategory != 1 &&house.isUseFeeTemplate()){   //上一帐单没有费用时使用费用模板
				this.FeeTempList = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
			}
			for(BillFee fee : billFeeList){
				// Clearing the reading date means the copied rows hide their reading-date line
				// (addFeeTempItem shows it only when it is not empty).
				fee.setReadingDate("");
			}
			
			createFromAboveBillUI();
		}	
	}
	
	void createFromAboveBillUI(){
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The new period starts the day after the earlier bill's end date.
            	String rentStart = CalendarUtils.addDay(aboveBill.getRentENd(),1);
    	        tv_bill_rentStart.setText(rentStart);
    	        
    	        String rentENd = CalendarUtils.addDay(AppUtils.getDateByCustomer(rentStart, customer,billCategory), -1); //租期加一个周期,然后减一天
    	        // The default clearing day is advanceDays before the start. For category 2 this
    	        // value is overwritten just below with one based on the end date.
    	        String clearDay = CalendarUtils.addDay(rentStart, -customer.getAdvanceDays());
    	        tv_bill_clean_day.setText(clearDay);
    	        
    	        // When the payment period equals "月", BillUtils.changeFebDate adjusts the computed
    	        // end, using the start and end of the earlier bill as input.
    	        if(customer.getPaymentPeriods().equals("月")){
    	        	rentENd = BillUtils.changeFebDate(rentENd,aboveBill.getRentStart(),aboveBill.getRentENd());
    	        }
    	        tv_bill_rentENd.setText(rentENd);
    	        et_bill_rent.setText(AppUtils.float2Str2(customer.getRent()));
    	        
    	        if(aboveBill.getBillType() == 1)          //上一帐单是第一帐单,租金填当前住户租金
		        	et_bill_rent.setText(AppUtils.float2Str2(customer.getRent()));
    	        
    	        //清算日自动填补(清算账单)
    	        if(billCategory == 2){         
    	        	tv_bill_clean_day.setText(CalendarUtils.addDay(rentENd, -customer.getCostAdvanceDays()));
    	        	et_bill_rent.setText("0");
    		        et_bill_get_pledge.setText("0");
    	        }
    	        
    	        //费用处理(上一帐单有费用用,没有费用去费用模板找)
    	        if(billFeeList != null && billFeeList.size() >0){    
    	        	BillUtils.feeListSort(billFeeList);
        			for(BillFee fee:billFeeList) { 
    					if(fee.getFeeTempType() == 9)      //换房费用不带入新账单
    						continue;
        				if(fee.getFeeTempType() == 2 || fee.getFeeTempType() == 3)
    						fee.setFeeTempValue(0);
    					else if(fee.getFeeTempType() == 1) {  //抄表账单的上期读数默认等于本期读数
    						fee.setFeeTempLastValue(fee.getFeeTempThisValue());
    						fee.setFeeTempValue(0);
    					}
    					addItem(fee);
    				}
    	        }else{
    	        	// Used only when the earlier bill had no fee rows. Manual template fees start
    	        	// at 0, as they do for a first bill.
    	        	if(billCategory != 1 && FeeTempList != null && FeeTempList.size() >0){    
    		        	FeeUtils.feeListSort(FeeTempList);
    		        	for(FeeTemplate fee:FeeTempList) {
        					if(fee.getFeeTempType() == 2)      //手动费用金额清零
        						fee.setFeeTempValue(0);
    						addItem(fee.ToBillFee());
    					}
    		        }
    	        }
    	        setRentAndpledge();
    	        btn_head_right.setEnabled(true);
            }
        });
	}
	
	/**
	 * Runs on the worker thread. The stored bill decides isFirstBill and billCategory, so the
	 * intent category does not count when editing.
	 */
	void createFromBill(){
		bill = BillDao.getBillById(billId);
		isFirstBill = bill.getBillType()==1;
		billCategory = bill.getBillCategory();
        
		this.billFeeList = BillFeeDao.getListByBillId(bill.getId(), customer);
        createCostFromBillUI();
	}
	
	void createCostFromBillUI(){
		runOnUiThread(() ->{
			// The bill's rentDay is shown in the clearing-day field. getBillInfo reads it back
			// from that field only for a clearing bill.
			tv_bill_clean_day.setText(bill.getRentDay()); 
			tv_bill_rentStart.setText(bill.getRentStart());
	        tv_bill_rentENd.setText(bill.getRentENd());
	        et_bill_rent.setText(AppUtils.float2Str2(bill.getRent()));
	        // Both deposit fields get the stored pledge. getBillInfo later picks one by bill type:
	        // the received pledge for type 1, the returned pledge for type 2.
	        et_bill_get_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
	        et_bill_back_pledge.setText(AppUtils.float2Str2(bill.getPledge()));
	        et_bill_remarks.setText(bill.getRemark());
	        
	        if(billFeeList != null && billFeeList.size() >0){
	        	BillUtils.feeListSort(billFeeList);
				for(BillFee fee:billFeeList) 
					addItem(fee);
	        }
			setRentAndpledge();
			btn_head_right.setEnabled(true);
			
			// The rounding row appears only when the bill has a non-zero rounded amount. So the
			// delete action on that row always works on a loaded bill.
			ll_rounded.setVisibility(bill.getRoundMoney()==0?View.GONE:View.VISIBLE);
			tv_rounded.setText(AppUtils.doble2Str2(bill.getRoundMoney()));
		});
	}
	
	/**
	 * Sets the title and which fields show and can be edited, in three cases. When editing, the
	 * bill type decides: type 2 is a clearing bill with only the returned deposit, type 1 has a
	 * read-only received deposit, and the others hide the deposit. Rent is locked in every edit
	 * case. A new first bill shows a read-only deposit. Other new bills hide it.
	 */
	void setRentAndpledge(){
		tv_bill_title.setText(house.getHouseName()+"-"+room.getRoomName()+"-"+customer.getName()+"-账单");
        if(bill != null){             //编辑已存在的帐单
        	if(bill.getBillType() == 2){
        		// isClearBill becomes true only here. A new category-2 bill keeps it false, so its
        		// dates stay editable and its clearing-day row stays hidden.
        		isClearBill = true;
        		tv_bill_title.setText(house.getHouseName()+"-"+room.getRoomName()+"-"+customer.getName()+"-"+"清算账单");
        		tv_bill_category.setVisibility(View.GONE);                    //帐单类型
                ll_bill_rent.setVisibility(View.GONE);                     //当前租金
                ll_bill_get_pledge.setVisibility(View.GONE);               //收取押金    
                tv_line_child2.setVisibility(View.GONE);
                ll_bill_back_pledge.setVisibility(View.VISIBLE);                //退还押金
        	}
        		
        	else if(bill.getBillType() == 1){
        		et_bill_get_pledge.setFocusable(false);     //押金无法输入
    			et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));
        	}else{
        		ll_bill_get_pledge.setVisibility(View.GONE);               //收取押金 	
        		tv_line_child2.setVisibility(View.GONE);
        	}
        	// Rent can't be typed when editing. Changing the dates still rewrites it through
        	// rentCycleCb.
        	et_bill_rent.setEnabled(false);   //租金无法输入
            et_bill_rent.setTextColor(getResources().getColor(R.color.GrayLight2));
        }
        else if(isFirstBill){
        	et_bill_get_pledge.setFocusable(false);     //押金无法输入
			et_bill_get_pledge.setTextColor(getResources().getColor(R.color.GrayLight2));
        }else{
        	ll_bill_get_pledge.setVisibility(View.GONE);            //收取押金 	
        	tv_line_child2.setVisibility(View.GONE);
        }
        
        ll_bill_clean_day.setOnClickListener(this);//清算日
        // The click listener is always attached, but the row is visible only for a clearing bill
        // that is being edited.
        ll_bill_clean_day.setVisibility(isClearBill?LinearLayout.VISIBLE:LinearLayout.GONE);     //只有清算账单显示清算日
        if(!isClearBill){
        	ll_bill_pay_periods.setVisibility(LinearLayout.VISIBLE);     //租期
        	tv_line_child1.setVisibility(LinearLayout.VISIBLE); 
        	// The date fields are underlined to show that tapping them opens a date picker.
        	tv_bill_rentStart.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	        tv_bill_rentStart.getPaint().setAntiAlias(true);//抗锯齿
	        tv_bill_rentENd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	        tv_bill_rentENd.getPaint().setAntiAlias(true);//抗锯齿
        }
        
        this.tv_bill_category.setText(billCategorys[billCategory]);
        // Clearing bills hide the whole rent/deposit block. Periodic bills hide only the bill-type
        // row.
        if(billCategory == 2){       //清算帐单,无租金
        	ll_rent_pledge.setVisibility(View.GONE);
        }else if(billCategory == 0){    //周期账单,无租金类型
        	ll_bill_type.setVisibility(View.GONE);
        }
	}
	
	/**
	 * 添加一条项目
	 * @param fee
	 */
	void addItem(BillFee fee){
		if(fee != null && fee.getFeeTempType() != 3){
			if(fee.getFeeTempType() == 2)  //手动费用
				addRowCostItem(fee, ll_handcost);
			else if(fee.getFeeTempType() == 0)  //固定收费
				addRowCostItem(fee, ll_fixedcost);
			else if(fee.getFeeTempType() == 9)  //换房费用
				addRowCostItem(fee, ll_changehouse);
			else  //抄表费用
				addFeeTempItem(fee);
		}else  //调整费用
			addRowCostItem(fee, ll_deratedcost);
	}
	
	/**
	 * 添加有抄表信息的项目
	 * @param fee
	 */
	void addFeeTempItem(final BillFee fee){
		View view = LayoutInflater.from(this).inflate(R.layout.item_bill_feetemp, null);
		final LinearLayout ll_item = view.findViewById(R.id.ll_item);
		final ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
		final TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);
		TextView tv_item_name = view.findViewById(R.id.tv_item_name);
		TextView tv_item_price = view.findViewById(R.id.tv_item_price);
		TextView tv_item_dvalue = view.findViewById(R.id.tv_item_dvalue);
		TextView tv_item_money = view.findViewById(R.id.tv_item_money);
		final TextView tv_item_floorPrice = view.findViewById(R.id.tv_item_floorPrice);
		final TextView tv_reading_date = view.findViewById(R.id.tv_reading_date);
		
		// Deleting takes two steps. The icon slides the row to show a confirm button, and only
		// that button removes the row. It also clears the animator's current-item reference.
		iv_item_delete.setOnClickListener((v) ->{
				AnimatorUtils.startMove(ll_item, tv_delete_releay);
		});
		tv_delete_releay.setOnClickListener((v) ->{
				AnimatorUtils.ll_curr_item = null;
				ll_readingcost.removeView(view);
		});
		
		String feeTempUnit = Config.getFeeTempUnit(fee.getFeeTempUnit());
		tv_item_name.setText(fee.getFeeTempName());
		tv_item_price.setText(AppUtils.doble2Str2(fee.getFeeTempPrice())+feeTempUnit);
		// Usage is this reading minus last reading, followed by the range. For example, last 120
		// and this 150 show 30 with the unit name, then (120-150).
		tv_item_dvalue.setText(AppUtils.doble2Str2(fee.getFeeTempThisValue()-fee.getFeeTempLastValue())+""+fee.getFeeTempUnitName()+"           ("+AppUtils.doble2Str2(fee.getFeeTempLastValue())+"-"+AppUtils.doble2Str2(fee.getFeeTempThisValue())+")");
		tv_item_money.setText(AppUtils.doble2Str2(fee.getFeeTempValue()));
		tv_reading_date.setVisibility((!TextUtils.isEmpty(fee.getReadingDate()))?View.VISIBLE:View.GONE);
		tv_reading_date.setText("抄表日期："+fee.getReadingDate());
		
		// A floor price is shown only when its switch is on and it is positive. If it is above the
		// computed amount, the amount is greyed and shrunk and the floor is emphasised. For
		// example, floor 50 with amount 30 highlights the floor.
		if(fee.isFloorPriceSwitch() && fee.getFloorPrice()>0)
		{
			tv_item_floorPrice.setVisibility(View.VISIBLE);
			tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item)+AppUtils.doble2Str2(fee.getFloorPrice()));
			
			if(fee.getFloorPrice()>fee.getFeeTempValue())
			{
				tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
				tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_12));
				tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
				tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_14));
			}
		}
		
		view.setTag(fee);
		view.setOnClickListener(this);
		ll_readingcost.addView(view);
	}
	
	/**
	 * Builds an editable row with a name and an amount in the given container. The tag holds the
	 * original fee. Typed edits are read back later by getCostItemsFromLayout, which works on a
	 * copy.
	 */
	void addRowCostItem(final BillFee fee, final LinearLayout layout){
		View view = LayoutInflater.from(this).inflate(R.layout.item_cost, null);
		final LinearLayout ll_item = view.findViewById(R.id.ll_item);
		final ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
		final TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);
		EditText tv_item_key = view.findViewById(R.id.tv_item_key);
		DecimalLimit2EditText tv_item_value = view.findViewById(R.id.tv_item_value);
		
		iv_item_delete.setOnClickListener((v) ->{
				AnimatorUtils.startMove(ll_item, tv_delete_releay);
		});
		tv_delete_releay.setOnClickListener((v) ->{
				AnimatorUtils.ll_curr_item = null;
				layout.removeView(view);
		});
		
		if(fee != null){         //编辑
			tv_item_key.setText(fee.getFeeTempName());
			tv_item_value.setText(AppUtils.doble2Str2(fee.getFeeTempValue()));
			// Only adjustment fees (type 3) let the user rename them. Other types keep the name
			// from the template.
			tv_item_key.setEnabled(fee.getFeeTempType() == 3);   //只有调整费用能编辑名称
			view.setTag(fee);
		}else{                  //添加
			// A null fee means the user tapped "add adjustment". The new row is a type-3 BillFee
			// with an empty name and 0.00, and getCostItemsFromLayout rejects it until a name is
			// typed.
			tv_item_key.requestFocus();
			BillFee addFee = new BillFee();
			addFee.setFeeTempType(3);    //调整费用
			tv_item_key.setText("");
			tv_item_value.setText("0.00");
			view.setTag(addFee);
		}
		
		layout.addView(view);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head_left:
			finish();
			break;
		case R.id.btn_head_right:
			saveOrUpdate();
			break;
		case R.id.tv_bill_rentStart://开始日期
			// Clearing bills have fixed dates. For the others, picking a date calls rentCycleCb,
			// which recomputes the rent.
			if(!isClearBill)
				DialogUtils.showDataDialog(mContext, tv_bill_rentStart, R.string.text_startDate, 0,null,null,rentCycleCb);			
			break;
		case R.id.tv_bill_rentENd://结束日期
			if(!isClearBill)
				DialogUtils.showDataDialog(mContext, tv_bill_rentENd, R.string.text_endDate, 0,null,null,rentCycleCb);			
			break;
		case R.id.iv_rounded_delete:
			AnimatorUtils.startMove(ll_rounded_item, tv_rounded_delete_releay);
			break;
		case R.id.tv_rounded_delete_releay://删除抹零金额
			AnimatorUtils.ll_curr_item = null;
			// Reachable only once the rounding row is visible, and that needs a loaded bill with a
			// non-zero rounded amount.
			bill.setRoundMoney(0);
			ll_rounded.setVisibility(View.GONE);
			break;
		case R.id.ll_add_fee:        //添加费用
			toSelectBillFee();
			break;
		case R.id.ll_add_deratedcost:
			addRowCostItem(null, ll_deratedcost);
			break;
		case R.id.ll_bill_clean_day:
			DialogUtils.showDataDialog(mContext, tv_bill_clean_day, R.string.title_activity_clear_bill_date, 0,null,null,null);			
			break;
		case R.id.ll_bill_fee_reading://修改抄表费用
			// Keeps a reference to the row that was clicked, so the result can update this same
			// view and its tag.
			Intent intent= new Intent(this,BillFeeUpdateActivity.class);
			currUpdateBillFee = (LinearLayout)v;
			intent.putExtra("billFee", (BillFee)currUpdateBillFee.getTag());
			intent.putExtra("customer", customer);
			startActivityForResult(intent, updateBillFee);
			break;
		default:
			break;
		}
	}
	
	//租期变更后重新计算租金
	DialogUtils.CallBack rentCycleCb = (o) ->{
			double rent = BillUtils.calculateRent(customer,tv_bill_rentStart.getText().toString(),tv_bill_rentENd.getText().toString());
			et_bill_rent.setText(AppUtils.doble2Str2(rent));
	};
	
	/**
	 * Request codes that onActivityResult uses to tell the fee picker result from the reading-edit
	 * result.
	 */
	public static final int selectFeeTemp = 1;
	public static final int updateBillFee = 2;
	/**
	 * Collects the reading, fixed and manual rows, leaving out adjustment and room-change rows. It
	 * stops if any container fails validation, since that step has already shown a toast. The
	 * result is kept in billFeeList so the picked fee can be merged into it. It is also passed to
	 * the picker as templates.
	 */
	void toSelectBillFee(){
		List<BillFee> fees = new ArrayList<BillFee>();
		List<BillFee> readFees = getCostItemsFromLayout(ll_readingcost);
		if(readFees == null)
			return;
		fees.addAll(readFees);
		List<BillFee> fixdFees = getCostItemsFromLayout(ll_fixedcost);
		if(fixdFees == null)
			return;
		fees.addAll(fixdFees);
		List<BillFee> handFees = getCostItemsFromLayout(ll_handcost);
		if(handFees == null)
			return;
		fees.addAll(handFees);
		
		billFeeList = fees;
		Intent intent= new Intent(this,FeeTempAddActivity.class);
		intent.putExtra("feeTemplates", FeeTemplate.ToFeeTempletList(fees));
		startActivityForResult(intent, selectFeeTemp);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode==RESULT_OK){
			switch (requestCode){
				case selectFeeTemp:
					if(billFeeList==null)
						return;
					BillFee billFee = ((FeeTemplate)data.getSerializableExtra("feeTemplate")).ToBillFee();
					// Only the three containers gathered by toSelectBillFee are rebuilt, from
					// billFeeList plus the new fee, sorted. Adjustment and room-change rows are
					// left as they are.
					ll_readingcost.removeAllViews();    //清空所有费用,在插入进去(保持添加时的顺序排列)
					ll_fixedcost.removeAllViews();
					ll_handcost.removeAllViews();
					billFeeList.add(billFee);
					BillUtils.feeListSort(billFeeList);
					
					for(BillFee fee:billFeeList) 
						this.addItem(fee);
					break;
				case updateBillFee:
					// Refreshes the chosen reading row in place. Unlike addFeeTempItem, both
					// styling branches are set, because the view may still carry the floor-price
					// emphasis from an earlier value.
					BillFee tempFee = (BillFee) data.getSerializableExtra("billFee");
					String feeTempUnit = Config.getFeeTempUnit(tempFee.getFeeTempUnit());
					if(currUpdateBillFee == null)
						break;
					TextView tv_item_name = currUpdateBillFee.findViewById(R.id.tv_item_name);
					TextView tv_item_price = currUpdateBillFee.findViewById(R.id.tv_item_price);
					TextView tv_item_dvalue = currUpdateBillFee.findViewById(R.id.tv_item_dvalue);
					TextView tv_item_money = currUpdateBillFee.findViewById(R.id.tv_item_money);
					TextView tv_item_floorPrice = currUpdateBillFee.findViewById(R.id.tv_item_floorPrice);
					TextView tv_reading_date = currUpdateBillFee.findViewById(R.id.tv_reading_date);
					tv_item_price.setText(AppUtils.doble2Str2(tempFee.getFeeTempPrice())+feeTempUnit);
					tv_item_dvalue.setText(AppUtils.doble2Str2(tempFee.getFeeTempThisValue()-tempFee.getFeeTempLastValue())+""+tempFee.getFeeTempUnitName()+"           ("+AppUtils.doble2Str2(tempFee.getFeeTempLastValue())+"-"+AppUtils.doble2Str2(tempFee.getFeeTempThisValue())+")");
					tv_item_money.setText(AppUtils.doble2Str2(tempFee.getFeeTempValue()));
					tv_reading_date.setVisibility((!TextUtils.isEmpty(tempFee.getReadingDate()))?View.VISIBLE:View.GONE);
					tv_reading_date.setText("抄表日期："+tempFee.getReadingDate());
					
					if(tempFee.isFloorPriceSwitch() && tempFee.getFloorPrice()>0)
					{
						tv_item_floorPrice.setVisibility(View.VISIBLE);
						tv_item_floorPrice.setText(getString(R.string.text_floorPrice_item)+AppUtils.doble2Str2(tempFee.getFloorPrice()));
					}else{
						tv_item_floorPrice.setVisibility(View.GONE);
					}
					if(tempFee.isFloorPriceSwitch() && tempFee.getFloorPrice()>tempFee.getFeeTempValue()){
						tv_item_money.setTextColor(getResources().getColor(R.color.GrayLight2));
						tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_12));
						tv_item_floorPrice.setTextColor(getResources().getColor(R.color.text_item_date_color));
						tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_14));
					}else{
						tv_item_money.setTextColor(getResources().getColor(R.color.text_item_date_color));
						tv_item_money.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_14));
						tv_item_floorPrice.setTextColor(getResources().getColor(R.color.GrayLight2));
						tv_item_floorPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.text_size_12));
					}
					
					// Replacing the tag is what makes getBillInfo save the edited readings, since
					// it reads fee data from the tags.
					currUpdateBillFee.setTag(tempFee);
					
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	Bill bl = null;
	/**
	 * A new bill gets a random UUID, the current time in milliseconds as order number, and type 1
	 * if it is the first bill. An existing bill is changed in place. The rent day comes from the
	 * shown clearing day for a clearing bill, from end minus costAdvanceDays for a new category-2
	 * bill, and from start minus advanceDays otherwise. For example, 5 advance days gives a date
	 * five days before the start.
	 */
	Bill getBillInfo(){
		if(bill == null){
			bl = new Bill();
			bl.setId(UUID.randomUUID().toString());
			bl.setOrderNum(System.currentTimeMillis());
			if(isFirstBill)
				bl.setBillType(1);
			bl.setBillCategory(billCategory);
		}else
			bl = bill;
		
		bl.setCustomerId(customerId);   
		// A category-2 bill always stores rent 0, whatever the hidden rent field holds.
		double rent = bl.getBillCategory()==2?0:AppUtils.str2Float2(et_bill_rent.getEditeText().toString());
        double pledge =AppUtils.str2Float2(et_bill_get_pledge.getEditeText().toString());
        double pledge_back =AppUtils.str2Float2(et_bill_back_pledge.getEditeText().toString());
        bl.setRemark(et_bill_remarks.getText().toString());
		String rentStart = tv_bill_rentStart.getText().toString();
		String rentENd = tv_bill_rentENd.getText().toString();
		bl.setRentStart(rentStart);
		bl.setRentENd(rentENd);
		if(isClearBill)
			bl.setRentDay(tv_bill_clean_day.getText().toString());
		else if(billCategory == 2)
			bl.setRentDay(CalendarUtils.addDay(rentENd, -customer.getCostAdvanceDays()));
		else
			bl.setRentDay(CalendarUtils.addDay(rentStart, -customer.getAdvanceDays()));
		
		// Fees are gathered in a fixed order: reading, fixed, manual, adjustment, room change. The
		// first container that fails validation makes the method return null, and its toast is
		// already shown.
		tempBillFeeList = new ArrayList<BillFee>();
		List<BillFee> readFees = getCostItemsFromLayout(ll_readingcost);
		if(readFees == null)
			return null;
		tempBillFeeList.addAll(readFees);
		List<BillFee> fixdFees = getCostItemsFromLayout(ll_fixedcost);
		if(fixdFees == null)
			return null;
		tempBillFeeList.addAll(fixdFees);
		List<BillFee> handFees = getCostItemsFromLayout(ll_handcost);
		if(handFees == null)
			return null;
		tempBillFeeList.addAll(handFees);
		List<BillFee> deratedFees = getCostItemsFromLayout(ll_deratedcost);
		if(deratedFees == null)
			return null;
		tempBillFeeList.addAll(deratedFees);
		List<BillFee> changeHouseFees = getCostItemsFromLayout(ll_changehouse);
		if(changeHouseFees == null)
			return null;
		tempBillFeeList.addAll(changeHouseFees);
		
		bl.billFeeList = tempBillFeeList;
		
		// Type 1 stores both rent and received deposit. Type 2 stores only the returned deposit
		// and leaves rent as it was. Every other type stores only the rent.
		if(bl.getBillType() == 1){            //1类型填写租金/押金
			bl.setRent(rent);
			bl.setPledge(pledge);
		}else if(bl.getBillType() == 2){       //2类型退还押金
			bl.setPledge(pledge_back);
		}else{                             //其他类型填写租金
			bl.setRent(rent);
		}
		
		return bl;
	}
	
	/**
	 * 得到费用集合
	 * @param ll_cost
	 * @return 校验不通过时返回null
	 */
	List<BillFee> getCostItemsFromLayout(LinearLayout ll_cost){
		int childs = ll_cost.getChildCount();
		List<BillFee> billFees = new ArrayList<BillFee>();
		if(childs == 0)
			return billFees;
		HashSet<String> sets = new HashSet<String>();
		for(int i = 0;i<childs;i++){
			LinearLayout item_cost = (LinearLayout)ll_cost.getChildAt(i);
			BillFee tempBillFee = (BillFee)item_cost.getTag();
			BillFee billFee ;
			if(tempBillFee.getFeeTempType() == 1){
				billFee = tempBillFee.copyBillFee();
				billFees.add(billFee);
				continue;
			}
			billFee = tempBillFee.copyBillFee();
			EditText tv_item_key = item_cost.findViewById(R.id.tv_item_key);
			DecimalLimit2EditText tv_item_value = item_cost.findViewById(R.id.tv_item_value);
			String key = tv_item_key.getText().toString().trim();
			double value = AppUtils.str2Float2(tv_item_value.getEditeText().toString());
			billFee.setFeeTempName(key);
			billFee.setFeeTempValue(value);
			
			// An empty trimmed name stops the save and focuses that field.
			if(StringUtils.isEmpty(key)){
				Toast.makeText(this,getString(R.string.text_bill_add_item_not_null_hint,"费用"),Toast.LENGTH_SHORT).show();
				if(tv_item_key!=null)
					tv_item_key.requestFocus();
				return null;
			}else if(tempBillFee.getFeeTempType() != 9 && sets.contains(key)){
				Toast.makeText(this,getString(R.string.text_bill_add_item_repeat_hint,"费用",key),Toast.LENGTH_SHORT).show();
				if(tv_item_key!=null)
					tv_item_key.requestFocus();
				return null;
			}
			sets.add(key);
			billFees.add(billFee);
		}
		return billFees;
	}
	
	/**
	 * Maps types 1, 2 and 3 to their string resources. Any other type gives an empty string.
	 */
	String getItemNameByType(int type){
		String item_name ="";
		switch (type) {
		case 1:
			item_name = getString(R.string.text_bill_fixedcost);
			break;
		case 2:
			item_name = getString(R.string.text_bill_notfixedcost);
			break;
		case 3:
			item_name = getString(R.string.text_bill_deratedcost);
			break;
		default:
			break;
		}
		return item_name;
	}
	
	/**
	 * 新建账单
	 */
	void addBill(){
		Bill bill = this.getBillInfo();
		if(bill == null)
			return;
		showProcessDialog(null);   
		Runnable runnable=new Runnable() {
		    @Override
		    public void run() {
				AppApi.AppApiResponse response = null;
				response = BillApi.addBill(bill,null);
				if ("SUCCESS".equals(response.resultCode)) {
					BillApi.BillApiResult result = BillApi.parseBill(response.content.toString(), true);
					bill.setId(result.billId);
					List<FeeTemplate> feeTemplateList = result.feeTemplateList;
					List<HouseBillTemplate> houseBillTemplateList = result.houseBillTemplateList;
				    boolean res = BillDao.save(bill,feeTemplateList,house,houseBillTemplateList);
					// A failed local save is reported as "DbException", so the handler takes the
					// error path even though the server call succeeded.
					if(!res){
						response.resultCode = "DbException";
					}
				}
				// what=1 marks an add. The handler uses it to choose which broadcast to send.
				Message message = handler.obtainMessage(1);
				message.obj = response;
				handler.sendMessage(message);
		    }
		};																																																								
		//开启线程
		new Thread(runnable).start();
	}
	
	/**
	 * Same flow as addBill, with what=2. The bill keeps its id, and the response is parsed with
	 * false instead of true.
	 */
	void updateBill(){
		Bill bill = this.getBillInfo();
		if(bill == null)
			return;
		showProcessDialog(null);   
		Runnable runnable=new Runnable() {
		    @Override
		    public void run() {
				AppApi.AppApiResponse response = BillApi.updateBill(bill);
				if ("SUCCESS".equals(response.resultCode)) {
					BillApi.BillApiResult result = BillApi.parseBill(response.content.toString(), false);
					List<FeeTemplate> feeTemplateList = result.feeTemplateList;
					List<HouseBillTemplate> houseBillTemplateList = result.houseBillTemplateList;
					boolean res = BillDao.update(bill,feeTemplateList,house,houseBillTemplateList);
					if(!res){
						response.resultCode = "DbException";
					}
				}
				Message message = handler.obtainMessage(2);
				message.obj = response;
				handler.sendMessage(message);
		    }
		};																																																								
		//开启线程
		new Thread(runnable).start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there. It can close the dialog and finish
	 * the activity there.
	 */
	Handler handler=new Handler() {        
	     @Override
	     public void handleMessage(Message msg) 
	     {
	    	 closeProcessDialog();
	         AppApi.AppApiResponse response = (AppApi.AppApiResponse)msg.obj;
	         // On success, an add sends the BillAdd broadcast. An update sends BillUpdate with
	         // showSendAgain set to 1. Both return RESULT_OK and close the screen, and any other
	         // result code goes to handleError.
	         if("SUCCESS".equals(response.resultCode)) {  
	        	 Intent sendIntent = null;
	        	 switch (msg.what){
	        	 	case 1:
		        		sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillAdd");
		        	 	break;
	        	 	case 2:
		        	 	sendIntent = new Intent("brivario.project.rentalhouse.app.common.Constants.BillUpdate");
		        	 	sendIntent.putExtra("showSendAgain", 1);
		        		sendBroadcast(sendIntent);
		        	 	break;
	        	 }
	        	setResult(RESULT_OK);
				finish();
			}else{
				handleError(response);
			}
	     }
	 };
	 
	 /**
	  * 保存或更新
	  */
	void saveOrUpdate() {
		if(!AppUtils.isFastDoubleClick())    //防止重复点击
			if(!isClearBill && CalendarUtils.compare(tv_bill_rentENd.getText().toString(),tv_bill_rentStart.getText().toString())<0){
				Tools.Toast_S("账单结束日期不能小于账单起始日");	
			} else if(bill == null)
				addBill();
			else
				updateBill();
	}
}
