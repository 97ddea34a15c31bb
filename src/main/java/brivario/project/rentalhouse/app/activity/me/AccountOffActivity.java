/*
 * Shows an account-deletion screen whose confirm button stays dimmed and disabled until a
 * 10-second countdown ends. Tapping it then opens a dialog that only accepts the exact text
 * DELETE. A correct entry sends the deletion request on a background thread. On success it clears
 * the stored access token and restarts at the login screen; otherwise it hands the response to the
 * base error handler.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_account_off)
public class AccountOffActivity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_off)
    TextView tv_off;

    int countDown = 10;// 账号注销需要倒计时10秒

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_off);
        // Injection must run before initView, because it fills tv_off and wires the @Event click
        // handler.
        x.view().inject(this);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        super.initHead();
        tv_head_middle.setText("注销帐号");
    }

    void initView() {
        tv_off.setEnabled(false);
        // An alpha of 100 out of 255 dims the background to show the button is disabled. onFinish
        // restores it to 255.
        tv_off.getBackground().setAlpha(100);
        countDownStart();
    }

    @Event({R.id.ig_head_left, R.id.tv_head_right, R.id.tv_off})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_off:
                EditText editText = new EditText(this);
                // autoDismiss(false) keeps the dialog open after confirm, so a wrong entry can be
                // retyped; it closes on a correct entry or the negative button.
                new MaterialDialog.Builder(this)
                        .title("注销帐号")
                        .content("输入大写DELETE再次确认")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("", null, (dialog, input) -> {
                            String type = input.toString();
                            // The comparison is case-sensitive, so "delete" or "Delete" is
                            // rejected with a toast and the dialog stays open.
                            if (type.equals("DELETE")) {
                                dialog.dismiss();
                                accountOff();
                            } else {
                                Tools.Toast_S("帐号注销失败，DELETE输入错误");
                            }
                        })
                        .onNegative((dialog, which) -> {
                            dialog.dismiss();
                        }).autoDismiss(false)
                        .positiveText(R.string.btg_global_confirm)
                        .negativeText(R.string.dlg_bt_cancel)
                        .show();
                break;
            // The back icon and the right header view both fall through here and just close the
            // screen.
            default:
                finish();
                break;
        }
    }

    /**
     * 注销账号
     */
    private void accountOff() {
        showProcessDialog(null);
        // The network call runs off the main thread, and runOnUiThread brings the result back so
        // views and toasts are touched only on the UI thread.
        new Thread(() -> {
            AppApi.AppApiResponse r = SetApi.accountOff();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(r.resultCode)) {
                    Tools.Toast_S("注销成功");
                    Config.cleanAccessToken();
                    Intent intent = new Intent(AccountOffActivity.this, AppLoginActivity.class);
                    // CLEAR_TASK with NEW_TASK clears the existing task, so Back cannot return to
                    // this screen after the token is gone.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    handleError(r);
                }
                // Runs on both success and failure, so the progress dialog never stays up.
                closeProcessDialog();
            });
        }).start();
    }

    private void countDownStart() {
        // The timer runs for 10 × 1000 = 10000 ms and ticks about once a second.
        timer = new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time, so 9400 ms shows as 9.
                tv_off.setText("我已清楚风险，确定继续注销帐号(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tv_off.setEnabled(true);
                tv_off.getBackground().setAlpha(255);
                tv_off.setText("我已清楚风险，确定继续注销帐号");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Cancelling stops onTick and onFinish from touching tv_off after the activity is
            // destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }
}
