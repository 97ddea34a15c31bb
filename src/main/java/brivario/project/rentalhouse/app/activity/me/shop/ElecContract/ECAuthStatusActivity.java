/*
 * Gives e-contract authentication screens shared status polling and the steps that start
 * authentication, leaving subclasses to draw the status through setECInfoUI. loadECInfo fetches
 * the contract on a worker thread and updates the UI on the main thread. While authProgress is
 * set, it repeats every 2 seconds until status 1, then broadcasts ElecContantAdd. Starting
 * authentication is a chain: askAuthForPermission requests permissions, and the MULTI_PERMISSION
 * broadcast triggers checkAndActionAuth. That step may ask for confirmation, then loadAuthUrl
 * opens ECWebAuthActivity and broadcasts ElecContantStart, which this class's Receiver turns into
 * a fresh polling cycle.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 认证状态的公共处理类
 */
public abstract class ECAuthStatusActivity extends BaseFragmentActivity {
    public ElecContract contract;
    private Context mContext = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }

    Handler handler = new Handler();
    /**
     * A single Runnable instance is kept so removeCallbacks in timerStop can cancel the pending
     * poll.
     */
    Runnable runnable = () -> loadECInfo();
    /**
     * True while polling is active. Only then does loadECInfo reschedule itself or report success.
     */
    boolean authProgress;

    public void loadECInfo() {
        new Thread(() -> {
            // contract is assigned from the worker thread. A null result ends this round with no
            // UI update and no reschedule, so polling stops even though authProgress stays true.
            contract = ElecContract.objectFromData(AppUtils.getStrByJson(ElecContractApi.getElecContract().content, "Contract"));
            if (contract == null)
                return;
            runOnUiThread(() -> {
                setECInfoUI();
                if (authProgress) {
                    // 状态 1：认证完成
                    if (contract.getStatus() == 1) {
                        timerStop();
                        Tools.Toast_S("认证成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ElecContantAdd");
                    } else {
                        // A status other than 1 schedules the next check 2000 ms later.
                        timerStart();
                    }
                }
            });
        }).start();
    }

    private boolean isAskPermission;
    public void askAuthForPermission() {
        // Marks that this screen made the request, so the shared MULTI_PERMISSION broadcast starts
        // authentication only once, after which the receiver clears it.
        isAskPermission = true;
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        PermissionUtils.checkAndRequestMorePermissions(mContext, permissions, PermissionUtils.CODE_MULTI_PERMISSION);
    }

    private void checkAndActionAuth() {
        // A count of 0 shows a first-time confirmation, and a count above 1 with status 10 asks to
        // spend one contract. Every other case, for example a count of exactly 1, goes straight to
        // loadAuthUrl.
        if (contract.getAuthenticationCount() == 0) {
            new MaterialDialog.Builder(mContext)
                    .title("提示")
                    .content("确认进行实名认证吗？")
                    .positiveText("立即认证")
                    .negativeText(R.string.dlg_bt_cancel)
                    .onPositive((dialog, which) -> loadAuthUrl())
                    .show();
            return;
        } else if (contract.getAuthenticationCount() > 1 && contract.getStatus() == 10) {
            new MaterialDialog.Builder(mContext)
                    .title("提示")
                    .content("您确认使用1份电子合同进行个人实名认证吗？")
                    .positiveText("确定")
                    .negativeText(R.string.dlg_bt_cancel)
                    .onPositive((dialog, which) -> loadAuthUrl())
                    .show();
            return;
        }
        loadAuthUrl();
    }

    private void loadAuthUrl() {
        // Uses the URL already held on the contract when it is non-empty. Otherwise it fetches one
        // with a progress dialog, and passes the result to actionECAuth whatever it is.
        if (!TextUtils.isEmpty(contract.getAuthUrl())) {
            actionECAuth(contract.getAuthUrl());
        } else {
            showProcessDialog(null);
            new Thread(() -> {
                String authUrl = AppUtils.getStrByJson(ElecContractApi.getAuthUrl(0, 0).content, "AuthUrl");
                runOnUiThread(() -> {
                    closeProcessDialog();
                    actionECAuth(authUrl);
                });
            }).start();
        }
    }

    private void actionECAuth(String authUrl) {
        Intent intent = new Intent(mContext, ECWebAuthActivity.class);
        intent.putExtra("authUrl", authUrl);
        intent.putExtra("authType", 0);
        startActivity(intent);
        // Received by this class's Receiver, so opening the web page also restarts status polling.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ElecContantStart");
    }

    abstract protected void setECInfoUI();

    void timerStart() {
        authProgress = true;
        // The first check happens 2 seconds after the start, not immediately.
        handler.postDelayed(runnable, 2000);
    }

    void timerStop() {
        authProgress = false;
        // A fetch already running still finishes. Because authProgress is now false, it only
        // refreshes the UI and does not reschedule.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
        // Cancels any pending poll so nothing runs against the destroyed activity.
        timerStop();
    }

    Receiver receiver = null;

    void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.ElecContantStart",
                "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.ElecContantStart":
                    // 重新开始轮询认证状态
                    timerStop();
                    timerStart();
                    break;
                case "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION":
                    if (isAskPermission) {
                        isAskPermission = false;
                        checkAndActionAuth();
                    }
                    break;
            }
        }
    }
}
