/*
 * Runs the forgot-password and change-password screen, where the user asks for a verification code
 * for a phone number or email and then submits that code. Each request runs on a worker thread and
 * posts its response to the shared handler, with what=4 for the code request and what=1 for the
 * code check, so one callback path closes the dialog and branches on the result. When the code is
 * accepted, AppPasswordReset opens with the raw account text. A countdown on the code button
 * resumes from a shared Config map when the screen is reopened.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.fragment.me.ActivityManager;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

/**
 * 忘记密码
 */
public class AppNumberForgetActivity extends LoginBaseActivity implements
		View.OnClickListener {

	/**
	 * xUtils fills these view fields in onCreate's inject call, so they are null before that call.
	 */
	@ViewInject(R.id.activity_nemberforget_user_edt)
	private EditText user_edt;
	@ViewInject(R.id.activity_nemberforget_password_edt)
	private EditText password_edt;
	@ViewInject(R.id.tv_find_pwd)
	private TextView reset_tv;
	private Context mContext;
	@ViewInject(value = R.id.btn_get_verifyCode)
	private Button btn_get_verifyCode;

	/**
	 * True only when the launching intent carries LoginConst.REQUIRE. It switches the header
	 * texts, registers screens with ActivityManager and is forwarded to the reset screen.
	 */
	private boolean isInfo = false;
	private VerifyCountDown countDown = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userforget_login);
		x.view().inject(this);
		this.mContext = this;
		Init();
		// Needs btn_get_verifyCode, so it must run after injection.
		checkTime();
	}

	public void Init() {
		this.initHead();

		// A non-null REQUIRE extra marks the change-password flow. Its value is never read.
		if (getIntent().getStringExtra(LoginConst.REQUIRE) != null) {
			reset_tv.setText("重置密码");
			tv_head_left.setText("返回");
			tv_head_middle.setText("修改密码");
			this.isInfo = true;
			ActivityManager.getInstance();
			ActivityManager.addActivity(this);
		} else {
			tv_head_left.setText("登录");
			tv_head_middle.setText("忘记密码");
		}
		btn_head_right.setVisibility(View.GONE);

		user_edt.setOnClickListener(this);
		password_edt.setOnClickListener(this);
		btn_get_verifyCode.setOnClickListener(this);
		reset_tv.setOnClickListener(this);
		ll_head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void checkTime() {
		// Config.verifyTime keeps the remaining time for this key across screen instances. A
		// stored value of 1 or less starts no countdown.
		if (!StringUtils.isEmpty(Config.verifyTime
				.get(LoginConst.VERIFY_TIME_FORGET_PWD))) {
			int time = Config.verifyTime.get(LoginConst.VERIFY_TIME_FORGET_PWD);
			if (time > 1) {
				countDown = new VerifyCountDown(time, 1000, btn_get_verifyCode,
						LoginConst.VERIFY_TIME_FORGET_PWD);
				countDown.start();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_find_pwd:
			lookPasswrod();
			break;
		case R.id.btn_get_verifyCode:
			// Checks run in order and stop at the first failure: network, then an empty account,
			// then the phone or email format.
			if (!PatternUtils.NetWork(this)) {
				Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!",
						Toast.LENGTH_SHORT).show();
			} else if (user_edt.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "对不起，用户名不能为空!",
						Toast.LENGTH_SHORT).show();
			} else {
				if (PatternUtils.isMobileNO(user_edt.getText().toString())
						|| PatternUtils.isEmail(user_edt.getText().toString())) {
					requstYanzhenma();
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确的手机或者邮箱格式!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * Set on the UI thread before the worker starts, then read by that worker.
	 */
	String LoginName = null;
	String LoginNameType = "1"; // 1:手机号登录 2:邮箱登录
	public void requstYanzhenma() {
		showProcessDialog("正在获取验证码");
		// An account that matches the phone pattern and not the email pattern gets a "+86 " prefix
		// and type "1". Anything else passes the email check and is sent unchanged as type "2".
		if (PatternUtils.isMobileNO(user_edt.getText().toString())
				&& !PatternUtils.isEmail(user_edt.getText().toString())) {
			this.LoginName = "+86 " + user_edt.getText().toString();
			this.LoginNameType = "1";
		} else {
			this.LoginName = user_edt.getText().toString();
			this.LoginNameType = "2";
		}
		new Thread(new Runnable() {
			public void run() {
				AppApi.AppApiResponse response = UserApi.getYanzhenma(LoginName, LoginNameType, "2");
				Message message = handler.obtainMessage(4);
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Handles both requests. msg.what tells them apart: 4 for a code request, 1 for a code check.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AppApi.AppApiResponse response;
			// The dialog closes on every response, including errors.
			closeProcessDialog();
			response = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(response.resultCode)) {
				switch (msg.what) {
				case 1:
					Intent intent = new Intent(AppNumberForgetActivity.this,
							AppPasswordReset.class);
					// Sends the raw input, not the "+86 " form. The reset screen builds that form
					// again itself.
					intent.putExtra("LoginName", user_edt.getText().toString());
					intent.putExtra(LoginConst.USERINFO, isInfo);
					startActivity(intent);
					if (isInfo) {
						ActivityManager.addActivity(AppNumberForgetActivity.this);
					}
					break;
				case 4:
					// 1 * 60 * 1000 is 60000 ms with a tick every 1000 ms, so the button counts
					// down for one minute.
					countDown = new VerifyCountDown(1 * 60 * 1000, 1000, btn_get_verifyCode, LoginConst.VERIFY_TIME_FORGET_PWD);
					countDown.start();
					Toast.makeText(AppNumberForgetActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
					break;
				}
			} else if ("NOT_FOUND".equals(response.resultCode)) {
				// Only a code request turns NOT_FOUND into an "unregistered user" message. A code
				// check with NOT_FOUND goes to handleError.
				if (msg.what == 4) {
					Tools.Toast_S("用户未注册");
					return;
				}
				handleError(response);
			} else {
				handleError(response);
			}
		}
	};

	/**
	 * Kept apart from LoginName above and used only by the code check.
	 */
	String loginName = null;

	public void passwordReresh() {
		showProcessDialog("正在验证！");
		if (PatternUtils.isMobileNO(user_edt.getText().toString())
				&& !PatternUtils.isEmail(user_edt.getText().toString())) {
			this.loginName = "+86 " + user_edt.getText().toString();
		} else {
			this.loginName = user_edt.getText().toString();
		}
		new Thread(new Runnable() {
			public void run() {
				AppApi.AppApiResponse response = UserApi.checkCode(loginName,
						password_edt.getText().toString().trim());
				Message message = handler.obtainMessage(1);
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	public void lookPasswrod() {
		if (!PatternUtils.NetWork(this)) {
			Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!",
					Toast.LENGTH_SHORT).show();
		} else if (user_edt.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "对不起，用户名不能为空!",
					Toast.LENGTH_SHORT).show();
		} else if (password_edt.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "验证码不能为空!",
					Toast.LENGTH_SHORT).show();
		} else {
			if (PatternUtils.isMobileNO(user_edt.getText().toString())
					|| PatternUtils.isEmail(user_edt.getText().toString())) {

				// The trimmed code must be exactly 6 characters, so " 123456 " passes and "12345"
				// is rejected.
				if (password_edt.getText().toString().trim().length() == 6) {

					passwordReresh();
				} else {
					Toast.makeText(getApplicationContext(), "验证码长度必须为6位!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号或者邮箱号!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
