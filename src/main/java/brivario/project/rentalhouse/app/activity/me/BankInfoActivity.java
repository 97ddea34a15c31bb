/*
 * Lets the user edit a payout account description and an on/off switch for it, saving both to the
 * server and then to the local user record. init loads the stored UserInfo into the text field and
 * toggle, and the toggle listener shows or hides the field and example text as it flips. On save,
 * onClick copies the field and toggle back into the same UserInfo, and a worker thread calls
 * UserApi.updateBankInfo and, only on a SUCCESS code, writes the record through UserDao. The
 * response then goes to handler, which closes the progress dialog and either finishes with
 * RESULT_OK or passes the response to handleError.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;

/**
 * 收款帐号
 *
 */
public class BankInfoActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton toggleButtonBankInfo;
	private EditText editTextBankInfo;
	private TextView textViewExample;
	/**
	 * Loaded once in init and reused by the save path; when it is null the screen keeps its layout
	 * defaults and save does nothing.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_info);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initHead();
		tv_head_left.setText("设置");
		tv_head_middle.setText("收款账号");
		btn_head_right.setText("保存");
		ll_head_left.setOnClickListener(this);
		btn_head_right.setOnClickListener(this);
		
		toggleButtonBankInfo=(ToggleButton) findViewById(R.id.toggleButtonBankInfo);
		editTextBankInfo=(EditText) findViewById(R.id.editTextBankInfo);
		textViewExample=(TextView) findViewById(R.id.textViewExample);
		userInfo=UserDao.getUser();
		// Returning here also skips attaching the toggle listener, so without a stored user the
		// field's visibility does not follow the toggle.
		if(userInfo==null)
			return;
		editTextBankInfo.setText(userInfo.getAccountDescription());
		// A switch value of 1 means on; any other value is treated as off and hides the field.
		if(userInfo.getSwitchOn()==1){
			toggleButtonBankInfo.setChecked(true);
			editTextBankInfo.setVisibility(View.VISIBLE);
			textViewExample.setVisibility(View.VISIBLE);
			editTextBankInfo.requestFocus();//获取焦点
			editTextBankInfo.requestFocusFromTouch();//弹出软键盘
		}else{
			toggleButtonBankInfo.setChecked(false);
			editTextBankInfo.setVisibility(View.INVISIBLE);
			textViewExample.setVisibility(View.INVISIBLE);
		}
		toggleButtonBankInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			//状态发生改变时触发
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//按钮开
					editTextBankInfo.setVisibility(View.VISIBLE);
					textViewExample.setVisibility(View.VISIBLE);
					
					editTextBankInfo.requestFocus();//获取焦点
					editTextBankInfo.requestFocusFromTouch();//弹出软键盘
				} else {
					//关
					editTextBankInfo.setVisibility(View.INVISIBLE);
					textViewExample.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左头部
		case R.id.ll_head_left:
			finish();
			break;
		case R.id.btn_head_right:{//保存
			if(userInfo==null)
				break;
			editTextBankInfo.clearFocus();//聚焦焦点消除
			// The UserInfo is changed in memory before the request, so it holds the edited values
			// even if the server call fails.
			userInfo.setAccountDescription(editTextBankInfo.getText().toString());
			if(toggleButtonBankInfo.isChecked())
				userInfo.setSwitchOn(1);
			else
				userInfo.setSwitchOn(0);
			
			showProcessDialog(null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread because the request blocks; the values sent are the
					// ones just copied into userInfo.
					AppApi.AppApiResponse response = UserApi.updateBankInfo(userInfo.getSwitchOn(),userInfo.getAccountDescription());
					if("SUCCESS".equals(response.resultCode)){
						// A local write failure after a server success is reported as DbException,
						// so the handler treats it as an error.
						if(!UserDao.update(userInfo)){
							response.resultCode="DbException";
						}
					}
					Message msg = handler.obtainMessage();
					msg.obj = response;
					handler.sendMessage(msg);
				}
			}).start();
		}
		default:
			break;
		}
	}
	/**
	 * Created with no Looper argument while the activity is built, so handleMessage runs on the UI
	 * thread and may touch the dialog and views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProcessDialog();
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
			if ("SUCCESS".equals(response.resultCode)) {
				// RESULT_OK tells the calling screen that the account settings were saved.
				setResult(RESULT_OK);
				finish();
				Toast.makeText(BankInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			}else{
				handleError(response);
			}
		}
	};
}
