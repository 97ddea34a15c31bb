/*
 * Sets a new local gesture password by having the user draw the same pattern twice. The
 * GestureContentView callback rejects codes shorter than four characters, stores the first valid
 * code and shows it on the LockIndicator, then compares the second draw against it. A match saves
 * the code through Config, sends the GestureSet broadcast so listening screens refresh, and closes
 * the screen. The header's right button appears after the first valid draw and returns the screen
 * to the first-draw step.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureContentView;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureDrawline;
import brivario.project.rentalhouse.app.widgets.gestureLock.LockIndicator;

/**
 * 手势密码修改和设置
 *
 */
public class GestureLockEditActivity extends BaseActivity implements View.OnClickListener {

    private GestureContentView mGestureContentView;
    /**
     * Holds the first valid code until the confirming draw; the reset button does not clear it,
     * and the next valid first draw overwrites it.
     */
    private String mFirstPassword = null;
    private LockIndicator mLockIndicator;
    private TextView tv_tip;
    private FrameLayout fl_gesture_container;

    /**
     * True until the first valid code is accepted; only the header's right button sets it back to
     * true.
     */
    private boolean mIsFirstInput = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_edit);

        initHead();
        setUpViews();
    }

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
        tv_head_middle.setText(R.string.gesture_set_pwd_title);
        btn_head_right.setText(R.string.gesture_set_pwd_clean);
        // Kept hidden until a first valid pattern exists, since there is nothing to reset before
        // then.
        btn_head_right.setVisibility(View.GONE);
    }

    private void setUpViews() {
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        fl_gesture_container = (FrameLayout) findViewById(R.id.fl_gesture_container);

        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, false, "",
                new GestureDrawline.GestureCallBack() {
                    // Every drawn code arrives here. The view is built with false and an empty
                    // string, so all comparing is done in this method and checkedSuccess and
                    // checkedFail are left empty.
                    public void onGestureCodeInput(String inputCode) {
                        if (!isInputPassValidate(inputCode)) {
                            tv_tip.setText(R.string.gesture_set_pwd_draw_error);
                            tv_tip.setTextColor(getResources().getColor(R.color.Red_light));
                            // Returning here skips the update of mIsFirstInput, so a too-short
                            // draw never counts as the first input.
                            mGestureContentView.clearDrawlineState(0L);
                            return;
                        }
                        if (mIsFirstInput) {
                            mFirstPassword = inputCode;
                            // Shows the accepted pattern on the indicator so the user can see what
                            // to repeat.
                            updateCodeList(inputCode);
                            mGestureContentView.clearDrawlineState(0L);
                            btn_head_right.setVisibility(View.VISIBLE);
                            tv_tip.setText(R.string.gesture_set_pwd_draw_angin);
                            tv_tip.setTextColor(getResources().getColor(R.color.GrayLight2));
                        } else {
                            if (inputCode.equals(mFirstPassword)) {
                                Toast.makeText(GestureLockEditActivity.this,
                                        R.string.gesture_set_pwd_succes,
                                        Toast.LENGTH_SHORT).show();
                                mGestureContentView.clearDrawlineState(0L);
                                // The password is saved only after the second draw matches; the
                                // broadcast then lets GestureLockActivity rerun checkLock and show
                                // the switch on.
                                Config.setLocalPwd(inputCode);
                                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.GestureSet");
                                finish();
                            } else {

                                tv_tip.setText(R.string.gesture_set_pwd_draw_ohter);
                                tv_tip.setTextColor(getResources().getColor(R.color.Red_light));
                                Animation shake = AnimationUtils.loadAnimation(GestureLockEditActivity.this, R.anim.shake);
                                tv_tip.startAnimation(shake);

                                mGestureContentView.clearDrawlineState(1300L);
                            }
                        }

                        // Runs after every valid draw, including a mismatch, so a wrong second
                        // draw is followed by further comparisons against mFirstPassword rather
                        // than a new first step.
                        mIsFirstInput = false;
                    }

                    public void checkedSuccess() {
                    }

                    public void checkedFail() {
                    }
                });

        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(fl_gesture_container);
        // Starts the indicator with an empty path so no pattern is shown before the first draw.
        updateCodeList("");
    }

    // 更新指示器
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                // Restarts the two-draw sequence by clearing the indicator and restoring the
                // first-draw tip; the next valid draw replaces mFirstPassword.
                mIsFirstInput = true;
                updateCodeList("");
                tv_tip.setText(getString(R.string.gesture_set_pwd_draw));
                break;
            default:
                break;
        }
    }


    private boolean isInputPassValidate(String inputPassword) {
        // Accepts only non-empty codes of at least four characters: a three-character code fails,
        // a four-character one passes.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }

}
