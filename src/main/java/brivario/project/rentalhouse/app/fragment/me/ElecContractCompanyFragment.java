/*
 * Collects a company's details for an electronic contract: name, credit code, legal representative
 * name, ID card number, plus one photo. Tapping the image area asks for camera and storage
 * permission. The permission broadcast opens a single-pick gallery, and the picked photo is
 * uploaded on a background thread. The upload's success or failure comes back as another
 * broadcast, and success stores the returned URL on the shared ElecContract. A host checks the
 * fields with verifyData, reads them with getElecContract, and gets back and next taps through the
 * listener set with addOnClickListener.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fangliju.enterprise.gallerypick.config.GalleryConfig;
import com.fangliju.enterprise.gallerypick.config.GalleryPick;
import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartScanActivity;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;

/**
 * 创建合同
 */
@ContentView(R.layout.fragment_elec_contract_company)
public class ElecContractCompanyFragment extends BaseFragment {

    /**
     * These views are bound by x.view().inject in onCreateView, so they are null until the view is
     * created and any method reading them must run after that.
     */
    @ViewInject(R.id.et_company_name)
    private CleanEditText et_company_name;
    @ViewInject(R.id.et_company_code)
    private CleanEditText et_company_code;
    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.et_code)
    private CleanEditText et_code;

    @ViewInject(R.id.iv_img)
    private ImageView iv_img;

    /**
     * Passed as the gallery's pathList when the config is built.
     */
    private List<String> images = new ArrayList<>();
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;

    private boolean isScan;
    /**
     * Set when the image area is tapped and cleared once the album opens, so a permission
     * broadcast without a tap does not open the gallery.
     */
    private boolean isGetAlbum;
    /**
     * One instance for the fragment's life: uploadSuccess fills url1, and getElecContract adds the
     * text fields to the same object.
     */
    ElecContract elecContract = new ElecContract();

    /**
     * Saved in onAttach and used for permissions, image loading and, cast to Activity, for opening
     * the gallery.
     */
    Context context;
    Receiver receiver = null;

    /**
     * Matched in onActivityResult to recognise the scanner's result.
     */
    public final static int REQUEST_CODE_SCANNER = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout named in @ContentView and binds the @ViewInject fields and @Event
        // handler.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The gallery config is built before the receiver is registered, because a permission
        // broadcast can call actionAlbum, which needs galleryConfig.
        initGallery();
        registerReceiver();
    }

    private void initGallery() {

        // Only onSuccess acts: it keeps the first returned path and starts the upload, while the
        // other callbacks do nothing.
        iHandlerCallBack = new IHandlerCallBack() {

        @Override
        public void onStart() {}

        @Override
        public void onSuccess(List<String> photoList) {
            // The gallery is single-select, so only the first path is used.
            picPath = photoList.get(0);

            upload();
        }

        @Override
        public void onCancel() {}

        @Override
        public void onFinish() {}

        @Override
        public void onError() {}
    };


    // Builds a single-select gallery config with a camera entry, reporting picks to
    // iHandlerCallBack.
    galleryConfig = GalleryPick.getInstance().getGalleryConfig().getBuilder()
            .iHandlerCallBack(iHandlerCallBack)
            .pathList(images)
            .isShowCamera(true)
            .multiSelect(false)
            .build();
}

    private String picPath;

    /**
     * Builds a Picture with a random UUID id, the picked local path and the current time in
     * milliseconds as order number. It starts the upload and previews the local file at once. The
     * process dialog stays up until the receiver gets an upload broadcast.
     */
    public void upload() {
        showProcessDialog("上传照片中，请稍后…");
        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        pic.setOrderNum(System.currentTimeMillis());

        // The upload runs off the main thread, and its outcome comes back only as an UploadSucceed
        // or UploadFailed broadcast.
        new Thread(() -> {
            WanXiangUtils wxyt = new WanXiangUtils(null, pic, context);
            wxyt.upLoad();
        }).start();

        // Shows the local file while the upload is still running, using ic_pic_add_def as the
        // placeholder.
        ShowImageUtils.showImageViewToCircle(context,
                pic.getPath()
                , iv_img, R.drawable.ic_pic_add_def, 10);
    }

    /**
     * 图片上传成功，显示wxyt 链接
     */

    private void uploadSuccess() {
        closeProcessDialog();
        if (pic == null) return;
        // Copies the uploaded picture's remote URL into the contract and reloads the image from
        // that URL.
        elecContract.setUrl1(pic.getWxutUrl());

        ShowImageUtils.showImageViewToCircle(context,
                elecContract.getUrl1()
                , iv_img, R.drawable.ic_pic_add_def, 10);

    }


    private Picture pic;

    /**
     * Checks company name, credit code, legal name and ID number in that order, and stops at the
     * first failure with a toast and false. For example, if all four fields are filled but
     * RegUtils.checkIdCard rejects the ID, the format-error toast shows, the cursor moves to the
     * end of the ID text, and the method returns false.
     */
    public boolean verifyData() {
        String name;

        name = et_company_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Tools.Toast_S("请输入企业名称");
            et_company_name.requestFocus();
            return false;
        }

        name = et_company_code.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Tools.Toast_S("请输入统一社会信用代码");
            et_company_code.requestFocus();
            return false;
        }

        name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Tools.Toast_S("请输入法人姓名");
            et_name.requestFocus();
            return false;
        }

        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Tools.Toast_S("请输入身份证号");
            et_code.requestFocus();
            return false;
        } else {
            if (!TextUtils.isEmpty(code) && !RegUtils.checkIdCard(code)) {
                Tools.Toast_S("身份证号格式错误！");
                et_code.setSelection(code.length());
                return false;
            }
        }


        return true;
    }


    /**
     * Copies the current text into the shared contract without validating it, so any url1 set by
     * uploadSuccess is kept, and returns that same instance.
     */
    public ElecContract getElecContract() {

        elecContract.setCompanyName(et_company_name.getText().toString());
        elecContract.setCompanyCode(et_company_code.getText().toString());

        elecContract.setCorporateName(et_name.getText().toString());
        elecContract.setCorporateIdCard(et_code.getText().toString());

        return elecContract;
    }

    private void actionScan() {
        // Launched with REQUEST_CODE_SCANNER so onActivityResult can pick out its result.
        Intent intent = new Intent(context, MeterSmartScanActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCANNER);

    }


    private void actionAlbum() {
        // Opens from the host activity, and the pick is delivered to iHandlerCallBack.
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open((Activity) context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scanner request is handled, and its text is read from the "result_string" extra
        // when the result is RESULT_OK.
        switch (requestCode) {
            case REQUEST_CODE_SCANNER:

                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result_string");
                }
                break;
        }

    }


    @Event({R.id.ll_img, R.id.tv_back, R.id.tv_next, 2131297108})
    private void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_img:

                isGetAlbum = true;
                // Asks for camera and storage. The album opens from the resulting broadcast, not here.
                PermissionUtils.checkAndRequestMorePermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.CODE_MULTI_PERMISSION);
                break;

            // Back and next are passed to the host by view id, and nothing happens if no listener
            // was added.
            case R.id.tv_back:
            case R.id.tv_next:
                if (onClickListener != null) {
                    onClickListener.onClick(v.getId());
                }
                break;
        }

    }

    /**
     * Every broadcast first closes the process dialog, then the action decides what else happens.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            closeProcessDialog();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION":
                    if (isGetAlbum) {
                        actionAlbum();
                        isGetAlbum = false;
                    }
                    break;

                case "brivario.project.rentalhouse.app.common.Constants.UploadSucceed":
                    uploadSuccess();
                    break;

                case "brivario.project.rentalhouse.app.common.Constants.UploadFailed":
                    Toast.makeText(context, R.string.addPicFail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void requestCamera() {
        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_CAMERA);
    }


    /**
     * Registered through BaseFragment for four actions, and a CAMERA broadcast matches no case in
     * onReceive, so it only closes the dialog.
     */
    private void registerReceiver() {
        receiver = new ElecContractCompanyFragment.Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CAMERA",
                "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION",
                "brivario.project.rentalhouse.app.common.Constants.UploadSucceed",
                "brivario.project.rentalhouse.app.common.Constants.UploadFailed");
    }


    /**
     * Keeps one listener, and a later call replaces the earlier one.
     */
    public void addOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Receives the id of the clicked view so the host can tell back from next.
     */
    public interface OnClickListener {
        void onClick(int id);
    }

    OnClickListener onClickListener;

}
