/*
 * Shows the check-in summary for a new tenant (room, name, lease period, rent) from the House,
 * Room and Customer passed in the intent, along with the customer's QR code. Three seconds after
 * setup it starts asking the server on a worker thread whether the QR code is bound, and keeps
 * asking every 3 seconds until it is. Contacts import and QR sharing each need a permission: a
 * flag is set when the request is made, and the registered receiver does the work when the
 * matching grant broadcast arrives. From here the user can open the bills or a lease contract
 * draft, or take the room's listing off the market.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 客户入住
 */
public class CustomerInActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_open;
    RelativeLayout rl_not_open;
    TextView to_open;
    private ImageView iv_qr;
    TextView share_code;
    TextView tv_customer_data;
    TextView tv_customer_room_lable;
    TextView tv_customer_room;
    TextView tv_customer_name;
    TextView tv_customer_leaseTime;
    TextView tv_customer_rent;
    TextView tv_to_collect_rent;
    TextView tv_finish;
    private LinearLayout ll_for_rent;

    Customer customer;
    House house;
    Room room;
    ForRent forRent;
    int from = 0;
    String[] ymd = null;
    private Context mContext;

    private boolean isReadContacts;//已请求通讯录权限，授权后导入
    private boolean isReadStorage;//已请求存储权限，授权后分享二维码
    private ShapeTextView tv_out;
    private TextView tv_out_success;

    /**
     * The handler is created on the UI thread, so each scheduled check runs there and starts its
     * own worker thread; onDestroy removes any queued check.
     */
    Handler handler = new Handler();
    Runnable runnable = () -> {
        if (!isDestroyed()) requestBind(); // a check scheduled after onDestroy does nothing
    };
    private int importPhoneType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_in);
        mContext = this;
        // The house, room and customer extras are required, because initView reads them without
        // null checks.
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        from = getIntent().getIntExtra("from", 0);
        ymd = this.getResources().getStringArray(R.array.ymd);

        initHead();
        // The receiver is registered before initView, which is where checkPhoneAddress may request
        // permissions, so the grant broadcast always has a listener.
        registeReceiver();
        initView();
        wsm = WeixinShareManager.getInstance(this);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        tv_head_middle.setText(R.string.text_customer_in);
        btn_head_right.setText("完成");
        // The left header button is hidden, so the right "完成" button is the header's only way to
        // close.
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setOnClickListener(this);
    }


    void initView() {
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        rl_not_open = (RelativeLayout) findViewById(R.id.rl_not_open);
        to_open = (TextView) findViewById(R.id.to_open);
        iv_qr = (ImageView) findViewById(R.id.iv_qr);
        share_code = (TextView) findViewById(R.id.share_code);
        tv_customer_data = (TextView) findViewById(R.id.tv_customer_data);
        tv_customer_room_lable = (TextView) findViewById(R.id.tv_customer_room_lable);
        tv_customer_room = (TextView) findViewById(R.id.tv_customer_room);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_leaseTime = (TextView) findViewById(R.id.tv_customer_leaseTime);
        tv_customer_rent = (TextView) findViewById(R.id.tv_customer_rent);
        tv_to_collect_rent = (TextView) findViewById(R.id.tv_to_collect_rent);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        ll_for_rent = (LinearLayout) findViewById(R.id.ll_for_rent);
        tv_out = findViewById(R.id.tv_out);
        tv_out_success = findViewById(R.id.tv_out_success);

        to_open.setOnClickListener(this);
        share_code.setOnClickListener(this);
        tv_to_collect_rent.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        tv_out.setOnClickListener(this);

        // Shows house name and room name joined by a dash, e.g. house "A" and room "101" give
        // "A-101".
        tv_customer_room.setText(house.getHouseName() + "-" + room.getRoomName());
        tv_customer_name.setText(customer.getName());
        tv_customer_leaseTime.setText(customer.getRentalStartDate() + "  至  " + customer.getLeaseTime());
        tv_customer_rent.setText(AppUtils.doble2Str2(customer.getRent()));

        // The same drawable is used for loading and failure, so a failed QR load keeps showing the
        // loading placeholder.
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.icon_qr_loading)
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .build();
        ImageUtils.display(iv_qr, customer.getQrCodeUrl(), options);

        // The first bind check runs 3 seconds after the view is set up; requestBind schedules any
        // later checks itself.
        handler.postDelayed(runnable, 3000L);

        showForRent();
        checkPhoneAddress();
    }

    /**
     * Loads the listing for this room's id on a worker thread and keeps it in forRent, which
     * roomOff later takes down. The listing panel is shown only when its status is 1.
     */
    private void showForRent() {
        new Thread(() -> {
            forRent = ForRentDao.getById(room.getId());
            runOnUiThread(() -> {
                ll_for_rent.setVisibility(forRent.getStatus() == 1 ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    /**
     * 判断是否需要导入通讯录
     */
    private void checkPhoneAddress() {
        // The dialog callback delivers the chosen import type. With 0 nothing happens; any other
        // value is stored, and the import waits until the contacts grant broadcast triggers
        // importPhoneFromInfo.
        DialogUtils.showImportPhoneFormInfo(mContext, object -> {
            importPhoneType = (int) object;
            if (importPhoneType != 0) {
                isReadContacts = true;
                PermissionUtils.checkAndRequestMorePermissions(mContext, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PermissionUtils.CODE_W_R_CONTACTS);
            }
        });
    }

    /**
     * Runs only when this activity itself asked for contacts access, and it clears the flag first
     * so a repeated grant broadcast imports only once. Type -1 updates all entries, and type 1
     * adds or updates this customer's entry with name, house, room and phone. Other non-zero types
     * import nothing but still set the import setting to 1.
     */
    private void importPhoneFromInfo() {
        if (!isReadContacts) return;
        isReadContacts = false;
        if (importPhoneType == -1) {
            PhoneAddressUtils.updateAllToAddress(mContext);
        } else if (importPhoneType == 1) {
            PhoneAddressUtils.andOrUpdPhoneAddress(mContext, customer.getName(), house.getHouseName(), room.getRoomName(), customer.getPhone(), customer.getPhone());
        }
        // On a denied request, the receiver sets this setting to 0 instead.
        Config.setImportPhone(1);
    }

    /**
     * 查询绑定状态，未绑定则3秒后再查
     */
    private void requestBind() {
        // The network query runs off the UI thread, and its result is handled back on the UI
        // thread.
        new Thread(() -> {
            AppApi.AppApiResponse response = CustomerApi.getQRStatus(customer.getId());
            runOnUiThread(() -> {
                // A response other than SUCCESS, or a QRStatus other than 1, schedules another
                // check in 3 seconds. Polling therefore stops only once the code is bound or the
                // activity is destroyed.
                if ("SUCCESS".equals(response.resultCode)) {
                    int status = AppUtils.getIdByJson(response.content, "QRStatus");
                    if (status == 1) {
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerBind");
                        // Records the binding in the local customer store after the bind broadcast
                        // has been sent.
                        CustomerDao.bindCustomer(customer, true);
                        runOnUiThread(() -> {
                            Tools.Toast_S(mContext, "绑定成功");
                            share_code.setVisibility(View.GONE);
                        });
                    } else {
                        handler.postDelayed(runnable, 3000L);
                    }
                } else {
                    handler.postDelayed(runnable, 3000L);
                }
            });
        }).start();
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.btn_head_right://完成
            case R.id.ll_head_left://取消
                finish();
                break;
            case R.id.share_code:
                // Sharing is deferred: the flag marks this request, and sendwxByImg runs only when
                // the storage grant broadcast arrives while the flag is still set. Request code 4
                // identifies the request.
                isReadStorage = true;
                PermissionUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                break;
            case R.id.tv_finish:
                actionElecContract();
                break;
            case R.id.tv_out:
                // The confirm label "确定" is on the negative button, and it passes the listing
                // loaded by showForRent to roomOff.
                new CustomDialog.Builder(mContext)
                        .setTitle(R.string.dlg_custom_title)
                        .setMessage("您确认下架该房源吗？")
                        .setNegativeButton("确定", (dialog, which) -> roomOff(forRent))
                        .setPositiveButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.tv_to_collect_rent:
                // Opens the customer's bill list with the first bill opened, then finishes, so
                // Back does not return to this screen.
                intent = new Intent(this, BillListActivity.class);
                intent.putExtra("customerId", customer.getId());
                intent.putExtra("isOpenFirstBill", true);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Shows a progress dialog while RoomUtils takes the listing down. On SUCCESS the button is
     * replaced by a success label and a RoomUpdate broadcast is sent; any other result goes to
     * handleError.
     */
    private void roomOff(ForRent forRent) {
        showProcessDialog(null);
        RoomUtils.roomOff(forRent, response -> {
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    Tools.Toast_S("下架成功");
                    tv_out.setVisibility(View.GONE);
                    tv_out_success.setVisibility(View.VISIBLE);
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomUpdate");
                } else {
                    handleError(response);
                }
            });
        });
    }

    /**
     * Opens a lease contract draft for this customer with contract id 0, then finishes this
     * screen.
     */
    private void actionElecContract() {
        Intent intent = new Intent(mContext, LeaseContractDraftActivity.class);
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("leaseContractId", 0);
        startActivity(intent);
        finish();
    }

    private WeixinShareManager wsm;

    private void sendwxByImg() {
        // The current time in milliseconds keeps each file name unique, e.g. 12345 gives
        // "<download path>/fdlq_qr12345.jpg", so repeated shares do not overwrite each other.
        String fileName = PictureUtils.getDownloadPath(mContext) + "/fdlq_qr" + System.currentTimeMillis() + ".jpg";
        // Captures the QR image view into that file and shares both the path and the bitmap.
        Bitmap bitmap = ScreenShot.snapShotView(mContext, iv_qr, fileName);
        wsm.shareByWeixin(wsm.new ShareContentPic(fileName, bitmap), 0);
    }

    @Override
    protected void onDestroy() {
        // Removing the queued check does not stop a query already in flight, whose UI callback may
        // post the runnable again. That is why the runnable tests isDestroyed before querying.
        handler.removeCallbacks(runnable);
        if (receiver != null)
            super.unregisterReceiver(receiver);
        super.onDestroy();
    }

    Receiver receiver = null;

    /**
     * Listens for three actions: contacts granted, contacts refused, and storage granted.
     */
    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver
                , "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS"
                , "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED"
                , "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE"
        );
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS"://授权成功
                    importPhoneFromInfo();
                    break;
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED"://授权取消
                    Config.setImportPhone(0);
                    break;
                case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE"://存储授权成功
                    if(isReadStorage){
                        sendwxByImg();
                        isReadStorage = false;
                    }
                    break;
            }
        }
    }
}
