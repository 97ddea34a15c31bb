/*
 * Shows the signed-in user's profile (avatar, nickname, signature, area and account kind) and
 * starts the edits for it. The profile is read from UserDao on a worker thread and written to the
 * views on the UI thread. Nickname and signature taps open UpdateUserInfoActivty. Avatar and area
 * taps only request permissions, and the results come back as broadcasts that the inner receiver
 * turns into the photo menu or the province screen. A picked photo is shown, sent as base64 on a
 * worker thread, and handed to the handler, which on success saves it and broadcasts an update
 * that the same receiver turns into a reload.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fangliju.enterprise.gallerypick.config.GalleryConfig;
import com.fangliju.enterprise.gallerypick.config.GalleryPick;
import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.RoundImageView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;

public class UserInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set at construction to this activity; later code casts it back to Activity when opening the
     * gallery, so it must stay an Activity.
     */
    private Context mContext = this;
    private LinearLayout llUserPic, llUserName, llSignature, llUserType, llArea;
    private RoundImageView ivUserHead;
    private TextView tvNickname, tvSignature, tvArea, tvLoginOut, tvUserType, tvUserTypeContent;
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    /**
     * Path of the last photo the gallery returned; written in onSuccess and read by the handler,
     * which stores it as the icon URL after a successful upload.
     */
    private String picPath;
    private UserInfo userInfo;
    /**
     * Handed to the gallery config as its list of already selected paths.
     */
    private List<String> images = new ArrayList<String>();
    private CustomAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_persional_layout);
        Init();
        initGallery();
        // Registered in onCreate so the permission-result and profile-update broadcasts reach this
        // screen while it exists; onDestroy undoes it.
        registeResetListReceiver();
    }

    public void Init() {
        initHead();
        tv_head_left.setText("返回");
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("个人信息");
        ll_head_left.setOnClickListener(v -> {
            finish();
        });
        llUserPic = (LinearLayout) findViewById(R.id.ll_user_pic);
        ivUserHead = (RoundImageView) findViewById(R.id.iv_user_head);
        llUserName = (LinearLayout) findViewById(R.id.ll_user_name);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        llSignature = (LinearLayout) findViewById(R.id.ll_signature);
        tvSignature = (TextView) findViewById(R.id.tv_signature);
        llUserType = (LinearLayout) findViewById(R.id.ll_user_type);
        tvUserType = (TextView) findViewById(R.id.tv_user_type);
        tvUserTypeContent = (TextView) findViewById(R.id.tv_user_type_content);
        llArea = (LinearLayout) findViewById(R.id.ll_area);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvLoginOut = (TextView) findViewById(R.id.tv_login_out);
        // The load runs asynchronously and the listeners are attached at once, so a tap before it
        // finishes sees userInfo as null and onClick logs out.
        getInformationData();
        llUserPic.setOnClickListener(this);
        llUserName.setOnClickListener(this);
        llSignature.setOnClickListener(this);
        llArea.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
    }

    public void getInformationData() {
        // The DAO read runs off the main thread; every view change is posted back with
        // runOnUiThread.
        new Thread(()-> {
            userInfo = UserDao.getUser();
            this.runOnUiThread(()-> {
                // With no stored user there is nothing to show, so the screen closes.
                if (userInfo == null) {
                    finish();
                    return;
                }
                if (userInfo != null) {
                    // login type: 0 phone, 1 email, 2 QQ, 3 WeChat
                    switch (Config.getLoginType()) {
                        case 0:
                            // A phone number is shown only if longer than 10 characters, with the
                            // "+86 " prefix removed: "+86 12345678901" becomes "12345678901".
                            if (!StringUtils.isEmpty(userInfo.getPhoneNumber()) && userInfo.getPhoneNumber().length() > 10) {
                                setUserType("手机用户", userInfo.getPhoneNumber().replace("+86 ", ""));
                            }
                            break;
                        case 1:
                            setUserType("邮箱用户", userInfo.getEmailAddress());
                            break;
                        case 2:
                            setUserType("QQ用户", "已获得QQ授权");
                            break;
                        case 3:
                            setUserType("微信用户", "已获得微信授权");
                            break;
                        default:
                            // With an unknown login type, the kind is guessed from the stored
                            // fields: no email and no phone gives the QQ label, a phone longer
                            // than 10 characters is shown unstripped, otherwise a non-empty email
                            // is shown; if none match, the labels stay unchanged.
                            if (StringUtils.isEmpty(userInfo.getEmailAddress()) && StringUtils.isEmpty(userInfo.getPhoneNumber())) {
                                setUserType("QQ用户", "已获得QQ授权");
                            } else if (!StringUtils.isEmpty(userInfo.getPhoneNumber()) && userInfo.getPhoneNumber().length() > 10) {
                                setUserType("手机用户", userInfo.getPhoneNumber());
                            } else {
                                if (!StringUtils.isEmpty(userInfo.getEmailAddress())) {
                                    setUserType("邮箱用户", userInfo.getEmailAddress());
                                }
                            }
                            break;
                    }
                    // Each field is written only when non-null, so missing values keep whatever
                    // the layout already shows.
                    if (userInfo.getArea() != null)
                        tvArea.setText(userInfo.getArea().toString());
                    if (userInfo.getSignature() != null)
                        tvSignature.setText(userInfo.getSignature());
                    if (userInfo.getNickName() != null)
                        tvNickname.setText(userInfo.getNickName());
                    if (userInfo != null) {
                        // Without an icon, the method stops here; the text fields above are
                        // already filled.
                        if (TextUtils.isEmpty(userInfo.getIconURL()))
                            return;
                        String filePath = PictureUtils.getPicFileDirectoryPath(mContext) + "/head.png";
                        // A value containing "http" is downloaded to a fixed head.png in the
                        // picture directory and decoded in the download callback; any other value
                        // is decoded as a local file path, such as the picPath stored after an
                        // upload.
                        if (userInfo.getIconURL().contains("http")) {
                            XUtilsService.getInstance().downloadImagesByUrl(filePath, userInfo.getIconURL(), response-> {
                                ivUserHead.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            });
                        } else {
                            ivUserHead.setImageBitmap(BitmapFactory.decodeFile(userInfo.getIconURL()));
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Fills the two account-kind views, for example "QQ用户" with "已获得QQ授权".
     */
    private void setUserType(String  type ,String content){
        tvUserType.setText(type);
        tvUserTypeContent.setText(content);
    }

    /**
     * Reloads the whole profile from UserDao; the receiver calls it on the update broadcast.
     */
    public  void updataUserInfo(){
        getInformationData();
    }

    @Override
    public void onClick(View v) {
        // Without a loaded user, any tap signs out instead of opening an editor.
        if (userInfo == null) {
            loginOut();
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_user_pic:
                // The photo menu is not opened here; the granted-permission result arrives as the
                // MULTI_PERMISSION broadcast, whose handler shows it.
                PermissionUtils.checkAndRequestMorePermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.CODE_MULTI_PERMISSION);
                break;
            case R.id.ll_user_name:
                intent = new Intent(this, UpdateUserInfoActivty.class);
                intent.putExtra("TYPE", "NICKNAME");
                intent.putExtra("VALUE", userInfo.getNickName());
                startActivity(intent);
                break;
            case R.id.ll_signature:
                intent = new Intent(this, UpdateUserInfoActivty.class);
                intent.putExtra("TYPE", "SIGNATURE");
                intent.putExtra("VALUE", userInfo.getSignature());
                startActivity(intent);
                break;
            case R.id.ll_area:
                // The province screen opens later, from the ACCESS_COARSE_LOCATION broadcast.
                PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_ACCESS_COARSE_LOCATION);
                break;
            case R.id.tv_login_out:
                loginOut();
                break;
        }
    }

    private void loginOut(){
        // The token is cleared first. FLAG_ACTIVITY_CLEAR_TASK takes effect only with
        // FLAG_ACTIVITY_NEW_TASK, and together they make the login screen the only activity in the
        // task.
        Config.cleanAccessToken();
        Intent intent = new Intent(this, AppLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }


    /**
     * Built with the no-argument constructor on the UI thread, so results posted from upload
     * threads are handled there. The progress dialog closes on both success and failure.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // what 1 marks an avatar upload, the only kind sendIcon posts. The local path
                // becomes the icon URL, and the update broadcast makes the receiver reload the
                // profile.
                if (msg.what == 1) {
                    userInfo.setIconURL(picPath);
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate");
                    UserDao.update(userInfo);
                }
            } else {
                handleError(response);
            }
        }
    };
    /**
     * Decoded from picPath in onSuccess just before sendIcon encodes it.
     */
    Bitmap tempBmp = null;

    public void sendIcon() {
        showProcessDialog("正在上传头像！");
        // The base64 encoding runs on the calling UI thread; only the network call moves to the
        // worker thread.
        String bitParam = PatternUtils.bitmapToBase64(tempBmp);
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.updateUserIcon(bitParam);
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void showCustomAlertDialog() {
        dialog = new CustomAlertDialog.Builder(mContext)
                .addMenus(R.array.add_pic, (View v)-> {
                        // The tag is the menu index: 0 opens the camera and any other item opens
                        // the gallery. The dialog is dismissed after either.
                        if (Integer.valueOf(v.getTag().toString()).intValue() == 0) {
                            cameraPhoto();
                        } else {
                            systemPhoto();
                        }
                        dialog.dismiss();})
                .create();
        dialog.show();
    }

    private void systemPhoto() {
        // Reuses the shared galleryConfig builder, switching the camera off and cropping on before
        // opening the picker.
        galleryConfig.getBuilder()
                .isOpenCamera(false)// 是否开启拍照功能
                .crop(true)// 是否开启裁剪功能
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig)
                .open((Activity) mContext);
    }

    public void cameraPhoto() {
        // Only cropping is set here, so the builder's camera flag keeps its last value and
        // openCamera is called directly.
        galleryConfig.getBuilder()
                .crop(true)// 是否开启裁剪功能
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig)// 应用相机配置设置
                .openCamera((Activity) mContext);
    }

    private void initGallery() {
        // 回调接口
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // 这里获取到选中图片路径
                picPath = photoList.get(0);
                tempBmp = BitmapFactory.decodeFile(picPath);
                ivUserHead.setImageBitmap(BitmapFactory.decodeFile(picPath));
                sendIcon();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }

        };
        // Built once from the GalleryPick singleton's current config; systemPhoto and cameraPhoto
        // later adjust this same object.
        galleryConfig = GalleryPick.getInstance().getGalleryConfig().getBuilder()
                .iHandlerCallBack(iHandlerCallBack)// 设置接口回调
                .pathList(images)// 记录已选的图片
                .isOpenCamera(false)// 是否开启拍照
                .multiSelect(false)// 是否开启多选
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if onCreate managed to create the receiver.
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // One receiver covers three actions: the profile update and the two permission results.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate",
                "brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION",
                "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION");
    }

    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two permission actions open their screens; every other registered action, here
            // the profile update, reloads the data.
            if (intent.getAction().equals("brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION")) {
                Intent intent1 = new Intent(mContext, LocationProvinceAcitivty.class);
                startActivity(intent1);
            }else if (intent.getAction().equals("brivario.project.rentalhouse.app.utils.MULTI_PERMISSION")){
                showCustomAlertDialog();
            } else {
                updataUserInfo();
            }
        }

    }

}
