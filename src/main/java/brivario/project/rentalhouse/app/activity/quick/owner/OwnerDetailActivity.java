/*
 * Shows one owner's lease record, chosen by the "ownerId" extra, and offers the actions on it. A
 * worker thread reads the owner, house, linked rooms, clearing bill, images and rent-adjustment
 * settings from the local DAOs into fields, then initDataUI copies them into the views on the UI
 * thread. Clearing-bill creation and owner deletion first call the server and then update the
 * local database on a worker thread, and report back through handler message codes 1 and 3. A
 * private receiver reloads the data on an update broadcast, closes the screen on relet or delete
 * broadcasts, and places a phone call when the permission broadcast arrives and isCall is set.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractsActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.OwnerBillUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

public class OwnerDetailActivity extends BaseActivity {
    private LinearLayout ll_owner_rent_out_date;
    private TextView tv_owner_rent_out_date;
    Context mContext = this;
    Owner owner;
    int ownerId;
    String houseName;
    private ArrayList<OwnerHouse> ownerHouses;

    TextView tv_picNum;
    ImageView iv_customer_img, iv_customer_canClick;
    private SuperTextView stv_owner_name;
    private TextView tv_owner_phone, tv_owner_house, tv_rentIP, tv_owner_rentalStartDate, tv_owner_leaseTime,
            tv_owner_paymentNum, tv_owner_rent, tv_owner_deposit, tv_owner_remind, tv_owner_remark, tv_owner_bankAccount;
    private TextView tv_owner_tz, tv_owner_xz;

    private LinearLayout ll_bottom;
    private LinearLayout ll_bank_info;
    private LinearLayout ll_rentIP;
    private ImageView iv_rentIP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_detail);
        // An id of 0 is the default when the extra is missing, so the screen closes before any
        // view is set up. Because of this, ownerDetailReceiver stays null, which is why onDestroy
        // checks it.
        ownerId = getIntent().getIntExtra("ownerId", 0);
        if (ownerId == 0) {
            finish();
            return;
        }
        // initView must run before initData, because initDataUI writes into the views it looks up
        // and decides the visibility of the buttons it hides.
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_detial_title);
        btn_head_right.setText(R.string.modify_customer);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_picNum = (TextView) findViewById(R.id.tv_picNum);
        iv_customer_img = (ImageView) findViewById(R.id.iv_customer_img);
        iv_customer_canClick = (ImageView) findViewById(R.id.iv_customer_canClick);
        stv_owner_name = (SuperTextView) findViewById(R.id.stv_owner_name);
        tv_owner_phone = (TextView) findViewById(R.id.tv_owner_phone);
        iv_rentIP = (ImageView) findViewById(R.id.iv_rentIP);
        tv_owner_house = (TextView) findViewById(R.id.tv_owner_house);
        tv_rentIP = (TextView) findViewById(R.id.tv_rentIP);
        tv_owner_rentalStartDate = (TextView) findViewById(R.id.tv_owner_rentalStartDate);
        tv_owner_leaseTime = (TextView) findViewById(R.id.tv_owner_leaseTime);
        tv_owner_paymentNum = (TextView) findViewById(R.id.tv_owner_paymentNum);
        tv_owner_rent = (TextView) findViewById(R.id.tv_owner_rent);
        tv_owner_deposit = (TextView) findViewById(R.id.tv_owner_deposit);
        tv_owner_remind = (TextView) findViewById(R.id.tv_owner_remind);
        tv_owner_remark = (TextView) findViewById(R.id.tv_owner_remark);
        tv_owner_bankAccount = (TextView) findViewById(R.id.tv_owner_bankAccount);
        tv_owner_tz = (TextView) findViewById(R.id.tv_owner_tz);
        tv_owner_xz = (TextView) findViewById(R.id.tv_owner_xz);
        tv_owner_rent_out_date = (TextView) findViewById(R.id.tv_owner_rent_out_date);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bank_info = (LinearLayout) findViewById(R.id.ll_bank_info);
        ll_owner_rent_out_date = (LinearLayout) findViewById(R.id.ll_owner_rent_out_date);
        ll_rentIP = (LinearLayout) findViewById(R.id.ll_rentIP);
        iv_customer_img.setOnClickListener(onClickListener);
        ll_rentIP.setOnClickListener(onClickListener);
        // The edit or delete button and both bottom actions stay hidden until initDataUI knows the
        // owner's status and the user's authority, so they cannot be tapped before the data is
        // loaded.
        btn_head_right.setVisibility(View.GONE);
        tv_owner_tz.setVisibility(View.GONE);
        tv_owner_xz.setVisibility(View.GONE);
        // The receiver is registered here and not in onCreate, so it exists only when the id check
        // has passed.
        registeReceiver();
    }

    private void initData() {
        // The DAO reads run off the main thread. The fields they fill are read only in initDataUI,
        // which is posted afterwards with runOnUiThread.
        new Thread(() -> {
            owner = OwnerDao.getOwnerById(ownerId);
            House byId = HouseDao.getById(owner.getHouseID());
            // Status 0 is the branch that later keeps the bottom actions. It needs the linked
            // house row to exist for its name and closes the screen if the row is gone. Any other
            // status uses the house name stored on the owner record.
            if (owner.getStatus() == 0) {
                if (byId == null) {
                    finish();
                    return;
                }
                houseName = byId.getHouseName();
            } else {
                houseName = owner.getHouseName();
            }

            // These results are kept in fields because the click handler and
            // createOwnerHouseDetail use them again after loading.
            ownerHouses = OwnerDao.getOwnerHouseById(ownerId);
            cleanBill = OwnerDao.getClearBill(ownerId);
            pictureList = OwnerImage.toPictureList(OwnerDao.getOwnerImageList(ownerId));
            rentIPList = OwnerDao.getRentIPList(ownerId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initDataUI();
                }
            });
        }).start();
    }

    List<Picture> pictureList = null;
    List<OwnerRentIP> rentIPList = null;

    private void initDataUI() {
        String imgUrl = null;
        // The first picture becomes the thumbnail. Its local path is preferred, and the getWxutUrl
        // value is used when the path is empty. With no pictures, imgUrl stays null and the image
        // depends on the cus_add_pic loading and failure drawables set below.
        if (pictureList != null && pictureList.size() > 0) {
            iv_customer_canClick.setVisibility(View.VISIBLE);
            // The count gets the "张" suffix, so three pictures show "3张".
            tv_picNum.setText(pictureList.size() + "张");
            tv_picNum.setVisibility(View.VISIBLE);
            imgUrl = pictureList.get(0).getPath();
            if (StringUtils.isEmpty(imgUrl)) {
                imgUrl = pictureList.get(0).getWxutUrl();
            }
        } else {
            iv_customer_canClick.setVisibility(View.GONE);
            tv_picNum.setVisibility(View.GONE);
        }
        ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.cus_add_pic)
                .setLoadingDrawableId(R.drawable.cus_add_pic)
                .build();
        ImageUtils.display(iv_customer_img, imgUrl, options);
        stv_owner_name.setLeftString(owner.getOwnerName());
        tv_owner_phone.setText(owner.getMobleNumber());
        // The number is underlined, tinted and made clickable so it reads as a link to the call,
        // SMS and copy menu.
        tv_owner_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_owner_phone.getPaint().setAntiAlias(true);
        tv_owner_phone.setOnClickListener(onClickListener);
        tv_owner_phone.setTextColor(getResources().getColor(R.color.main_color));
        tv_owner_rentalStartDate.setText(owner.getBeginRental());
        tv_owner_leaseTime.setText(owner.getEndRental());
        // A paymentPeriods value of 1 selects the year unit, and any other value selects month.
        // For example, paymentNum 3 with periods 2 shows "3" followed by the month string.
        String localVar = owner.getPaymentPeriods() == 1 ? getString(R.string.text_year) : getString(R.string.text_month);
        tv_owner_paymentNum.setText(owner.getPaymentNum() + localVar);
        tv_owner_rent.setText(AppUtils.float2Str2(owner.getRentMoney()));
        tv_owner_deposit.setText(AppUtils.float2Str2(owner.getDeposit()));
        tv_owner_remark.setText(owner.getRemark());
        // The bank row is shown only when an account is stored.
        if (!StringUtils.isEmpty(owner.getBankAccount())) {
            tv_owner_bankAccount.setText(owner.getBankAccount());
            ll_bank_info.setVisibility(View.VISIBLE);
        } else {
            ll_bank_info.setVisibility(View.GONE);
        }
        // When remind is 1, the text is built from alertDay and an "hour:minute" string that is
        // passed to CalendarUtils.formatStrhm. Hour 9 and minute 5 give "9:5" before formatting.
        // Day 0 means a reminder on the same day; otherwise the text is "提前N天" followed by the
        // time.
        if (owner.getRemind() == 1) {
            String remindTime;
            if (owner.getAlertDay() == 0) {
                remindTime = "当日提醒 " + CalendarUtils.formatStrhm(owner.getAlertHour() + ":" + owner.getAlertMinute());
            } else {
                remindTime = "提前" + owner.getAlertDay() + "天 " + CalendarUtils.formatStrhm(owner.getAlertHour() + ":" + owner.getAlertMinute());
            }
            tv_owner_remind.setText(remindTime);
        } else {
            tv_owner_remind.setText("关闭");
        }
        createOwnerHouseDetail();
        init_tv_rent_increasing_hint();
        // Status 1 turns the header button into delete, gated on the "D" authority. It hides the
        // bottom actions, drops their listeners and shows the check-out time. Any other status
        // keeps the bottom bar, lets the name's right text open the lease contracts, and gates
        // edit, clearing and relet on the "E" authority.
        if (owner.getStatus() == 1) {
            btn_head_right.setText(R.string.head_title_delete);
            ll_bottom.setVisibility(View.GONE);
            tv_owner_tz.setOnClickListener(null);
            tv_owner_xz.setOnClickListener(null);
            ll_owner_rent_out_date.setVisibility(View.VISIBLE);
            tv_owner_rent_out_date.setText(owner.getCheckOutTime());
            btn_head_right.setVisibility(AuthorityUtil.haveAuthority("Owner", "D") ? View.VISIBLE : View.GONE);
            stv_owner_name.setRightString("");
        } else {
            stv_owner_name.setRightTvClickListener(() -> {
                Intent intent = new Intent(mContext, LeaseContractsActivity.class);
                intent.putExtra("ownerId", ownerId);
                startActivity(intent);
            });
            ll_bottom.setVisibility(View.VISIBLE);
            ll_owner_rent_out_date.setVisibility(View.GONE);
            tv_owner_tz.setOnClickListener(onClickListener);
            tv_owner_xz.setOnClickListener(onClickListener);
            btn_head_right.setVisibility(AuthorityUtil.haveAuthority("Owner", "E") ? View.VISIBLE : View.GONE);
            tv_owner_tz.setVisibility(AuthorityUtil.haveAuthority("Owner", "E") ? View.VISIBLE : View.GONE);
            tv_owner_xz.setVisibility(AuthorityUtil.haveAuthority("Owner", "E") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows how many rent-adjustment entries exist. The row and its arrow are clickable only when
     * there is at least one entry; the click handler checks the list again before opening it.
     */
    void init_tv_rent_increasing_hint() {
        if (rentIPList != null && rentIPList.size() != 0) {
            tv_rentIP.setText(rentIPList.size() + "条租金调整设置");
            iv_rentIP.setVisibility(View.VISIBLE);
            ll_rentIP.setOnClickListener(onClickListener);
        } else {
            tv_rentIP.setText("无租金调整设置");
            iv_rentIP.setVisibility(View.GONE);
            ll_rentIP.setOnClickListener(null);
        }
    }

    private CustomAlertDialog phoneDialog;

    /**
     * m is the resource of the menu entries. Each item's tag holds its index: 0 places a call, 1
     * opens an SMS composer addressed to the owner's number, and 2 copies the number. The dialog
     * is dismissed after any item.
     */
    final void showCustomAlertDialog(int m) {
        phoneDialog = new CustomAlertDialog.Builder(this)
                .addMenus(m, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (Integer.valueOf(v.getTag().toString())) {
                            case 0:
                                // the call itself is placed once the permission broadcast arrives
                                isCall = true;
                                // The flag is set before the request, so the receiver's CALL_PHONE
                                // branch dials only for a request started from this menu. The
                                // receiver clears the flag, so a later broadcast does not dial
                                // again.
                                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                                break;
                            case 1:
                                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + owner.getMobleNumber()));
                                startActivity(intent);
                                break;
                            case 2:
                                Tools.copyStr(owner.getMobleNumber());
                                break;
                        }
                        phoneDialog.dismiss();
                    }
                }).create();
        phoneDialog.show();
    }

    /**
     * Shows the progress dialog, then the worker builds a bill from the owner and posts it to the
     * server. On success, it stores the server's OwnerBillId and saves the bill locally. If the
     * local save fails, the result code is turned into "DbException" so the handler takes the
     * error path. cleanBill is set only when both steps succeed. Message 1 is sent in every case,
     * so the progress dialog is always closed.
     */
    final void createCleanBill() {
        showProcessDialog(null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                OwnerBill newBill = OwnerBillUtils.getNewBill(owner, null, 2);
                AppApi.AppApiResponse apiRresponse = OwnerApi.addOwnerBill(newBill);
                if ("SUCCESS".equals(apiRresponse.resultCode)) {
                    newBill.setOwnerBillId(AppUtils.getIdByJson(apiRresponse.content, "OwnerBillId"));
                    boolean isSuccess = OwnerDao.addOwnerBill(newBill);
                    if (!isSuccess) {
                        apiRresponse.resultCode = "DbException";
                    } else {
                        cleanBill = newBill;
                    }
                }
                Message m = handler.obtainMessage(1);
                m.obj = apiRresponse;
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Needs cleanBill to be non-null. Request code 0 lets onActivityResult clear cleanBill when
     * the bill screen returns RESULT_OK, so the next tap on the clearing action creates a new bill
     * instead of reopening this one.
     */
    final void openCleanBill() {
        Intent intent = new Intent(mContext, OwnerBillDetailActivity.class);
        intent.putExtra("billId", cleanBill.getOwnerBillId());
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the house and room line and greys out the first str.length() characters. For example,
     * with roomType 0, status 0, house "A" and rooms 101 and 102, the text is "A: 101、 102、 " and
     * "A: " is grey. With another status and house "B" with room 201, the text is "B: 201、 " and
     * only "B" is grey.
     */
    private void createOwnerHouseDetail() {
        // str is the house name prefix that gets grayed out
        String str = "";
        String roomNames;
        if (owner.getRoomType() == 0) {
            if (owner.getStatus() == 0) {
                if (ownerHouses != null && ownerHouses.size() > 0) {
                    str = ownerHouses.get(0).getHouseName() + ": ";
                    roomNames = str;
                    for (OwnerHouse ownerHouse : ownerHouses) {
                        roomNames += ownerHouse.getRoomName() + "、 ";
                    }
                } else {
                    // str stays empty here, so the span covers zero characters and nothing is
                    // greyed. The whole-building branch below works the same way.
                    roomNames = houseName + "暂无房号  ";
                }
            } else {
                str = owner.getHouseName();
                roomNames = str + ": " + owner.getRoomNames() + "、 ";
            }
        } else {
            roomNames = houseName + "整栋  ";
        }
        SpannableString ss = new SpannableString(StringUtils.toStr(roomNames));
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.GrayDark2)),
                0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_owner_house.setText(ss);
    }

    /**
     * The delete flag comes from the delete dialog and is passed to both the server call and the
     * local DAO. The local row is touched only after the server reports success, and a local
     * failure becomes "DbException". The result goes to the handler as message 3.
     */
    final void deleteOwner(Owner owner, boolean delete) {
        new Thread(() -> {
            AppApi.AppApiResponse apiRresponse = OwnerApi.deleteOwner(owner, delete);
            if ("SUCCESS".equals(apiRresponse.resultCode)) {
                boolean isSuccess = OwnerDao.deleteOwner(owner, delete);
                if (!isSuccess) {
                    apiRresponse.resultCode = "DbException";
                }
            }
            Message m = handler.obtainMessage(3);
            m.obj = apiRresponse;
            handler.sendMessage(m);
        }).start();

    }

    private boolean isCall;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                // Hands the current rent, the list and "from" = 1 to the adjustment screen. The
                // cast to ArrayList needs the DAO to have returned an ArrayList, or it throws
                // ClassCastException.
                case R.id.ll_rentIP: {
                    if (rentIPList == null || rentIPList.size() == 0)
                        return;
                    Intent intent = new Intent(mContext, OwnerRentIncreasingActivity.class);
                    intent.putExtra("rent", owner.getRentMoney());
                    intent.putExtra("rentIPList", (ArrayList<OwnerRentIP>) rentIPList);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    break;
                }
                case R.id.iv_customer_img:
                    if (pictureList != null && pictureList.size() > 0) {
                        Intent intent = new Intent(OwnerDetailActivity.this, CustomerDetailPhotoListActivity.class);
                        intent.putExtra("pictureList", (ArrayList<Picture>) pictureList);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_owner_phone:
                    showCustomAlertDialog(R.array.cus_history_phone_sms);
                    break;
                // The same button edits a current owner (status 0), passing the id and resolved
                // house name. For any other status it deletes the owner, and the dialog's callback
                // supplies the Boolean delete flag.
                case R.id.btn_head_right:
                    if (owner.getStatus() == 0) {
                        Intent intent2 = new Intent(mContext, OwnerAddActivity.class);
                        intent2.putExtra("ownerId", ownerId);
                        intent2.putExtra("houseName", houseName);
                        startActivity(intent2);
                    } else {
                        DialogUtils.showDelOwnerDialog(mContext, owner.getOwnerName(), new DialogUtils.CallBack() {
                            @Override
                            public void callBack(Object object) {
                                deleteOwner(owner, (Boolean) object);
                            }
                        });
                    }
                    break;
                // The first tap creates the clearing bill on the server and opens it from the
                // handler. Later taps open the stored bill, until a RESULT_OK from that screen
                // clears it.
                case R.id.tv_owner_tz:
                    if (cleanBill == null) {
                        createCleanBill();
                    } else {
                        openCleanBill();
                    }
                    break;
                case R.id.tv_owner_xz: {
                    Intent intent = new Intent(mContext, OwnerReletActivity.class);
                    intent.putExtra("ownerId", ownerId);
                    startActivity(intent);
                }
                break;
            }
        }
    };
    OwnerBill cleanBill = null;
    /**
     * Every message first closes the progress dialog, and any non-success response goes to
     * handleError. Code 1 opens the new clearing bill and announces it. Code 3 announces the
     * deletion and closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        openCleanBill();
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd");
                        break;
                    case 3:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerDelete");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerHDelete");
                        finish();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a RESULT_OK from any screen started for a result
        // clears the bill.
        if (resultCode == RESULT_OK) {
            cleanBill = null;
        }
    }

    OwnerDetailReceiver ownerDetailReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate closed the screen before initView ran.
        if (ownerDetailReceiver != null)
            super.unregisterReceiver(ownerDetailReceiver);
    }

    private void registeReceiver() {
        ownerDetailReceiver = new OwnerDetailReceiver();
        // Registers for four actions. OwnerUpdate falls through to a full reload, relet and delete
        // close the screen, and CALL_PHONE completes a call requested from the phone menu.
        super.registerReceiver(ownerDetailReceiver, "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }

    private class OwnerDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This activity's own deletion also broadcasts OwnerDelete, so it reaches this branch
            // as well as the handler's finish.
            if (intent.getAction().equals("brivario.project.rentalhouse.app.common.Constants.OwnerRelet")
                    || intent.getAction().equals("brivario.project.rentalhouse.app.common.Constants.OwnerDelete")) {
                finish();
            } else if (intent.getAction().equals("brivario.project.rentalhouse.app.utils.CALL_PHONE")) {
                if (isCall) {
                    isCall = false;
                    Intent intent2 = new Intent("android.intent.action.CALL", Uri.parse("tel:" + owner.getMobleNumber()));
                    startActivity(intent2);
                }
            } else {
                // Only OwnerUpdate reaches this branch. It reruns the whole background load, and
                // initDataUI then rebuilds every view from the new data.
                initData();
            }
        }
    }
}
