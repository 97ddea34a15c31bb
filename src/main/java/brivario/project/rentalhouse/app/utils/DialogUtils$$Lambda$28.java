/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. On a dialog action click,
 * it forwards the stored callback, the dialog and the clicked DialogAction to
 * DialogUtils._lambda$showDelDialog$27.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$28 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$28(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$28(callBack);
    }

    /**
     * Each call wraps the given callback in a new instance; no null check is made here.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$28(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showDelDialog$27(this.arg$1, materialDialog, dialogAction);
    }
}
