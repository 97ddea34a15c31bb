/*
 * Runs a verification-code login screen. Pressing the code button validates the input, asks
 * UserApi for a code on a background thread and, on success, starts a VerifyCountDown on the
 * button. Pressing the login area validates the input and code, then calls UserApi.fastLogin on a
 * background thread. Results are handled back on the UI thread with runOnUiThread. Both paths read
 * the same account field and decide from PatternUtils whether it is a mobile number, which gets a
 * "+86 " prefix, or an email. The remaining countdown is kept in Config.verifyTime, so reopening
 * the screen resumes it.
 */
package brivario.project.rentalhouse.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

/**
 * @Description 快捷登录
 */
public class AppFastLoginActivity extends LoginBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_fastlogin_user_edt)
     private EditText fast_user_edt;
    @ViewInject(R.id.activity_faselogin_password_edt)
     private EditText fast_password_edt;
    @ViewInject(R.id.btn_get_verifyCode)
     private Button btn_get_verifyCode;
    @ViewInject(R.id.activity_fastlogin_center_layout)
     private TextView  falst_login_layout;

    private Context mContext;
    private Intent intent;
    private VerifyCountDown countDown = null;
    String loginName = null;
    String loginNameType = null;
    /**
     * Set by startLogin on the background-request path and saved with Config.setLoginType only
     * after a successful login.
     */
    int loginType = 0;//0代表手机，1代表邮箱
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastlogin_login);
        // The injection must run before Init, because Init touches the @ViewInject fields, which
        // are unset until then.
        x.view().inject(this);
        mContext = this;
        Init();
        checkTime();
    }
    public void Init(){
        initHead();
        falst_login_layout.setOnClickListener(this);
        btn_get_verifyCode.setOnClickListener(this);
        fast_user_edt.setOnClickListener(this);
        fast_password_edt.setOnClickListener(this);
        ll_head_left.setOnClickListener(this);
        tv_head_left.setText("登录");
        tv_head_middle.setText("快捷登录");
        btn_head_right.setVisibility(View.GONE);
        intent = getIntent();
        // Prefills the account with the last name saved after a successful login, and puts the
        // cursor after its last character.
        if(!StringUtils.isEmpty(Config.getUserName())){
            fast_user_edt.setText(Config.getUserName());
            fast_user_edt.setSelection(Config.getUserName().length());
        }
    }
    /**
     * description ：检查时间设定时间差
     */
    private void checkTime(){
        // Restores a countdown left running under the VERIFY_TIME_FAST key, so the code button
        // stays locked across screens. A stored value of 1 or less is treated as expired and
        // starts nothing. The stored value is passed in the same slot that doRequestYanzhemma
        // fills with 60 * 1000.
        if(!StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_FAST))){
            int i_time = Config.verifyTime.get(LoginConst.VERIFY_TIME_FAST);
            if(i_time > 1){
                countDown = new VerifyCountDown(i_time, 1000, btn_get_verifyCode, LoginConst.VERIFY_TIME_FAST);
                countDown.start();
            }
        }
    }
    /**
     *功能描述 ：手机获取验证码
     */
    public void doRequestYanzhemma(){
        // The dialog is opened here and closed in the UI-thread callback, whatever the result.
        showProcessDialog("正在获取验证码");

        // The account is treated as a phone only if it passes isMobileNO and fails isEmail. An
        // input such as 13800000000 would be sent as "+86 13800000000" with type "1". Any other
        // input is sent unchanged as type "2".
        if (PatternUtils.isMobileNO(fast_user_edt.getText().toString())&&!PatternUtils.isEmail(fast_user_edt.getText().toString())) {
            loginName = "+86 "+fast_user_edt.getText().toString();
            loginNameType = "1";
        } else {
            loginName = fast_user_edt.getText().toString();
            loginNameType = "2";
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // This network call runs off the main thread. loginName and loginNameType are
                // fields, so the worker reads whatever they hold when it runs. The third argument
                // is the fixed "3".
                final AppApi.AppApiResponse response = UserApi.getYanzhenma(loginName , loginNameType,"3");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        closeProcessDialog();
                        if (response.resultCode.equals("SUCCESS")) {
                            // A new countdown is created on every success, and the old countDown
                            // reference is replaced rather than stopped.
                            countDown = new VerifyCountDown( 60 * 1000, 1000, btn_get_verifyCode, LoginConst.VERIFY_TIME_FAST);
                            countDown.start();
                            Toast.makeText(mContext, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "连接服务器失败,请稍后尝试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();

    }
    /**
     * 功能  快捷登录
     */
    public void startLogin() {
        final String userName;
        // The code is read raw here. fastLogin measures it after trim, so surrounding spaces pass
        // the length check but are still sent.
        final  String code = fast_password_edt.getText().toString();
        // Uses the same phone-or-email split as doRequestYanzhemma, so the login name matches the
        // name the code was requested for. loginType records which branch was taken.
        if (PatternUtils.isMobileNO(fast_user_edt.getText().toString())&&!PatternUtils.isEmail(fast_user_edt.getText().toString())) {
            loginType = 0;
            userName = "+86 " + fast_user_edt.getText().toString();
        } else {
            loginType = 1;
            userName = fast_user_edt.getText().toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                final AppApi.AppApiResponse response = UserApi.fastLogin( userName , code );
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog was opened by fastLogin before it called this method, so
                        // calling startLogin directly would close a dialog that was never shown.
                        closeProcessDialog();
                        if (response.resultCode.equals("SUCCESS")) {
                            UserApi.parseLogin(response.content.toString());
                            // Saves the raw input without the "+86 " prefix, which is the form
                            // Init later writes back into the field.
                            Config.setUserName(fast_user_edt.getText().toString());
                            Toast.makeText(mContext, "快捷登录成功！", Toast.LENGTH_SHORT).show();
                            // The result carries the launching intent back to the caller. The
                            // activity is not finished, and DownLoadDataActivity is opened on top
                            // of it.
                            setResult(Activity.RESULT_OK, intent);
                            Config.setLoginType(loginType);
                            Intent intent = new Intent(AppFastLoginActivity.this, DownLoadDataActivity.class);
                            startActivity(intent);
                        } else if(response.resultCode.equals("NOT_FOUND")){
                            Toast.makeText(mContext, "未找到该验证码！", Toast.LENGTH_SHORT).show();
                        } else if (response.resultCode.equals("TIME_OUT")) {
                            Toast.makeText(getApplicationContext(), "验证码超时！", Toast.LENGTH_SHORT).show();

                        }else{
                            // Result codes other than SUCCESS, NOT_FOUND and TIME_OUT go to the
                            // base class's handleError.
                            handleError(response);
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * 功能 快捷登录
     */
    public void fastLogin() {
        // Checks run in order and stop at the first failure, so only one toast is shown. The
        // 6-character length check comes before the empty checks.
        if (!PatternUtils.NetWork(this)) {
            Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
        } else if (fast_password_edt.getText().toString().trim().length()!=6) {
            Toast.makeText(getApplicationContext(), "验证码的长度必须为6!", Toast.LENGTH_SHORT).show();
        } else if (fast_user_edt.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "对不起，用户名不能为空!", Toast.LENGTH_SHORT).show();
        } else if (fast_password_edt.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT).show();
        } else if (!(PatternUtils.isMobileNO(fast_user_edt.getText().toString())||PatternUtils.isEmail(fast_user_edt.getText().toString()))) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号或者邮箱号!", Toast.LENGTH_SHORT).show();
        } else {
            showProcessDialog("正在登录！");
            startLogin();

        }

    }


    @Override
    public void onClick(View view) {
        // The two input fields also register this listener but match no case, so clicks on them do
        // nothing here.
        switch (view.getId()){
            case  R.id.activity_fastlogin_center_layout:
                Tools.hideInput(this , view);
                fastLogin();
             break;
            case  R.id.btn_get_verifyCode:
             // Repeats fastLogin's network, empty and format checks, without the code-length
             // check, before requesting a code.
             if (!PatternUtils.NetWork(this)) {
                 Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
                 return ;
             } else if (fast_user_edt.getText().toString().equals( "" )){
                 Toast.makeText(getApplicationContext(), "对不起，用户名不能为空!", Toast.LENGTH_SHORT).show();
             }else if(!(PatternUtils.isMobileNO(fast_user_edt.getText().toString())||PatternUtils.isEmail(fast_user_edt.getText().toString()))){
                 Toast.makeText(getApplicationContext(), "请输入正确的手机格式或者邮箱!", Toast.LENGTH_SHORT).show();
             }else{
                 doRequestYanzhemma();
             }
             break;
            case R.id.ll_head_left:
              finish();
             break;
        }
    }
}
