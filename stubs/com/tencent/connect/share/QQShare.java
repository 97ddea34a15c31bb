// Stand-in for the QQ open SDK (a sign-in/share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.tencent.connect.share;

/** Keys and values of the Bundle that Tencent.shareToQQ takes. */
public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    public static final String SHARE_TO_QQ_EXT_INT = "extInt";

    /** Share types: a web page, or a local picture. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;

    /** SHARE_TO_QQ_EXT_INT flag: also open the QQ Zone share. */
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
}
