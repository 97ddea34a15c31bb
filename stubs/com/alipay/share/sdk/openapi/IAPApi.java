// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

import android.content.Intent;

/** Talks to the Alipay app. */
public interface IAPApi {
    /** Reads Alipay's answer from intent and hands it to handler. */
    boolean handleIntent(Intent intent, IAPAPIEventHandler handler);

    /** Hands req to the Alipay app; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
