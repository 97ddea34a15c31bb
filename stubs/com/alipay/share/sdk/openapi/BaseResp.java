// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

/** Alipay's answer to a share; errCode 0 is success. */
public class BaseResp {
    /** The code of a share the user cancelled. */
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
}
