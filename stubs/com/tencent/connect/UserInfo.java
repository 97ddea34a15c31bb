// Stand-in for the QQ open SDK (a sign-in/share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/** Reads the QQ user's profile; with no QQ service the request ends cancelled. */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
