/*
 * Runs the payment step of a purchase. requestPay reads payInfo's needPay flag and payPath, then
 * starts a WeChat request, runs an Alipay order, or goes straight to actionSuccess. Alipay runs on
 * a worker thread and hands its result back to the UI thread. Outcomes that arrive as broadcasts
 * reach the inner Receiver, which maps them to actionSuccess, cancelOrder or finish. payInfo must
 * be assigned before requestPay; the receiver lives from onCreate to onDestroy.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.utils.AlipayResult;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class AppBuyActivity extends BaseActivity {

    public Context context;
    /**
     * Must be set before requestPay, which reads it without a null check.
     */
    public PayInfo payInfo;
    // 1 = WeChat, 2 = Alipay, 3 = bank transfer
    public int payPath = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the toasts and CustomDialog builder get this activity as their context.
        context = this;
        // Registered at creation so payment broadcasts sent while this screen is open reach it.
        registeReceiver();
    }

    public void actionSuccess() {

    }

    public void requestPay(){
        // Only needPay 1 goes through a payment path; any other value, such as 0, counts as
        // already paid. A payPath outside 1 to 3 does nothing.
        if (payInfo.getNeedPay() == 1) {
            switch (payPath) {
                case 1:
                    payByWx();
                    break;
                case 2:
                    payAliPay();
                    break;
                case 3:
                    // Bank transfer needs no in-app payment, so the flow moves on to success at
                    // once.
                    actionSuccess();
                    break;
            }
        } else {
            actionSuccess();
        }
    }

    //微信
    public void payByWx() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // The fields are copied unchanged from the server-supplied PayInfo. sendReq only hands the
        // request to WeChat, and nothing is returned here.
        PayReq req = new PayReq();
        req.appId = payInfo.getAppid();
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayid();
        req.packageValue = payInfo.getPackageX();
        req.nonceStr = payInfo.getNoncestr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();
        api.sendReq(req);
    }

    //支付宝
    public void payAliPay() {
        // payV2 blocks until the user leaves the Alipay screen, so it runs off the main thread;
        // true asks the SDK to show its loading UI.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(AppBuyActivity.this);
            Map<String, String> result = alipay.payV2(payInfo.getOrderInfo(), true);
            // Moves back to the UI thread because the handler shows toasts and runs the activity
            // callbacks.
            runOnUiThread(()-> {
                handlePayResult(result);
            });
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //支付宝支付结果
    private void handlePayResult(Map<String,String> result) {
        AlipayResult alipayResult = new AlipayResult(result);
        String resultStatus = alipayResult.getResultStatus();
        // Status "9000" leads to actionSuccess. "8000" only shows a pending toast and keeps the
        // order. Any other value, including null, calls cancelOrder and then asks the user to pay
        // again.
        if (TextUtils.equals(resultStatus, "9000")) {
            //支付成功
            actionSuccess();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            //正在处理中
            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
        } else {
            cancelOrder();
            //支付失败
            Toast.makeText(context, "支付未完成，请重新支付", Toast.LENGTH_SHORT).show();
        }
    }

    //取消支付
    public void cancelOrder() {

    }

    /**
     * Only the positive button closes the activity; the negative button is given no listener.
     */
    public void backTip(String message, String negativeButton) {
        new CustomDialog.Builder(context)
                .setTitle(R.string.dlg_custom_title)
                .setMessage(message)
                .setNegativeButton(negativeButton, null)
                .setPositiveButton("离开", (DialogInterface dialog, int which) -> {
                    finish();
                })
                .create().show();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the system back press cannot leave this screen without the
        // confirm dialog.
        backTip("", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration ran, which pairs with the receiver set in onCreate.
        if(receiver != null)
            super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;
    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.PaySuccess",
                "brivario.project.rentalhouse.app.common.Constants.PayError",
                "brivario.project.rentalhouse.app.common.Constants.PayFailure",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.PaySuccess":
                    actionSuccess();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.PayError":
                // Falls through, so both error and failure cancel the order.
                case "brivario.project.rentalhouse.app.common.Constants.PayFailure":
                    cancelOrder();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    // BuySuccessActivity sends PayComplete when the user leaves it, so this
                    // purchase screen closes along with it.
                    finish();
                    break;
            }
        }
    }
}
