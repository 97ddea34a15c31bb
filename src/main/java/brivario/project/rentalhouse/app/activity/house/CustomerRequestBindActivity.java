/*
 * Shows a QR code for a customer to scan and then polls the server until that customer is bound.
 * The code's URL either comes in with the intent or is fetched through CustomerApi. Each poll
 * calls CustomerApi.getQRStatus on a new thread and then returns to the UI thread. There, a bound
 * status broadcasts the bind, records it in CustomerDao, shows a toast and closes the screen,
 * while any other result reposts the shared runnable on handler three seconds later. The share
 * button sets a flag and asks for storage permission, and a broadcast with the permission action
 * then snapshots the QR view to a file and shares it through WeixinShareManager.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.Tools;

public class CustomerRequestBindActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_qr;
    private TextView share_code;
    private Context mContext;
    /**
     * Both values come from the launching intent, and a non-empty qrCodeUrl decides whether the
     * image is fetched and which success toast is shown.
     */
    private String customerId,qrCodeUrl;
    private WeixinShareManager wsm;

    /**
     * Created on the main thread, so the poll runnable posted here also runs there, and each
     * requestBind starts from the main thread.
     */
    Handler handler = new Handler();
    /**
     * The same Runnable is reused for every delayed poll, so onDestroy can cancel whichever one is
     * pending with a single removeCallbacks. One scheduled after that does nothing.
     */
    Runnable runnable = () -> {
        if (!isDestroyed()) requestBind();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_request_bind);
        mContext = this;
        customerId = getIntent().getStringExtra("customerId");
        qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");
        initHead();
        initView();
        // Registered in onCreate, before the share button can be tapped, so a listener already
        // exists when the permission broadcast for a tap arrives.
        registeReceiver();
        loadQr();
        wsm = WeixinShareManager.getInstance(this);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        tv_head_middle.setText(R.string.text_customer_request_bind);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    void initView(){
        iv_qr = findViewById(R.id.iv_qr);
        share_code = findViewById(R.id.share_code);
        share_code.setOnClickListener(this);
        // When the URL came with the intent, polling starts at once with no delay, and loadQr then
        // only displays the image.
        if (!TextUtils.isEmpty(qrCodeUrl)) requestBind();
    }

    private void loadQr(){
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.icon_qr_loading)
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .build();
        // A URL passed in with the intent is shown directly, and initView starts the polling.
        // Otherwise one is fetched on a background thread, and only a successful fetch schedules
        // a poll.
        if (!TextUtils.isEmpty(qrCodeUrl)){
            ImageUtils.display(iv_qr, qrCodeUrl, options);
        }else {
            new Thread(() -> {
                // The network call runs on this worker thread, and views are touched only inside
                // runOnUiThread.
                AppApi.AppApiResponse response = CustomerApi.getQrCodeUrl(false, customerId, AppApi.URL_BIND_CUSTOMER);
                runOnUiThread(() -> {
                    if ("SUCCESS".equals(response.resultCode)) {
                        // The image URL is read from the response JSON, but the qrCodeUrl field
                        // stays empty, so a later bind shows the plain success toast rather than
                        // the bind-and-send one.
                        ImageUtils.display(iv_qr, AppUtils.getStrByJson(response.content, "qrCodeUrl"), options);
                        handler.postDelayed(runnable, 3000); // 3秒后执行绑定成功查询
                    } else {
                        handleError(response);
                    }
                });
            }).start();
        }
    }

    private void requestBind(){
        new Thread(() -> {
            AppApi.AppApiResponse response= CustomerApi.getQRStatus(customerId);
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)){
                    // Status 1 means bound. Any other status, or a failed request, retries after 3
                    // seconds, so polling continues until bound or until the screen is destroyed.
                    if (AppUtils.getIdByJson(response.content, "QRStatus") == 1){
                        // Listeners for this action are told first, then the local record is
                        // marked bound, and only then does the screen close.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerBind");
                        CustomerDao.bindCustomer(customerId,true);
                        Tools.Toast_S(mContext, !TextUtils.isEmpty(qrCodeUrl)?"绑定并发送成功":"绑定成功");
                        finish();
                    }else{
                        handler.postDelayed(runnable, 3000);
                    }
                }else{
                    handler.postDelayed(runnable, 3000);
                }
            });
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case  R.id.share_code:
                // The flag links the next storage-permission broadcast to this tap, so a broadcast
                // with that action that arrives without a tap shares nothing.
                isReadStorage = true;
                PermissionUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                break;
        }
    }

    private void sendWxByImg(){
        // A millisecond timestamp in the file name gives each share its own file in the download
        // folder.
        String imgSaveUrl = PictureUtils.getDownloadPath(mContext) + "/fdlq_req" + System.currentTimeMillis()+".jpg";
        // The view is captured as it is shown, so if the image has not loaded yet the loading
        // drawable is what gets saved and shared.
        Bitmap bitmap = ScreenShot.snapShotView(this, iv_qr, imgSaveUrl);
        wsm.shareByWeixin(wsm.new ShareContentPic(imgSaveUrl, bitmap), 0);
    }

    @Override
    protected void onDestroy() {
        // Removes pending polls. A request already running on its own thread can still finish and
        // schedule another one, which then does nothing.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /*---------------------------广播,申请存储权限后分享----------------------------------*/
    private boolean isReadStorage;
    /**
     * Assigned once in registeReceiver during onCreate.
     */
    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
                    // Clearing the flag after sharing limits each tap to a single share, even if
                    // the broadcast arrives more than once.
                    if (isReadStorage){
                        sendWxByImg();
                        isReadStorage = false;
                    }
                    break;
            }
        }
    }
}
