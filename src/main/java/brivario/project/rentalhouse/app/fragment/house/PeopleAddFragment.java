/*
 * Collects one person's identity details for a rental-house form: name, phone, ID number and the
 * front and back ID-card images, and it also drives an in-app APK update download. Work that needs
 * permission or another screen is started with a pending flag set (isScan, isGetAlbum, isFront,
 * isApkUpd), and the inner Receiver later reads those flags when the matching broadcast arrives.
 * Picked photos go through upload(), and the stored URL reaches identity only when the success
 * broadcast carries the same Picture id. The host calls validate() and then getIdentity() to read
 * the form.
 */
package brivario.project.rentalhouse.app.fragment.house;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dcloud.android.annotation.Nullable;
import com.fangliju.enterprise.cardscan.activity.IDCardScanActivity;
import com.fangliju.enterprise.gallerypick.config.GalleryConfig;
import com.fangliju.enterprise.gallerypick.config.GalleryPick;
import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.AddressListActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.activity.house.tenants.IdentityVerifyActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;

@ContentView(R.layout.fragment_peopel_add)
public class PeopleAddFragment extends BaseFragment {
    /**
     * title is shown in the header and also serves as the "flag" that ties scan and verification
     * broadcasts to this fragment instance.
     */
    private String title;
    private Identity identity;

