/*
 * Runs the login screen. The password form, QQ and WeChat paths each end by storing the server's
 * login data through UserApi.parseLogin, recording the method in Config and opening
 * DownLoadDataActivity. Password and QQ requests run on a new thread and post their AppApiResponse
 * to the shared handler, which reads the loginType field set just before the request. QQ login is
 * a two-step SDK chain: loginListener receives the openid and token, then userInfoListener fetches
 * the nickname and avatar and calls qq_User_Send. WeChat login only sends an auth request here;
 * the code comes back as a broadcast that Receiver passes to loginByWx.
 */
package brivario.project.rentalhouse.app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;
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
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 登录界面
 */
public class AppLoginActivity extends LoginBaseActivity implements
		View.OnClickListener {

    /**
     * Created again on every WeChat tap; being public and static, it can be reached without a
     * reference to this activity.
     */
    public static IWXAPI weichat_Api;
	private final static String TAG = AppLoginActivity.class.getName();
	
	@ViewInject(R.id.activity_login_user_edt)
	private EditText user_edt;
	@ViewInject(R.id.activity_login_password_edt)
	private EditText password_edt;
	@ViewInject(R.id.activity_login_qq_layout)
	private LinearLayout qq_login;
	@ViewInject(R.id.activity_login_wechat_layout)
	private LinearLayout wechat_login;
	@ViewInject(R.id.activity_login_register_tv)
	private TextView register_tv;
	@ViewInject(R.id.activity_login_fastlogin_layout)
	private LinearLayout falst_login_layout;
	@ViewInject(R.id.activity_login_numberforget_tv)
	private TextView number_forget_tv;
	@ViewInject(R.id.activity_loginactivity_down_layout)
	private LinearLayout down_layout;
	@ViewInject(R.id.activity_login_up_layout)
	private RelativeLayout ll_content;
	@ViewInject(R.id.activity_login_center_btn)
	private TextView center_btn;
    @ViewInject(R.id.cb_agree)
    private AppCompatCheckBox cb_agree;
	@ViewInject(R.id.tv_lastLogin)
	private TextView tv_lastLogin;
    @ViewInject(R.id.tv_user_policy)
    private TextView tv_user_policy;
    @ViewInject(R.id.tv_clause)
    private TextView tv_clause;

    /**
     * Chosen from Config.isDebug in onCreate before the Tencent instance is built from it.
     */
    private String APP_ID;
	private String icon = "";
	/**
	 * Filled by loginListener; userInfoListener only continues when it is non-empty, so an empty
	 * value means no QQ login has finished yet.
	 */
	private String OPEN_ID = "";
    private String scope = "all";
    private Tencent mTencent;


    private IUiListener loginListener;
    private IUiListener userInfoListener;

    private UserInfo userInfo;

    /**
     * Codes as read back by lastLogin: 0 phone, 1 email, 2 QQ, 3 WeChat. It must be set before a
     * request starts, because the handler saves whatever value it holds when the reply arrives.
     */
    int loginType = 0;
	/**
	 * Built during construction on the main thread, so replies posted from worker threads are
	 * handled on the UI thread; message codes 1 (password) and 2 (QQ) are not told apart here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AppApi.AppApiResponse result = (AppApi.AppApiResponse)msg.obj;
			if("SUCCESS".equals(result.resultCode)) {
				// The login data is parsed and the type saved before loginSuccess leaves the
				// screen.
				UserApi.parseLogin(result.content.toString());
                Config.setLoginType(loginType);
				loginSuccess();
			}
			else {
				handleError(result);
			}
			// Runs on both success and failure, so the progress dialog never outlives the reply.
			closeProcessDialog();
		}

	};
    /**
     * Used inside the loginByWx lambda to build the Intent.
     */
    private Context context =this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_login);
		// Annotated views stay null until this runs, so it has to come after setContentView and
		// before initView.
		x.view().inject(this);
        if (Config.isDebug) {
            APP_ID = "YOUR_QQ_DEBUG_APP_ID";
        } else {
            APP_ID = "YOUR_QQ_APP_ID";
        }
        // One instance per activity, used by the QQ button and logged out in onDestroy.
        mTencent = Tencent.createInstance(APP_ID, this);

		// An optional "msg" extra is shown in a dialog that can only be closed by its button.
		String msg = getIntent().getStringExtra("msg");
		if (!StringUtils.isEmpty(msg)) {
			new CustomDialog.Builder(this).setCancelable(false).setTitle(R.string.dlg_custom_title).setMessage(msg)
					.setNegativeButton(R.string.dlg_custom_btn, null).create().show();
		}
		initView();
		// Stays registered for the whole life of the activity; onDestroy unregisters it.
		registerReceiver();
	}

	private void initView() {
		register_tv.setOnClickListener(this);
		number_forget_tv.setOnClickListener(this);
		falst_login_layout.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		wechat_login.setOnClickListener(this);
		center_btn.setOnClickListener(this);
        // Both listeners have to exist before any QQ tap; loginListener reads userInfoListener
        // only when the SDK calls back, so their order here does not matter.
        setLoginLis();
        setInfolis();

        // Prefills the name that loginSuccess saved on the last password login.
        if (!StringUtils.isEmpty(Config.getUserName())) {
			user_edt.setText(Config.getUserName());
			user_edt.clearFocus();
		}
		lastLogin();
		user_edt.setOnClickListener(this);
		password_edt.setOnClickListener(this);
        tv_clause.setOnClickListener(this);
        tv_user_policy.setOnClickListener(this);

    }

	/**
	 * Maps the stored type to a label; for a stored 2 the text becomes text_login_last followed by
	 * "QQ". A value outside 0 to 3 leaves the layout's text unchanged.
	 */
	private void lastLogin(){
        int lastLoginType = Config.getLoginType();
        String f = getText(R.string.text_login_last).toString();
		if (lastLoginType == 0) {
			tv_lastLogin.setText(f+"手机");
		}else if (Config.getLoginType() == 1) {
			tv_lastLogin.setText(f+"邮箱");
		}else if (Config.getLoginType() == 2) {
			tv_lastLogin.setText(f+"QQ");
		}else if (Config.getLoginType() == 3) {
			tv_lastLogin.setText(f+"微信");
		}
	}

	/**
	 * The handler closes the dialog again right after this, which is harmless.
	 */
	private void loginSuccess() {
		closeProcessDialog();
		// Saves the raw typed text, not the "+86 "-prefixed form sent to the server, so the
		// prefill shows what the user entered.
		Config.setUserName(user_edt.getText().toString());
		Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, DownLoadDataActivity.class));
		finish();
	}

	private void doQusetCenter() {
		// The password is trimmed and then hashed before it is sent; the length check in onClick
		// measures the untrimmed text.
		final String passWord = StringUtils.Md5(password_edt.getText().toString().trim());
		final String userName;
		// Input that PatternUtils accepts as a mobile number and not as an email is sent as "+86 "
		// plus the text with type 0; anything else goes unchanged as type 1.
		if (PatternUtils.isMobileNO(user_edt.getText().toString()) && !PatternUtils.isEmail(user_edt.getText().toString()) ) {
			loginType = 0;
			userName = "+86 " + user_edt.getText().toString();
		}else{
			loginType = 1;
			userName = user_edt.getText().toString();
		}
		// The network call stays off the UI thread; its result comes back through handler as
		// message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppApi.AppApiResponse response = UserApi.userLogin(userName, passWord);
				Message message = handler.obtainMessage(1);
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Reached from userInfoListener once the QQ profile arrives; a finishing activity is skipped
	 * so no dialog is shown on a closing window. The reply comes back as message 2.
	 */
	public void qq_User_Send(final String openId,final String NickName,
							 final String icon) {
		if (!AppLoginActivity.this.isFinishing()) {
			showProcessDialog("QQ正在登录!");
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppApi.AppApiResponse response = UserApi.qqLogin(openId, NickName, icon);
					Message message = handler.obtainMessage(2);
					message.obj = response;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

    //onClick
    //----------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    // Checks run in order: network, both fields filled, agreement ticked, then length. A
		    // 5-character password gets the length toast, and 6 to 16 characters pass.
		    case R.id.activity_login_center_btn://登录
                Tools.hideInput(this,v);
                if (PatternUtils.NetWork(this)) {

                    if (!user_edt.getText().toString().equals("")&&!password_edt.getText().toString().equals("")) {
                        if (!cb_agree.isChecked()){
                            Toast.makeText(getApplicationContext(), "请阅读并勾选协议!", Toast.LENGTH_SHORT).show();
                            // Leaves the switch; the other branches use return to the same effect,
                            // since nothing follows the switch.
                            break;
                        }

                        if (password_edt.getText().length()>5&&password_edt.getText().length()<17) {
                        showProcessDialog("正在登录!");
                        doQusetCenter();
                        }else {
                            Toast.makeText(getApplicationContext(), "密码的长度必须是6到16之间!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "用户名和密码不能为空!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
                }

                break;

		    case R.id.activity_login_register_tv://注册
			    Intent registerIntent = new Intent();
			    registerIntent.setClass(this, AppRegisterActivity.class);
			    // Request code 0 gets no special handling; onActivityResult still passes it to the
			    // Tencent SDK and closes the dialog.
			    startActivityForResult(registerIntent, 0);
			    break;

		    case R.id.activity_login_numberforget_tv://忘记密码
			    startActivity(new Intent(this, AppNumberForgetActivity.class));
			    break;

		    case R.id.activity_login_fastlogin_layout://快速登录


                if (!cb_agree.isChecked()){
                    Toast.makeText(getApplicationContext(), "请阅读并勾选协议!", Toast.LENGTH_SHORT).show();
                    return;
                }

            Intent fastLoginIntent = new Intent();
			    fastLoginIntent.setClass(this, AppFastLoginActivity.class);
			    startActivityForResult(fastLoginIntent, 0);
			    break;

		    case R.id.activity_login_qq_layout://QQ登录

                if (!cb_agree.isChecked()){
                    Toast.makeText(getApplicationContext(), "请阅读并勾选协议!", Toast.LENGTH_SHORT).show();
                    return;
                }
            loginType = 2;
            // The SDK login screen opens only when there is no valid session; onDestroy logs out
            // so that each new visit starts without one.
            if (!mTencent.isSessionValid()) {
                 mTencent.login(this, scope, loginListener);
                showProcessDialog("QQ登录!");
                // Closes the progress dialog after 3 seconds whatever the outcome, so it does not
                // stay up when the SDK sends no callback.
                showTimerDialog();
            }
                break;

		    case R.id.activity_login_wechat_layout://微信登录

                if (!cb_agree.isChecked()){
                    Toast.makeText(getApplicationContext(), "请阅读并勾选协议!", Toast.LENGTH_SHORT).show();
                    return;
                }
                loginType = 3;
            showProcessDialog("微信登录!");
            // The API object is created and registered with the app id on every tap before the
            // request is sent.
            weichat_Api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            weichat_Api.registerApp("YOUR_WECHAT_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value is returned with the authorization response.
            req.state = "wechat_sdk_fdlq";
            weichat_Api.sendReq(req);
            // The same 3-second close as showTimerDialog; the login itself finishes later in
            // loginByWx.
            final Handler timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeProcessDialog();
                    timerHandler.removeCallbacks(this);
                }
            },3000);
            break;

            case R.id.tv_clause://使用协议
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "使用协议");
                intent.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
                startActivity(intent);
            break;

            case R.id.tv_user_policy://隐私政策
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("title", "隐私政策");
                intent1.putExtra("webUrl", "https://app.example/Policy.html");
                startActivity(intent1);
            break;

            default:
                break;
		}
	}


    //QQ登录
    //---------------------------------------------------------------------------------------------------------------------------------------------------
    private void showTimerDialog(){
        final Handler timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeProcessDialog();
                timerHandler.removeCallbacks(this);
            }
        },3000);
    }

	private void setLoginLis() {
        loginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (null == response) {
                    return;
                }
                try {
                    final JSONObject json = (JSONObject) response;
                    // Only ret 0 continues; any other value ends silently and leaves the dialog to
                    // the timer.
                    if (json.getInt("ret") == 0) {
                        OPEN_ID = json.getString("openid");
                        String accessToken = json.getString("access_token");
                        String expires = json.getString("expires_in");
                        mTencent.setOpenId(OPEN_ID);
                        // The openid and token must be set before UserInfo is built from
                        // getQQToken, or the profile request would carry no credentials.
                        mTencent.setAccessToken(accessToken, expires);
                        //获取QQ用户信息
                        userInfo = new UserInfo(AppLoginActivity.this, mTencent.getQQToken());
                        userInfo.getUserInfo(userInfoListener);
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        closeProcessDialog();
                        Tools.Toast_S("登录失败");
                    });
                }
            }

            // Errors and cancels do nothing; the dialog is closed by the timer or by
            // onActivityResult.
            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };
    }

    private void setInfolis() {
        userInfoListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (null == response) {
                    return;
                }
                try {
                    JSONObject json = (JSONObject) response;
                    // The avatar URL is kept in the icon field and sent with the openid and
                    // nickname.
                    icon = json.getString("figureurl_qq_2");
                    // Guards against a profile reply arriving without a completed login.
                    if (!OPEN_ID.equals("")) {
                        qq_User_Send(OPEN_ID, json.getString("nickname"), icon);
                    }
                } catch (JSONException e) {
                    runOnUiThread(() -> {
                        closeProcessDialog();
                        Tools.Toast_S("登录失败");
                    });
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the SDK session so the next visit's QQ tap opens the login screen again.
        if (mTencent != null) {
            mTencent.logout(this);
        }
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives every result to the SDK first; for request 10100 with result 11101,
        // handleResultData also delivers it to loginListener. The dialog is then closed for every
        // request, including returns from register and fast login.
        Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        // 10100/11101: QQ SDK login request and result codes
        if (requestCode == 10100){
            if (resultCode == 11101){
                Tencent.handleResultData(data, loginListener);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        closeProcessDialog();
    }

    // 微信登录---------------------------------------------------------------------------------------------------------------================================
    private void loginByWx(String code){

        new Thread(()->{
            AppApi.AppApiResponse response = UserApi.WeChatLogin(code);
            // A failed exchange shows a toast and leaves the screen open for another try.
            if (response.resultCode.equals("SUCCESS")) {
                UserApi.parseLogin(response.content.toString());
                runOnUiThread(()->{
                    Config.setLoginType(3);
                    startActivity(new Intent(context,DownLoadDataActivity.class));
                    Tools.Toast_S("登录成功");
                    finish();
                });

            }else{
                runOnUiThread(()->{Tools.Toast_S("登录失败");});
            }
        }).start();
    }

    /**
     * Set to null after unregistering, so onDestroy unregisters it only once.
     */
    Receiver receiver = null;
    private void registerReceiver() {
        receiver = new Receiver();
        // The superclass supplies this two-argument form, which takes an action string instead of
        // an IntentFilter.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.GetWxCode");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action registered above is handled; it carries the WeChat code in the
            // "code" extra.
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.GetWxCode":
                    loginByWx(intent.getStringExtra("code"));
                    break;
            }
        }
    }
}
