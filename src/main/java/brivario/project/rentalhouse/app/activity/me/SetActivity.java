/*
 * Presents the "me" settings screen, where each control reads its starting state from Config and
 * writes the change back through Config when tapped. The bill send format, the Bugly upgrade
 * check, logout and the WeChat share switch act directly from onClick. The contact-import switch
 * instead requests the contacts permissions and flips only when the READ_WRITE_CONTACTS broadcast
 * reaches MyReceiver, with the isWrite flag linking that broadcast to the tap. A second broadcast
 * ends the contact sync started by updateToAddress. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.tencent.bugly.beta.Beta;

import java.util.Arrays;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.ActionSheetDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.WheelView;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = this;

    private LinearLayout ll_change_send_type;//切换发送账单方式
    private LinearLayout ll_import_phone; //是否导入手机联系人
    private Switch sc_import_phone;
    private TextView tv_bill_send_type;
    private TextView tv_login_out;
    private LinearLayout ll_fdh_notice;//房东号消息推送
    private LinearLayout ll_account_security;//安全设置
    private Switch sc_fdh_notice;
    private LinearLayout ll_data_statistics;
    private LinearLayout ll_sync;
    private SuperTextView stv_wx_send_type;

    /**
     * Also used as the index into billSendTypes, so the bill_send_type array must hold at least
     * two entries.
     */
    private int billSendType;//发送账单的方式（0：转图片发送；1：转文本发送）
    private boolean useAndroid11;//微信分享方式
    String[] billSendTypes = null;
    ActionSheetDialog dialog;
    /**
     * Set only by a tap on the import row and cleared by the receiver, so a contacts broadcast
     * that this screen did not ask for leaves the import setting alone.
     */
    private boolean isWrite;//是否点击的读写
    MyReceiver mReceiver = null;//接收导入联系信息
    /**
     * Handles only the two actions passed in registeReceiver; any other action falls through the
     * switch with no effect.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS":
                    // Consumes the pending tap, so one tap gives at most one toggle even if the
                    // broadcast is delivered more than once.
                    if (isWrite) {
                        isWrite = false;
                        // Toggles against the stored value rather than the switch, and the switch
                        // is set to match in both branches.
                        if (Config.getImportPhone() == 1) {
                            //关闭导入
                            Config.setImportPhone(0);
                            sc_import_phone.setChecked(false);
                        } else {
                            //开启导入
                            Config.setImportPhone(1);
                            //更新联系人地址
                            updateToAddress();
                            sc_import_phone.setChecked(true);
                        }
                    }
                    break;
                // Sent when the contact sync begun in updateToAddress finishes, ending the
                // progress dialog that method opened.
                case "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete":
                    closeProcessDialog();
                    Tools.Toast_S("现有租客/业主(有号码)同步成功");
                    break;
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_set);
        registeReceiver();

        //初始化数据
        billSendType = Config.getBillTxtSend() ? 1 : 0;
        useAndroid11 = Config.getWxSendType();

        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_me);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_me_set);
        ll_head_left.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        billSendTypes = getResources().getStringArray(R.array.bill_send_type);
        ll_change_send_type = (LinearLayout) findViewById(R.id.ll_change_send_type);
        ll_import_phone = (LinearLayout) findViewById(R.id.ll_import_phone);
        ll_fdh_notice = (LinearLayout) findViewById(R.id.ll_fdh_notice);
        ll_account_security = (LinearLayout) findViewById(R.id.ll_account_security);
        ll_data_statistics = (LinearLayout) findViewById(R.id.ll_data_statistics);
        ll_sync = (LinearLayout) findViewById(R.id.ll_sync);
        sc_import_phone = (Switch) findViewById(R.id.sc_import_phone);
        sc_fdh_notice = (Switch) findViewById(R.id.sc_fdh_notice);
        tv_bill_send_type = (TextView) findViewById(R.id.tv_bill_send_type);
        tv_login_out = (TextView) findViewById(R.id.tv_login_out);
        stv_wx_send_type = (SuperTextView) findViewById(R.id.stv_wx_send_type);
          //注册点击事件
        ll_change_send_type.setOnClickListener(this);
        ll_account_security.setOnClickListener(this);
        ll_data_statistics.setOnClickListener(this);
        ll_fdh_notice.setOnClickListener(this);
        ll_sync.setOnClickListener(this);
        tv_login_out.setOnClickListener(this);
        ll_import_phone.setOnClickListener(this);

        LogUtil.e(Config.getImportPhone() + "");
        // A non-empty result means at least one of the two contacts permissions is not granted.
        int size = PermissionUtils.checkMorePermissions(mContext,
                new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}).size();

        //当通讯录权限被关闭时，导入手机联系人功能关闭
        if (size != 0){
            Config.setImportPhone(0);
        }
        sc_import_phone.setChecked(Config.getImportPhone() == 1);
        tv_bill_send_type.setText(billSendTypes[billSendType]);
        sc_fdh_notice.setChecked(Config.getFdhNotice());
        stv_wx_send_type.setSwitchIsChecked(useAndroid11);
        stv_wx_send_type.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_head_left://返回键
                finish();
                break;
            case R.id.ll_change_send_type:
                //选择发送账单方式,图片或文本
                View moduleView= LayoutInflater.from(mContext).inflate(R.layout.popview_wheel_view, null);
                WheelView wheelView = (WheelView) moduleView .findViewById(R.id.wl_view);
                wheelView.setOffset(2);
                wheelView.setItems(Arrays.asList(billSendTypes));
                wheelView.setSeletion(billSendType);

                new CustomDialog.Builder(mContext).setTitle(R.string.text_bill_type_hint)
                        .setView(moduleView)
                        .setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 1 stores text sending as true and any other index as
                                // false, then the label is looked up with the same index.
                                billSendType = wheelView.getSeletedIndex();
                                Config.setBillITxtSend(billSendType == 1);
                                tv_bill_send_type.setText(billSendTypes[billSendType]);
                            }
                        }).setPositiveButton(R.string.dlg_bt_cancel, null).setCanceledOnTouchOutside(true).create().show();
                break;
            case R.id.ll_account_security:
                intent = new Intent(this, AccountSafeActivity.class);
                break;
            case R.id.ll_data_statistics:
                intent = new Intent(this, CountActivity.class);
                //记录日志
                OperationLogApi.AddLog("查看数据统计", null);
                break;
            case R.id.ll_fdh_notice:
                //房东号推送开关
                if (Config.getFdhNotice()) {
                    Config.setFdhNotice(false);
                } else {
                    Config.setFdhNotice(true);
                }
                sc_fdh_notice.setChecked(Config.getFdhNotice());
                break;
            case R.id.ll_import_phone:
                // Marks the pending toggle; the setting changes later in MyReceiver, once the
                // permission flow sends its broadcast.
                isWrite = true;
                PermissionUtils.checkAndRequestMorePermissions(mContext,
                        new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, PermissionUtils.CODE_W_R_CONTACTS);
                break;
            case R.id.ll_sync:
                // Asks the Bugly Beta module to check for an app upgrade.
                Beta.checkUpgrade();
                break;
            case R.id.tv_login_out:
                loginOut();
                break;
            case R.id.stv_wx_send_type:
                wxSendTypeChange();
                break;
        }
        // Only the account-security and data-statistics cases set intent; every other case
        // finishes its work inside the switch.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 同步地址
     */
    public void updateToAddress() {
        // The dialog stays open until the ContractSyncComplete broadcast reaches MyReceiver.
        showProcessDialog("正在同步联系人");
        PhoneAddressUtils.updateAllToAddress(mContext);
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        //清空token
        Config.cleanAccessToken();
        //跳转到登录页面
        Intent openActivity = new Intent(this, AppLoginActivity.class);
        // Clearing the task together with NEW_TASK removes this screen and the rest of the back
        // stack, so Back cannot return to a logged-in page after the token is cleared.
        openActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when no receiver was ever registered.
        if (mReceiver != null) {
            super.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 微信分享类型改变
     */
    private void wxSendTypeChange() {
        // The message warns about the state the switch is about to leave; only a result of 0 flips
        // useAndroid11, saves it and updates the switch, and any other result keeps the old value.
        DialogUtils.showSureOrCancelDialog(this, "提醒",
                useAndroid11?"关闭后部分机型不支持微信分享,是否关闭？":"开启后微信分身无法进行分享,是否开启？",
                result -> {
                    if (Integer.parseInt(result.toString()) ==  0){
                        useAndroid11 = !useAndroid11;
                        Config.setWxSendType(useAndroid11);
                        stv_wx_send_type.setSwitchIsChecked(useAndroid11);
                    }
                });

    }
    //注册接受导入联系信息广播
    private void registeReceiver(){
        // Keeps the receiver in mReceiver so onDestroy can unregister the same instance.
        mReceiver = new MyReceiver();
        super.registerReceiver(mReceiver, "brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS",
                "brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete");
    }
}
