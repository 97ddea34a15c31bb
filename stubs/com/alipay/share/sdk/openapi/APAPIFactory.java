// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/** Makes the IAPApi. No Alipay app is there: no request can be sent, any answer reads cancelled. */
public class APAPIFactory {
    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new IAPApi() {
            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = BaseResp.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
