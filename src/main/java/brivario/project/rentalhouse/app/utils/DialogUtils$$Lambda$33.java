/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. When a dialog action is
 * clicked, it forwards the stored callback, the dialog and the pressed DialogAction to
 * DialogUtils._lambda$showSureOrCancelDialog$32.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$33 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$33(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$33(callBack);
    }

    /**
     * Builds a new wrapper on every call; the callback is stored with no null check.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$33(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showSureOrCancelDialog$32(this.arg$1, materialDialog, dialogAction);
    }
}
