/*
 * Drives the registration screen: it binds views with xUtils injection and checks the user name (a
 * mobile number or email), the password length, the verification code and the agreement checkbox.
 * It then calls UserApi on a background thread and handles the reply back on the UI thread.
 * Verification codes are requested through requestCode, which starts a VerifyCountDown on the code
 * button once the request succeeds; checkTime can start one when the screen is created, from a
 * value kept in Config.verifyTime. A successful registration parses the login reply, stores the
 * login type and moves on to DownLoadDataActivity, while the header back button and the two policy
 * links are routed through onClick.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

public class AppRegisterActivity extends LoginBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_registeractivity_up_layout)
    private FrameLayout up_layout;
    @ViewInject(R.id.activity_login_icon_img)
    private ImageView icon_layout;
    @ViewInject(R.id.activity_register_user_edt)
    private EditText user_edt;//用户名
    @ViewInject(R.id.activity_register_password_edt)
    private EditText password_edt;//密码
    @ViewInject(R.id.activity_register_yanzhenma_edt)
    private EditText yanzhenma_edt;//验证码
    @ViewInject(R.id.actiivty_register_register_btn)
    private TextView register_btn;//注册按钮
    @ViewInject(R.id.btn_get_verifyCode)
    private Button btn_get_verifyCode;
    @ViewInject(R.id.sv_show)
    private ScrollView sv_show;
    @ViewInject(R.id.tv_user_policy)
    private TextView tv_user_policy;//隐私政策
    @ViewInject(R.id.tv_clause)
    private TextView tv_clause;//使用协议
    @ViewInject(R.id.cb_agree)
    private AppCompatCheckBox cb_agree;

    //验证码时间倒数工具类
    private VerifyCountDown countDown = null;
    /**
     * Read from the inputs when registration starts; userString may be rewritten with a "+86 "
     * prefix before it is sent.
     */
    String userString, password, yanzhenString;
    /**
     * The launching intent, captured in Init and handed back with RESULT_OK after a successful
     * registration.
     */
    private Intent intent;
    private Context mContext;
    /**
     * 0 when the name was sent as a mobile number, 1 otherwise; saved through Config.setLoginType
     * only after registration succeeds.
     */
    int loginType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_center);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Injection runs after setContentView so the annotated fields can be found in the inflated
        // layout; Init and checkTime then use those fields.
        x.view().inject(this);
        mContext = this;
        Init();
        // Runs after Init so that btn_get_verifyCode is already bound when a countdown is attached
        // to it.
        checkTime();
    }

    /**
     * Starts a countdown on the code button from the value stored in Config.verifyTime under the
     * register key, only when that value is above 1, with a 1000 ms tick and the same key that
     * requestCode uses.
     */
    private void checkTime(){
        if (!StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_REGISTER))) {
            int time = Config.verifyTime.get(LoginConst.VERIFY_TIME_REGISTER);
            if (time > 1)
            {
                countDown = new VerifyCountDown(time , 1000, btn_get_verifyCode,LoginConst.VERIFY_TIME_REGISTER);
                countDown.start();
            }
        }
    }

    /**
     * UserApi.getYanzhenma runs on a new thread because Android does not allow network calls on
     * the main thread; runOnUiThread then switches back to close the dialog, show a toast and
     * start the countdown. The caller opens the progress dialog first, and this method closes it
     * on both the success and the error branch.
     */
    private void requestCode(String LoginName, String LoginNameType, String Path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse response = UserApi.getYanzhenma(LoginName,LoginNameType,Path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessDialog();
                        //判断获取验证码是否成功
                        if (response.resultCode.equals("SUCCESS")) {
                            // A new 60000 ms countdown with 1000 ms ticks, keyed for registration,
                            // replaces any earlier one held in countDown.
                            countDown = new VerifyCountDown(60000, 1000, btn_get_verifyCode,LoginConst.VERIFY_TIME_REGISTER);
                            countDown.start();
                            Toast.makeText(mContext, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            handleError(response);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 注册功能
     */
    public void doRegister() {
        // The dialog opened here is closed in the UI-thread callback whether registration succeeds
        // or fails.
        showProcessDialog("正在注册！");
        userString = user_edt.getText().toString();
        password = password_edt.getText().toString();
        yanzhenString = yanzhenma_edt.getText().toString();
        if (PatternUtils.isMobileNO(userString) && !PatternUtils.isEmail(userString)){
            userString = "+86 " + userString;
            loginType =0;
        }else {
            loginType =1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password is hashed with StringUtils.Md5 before it is sent; the verification
                // code is sent as typed.
                final AppApi.AppApiResponse response = UserApi.register(userString, StringUtils.Md5(password), yanzhenString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessDialog();
                        //判断注册是否成功
                        if (response.resultCode.equals("SUCCESS")) {
                            // The login reply is parsed before any screen change, so its data is
                            // handled before DownLoadDataActivity starts.
                            UserApi.parseLogin(response.content.toString());
                            // This intent is the field set in Init, the launching intent, because
                            // the local Intent below is declared only after this line.
                            setResult(RESULT_OK, intent);
                            Toast.makeText(AppRegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
                            Config.setLoginType(loginType);
                            //跳转到下载数据
                            Intent intent = new Intent(AppRegisterActivity.this, DownLoadDataActivity.class);
                            AppRegisterActivity.this.startActivity(intent);
                            // Finishing removes the register screen, so going back from the
                            // download screen does not return here.
                            finish();
                        } else {
                            handleError(response);
                        }
                    }
                });
            }
        }).start();
    }

    private void Init() {
        initHead();
        // The header views used here are not declared in this class; initHead is called before any
        // of them is touched.
        ll_head_left.setOnClickListener(this);
        tv_head_middle.setText("注册");
        btn_head_right.setVisibility(View.GONE);
        intent = getIntent();

        tv_clause.setOnClickListener(this);
        tv_user_policy.setOnClickListener(this);


        // The checks run in order: network, then an empty name, then the format. An email is sent
        // with type "2", and a mobile number is sent with a "+86 " prefix and type "1"; both use
        // path "1".
        btn_get_verifyCode.setOnClickListener(view -> {
            if (PatternUtils.NetWork(this)) {

                if (user_edt.getText().toString()
                        .equals("")) {
                    Toast.makeText(getApplicationContext(), "对不起，用户名不能为空!",
                            Toast.LENGTH_SHORT).show();

                } else if (!PatternUtils
                        .isEmail(user_edt.getText().toString())
                        && !PatternUtils
                        .isMobileNO(user_edt.getText().toString())) {

                    Toast.makeText(getApplicationContext(), "请输入正确的手机或者邮箱格式!",
                            Toast.LENGTH_SHORT).show();

                } else {
                    if (PatternUtils.isEmail(user_edt.getText().toString())) {
                        showProcessDialog("正在获取验证码");
                        requestCode(user_edt.getText().toString(), "2", "1");
                    }
                    if (PatternUtils.isMobileNO(user_edt.getText().toString())) {
                        showProcessDialog("正在获取验证码");
                        requestCode("+86 " + user_edt.getText().toString(), "1", "1");
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
            }

        });
        // The checks run in order: network, a non-empty name and password, the password length,
        // the name format, a non-empty code, and the checkbox. The first failure shows a toast and
        // stops registration.
        register_btn.setOnClickListener(view -> {
            Tools.hideInput(this,view);
            if (PatternUtils.NetWork(this)) {
                if (user_edt.getText().toString().equals("")
                        || password_edt.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "用户名和密码不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    // Accepts 6 to 16 characters: "abc12" (5 characters) fails and clears the
                    // password field, while "abc123" (6 characters) passes.
                    if (password_edt.getText().length() > 5
                            && password_edt.getText().length() < 17) {
                        if (!PatternUtils
                                .isEmail(user_edt.getText().toString())
                                && !PatternUtils
                                .isMobileNO(user_edt.getText()
                                        .toString())) {
                            Toast.makeText(getApplicationContext(),
                                    "请输入正确的手机或者邮箱格式!", Toast.LENGTH_SHORT).show();
                        } else if (yanzhenma_edt.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT).show();
                        } else {
                            if ((PatternUtils
                                    .isEmail(user_edt.getText().toString())
                                    || PatternUtils
                                    .isMobileNO(user_edt.getText()
                                            .toString()))) {
                                // The agreement is checked last, so format and code errors are
                                // reported before this one.
                                if (!cb_agree.isChecked()) {
                                    Toast.makeText(getApplicationContext(), "请阅读并勾选协议!", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                doRegister();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "密码的长度必须是6到16之间!",
                                Toast.LENGTH_SHORT).show();
                        password_edt.setText("");
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // Back starts AppLoginActivity explicitly and then finishes this screen.
                startActivity(new Intent(this, AppLoginActivity.class));
                this.finish();
                break;
            case R.id.tv_clause:
                // Both links open WebViewActivity with "title" and "webUrl" extras; the agreement
                // address comes from AppApi, and the policy address is fixed below.
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("title", "使用协议");
                intent1.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
                startActivity(intent1);
                break;
            case R.id.tv_user_policy:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title", "隐私政策");
                intent2.putExtra("webUrl", "https://landlord.example/Policy.html");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
