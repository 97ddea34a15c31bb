/*
 * Sets the new password after the code is verified, using the account and flow flag passed in the
 * intent. The button checks the length and that both entries match, then a worker thread sends the
 * MD5 of the trimmed password. The result is handled on the UI thread: the change-password flow
 * finishes every registered activity, and the forgot-password flow opens the login screen in a
 * cleared task.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.LoginBaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.fragment.me.ActivityManager;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 重置密码
 */
public class AppPasswordReset extends LoginBaseActivity implements View.OnClickListener {

	@ViewInject(value = R.id.activity_passwordreset_looknumber_rlayout)
	private TextView passwordreset_layout;
	@ViewInject(value = R.id.activity_passwordreset_newfirst_edt)
	private EditText fistinput_edt;
	@ViewInject(value = R.id.activity_passwordreset_newagin_edt)
	private EditText seconed_edt;
	/**
	 * Raw account text from the previous screen, used to rebuild the login name.
	 */
	private String userString = "";
	private boolean isInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_replace);
		x.view().inject(this);
		init();
	}

	public void init() {
		this.initHead();
		tv_head_left.setText("返回");
		tv_head_middle.setText("重置密码");
		btn_head_right.setText("");

		passwordreset_layout.setOnClickListener(this);

		ll_head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		if (getIntent() != null) {
			userString = getIntent().getStringExtra("LoginName");
			isInfo = getIntent().getBooleanExtra(LoginConst.USERINFO, false);
			if(isInfo){
				// Registered so that ActivityManager.allActivityFinsh can close this screen
				// together with the earlier ones after success.
				ActivityManager.addActivity(this);
			}
		}
	}

	String loginName = null;
	public void passwordReset() {
		showProcessDialog("正在重置新密码！");
		// Uses the same "+86 " rule as the code request, so the server gets the same login name
		// form.
		if (PatternUtils.isMobileNO(this.userString)
				&& !PatternUtils.isEmail(this.userString)) {
			this.loginName = "+86 " + this.userString;
		} else {
			this.loginName = this.userString;
		}
		new Thread(new Runnable() {
			public void run() {
				final AppApi.AppApiResponse response = UserApi.resetPwd(
						loginName,
						StringUtils.Md5(fistinput_edt.getText().toString()
								.trim()));
				// The response is handled on the UI thread because the Toast, dialog and activity
				// changes must run there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProcessDialog();
						if (response.resultCode.equals("SUCCESS")) {
							Toast.makeText(getApplicationContext(), "密码修改成功!",
									Toast.LENGTH_SHORT).show();
							if(isInfo){
								ActivityManager.allActivityFinsh();
							}else{
								Intent TologinIntent = new Intent(
										AppPasswordReset.this,
										AppLoginActivity.class);
								// CLEAR_TASK together with NEW_TASK starts login in a fresh task,
								// so back cannot return to the reset screens.
								TologinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								TologinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(TologinIntent);
							}
						} else {
							handleError(response);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_passwordreset_looknumber_rlayout:
			if (!PatternUtils.NetWork(this)) {
				Toast.makeText(getApplicationContext(), "网络连接不可用，请检查您的网络!",
						Toast.LENGTH_SHORT).show();
			} else if (fistinput_edt.getText().length() <= 5
					|| fistinput_edt.getText().length() >= 17) {
				Toast.makeText(getApplicationContext(), "密录的长度必须是6到16之间!",
						Toast.LENGTH_SHORT).show();
				fistinput_edt.setText("");
				seconed_edt.setText("");
			} else {
				if (fistinput_edt.getText().toString().trim()
						.equals(seconed_edt.getText().toString().trim())) {
					passwordReset();
				} else {
					Toast.makeText(this, "对不起！两次输入的密码不一致！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

}
