package brivario.project.rentalhouse.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import brivario.project.rentalhouse.app.common.Constants;

/**
 * Entry point for WeChat results. An authorization (login or account binding) passes its code on
 * with the GetWxCode broadcast; a share shows a toast, and a share started from the web plugin
 * (from_type 1) also announces the return to the app with WXReturnApp. The activity closes after
 * any result.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 1 while a share from the web plugin is running, otherwise 0. */
    public static int from_type = 0;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent(Constants.GET_WX_CODE);
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
                manager.sendBroadcast(intent);
            } else {
                Toast.makeText(this, "微信授权失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功" : "分享失败",
                    Toast.LENGTH_SHORT).show();
            if (from_type == 1) {
                manager.sendBroadcast(new Intent(Constants.WX_RETURN_APP));
            }
        }
        from_type = 0;
        finish();
    }
}
