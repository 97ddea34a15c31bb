/*
 * Lets the user check and correct the name and ID number from a scanned ID card, then uploads the
 * card photo and hands the result back by broadcast. onCreate reads the flag, identity and picPath
 * extras, fills the form, and registers AddReceiver for three actions: upload success, upload
 * failure and new scan results. Confirming validates the fields, stores them in identity, and
 * starts the upload on a background thread through WanXiangUtils. The outcome arrives as a
 * broadcast, which AddReceiver routes to uploadSuccess or to a failure toast. Rescanning reopens
 * IDCardScanActivity with the same flag and closes this screen.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fangliju.enterprise.cardscan.activity.IDCardScanActivity;

import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;

/**
 * 查看用户信息页面
 */
@ContentView(R.layout.activity_indentity_verify)
public class IdentityVerifyActivity extends BaseActivity {

    private Context mContext;
    @ViewInject(R.id.iv_verify)
    ImageView iv_verify;//身份证正面照
    @ViewInject(R.id.et_name)
    CleanEditText et_name;//姓名
    @ViewInject(R.id.et_code)
    CleanEditText et_code;//身份证号码
    /**
     * Stays null until registeReceiver runs; onDestroy checks this before unregistering.
     */
    AddReceiver addReceiver = null;
    private Identity identity;//同住人
    /**
     * Local path of the card photo that is shown and uploaded; a new scan result replaces it.
     */
    private String picPath;
    /**
     * Passed unchanged to IDCardScanActivity on rescan, and sent back in the IDCardVerify
     * broadcast so receivers can tell the two uses apart.
     */
    private String flag;//判断是扫描房客还是添加同住人身份证照片
    /**
     * Created for each upload; uploadSuccess reads its uploaded URL and adds it to
     * CustomerAddActivity.pictureList.
     */
    private Picture pic;//照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        x.view().inject(this);
        flag = getIntent().getStringExtra("flag");
        identity = (Identity) getIntent().getSerializableExtra("identity");
        picPath = getIntent().getStringExtra("picPath");
        initHead();
        initData();
        // Registered after the form is filled, so a scan result that arrives later overwrites the
        // shown data through idCardScanSuccess.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_identity_verify_title);
        btn_head_right.setText(R.string.text_app_sure);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        et_name.setText(identity.getName());
        et_code.setText(identity.getIdentityCode());
        ShowImageUtils.showImageView(mContext, picPath, iv_verify, R.drawable.ic_card_front);
    }

    /**
     * 点击事件监听
     *
     * @param view
     */
    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_scan})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                markSure();
                break;
            case R.id.tv_scan:
                scanAgain();
                break;
        }
    }

    /**
     * 确定按钮
     */
    private void markSure() {
        String name = et_name.getText().toString();
        String code = et_code.getText().toString();
        if (StringUtils.isEmpty(name)) {
            Tools.Toast_S(this, "姓名不能为空！");
            return;
        }
        if (StringUtils.isEmpty(code)) {
            Tools.Toast_S(this, "身份证号不能为空！");
            return;
        }
        // Name and code are written into identity only when the number passes
        // RegUtils.checkIdCard; an empty or badly formatted entry leaves identity unchanged and
        // starts no upload.
        if (RegUtils.checkIdCard(code)) {
            identity.setName(name);
            identity.setIdentityCode(code);
            uploadPicToWXYT();
        } else {
            Tools.Toast_S(this, "身份证号格式错误！");
            return;
        }
    }

    /**
     * 重新扫描
     *
     */
    private void scanAgain() {
        Intent intent = new Intent(mContext, IDCardScanActivity.class);
        intent.putExtra("flag", flag);
        startActivity(intent);
        // Closes this screen, so the scanner replaces it instead of stacking on top.
        finish();
    }

    /**
     * 上传照片
     */
    private void uploadPicToWXYT() {
        showProcessDialog("上传照片中，请稍后…");
        pic = new Picture();
        // A random id, plus the current time as the order number, gives each upload its own
        // distinct Picture.
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        pic.setOrderNum(System.currentTimeMillis());
        // The upload runs off the main thread, and its result comes back only as an UploadSucceed
        // or UploadFailed broadcast, which AddReceiver handles.
        new Thread(() -> new WanXiangUtils
                (null, pic, IdentityVerifyActivity.this).upLoad()).start();
    }

    /**
     * 照片上传成功
     */
    private void uploadSuccess() {
        // Index 0 puts the new picture at the front of the shared static list.
        CustomerAddActivity.pictureList.add(0, pic);
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ChangeCustomerIdentity");
        // The front image URL is replaced with the uploaded picture's remote URL before identity
        // is broadcast together with flag.
        identity.setFrontImgUrl(pic.getWxutUrl());
        Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.IDCardVerify");
        Bundle bundle = new Bundle();
        bundle.putSerializable("identity", identity);
        bundle.putString("flag", flag);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 扫描身份证成功回调
     */
    private void idCardScanSuccess(Intent intent) {
        identity.setName(intent.getStringExtra("name"));
        // Gender is set to 1 when the sex text equals "男" and to 0 for any other value.
        identity.setGender(intent.getStringExtra("sex").equals("男") ? 1 : 0);
        identity.setNation(intent.getStringExtra("folk"));
        identity.setBrithDay(intent.getStringExtra("birt"));
        identity.setAddress(intent.getStringExtra("addr"));
        identity.setIdentityCode(intent.getStringExtra("num"));
        picPath = intent.getStringExtra("imgPath");
        // Refreshes the name, ID number and photo from the newly scanned values.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addReceiver != null)
            super.unregisterReceiver(addReceiver);
    }

    private void registeReceiver() {
        addReceiver = new AddReceiver();
        super.registerReceiver(addReceiver, "brivario.project.rentalhouse.app.common.Constants.UploadSucceed",
                "brivario.project.rentalhouse.app.common.Constants.UploadFailed",
                "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess");

    }

    /**
     * 接收器
     */
    private class AddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The progress dialog is closed before dispatching, whichever of the three actions
            // arrived.
            closeProcessDialog();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.UploadSucceed":
                    uploadSuccess();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadFailed":
                    Toast.makeText(mContext, R.string.addPicFail, Toast.LENGTH_SHORT).show();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess":
                    idCardScanSuccess(intent);
                    break;

            }
        }
    }
}
