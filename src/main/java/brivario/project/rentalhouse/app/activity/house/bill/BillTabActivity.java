/*
 * Shows a tenant's header for the customerId passed in the intent: house and room, the first
 * letter of the name, a bind-status icon and the phone number. loadData reads the customer from
 * the local database on a worker thread and posts message 4, and the handler then fills the header
 * on the UI thread. Pull-to-refresh starts a data sync, and broadcasts registered in onCreate
 * reload the data, show the refresh spinner, close the page when the tenant is deleted, or place a
 * phone call. The customer field is written by the worker thread and read by setCustomerData and
 * the phone menu. isCall links a call chosen in the menu to the later CALL_PHONE broadcast.
 */
package brivario.project.rentalhouse.app.activity.house.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillOpBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

/**
 * 描述：
 * 租户账单页
 */
@ContentView(R.layout.activity_house_bill_tab)
public class BillTabActivity extends BillOpBaseActivity {
    //客户ID
    private String customerId;

    /**
     * These view fields are filled only by x.view().inject in onCreate and are null before that
     * call.
     */
    @ViewInject(R.id.table_layout)
    TabLayout table_layout;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    @ViewInject(R.id.tv_left_icon)
    TextView tv_left_icon;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.tv_parent_name)
    TextView tv_parent_name;
    @ViewInject(R.id.tv_phone_num)
    TextView tv_phone_num;

    //是否手动触发打开电话
    private boolean isCall;

    boolean isOpenFirstBill = false;
    //提醒类型
    private int remindType;
    /**
     * Kept in a field so the menu's click listener can dismiss the dialog after any choice.
     */
    private CustomAlertDialog phoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Must run before initView, which uses swipe_refresh and table_layout.
        x.view().inject(this);

        customerId = getIntent().getStringExtra("customerId");
        //提醒类型
        remindType = getIntent().getIntExtra("remindType", 0);
        isOpenFirstBill = getIntent().getBooleanExtra("isOpenFirstBill", false);

        initHead();
        initView();
        loadData();

        // Only when remindType is 1 is the uncollected-bill reminder flag cleared and its date set
        // to now; the default 0, used when the extra is absent, leaves the flag as it is.
        if (remindType == 1) {
            //清除未收账单提醒标记
            RedMark.setUnCollectBill(false);
            RedMark.setUnCollectBillDate(CalendarUtils.getCurrentTime());
        }
        // Paired with the unregister call in onDestroy.
        registerListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_bill);
    }


    private void initView() {

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts the sync; the spinner stops when the handler processes message 4,
        // for example after a SYNCHRODATA broadcast leads the Receiver to call loadData.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //同步数据
                SynchroDataUtil.SynchroData();
            }
        });
        table_layout.addOnTabSelectedListener(onTabSelectedListener);
        setBillFragment();
    }

    /**
     * 读取数据
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // customer is a field inherited from the base class and is shared with the
                // UI-thread code.
                customer = CustomerDao.getInfoById(customerId);

                //租户不存在时关闭页面
                if (customer == null) {
                    // When no customer is found the page closes and no message is posted, so
                    // setCustomerData never runs with a null customer.
                    finish();
                    return;
                }

                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void setCustomerData() {
        // Needs customer.room to be set, and a name of at least one character for the substring on
        // the next line.
        tv_house_name.setText(String.format(getResources().getString(R.string.text_customer_data), customer.room.getHouseName(), customer.room.getRoomName()));
        tv_left_icon.setText(customer.getName().substring(0, 1));
        tv_parent_name.setText(customer.getName());

        // A tenantBindStatus of 1 selects the bound icon and any other value selects the unbound
        // one; setBounds is needed because setCompoundDrawables draws with the drawable's own
        // bounds.
        Drawable drawable_1 = CommonUtils.getDrawable(customer.getTenantBindStatus() == 1 ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon);
        drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(), drawable_1.getMinimumHeight());
        tv_parent_name.setCompoundDrawables(null, null, drawable_1, null);

        //电话
        if (!StringUtils.isEmpty(customer.getPhone())) {

            tv_phone_num.setText(customer.getPhone());
            // Underline and the main colour make the number look like a link.
            tv_phone_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_phone_num.getPaint().setAntiAlias(true);
            tv_phone_num.setTextColor(CommonUtils.getColor(R.color.main_color));
        } else {
            // With no phone number, the click listener is removed and the underline flags are
            // reset to 0.
            tv_phone_num.setOnClickListener(null);
            tv_phone_num.setText(R.string.text_customer_phone_no);
            tv_phone_num.getPaint().setFlags(0);
            tv_phone_num.getPaint().setAntiAlias(true);
            tv_phone_num.setTextColor(CommonUtils.getColor(R.color.GrayLight2));
        }
    }

    /**
     * Bound to these view ids by the xUtils injection done in onCreate.
     */
    @Event({R.id.ll_head_left, R.id.iv_call})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.iv_call:
                //弹出电话/短信菜单
                showCustomAlertDialog(R.array.cus_phone_sms);
                break;
        }
    }

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    //处理Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(resp.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // Ends the pull-to-refresh animation whether the load came from a pull or
                        // from a broadcast.
                        swipe_refresh.setRefreshing(false);
                        setCustomerData();
                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };

    private void setBillFragment() {
    }

    private void setContractFragment() {
    }

    private void setCustomerFragment() {
    }

    private void showCustomAlertDialog(int menu) {
        // Each menu view's tag is read as an integer from 0 to 3, and the dialog is dismissed
        // after any choice.
        phoneDialog = new CustomAlertDialog.Builder(BillTabActivity.this)
                .addMenus(menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (Integer.valueOf(view.getTag().toString())) {
                            case 0://打电话
                                // The call is not placed here; the Receiver places it when the
                                // CALL_PHONE broadcast arrives, and only while this flag is set.
                                isCall = true;
                                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CALL_PHONE);
                                break;
                            case 1://发送短信
                                // An ACTION_SENDTO intent with a smsto: URI opens a messaging app
                                // addressed to the tenant's phone.
                                Intent intent_1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
                                startActivity(intent_1);
                                break;
                            case 2://发送续租短信
                                Intent intent_2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
                                // Same intent as the plain SMS, with the renewal text pre-filled
                                // through the "sms_body" extra.
                                intent_2.putExtra("sms_body", getString(R.string.text_bill_sms_relet));
                                startActivity(intent_2);
                                break;
                            case 3://复制
                                Tools.copyStr(customer.getPhone());
                                break;
                        }
                        phoneDialog.dismiss();
                    }
                }).create();
        phoneDialog.show();
    }

    /**
     * Runs on the main thread, so it can touch views and start activities directly.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("brivario.project.rentalhouse.app.common.Constants.CustomerDelete".equals(action))//删除租户
            {
                finish();
            } else if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(action)) {
                swipe_refresh.setRefreshing(true);
            } else if ("brivario.project.rentalhouse.app.utils.CALL_PHONE".equals(action)) {
                // The flag is cleared before dialing, so a later CALL_PHONE broadcast does not
                // call again unless the user picks "call" again.
                if (isCall) {
                    isCall = false;
                    //调用本地电话服务中的拨号方法
                    Intent PhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + customer.getPhone()));
                    startActivity(PhoneIntent);
                }
            } else if ("brivario.project.rentalhouse.app.common.Constants.CustomerRelet".equals(action)) {
                //续租
                closePopView();
                loadData();
            } else {
                // Every other registered action (SYNCHRODATA, CustomerUpdate, CustomerBind,
                // CustomerBindStatusChange, CustomerChangeHouse) reloads the customer from the
                // database.
                loadData();
            }
        }
    }


    /**
     * Stays null until registerListReceiver runs, which is why onDestroy checks it before
     * unregistering.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerListReceiver() {
        receiver = new Receiver();
        // The base class's overload takes the receiver plus any number of action strings; only
        // these actions reach the Receiver.
        super.registerReceiver(
                receiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",//租户信息变更
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",//客户删除
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",//客户续租
                "brivario.project.rentalhouse.app.common.Constants.CustomerBind",//租客绑定
                "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange",//租客绑定状态变更
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",//租客换房
                "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }
}
