/*
 * Shows the fee settlement screen for moving a tenant to another room and submits the move.
 * onCreate reads the tenant, old room and old house from the intent and copies the tenant.
 * loadList then fetches, on a background thread, the target house and room, the tenant's open or
 * newly built bills with their fees, and the target room's meter templates; it fills the old and
 * new fee rows on the UI thread and only then enables the confirm button. On confirm, the rows are
 * read back and checked, a dialog asks for approval, and changeRoom turns the old meter readings
 * into settlement fees, sends everything to the server and then writes the local database. The
 * handler and the broadcast receiver then run the optional contact import and close the screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HistoryRoomTableValueDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 功能 租客换房明细
 */
public class CustomerChangeHouseDetailActivity extends BaseActivity implements View.OnClickListener {
    Context context = this;
    House oldHouse, newHouse;
    Room oldRoom, newRoom;
    /**
     * oldCustomer keeps the values from the intent and is the basis for the deposit difference and
     * the meter share; newCustomer is the copy that receives the target room, new deposit and new
     * rent.
     */
    Customer oldCustomer, newCustomer;
    String toRoomId, toHouseId;
    List<FeeTemplate> feeTemplateList;
    /**
     * Fees of the bills found in loadList; they stay null when a bill was built by createNewBill
     * instead. Their type-1 (meter) entries become old rows, and getOldItemsFromLayout edits those
     * same objects in place.
     */
    List<BillFee> feeList_hy, feeList_rent;//租客上一期账单的杂费，利用这个变量用来填充旧费用
    TextView tv_customer_deposit_old, tv_customer_rent_old,
            tv_change_confirm, tv_notfeeoldhint, tv_notfeenewhint;
    LinearLayout ll_old_fee, ll_old_fee_add_hy, ll_old_fee_add_rent;
    LinearLayout ll_new_fee, ll_new_fee_add;
    LinearLayout ll_old_fee_title, ll_new_fee_title;

    DecimalLimit2EditText et_customer_deposit_new, et_customer_rent_new;//新房间押金，租金的编辑框
    /**
     * Filled from oldCustomer on the loader thread and shown both in the old text views and in the
     * editable new fields.
     */
    double deposit = 0, rent = 0;//房租和押金
    /**
     * Fees of any type other than 1 from the loaded bills; loadList fills them on the UI thread
     * and changeRoom appends them unchanged to the outgoing fee lists.
     */
    List<BillFee> notReadingFeeList_hy = new ArrayList<BillFee>();//上一期非抄表的杂费列表
    List<BillFee> notReadingFeeList_rent = new ArrayList<BillFee>();//上一期非抄表的杂费列表

