package brivario.project.rentalhouse.app.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

import brivario.project.rentalhouse.app.common.Config;

/**
 * Countdown of the "get verification code" button. While it runs the button is disabled and shows
 * the seconds left; the time left is kept in Config.verifyTime under the caller's key, so a screen
 * opened again resumes the countdown from there. At the end the button is enabled again and the
 * key is set to 0.
 */
public class VerifyCountDown extends CountDownTimer {

    private final TextView button;
    private final int key;

    /**
     * @param millisInFuture    length of the countdown in milliseconds
     * @param countDownInterval tick interval in milliseconds
     * @param button            the button that asks for a code
     * @param key               slot in Config.verifyTime
     */
    public VerifyCountDown(long millisInFuture, long countDownInterval, TextView button, int key) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.key = key;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Config.verifyTime.put(key, (int) millisUntilFinished);
        button.setEnabled(false);
        button.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        Config.verifyTime.put(key, 0);
        button.setEnabled(true);
        button.setText("重新获取验证码");
    }
}
