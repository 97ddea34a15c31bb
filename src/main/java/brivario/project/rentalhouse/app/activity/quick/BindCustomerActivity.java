/*
 * Lists customers with their bind status and lets the user either unbind a bound customer after a
 * confirmation dialog or share a bind code with an unbound one. Loading and unbinding run on
 * worker threads that post Messages to a main-thread Handler, which refreshes the adapter or
 * reports the outcome. A list click stores the chosen customer in curCustomer, which the unbind
 * and share paths then read. A broadcast receiver registered during setup reloads the list and is
 * unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerBindAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;

/**
 * 绑定租客
 */
public class BindCustomerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout esv_empty;
    private ListView lv_bind_customer;

    /**
     * tempList is written by the loader thread and copied into the adapter's list on the main
     * thread; list holds only the one customer passed to the SMS share.
     */
    private List<Customer> list, tempList;
    /**
     * Backing list given to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<Customer> bindCoustomerList;
    private Customer curCustomer;
    private int curPos;
    private CustomerBindAdapter cbAdapter;
    /**
     * Makes checkCustomerBindStatus run only on the first successful load, not on reloads from
     * unbinds or broadcasts.
     */
    boolean showNext = true;
    private String wxTitle;
    private String wxDescription;
    private String qqTitle;
    private String qqDescription;
    private ShareFunctionPopView sharePopView;

    private LinearLayout ll_loading;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called for every message, so the progress dialog shown by unBindCus is closed
            // whether the unbind succeeded or failed.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any other result code, such as the DbException set by unBindCus when the local
            // update fails, is passed to handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4: // list loaded
                        if (showNext) {
                            AppUtils.checkCustomerBindStatus(tempList, BindCustomerActivity.this);
                            showNext = false;
                        }
                        // If tempList is null the list stays empty and the ListView shows
                        // esv_empty.
                        bindCoustomerList.clear();
                        if (tempList != null)
                            bindCoustomerList.addAll(tempList);
                        ll_loading.setVisibility(View.GONE);
                        cbAdapter.notifyDataSetChanged();
                        break;
                    case 2: // customer unbound
                        // Reloads from the local DAO so the row shows the status unBindCus has
                        // just stored.
                        loadList();
                        Tools.Toast_S(BindCustomerActivity.this, "解绑成功。");
                        break;
                    default:
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    CustomerBindAdapter.ItemViewClick itemViewClick = new CustomerBindAdapter.ItemViewClick() {
        @Override
        public void viweOnclick(View v, final Customer cus, int pos) {
            // These fields must be set before the dialog or popup, because unBindCus and bindCus
            // read curCustomer later rather than taking a parameter.
            curCustomer = cus;
            curPos = pos;
            // Status 1 takes the unbind path; any other value opens the share popup.
            if (cus.getTenantBindStatus() == 1) {
                CustomDialog.Builder builder = new CustomDialog.Builder(BindCustomerActivity.this);
                builder.setTitle(R.string.dlg_custom_title)
                        .setMessage(R.string.dlg_unbindcus)
                        .setNegativeButton(R.string.dlg_bt_cancel,
                                null)
                        .setPositiveButton(R.string.dlg_bt_confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Runs only on the positive button; the negative button
                                        // has a null listener and just closes the dialog.
                                        unBindCus();
                                    }
                                })
                        .create().show();
            }else {
                bindCus(v);
            }

        }
    };

    /**
     * Stays null until registeResetListReceiver runs, which onDestroy checks before unregistering.
     */
    ResetCustomerListReceiver restListReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_customer);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_quick_bind_customer_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        esv_empty = (LinearLayout) findViewById(R.id.esv_empty);
        lv_bind_customer = (ListView) findViewById(R.id.lv_bind_customer);
        ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
        bindCoustomerList = new ArrayList<>();
        cbAdapter = new CustomerBindAdapter(this, bindCoustomerList);
        lv_bind_customer.setEmptyView(esv_empty);
        lv_bind_customer.setAdapter(cbAdapter);
        cbAdapter.setItemViewClick(itemViewClick);
        loadList();
        registeResetListReceiver();
    }

    void loadList() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loader always wraps its result in a SUCCESS response, so a load never
                // reaches handleError.
                tempList = CustomerDao.getListByDate("", "", 0);
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        });
        t.start();
    }

    private void unBindCus() {
        showProcessDialog(null);
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The server unbind comes first; the local status and DAO row change only if it
                // returned SUCCESS.
                AppApi.AppApiResponse response = CustomerApi.unBindCus(
                        curCustomer);
                if ("SUCCESS".equals(response.resultCode)) {
                    curCustomer.setTenantBindStatus(0);
                    boolean r = CustomerDao.unBindCus(curCustomer);
                    // A failed DAO update replaces the code, so the handler shows an error instead
                    // of the success toast.
                    if (!r) {
                        response.resultCode = "DbException";
                    }
                }

                Message msg = handler.obtainMessage(2);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
        t.start();
    }

    private void bindCus(View v) {
        // Dismisses any earlier popup so only one share window is open at a time.
        if (sharePopView != null) {
            sharePopView.popDismiss();
        }
        sharePopView = new ShareFunctionPopView(this, "绑定租客","房东利器");
        wxTitle = "绑定租客";
        // Fills the format string with "house-room" and the bind code; for a house "A" and room
        // "101" the first argument is "A-101".
        wxDescription = String.format(this.getString(R.string.text_quick_bind_customer_context)
                , curCustomer.room.house.getHouseName() + "-" + curCustomer.room.getRoomName(), curCustomer.getBindCode());
        sharePopView.setWXContent(wxTitle, wxDescription, "", null,"");
        qqTitle = "你好，我是" + curCustomer.room.getRoomName() + "的房东";
        qqDescription = "邀请你使用'租客利器'App,绑定验证码:" + curCustomer.getBindCode();
        sharePopView.setQQContent(qqTitle, qqDescription, "http://www.app.example",
                "http://cdn.app.example:6001/images/share_logo.png","");
        list = new ArrayList<Customer>();
        list.add(curCustomer);
        // The SMS reuses the WeChat description and is addressed only to the current customer.
        sharePopView.setSmsContent(list, wxDescription,"");
        sharePopView.showItem(false, true, true, false, true);
        // Anchored to the clicked item view, offset 10 vertically.
        sharePopView.showPopupWindow(v, 0, 10);


    }

    @Override
    public void onClick(View v) {
        // Only the header's left button is handled; it closes the activity.
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(restListReceiver!=null)
            super.unregisterReceiver(restListReceiver);
    }
    /**
     * 注册一个消息广播接收器
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetCustomerListReceiver();
        // Either action string triggers the receiver.
        super.registerReceiver(restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange",
                "brivario.project.rentalhouse.app.common.Constants.CustomerSendBind");
    }

    private class ResetCustomerListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast reloads the list from the DAO through the same handler path
            // as the first load.
            loadList();
        }
    }
}
