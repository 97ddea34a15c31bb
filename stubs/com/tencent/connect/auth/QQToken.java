// Stand-in for the QQ open SDK (a sign-in/share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.tencent.connect.auth;

/** The app id, open id and access token of a QQ session. */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private String expiresIn;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
