// Stand-in for the QQ open SDK (a sign-in/share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.tencent.tauth;

/** Told how a QQ request ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
