/*
 * Binds the user's Alipay account in three blocking steps: it fetches an auth string from the
 * server, runs the Alipay SDK's AuthTask with it, then sends the returned auth_code and user_id
 * back to the server. Each blocking call runs on its own thread and hands its result to the UI
 * thread through runOnUiThread, where the progress dialog is closed and a failed response goes to
 * handleError. A successful bind sends a broadcast and finishes the screen, and the header's right
 * button cancels.
 */
package brivario.project.rentalhouse.app.activity.me.onlineRent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alipay.sdk.app.AuthTask;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class BindAlipayActivity extends BaseFragmentActivity {

    Button btn_get_alipay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The left header area is hidden, so the screen is left through the right header button or
        // the system back key.
        ll_head_left.setVisibility(View.INVISIBLE);
        tv_head_middle.setText("设置支付宝账号");
        btn_head_right.setText("取消");
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        btn_get_alipay = (Button) findViewById(R.id.btn_get_alipay);
        btn_get_alipay.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves both the bind button and the header's right button, told apart by view
     * id.
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_get_alipay:
                getAlipayAuthInfo();
                break;
            case R.id.btn_head_right:
                finish();
                break;
        }
    };

    /**
     * The dialog shown here is closed on the UI thread before the response is checked, on success
     * and failure alike.
     */
    private void getAlipayAuthInfo() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.getAlipayAuthInfo();
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    // The string handed to the SDK is the "AuthStr" value of the response's JSON
                    // content.
                    String authInfo = AppUtils.getStrByJson(response.content, "AuthStr");
                    getAuthTask(authInfo);
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private String authStr;

    private void getAuthTask(final String authInfo) {
        // authV2 blocks while the Alipay flow runs, so it stays off the UI thread and only
        // checkAuth is posted back.
        Runnable authRunnable = () -> {
            // 构造AuthTask 对象
            AuthTask authTask = new AuthTask(BindAlipayActivity.this);
            // 调用授权接口，获取授权结果
            Map<String, String> result = authTask.authV2(authInfo, true);

            runOnUiThread(() -> checkAuth(result));
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
    /**
     * The map comes from the SDK, and its "result" entry is an ampersand-joined string that
     * bindAliPay parses.
     */
    private void checkAuth(Map<String,String> result) {
        //code为9000表示调用成功
        String code = result.get("resultStatus");
        if (code.equals("9000")) {
            bindAliPay(result.get("result"));
        } else {
            Tools.Toast_S("授权失败");
        }
    }
    private void bindAliPay(String result) {
        showProcessDialog(null);

        // For example, "success=true&auth_code=abc&user_id=123" gives auth_code "abc" and user_id
        // "123". Both are read on the UI thread before the worker starts, and a key that is absent
        // gives null.
        Map<String, String> map = getCodeMap(result);
        String auth_code = map.get("auth_code");
        String user_id = map.get("user_id");

        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.bindAlipay(auth_code, user_id);
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    Tools.Toast_S("授权成功");
                    // The broadcast is sent before finish, so it goes out while the activity is
                    // still alive.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BindAlipay");
                    finish();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }
    /**
     * Splits on & into pairs and each pair on =. A later duplicate key overwrites an earlier one,
     * and for "a=b=c" only "b" is stored, because item[1] is taken.
     */
    private Map<String, String> getCodeMap(String result) {
        Map<String, String> map = new HashMap<>();
        String[] strs = result.split("&");
        for (String str : strs) {
            String[] item = str.split("=");
            map.put(item[0], item[1]);
        }
        return map;
    }
}
