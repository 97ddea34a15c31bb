/*
 * Shows the on/off switch for the local gesture password and, when one is stored, the row for
 * changing it. Tapping the switch while it is on opens GestureLockVerifyActivity with type 1;
 * while it is off it opens GestureLockEditActivity. The row opens the verify screen with type 0.
 * Those screens change the stored password and send the GestureSet action, which the receiver
 * registered in onCreate catches to rerun checkLock so the switch and row follow the new state.
 * The receiver is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class GestureLockActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_open_gesture_lock;
    private LinearLayout ll_update_pwd;
    /**
     * Mirrors whether Config holds a non-empty local password; it is set only by checkLock and
     * read by the switch's click handler to choose which screen to open.
     */
    private boolean isLock = false;
    private TextView line1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        initHead();
        initView();
        // Registered after initView, so checkLock, when run by the receiver, always finds its
        // views already bound.
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.local_pwd_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        ll_update_pwd = (LinearLayout) findViewById(R.id.ll_update_gesture_lock);
        iv_open_gesture_lock = (ImageView) findViewById(R.id.iv_open_gesture_lock);
        line1 = (TextView) findViewById(R.id.line1);

        ll_update_pwd.setOnClickListener(this);
        iv_open_gesture_lock.setOnClickListener(this);

        checkLock();
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_update_gesture_lock:
                intent = new Intent(this, GestureLockVerifyActivity.class);
                // Type 0 makes the verify screen open the edit screen after a correct pattern, so
                // the old pattern must be drawn before a new one can be set.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.iv_open_gesture_lock:
                // When a password exists, turning the switch off goes through verification with
                // type 1, which clears the password; when none exists, the edit screen is opened
                // directly to set one.
                if (isLock) {
                    intent = new Intent(this, GestureLockVerifyActivity.class);
                    intent.putExtra("type", 1);
                } else {
                    intent = new Intent(this, GestureLockEditActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Derives all of this screen's state from Config.getLocalPwd(): an empty result hides the
     * change row and its divider line and shows the switch off, anything else shows them and the
     * switch on. It only reads and sets state, so it can rerun on every broadcast.
     */
    private void checkLock() {
        if (StringUtils.isEmpty(Config.getLocalPwd())) {
            ll_update_pwd.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            isLock = false;
            iv_open_gesture_lock.setBackgroundResource(R.drawable.switch_off);
        } else {
            ll_update_pwd.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            isLock = true;
            iv_open_gesture_lock.setBackgroundResource(R.drawable.switch_on);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy reached before registeResetListReceiver assigned the
        // field.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    /**
     * 注册从新加载状态
     */
    ResetCustomerListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetCustomerListReceiver();
        // This action string must match the one GestureLockEditActivity and
        // GestureLockVerifyActivity pass to sendBroadcast, or the switch will not refresh after
        // they change the password.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.GestureSet");
    }

    /**
     * 重新加载手势锁状态
     */
    private class ResetCustomerListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            checkLock();
        }
    }
}
