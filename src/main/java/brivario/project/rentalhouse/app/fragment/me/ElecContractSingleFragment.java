/*
 * Collects a signer's real name, ID-card number, phone number and SMS code for an electronic
 * contract, and in step three also a photo. onCreateView reads the arguments and injects the
 * views, and onActivityCreated then lays out the screen, prepares the gallery, resumes any running
 * SMS countdown and registers a broadcast receiver. The scan and image clicks only request
 * permissions; the inner Receiver starts the ID scanner or the album once the matching broadcast
 * arrives, and it also handles upload results and scanned ID data. SMS requests run on a worker
 * thread and report to the Handler. The host forwards next/back clicks through OnClickListener and
 * should call verifyData before getElecContract.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fangliju.enterprise.cardscan.activity.IDCardScanActivity;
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
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;

@ContentView(R.layout.fragment_elec_contract_single)
public class ElecContractSingleFragment extends BaseFragment {

    /**
     * Bound by the xUtils inject call in onCreateView, so these views are null until that call
     * returns.
     */
    @ViewInject(R.id.iv_img)
    private ImageView iv_img;
    @ViewInject(R.id.btn_verify_code)
    private Button btn_verify_code;
    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.et_code)
    private CleanEditText et_code;
    @ViewInject(R.id.et_phone_num)
    private CleanEditText et_phone_num;
    @ViewInject(R.id.et_sms_verify)
    private CleanEditText et_sms_verify;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.ll_img)
    private LinearLayout ll_img;

    /**
     * Read from the arguments; it shows or hides the back button and image row, and it selects
     * contract type 1 or 0 in getElecContract.
     */
    private boolean isStepThree;
    /**
     * Set by the click that requested a permission, so the receiver acts only on the matching
     * broadcast and then clears the flag.
     */
    private boolean isScan;
    private boolean isGetAlbum;
    Context context;
    /**
     * The most recently picked picture; uploadSuccess reads its uploaded URL from here.
     */
    Picture pic;
    ElecContract elecContract;

    private List<String> images = new ArrayList<>();


    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;
    private String picPath;

    private VerifyCountDown countDown = null;


    OnClickListener onClickListener;

    /**
     * Closes the progress dialog for every message and treats obj as an API response; only what 1
     * (SMS request) is handled, and any result other than SUCCESS goes to handleError.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) message.obj;
            if ("SUCCESS".equals(resp.resultCode)) {
                switch (message.what) {
                    case 1:
                        // Counts down 60 * 1000 = 60000 in 1000 steps on the verify button, under
                        // key 10, the same key checkTime reads.
                        countDown = new VerifyCountDown(60 * 1000, 1000, btn_verify_code, 10);
                        countDown.start();

                        Toast.makeText(context, "验证码发送成功！", Toast.LENGTH_SHORT).show();


                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments are optional; a missing contract falls back to a new instance, so
        // getElecContract always has an object to fill.
        if (getArguments() != null) {
            isStepThree = getArguments().getBoolean("isStepThree");
            elecContract = (ElecContract) getArguments().getSerializable("elecContract");
        }
        if (elecContract == null) {
            elecContract = new ElecContract();
        }
        // Inflates the @ContentView layout and binds the @ViewInject fields and the @Event
        // handler.
        View root = x.view().inject(this, inflater, container);

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are injected by this point; initView and checkTime both touch injected views.
        initView();
        initGallery();
        checkTime();
        registerReceiver();


    }


    private void initView() {
        if (isStepThree) {
            tv_back.setVisibility(View.VISIBLE);
            ll_img.setVisibility(View.VISIBLE);
        } else {
            tv_back.setVisibility(View.GONE);
            ll_img.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a single-select gallery with a camera entry; of the callbacks, only onSuccess does
     * anything, and it starts the upload of the chosen photo.
     */
    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                // Only the first path is used, which fits multiSelect(false); an empty list would
                // throw here.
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
        galleryConfig = GalleryPick.getInstance().getGalleryConfig().getBuilder()
                .iHandlerCallBack(iHandlerCallBack)
                .pathList(images)
                .isShowCamera(true)
                .multiSelect(false)
                .build();
    }


    /**
     * Tags the picture with a random UUID, its local path and the current time as order number,
     * uploads it on a worker thread, and shows the local file at once as a preview. The receiver's
     * UploadSucceed and UploadFailed cases close the dialog opened here.
     */
    public void upload() {
        showProcessDialog("上传照片中，请稍后…");
        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        pic.setOrderNum(System.currentTimeMillis());

        new Thread(() -> {
            new WanXiangUtils(null, pic, context).upLoad();
        }).start();

        ShowImageUtils.showImageViewToCircle(context, pic.getPath(), iv_img, R.drawable.ic_pic_add_def, 10);
    }


    /**
     * Copies the uploaded URL into url1 and redraws the image from it; returns early when no
     * picture has been picked.
     */
    private void uploadSuccess() {
        if (pic == null) {
            return;
        }

        elecContract.setUrl1(pic.getWxutUrl());
        ShowImageUtils.showImageViewToCircle(context, elecContract.getUrl1(), iv_img, R.drawable.ic_pic_add_def, 10);

    }

    /**
     * Resumes a countdown that is still running for key 10, so the button stays locked after the
     * view is rebuilt; the stored value takes the same position as the 60 * 1000 total in the
     * Handler, and values of 1 or less are ignored.
     */
    private void checkTime() {
        if (!StringUtils.isEmpty(Config.verifyTime.get(10))) {
            int time = Config.verifyTime.get(10);
            if (time > 1) {
                countDown = new VerifyCountDown(time, 1000, btn_verify_code, 10);
                countDown.start();
            }
        }
    }

    private void actionScan() {

        Intent intent = new Intent(context, IDCardScanActivity.class);
        startActivity(intent);
    }

    /**
     * Next and back are only passed to the host; scan and image first ask for permissions, and the
     * real action waits for the receiver.
     */
    @Event({R.id.tv_back, R.id.tv_next, R.id.ll_img, R.id.iv_scan, R.id.btn_verify_code})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_next:
            case R.id.tv_back:
                if (null != onClickListener) {
                    onClickListener.onClick(view.getId());
                }
                break;
            case R.id.iv_scan:

                // The flag must be set before the request so the CAMERA broadcast is recognised as
                // coming from this click.
                isScan = true;
                requestCamera();
                break;

            case R.id.ll_img:
                isGetAlbum = true;
                PermissionUtils.checkAndRequestMorePermissions(context, new String[]
                        {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.CODE_MULTI_PERMISSION);
                break;
        }
    }

    private void requestCamera() {
        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_CAMERA);
    }


    /**
     * Stops on an invalid phone with a toast; otherwise calls the API off the main thread and
     * posts the response as what 1 to the Handler.
     */
    private void getVerifyCode() {
        final String phoneNumber = et_phone_num.getText().toString();
        if (!checkMobile(phoneNumber)) {
            return;
        }
        new Thread(() -> {
            AppApi.AppApiResponse appResp = UserApi.getYanzhenma(phoneNumber, "1", "6");
            android.os.Message msg = handler.obtainMessage(1);
            msg.obj = appResp;
            handler.sendMessage(msg);
        }).start();
    }

    private boolean checkMobile(String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            Tools.Toast_S("手机号码不能为空");
            return false;
        }
        if (!PatternUtils.isMobileNO(phoneNumber)) {
            Tools.Toast_S("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * Accepts only a non-empty code of exactly 6 characters.
     */
    private boolean checkCode(String smsCode) {

        if (StringUtils.isEmpty(smsCode)) {
            Tools.Toast_S("验证码不能为空");
            return false;
        }

        if (smsCode.length() != 6) {
            Tools.Toast_S("请输入正确的验证码");
            return false;
        }
        return true;
    }

    /**
     * Checks name, ID number, phone and SMS code in that order and stops at the first failure,
     * showing one toast and returning false.
     */
    public boolean verifyData() {
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.Toast_S("请输入真实姓名");
            et_name.requestFocus();
            return false;
        }

        String idCard = et_code.getText().toString();

        if (TextUtils.isEmpty(idCard)) {
            Tools.Toast_S("请输入身份证号");
            et_code.requestFocus();
            return false;
        }

        // Emptiness was ruled out just above, so in effect only the format check decides here.
        if (!TextUtils.isEmpty(idCard) && !RegUtils.checkIdCard(idCard)) {
            Tools.Toast_S("身份证号格式错误！");
            et_code.setSelection(idCard.length());
            return false;
        }

        if (!checkMobile(et_phone_num.getText().toString())) {

            return false;
        }

        if (!checkCode(et_sms_verify.getText().toString())) {

            return false;
        }


        return true;
    }

    /**
     * Does no validation and overwrites the four text fields on every call; type is 1 in step
     * three and 0 otherwise.
     */
    public ElecContract getElecContract() {
        if (isStepThree) {
            elecContract.setType(1);
        } else {
            elecContract.setType(0);
        }
        elecContract.setRealName(et_name.getText().toString());
        elecContract.setIdentityCode(et_code.getText().toString());
        elecContract.setPhone(et_phone_num.getText().toString());
        elecContract.setVerifyCode(et_sms_verify.getText().toString());

        return elecContract;
    }

    /**
     * Casts the attached context to Activity, so the fragment must be hosted by an Activity for
     * the gallery to open.
     */
    private void actionAlbum() {
        galleryConfig.getBuilder().isOpenCamera(false).build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open((Activity) context);
    }

    /**
     * Dispatches on the action string; each case acts only on state this fragment set, such as the
     * permission flags or pic.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Runs for every action, which is what ends the upload dialog on either result.
            closeProcessDialog();
            switch (action) {
                case "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION":
                    if (isGetAlbum) {
                        actionAlbum();
                        isGetAlbum = false;
                    }
                    break;

                case "brivario.project.rentalhouse.app.utils.CAMERA":
                    if (isScan) {
                        actionScan();
                        isScan = false;
                    }
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadSucceed":
                    uploadSuccess();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadFailed":
                    Toast.makeText(context, R.string.addPicFail, Toast.LENGTH_SHORT).show();

                    break;

                // Fills the name and ID-number fields from the "name" and "num" extras.
                case "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess":
                    et_name.setText(intent.getStringExtra("name"));
                    et_code.setText(intent.getStringExtra("num"));

                    break;
            }

        }
    }

    Receiver receiver = null;

    /**
     * Registers through BaseFragment for the five actions the Receiver switches on.
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CAMERA"
                , "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION"
                , "brivario.project.rentalhouse.app.common.Constants.UploadSucceed"
                , "brivario.project.rentalhouse.app.common.Constants.UploadFailed"
                , "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess");
    }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void addOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int id);
    }
}
