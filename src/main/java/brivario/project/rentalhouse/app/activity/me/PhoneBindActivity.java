/*
 * Lets the signed-in user bind a phone number or replace the current one. The mode comes from the
 * intent's type extra: 1 binds, 2 changes, and 1 is the default. Requesting an SMS code runs on a
 * worker thread and, on success, starts a countdown on the button. Submitting checks the number
 * and code locally, sends them to the server on a worker thread and saves the new number into the
 * local user record. The result comes back through mHander on the main thread, and a success
 * returns RESULT_OK with the new number and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

/**
 * 绑定手机号码 和 更换手机号码
 */
public class PhoneBindActivity extends BaseActivity {
    private TextView tv_tip;
    private CleanEditText et_phone, et_code;
    private Button btn_get_verifyCode;
    private TextView tv_bind_phone;
    /**
     * Mode read from the intent in onCreate. Every choice of title, button text, tip, API call and
     * result message compares it against BIND and CHANGE.
     */
    private int bindType;//1.绑定手机 2.更改手机
    private int BIND = 1;//1.绑定手机 2.更改手机
    private int CHANGE = 2;//1.绑定手机 2.更改手机
    private UserInfo userInfo;
    //是否跳到设置密码页面
    private boolean turnSetPass;
    private VerifyCountDown countDown=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_or_bind_activity);
        bindType = getIntent().getIntExtra(BindSelectActivity.TYPE, 1);
        // Defaults to true, so a caller that omits the extra gets the set-password redirect after
        // a successful bind when the account has no password.
        turnSetPass=getIntent().getBooleanExtra("turnSetPass",true);
        initHead();
        init();
        // Runs after init because the countdown needs btn_get_verifyCode to be looked up already.
        checkTime();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(bindType == BIND ? "绑定手机" : "更换手机");
    }

    private void init() {
        iv_head_left.setOnClickListener(onClickListener);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        et_phone = (CleanEditText) findViewById(R.id.et_phone);
        et_code = (CleanEditText) findViewById(R.id.et_code);

        btn_get_verifyCode = (Button) findViewById(R.id.btn_get_verifyCode);
        tv_bind_phone = (TextView) findViewById(R.id.tv_bind_phone);
        tv_bind_phone.setOnClickListener(onClickListener);
        btn_get_verifyCode.setOnClickListener(onClickListener);
        userInfo = UserDao.getUser();
        tv_bind_phone.setText(bindType == BIND ? "立即绑定" : "立即更换");
        // In change mode the current number of the stored user is formatted into the string
        // resource, so userInfo must be present here.
        String tip=bindType == BIND ? "绑定手机后可用手机号登录" :String.format(getString(R.string.text_changephone_head_title),userInfo.getPhoneNumber());

        tv_tip.setText(tip);
    }
    /**
     * Resumes a countdown left from an earlier request. The value stored in Config.verifyTime
     * under the change-phone key becomes the countdown total, ticking every 1000 ms. A missing
     * value, or one of 1 or less, leaves the button ready to use.
     */
    private void checkTime(){
        if (StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_CHANGE_APP_PHONE))){
            return;
        }
        int serverTime=Config.verifyTime.get(LoginConst.VERIFY_TIME_CHANGE_APP_PHONE);
        if (serverTime<=1){
            return;
        }
        countDown=new VerifyCountDown(serverTime,1*1000,btn_get_verifyCode, LoginConst.VERIFY_TIME_CHANGE_APP_PHONE);
        countDown.start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_head_left:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.tv_bind_phone:
                    bindOrChangePhone();
                    break;
                case R.id.btn_get_verifyCode:
                    getCode();
                    break;
            }
        }
    };

    private void getCode() {
        if (checkMobile(et_phone.getText().toString())) {
            getCodeApi();
        }
    }

    /**
     * Validates the number, then the code, and stops at the first failure, whose toast is already
     * shown. The progress dialog shown here is closed by mHander when the worker thread reports
     * back. The number is trimmed, but the code is sent as typed.
     */
    private void bindOrChangePhone() {
        if (!checkMobile(et_phone.getText().toString())) {
            return;
        }
        if (!checkCode(et_code.getText().toString())) {
            return ;
        }
        if (bindType == BIND) {
            showProcessDialog("正在绑定手机号");
            bindMobile(et_phone.getText().toString().trim(), et_code.getText().toString());
        } else if (bindType == CHANGE) {
            showProcessDialog("正在修改手机号!");
            changeMobile(et_phone.getText().toString().trim(), et_code.getText().toString());
        }
    }

    /**
     * 验证手机号
     */
    private boolean checkMobile(String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            Tools.Toast_S("手机号码不能为空");
            return false;
        }
        if (!PatternUtils.isMobileNO(mobile)) {
            Tools.Toast_S("请输入正确的手机号");
            return false;
        }

        return true;
    }

    /**
     * 校验验证码
     */
    private boolean checkCode(String verifyCode) {
        if (StringUtils.isEmpty(verifyCode)) {
            Tools.Toast_S("验证码不能为空");
            return false;
        }
        if (verifyCode.length() != 6) {
            Tools.Toast_S("请输入正确的验证码");
            return false;
        }

        return true;
    }


    /**
     * 校验密码
     */
    private boolean checkPassWord(String password) {
        if (StringUtils.isEmpty(password)) {
            Tools.Toast_S("密码不能为空");
            return false;
        }
        return true;
    }


    /**
     * 绑定手机号
     */
    void bindMobile(final String mobile, final String ver_code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = SetApi.bindMobile(mobile, ver_code);
                String resultCode = response.resultCode;
                if ("SUCCESS".equals(resultCode)) {
                    userInfo.setPhoneNumber(mobile);
                    if (!UserDao.update(userInfo)){
                        response.resultCode="DbException";
                    }
                }
                final Message msg = mHander.obtainMessage(BIND);
                msg.obj = response.resultCode;
                mHander.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 更换手机号
     */
    void changeMobile(final String mobile, final String ver_code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = SetApi.changeMobile(mobile, ver_code);
                String resultCode = response.resultCode;
                if ("SUCCESS".equals(resultCode)) {
                    userInfo.setPhoneNumber(mobile);
                    if (!UserDao.update(userInfo)){
                        response.resultCode="DbException";
                    }
                }
                final Message msg = mHander.obtainMessage(CHANGE);
                msg.obj = response.resultCode;
                mHander.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Runs on the main thread and does not inspect msg.what. The mode comes from bindType, and
     * SetApi maps the result code in msg.obj to toast text.
     */
    Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            String resultCode = (String) msg.obj;
            if (bindType == BIND) {
                Tools.Toast_S(SetApi.getBindResult(resultCode));
            } else if (bindType ==CHANGE) {
                Tools.Toast_S(SetApi.getChangeResult(resultCode));
            }
            if ("SUCCESS".equals(resultCode)) {
                // The set-password screen is started before this one finishes, so the caller still
                // receives RESULT_OK with the number under "mobileNumber".
                if (userInfo.getPasswordIsNil() == 1&&turnSetPass) {
                    //跳到设置密码页面
                    actionSetPwd();
                }
                Intent  intent=new Intent();
                intent.putExtra("mobileNumber",et_phone.getText().toString().trim());
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    };

    /**
     * Requests an SMS code for the entered number prefixed with "+86 ", passing "4" in bind mode
     * and "5" in change mode. The reply is handled on the UI thread. SUCCESS starts a 60*1000
     * countdown under the key that checkTime reads. EXISTS, FAILURE and SEND_SMS_ERROR each show a
     * toast, and any other code shows nothing. The dialog closes in every case.
     */
    public void getCodeApi() {
        showProcessDialog("正在获取验证码");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mobile = "+86 " + et_phone.getText().toString();
                final AppApi.AppApiResponse response = UserApi.getYanzhenma(mobile, "1", bindType == BIND ? "4" : "5");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.resultCode.equals("SUCCESS")) {
                            countDown=new VerifyCountDown(60*1000,1*1000,btn_get_verifyCode, LoginConst.VERIFY_TIME_CHANGE_APP_PHONE);
                            countDown.start();
                            Toast.makeText(PhoneBindActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                        } else if (response.resultCode.equals("EXISTS")) {
                            if (bindType == BIND) {
                                Toast.makeText(PhoneBindActivity.this, "该手机号码已经绑定，请更换其他手机号码！",
                                        Toast.LENGTH_SHORT).show();
                            } else if (bindType == CHANGE) {
                                Toast.makeText(PhoneBindActivity.this, "该手机号码已经绑定，请更换其他手机号码！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.resultCode.equals(
                                "FAILURE")) {
                            Toast.makeText(PhoneBindActivity.this, "验证码发送失败，请稍后再试！",
                                    Toast.LENGTH_SHORT).show();
                        } else if (response.resultCode.equals(
                                "SEND_SMS_ERROR")) {
                            Toast.makeText(PhoneBindActivity.this, "验证码发送失败，请稍后再试！",
                                    Toast.LENGTH_SHORT).show();
                        }
                        closeProcessDialog();
                    }
                });
            }
        }).start();
    }

    private void actionSetPwd() {
        Intent intent = new Intent(PhoneBindActivity.this, NoSetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo", userInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Reports RESULT_CANCELED, the same result the header back button sets.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }
}
