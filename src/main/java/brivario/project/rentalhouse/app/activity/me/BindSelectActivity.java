/*
 * Shows the phone number bound to the current user and opens PhoneBindActivity to change it, but
 * only once a number is on record. init and onActivityResult both read the user through UserDao
 * and set isAllowChange when the phone number is non-empty. The click listener checks that flag
 * before starting PhoneBindActivity with TYPE set to 2; otherwise it shows a toast asking the user
 * to bind a phone first.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 手机选择绑定界面，判断是否绑定手机，跳转至Phone绑定界面。
 *
 */
public class BindSelectActivity extends BaseActivity {
	private Intent intent;
	private UserInfo userInfo;
	private TextView bindPhone_tv;
	private View changephone_layout;
	/**
	 * Starts false and is only ever set to true, when the stored user has a non-empty phone
	 * number.
	 */
	private boolean isAllowChange = false;
	/**
	 * Intent extra key under which the change-number click passes the value 2 to
	 * PhoneBindActivity.
	 */
	public static String TYPE = "type";

	@Override
	protected  void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_select);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		initHead();
		tv_head_middle.setText("绑定手机");
		tv_head_left.setVisibility(View.GONE);
		btn_head_right.setVisibility(View.GONE);
		iv_head_left.setOnClickListener(onClickListener);

		changephone_layout = findViewById(R.id.bsaactivity_changephone_layout);
		changephone_layout.setOnClickListener(onClickListener);

		bindPhone_tv = (TextView) findViewById(R.id.bsaactivity_bind_phone_tv);

		userInfo = UserDao.getUser();
		// 是否绑定手机
		if (!StringUtils.isEmpty(userInfo.getPhoneNumber())) {
			isAllowChange = true;
			bindPhone_tv.setText(userInfo.getPhoneNumber());
		}
	}

	/**
	 * 监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == iv_head_left) {
				BindSelectActivity.this.finish();
			} else if (v == changephone_layout) {
				if (isAllowChange) {
					Intent intent = new Intent(BindSelectActivity.this, PhoneBindActivity.class);
					intent.putExtra(TYPE, 2);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(BindSelectActivity.this, "请先绑定手机!", Toast.LENGTH_SHORT).show();
				}
			} 
		}
	};
	
	/**
	 * 绑定手机回调处理
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK return reloads the user and refreshes the
		// shown number regardless of requestCode.
		switch (resultCode) {
		case RESULT_OK:// 成功更改绑定里面
			userInfo = UserDao.getUser();
			if (!StringUtils.isEmpty(userInfo.getPhoneNumber())) {
				isAllowChange = true;
				bindPhone_tv.setText(userInfo.getPhoneNumber());
			}
			break;
		default:
			break;
		}
	}
}