    Context context;

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.et_name)
    CleanEditText et_name;
    @ViewInject(R.id.et_phone)
    CleanEditText et_phone;
    @ViewInject(R.id.et_code)
    CleanEditText et_code;
    @ViewInject(R.id.iv_id_card_front)
    ImageView iv_id_card_front;
    @ViewInject(R.id.iv_id_card_behind)
    ImageView iv_id_card_behind;
    /**
     * Each of these flags records a pending action, because the permission or download result
     * comes back later as a broadcast and not as a return value.
     */
    private boolean isScan;
    private boolean isFront;
    private boolean isUpload;
    private boolean isApkUpd;
    private boolean isDownLoad;

    /**
     * Holds the upload in flight; uploadSuccess ignores any success broadcast whose Picture id
     * differs from this one.
     */
    Picture pic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be present with a "title" entry; "identity" is optional and falls
        // back to an empty Identity, so identity is non-null from here on.
        title = getArguments().getString("title");
        identity = (Identity) getArguments().getSerializable("identity");
        if (identity == null) {
            identity = new Identity();
        }
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: setData needs the injected views, the gallery config must exist
        // before any photo pick, and the receiver must be registered before any permission or
        // upload broadcast can arrive.
        setData();
        initGallery();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Copies identity into the views and redraws both card images, so it also serves to refresh
     * the form after a scan or verification result.
     */
    public void setData() {
        tv_title.setText(title);
        et_name.setText(identity.getName());
        et_phone.setText(identity.getTel());
        et_code.setText(identity.getIdentityCode());
        setImage();
        et_name.requestFocus();
        // Puts the cursor after the existing name so typing appends to it.
        et_name.setSelection(et_name.getText().length());
    }

    private void setImage() {
        // Each side is drawn from its own URL with its own card drawable passed as the fallback
        // resource.
        ShowImageUtils.showImageViewToCircle(context, identity.getFrontImgUrl(), iv_id_card_front, R.drawable.ic_card_front, 10);
        ShowImageUtils.showImageViewToCircle(context, identity.getBehindImgUrl(), iv_id_card_behind, R.drawable.ic_card_behind, 10);
    }

    private void initGallery() {
        // When no shared gallery config exists yet, the application builds one and the method runs
        // again; the return keeps the outer call from building a second callback.
        if (GalleryPick.getInstance().getGalleryConfig() == null) {
            RentalHouseApplication.getInstance().initGallayPick();
            initGallery();
            return;
        }
        iHandlerCallBack = new IHandlerCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                // Single selection is configured, so only the first path is used, and it starts
                // the upload straight away.
                picPath = photoList.get(0);
                upload();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        };

        // Derives this fragment's config from the shared one, attaching the callback and the
        // images list, with single selection and no camera tile.
        galleryConfig = GalleryPick.getInstance().getGalleryConfig().getBuilder().
                iHandlerCallBack(iHandlerCallBack).                 // 监听接口（必填项）
                        pathList(images).                                 // 记录已选的图片
                        isOpenCamera(false).
                        multiSelect(false).build();
    }

    @Event({R.id.btn_identity, R.id.btn_phone_img, R.id.iv_id_card_behind, R.id.iv_id_card_front})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identity:
                //识别身份证
                isScan = true;
                requestMultiPermission();
                break;
            case R.id.btn_phone_img:
                //选择联系人
                actionContacts();
                break;
            case R.id.iv_id_card_front:
                // isFront records which card side the later dialog choice applies to. The option
                // array depends on whether that side already has a URL, and the chosen index goes
                // to photoSelectCb.
                isFront = true;
                DialogUtils.ShowTypeDialog(getActivity(),
                        TextUtils.isEmpty(identity.getFrontImgUrl()) ? R.array.add_pic : R.array.pic_change, 0, null, photoSelectCb);
                break;
            case R.id.iv_id_card_behind:
                isFront = false;
                DialogUtils.ShowTypeDialog(getActivity(),
                        TextUtils.isEmpty(identity.getBehindImgUrl()) ? R.array.add_pic : R.array.pic_change, 0, null, photoSelectCb);
                break;
        }
    }

    private void requestCamera() {
        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_CAMERA);
    }

    private void requestMultiPermission() {
        // Camera and storage are requested together; the receiver's MULTI_PERMISSION case then
        // opens either the camera or the scanner, depending on the pending flag.
        PermissionUtils.checkAndRequestMorePermissions(context, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"},
                PermissionUtils.CODE_MULTI_PERMISSION);
    }

    public Identity getIdentity() {
        // Writes the current field text back into the same identity object and returns it, so the
        // caller and this fragment share one instance.
        identity.setName(et_name.getText().toString());
        identity.setTel(et_phone.getText().toString());
        identity.setIdentityCode(et_code.getText().toString());
        return identity;
    }

    public CleanEditText getPhone() {
        return et_phone;
    }

    //验证，返回true或false
    public boolean validate() {
        // The name is required. The ID code is optional, but when it is non-empty it must pass
        // RegUtils.checkIdCard: an empty code returns true, while a non-empty code that fails the
        // check shows a toast and returns false.
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_customer_namenotempty));
            et_name.requestFocus();
            return false;
        }
        String code = et_code.getText().toString();
        if (!TextUtils.isEmpty(code) && !RegUtils.checkIdCard(code)) {

            Tools.Toast_S("身份证号格式错误！");
            et_code.setSelection(code.length());
            return false;
        }
        return true;

    }

    private void actionContacts() {
        // The picker is started from the host activity with request code address, so the result is
        // first delivered to that activity's onActivityResult.
        Intent intent = new Intent(context, AddressListActivity.class);
        getActivity().startActivityForResult(intent, address);
    }

    public static final int address = 93;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case address:
                    // When the result carries a contact name, a fresh Identity replaces the old
                    // one, which clears any card image URLs. When the name is empty, the
                    // serialized Customer supplies the name, the phone and its first identity
                    // instead.
                    String name = data.getStringExtra("contactName");
                    String phone = data.getStringExtra("phoneNumber");
                    identity = new Identity();
                    if (StringUtils.isEmpty(name)) {

                        Customer cust = (Customer) data.getSerializableExtra("customer");
                        name = cust.getName();
                        phone = cust.getPhone();
                        identity = cust.identities.get(0);
                    }
                    et_name.setText(name);
                    et_phone.setText(phone);
                    et_name.setSelection(et_name.getText().length());
                    // The ID code and images come from identity, which is empty for a plain
                    // contact and is the customer's first identity otherwise.
                    et_code.setText(identity.getIdentityCode());
                    setImage();
                    break;
            }
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action, including download progress ticks, closes the process dialog first.
            closeProcessDialog();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.IDCardVerify":
                    // Only the fragment whose title equals the broadcast flag takes the result, so
                    // several of these fragments can listen at once.
                    if (intent.getStringExtra("flag").equals(title)) {
                        if (identity==null) identity=new Identity();
                        // Hands the received identity to getNewIdentity on the current object and
                        // then redraws the whole form from it.
                        identity.getNewIdentity((Identity) intent.getSerializableExtra("identity"));
                        setData();
                    }
                    break;
                case "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION":
                    //先获取相机
                    if (isGetAlbum) {
                        cameraPhoto();
                        isGetAlbum = false;
                    }
                    if (isScan) {
                        actionScan();
                        isScan = false;
                    }

                    break;
                // On the storage grant, a pending album request opens the picker and a pending
                // update starts the download.
                case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
                    if (isGetAlbum) {
                        systemPhoto();
                        isGetAlbum = false;
                    }
                    if (isApkUpd) {
                        isApkUpd = false;
                        startLoadApk();
                    }
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadSucceed":
                    // uploadSuccess decides whether this Picture belongs to the upload in flight.
                    uploadSuccess((Picture) intent.getSerializableExtra("Picture"));
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadFailed":
                    Toast.makeText(context, R.string.addPicFail, Toast.LENGTH_SHORT).show();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess":
                    if (intent.getStringExtra("flag").equals(title)) {

                        identity.setName(intent.getStringExtra("name"));
                        // Gender becomes 1 only when the "sex" extra equals that exact literal,
                        // and 0 for any other value; a missing extra would throw here.
                        identity.setGender(intent.getStringExtra("sex").equals("男") ? 1 : 0);
                        identity.setNation(intent.getStringExtra("folk"));
                        identity.setAddress(intent.getStringExtra("addr"));
                        identity.setIdentityCode(intent.getStringExtra("num"));
                        // Keeps the phone number the user typed, since the scan does not supply
                        // one.
                        identity.setTel(et_phone.getText().toString());

                        // Forwards the scanned identity, the image path and the same flag to the
                        // verification screen, whose intent uses the IDCardVerify action handled
                        // above.
                        Intent intentIdentity = new Intent(context, IdentityVerifyActivity.class);
                        intentIdentity.setAction("brivario.project.rentalhouse.app.common.Constants.IDCardVerify");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("identity", identity);
                        bundle.putString("picPath", intent.getStringExtra("imgPath"));
                        bundle.putString("flag", intent.getStringExtra("flag"));
                        intentIdentity.putExtras(bundle);
                        startActivity(intentIdentity);
                    }
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadProgess":

                    // This action is treated as download completion: the update dialog is
                    // dismissed and installation begins. Nothing happens if no download dialog was
                    // built.
                    if (dlg == null) return;
                    dlg.dismiss();
                    installApp();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadApkProgress":
                    // A missing extra reads as 0.
                    int progress = intent.getIntExtra("progress", 0);
                    if (progressBar == null) return;
                    progressBar.setProgress(progress);
                    break;

            }
        }
    }

    private void actionScan() {
        Intent intent = new Intent(context, IDCardScanActivity.class);
        // Passing title as the flag lets the IDCardSuccess case match this fragment.
        intent.putExtra("flag", title);
        startActivity(intent);
    }

    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    // 用来显示相册选择的图片path
    private List<String> images = new ArrayList<>();


    private void systemPhoto() {
        // Rebuilds the config for single selection without a camera tile, then opens the picker;
        // context must be an Activity because of the cast.
        galleryConfig.getBuilder().
                multiSelect(false).
                isOpenCamera(false).
                build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open((Activity) context);
    }

    public void cameraPhoto() {
        // Rebuilds the config unchanged and opens the camera directly, with the same Activity
        // requirement on context.
        galleryConfig.getBuilder().build();
        GalleryPick.getInstance().
                setGalleryConfig(galleryConfig).openCamera((Activity) context);
    }

    public boolean isGetAlbum;
    /**
     * Indices follow the dialog arrays. 0 sets isGetAlbum and asks for camera plus storage, which
     * ends in cameraPhoto. 1 sets isGetAlbum and asks for storage only, which ends in systemPhoto.
     * 2 views the current image and 3 clears it.
     */
    DialogUtils.CallBack photoSelectCb = object -> {
        switch ((int) object) {
            case 0:
                isGetAlbum = true;
                requestMultiPermission();
                break;
            case 1:
                isGetAlbum = true;
                PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
                break;
            case 2:
                lockIdentityImage();
                break;
            case 3:
                delImage();
                break;
        }
    };

    /**
     * Opens a full-screen viewer for the side chosen by isFront and does nothing when that side
     * has no URL.
     */
    private void lockIdentityImage() {
        String imageUrl;
        if (isFront) {
            imageUrl = identity.getFrontImgUrl();
        } else {
            imageUrl = identity.getBehindImgUrl();
        }
        if (TextUtils.isEmpty(imageUrl)) return;
        Intent intent = new Intent(getActivity(), ViewBigImageActivity.class);
        intent.putExtra("singlePicPath", imageUrl);
        startActivity(intent);
    }

    private void delImage() {
        // An empty URL makes the next click on that card offer the add_pic options again.
        if (isFront) identity.setFrontImgUrl("");
        else identity.setBehindImgUrl("");
        setImage();
    }

    private String picPath;
    public String filePath;
    public String fileName;

    public void upload() {
        // The process dialog stays up until some broadcast reaches Receiver, which closes it on
        // any action.
        showProcessDialog("上传照片中，请稍后…");

        pic = new Picture();
        // A random id lets uploadSuccess match the success broadcast to this upload, and the order
        // number is the current time in milliseconds.
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        pic.setOrderNum(System.currentTimeMillis());
        // The upload runs on a separate thread. The preview below shows the local file at once,
        // but the side's URL changes only when the success broadcast arrives.
        new Thread(() -> new WanXiangUtils(null, pic, context).upLoad()).start();
        if (isFront)
            ShowImageUtils.showImageView(context, pic.getPath(), iv_id_card_front, R.drawable.ic_card_front);
        else
            ShowImageUtils.showImageView(context, pic.getPath(), iv_id_card_behind, R.drawable.ic_card_behind);
    }

    private void uploadSuccess(Picture done) {

        // Null until an upload has been started; only the success of that upload is applied.
        if (pic == null || done == null || !pic.getId().equals(done.getId())) return;
        // isFront as it stands when the broadcast arrives picks which side gets the URL.
        if (isFront) identity.setFrontImgUrl(pic.getWxutUrl());
        else identity.setBehindImgUrl(pic.getWxutUrl());
        setImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onActivityCreated and released here, and the null check
        // covers the case where it was never created.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        // Nine actions are registered. CAMERA has no case in onReceive, so that broadcast only
        // closes the process dialog.
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.UploadSucceed",
                "brivario.project.rentalhouse.app.common.Constants.UploadFailed",
                "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION",
                "brivario.project.rentalhouse.app.utils.CAMERA",
                "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE",
                "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess",
                "brivario.project.rentalhouse.app.common.Constants.IDCardVerify",
                "brivario.project.rentalhouse.app.common.Constants.UploadProgess",
                "brivario.project.rentalhouse.app.common.Constants.UploadApkProgress");
    }

    private CustomDialog.Builder dlg;

    public void showDownloadDialog() {

        // After the request, isApkUpd makes the WRITE_EXTERNAL_STORAGE case in Receiver call
        // startLoadApk.
        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
        isApkUpd = true;
    }

    private ProgressBar progressBar;

    private void startLoadApk() {
        // The progress bar is kept in a field so that UploadApkProgress broadcasts can update it.
        View viewDialog = LayoutInflater.from(getContext()).inflate(R.layout.progressbar_load_apk, null);
        progressBar = viewDialog.findViewById(R.id.progressBar);
        dlg = new CustomDialog.Builder(getContext())
                .setTitle("软件版本更新").setView(viewDialog)
                .setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isDownLoad) {
                            dialog1.dismiss();
                            showCancelDialog();
                        }
                    }
                    return true;
                })
                .setNegativeButton(R.string.dlg_bt_cancel, (dialog, which) -> {
                    showCancelDialog();
                });
        dlg.create().show();
        isDownLoad = true;
        // The shared cancel flag is reset before each download so an earlier cancel does not stop
        // the new one.
        FileUtil.isCancel = false;
        FileUtil.downloadApp(Config.getDownloadUrl(), fileName);
    }

    private void showCancelDialog() {
        // The cancel flag is set before the user answers. "Continue" restarts from the permission
        // step through showDownloadDialog, and "quit" only clears isDownLoad.
        FileUtil.isCancel = true;
        new CustomDialog.Builder(getContext())
                .setTitle("确认退出")
                .setMessage("是否要放弃下载？")
                .setPositiveButton("继续", (dialog, which) -> {
                    showDownloadDialog();
                })
                .setNegativeButton("退出", (dialog, which) -> {
                    isDownLoad = false;
                }).create().show();
    }

    private void installApp() {
        isDownLoad = false;

        // Installation stops without notice when the file is missing or its signatures differ from
        // the installed app's.
        File apkFile = new File(fileName);
        if (!apkFile.exists()) {
            return;
        }
        if (!matchesInstalledSignature(apkFile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The authority string must match the provider declared for the app, or getUriForFile
            // throws.
            apkUri = FileProvider.getUriForFile(getContext(), "brivario.project.rentalhouse.app.provider", apkFile);
            //权限授予
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(i);
    }

    private boolean matchesInstalledSignature(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        // The archive must be readable, carry signatures and declare this app's package name.
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order does not matter. For example, if the
            // installed app and the archive are each signed by the same single certificate, the
            // result is true; an archive signed by a different certificate gives false, and so
            // does an installed package with no signatures.
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
