/*
 * Lets the user add a tenant to a room or edit an existing one, depending on whether a customerId
 * extra is present. onCreate reads the extras, and initData loads the room, house and (when
 * editing) the tenant's stored data on a worker thread. initDataUI then fills the form on the UI
 * thread and attaches PeopleAddFragment for the main tenant. Child screens for housemates,
 * pictures, rent increases and contact selection report back through onActivityResult, which
 * updates fields that saving reads later. Saving a new tenant hands the built Customer to
 * FeeTempSetActivity; saving an existing one goes to the server and local database on a thread,
 * and the result reaches the Handler, which may start a contact-book import that finishes through
 * broadcasts.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.example.supertextview.SuperTextView;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.house.PeopleAddFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 添加租客
 */
@ContentView(R.layout.activity_customer_add)
public class CustomerAddActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the context for inflating rows and showing
     * dialogs.
     */
    Context mContext;

    //请求码
    public final static int address = 1;
    /**
     * Request code for the picture list screen; it is also reused as the Handler message `what`
     * for the update result, which handleMessage checks.
     */
    public final static int photo = 2;
    public final static int ADD_CUSTOMER_CONTACT = 3;
    /**
     * Request code for HousemateAddActivity; its result is applied by checkHousemate.
     */
    public final static int add_housemate = 4;
    /**
     * Request code for CustomerRentIncreasingActivity; its result replaces rentIPList.
     */
    public final static int rentIp = 5;

    /**
     * Static, so it outlives this instance; onDestroy replaces it with an empty list, so a later
     * instance starts empty unless initData loads a tenant's pictures into it.
     */
    public static List<Picture> pictureList = new ArrayList<>();

    /**
     * An empty customerId means add mode and a non-empty one means edit mode; this choice drives
     * the header button text, which hydropower fields are shown and which save path runs.
     */
    String customerId, roomId;
    /**
     * Loaded on the worker thread in initData and read on the UI thread only after runOnUiThread
     * has queued initDataUI.
     */
    Customer customer;
    Room room;
    House house;

    /**
     * Created together with the activity and attached by initPeopleAdd; validate and getIdentities
     * read the main tenant's input from it, and onActivityResult forwards every result to it.
     */
    PeopleAddFragment peopleAddFragment = new PeopleAddFragment();

    /**
     * Loaded from the database in edit mode, replaced by the rent-increase screen's result and
     * attached to the Customer that is saved.
     */
    List<RentIP> rentIPList = new ArrayList<>();
    /**
     * Stays null in add mode, and getUpdateBill then returns null instead of a list.
     */
    List<Bill> notToAccountBillList;//未结算账单

    /**
     * Holds the main tenant (contact == 1) together with the housemates; getIdentities inserts the
     * main tenant at index 0 when none is present.
     */
    public List<Identity> identities = new ArrayList<>();

    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.tv_customer_rentalStartDate)
    TextView tv_customer_rentalStartDate;
    @ViewInject(R.id.tv_customer_leaseTime)
    TextView tv_customer_leaseTime;
    @ViewInject(R.id.et_customer_rent)
    DecimalLimit2EditText et_customer_rent;
    @ViewInject(R.id.et_customer_deposit)
    DecimalLimit2EditText et_customer_deposit;
    @ViewInject(R.id.totalCustomer)
    AddAndSubtractView totalCustomer;
    @ViewInject(R.id.et_customer_remarks)
    EditText et_customer_remarks;
    @ViewInject(R.id.tv_picNum)
    ShapeTextView tv_picNum;
    @ViewInject(R.id.iv_customer_img)
    ImageView iv_customer_img;
    //同住人
    @ViewInject(R.id.ll_housemate)
    LinearLayoutCompat ll_housemate;
    //租金上涨
    @ViewInject(R.id.tv_rent_increasing_hint)
    TextView tv_rent_increasing_hint;
    @ViewInject(R.id.sl_content)
    ScrollView sl_content;

    @ViewInject(R.id.ll_share_num)
    LinearLayout ll_share_num;

    @ViewInject(R.id.tv_share_num_des)
    TextView tv_share_num_des;

    @ViewInject(R.id.stv_advance_days)
    SuperTextView stv_advance_days;
    @ViewInject(R.id.stv_cost_advance_days)
    SuperTextView stv_cost_advance_days;

    @ViewInject(R.id.stv_customer_paymentPeriods)
    SuperTextView stv_customer_paymentPeriods;//付款周期
    @ViewInject(R.id.stv_customer_hydropower)
    SuperTextView stv_customer_hydropower;//水电付款周期
    @ViewInject(R.id.customer_remind_day)
    AddAndSubtractView customer_remind_day;
    @ViewInject(R.id.ll_remind_day)
    LinearLayout ll_remind_day;
    @ViewInject(R.id.stv_hydropower_split)
    SuperTextView stv_hydropower_split;//水电是否各自出票据
    @ViewInject(R.id.stv_remind)
    SuperTextView stv_remind;//是否开启提醒
    @ViewInject(R.id.stv_remind_time)
    SuperTextView stv_remind_time;//提醒时间


    /**
     * Null when a new housemate is being added and set to the tapped row's Identity when one is
     * being edited; checkHousemate uses it to choose between adding and updating.
     */
    private Identity updateIdentity;//添加，修改

    /**
     * Starts empty for a new tenant; initIdentity replaces it with the stored main-tenant
     * Identity, so values later copied from the fragment update that same object inside
     * identities.
     */
    private Identity contactIdentity = new Identity();//承租人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are injected before anything else reads them; customerId must be read before
        // initHead, because the header button text depends on it.
        x.view().inject(this);
        mContext = this;
        customerId = getIntent().getStringExtra("customerId");
        roomId = getIntent().getStringExtra("roomId");
        // Clears PictureListActivity's shared change flag before this screen opens its own picture
        // list.
        PictureListActivity.isChange = false;
        initHead();
        initView();
        initData();

        registeResetIdentityReceiver();
        registeRefreshReceiver();

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        // In add mode the right button reads "next", because saving continues on the fee template
        // screen; in edit mode it reads "save".
        btn_head_right.setText(StringUtils.isEmpty(customerId) ? R.string.head_title_next : R.string.save);
    }

    public void initView() {
        // Touching the form closes any housemate row that was slid open for deletion; returning
        // false lets the scroll view still handle the touch.
        sl_content.setOnTouchListener((v, event) -> {
            AnimatorUtils.resetSideDel();
            return false;
        });
        // Caps the reminder-days counter at 90.
        customer_remind_day.setMaxValue(90);
        stv_remind.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            setRemind(isChecked);
        });
        // In add mode the hydropower settings stay hidden; in edit mode setData shows them when
        // billCategory is 1.
        if (TextUtils.isEmpty(customerId)) {
            //新增租客时隐藏水电相关设置
            stv_hydropower_split.setVisibility(View.GONE);
            stv_customer_hydropower.setVisibility(View.GONE);
            stv_cost_advance_days.setVisibility(View.GONE);
        }
    }

    private void initPeopleAdd() {
        // Passes the title and the current contactIdentity to the fragment, so this must run after
        // initIdentity has chosen the stored main tenant. commitAllowingStateLoss lets the
        // transaction go through even if the activity state has already been saved by the time the
        // background load finishes.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("title", "承租人");
        args.putSerializable("identity", contactIdentity);
        peopleAddFragment.setArguments(args);
        fragmentTransaction.replace(R.id.fl_content, peopleAddFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Shows or hides the reminder-day and reminder-time rows together with the reminder switch.
     */
    private void setRemind(boolean remind) {
        ll_remind_day.setVisibility(remind ? View.VISIBLE : View.GONE);
        stv_remind_time.setVisibility(remind ? View.VISIBLE : View.GONE);
    }

    void initData() {

        // Database reads run off the UI thread. If the room or its house is missing, the method
        // builds a diagnostic text with device and system details, sends it through UserApi.errLog
        // and the logger, and shows a dialog that cannot be dismissed by tapping outside; its
        // button broadcasts a refresh and starts a data sync. It then returns before initDataUI,
        // so the form is left unfilled.
        new Thread(() -> {
            //判断房间与房产信息不为空时，进行后续操作
            room = RoomDao.getById(roomId);
            house = room == null ? null : HouseDao.getById(room.getHouseId());
            if (room == null || house == null) {
                StringBuilder str = new StringBuilder();
                str.append("DeviceId:").append(Config.DeviceID)
                        .append("\nSystemName:").append(Config.SystemName)
                        .append("\nSystemVersion:").append(Config.SystemVersion)
                        .append("\n添加租客失败\n");
                if (room == null)
                    str.append("未找到roomId=").append(roomId).append("的房间");
                // The house message is added only when the room was found, because a missing room
                // already explains why no house could be looked up.
                if (house == null && room != null)
                    str.append("未找到houseId=").append(room.getHouseId()).append("的房产");
                UserApi.errLog(str.toString());
                Logger.e(str.toString());
                runOnUiThread(() -> DialogUtils.showTipDialogNotOutside(CustomerAddActivity.this, getString(R.string.dlg_custom_title), "当前无法进行添加租客，请下拉刷新或者重新登录后操作", R.string.dlg_custom_btn, (value) -> {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
                    SynchroDataUtil.SynchroData();
                }));
                return;
            }
            if (!StringUtils.isEmpty(customerId)) {
                customer = CustomerDao.getById(customerId);
                pictureList = PictureDao.getListById(customerId);
                notToAccountBillList = BillDao.getNotToAccountBillByCustomerId(customerId, false);
                identities = IdentityDao.getList(customerId);
                // The phone as stored before editing, kept so importPhoneFromInfo can find the old
                // contact entry when the phone changes.
                oldPhone = customer.getPhone();
                // A bind status of 1 makes a successful update also send the
                // CustomerUpdate_showInfo broadcast.
                isbInd = (customer.getTenantBindStatus() == 1);
                rentIPList = CustomerDao.getRentIPList(customerId);
            }
            // Form filling goes back to the UI thread, because the views must not be touched from
            // the worker thread.
            runOnUiThread(() -> initDataUI());
        }).start();
    }

    String oldPhone;
    boolean isbInd = false;

    /**
     * 数据处理
     */
    void initDataUI() {
        // initIdentity has to run before initPeopleAdd near the end of this method, so the
        // fragment receives the stored main tenant. Edit mode restores everything from the stored
        // customer, including its reminder settings (setData type 0).
        initIdentity();
        if (!StringUtils.isEmpty(customerId)) {
            tv_head_middle.setText(R.string.head_title_editcustomer);
            setData(customer, 0);

            ll_share_num.setVisibility(View.VISIBLE);
            tv_share_num_des.setVisibility(View.VISIBLE);
        } else {
            ll_share_num.setVisibility(View.GONE);
            tv_share_num_des.setVisibility(View.GONE);
            // Add-mode defaults: one person sharing the cost, advance days taken from Config, a
            // lease from today to one year later minus a day (a start on the 15th ends on the 14th
            // a year later), zero rent and deposit, and a reminder switched on for 3 days before
            // at 20:10.
            totalCustomer.setValue(1);

            advanceDay = Config.getAdvanceDays();
            costAdvanceDay = Config.getCostAdvanceDays();
            tv_head_middle.setText(R.string.text_customer_add);
            tv_customer_rentalStartDate.setText(CalendarUtils.getCurrentDate());
            tv_customer_leaseTime.setText(CalendarUtils.addDay(CalendarUtils.addYear(CalendarUtils.getCurrentDate(), 1), -1));//日期减一天

            et_customer_rent.setText("0.00");
            et_customer_deposit.setText("0.00");

            stv_remind.setSwitchIsChecked(true);
            customer_remind_day.setValue(3);
            stv_remind_time.setRightString(CalendarUtils.formatStrhm("20:10"));
            stv_customer_paymentPeriods.setRightString(paymentNum + paymentPeriods + "/次");
        }
        // Fills the house and room names into the text_customer_data format string.
        tv_house_name.setText(String.format(getResources().getString(R.string.text_customer_data), house.getHouseName(), room.getRoomName()));

        // Shown in both modes; advanceDay comes from Config in add mode or from the stored
        // customer in edit mode.
        stv_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(advanceDay));
        stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));

        initPeopleAdd();
        initImage();
        init_tv_rent_increasing_hint();
    }

    /**
     * Copies a Customer into the form. Type 0 keeps the customer's own reminder settings; any
     * other type, such as a contact-selection result, resets the reminder to on, 3 days and 20:10.
     * Hydropower fields are copied only when the given customer has an id or the screen is in add
     * mode, so an id-less customer applied while editing keeps the current hydropower settings.
     */
    private void setData(Customer customer, int type) {
        totalCustomer.setValue(customer.getTotalCustomer());
        paymentNum = customer.getPaymentNum();
        paymentPeriods = customer.getPaymentPeriods();
        advanceDay = customer.getAdvanceDays();
        costAdvanceDay = customer.getCostAdvanceDays();
        if (!StringUtils.isEmpty(customer.getId()) || StringUtils.isEmpty(customerId)) {
            paymentNum_hydropower = customer.getPaymentNum_hydropower();
            paymentPeriods_hydropower = customer.getPaymentPeriods_hydropower();
            billCategory = customer.getBillCategory();
        }
        tv_customer_rentalStartDate.setText(customer.getRentalStartDate());
        tv_customer_leaseTime.setText(customer.getLeaseTime());
        et_customer_rent.setText(AppUtils.float2Str2(customer.getRent()));
        et_customer_deposit.setText(AppUtils.float2Str2(customer.getDeposit()));
        et_customer_remarks.setText(customer.getRemark());
        if (type == 0) {
            stv_remind.setSwitchIsChecked(customer.getRemind());
            setRemind(customer.getRemind());
            customer_remind_day.setValue(customer.getRemindDay());
            stv_remind_time.setRightString(CalendarUtils.formatStrhm(customer.getRemindHour() + ":" + customer.getRemindMrinute()));
        } else {
            stv_remind.setSwitchIsChecked(true);
            customer_remind_day.setValue(3);
            stv_remind_time.setRightString(CalendarUtils.formatStrhm("20:10"));
        }

        // The payment label joins count and unit, so a count of 3 and a unit of "月" show as
        // "3月/次".
        stv_customer_paymentPeriods.setRightString(paymentNum + paymentPeriods + "/次");

        // A billCategory of 1 means hydropower is billed separately; this shows the hydropower
        // period and cost advance rows, and the listener below toggles them again whenever the
        // switch changes.
        stv_hydropower_split.setSwitchIsChecked(billCategory == 1);
        stv_customer_hydropower.setVisibility(billCategory == 1 ? View.VISIBLE : View.GONE);
        stv_cost_advance_days.setVisibility(billCategory == 1 ? View.VISIBLE : View.GONE);

        stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");
        stv_hydropower_split.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            stv_customer_hydropower.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            stv_cost_advance_days.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * 身份数据初始化
     */
    private void initIdentity() {
        //承租人数据初始化
        if (identities.size() > 0) {
            // If several identities were marked as the contact, the last one found becomes
            // contactIdentity.
            for (int i = 0; i < identities.size(); i++) {
                Identity identity = identities.get(i);
                //身份为承租人
                if (identity.getContact() == 1) {
                    this.contactIdentity = identity;
                }
            }
            showHousemate();
        }
        // The customer record's name and phone override the identity's own values, so the fragment
        // shows what the customer record holds.
        if (this.customer != null) {
            this.contactIdentity.setName(customer.getName());
            this.contactIdentity.setTel(customer.getPhone());
        }
    }


    private void showHousemate() {
        //显示同住人
        ll_housemate.removeAllViews();
        for (Identity item : identities) {
            if (item.getContact() == 1) {//排除承租人
                continue;
            }
            addHousemateItem(item);
        }
    }

    /**
     * Each row is tagged with its Identity, so the delete and edit handlers act on that object
     * rather than on a copy of the row's text. The ID-code line is hidden when the code is empty.
     */
    private void addHousemateItem(Identity item) {
        if (item.getContact() == 1) {
            return;
        }
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_house_mate, null);
        itemView.setTag(item);
        ConstraintLayout cl_content = itemView.findViewById(R.id.cl_content);
        ImageView iv_del = itemView.findViewById(R.id.iv_del);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        TextView tv_phone = itemView.findViewById(R.id.tv_phone);
        TextView tv_code = itemView.findViewById(R.id.tv_code);
        TextView tv_del = itemView.findViewById(R.id.tv_del);

        tv_name.setText(item.getName());
        tv_phone.setText(item.getTel());
        tv_code.setText(item.getIdentityCode());
        tv_code.setVisibility(TextUtils.isEmpty(item.getIdentityCode()) ? View.GONE : View.VISIBLE);

        iv_del.setOnClickListener(view -> {
            // The first tap slides the row to reveal the delete button; only tapping that button
            // removes the row.
            AnimatorUtils.startMove(cl_content, tv_del);
        });

        tv_del.setOnClickListener(v -> {
            // Clears AnimatorUtils' record of the open row before the row is removed.
            AnimatorUtils.ll_curr_item = null;
            ll_housemate.removeView(itemView);
            // Removes the same Identity object from identities, so this housemate is left out when
            // the tenant is saved.
            removeHousemate((Identity) itemView.getTag());
        });

        cl_content.setOnClickListener(v -> {
            actionHousemate((Identity) itemView.getTag());
        });

        ll_housemate.addView(itemView);
    }

    private void removeHousemate(Identity identity) {
        identities.remove(identity);
    }


    /**
     * 租金上涨记录
     */
    void init_tv_rent_increasing_hint() {
        // Shows the number of rent-increase records, for example "2条租金调整设置" for two records, or a
        // fixed message when there are none.
        if (rentIPList == null || rentIPList.size() == 0) {
            tv_rent_increasing_hint.setText("无租金调整设置");
        } else {
            tv_rent_increasing_hint.setText(rentIPList.size() + "条租金调整设置");
        }
    }


    /**
     * 头像的初始化
     */
    void initImage() {
        // Sets the picture count and shows the first picture as the avatar, using its local path
        // or, when that is empty, its WxutUrl. With no pictures an empty URL is passed together
        // with the add-picture drawable as the default. This is also called from the
        // identity-change and ID verification broadcasts.
        String imgUrl = "";
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            imgUrl = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(imgUrl)) {
                imgUrl = pictureList.get(0).getWxutUrl();
            }
        } else {
            tv_picNum.setText("0张");
        }
        ShowImageUtils.showImageViewToCircle(mContext, imgUrl, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }


    /**
     * view的监听方法
     */
    @Event({R.id.ll_customer_rentalStartDate, R.id.ll_customer_leaseTime, R.id.ll_head_left, R.id.btn_head_right, R.id.rl_image,
            R.id.tv_other, R.id.tv_3, R.id.tv_6, R.id.tv_12, R.id.tv_24, R.id.ll_tip, R.id.ll_add_housemate, R.id.ll_rent_increasing, R.id.stv_advance_days,
            R.id.stv_cost_advance_days, R.id.stv_customer_hydropower, R.id.stv_customer_paymentPeriods,
            R.id.stv_remind_time})
    private void onClick(View v) {
        // xUtils binds clicks for every id listed in @Event to this single method.
        switch (v.getId()) {
            case R.id.tv_other:
                //其他
                showLeaseDlg();
                break;
            case R.id.tv_3:
                // The fixed lease buttons pass a month count with an empty unit to CustomerUtils,
                // which writes the end date based on the current start date.
                calculateLeasTime(3);
                break;
            case R.id.tv_6:
                calculateLeasTime(6);
                break;
            case R.id.tv_12:
                calculateLeasTime(12);
                break;
            case R.id.tv_24:
                calculateLeasTime(24);
                break;
            case R.id.ll_customer_rentalStartDate:
                //租期开始时间
                DialogUtils.showDataDialog(mContext, tv_customer_rentalStartDate, R.string.text_customer_rentalStartDate, 0, null, tv_customer_leaseTime.getText().toString(), null);
                break;
            case R.id.ll_customer_leaseTime:
                //租期结束时间
                DialogUtils.showDataDialog(mContext, tv_customer_leaseTime, R.string.text_customer_leaseTime, 0, tv_customer_rentalStartDate.getText().toString(), null, null);
                break;
            case R.id.ll_head_left:
                // Back in the header and the system back key both lead to the same discard
                // confirmation.
                checkChange();
                break;
            case R.id.btn_head_right:
                //保存
                saveOrUpdateCustomer();
                break;
            case R.id.rl_image:
                //图片
                actionPicList();
                break;
            case R.id.ll_tip:
                //应用提示
                showMessgeDialog(R.string.text_customer_rent_tip_tile, R.string.text_customer_rent_tip_cotent);
                break;
            case R.id.ll_add_housemate:
                //添加同住人
                actionHousemate(null);
                break;
            case R.id.ll_rent_increasing:
                //租金上涨
                actionRentIp();
                break;
            case R.id.stv_customer_paymentPeriods:
                showPaymentDlg();
                break;

            case R.id.stv_customer_hydropower:
                showHydropowerDlg();
                break;
            case R.id.stv_advance_days:
                //选择提前出账天数
                showAdvanceDays();
                break;
            case R.id.stv_cost_advance_days:
                showCostAdvanceDays();
                break;
            case R.id.stv_remind_time:
                // The chosen time is written into the reminder row's right view; getCustomerInfo
                // later splits that text at ":".
                DialogUtils.showTimeDialog(mContext, stv_remind_time.getRightView(), R.string.text_customer_remind_time);
                break;
        }

    }

    /**
     * 返回提醒
     */
    void checkChange() {
        // The confirmation is shown whether or not anything was edited; confirming closes the
        // screen without saving.
        new CustomDialog.Builder(this)
                .setTitle(R.string.dlg_custom_title)
                .setMessage(R.string.text_hint_info_change)
                .setNegativeButton(R.string.dlg_bt_cancel, null)
                .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> finish())
                .create().show();
    }

    /**
     * 添加同住人画面
     */
    private void actionHousemate(Identity updIdentity) {
        // Stored so checkHousemate knows, when the result comes back, whether a new housemate was
        // added or this one was edited.
        this.updateIdentity = updIdentity;
        Intent intent = new Intent(mContext, HousemateAddActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("identity", updIdentity);
        intent.putExtras(bd);
        startActivityForResult(intent, add_housemate);
    }


    /**
     * 通用照片列表
     */
    private void actionPicList() {
        // Clears the fragment's album flag before the picture list opens; the pictures come back
        // in onActivityResult under the photo request code.
        peopleAddFragment.isGetAlbum = false;
        Intent intent = new Intent(this, PictureListActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("pictureList", (Serializable) pictureList);
        intent.putExtras(bd);
        startActivityForResult(intent, photo);
    }

    /**
     * 付款周期
     */
    void showPaymentDlg() {
        // The dialog returns a String array holding a count and a unit, with 100 passed as the
        // limit; the count is parsed as an int.
        DialogUtils.showPaymentNumDialog(mContext, paymentNum, paymentPeriods, 100, (value) -> {
            String[] str = (String[]) value;
            paymentNum = Integer.parseInt(str[0]);
            paymentPeriods = str[1];
            stv_customer_paymentPeriods.setRightString(paymentNum + paymentPeriods + "/次");
        });
    }

    /**
     * billCategory starts at 0 (hydropower not billed separately) until setData or the switch
     * state sets it.
     */
    private int paymentNum = 1, billCategory;
    private String paymentPeriods = "月";
    /**
     * Both advance-day values start at 0 and are replaced by Config values in add mode or by the
     * customer's values in edit mode.
     */
    private int advanceDay = 0;
    private int costAdvanceDay = 0;

    private int paymentNum_hydropower = 1;
    private String paymentPeriods_hydropower = "月";

    /**
     * 提前天数
     */
    private void showAdvanceDays() {
        // The dialog's value is parsed from its string form into advanceDay, which is then shown
        // through CustomerUtils.getAdvanceDaysStr.
        DialogUtils.showAdvanceDays(mContext, advanceDay, (value) -> {
            advanceDay = Integer.parseInt(value.toString());
            stv_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(advanceDay));
        });
    }

    private void showCostAdvanceDays() {
        // Keeps a separate advance-day value for the separate hydropower bills; this row is
        // visible only while hydropower is billed separately.
        DialogUtils.showAdvanceDays(mContext, costAdvanceDay, (value) -> {
            costAdvanceDay = Integer.parseInt(value.toString());
            stv_cost_advance_days.setRightString(CustomerUtils.getAdvanceDaysStr(costAdvanceDay));
        });
    }

    /**
     * 水电付款周期
     */
    void showHydropowerDlg() {
        // Works like showPaymentDlg but stores the count and unit for the separate hydropower
        // bills.
        DialogUtils.showPaymentNumDialog(mContext, paymentNum_hydropower, paymentPeriods_hydropower, 100, (value) -> {
            String[] str = (String[]) value;
            paymentNum_hydropower = Integer.parseInt(str[0]);
            paymentPeriods_hydropower = str[1];
            stv_customer_hydropower.setRightString(paymentNum_hydropower + paymentPeriods_hydropower + "/次");
        });
    }

    /**
     * 计算租期
     */
    void calculateLeasTime(int num) {
        // The empty unit marks the fixed buttons' month counts, unlike showLeaseDlg, which passes
        // the unit the user picked.
        CustomerUtils.calculateLeasTime(tv_customer_rentalStartDate, tv_customer_leaseTime, num, "");
    }

    //租期
    int leaseNum = 1;
    String leaseStr = "年";

    /**
     * 自定义租期
     */
    void showLeaseDlg() {
        DialogUtils.showPaymentNumDialog(mContext, leaseNum, leaseStr, 100, (value) -> {
            String[] str = (String[]) value;
            leaseNum = Integer.parseInt(str[0]);
            leaseStr = str[1];
            CustomerUtils.calculateLeasTime(tv_customer_rentalStartDate, tv_customer_leaseTime, leaseNum, leaseStr);
        });
    }

    /**
     * 租金上涨界面
     */
    private void actionRentIp() {
        Intent intent = new Intent(this, CustomerRentIncreasingActivity.class);
        // Sends the start date, the rent currently typed in and the existing records, so the
        // rent-increase screen can work from the form's current values.
        intent.putExtra("rentDay", tv_customer_rentalStartDate.getText().toString());
        intent.putExtra("rent", et_customer_rent.getDouble());
        intent.putExtra("rentIPList", (ArrayList) rentIPList);
        startActivityForResult(intent, rentIp);
    }


    /**
     * 页面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results update this screen. Code 93 is the contact selection; its customer data
        // is applied only when no contactName is returned. The superclass and the fragment receive
        // every result, whatever its result code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case photo://通用照片返回
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
                case rentIp://租金上涨
                    rentIPList = (List<RentIP>) data.getSerializableExtra("rentIPList");
                    init_tv_rent_increasing_hint();
                    break;
                case add_housemate:
                    Identity identity = (Identity) data.getSerializableExtra("identity");
                    checkHousemate(identity);
                    showHousemate();
                    break;
                case 93://联系人选择
                    String contactName = data.getStringExtra("contactName");
                    if (StringUtils.isEmpty(contactName)) {
                        Customer customer = (Customer) data.getSerializableExtra("customer");
                        int customerType = data.getIntExtra("customerType", 0);
                        setData(customer, customerType);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (peopleAddFragment != null) {
            peopleAddFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void checkHousemate(Identity identity) {
        // When editing, the returned values are copied into the existing object with
        // getNewIdentity, so the reference held in identities and in the row tag stays the same.
        if (updateIdentity == null) {
            identities.add(identity);
        } else {
            updateIdentity.getNewIdentity(identity);
        }
    }

    /**
     * 检查均摊人数设置
     */
    private void checkSharePeople(Customer customer) {
        // Zero people sharing means meter charges only record readings, so the user must confirm
        // first; a callback value of 0 is treated as confirmation and starts the update.
        if (totalCustomer.getValue() == 0) {
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "租客的均摊人数设置成0,账单中的抄表费用将只记录读数不产生费用。您确定吗？", (value) -> {
                if (Integer.parseInt(value.toString()) == 0) {
                    updateCustomer(customer);
                }
            });
        } else {
            updateCustomer(customer);
        }
    }

    void updateCustomer(Customer customer) {
        // Bills are rebuilt on the UI thread before the worker starts. The server call carries the
        // local sync version for model 401. On success, the returned identity ids are assigned to
        // customer.identities by position, so both lists must match in order and size, and then
        // the local database is updated. A failed database write turns the result into
        // "DbException". Every outcome is posted to the Handler under the photo code.
        List<Bill> billList = getUpdateBill(customer);
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = CustomerApi.updateCustomer(customer, billList, SynchroDataDao.getVersionByModelId(401));
            if ("SUCCESS".equals(res.resultCode)) {
                List<String> IdentityIds = CustomerApi.parseUpdCustomer(res.content.toString());
                if (customer.identities != null && customer.identities.size() > 0) {
                    for (int i = 0; i < customer.identities.size(); i++) {
                        customer.identities.get(i).setId(Integer.parseInt(IdentityIds.get(i)));
                    }
                }
                boolean dbRes = CustomerDao.update(customer, billList);
                if (!dbRes) {
                    res.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(photo);
            msg.obj = res;
            handler.sendMessage(msg);
        }).start();

    }


    /**
     * 保存租客
     */
    void saveOrUpdateCustomer() {
        // Steps run in order: ignore fast repeated taps, validate the form, then build the
        // Customer. A new tenant is not saved here but passed on to the fee template screen; an
        // existing one goes through the sharing check to the update.
        if (AppUtils.isFastDoubleClick()) {
            return;//防快速点击
        }
        if (!validate()) {
            return;
        }
        Customer newCustomer = getCustomerInfo();
        if (StringUtils.isEmpty(customerId)) {
            actionFeeTemp(newCustomer);
        } else {
            checkSharePeople(newCustomer);
        }
    }


    /**
     * 数据校验
     *
     * @return 是否通过校验
     */
    boolean validate() {
        // The fragment's own checks run first; a phone number is then required as well, and focus
        // moves to the phone field when it is empty.
        if (!peopleAddFragment.validate()) {
            return false;
        }
        if (StringUtils.isEmpty(peopleAddFragment.getPhone().getText().toString())) {
            Tools.Toast_S(getString(R.string.error_customer_phone_empty));
            peopleAddFragment.getPhone().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 获取租客信息
     *
     * @return 租客信息
     */
    Customer getCustomerInfo() {
        // getIdentities runs first so contactIdentity holds the fragment's current values. A new
        // tenant gets a random UUID and the current time as its order number; in edit mode the
        // loaded customer object itself is changed. isNameOrPhoneChange is recomputed only when
        // the stored phone is not empty; otherwise it stays true.
        Customer newCustomer;
        getIdentities();
        if (this.customer == null) {
            newCustomer = new Customer();
            newCustomer.setId(UUID.randomUUID().toString());
            newCustomer.setOrderNum(System.currentTimeMillis());
        } else {
            newCustomer = this.customer;
            if (!TextUtils.isEmpty(newCustomer.getPhone())) {
                isNameOrPhoneChange = !newCustomer.getName().equals(contactIdentity.getName()) || !newCustomer.getPhone().equals(contactIdentity.getTel());
            }
        }
        String rentalStartDate = tv_customer_rentalStartDate.getText().toString();
        newCustomer.setRoomId(room.getId());
        newCustomer.setName(contactIdentity.getName());
        newCustomer.setPhone(contactIdentity.getTel());
        newCustomer.setRentalStartDate(rentalStartDate);
        newCustomer.setDeposit(AppUtils.str2Float2(et_customer_deposit.getEditeText().toString()));
        newCustomer.setRent(AppUtils.str2Float2(et_customer_rent.getEditeText().toString()));
        newCustomer.setPaymentNum(paymentNum);
        newCustomer.setPaymentPeriods(paymentPeriods);

        newCustomer.setPaymentNum_hydropower(paymentNum_hydropower);
        newCustomer.setPaymentPeriods_hydropower(paymentPeriods_hydropower);

        newCustomer.setBillCategory(stv_hydropower_split.getSwitchIsChecked() ? 1 : 0);

        newCustomer.setLeaseTime(tv_customer_leaseTime.getText().toString());
        newCustomer.setTotalCustomer(totalCustomer.getValue());
        newCustomer.setRemark(et_customer_remarks.getText().toString());
        newCustomer.setAdvanceDays(advanceDay);
        newCustomer.setCostAdvanceDays(costAdvanceDay);
        // Only pictures whose upload status is 0 are attached (see getImages).
        newCustomer.pics = getImages();

        // The same identities list is attached, not a copy, so later changes to the list are seen
        // through the Customer too.
        newCustomer.identities = identities;

        newCustomer.setRemind(stv_remind.getSwitchIsChecked());
        newCustomer.setRemindDay(customer_remind_day.getValue());
        // A reminder time such as "20:10" gives hour 20 and minute 10; text with fewer than two
        // parts leaves the hour and minute unchanged.
        String remind_time = stv_remind_time.getRightString();
        if (!StringUtils.isEmpty(remind_time)) {
            String[] split = remind_time.split(":");
            if (split.length >= 2) {
                newCustomer.setRemindHour(Integer.parseInt(split[0]));
                newCustomer.setRemindMrinute(Integer.parseInt(split[1]));
            }
        }

        newCustomer.rentIPList = rentIPList;

        return newCustomer;
    }

    /**
     * 获取未上传的图片
     *
     * @return Picture 集合
     */
    List<Picture> getImages() {
        // Keeps only pictures with upLoadStatus 0; any other status is left out of the list.
        List<Picture> newPictureList = new ArrayList<>();
        for (Picture value : pictureList) {
            if (value.upLoadStatus == 0)
                newPictureList.add(value);
        }

        return newPictureList;
    }

    /**
     * 获取身份新信息
     */
    private void getIdentities() {
        // Copies the fragment's input into contactIdentity. The main tenant is inserted at the
        // front only when no contact is in the list yet, so pressing save again does not add it
        // twice.
        contactIdentity.getNewIdentity(peopleAddFragment.getIdentity());
        if (!isHasContact()) {
            contactIdentity.setContact(1);
            identities.add(0, contactIdentity);
        }
    }

    /**
     * 判断是否有承租人信息
     *
     * @return 是否存在承租人信息
     */
    private boolean isHasContact() {
        // Returns on the first identity whose contact value is 1.
        for (Identity item : identities) {
            if (item.getContact() == 1) {
                return true;
            }
        }
        return false;
    }

    private void actionFeeTemp(Customer customer) {
        // Passes the house, the room and the unsaved Customer on, and this screen stays open; the
        // CustomerAdd broadcast later closes it through the receiver's default branch.
        Intent intent = new Intent(this, FeeTempSetActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);
        startActivity(intent);
    }

    List<Bill> getUpdateBill(Customer customer) {
        // Builds reduced Bill objects holding the id, rent start, category, type and new amounts.
        // Combined bills (type 1) get rent and pledge, deposit bills (type 2) get pledge and rent
        // day, and any other type gets rent; category 2 never gets rent. With rent 1500 and
        // deposit 3000, a type 1 bill of category 0 gets 1500 and 3000, and a type 2 bill gets
        // only 3000.
        if (notToAccountBillList == null)
            return null;

        List<Bill> billList = new ArrayList<>();
        for (Bill item : notToAccountBillList) {
            Bill bill = new Bill();
            bill.setId(item.getId());
            bill.setRentStart(item.getRentStart());
            bill.setBillCategory(item.getBillCategory());
            if (item.getBillType() == 1) {//账单
                if (item.getBillCategory() != 2) {
                    bill.setRent(customer.getRent());
                    bill.setPledge(customer.getDeposit());
                }
            } else if (item.getBillType() == 2) {//押金
                bill.setPledge(customer.getDeposit());
                bill.setRentDay(item.getRentDay());
            } else {//租金
                if (item.getBillCategory() != 2)
                    bill.setRent(customer.getRent());
            }
            bill.setBillType(item.getBillType());
            billList.add(bill);
        }
        return billList;
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation instead of closing at once.
        checkChange();
    }

    CustomerAddReceiver customerAddReceiver = null;

    @Override
    public void onDestroy() {
        // Unregisters the receiver and empties the static picture list, so the next instance does
        // not show this tenant's pictures.
        super.onDestroy();

        if (customerAddReceiver != null)
            super.unregisterReceiver(customerAddReceiver);

        pictureList = new ArrayList<>();
    }

    private void importPhoneFromInfo() {
        // Runs on the READ_WRITE_CONTACTS broadcast, but only after the user chose an import in
        // the Handler's dialog; the flag is cleared so the import runs once. Type -1 syncs all
        // contacts and waits for the ContractSyncComplete broadcast; type 1 updates this tenant's
        // entry only when the name or phone changed and then closes the screen.
        if (!isReadContacts)
            return;

        isReadContacts = false;
        if (importPhoneType == -1) {
            showProcessDialog("正在同步联系人");
            PhoneAddressUtils.updateAllToAddress(mContext);
        } else if (importPhoneType == 1) {
            if (isNameOrPhoneChange) {
                PhoneAddressUtils.andOrUpdPhoneAddress(mContext, customer.getName(), house.getHouseName(), room.getRoomName(), oldPhone, customer.getPhone());
            }
            importPhoneComplete();
        }
    }

    private void importPhoneComplete() {
        // Records the import setting as 1 and returns OK to the calling screen before closing.
        Config.setImportPhone(1);
        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * 广播处理类
     */
    private class CustomerAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Identity-change and ID verification broadcasts refresh the avatar; permission
            // granted starts the contact import; permission refused records the setting as 0 and
            // closes; sync complete closes the progress dialog and finishes. Any other registered
            // action, such as CustomerAdd, closes the screen.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.ChangeCustomerIdentity":
                    initImage();
                    break;
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS":
                    importPhoneFromInfo();
                    break;
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED":
                    Config.setImportPhone(0);
                    finish();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete":
                    //全局同步联系人完成
                    closeProcessDialog();
                    importPhoneComplete();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.IDCardVerify":
                    //实名认证返回
                    initImage();
                    break;
                default://退出
                    finish();
                    break;
            }
        }
    }

    /**
     * 注册广播
     */
    private void registeResetIdentityReceiver() {
        // BaseActivity's overload registers one receiver for all listed actions, and onDestroy
        // unregisters it.
        customerAddReceiver = new CustomerAddReceiver();
        super.registerReceiver(customerAddReceiver,
                "brivario.project.rentalhouse.app.common.Constants.ChangeCustomerIdentity",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS",
                "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED",
                "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete",
                "brivario.project.rentalhouse.app.common.Constants.IDCardVerify");
    }

    /**
     * Handles the update result on the thread that created the activity. Failures go to
     * handleError. A successful update broadcasts CustomerUpdate, adds CustomerUpdate_showInfo for
     * bound tenants, and then asks about importing contacts: choice 0 returns OK and closes; any
     * other choice sets isReadContacts and requests contact permissions, whose outcome arrives as
     * a broadcast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if (!"SUCCESS".equals(res.resultCode)) {
                handleError(res);
            } else {
                if (msg.what == photo) {//修改操作
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate");
                    if (isbInd) {
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate_showInfo");
                    }
                    DialogUtils.showImportPhoneFormInfo(mContext, (value) -> {
                        importPhoneType = (int) value;
                        if (importPhoneType != 0) {
                            isReadContacts = true;
                            PermissionUtils.checkAndRequestMorePermissions(mContext, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PermissionUtils.CODE_W_R_CONTACTS);
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }

            }
        }
    };

    /**
     * isNameOrPhoneChange starts true, so a tenant whose stored phone was empty still has the
     * contact entry written during import.
     */
    boolean isNameOrPhoneChange = true, isReadContacts;
    /**
     * The import choice from the dialog: 0 skips the import, -1 syncs all contacts and 1 updates
     * only this tenant.
     */
    int importPhoneType;
    List<CustomerBillCostItem> coustItems = null;
}
