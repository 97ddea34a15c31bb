/*
 * Asks the user to redraw the stored local gesture password and, on success, takes an action
 * chosen by the integer "type" extra. GestureContentView is given the stored password from Config,
 * does the comparison itself and reports through checkedSuccess or checkedFail. Type 0 moves on to
 * GestureLockEditActivity, and type 1 clears the password and broadcasts GestureSet. Types above 1
 * record the current time and reset the open-lock flag in Config, and type 3 also starts
 * MainActivity. A user who forgot the pattern can sign out through the dialog behind tv_forget.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureContentView;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureDrawline;

public class GestureLockVerifyActivity extends BaseActivity implements View.OnClickListener {

    private GestureContentView mGestureContentView;
    private FrameLayout mGestureContainer;
    private TextView tv_tip;
    private TextView tv_forget;
    private int type; //0.修改手势密码 1.移除手势密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_verify);
        // -1 is the default when no "type" extra was passed.
        type = this.getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        }
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.gesture_check_pwd_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
        // Type 2 hides the back arrow and marks the lock as open in Config. Together with
        // onKeyDown, the screen stays until the correct pattern is drawn or the user signs out;
        // pressing back sends the task to the background instead.
        if (type == 2) {
            ll_head_left.setVisibility(View.INVISIBLE);
            Config.setIsOpenLock(true);
        }
    }

    private void initView() {
        mGestureContainer = (FrameLayout) findViewById(R.id.fl_gesture_container);//手势面板布局
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        tv_forget.setOnClickListener(this);

        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true,
                Config.getLocalPwd(), new GestureDrawline.GestureCallBack() {
            public void onGestureCodeInput(String inputCode) {
                //该方法逻辑再设置时已处理,此处不用处理
            }

            // Every branch below ends in finish(), so this screen always closes after a successful
            // check.
            public void checkedSuccess() {

                mGestureContentView.clearDrawlineState(0L);
                if (type == 0) {
                    Intent intent = new Intent(GestureLockVerifyActivity.this, GestureLockEditActivity.class);
                    // The old pattern has been confirmed, so the edit screen starts a fresh
                    // two-draw setup while this screen closes.
                    startActivity(intent);
                } else if (type == 1) {
                    Config.cleanLocalPwd();
                    // GestureLockActivity receives this broadcast and redraws its switch as off.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.GestureSet");
                } else if (type > 1) {
                    // Stores the current time as milliseconds, obtained by parsing CalendarUtils'
                    // current-time string back into a Date and calling getTime().
                    Config.setDestoryTime(CalendarUtils.parseToDate(CalendarUtils.getCurrentTime()).getTime());
                    Config.setIsOpenLock(false);
                    // Type 3 also starts MainActivity and sets the activity flag in Config; type 2
                    // just closes this screen.
                    if (type == 3) {
                        Intent intent = new Intent(GestureLockVerifyActivity.this, MainActivity.class);
                        startActivity(intent);
                        Config.setIsActivtiy(true);
                    }

                }
                finish();
            }

            public void checkedFail() {
                // The screen stays open after a failed check, so the user can draw again.
                mGestureContentView.clearDrawlineState(1300L);
                tv_tip.setText(R.string.gesture_set_pwd_draw_old_fail);
                Animation shake = AnimationUtils.loadAnimation(GestureLockVerifyActivity.this, R.anim.shake);
                tv_tip.startAnimation(shake);
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_forget:
                // The positive button is labelled cancel and has no listener; the negative button
                // signs the user out.
                new CustomDialog.Builder(this)
                        .setTitle(R.string.gesture_set_pwd_forget_title)
                        .setPositiveButton(R.string.dlg_bt_cancel, null)
                        .setNegativeButton(R.string.gesture_set_pwd_forget_login, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the access token, the local password and the open-lock
                                // flag before leaving, so the login screen starts signed out and
                                // with no gesture lock.
                                Config.cleanAccessToken();
                                Config.cleanLocalPwd();
                                Config.setIsOpenLock(false);
                                Intent intent = new Intent(getBaseContext(), AppLoginActivity.class);
                                // CLEAR_TASK takes effect only together with NEW_TASK; combined,
                                // they remove every activity in the task, this one included, so
                                // pressing back on the login screen cannot return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                        }).create().show();
                break;
        }
    }

    /**
     * 物理按键事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press (repeat count 0); held repeats and other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (type == 2) {
                // For type 2 the whole task is sent to the background, and super is not called, so
                // the default back handling that would finish this screen does not run.
                moveTaskToBack(true);
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
