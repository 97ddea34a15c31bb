/*
 * Lets a signed-in user change the login password, with a toggle that shows or hides the new one.
 * A tap on the update area checks both lengths on the UI thread. updatePassword then calls SetApi
 * on a worker thread and posts only the result code to mHander. The handler closes the progress
 * dialog and hands the code to selectResult.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.login.AppLoginActivity;

public class IsSetPasswordActivity extends BaseActivity{

	private EditText oldpassword_edt,newpassword_edt;
	private ToggleButton tb_pwd_check;
	/**
	 * Used as the what of each result message; handleMessage does not read it.
	 */
	private int UPDATE = 1;
	/**
	 * 修改
	 */
	private View update_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword_pass);
		init();
	}

	private void init(){
		initHead();
		tv_head_left.setText("返回");
		tv_head_middle.setText("登录密码");
		btn_head_right.setVisibility(View.GONE);
		
		oldpassword_edt = (EditText) findViewById(R.id.ispactivity_oldpassword_edt);
		newpassword_edt = (EditText) findViewById(R.id.ispactivity_newpassword_edt);
		tb_pwd_check = (ToggleButton) this.findViewById(R.id.tb_pwd_check);
		update_layout = findViewById(R.id.isp_update_layout);
		update_layout.setOnClickListener(onClickListener);
		ll_head_left.setOnClickListener(onClickListener);
		
		// Starts hidden, and is set before the listener is attached so this call does not fire it.
		tb_pwd_check.setChecked(false);
		
		tb_pwd_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type resets the cursor, so it is moved back to the end of the
                // text below.
                if(isChecked) {
                    tb_pwd_check.setChecked(true);
                    newpassword_edt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    tb_pwd_check.setChecked(false);
                    newpassword_edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
              //光标放到文本最后面
                    Editable text = newpassword_edt.getText();
                    Selection.setSelection(text, text.length());
            }
        });

	}
	
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == ll_head_left){
				finish();
			}
			else if(v == update_layout){//旧密码验证，新密码长度6-16位
				// Both fields must be 6 to 16 characters long: a length of 5 or less, or of 17 or
				// more, gets a toast and sends no request. For example, a 16-character new
				// password passes and a 17-character one fails. The old password is checked first,
				// so only its message shows when both are bad.
				if(oldpassword_edt.getText().length()==0){
					Toast.makeText(IsSetPasswordActivity.this.getApplicationContext(), "当前密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldpassword_edt.getText().length()<=5 || oldpassword_edt.getText().length()>=17){
					Toast.makeText(IsSetPasswordActivity.this.getApplicationContext(), "密码的长度必须是6到16之间!", Toast.LENGTH_SHORT).show();
				}else{
					if(newpassword_edt.getText().length()==0){
						Toast.makeText(IsSetPasswordActivity.this.getApplicationContext(), "新密码不能为空！", Toast.LENGTH_SHORT).show();
					}else if(newpassword_edt.getText().length()<=5 || newpassword_edt.getText().length()>=17){
						Toast.makeText(IsSetPasswordActivity.this.getApplicationContext(), "密码的长度必须是6到16之间!", Toast.LENGTH_SHORT).show();
					}else {
						if (oldpassword_edt.getText().length()>5 && oldpassword_edt.getText().length()<17 && newpassword_edt.getText().length()>5 && newpassword_edt.getText().length()<17) {
							// The dialog stays open until mHander receives the worker's result.
							showProcessDialog("正在修改！");
							 updatePassword(oldpassword_edt.getText().toString(), newpassword_edt.getText().toString());
						}
					}
				}
			}
		}
	};

	/**
	 * Created on the UI thread, so handleMessage runs there and can touch the dialog and toasts
	 * for results posted from the worker.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			String result = (String) msg.obj;
			selectResult(result);
			
		}
	};
	/**
	 * 网络修改密码请求
	 * @param oldPass
	 * @param newPass
	 */
	void updatePassword(final String oldPass, final String newPass) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A blocking network call, which is why it runs off the UI thread.
				SetApi.AppApiResponse lr = SetApi.updatePassword(
						oldPass, newPass);
				String resultCode = lr.resultCode;
				Message msg = mHander.obtainMessage(UPDATE);
				msg.obj = resultCode;
				mHander.sendMessage(msg);
			}
		}).start();

	}
	/**
	 * SUCCESS closes the screen, OLD_PWD_ERROR keeps it open for another try, LOGIN_OVERDUE opens
	 * the login screen, and any other code gets a generic server-error toast. Only the last two
	 * comparisons trim whitespace.
	 */
	void selectResult(String result){
		if(result.equals("SUCCESS")){
			Toast.makeText(getApplicationContext(), "密码修改成功!", Toast.LENGTH_SHORT).show();
			finish();
		}else if(result.trim().equals("OLD_PWD_ERROR")){
			Toast.makeText(getApplicationContext(), "旧密码错误!", Toast.LENGTH_SHORT).show();
		}else if(result.trim().equals("LOGIN_OVERDUE")){
			Toast.makeText(getApplicationContext(), "登录超时，请重新登录!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(IsSetPasswordActivity.this,AppLoginActivity.class);
			// CLEAR_TASK together with NEW_TASK drops the current back stack, so the login screen
			// starts as the root of a fresh task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			Toast.makeText(getApplicationContext(), "访问服务器异常，请稍后再试!", Toast.LENGTH_SHORT).show();
		}
	}
}