    List<FeeTemplate> historyList = null;//历史表读数定义
    /**
     * Keyed by fee template name, so addNewItem prefills a new row's reading only when the target
     * room's history has a template with the same name.
     */
    Map<String, Double> historyMap = new HashMap<String, Double>();//历史表读数
    /**
     * hy_bill is set only for tenants of bill category 1 (mixed); otherwise it stays null and
     * every later use checks for that.
     */
    Bill hy_bill = null;
    Bill rent_bill = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_changehouse_detail);
        toRoomId = getIntent().getStringExtra("toRoomId");
        toHouseId = getIntent().getStringExtra("toHouseId");
        oldCustomer = (Customer) getIntent().getSerializableExtra("customer");
        oldRoom = (Room) getIntent().getSerializableExtra("room");
        oldHouse = (House) getIntent().getSerializableExtra("house");
        // Edits go to the copy so the original deposit and customer data stay available for the
        // settlement maths in changeRoom and oldReadingFeeToNewFee.
        newCustomer = (Customer) oldCustomer.deepCopy();
        // Registered before anything else so the later permission and sync broadcasts reach the
        // receiver; onDestroy unregisters it.
        registeReceiver();
        initHead();
        initView();
        loadList();
        registeRefreshReceiver();
        OperationLogApi.AddLog("换房-费用结算", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_customerinfo);
        tv_head_middle.setText(R.string.text_customer_changehouse_info_);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    public void initView() {
        tv_customer_deposit_old = (TextView) findViewById(R.id.tv_customer_deposit_old);
        tv_customer_rent_old = (TextView) findViewById(R.id.tv_customer_rent_old);
        tv_change_confirm = (TextView) findViewById(R.id.tv_change_confirm);

        et_customer_deposit_new = (DecimalLimit2EditText) findViewById(R.id.et_customer_deposit_new);
        et_customer_rent_new = (DecimalLimit2EditText) findViewById(R.id.et_customer_rent_new);

        ll_old_fee = (LinearLayout) findViewById(R.id.ll_old_fee);
        ll_old_fee_add_hy = (LinearLayout) findViewById(R.id.ll_old_fee_add_hy);
        ll_old_fee_add_rent = (LinearLayout) findViewById(R.id.ll_old_fee_add_rent);

        ll_new_fee = (LinearLayout) findViewById(R.id.ll_new_fee);
        ll_new_fee_add = (LinearLayout) findViewById(R.id.ll_new_fee_add);

        tv_notfeeoldhint = findViewById(R.id.tv_notfeeoldhint);
        tv_notfeenewhint = findViewById(R.id.tv_notfeenewhint);

        ll_old_fee_title = findViewById(R.id.ll_old_fee_title);
        ll_new_fee_title = findViewById(R.id.ll_new_fee_title);
        tv_change_confirm.setOnClickListener(this);
        tv_change_confirm.setEnabled(false);
    }

    /**
     * 功能：加载列表
     */
    void loadList() {
        // All DAO reads run off the UI thread; the confirm button stays disabled until the UI part
        // below finishes, so nothing reads newHouse, newRoom or the bills before they are set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //这里获得的数据注意异步处理的时间差和“空对象”
                newHouse = HouseDao.getById(toHouseId);
                newRoom = RoomDao.getById(toRoomId);
                // Mixed tenants have a rent bill (category 1) and a meter bill (category 2); all
                // others have a single category 0 bill. Each bill is the first unsettled one, or
                // else one built by createNewBill to follow the latest settled bill.
                if (oldCustomer.getBillCategory() == 1) {//如果租客是混合型
                    hy_bill = BillDao.getFirstNotToAccountBillByCustomer(oldCustomer, 2);//水电抄表账单
                    rent_bill = BillDao.getFirstNotToAccountBillByCustomer(oldCustomer, 1);
                    deposit = oldCustomer.getDeposit();
                    if (rent_bill == null) {
                        Bill lastBill = BillDao.getFirstToAccountBillByCustomer(oldCustomer, 1);
                        rent_bill = createNewBill(lastBill, 1);
                    } else {
                        feeList_rent = BillFeeDao.getListByBillId(rent_bill.getId());
                    }
                    rent = oldCustomer.getRent();
                    if (hy_bill != null) {
                        feeList_hy = BillFeeDao.getListByBillId(hy_bill.getId());
                    } else {
                        Bill lastBill = BillDao.getFirstToAccountBillByCustomer(oldCustomer, 2);
                        hy_bill = createNewBill(lastBill, 2);
                    }
                } else {
                    rent_bill = BillDao.getFirstNotToAccountBillByCustomer(oldCustomer, 0);
                    deposit = oldCustomer.getDeposit();
                    if (rent_bill != null) {
                        feeList_rent = BillFeeDao.getListByBillId(rent_bill.getId());
                    } else {
                        Bill lastBill = BillDao.getFirstToAccountBillByCustomer(oldCustomer, 0);
                        rent_bill = createNewBill(lastBill, 0);
                    }
                    rent = oldCustomer.getRent();
                }
                // New meter templates are loaded only when the target house uses custom fees,
                // falling back to the call with null when the house has none; otherwise
                // feeTemplateList stays null and no new rows appear.
                if (newHouse.isUseFeeTemplate()) {//使用自定义费用
                    feeTemplateList = FeeTemplateDao.getFeeTemplateByHouseOrSys(newHouse);
                    if (feeTemplateList == null || feeTemplateList.size() == 0) {
                        feeTemplateList = FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
                    }
                }
                historyList = HistoryRoomTableValueDao.getHistoryRoomTableFeeTempList(toRoomId);
                //获取历史表读数,显示在水电表本期读数的可以设置初始值的位置
                if (historyList != null && historyList.size() > 0) {
                    for (FeeTemplate feeTemplate : historyList) {
                        historyMap.put(feeTemplate.getFeeTempName(), feeTemplate.getFeeTempThisValue());
                    }
                }

                // Rows are inflated here because views may only be touched on the UI thread. Each
                // hint stays visible and its title hidden unless at least one type-1 fee or
                // template is found.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_customer_deposit_old.setText(AppUtils.doble2Str2(deposit));
                        et_customer_deposit_new.setText(AppUtils.doble2Str2(deposit));
                        tv_customer_rent_old.setText(AppUtils.doble2Str2(rent));
                        et_customer_rent_new.setText(AppUtils.doble2Str2(rent));
                        //加载老杂费数据
                        tv_notfeeoldhint.setVisibility(View.VISIBLE);
                        ll_old_fee_title.setVisibility(View.GONE);
                        if (feeList_rent != null && feeList_rent.size() > 0) {
                            for (BillFee billFee : feeList_rent) {
                                if (billFee.getFeeTempType() == 1) {
                                    ll_old_fee_title.setVisibility(View.VISIBLE);
                                    tv_notfeeoldhint.setVisibility(View.GONE);
                                    addOldItem(billFee, ll_old_fee_add_rent);
                                } else {
                                    notReadingFeeList_rent.add(billFee);
                                }
                            }
                        }
                        if (feeList_hy != null && feeList_hy.size() > 0) {
                            for (BillFee billFee : feeList_hy) {
                                if (billFee.getFeeTempType() == 1) {
                                    ll_old_fee_title.setVisibility(View.VISIBLE);
                                    tv_notfeeoldhint.setVisibility(View.GONE);
                                    addOldItem(billFee, ll_old_fee_add_hy);
                                } else {
                                    notReadingFeeList_hy.add(billFee);
                                }
                            }
                        }
                        //加载新杂费数据
                        tv_notfeenewhint.setVisibility(View.VISIBLE);
                        ll_new_fee_title.setVisibility(View.GONE);
                        if (feeTemplateList != null && feeTemplateList.size() > 0) {
                            for (FeeTemplate template : feeTemplateList) {
                                if (template.getFeeTempType() == 1) {//1为抄表类费用
                                    ll_new_fee_title.setVisibility(View.VISIBLE);
                                    tv_notfeenewhint.setVisibility(View.GONE);
                                    addNewItem(template);
                                }
                            }
                        }
                        // Enabling here guarantees that onClick and changeRoom see newHouse,
                        // newRoom and rent_bill already set.
                        tv_change_confirm.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds an unsaved bill for the period after lastTobill, or from the tenant's rental start
     * when there is no settled bill. The end is the date AppUtils.getDateByCustomer derives from
     * the start for this tenant and category, minus one day. Type 1 marks a bill built from the
     * rental start and type 0 one that follows a settled bill; changeRoom uses this type to decide
     * how the deposit is carried.
     */
    Bill createNewBill(Bill lastTobill, int category) {
        Bill bill = new Bill();
        if (lastTobill == null) {
            String start = oldCustomer.getRentalStartDate();//起始时间为起租时间
            String end = CalendarUtils.addDay(AppUtils.getDateByCustomer(start, oldCustomer, category), -1);
            bill.setRentStart(start);
            bill.setRentENd(end);
            bill.setRentDay(start);
            bill.setBillCategory(category);
            bill.setBillType(1);
            bill.setCustomerId(oldCustomer.getId());
            // Meter bills (category 2) take the period end as bill day and carry no rent or
            // deposit; other categories keep the start as bill day and take rent and deposit from
            // the tenant.
            if (category == 2)//如果是水电费
                bill.setRentDay(end);
            else {
                bill.setRent(oldCustomer.getRent());
                bill.setPledge(oldCustomer.getDeposit());
            }
        } else {
            // Starting one day after the previous period's end keeps consecutive periods free of
            // gaps and overlaps.
            String start = CalendarUtils.addDay(lastTobill.getRentENd(), 1);
            String end = CalendarUtils.addDay(AppUtils.getDateByCustomer(start, oldCustomer, category), -1);
            bill.setRentStart(start);
            bill.setRentENd(end);
            bill.setRentDay(start);
            bill.setBillCategory(category);
            bill.setBillType(0);
            bill.setCustomerId(oldCustomer.getId());
            if (category == 2) //如果是水电费
                bill.setRentDay(end);
            else {
                bill.setRent(lastTobill.getRent());
                // Rent is copied from the last bill, but replaced by the tenant's current rent
                // when that last bill was of type 1.
                if (lastTobill.getBillType() == 1) {//如果上一期是到期结算的
                    bill.setRent(oldCustomer.getRent());
                }
            }
        }
        return bill;
    }

    /**
     * 功能：动态添加旧条目，即上一期的杂费
     */
    void addOldItem(BillFee billFee, LinearLayout ll_add) {
        if (billFee == null) return;
        //动态添加XML的布局模板
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_cutomer_change_house_detail, null);
        //获取控件id
        TextView tv_feeTempName = (TextView) itemView.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_last_value = (DecimalLimit2EditText) itemView.findViewById(R.id.et_last_value);
        DecimalLimit2EditText et_this_value = (DecimalLimit2EditText) itemView.findViewById(R.id.et_this_value);

        et_last_value.setTextColorValue(getResources().getColor(R.color.text_item_subtitle_color));
        et_last_value.setSetTextValueis0Color(getResources().getColor(R.color.text_item_subtitle_color));
        //将数据与控件绑定
        itemView.setTag(billFee);
        tv_feeTempName.setText(billFee.getFeeTempName());
        et_last_value.setText(AppUtils.doble2Str2(billFee.getFeeTempLastValue()));
        et_last_value.setEnabled(false);
        et_this_value.setText(AppUtils.doble2Str2(billFee.getFeeTempThisValue()));
        //将条目添加到页面布局
        ll_add.addView(itemView);
    }

    /**
     * 功能：动态添加新条目，即新房间的抄表费用
     */
    void addNewItem(FeeTemplate feeTemplate) {
        if (feeTemplate == null) return;
        //动态添加XML的布局模板
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_cutomer_change_house_detail, null);
        //获取控件id
        TextView tv_feeTempName = (TextView) itemView.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_last_value = (DecimalLimit2EditText) itemView.findViewById(R.id.et_last_value);
        DecimalLimit2EditText et_this_value = (DecimalLimit2EditText) itemView.findViewById(R.id.et_this_value);
        //将数据与控件绑定
        itemView.setTag(feeTemplate);
        tv_feeTempName.setText(feeTemplate.getFeeTempName());
        et_last_value.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempPrice()));
        Double readingValue = historyMap.get(feeTemplate.getFeeTempName());
        if (readingValue != null) {
            et_this_value.setText(AppUtils.doble2Str2(readingValue));
        } else {
            et_this_value.setText("0.00");
        }
        //将条目添加到页面布局
        ll_new_fee_add.addView(itemView);
    }


    /**
     * 获取旧费用数据
     */
    List<BillFee> getOldItemsFromLayout(LinearLayout ll_add_) {
        int count = ll_add_.getChildCount();//得到子item的个数
        List<BillFee> newPwdList = new ArrayList<>();
        for (int index = 0; index < count; index++) {//遍历输出
            // The cast needs the row layout's root to be a LinearLayout, as inflated in
            // addOldItem.
            LinearLayout tempView = (LinearLayout) ll_add_.getChildAt(index);
            BillFee billFee = (BillFee) tempView.getTag();
            DecimalLimit2EditText et_this_value = (DecimalLimit2EditText) tempView
                    .findViewById(R.id.et_this_value);
            billFee.setFeeTempThisValue(AppUtils.str2Float2(et_this_value.getEditeText().toString()));
            newPwdList.add(billFee);
            if (billFee.getFeeTempLastValue() > billFee.getFeeTempThisValue()) {
                Toast.makeText(CustomerChangeHouseDetailActivity.this, billFee.getFeeTempName()
                        + "的本期表读数不能小于上期表读数", Toast.LENGTH_SHORT).show();
                et_this_value.requestFocus();
                return null;
            }
        }
        return newPwdList;
    }

    /**
     * 获取新费用数据
     */
    List<FeeTemplate> getNewItemsFromLayout() {
        int count = ll_new_fee_add.getChildCount();//得到子item的个数
        List<FeeTemplate> newPwdList = new ArrayList<>();
        for (int index = 0; index < count; index++) {//遍历输出
            LinearLayout tempView = (LinearLayout) ll_new_fee_add.getChildAt(index);
            FeeTemplate feeTemplate = (FeeTemplate) tempView.getTag();
            DecimalLimit2EditText et_last_value = (DecimalLimit2EditText) tempView
                    .findViewById(R.id.et_last_value);
            DecimalLimit2EditText et_this_value = (DecimalLimit2EditText) tempView
                    .findViewById(R.id.et_this_value);
            double thisValue = AppUtils.str2Float2(et_this_value.getEditeText().toString());
            feeTemplate.setFeeTempLastValue(thisValue);
            feeTemplate.setFeeTempThisValue(thisValue);
            double feeTempPrice = AppUtils.str2Float2(et_last_value.getEditeText().toString());
            feeTemplate.setFeeTempPrice(feeTempPrice);
            newPwdList.add(feeTemplate);
        }
        return newPwdList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_change_confirm:
                // Both containers are read before the null check, so each can show its own toast;
                // the dialog is built only when both pass.
                List<BillFee> oldFeeList_rent = getOldItemsFromLayout(ll_old_fee_add_rent);//获取旧费用数据
                List<BillFee> oldFeeList_hy = getOldItemsFromLayout(ll_old_fee_add_hy);
                if (oldFeeList_hy == null || oldFeeList_rent == null) return;
                List<FeeTemplate> newFeeList = getNewItemsFromLayout();//获取新费用数据
                if (newFeeList == null) return;
                String message = String.format(getString(R.string.text_customer_changehouse_cus),
                        newCustomer.getName()) + "\r\n";
                message += String.format(getString(R.string.text_customer_changehouse_in),
                        newHouse.getHouseName(), newRoom.getRoomName());
                // Here the positive slot holds cancel and the negative slot confirm; only the
                // negative button starts changeRoom.
                new CustomDialog.Builder(this)//提示对话框
                        .setTitle(R.string.dlg_customer_changehouse_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dlg_bt_cancel, null)
                        .setNegativeButton(R.string.dlg_bt_confirm, (di, i) -> {
                            changeRoom(oldFeeList_rent, oldFeeList_hy, newFeeList);
                        }).create().show();
                break;
        }
    }

    /**
     * 功能：执行换房
     */
    public void changeRoom(List<BillFee> oldFeeList_rent, List<BillFee> oldFeeList_hy, List<FeeTemplate> newFeeList) {
        newCustomer.setRoomId(toRoomId);
        double deposit_new = AppUtils.str2Float2(et_customer_deposit_new.getText().toString());
        double rent_new = AppUtils.str2Float2(et_customer_rent_new.getText().toString());
        newCustomer.setDeposit(deposit_new);
        newCustomer.setRent(rent_new);
        rent_bill.setRent(BillUtils.calculateRent(newCustomer, rent_bill.getRentStart(), rent_bill.getRentENd()));
        // A type-1 bill carries the new deposit directly as pledge; any other bill carries no
        // pledge and instead gets a deposit-difference fee in the worker below.
        rent_bill.setPledge(rent_bill.getBillType() == 1 ? deposit_new : 0);
        showProcessDialog(null);
        new Thread(() -> {
            List<BillFee> feeList_rent = new ArrayList<>();
            List<BillFee> feeList_hy = new ArrayList<>();
            // Remarks are saved because getRemark appends reading lines to the bills; on failure
            // they are restored so a retry does not add the lines twice.
            String rentRemark = rent_bill.getRemark();
            String hyRemark = hy_bill != null ? hy_bill.getRemark() : null;
            // Example: old deposit 1000 and new 1500 give a type-9 fee of 500; a lower new deposit
            // gives a negative fee, an equal one no fee.
            double depositDiff = deposit_new - oldCustomer.getDeposit();
            if (rent_bill.getBillType() != 1) {//如果是到期结算，不需要修改押金
                if (depositDiff != 0) {
                    BillFee dep_Fee = new BillFee();
                    dep_Fee.setFeeTempType(9);
                    dep_Fee.setFeeTempName("换房结算-" + getString(R.string.text_customer_deposit));
                    dep_Fee.setFeeTempValue(depositDiff);
                    feeList_rent.add(dep_Fee);
                }
            }
            //将旧抄表费用转换为换房结算费用
            List<BillFee> billFeeList_rent_new = oldReadingFeeToNewFee(oldFeeList_rent);
            if (billFeeList_rent_new != null && billFeeList_rent_new.size() > 0) {
                getRemark(rent_bill, billFeeList_rent_new);//将旧费用记录到备注
                feeList_rent.addAll(billFeeList_rent_new);
            }
            List<BillFee> billFeeList_hy_new = oldReadingFeeToNewFee(oldFeeList_hy);
            if (billFeeList_hy_new != null && billFeeList_hy_new.size() > 0) {
                getRemark(hy_bill, billFeeList_hy_new);
                feeList_hy.addAll(billFeeList_hy_new);
            }
            //非抄表的加上租和水电的杂费列表
            if (notReadingFeeList_rent != null && notReadingFeeList_rent.size() > 0) {
                feeList_rent.addAll(notReadingFeeList_rent);
            }
            if (notReadingFeeList_hy != null && notReadingFeeList_hy.size() > 0) {
                feeList_hy.addAll(notReadingFeeList_hy);
            }
            // New-room templates go to the meter bill for mixed tenants and to the single rent
            // bill otherwise, matching which bills exist for that category.
            if (newFeeList != null && newFeeList.size() > 0) {//最后加上新杂费列表
                for (FeeTemplate feeTemplate : newFeeList) {
                    if (newCustomer.getBillCategory() == 1) {//如果是混合型的话，加到水电账单
                        feeList_hy.add(feeTemplate.ToBillFee());
                    } else {
                        feeList_rent.add(feeTemplate.ToBillFee());//否则加入到租房账单
                    }
                }
            }
            //获取同步版本号
            String version = SynchroDataDao.getVersionByModelId(401);
            AppApi.AppApiResponse result = CustomerApi.changeHouse(newCustomer, rent_bill, hy_bill,
                    feeList_rent, feeList_hy, version);
            if ("SUCCESS".equals(result.resultCode)) {
                CustomerApi.CustomerChangeHouseResult changeHouseResult = CustomerApi.parseChangeHouse(
                        result.content.toString());
                // The server ids replace those of the local bills, including bills built by
                // createNewBill that had none, before the local write.
                rent_bill.setId(changeHouseResult.billId);
                if (hy_bill != null)
                    hy_bill.setId(changeHouseResult.feeBillId);
                //服务器换房成功后再更新本地数据库
                boolean isSuccess = CustomerDao.changeRoom(oldRoom, oldFeeList_rent, newCustomer, newHouse, newRoom,
                        rent_bill, hy_bill,changeHouseResult.feeTemplateList_rent,
                        changeHouseResult.feeTemplateList_hy);
                // A failed local write is turned into a non-success code so the handler reports an
                // error instead of taking the success path.
                if (!isSuccess) {
                    result.resultCode = "DbException";
                }
            }
            if (!"SUCCESS".equals(result.resultCode)) {
                rent_bill.setRemark(rentRemark);
                if (hy_bill != null) hy_bill.setRemark(hyRemark);
            }
            // Handler is bound to the main thread here, so the result is shown there rather than
            // on this worker thread.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 功能：将旧费用转换成新费用
     */
    private List<BillFee> oldReadingFeeToNewFee(List<BillFee> oldReadingFeeList) {
        if (oldReadingFeeList == null || oldReadingFeeList.size() == 0) return null;
        List<BillFee> newReadingFeeList = new ArrayList<BillFee>();
        for (int i = 0; i < oldReadingFeeList.size(); i++) {
            BillFee oldReadingFee = oldReadingFeeList.get(i);
            int shareEqually = RoomDao.getRoomCustomerShareequally(oldCustomer, oldReadingFee);
            double value = 0;
            double readNum = oldReadingFee.getFeeTempThisValue() - oldReadingFee.getFeeTempLastValue();
            if (shareEqually != 0 && oldCustomer.getTotalCustomer() != 0 && readNum > 0) {
                value = AppUtils.str2Float2(AppUtils.doble2Str2(readNum /
                        shareEqually * oldCustomer.getTotalCustomer() * oldReadingFee.getFeeTempPrice()));
            }
            if (oldReadingFee.isFloorPriceSwitch() && oldReadingFee.getFloorPrice() > value) {
                value = oldReadingFee.getFloorPrice();
            }
            // Works on a copy so the old fee keeps its name and type, while the copy still holds
            // both readings that getRemark prints.
            BillFee newReadingFee = oldReadingFee.copyBillFee();
            newReadingFee.setFeeTempType(9);
            newReadingFee.setFeeTempValue(value);
            newReadingFee.setFeeTempName("换房结算-" + newReadingFee.getFeeTempName());//改为换房结算名称
            newReadingFeeList.add(newReadingFee);
        }
        return newReadingFeeList;
    }

    /**
     * 功能：将换房的读数加入到计费的备注部分，说明换房后产生的费用是基于哪两个读数结算的
     */
    private void getRemark(Bill oldRentBill, List<BillFee> billFeeList) {
        if (oldRentBill == null) return;
        String remark = "";
        if (!TextUtils.isEmpty(oldRentBill.getRemark())) {
            remark = oldRentBill.getRemark();
        }
        for (BillFee billFee : billFeeList) {
            if (!TextUtils.isEmpty(remark)) {//添加换行，如果老备注里面有内容
                remark += "\n";
            }
            remark += "旧房" + billFee.getFeeTempName().replace("换房结算-", "") + "读数" +
                    AppUtils.doble2Str2(billFee.getFeeTempLastValue()) + " ~ " +
                    AppUtils.doble2Str2(billFee.getFeeTempThisValue());
        }
        oldRentBill.setRemark(remark);
    }


    /**
     * Receives changeRoom's result on the main thread. On success it broadcasts the move and
     * offers contact import: choice 0 closes the screen, any other choice marks the import as
     * pending and requests contact permissions, whose result broadcast reaches Receiver. Any other
     * result code goes to handleError.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 2:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse");//发送换房广播
                        // isReadContacts is set only by the dialog callback below, so unless an
                        // earlier import is still pending this call returns at once.
                        updateCustomerToAddress();
                        Toast.makeText(CustomerChangeHouseDetailActivity.this, "租客已换房到" +
                                newHouse.getHouseName() + "-" + newRoom.getRoomName(), Toast.LENGTH_SHORT).show();
                        //导入联系人
                        DialogUtils.showImportPhoneFormInfo(context, new DialogUtils.CallBack() {
                            @Override
                            public void callBack(Object obj) {
                                importPhoneType = (Integer) obj;
                                if (importPhoneType != 0) {
                                    isReadContacts = true;
                                    PermissionUtils.checkAndRequestMorePermissions(context,
                                            new String[]{"android.permission.READ_CONTACTS",
                                                    "android.permission.WRITE_CONTACTS"}, PermissionUtils.CODE_W_R_CONTACTS);
                                } else finish();
                            }
                        });
                        break;
                }
            } else handleError(result);
        }
    };
    Receiver receiver = null;
    //联系人
    boolean isReadContacts;
    /**
     * Choice from the import dialog: 0 skips, 1 imports this tenant only, -1 resyncs all contacts.
     */
    int importPhoneType;

    /**
     * For -1 the full sync runs and the screen waits for the sync-complete broadcast to close; for
     * 1 the tenant's contact is added or updated with the new house and room and the screen closes
     * at once.
     */
    public void updateCustomerToAddress() {
        if (!isReadContacts) return;//未请求导入联系人
        isReadContacts = false;
        if (importPhoneType == -1) {
            showProcessDialog("正在同步联系人");
            PhoneAddressUtils.updateAllToAddress(context);
        } else if (importPhoneType == 1) {
            PhoneAddressUtils.andOrUpdPhoneAddress(context, newCustomer.getName(),
                    newHouse.getHouseName(), newRoom.getRoomName(), newCustomer.getPhone(),
                    newCustomer.getPhone());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null)
            CustomerChangeHouseDetailActivity.super.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Listens for contact permission granted, contact permission refused and contact sync
     * finished.
     */
    private void registeReceiver() {
        receiver = new Receiver();
        CustomerChangeHouseDetailActivity.super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS",
                "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED",
                "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Permission granted: runs the import that the handler's dialog left pending.
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS"://通讯录权限完成
                    updateCustomerToAddress();
                    break;
                // Permission refused: the import preference is set to 0 and the screen closes
                // without importing.
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED"://申请读写联系人失败
                    Config.setImportPhone(0);
                    finish();
                    break;
                // Full contact sync done: closes the dialog opened in updateCustomerToAddress,
                // stores preference 1 and closes the screen.
                case "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete"://同步完成通知
                    closeProcessDialog();
                    Config.setImportPhone(1);
                    finish();
                    break;
            }
        }
    }
}
