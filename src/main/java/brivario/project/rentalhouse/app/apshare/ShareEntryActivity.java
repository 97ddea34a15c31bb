/*
 * Receives results returned by the share SDK. onCreate builds the API object and passes it the
 * launching intent, and onNewIntent does the same for any later intent. A response with errCode 0
 * shows a success toast and any other code a failure toast, after which the activity closes.
 */
package brivario.project.rentalhouse.app.apshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;

public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {
    // IAPI 接口对象
    private IAPApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建IAPI 接口对象
        api = APAPIFactory.createZFBApi(getApplicationContext(), "YOUR_ALIPAY_APP_ID", false);
        Intent intent = getIntent();
        api.handleIntent(intent, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the launching
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            default:
                break;
        }
        if (resp.errCode == 0) {
            Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT)
                    .show();
        }
        // The activity closes after every response, whichever outcome it reports.
        finish();
    }

}
