/*
 * Verifies the user's phone number with an SMS code and reports the outcome as the activity
 * result. On create it loads the user profile on a worker thread and fills the phone field, or
 * asks the user to bind a phone first. It also resumes any running resend countdown and listens
 * for a broadcast that closes the page. Sending a code and checking a code each run on a
 * background thread and post the response to the shared handler with what 1 or 2. A sent code
 * starts a 60000 countdown; a passed check broadcasts, records a verify time in Config, returns
 * RESULT_OK and finishes.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

/**
 * 手机验证页
 */
public class OlRentsPhoneActivity extends BaseActivity {
    private Context mContext = this;
    private TextView btn_verifyCode;
    private TextView tv_next;
    private EditText et_phone_num;
    private EditText et_verifyCode;
    private TextView tv_phone_tip;
    /**
     * Written on the UI thread before a worker starts, then read by that worker when it requests
     * the code.
     */
    private String mobileNumber;
    private String verifyCode;
    /**
     * Either resumed by checkTime from a stored remaining time, or created after a code is sent.
     */
    private VerifyCountDown countDown = null;

    private UserInfoEntity userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ol_rents_phone);
        initHead();
        initView();
        loadUserInfo();
        registeReceiver();
        // Runs after initView because the countdown draws on btn_verifyCode, which must already be
        // found.
        checkTime();
    }

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_middle.setText("手机验证");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
        btn_verifyCode = (TextView) findViewById(R.id.btn_verifyCode);
        tv_phone_tip = (TextView) findViewById(R.id.tv_phone_tip);
        tv_next = (TextView) findViewById(R.id.tv_next);
        btn_verifyCode.setOnClickListener(onClickListener);
        tv_next.setOnClickListener(onClickListener);
        tv_phone_tip.setText(R.string.text_rents_online_phone_tips);

    }

    /**
     * Reads the remaining time stored under VERIFY_TIME_ACCOUNT, the same key the handler's
     * countdown uses, so a countdown started earlier continues on this page. It stops when the
     * entry is empty by StringUtils.isEmpty or when the value is 1 or less.
     */
    private void checkTime() {
        if (StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_ACCOUNT)))
            return;
        int time = Config.verifyTime.get(LoginConst.VERIFY_TIME_ACCOUNT);
        if (time <= 1)
            return;
        countDown = new VerifyCountDown(time, 1000, btn_verifyCode,
                LoginConst.VERIFY_TIME_ACCOUNT);
        countDown.start();
    }

    private void loadUserInfo() {
        // The profile request runs off the UI thread; its result is applied through runOnUiThread
        // because it touches views and may open a dialog.
        new Thread(new Runnable() {
            public void run() {
                final AppApi.AppApiResponse response = UserApi.getUserInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Any result code other than "SUCCESS" shows the error and closes the
                        // page, so the page is never used without a loaded profile.
                        if ("SUCCESS".equals(response.resultCode)) {
                            String s = AppUtils.getStrByJson(
                                    response.content, "UserInfo");
                            userInfo = UserInfoEntity.objectFromData(s);
                            // Drops the "+86" prefix and surrounding spaces, e.g. "+86
                            // 12345678901" becomes "12345678901".
                            mobileNumber = userInfo.getMobileNumber()
                                    .replace("+86", "").trim();
                            // An empty number opens the bind dialog; the field is still set below,
                            // to the empty string.
                            if (TextUtils.isEmpty(mobileNumber)) {
                                showBindPhone();
                            }
                            et_phone_num.setText(mobileNumber);
                        } else {
                            handleError(response);
                            finish();
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * The dialog cannot be dismissed, so the user must either bind or leave. Binding opens
     * PhoneBindActivity with turnSetPass false and request code 0. Success fills the number from
     * its "mobileNumber" extra; cancelling the bind screen or choosing cancel here finishes this
     * page.
     */
    private void showBindPhone() {
        new MaterialDialog.Builder(mContext)
                .title("绑定手机号")
                .content("先绑定手机号才能打开手机验证")
                .positiveText(R.string.text_bind_phone_now)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("turnSetPass", false);
                        startActivityForResult(PhoneBindActivity.class, bundle, 0,
                                new ActivityResultCallback() {
                                    @Override
                                    public void onSuccess(Intent data) {
                                        mobileNumber = data.getStringExtra("mobileNumber");
                                        et_phone_num.setText(mobileNumber);
                                    }

                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });

                    }
                }).negativeText(R.string.dlg_bt_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        finish();
                    }
                }).cancelable(false).show();
    }
    /**
     * One listener serves the code button, the next button and the header back area, told apart by
     * view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_verifyCode:// 获取验证码
                    getVerifyCode();
                    break;
                case R.id.tv_next:// 下一步
                    checkVerifyCode();
                    break;
                case R.id.ll_head_left:
                    // Returns RESULT_CANCELED, matching onBackPressed.
                    setResult(RESULT_CANCELED);
                    finish();
                default:
                    break;
            }
        }
    };

    /**
     * 获取验证码
     */
    public void getVerifyCode() {

        // Reads the field on each tap, so an edited number is used rather than the one loaded from
        // the profile.
        mobileNumber = et_phone_num.getText().toString();
        if (!checkMoblie(mobileNumber)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // Passes null and "7"; checkVerifyCode passes the same 7, as an int.
                AppApi.AppApiResponse response = UserApi.getYanzhenma(mobileNumber, null, "7");

                // what 1 marks a send response for the handler.
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 验证
     */
    public void checkVerifyCode() {
        verifyCode = et_verifyCode.getText().toString();
        // 验证码格式是否正确
        if (!checkCode(verifyCode))
            return;
        new Thread(new Runnable() {
            public void run() {
                // Only the code is sent, not the phone number.
                AppApi.AppApiResponse response = UserApi.checkCode(verifyCode, 7);

                // what 2 marks a check response.
                Message msg = handler.obtainMessage(2);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 判断手机号是否正确
     */
    private boolean checkMoblie(String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!PatternUtils.isMobileNO(mobile)) {
            Toast.makeText(mContext, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 判断验证码是否正确
     */
    private boolean checkCode(String verifyCode) {
        if (StringUtils.isEmpty(verifyCode)) {
            Toast.makeText(mContext, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (verifyCode.length() != 6) {
            Toast.makeText(mContext, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Created with no Looper argument while the activity is built, so handleMessage runs on the
     * main thread, where views and toasts may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // A failed response for either what goes to handleError, and no countdown starts.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1://获取验证码
                        // Starts at 60 * 1000 = 60000 with steps of 1000, under the key that
                        // checkTime reads on the next visit.
                        countDown = new VerifyCountDown(60 * 1000, 1000, btn_verifyCode,
                                LoginConst.VERIFY_TIME_ACCOUNT);
                        countDown.start();
                        Toast.makeText(mContext, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Notifies other listeners of the passed check before recording the time
                        // and closing with RESULT_OK.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AliPayVerifyPhone");
                        Config.setOlRentVerifyTime();
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registeReceiver has run.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so that it goes back to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    Receiver receiver = null;

    /**
     * Uses BaseActivity's registerReceiver overload that takes an action string.
     */
    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen");
    }

    /**
     * Closes the page on any broadcast it receives, without reading the intent.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
