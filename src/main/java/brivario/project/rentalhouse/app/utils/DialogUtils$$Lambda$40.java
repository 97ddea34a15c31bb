/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. When a dialog action is
 * clicked, it forwards the stored callback, the dialog and the pressed DialogAction to
 * DialogUtils._lambda$showDelABookDialog$39.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$40 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$40(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$40(callBack);
    }

    /**
     * Each call yields a fresh instance; the callback is kept exactly as passed, including null.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$40(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showDelABookDialog$39(this.arg$1, materialDialog, dialogAction);
    }
}
