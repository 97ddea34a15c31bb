/*
 * Shows one tenant's details and the actions on them, in one of two modes: a live tenant looked up
 * by the customerId extra, or a past tenancy passed as a serialized customerHistory extra whose id
 * then replaces customerId. initData reads the tenant, room, house, pictures, identities and rent
 * adjustments on a worker thread, then hands them to initDataUI on the UI thread, which fills
 * every section. Unbinding and building the move-out bill also run on worker threads. They report
 * back through handler messages, and each message's resultCode decides between success handling
 * and handleError. A broadcast receiver reloads or closes the screen when other screens change the
 * tenant, and it places a phone call after the call permission broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.ChangeHouseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.adapter.HousematesAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.SimpleMoreOpView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;

/**
 * customer, room and house stay null in history mode. The reminder row, the bottom action bar,
 * binding and updating therefore only work for a live tenant.
 */
@ContentView(R.layout.activity_customer_detail)
public class CustomerDetailActivity extends BaseActivity {

    @ViewInject(R.id.stv_house_name)
    SuperTextView stv_house_name;

    @ViewInject(R.id.tv_customer_name)
    TextView tv_customer_name;

    @ViewInject(R.id.tv_identity_code)
    TextView tv_identity_code;

    @ViewInject(R.id.iv_customer_img)
    ImageView iv_customer_img;

    @ViewInject(R.id.iv_pic_arrow)
    ImageView iv_pic_arrow;

    @ViewInject(R.id.tv_pic_num)
    ShapeTextView tv_pic_num;

    @ViewInject(R.id.iv_card_front)
    ImageView iv_card_front;

    @ViewInject(R.id.iv_card_behind)
    ImageView iv_card_behind;

    @ViewInject(R.id.ll_lease_info)
    LinearLayout ll_lease_info;

    @ViewInject(R.id.tv_remark)
    TextView tv_remark;

    @ViewInject(R.id.tv_rent_remind)
    SuperTextView tv_rent_remind;

    @ViewInject(R.id.tv_relieve_date)
    TextView tv_relieve_date;

    @ViewInject(R.id.tv_rent_increasing_set)
    SuperTextView tv_rent_increasing_set;

    @ViewInject(R.id.rv_housemates)
    RecyclerView rv_housemates;

    @ViewInject(R.id.ll_operation)
    LinearLayoutCompat ll_operation;

    @ViewInject(R.id.tv_customer_bind)
    TextView tv_customer_bind;

    SimpleMoreOpView simpleMoreOpView;
    @ViewInject(R.id.tv_housemate_title)
    TextView tv_housemate_title;
    /**
     * Key for every DAO lookup. In history mode it holds the history record's id, not the plain
     * extra.
     */
    private String customerId;
    /**
     * Non-null selects history mode, and most branches below test this field instead of a separate
     * flag.
     */
    private CustomerHistory customerHistory;
    private House house;
    private Room room;
    private Customer customer;
    /**
     * Move-out bill already stored for this tenant, or null. actionLeaseThrow builds one when this
     * is null, and createCleanBill assigns it only after a successful local save.
     */
    Bill cleanBill = null;
    /**
     * Shared with identityAdapter as its data list, so it is cleared and refilled in place and
     * never reassigned.
     */
    List<Identity> identities = new ArrayList<>();
    /**
     * Loaded by initData's worker thread before initDataUI runs. The click handlers that read
     * these lists expect that load to have finished.
     */
    List<Picture> pictureList = null;
    List<RentIP> rentIPList = null;

    String frontUrl;
    String behindUrl;
    /**
     * Set by the card image click just before lockIdentityImage, which picks frontUrl or behindUrl
     * from it.
     */
    private boolean isFront;
    /**
     * Raised when the user picks the call menu entry and cleared once the CALL_PHONE broadcast has
     * dialed. That broadcast therefore only starts a call the user asked for.
     */
    private boolean isCall;

    HousematesAdapter identityAdapter;

    private Context mContext;

    String houseName;
    String roomName;
    String customerName;
    String phoneNum;
    int paymentNum_hydropower;
    String paymentPeriods_hydropower;
    String remark;
    /**
     * Assigned only from customerHistory, so the move-out date line appears only in history mode.
     */
    String relieveDate;
    boolean isSplitBill;

