/*
 * Adapts a DialogUtils.CallBack into a DialogInterface.OnClickListener. create wraps the callback
 * in a new instance, and each button click forwards that callback, the dialog and the button index
 * to DialogUtils._lambda$showYMDialog$8.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

/**
 * 点击事件的回调
 */
final class CallBackClickListener implements DialogInterface.OnClickListener {

    /**
     * Set once in the constructor and passed unchanged on every click, so a null given to create
     * is forwarded as is.
     */
    private final DialogUtils.CallBack callBack;

    //私有的构造函数,传递进来的是CallBack回调
    private CallBackClickListener(DialogUtils.CallBack callBack) {
        this.callBack = callBack;
    }

    private static DialogInterface.OnClickListener createListener(DialogUtils.CallBack callBack) {
        return new CallBackClickListener(callBack);
    }

    /**
     * 创建外界使用 的数据传递结构
     *
     * @param callBack 回调
     * @return 监听
     */
    public static DialogInterface.OnClickListener create(DialogUtils.CallBack callBack) {
        return new CallBackClickListener(callBack);
    }

    /**
     * 响应函数
     *
     * @param dialog 绑定的dialog
     * @param which  点击的按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogUtils._lambda$showYMDialog$8(callBack, dialog, which);
    }
}
