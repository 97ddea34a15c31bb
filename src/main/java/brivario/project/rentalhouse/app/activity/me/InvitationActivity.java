/*
 * Shows the user's invitation card and shares it as an image to WeChat friends, WeChat Moments or
 * QQ. The stored user is read on a worker thread, then two InvitationView instances are added on
 * the UI thread. One goes into the visible sl_recommend; the other, built with true, goes into
 * sl_image, which is the view captured as the shared picture. A share tap records the target and
 * requests write-storage permission. The receiver registered in onCreate then calls send, which
 * captures sl_image to a timestamped JPEG after a short delay and hands it to the matching share
 * manager.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.widgets.InvitationView;

@ContentView(R.layout.activity_invitation)
public class InvitationActivity extends BaseFragmentActivity {
    /**
     * Refers to this activity; it is used wherever a Context is needed, including inside lambdas.
     */
    private Context context = InvitationActivity.this;
    @ViewInject(R.id.sl_recommend)
    ScrollView sl_recommend;
    @ViewInject(R.id.sl_image)
    ScrollView sl_image;
    /**
     * Share target set by the last tap: 0 for a WeChat friend, 3 for WeChat Moments, 2 for QQ. It
     * is also passed to ScreenShot when capturing.
     */
    private int sendType;
    String picPath;
    InvitationView invitationView;
    InvitationView invitationViewImage;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils binds the @ViewInject fields and the @Event handler here, and takes the layout
        // from @ContentView, so there is no setContentView call.
        x.view().inject(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the navigation bar in addition to the full-screen flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        loadData();
        registerReceiver();
    }

    private void loadData() {
        // Reads the user off the main thread, then returns to it with runOnUiThread because
        // setData adds views.
        new Thread(() -> {
            userInfo = UserDao.getUser();
            runOnUiThread(() -> setData());
        }).start();
    }

    private void setData() {
        // With no stored user nothing is added, and every share tap is ignored.
        if (userInfo != null) {
            invitationView = new InvitationView(context);
            invitationViewImage = new InvitationView(context);
            invitationView.setData(userInfo, false);
            invitationViewImage.setData(userInfo, true);
            sl_recommend.addView(invitationView);
            sl_image.addView(invitationViewImage);
        }
        sl_recommend.smoothScrollTo(0, 0);
    }

    @Event({R.id.tv_send_qq, R.id.tv_send_wx, R.id.tv_cancel, R.id.tv_send_wxf})
    private void onClick(View view) {
        // The cancel button is exempt from this check, so the screen can always be closed.
        if (userInfo == null && view.getId() != R.id.tv_cancel) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                return;
            case R.id.tv_send_wxf:
                sendType = 3;
                break;
            case R.id.tv_send_wx:
                sendType = 0;
                break;
            case R.id.tv_send_qq:
                sendType = 2;
                break;
        }
        // Set before the permission request so the receiver knows a share tap is pending; the
        // receiver clears it, so one tap leads to at most one send.
        isReadStorage = true;
        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);

    }

    private boolean isReadStorage;

    public void send() {
        showProcessDialog(null);
        // The Handler is created in send, which the receiver calls on the main thread, so the
        // capture and share run on that thread 800 ms later, after the progress dialog closes.
        new Handler().postDelayed(() -> {
            closeProcessDialog();
            // Each send writes a new file in PictureUtils' download directory, named "invitation"
            // plus the current millisecond count and a .jpg suffix.
            picPath = PictureUtils.getDownloadPath(context) + "/" + "invitation" + System.currentTimeMillis() + ".jpg";
            Bitmap bitmap = ScreenShot.getBitmapByView(sl_image, sendType, picPath);

            switch (sendType) {
                case 0:
                case 3:
                    WeixinShareManager weixinShareManager = WeixinShareManager.getInstance(context);
                    WeixinShareManager.ShareContentPic shareContent = weixinShareManager.new ShareContentPic(picPath, bitmap);
                    // 0: 微信好友, 1: 朋友圈
                    weixinShareManager.shareByWeixin(shareContent, sendType == 0 ? 0 : 1);
                    // The bitmap is recycled right after the share call in every branch.
                    bitmap.recycle();
                    break;
                case 2:
                    QQShareManager qqShareManager = QQShareManager.getInstance(context);
                    QQShareManager.ShareContentPic shareContentQQ = qqShareManager.new ShareContentPic("推荐给好友", picPath);
                    // Only the file path is passed to QQ; the captured bitmap is not.
                    qqShareManager.shareByQQ(this, shareContentQQ, 1);
                    bitmap.recycle();
                    break;
                default:
                    bitmap.recycle();
                    break;
            }
        }, 800);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped if onCreate never reached registerReceiver.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // This is the only action registered, so the switch in Receiver handles just this one
        // case.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
                    // A broadcast with no pending share tap is ignored.
                    if (isReadStorage) {
                        isReadStorage = false;
                        send();
                    }
                    break;
            }
        }
    }
}