    private CustomAlertDialog phoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        x.view().inject(this);
        customerId = getIntent().getStringExtra("customerId");
        customerHistory = (CustomerHistory) getIntent().getSerializableExtra(
                "customerHistory");
        // A history record takes priority over the plain id extra.
        if (customerHistory != null) {
            customerId = customerHistory.getId();
        }

        initHead();
        // identityAdapter is created here, before initData's worker can reach initIdentity, which
        // notifies the adapter.
        initHousemate();
        initData();
        //注册广播
        registeCustomerDetailReceiver();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // Both the title and the right button depend on the mode. updOrDel gives the button the
        // matching meaning: update for a live tenant, delete for a history record.
        tv_head_middle.setText(customerHistory == null ? R.string.head_title_customerinfo : R.string.quick_costomer_history_title);
        btn_head_right.setText(customerHistory == null ? R.string.head_title_update : R.string.head_title_delete);

    }

    public void initData() {
        // All DAO reads and the log call run off the UI thread, and only initDataUI touches views.
        new Thread(() -> {
            if (customerHistory == null) {
                // getBaseInfo has already called finish when it returns false, so the worker stops
                // without touching the UI.
                if (!getBaseInfo()) return;

                cleanBill = BillDao
                        .getClearBill(customerId);
            } else {
                // History mode copies the display fields from the record, and customer, room and
                // house stay null.
                houseName = customerHistory.getHouseName();
                roomName = customerHistory.getRoomName();
                customerName = customerHistory.getCustomerName();
                phoneNum = customerHistory.getPhone();
                remark = customerHistory.getRemark();
                isSplitBill = (customerHistory.getBillCategory() == 1);
                paymentNum_hydropower = customerHistory.getPaymentNum_hydropower();
                paymentPeriods_hydropower =
                        customerHistory.getPaymentPeriods_hydropower();
                relieveDate = customerHistory.getRelieveDate();
            }
            pictureList = PictureDao.getListById(customerId);
            List<Identity> identityList = IdentityDao.getList(customerId);
            rentIPList = CustomerDao.getRentIPList(customerId);
            // A view-log entry with the tenant name is added on every load, including reloads
            // triggered by broadcasts.
            OperationLogApi.AddLog("查看租客详情", customerName);

            // The identity list is passed in, not written here, so the shared adapter list only
            // changes on the UI thread.
            runOnUiThread(() -> initDataUI(identityList));
        }).start();

    }

    /**
     * identities is the same list instance the housemate adapter holds. It is cleared and refilled
     * in place on the UI thread rather than replaced, so the adapter keeps seeing it.
     */
    private void initDataUI(List<Identity> identityList) {
        identities.clear();
        identities.addAll(identityList);
        initDataUI();
    }

    /**
     * Follows customer to room to house. Any missing link closes the screen and returns false,
     * leaving the display fields as they were. On success it copies the values initDataUI reads
     * into the fields.
     */
    private boolean getBaseInfo() {
        customer = CustomerDao.getById(customerId);
        if(customer==null){
            finish();
            return false;
        }

        room = RoomDao.getById(customer.getRoomId());
        if (room == null) {
            finish();
            return false;
        }


        house = HouseDao.getById(room.getHouseId());
        if (house == null) {
            finish();
            return false;
        }
        houseName = house.getHouseName();
        roomName = room.getRoomName();
        customerName = customer.getName();
        phoneNum = customer.getPhone();
        isSplitBill = (customer.getBillCategory() == 1);
        paymentNum_hydropower = customer.getPaymentNum_hydropower();
        paymentPeriods_hydropower = customer.getPaymentPeriods_hydropower();
        remark = customer.getRemark();

        return true;
    }

    /**
     * Rebuilds every section from the fields. It runs again after each reload, so initLeaseInfo,
     * the one section that appends child views, clears them first.
     */
    public void initDataUI() {

        // The resource string is formatted with the house name and then the room name as its two
        // arguments.
        stv_house_name.setLeftString(String.format(getResources().getString(R.string.text_customer_data),houseName,roomName));
        tv_customer_name.setText(customerName + "\n" + phoneNum);
        if (!TextUtils.isEmpty(relieveDate)) {
            tv_relieve_date.setText("退租日期：" + relieveDate);

        }

        initIdentity();

        //租客图片
        initImages();

        initLeaseInfo();

        initRentIp();

        //备注信息
        tv_remark.setText(remark);


        initRemind();


        initBottom();


        // Tapping the right text of the house row opens the lease contracts, with isClean true
        // only in history mode.
        stv_house_name.setRightTvClickListener(() -> {

            Intent intent = new Intent(mContext, LeaseContractsActivity.class);
            intent.putExtra("customerId", customerId);
            intent.putExtra("isClean", customerHistory != null);
            startActivity(intent);
        });


    }

    /**
     * The entry whose contact is 1 is shown in the top section: its identity code and both card
     * images. It is then removed from identities, so only the remaining entries reach the
     * housemate list. Example: three identities, one with contact 1, leave two housemate rows and
     * a visible title. If no entry has contact 1, the code and card views keep their previous
     * content and every entry is listed.
     */
    private void initIdentity() {
        if(identities.size()>0) {
            for (Identity identity : identities) {
                if(identity.getContact()==1) {
                    tv_identity_code.setText(TextUtils.isEmpty(identity.getIdentityCode()) ? "暂无身份证信息" : identity.getIdentityCode());
                    frontUrl = identity.getFrontImgUrl();
                    behindUrl = identity.getBehindImgUrl();
                    ShowImageUtils.showImageViewToCircle(mContext, frontUrl, iv_card_front, R.drawable.ic_card_front, 10);
                    ShowImageUtils.showImageViewToCircle(mContext, behindUrl, iv_card_behind, R.drawable.ic_card_behind, 10);
                    // The break right after remove ends the for-each before its iterator advances
                    // over the changed list.
                    identities.remove(identity);

                    break;

                }
            }
        }else{
            tv_identity_code.setText("暂无身份证信息");
        }
        // The title and the list are hidden together when no housemate is left after the removal
        // above.
        tv_housemate_title.setVisibility(identities.size()>0 ? View.VISIBLE : View.GONE);
        rv_housemates.setVisibility(identities.size() > 0 ? View.VISIBLE : View.GONE);
        // identities was changed in place, so the adapter must be told to redraw.
        identityAdapter.notifyDataSetChanged();
    }

    private void initHousemate() {
        rv_housemates.setLayoutManager(new LinearLayoutManager(mContext));
        rv_housemates.addItemDecoration(new RecycleViewDivider(mContext));
        identityAdapter = new HousematesAdapter(R.layout.item_house_mate,identities);
        // position indexes the same list the adapter shows, so identities.get(position) is the
        // tapped housemate.
        identityAdapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            actionHouseMate(identities.get(position));
        });
        rv_housemates.setAdapter(identityAdapter);
    }

    private void actionHouseMate(Identity identity) {
        Intent intent = new Intent(mContext,HousemateDetailActivity.class);
        Bundle bundle =new Bundle();
        bundle.putSerializable("identity",identity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses the first picture as the thumbnail, preferring its path and falling back to its wxutUrl
     * when the path is empty. With no pictures, imgPath stays null, the count and arrow views are
     * not touched, and the add placeholder drawable is passed.
     */
    private void initImages() {
        String imgPath = null;
        if (pictureList.size() > 0) {
            iv_pic_arrow.setVisibility(View.VISIBLE);
            tv_pic_num.setText(pictureList.size() + "张");
            tv_pic_num.setVisibility(View.VISIBLE);
            imgPath = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(imgPath)) {
                imgPath = pictureList.get(0).getWxutUrl();
            }
        }
        ShowImageUtils.showImageViewToCircle(mContext, imgPath, iv_customer_img, R.drawable.ic_pic_add_def, 10);
    }

    //初始化租约信息
    private void initLeaseInfo() {

        // Cleared first because initDataUI runs again after reloads and would otherwise append a
        // second set of rows.
        ll_lease_info.removeAllViews();
        Map<String, String> map = new LinkedHashMap<>();
        // One label/value row is added per entry, in the iteration order of the returned map.
        map = customerHistory == null ? customer.getLeaseInfo() : customerHistory.getLeaseInfo();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ll_lease_info.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(), R.color.GrayLight1, R.color.GrayLight1, 14, 40));
        }

    }

    //租金递增设置
    void initRentIp() {
        // With zero entries the row reads as having no adjustments and is disabled, so its click
        // cannot reach actionRentIp. With, for example, 2 entries, the count 2 is shown.
        int size = rentIPList.size();
        tv_rent_increasing_set.setRightString(size == 0 ? "无租金调整设置" : size + "条租金调整设置");
        tv_rent_increasing_set.setEnabled(size == 0 ? false : true);
    }

    //账单提醒
    void initRemind() {
        // customer is only loaded in live mode, so a history record skips the reminder row.
        if (customer == null) {
            return;
        }
        tv_rent_remind.setVisibility(View.VISIBLE);
        tv_rent_remind.setVisibility(customerHistory != null ? View.GONE : View.VISIBLE);

        // When the reminder is off, the off text is shown. Otherwise, remindDay 0 means the due
        // day itself and any other value means that many days ahead, followed by hour and minute
        // joined as "h:m" and formatted by CalendarUtils.formatStrhm. Example: remindDay 3, hour
        // 9, minute 30 builds "9:30" after the three-days-ahead prefix.
        String rightStr = customer.getRemind() ?
                customer.getRemindDay() == 0 ? "当日提醒 " + CalendarUtils.formatStrhm(customer.getRemindHour() + ":" + customer.getRemindMrinute())
                        :
                        "提前" + customer.getRemindDay() + "天 " + CalendarUtils.formatStrhm(customer.getRemindHour() + ":" + customer.getRemindMrinute())
                : "关闭";
        tv_rent_remind.setRightString(rightStr);
    }


    private void initBottom() {
        // The bottom action bar is shown only for a live tenant.
        if (customer == null) {
            return;
        }
        ll_operation.setVisibility(View.VISIBLE);
        // Bind status 1 shows the unbind label, and any other value shows the request-bind label.
        tv_customer_bind.setText(getString(customer.getTenantBindStatus() == 1 ? R.string.text_bind_customer_unbind : R.string.text_customer_request_bind));
    }


    /**
     * xUtils routes clicks on each listed id here, and the switch maps every one of those ids to a
     * single action.
     */
    @Event({R.id.iv_phone, R.id.tv_customer_tz, R.id.iv_card_front, R.id.iv_card_behind, R.id.rl_image, R.id.ll_tip, R.id.tv_rent_increasing_set, R.id.tv_customer_hf, R.id.tv_customer_xz, R.id.btn_head_right, R.id.tv_customer_bind, R.id.tv_customer_more,R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_customer_bind:
                customer_bind();
                break;
            case R.id.rl_image:
                lockAlbum();
                break;
            case R.id.tv_customer_more:
                createMoreOpView();
                break;
            case R.id.btn_head_right:
                updOrDel();
                break;
            case R.id.ll_tip:
                showTip();
                break;
            case R.id.tv_rent_increasing_set:
                actionRentIp();
                break;
            case R.id.tv_customer_tz:
                actionLeaseThrow();
                break;
            case R.id.tv_customer_xz:
                actionLeaseRent();
                break;
            case R.id.tv_customer_hf:
                actionChangeHouse();
                break;
            case R.id.iv_card_front:
                // isFront must be set before lockIdentityImage, which reads it.
                isFront = true;
                lockIdentityImage();
                break;
            case R.id.iv_card_behind:
                isFront = false;
                lockIdentityImage();
                break;
            case R.id.iv_phone:
                actionCall();
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }

    }

    private void actionCall() {
        // The menu entries come from a string array chosen by mode. Each entry's tag holds its
        // index, which selects the action below.
        String[] sms = getResources().getStringArray(customerHistory == null ? R.array.cus_phone_sms:R.array.cus_history_phone_sms);

        String phoneTo = customerHistory == null? customer.getPhone():customerHistory.getPhone();
        phoneDialog = new CustomAlertDialog.Builder(this)
                //从底部添加菜单列表
                .addMenus(sms, (View view3) -> {

                    int resultId = Integer.valueOf(view3.getTag().toString());
                    switch (resultId) {
                        case 0:
                            // Calling is deferred. The flag is raised and permission requested,
                            // and the receiver dials when the CALL_PHONE broadcast arrives while
                            // the flag is still set.
                            isCall =true;
                            PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                            break;
                        case 1:
                            //短信通知
                            startActivity(new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("smsto:" + phoneTo)));
                            break;
                        case 2:

                            // In history mode index 2 copies the number. For a live tenant it
                            // opens an SMS prefilled with the renewal text, and index 3 copies the
                            // number instead.
                            if(customerHistory!=null){
                                Tools.copyStr(customerHistory.getPhone());
                            }else{
                                //短信通知
                                Intent intent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.parse("smsto:" + phoneTo));
                                intent.putExtra("sms_body",getString(R.string.text_bill_sms_relet));
                                startActivity(intent);
                            }
                            break;
                        case 3:
                            Tools.copyStr(customer.getPhone());
                            break;
                    }

                    // The menu closes after any choice.
                    phoneDialog.dismiss();

                })
                .create();
        phoneDialog.show();
    }

    /**
     * 查看身份证大图
     */
    private void lockIdentityImage() {
        String url = isFront ? frontUrl : behindUrl;
        // Nothing opens when the chosen side has no image URL.
        if(TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(mContext, ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", url);
        startActivity(intent);

    }

    /**
     * 查看租客图片
     */
    private void lockAlbum() {
        // With no pictures no album opens. Otherwise the list is passed as an ArrayList extra.
        if(pictureList.size()==0) return;
        Intent intent = new Intent(mContext, CustomerDetailPhotoListActivity.class);
        intent.putExtra("pictureList",(ArrayList)pictureList);
        startActivity(intent);
    }

    /**
     * 显示提示
     */
    private void showTip() {
        showMessgeDialog(R.string.text_customer_rent_tip_tile, R.string.text_customer_rent_tip_cotent);
    }

    /**
     * 租金递增
     */
    private void actionRentIp() {
        if (rentIPList == null || rentIPList.size() == 0) return;//无递增信息
        // The original rent comes from the live tenant when it is loaded, otherwise from the
        // history record.
        double rentOld = customer != null ? customer.getRent() : customerHistory.getRent();

        Intent intent = new Intent(this, CustomerRentIncreasingActivity.class);
        intent.putExtra("rent", rentOld);
        intent.putExtra("rentIPList", (ArrayList) rentIPList);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /**
     * 租约退租
     */
    private void actionLeaseThrow() {
        // The first move-out tap builds and stores the bill. Later taps open the stored one.
        if (cleanBill == null) {
            createCleanBill();
        } else {
            Intent intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("house", house);
            intent.putExtra("room", room);
            intent.putExtra("customer", customer);
            intent.putExtra("billId", cleanBill.getId());
            startActivity(intent);

        }

    }

    /**
     * 租约续租
     */
    private void actionLeaseRent() {
        Intent intent = new Intent(this, CustomerReletActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("from", 0);
        startActivity(intent);

    }

    /**
     * 调房
     */
    private void actionChangeHouse() {
        Intent intent = new Intent(this, ChangeHouseActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);
        startActivity(intent);
    }

    /**
     * 调房成功，更新当前界面
     */
    public void changeHouseUpdateTitle() {
        // Runs after a room-change broadcast. It reloads customer, room and house the same way
        // getBaseInfo does and closes the screen on a missing link. Only the house and room names
        // and the identity list are refreshed before the redraw; other display fields and the
        // pictures keep their earlier values.
        new Thread(() -> {
            //从数据库获取对象
            customer = CustomerDao.getById(customerId);
            if(customer==null){
                finish();
                return;
            }

            room = RoomDao.getById(customer.getRoomId());
            if (room == null) {
                finish();
                return;
            }


            house = HouseDao.getById(room.getHouseId());
            if (house == null) {
                finish();
                return;
            }
            houseName = house.getHouseName();
            roomName = room.getRoomName();
            List<Identity> identityList = IdentityDao.getList(customerId);
            runOnUiThread(() -> initDataUI(identityList));
        }).start();
    }

    /**
     * 租客管理-----申请绑定或解绑
     */
    void customer_bind() {

        // Status 0 starts a bind request on another screen. Any other status unbinds directly.
        if (customer.getTenantBindStatus() == 0) {
            Intent intent = new Intent(this, CustomerRequestBindActivity.class);

            intent.putExtra("customerId", customer.getId());
            startActivity(intent);
        } else {
            unBind();

        }
    }

    /**
     * Unbinds on the server first, then updates the local row. A failed local save turns the
     * response into DbException, so the handler shows an error instead of success.
     */
    void unBind() {
        new Thread(() -> {
            AppApi.AppApiResponse response = CustomerApi.unBindCus(customer);
            if ("SUCCESS".equals(response.resultCode)) {
                customer.setTenantBindStatus(0);
                boolean result = CustomerDao.bindCustomer(customer, false);
                if (!result) {
                    response.resultCode = "DbException";
                }
            }
            // The result reaches the UI thread through handler, tagged REQUEST_UNBIND_TAG.
            Message msg = handler.obtainMessage(REQUEST_UNBIND_TAG);
            msg.obj = response;
            handler.sendMessage(msg);

        }).start();
    }

    private void createMoreOpView() {
        // The popup is created once and reused. It is anchored to the action bar, and only its
        // delete entry is handled.
        if (simpleMoreOpView == null) {
            simpleMoreOpView = new SimpleMoreOpView(mContext);
        }
        simpleMoreOpView.showPopupWindow(ll_operation);
        simpleMoreOpView.addViewClickListener((int viewId) -> {
            if (viewId == R.id.tv_delete) {
                showDel();
                simpleMoreOpView.dismiss();
            }
        });
    }

    private void showDel() {
        // Passes the live tenant id or the history id, a flag that is true in history mode, and
        // handler with CUSTOMER_DEL_TAG, the tag handleMessage treats as a completed delete.
        CustomerUtils.delTenantOp(this, mContext, customerHistory == null ? customer.getId() : customerHistory.getId(), customerHistory != null, handler, CUSTOMER_DEL_TAG);
    }

    private void updOrDel() {
        if (customerHistory == null) {
            actionUpdCustomer();
        } else {

            showDel();
        }
    }

    private void actionUpdCustomer() {

        Intent intent = new Intent(this, CustomerAddActivity.class);

        intent.putExtra("customerId", customerId);
        // Needs room, which only live mode loads. updOrDel only calls this method when
        // customerHistory is null.
        intent.putExtra("roomId", room.getId());
        startActivity(intent);

    }

    //租约退租--创建清零账单，并打开账单
    void createCleanBill() {
        // The progress dialog is closed in handleMessage, which every path of the worker reaches
        // by sending ADD_SUCCESS.
        showProcessDialog(null);
        //生成清房账单，插入数据库，并保存到服务器
        new Thread(() -> {
            //获取最新的账单
            Bill lastBill = BillDao.getNewNotToAccountBill(customerId);
            // The move-out bill is based on the newest not-to-account bill, else the last
            // to-account bill. A found bill gets its fee list loaded, and when neither exists an
            // empty Bill is used.
            if (lastBill == null) {
                lastBill = BillDao.getLastToAccountBillByCustomer(customer);
            }
            if (lastBill != null) {
                lastBill.billFeeList = BillFeeDao.getListByBillId(
                        lastBill.getId(), customer);
            }
            if (lastBill == null) {
                lastBill = new Bill();
            }
            Bill bill = BillUtils.getCleanBill(house, customer,
                    lastBill);
            // Surplus is forced to zero on the move-out bill before it is sent.
            bill.setSurplus(0);
            //保存到服务器
            AppApi.AppApiResponse response = BillApi.addBill(bill, null);
            if ("SUCCESS".equals(response.resultCode)) {
                BillApi.BillApiResult result = BillApi
                        .parseBill(response.content.toString(), true);
                // The server-assigned id and the fee and house bill templates returned with it are
                // saved locally together.
                bill.setId(result.billId);
                List<FeeTemplate> feeTemplateList = result.feeTemplateList;
                List<HouseBillTemplate> houseBillTemplates = result.houseBillTemplateList;
                //保存到数据库
                boolean r = BillDao.save(bill, feeTemplateList, house,houseBillTemplates);
                if (r) {
                    // cleanBill is assigned only after the local save succeeds, because the
                    // ADD_SUCCESS handling opens it by id. A failed save turns the result into
                    // DbException.
                    cleanBill = bill;
                } else {
                    response.resultCode = "DbException";
                }

            }

            Message msg = handler.obtainMessage(ADD_SUCCESS);
            msg.obj = response;
            handler.sendMessage(msg);

        }).start();
    }

    /**
     * Message what-codes matched in handleMessage. CUSTOMER_DEL_TAG is also handed to
     * CustomerUtils.delTenantOp.
     */
    private static final int REQUEST_UNBIND_TAG = 7;
    private static final int CUSTOMER_DEL_TAG = 3;
    private static final int ADD_SUCCESS = 1;


    /**
     * Created on the UI thread, so handleMessage runs there. It closes the progress dialog for
     * every message and checks resultCode first. Only SUCCESS reaches the switch; anything else,
     * including the DbException set by the workers, goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {

                    case ADD_SUCCESS:
                        //打开账单详情
                        Intent intent = new Intent(CustomerDetailActivity.this, BillDetailActivity.class);
                        intent.putExtra("house", house);
                        intent.putExtra("room", room);
                        intent.putExtra("customer", customer);
                        // cleanBill was assigned by createCleanBill before this message was sent.
                        intent.putExtra("billId", cleanBill.getId());
                        startActivity(intent);
                        //发出广播:账单增加
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillAdd");
                        break;
                    case CUSTOMER_DEL_TAG:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerDelete");
                        // Other screens are told about the delete before this one closes.
                        finish();

                        break;

                    case REQUEST_UNBIND_TAG:
                        //租客是否被绑定状态改变
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange");
                        Tools.Toast_S(CustomerDetailActivity.this, "解绑成功");
                        // The label is switched locally, since the unbind already succeeded on
                        // both the server and the database.
                        tv_customer_bind.setText(R.string.text_customer_request_bind);
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here because the receiver was registered in onCreate for the activity's
        // whole lifetime.
        if (customerDetailReceiver != null) {
            super.unregisterReceiver(customerDetailReceiver);

        }
    }

    //注册广播
    CustomerDetailReceiver customerDetailReceiver = null;

    private void registeCustomerDetailReceiver() {
        customerDetailReceiver = new CustomerDetailReceiver();
        // Every action listed here reaches CustomerDetailReceiver; those without their own branch
        // fall to its final reload.
        super.registerReceiver(customerDetailReceiver,
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate_showInfo",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBind",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }

    /**
     * Runs on the main thread and dispatches on the broadcast action: close, partial reload, full
     * reload, bind update or pending call.
     */
    class CustomerDetailReceiver extends BroadcastReceiver {

        private CustomerDetailReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.common.Constants.CustomerDelete".equals(action)) {
                //租客删除
                finish();
            } else if ("brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse".equals(action)) {
                //调房成功，更新当前界面
                changeHouseUpdateTitle();
            } else if ("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate_showInfo".equals(action)) {
                // An update made elsewhere only shows a notice here, without reloading.
                showMessgeDialog(0, R.string.dlg_customer_updateother);
            } else if ("brivario.project.rentalhouse.app.common.Constants.CustomerBind".equals(action)) {
                //租客绑定，更新当前页面
                new Thread(() -> {
                    // The bind is recorded locally off the UI thread, and the label changes back
                    // on the UI thread.
                    customer.setTenantBindStatus(1);
                    CustomerDao.bindCustomer(customer, true);
                    runOnUiThread(() -> tv_customer_bind.setText(R.string.text_bind_customer_unbind));
                }).start();

            } else if ("brivario.project.rentalhouse.app.utils.CALL_PHONE".equals(action)) {
                String phoneTo =customerHistory == null? customer.getPhone():customerHistory.getPhone();
                // Dials only when the call menu raised isCall, then clears it so a later
                // permission broadcast starts no call.
                if (isCall) {
                    Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneTo));
                    startActivity(intent1);
                    isCall = false;

                }
            } else {
                // The remaining registered actions, such as relet, update and online rents, reload
                // everything through initData.
                initData();
            }
        }
    }
}
