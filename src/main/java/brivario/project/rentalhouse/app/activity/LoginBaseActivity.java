/*
 * Base activity for the login screens. It binds the shared header views and tracks one progress
 * dialog at a time. It turns failed API responses into a toast, a dialog or a return to the login
 * screen. It also sends and receives broadcasts through LocalBroadcastManager, so they stay inside
 * the app process. Subclasses call initHead once their layout is set, wrap a request in
 * showProcessDialog and closeProcessDialog, and pass failed responses to handleError.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 功能描述：登录界面的基类
 **/
public class LoginBaseActivity extends Activity {

    public TextView btn_head_right;
    public LinearLayout ll_head_left;
    public LinearLayout ll_head;
    public TextView tv_head_left;
    public TextView tv_head_middle;
    public ImageView iv_head_left;
    /**
     * Builder of the progress dialog now showing, or null. It is kept so that closeProcessDialog
     * or the next showProcessDialog can dismiss it.
     */
    CustomDialog.Builder processDialog = null;

    /**
     * 加载公共头部布局
     **/
    public void initHead() {
        // Must run after the subclass has set its content view, or every lookup returns null. If
        // the layout has no ll_head, the other header views are not looked up at all.
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        if (ll_head != null) {
            ll_head_left = (LinearLayout) findViewById(R.id.ll_head_left);
            tv_head_left = (TextView) findViewById(R.id.tv_head_left);
            tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
            btn_head_right = (TextView) findViewById(R.id.btn_head_right);
            iv_head_left = (ImageView) findViewById(R.id.iv_head_left);
        }
    }

    public void showProcessDialog(String text) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        // With a null text, the hint defined in dialog_progress stays as it is.
        if (text != null) {
            TextView tv_text = (TextView) layout.findViewById(R.id.dialoghint);
            tv_text.setText(text);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // Only the most recent dialog is tracked, so an earlier one still showing is dismissed
        // first.
        if (processDialog != null) {
            processDialog.dismiss();
        }
        processDialog = builder;
        // Marked not cancelable, so the dialog is expected to be closed by closeProcessDialog or
        // replaced by the next showProcessDialog.
        builder.setCancelable(false).setView(layout).create().show();
    }

    public void closeProcessDialog() {
        // Skipped while the activity is finishing, and in that case the reference is kept.
        if (processDialog != null && !isFinishing()) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    public void handleError(AppApi.AppApiResponse response) {
        // MSG from the JSON body is the server text used by most branches below.
        String message = AppUtils.getStrByJson(response.content, "MSG");
        // Branches are tested in order, so session expiry wins over the returnCode ranges. For
        // example, returnCode 1500 with resultCode LOGIN_OVERDUE still clears the token and goes
        // to login.
        if ("LOGIN_OVERDUE".equals(response.resultCode)) {
            Config.cleanAccessToken();
            Intent loginIntent = new Intent(this, AppLoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so login
            // starts on an empty back stack and receives the server text as the msg extra.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.putExtra("msg", message);
            this.startActivity(loginIntent);
        } else if (response.returnCode > 1000 && response.returnCode < 2000) {
            Tools.Toast_S(this, message);
            return;
        } else if (response.returnCode >= 2000 && response.returnCode < 3000) {
            new CustomDialog.Builder(this).setCancelable(false).setTitle(R.string.dlg_custom_title)
                    .setMessage(message).setNegativeButton(R.string.dlg_custom_btn, (dialog, which) -> {
                        // Calls the varargs sendBroadcast below, so the refresh action goes out
                        // through LocalBroadcastManager before data synchronization starts.
                        this.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
                        SynchroDataUtil.SynchroData();
                    }).create().show();

        } else if (("," + AppApi.SYN_KEY + ",").contains("," + response.resultCode + ",")) {
            // The text comes from the Result field of the body, not from MSG.
            String erroMsg = AppApi.getMessageByResultCode_SYN(AppUtils.getStrByJson(response.content, "Result"));
            new CustomDialog.Builder(this).setCancelable(false).setTitle(R.string.dlg_custom_title)
                    .setMessage(erroMsg).setNegativeButton(R.string.dlg_custom_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginBaseActivity.this.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
                    SynchroDataUtil.SynchroData();
                }
            }).create().show();
        } else if ("HOUSEDELETE_OWNERHOUSEBIND".equals(response.resultCode)
                || "ROOMDELETE_OWNERROOMBIND".equals(response.resultCode)) {
            String errorMsg = AppApi.getMessageByResultCode(response.resultCode);
            new CustomDialog.Builder(this).setCancelable(false).setTitle(R.string.dlg_custom_title)
                    .setMessage(errorMsg).setNegativeButton(R.string.dlg_custom_btn, null).create().show();
        } else {
            // Fallback for all remaining codes: the server MSG if it is non-empty, otherwise the
            // local text mapped from resultCode.
            if (StringUtils.isEmpty(message)) {
                Toast.makeText(this, AppApi.getMessageByResultCode(response.resultCode), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showMessgeDialog(int tip, int message) {
        int title;
        // Zero means no title resource was passed, so the default dialog title is used.
        if (tip == 0) {
            title = R.string.dlg_custom_title;
        } else {
            title = tip;
        }
        new CustomDialog.Builder(this).setTitle(title).setMessage(message).setNegativeButton(R.string.dlg_custom_btn, null).create().show();

    }

    public void showMessgeDialog(String title, String message) {
        new CustomDialog.Builder(this).setTitle(title).setMessage(message)
                .setNegativeButton(R.string.dlg_custom_btn, null).create().show();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Pairs with the varargs registerReceiver below, since both use the LocalBroadcastManager
        // of this activity's context.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * 注册广播.
     *
     * @param action String... 接收的广播Action
     */
    public void registerReceiver(BroadcastReceiver receiver, String... action) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // All actions go into one filter, so the single receiver gets broadcasts for any of them.
        for (int i = 0; i < action.length; i++) {
            filter.addAction(action[i]);
        }
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public void sendBroadcast(String... action) {
        // Sends a separate extra-free intent for each action, in the order given.
        for (int i = 0; i < action.length; i++) {
            Intent intent = new Intent(action[i]);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
