// Stand-in for the app maker's gallery picker module (com.fangliju.enterprise.gallerypick) as this app calls it; written from the callers.
package com.fangliju.enterprise.gallerypick.inter;

import java.util.List;

/** Told how a pick or camera shot went: onStart, then onSuccess, onCancel or onError, then onFinish. */
public interface IHandlerCallBack {
    void onStart();

    void onSuccess(List<String> photoList);

    void onCancel();

    void onFinish();

    void onError();
}
