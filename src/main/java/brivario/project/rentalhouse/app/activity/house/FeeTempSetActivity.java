/*
 * Collects the fee items and billing options for a tenant being added to a room, then creates the
 * tenant and the first bills. onCreate reads the house, room and customer from the intent;
 * initData loads smart-meter readings, fee templates and past meter readings on a background
 * thread and posts message 4, whose handler inflates one row per fee into ll_fees. Each row keeps
 * its FeeTemplate as the view tag, and getItemsFromLayout rebuilds a fresh list from the rows and
 * their edit fields whenever the current entries are needed. Saving builds one or two Bill
 * objects, submits them through CustomerApi on a worker thread, stores the result locally and
 * posts message 1 so the handler can navigate away.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HistoryRoomTableValueDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.HouseFeeTemp;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

/**
 * 描述：费用设置
 */
public class FeeTempSetActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_add_item;
    LinearLayoutCompat ll_fees;
    /**
     * Number of people who share the metered costs. initView sets it to 1, and a value of 0 makes
     * checkSharePeople ask for confirmation before saving.
     */
    AddAndSubtractView totalCustomer;
    private TextView tv_save, tv_elec_contract, tv_to_smart;
    private Context mContext = this;
    /**
     * Working list of fee templates. initData fills it, getListSort reorders it, and
     * actionFeeTempAdd replaces it with a snapshot of the rows. Message 4 and onActivityResult
     * render rows from it in list order.
     */
    List<FeeTemplate> list = new ArrayList<>();
    /**
     * Smart-meter readings parsed from RoomApi.checkSmartMeter on the loading thread. Message 4
     * shows tv_to_smart only when this list is non-empty.
     */
    List<MeterSmartNew> smartFees;
    SuperTextView stv_customer_hydropower, stv_remind, stv_cost_advance_days;
    House house = null;
    Room room = null;
    Customer customer = null;
    String[] ymd = null;

    List<FeeTemplate> historyList = null;
    /**
     * Maps a fee name to its last recorded reading (feeTempThisValue) from
     * HistoryRoomTableValueDao. addRowItem uses it only for type 1 rows, and only while
     * isFirstLoad is set.
     */
    Map<String, Double> historyMap = new HashMap<>();
    /**
     * Billing cycle for the fee bill, as a count plus a unit such as 1 and "月". initData
     * overwrites it from the customer, and showHydropowerDlg overwrites it from the dialog.
     */
    private int paymentNum_hydropower = 1;
    private String paymentPeriods_hydropower = "月";
    private int costAdvanceDay = 0;//成本提前天数
    private boolean isSignElecContract;//是签电子合同
    /**
     * True only while message 4 renders the initial rows. This way, past readings seed the rows
     * once and do not override values the user typed when rows are later rebuilt after an add, an
     * edit or a smart-meter refresh.
     */
    private boolean isFirstLoad = false;

    /**
     * Handler created with the no-argument constructor, so it runs on the looper of the thread
     * that builds the activity. Background threads use it to hand results back to the UI. Every
     * message closes the progress dialog, and msg.obj must be an AppApi.AppApiResponse; what 4
     * means the initial data is loaded and what 1 means the save has finished.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 4:
                        boolean hasSmart = smartFees != null && smartFees.size() > 0;
                        tv_to_smart.setVisibility(hasSmart ? View.VISIBLE : View.GONE);
                        isFirstLoad = true;
                        if (list != null) {
                            for (FeeTemplate feeTemplate : list) {
                                addRowItem(feeTemplate);
                            }
                        }
                        isFirstLoad = false;
                        break;
                    // Save succeeded. Open the contract draft or the customer screen depending on
                    // which button started the save, close this screen, and broadcast so that
                    // listening screens refresh.
                    case 1:
                        if (isSignElecContract) {
                            actionElecContract();
                        } else {
                            toCustomerInActivity();
                        }
                        finish();
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerAdd");
                        break;
                }
            } else {
                // Any non-SUCCESS code, including "DbException" set by addCustomer after a failed
                // local save, is passed to handleError and the screen stays open.
                handleError(appApiResponse);
            }
        }
    };
    /**
     * True when the customer's bill category is 1, meaning rent and fees go on separate bills. It
     * sets the starting state of the remind switch and of the two rows tied to it.
     */
    private boolean billCategory;
    /**
     * Row being edited in FeeTempAddActivity, or null when a new fee is being added.
     * onActivityResult branches on this value.
     */
    private View currUpdateView;
    private int textColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feetemp_set);
        // The house, room and customer extras are required: initView dereferences customer, and
        // initData dereferences room and house.
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        textColor = getResources().getColor(R.color.main_color);
        ymd = getResources().getStringArray(R.array.ymd);
        registeRefreshReceiver();
        initHead();
        initView();
        initData();
    }


    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_previous);
        tv_head_left.setVisibility(View.VISIBLE);
        iv_head_left.setVisibility(View.GONE);

        btn_head_right.setText("保存");
        tv_head_middle.setText(R.string.text_feeTemp_set);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }


    private void initView() {
        billCategory = customer.getBillCategory() == 1;
        stv_customer_hydropower = findViewById(R.id.stv_customer_hydropower);
        ll_add_item = findViewById(R.id.ll_add_item);
        ll_add_item.setOnClickListener(this);
        ll_fees = findViewById(R.id.ll_fees);
        totalCustomer = findViewById(R.id.totalCustomer);
        tv_elec_contract = findViewById(R.id.tv_elec_contract);
        tv_save = findViewById(R.id.tv_save);
        tv_to_smart = findViewById(R.id.tv_to_smart);
        stv_remind = findViewById(R.id.stv_remind);
        stv_cost_advance_days = findViewById(R.id.stv_cost_advance_days);
        stv_cost_advance_days.setOnClickListener(this);


        stv_customer_hydropower.setOnClickListener(this);
        tv_elec_contract.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // The final switch state, read in addCustomer, decides between one combined bill and
        // separate rent and fee bills. Toggling it shows or hides the fee cycle row and the cost
        // advance row.
        stv_remind.setSwitchIsChecked(billCategory);

        stv_customer_hydropower.setVisibility(billCategory ?
                View.VISIBLE : View.GONE);
        stv_cost_advance_days.setVisibility(!billCategory ?
                View.GONE : View.VISIBLE);
        stv_remind.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                stv_customer_hydropower.setVisibility(View.VISIBLE);
                stv_cost_advance_days.setVisibility(View.VISIBLE);
            } else {
                stv_customer_hydropower.setVisibility(View.GONE);
                stv_cost_advance_days.setVisibility(View.GONE);
            }
        });
        // Any touch on the scroll content closes a row that was slid open to show its delete
        // button. Returning false lets the scroll handle the touch as usual.
        findViewById(R.id.sl_content).setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        totalCustomer.setValue(1);
        stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));
        tv_to_smart.setOnClickListener(v -> getSmartMeter());
    }


    void initData() {
        // With separate billing the fee cycle starts from the customer's hydropower cycle;
        // otherwise it copies the rent cycle. For example, rent paid every 3 months shows "3月/次".
        if (billCategory) {
            paymentNum_hydropower = customer.getPaymentNum_hydropower();
            paymentPeriods_hydropower = customer.getPaymentPeriods_hydropower();
        } else {
            paymentNum_hydropower = customer.getPaymentNum();
            paymentPeriods_hydropower = customer.getPaymentPeriods();
        }
        stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");
        showProcessDialog(null);
        // Network and database calls run off the main thread. Results are stored in fields, then
        // handed over through message 4 with a locally built SUCCESS response, so the handler
        // takes its success path.
        new Thread(() -> {
            AppApi.AppApiResponse roomSmartMeter = RoomApi.checkSmartMeter(room.getId());
            String strByJson = AppUtils.getStrByJson(roomSmartMeter.content, "List");
            smartFees = new Gson().fromJson(strByJson, new TypeToken<List<MeterSmartNew>>() {
            }.getType());

            // Templates load only when the house uses fee templates. Room-specific HouseFeeTemp
            // items are copied field by field, and if none arrive the house or system defaults
            // from FeeTemplateDao are used. Otherwise list stays empty.
            if (house.isUseFeeTemplate()) {
                AppApi.AppApiResponse byAddTenant = RoomApi.getByAddTenant(room.getId());
                List<HouseFeeTemp> houseFeeTemps = new Gson().fromJson(AppUtils.getStrByJson(byAddTenant.content, "list"), new TypeToken<List<HouseFeeTemp>>() {
                }.getType());
                if (houseFeeTemps != null) {
                    for (HouseFeeTemp houseFeeTemp : houseFeeTemps) {
                        FeeTemplate feeTemplate = new FeeTemplate();
                        feeTemplate.setFeeTempId(houseFeeTemp.getFeeTempId());
                        feeTemplate.setFeeTempName(houseFeeTemp.getItemName());
                        feeTemplate.setFeeTempType(houseFeeTemp.getItemType());
                        feeTemplate.setFeeTempLastValue(houseFeeTemp.getLastValue());
                        feeTemplate.setFeeTempThisValue(houseFeeTemp.getThisValue());
                        feeTemplate.setFeeTempValue(houseFeeTemp.getItemMoney());
                        feeTemplate.setFeeTempPrice(houseFeeTemp.getItemPrice());
                        feeTemplate.setFeeTempUnit(houseFeeTemp.getItemUnit());
                        feeTemplate.setFloorPrice(houseFeeTemp.getFloorPrice());
                        list.add(feeTemplate);
                    }
                }
                if (list == null || list.size() == 0) {
                    list = FeeTemplateDao.getFeeTemplateByHouseOrSys(null);
                }


            }
            //历史抄表读数
            historyList = HistoryRoomTableValueDao.getHistoryRoomTableFeeTempList(room.getId());
            if (historyList != null && historyList.size() > 0) {
                for (FeeTemplate feeTemplate : historyList) {
                    historyMap.put(feeTemplate.getFeeTempName(), feeTemplate.getFeeTempThisValue());
                }
            }
            getListSort();
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", "");
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Sorts with FeeUtils, then regroups the entries by type, keeping the sorted order inside each
     * group: type 1 first, then 2, then 0. For example, types [0:A, 1:B, 2:C, 1:D] become [B, D,
     * C, A]. Entries of any other type are dropped, because the list is rebuilt only from these
     * three groups.
     */
    private void getListSort() {

        if (null != list && list.size() > 0) {
            FeeUtils.feeListSort(list);
            List<FeeTemplate> type_1 = new ArrayList<>();
            List<FeeTemplate> type_2 = new ArrayList<>();
            List<FeeTemplate> type_0 = new ArrayList<>();
            for (FeeTemplate feeTemplate : list) {
                if (feeTemplate.getFeeTempType() == 1) {
                    type_1.add(feeTemplate);
                } else if (feeTemplate.getFeeTempType() == 2) {
                    type_2.add(feeTemplate);
                } else if (feeTemplate.getFeeTempType() == 0) {
                    type_0.add(feeTemplate);
                }
            }
            list.clear();
            if (type_1.size() > 0) {
                list.addAll(type_1);
            }
            if (type_2.size() > 0) {
                list.addAll(type_2);
            }
            if (type_0.size() > 0) {
                list.addAll(type_0);
            }
        }
    }

    /**
     * 获取并替换智能表费项
     */
    private void getSmartMeter() {
        // Snapshots the rows, clears them, and re-adds each one. A row whose name matches a
        // smart-meter reading takes that reading's newValue as its current reading; other rows
        // keep what was typed. isFirstLoad is false here, so past readings are not applied again.
        if (smartFees.size() > 0) {
            List<FeeTemplate> items = getItemsFromLayout();
            ll_fees.removeAllViews();
            for (FeeTemplate item : items) {
                for (MeterSmartNew smartFee : smartFees) {
                    if (item.getFeeTempName().equals(smartFee.getFeeTempName())) {
                        item.setFeeTempThisValue(smartFee.getNewValue());
                        break;
                    }
                }
                addRowItem(item);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
            case R.id.tv_save:
                // Ignores a second tap in quick succession, so one save does not create the tenant
                // twice.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                isSignElecContract = false;
                checkSharePeople();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_add_item:
                // A null currUpdateView tells onActivityResult to insert the returned fee as a new
                // row.
                currUpdateView = null;
                actionFeeTempAdd();
                break;
            case R.id.stv_cost_advance_days://成本提前入账天数
                showAdvanceDays();
                break;
            case R.id.tv_elec_contract:
                // Set before saving, so that on success the handler opens the contract draft
                // instead of the customer screen. A plain save clears the flag.
                isSignElecContract = true;
                checkSharePeople();
                break;
            case R.id.stv_customer_hydropower:
                showHydropowerDlg();
                break;
        }
    }

    /**
     * Replaces list with the rows' current contents so the add screen sees unsaved edits and the
     * rebuild in onActivityResult keeps them. In edit mode the row's tag is passed as "feeTemp".
     * The result comes back with request code 0.
     */
    private void actionFeeTempAdd() {
        Intent intent = new Intent(this, FeeTempAddActivity.class);
        list = getItemsFromLayout();
        intent.putExtra("feeTemplates", (Serializable) list);
        if (currUpdateView != null) {
            intent.putExtra("feeTemp", (FeeTemplate) currUpdateView.getTag());
        }
        startActivityForResult(intent, 0);
    }

    void showHydropowerDlg() {
        DialogUtils.showPaymentNumDialog(mContext,
                paymentNum_hydropower,
                paymentPeriods_hydropower, 100, object -> {
                    // The dialog returns a String array of {count, unit}. The count is parsed as
                    // an int and the label is rebuilt, for example "2月/次".
                    String[] paymentNumStrings = (String[]) object;
                    paymentNum_hydropower = Integer.parseInt(paymentNumStrings[0]);
                    paymentPeriods_hydropower = paymentNumStrings[1];
                    stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");
                });
    }

    private void showAdvanceDays() {
        DialogUtils.showAdvanceDays(mContext,
                costAdvanceDay, object -> {
                    // The dialog returns the chosen day count as an object, which is parsed
                    // through its string form.
                    costAdvanceDay = Integer.parseInt(object.toString());
                    stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));
                });
    }

    //添加租客
    void addCustomer() {
        // Converts every row into a BillFee. The same fee list goes onto whichever bill carries
        // fees.
        List<FeeTemplate> feetemplates = getItemsFromLayout();
        List<BillFee> fees = new ArrayList<>();
        if (null != feetemplates && feetemplates.size() > 0) {
            for (FeeTemplate fee : feetemplates) {
                BillFee billFee = fee.ToBillFee();
                fees.add(billFee);
            }
        }
        // These values are copied onto the customer before the bills are built, because getBill
        // reads getCostAdvanceDays for the fee bill's due date.
        customer.setTotalCustomer(totalCustomer.getValue());
        customer.setCostAdvanceDays(costAdvanceDay);
        customer.setPaymentNum_hydropower(paymentNum_hydropower);
        customer.setPaymentPeriods_hydropower(paymentPeriods_hydropower);
        showProcessDialog(null);
        List<Bill> bills = new ArrayList<>();
        // Switch off: a single category 0 bill carries rent and fees. Switch on: a category 1 rent
        // bill with no fees, then a category 2 bill with the fees. The order matters, because
        // server IDs are later assigned by position.
        if (!stv_remind.getSwitchIsChecked()) {
            customer.setBillCategory(0);
            Bill billRent = getBill(customer, 0);
            billRent.billFeeList = fees;
            bills.add(billRent);
        } else {
            customer.setBillCategory(1);
            Bill billRent = getBill(customer, 1);
            bills.add(billRent);
            Bill billFee = getBill(customer, 2);
            billFee.billFeeList = fees;
            bills.add(billFee);
        }
        new Thread(() -> {
            AppApi.AppApiResponse resp = CustomerApi.addCustomer(customer, bills);
            if ("SUCCESS".equals(resp.resultCode)) {
                CustomerApi.CustomerAddResult results = CustomerApi.parseAddCustomer(resp.content.toString());
                customer.setId(results.customerId);
                customer.setBindCode(results.bindCode);
                customer.setCreateTime(results.createTime);
                customer.setQrCodeUrl(results.qrCodeUrl);
                // Server IDs are applied by index: billId goes to the first bill, and feeBillId
                // goes to the second only when there are two bills.
                bills.get(0).setId(results.billId);
                if (customer.getBillCategory() == 1) {
                    bills.get(1).setId(results.feeBillId);
                }
                if (customer.identities != null && customer.identities.size() > 0) {
                    // Identity IDs are matched by position, so the server's identityids must
                    // follow the order of customer.identities.
                    for (int i = 0; i < customer.identities.size(); i++) {
                        customer.identities.get(i).setId(Integer.parseInt(results.identityids.get(i)));
                    }
                }
                List<FeeTemplate> feeTemplateList = results.feeTemplateList;
                List<HouseBillTemplate> houseBillTemplateList = results.houseBillTemplateList;
                // If the local save fails, the response code is changed to "DbException" so the
                // handler reports an error instead of navigating. The Config updates below still
                // run.
                boolean b = CustomerDao.save(customer, bills, feeTemplateList, houseBillTemplateList, house);
                if (!b) {
                    resp.resultCode = "DbException";
                }
                Config.setAdvanceDays(customer.getAdvanceDays());
                Config.setCostAdvanceDays(customer.getCostAdvanceDays());
            }
            // Message 1 is posted whatever the result, so the progress dialog always closes and
            // the handler decides success or error.
            Message message = handler.obtainMessage(1);
            message.obj = resp;
            handler.sendMessage(message);
        }).start();
    }


    /**
     * With zero sharers, meter fees will record readings but produce no charge, so the user must
     * confirm. Only a dialog result of 0 goes on to addCustomer; any other result leaves the
     * screen unchanged.
     */
    private void checkSharePeople() {
        if (totalCustomer.getValue() == 0) {
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "租客的均摊人数设置成0," +
                    "账单中的抄表费用将只记录读数不产生费用。您确定吗？", object -> {
                int result = Integer.parseInt(object.toString());
                if (result == 0) {
                    addCustomer();
                }
            });
        } else {
            addCustomer();
        }
    }


    /**
     * Builds a local bill with a random UUID as its ID; addCustomer replaces it with the server
     * ID. The period runs from the rental start date to the day before the date from
     * AppUtils.getDateByCustomer. Categories 0 and 1 carry deposit and rent and fall due
     * advanceDays before the start; for example, an advance of 3 puts the due date 3 days before
     * the start. Category 2 falls due costAdvanceDays before the period end.
     */
    Bill getBill(Customer customer, int billCategory) {
        Bill bill = new Bill();
        bill.setId(UUID.randomUUID().toString());
        bill.setCustomerId(customer.getId());
        bill.setBillCategory(billCategory);
        bill.setBillType(1);
        String kzrq = CalendarUtils.addDay(customer.getRentalStartDate(), -customer.getAdvanceDays());
        String rzrq = customer.getRentalStartDate();
        String rent_cost_num = AppUtils.getDateByCustomer(rzrq, customer, billCategory);
        String rent_cost_end = CalendarUtils.addDay(rent_cost_num, -1);
        bill.setRentStart(rzrq);
        bill.setRentENd(rent_cost_end);
        if (billCategory == 0 || billCategory == 1) {
            bill.setPledge(customer.getDeposit());
            bill.setRent(customer.getRent());
            bill.setRentDay(kzrq);
        } else {
            bill.setRentDay(CalendarUtils.addDay(rent_cost_end, -customer.getCostAdvanceDays()));
        }
        return bill;
    }


    private void actionElecContract() {
        Intent intent = new Intent(this, LeaseContractDraftActivity.class);
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("leaseContractId", 0);//有租客Id就默认创建电子合同
        startActivity(intent);
    }

    void toCustomerInActivity() {
        Intent CustomerInIntent = new Intent(this, CustomerInActivity.class);
        CustomerInIntent.putExtra("house", house);
        CustomerInIntent.putExtra("room", room);
        CustomerInIntent.putExtra("customer", customer);
        startActivity(CustomerInIntent);
    }

    /**
     * Inflates one fee row and tags it with the item itself, so later changes to the tag reach the
     * same object. Type 1 (metered) rows show the reading fields, unit and floor price, lock the
     * price field, and open the editor on tap. Other rows put the fixed amount in the editable
     * price field and hide the reading. The delete icon slides the row open to reveal a button
     * that removes it.
     */
    void addRowItem(FeeTemplate item) {
        if (item == null) {
            return;
        }
        View Layout = LayoutInflater.from(this)
                .inflate(R.layout.item_fee_set, null);
        ConstraintLayout cl_content = Layout.findViewById(R.id.cl_content);
        ImageView iv_item_delete = Layout.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = Layout.findViewById(R.id.tv_delete_releay);
        TextView tv_feeTempName = Layout.findViewById(R.id.tv_feeTempName);
        DecimalLimit2EditText et_feeTempPrice = Layout.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = Layout.findViewById(R.id.tv_feeTempUnit);
        TextView tv_floor_price = Layout.findViewById(R.id.tv_floor_price);
        DecimalLimit2EditText et_feeTempThisValue = Layout.findViewById(R.id.et_feeTempThisValue);
        Group group_init_reading = Layout.findViewById(R.id.group_init_reading);
        group_init_reading.setVisibility(item.getFeeTempType() == 1 ? View.VISIBLE : View.GONE);
        ImageView iv_arrow = Layout.findViewById(R.id.iv_arrow);
        Layout.setTag(item);
        iv_item_delete.setOnClickListener(v -> AnimatorUtils.startMove(cl_content, tv_delete_releay));
        tv_delete_releay.setOnClickListener(v -> {
            AnimatorUtils.ll_curr_item = null;
            ll_fees.removeView(Layout);
        });
        if (item.getFeeTempType() == 1) {
            // On the initial render, a past reading replaces both the last and the current value,
            // so a new meter period continues from where the previous one ended.
            Double d = historyMap.get(item.getFeeTempName());
            if (null != d && isFirstLoad) {
                item.setFeeTempThisValue(d);
                item.setFeeTempLastValue(d);
            }
            tv_feeTempUnit.setText(Config.getFeeTempUnit(item.getFeeTempUnit()));
            // Shows "无保底" when the floor price switch is off or the floor price is zero or less;
            // otherwise shows the floor price with two decimals.
            tv_floor_price.setText(!item.isFloorPriceSwitch() || item.getFloorPrice() <= 0 ? "无保底" : getString(R.string.text_floorPrice_item)
                    + AppUtils.doble2Str2(item.getFloorPrice()));
            et_feeTempPrice.setText(AppUtils.doble2Str2(item.getFeeTempPrice()));

            tv_feeTempUnit.setOnClickListener(v -> et_feeTempPrice.requestFocus());
            // Before opening the editor, the typed reading is copied into the row's tag, so the
            // edit screen receives the current reading rather than the one originally loaded.
            cl_content.setOnClickListener(v -> {
                currUpdateView = Layout;
                getFeeByView();
                actionFeeTempAdd();
            });
            iv_arrow.setVisibility(View.VISIBLE);
        } else {
            et_feeTempPrice.setText(AppUtils.doble2Str2(item.getFeeTempValue()));
            et_feeTempThisValue.setVisibility(View.GONE);
            et_feeTempThisValue.setEnabled(false);
            et_feeTempThisValue.setHint("0.00");

            tv_floor_price.setText(item.getFeeTempType() == 2 ? "金额每期归零" : "-");
            iv_arrow.setVisibility(View.GONE);
            tv_feeTempUnit.setText("");
            tv_feeTempUnit.setOnClickListener(null);
        }
        // The price of a metered fee can be changed only through the edit screen, so the field is
        // disabled and greyed. Other fees are typed directly.
        et_feeTempPrice.setViewEnabled(item.getFeeTempType() != 1);
        et_feeTempPrice.setTextColor(CommonUtils.getColor(item.getFeeTempType() == 1 ? R.color.GrayLight2 : R.color.main_color));
        tv_feeTempName.setText(item.getFeeTempName());//费用名称
        et_feeTempThisValue.setText(AppUtils.doble2Str2(item.getFeeTempThisValue()));//费用本次读数
        ll_fees.addView(Layout);
    }


    private void getFeeByView() {
        DecimalLimit2EditText et_feeTempThisValue = currUpdateView.findViewById(R.id.et_feeTempThisValue);
        FeeTemplate fee = (FeeTemplate) currUpdateView.getTag();
        fee.setFeeTempThisValue(et_feeTempThisValue.getDouble());
    }


    /**
     * Creates a new FeeTemplate for each row, in row order, and leaves the tagged objects
     * untouched. The row's typed reading becomes both the last and the current value. Type 1 rows
     * take their price from the field and their floor settings from the tag; other types take
     * their amount from the field. Fields of the tag not copied here do not reach the result.
     */
    List<FeeTemplate> getItemsFromLayout() {
        int childCount = ll_fees.getChildCount();
        List<FeeTemplate> fees = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            LinearLayout childAt = (LinearLayout) ll_fees.getChildAt(i);
            FeeTemplate item = (FeeTemplate) childAt.getTag();
            DecimalLimit2EditText et_feeTempPrice = childAt.findViewById(R.id.et_feeTempPrice);
            DecimalLimit2EditText et_feeTempThisValue = childAt.findViewById(R.id.et_feeTempThisValue);
            String sLast_fee_value = et_feeTempThisValue.getEditeText().toString();
            double thisValue = AppUtils.str2Float2(sLast_fee_value);
            FeeTemplate fee = new FeeTemplate();
            fee.setFeeTempName(item.getFeeTempName());
            fee.setFeeTempUnit(item.getFeeTempUnit());
            fee.setFeeTempType(item.getFeeTempType());
            fee.setFeeTempLastValue(thisValue);
            fee.setFeeTempThisValue(thisValue);
            fee.setFeeTempId(item.getFeeTempId());

            fees.add(fee);
            if (fee.getFeeTempType() == 1) {
                fee.setFeeTempPrice(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
                fee.setFloorPrice(item.getFloorPrice());
                fee.setFloorPriceSwitch(item.isFloorPriceSwitch());
            } else {
                fee.setFeeTempValue(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
            }
        }
        return fees;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FeeTemplate fee = (FeeTemplate) data.getSerializableExtra("feeTemplate");
            // Add mode: insert the new fee at the front, re-sort so it moves into its type group,
            // and rebuild every row from list, which actionFeeTempAdd filled from the rows so
            // typed values survive. Edit mode: only the edited row is refreshed.
            if (currUpdateView == null) {

                ll_fees.removeAllViews();
                if (list != null) {
                    list.add(0, fee);
                    getListSort();
                    for (FeeTemplate feeTemplate : list) {
                        addRowItem(feeTemplate);
                    }
                }
            } else {
                setCurrUpdateView(fee);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes the returned template the row's tag and refreshes the price, unit, floor text and
     * reading in place, without inflating a new row. Only rows of type 1 open the editor, so the
     * metered formatting is applied.
     */
    private void setCurrUpdateView(FeeTemplate feeTemplate) {
        DecimalLimit2EditText et_feeTempPrice = currUpdateView.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = currUpdateView.findViewById(R.id.tv_feeTempUnit);
        TextView tv_floor_price = currUpdateView.findViewById(R.id.tv_floor_price);
        DecimalLimit2EditText et_feeTempThisValue = currUpdateView.findViewById(R.id.et_feeTempThisValue);
        feeTemplate.setFloorPrice(feeTemplate.getFloorPrice());
        feeTemplate.setFloorPriceSwitch(feeTemplate.floorPriceSwitch);
        currUpdateView.setTag(feeTemplate);
        et_feeTempPrice.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempPrice()));
        et_feeTempPrice.setViewEnabled(feeTemplate.getFeeTempType() != 1);
        et_feeTempPrice.setTextColor(CommonUtils.getColor(feeTemplate.getFeeTempType() == 1 ? R.color.GrayLight2 : R.color.main_color));
        tv_feeTempUnit.setText(Config.getFeeTempUnit(feeTemplate.getFeeTempUnit()));
        tv_floor_price.setText(!feeTemplate.isFloorPriceSwitch() || feeTemplate.getFloorPrice() <= 0 ? "无保底" : getString(R.string.text_floorPrice_item)
                + AppUtils.doble2Str2(feeTemplate.getFloorPrice()));
        et_feeTempThisValue.setText(AppUtils.doble2Str2(feeTemplate.getFeeTempThisValue()));
    }

}
