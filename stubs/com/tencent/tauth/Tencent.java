// Stand-in for the QQ open SDK (a sign-in/share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/**
 * QQ sign-in and share entry. There is no QQ app to ask, so login and share end as cancelled
 * requests, no session is ever valid and no activity result is QQ's.
 */
public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Answers listener.onCancel(); returns 0 (nothing started). */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }

    /** Answers listener.onCancel(): nothing is shared. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public boolean isSessionValid() {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
    }

    /** No result comes from QQ here: false, listener not called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** No result comes from QQ here: false, listener not called. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
