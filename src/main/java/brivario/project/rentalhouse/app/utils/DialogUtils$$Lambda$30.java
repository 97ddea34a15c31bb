/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. A click on a dialog action
 * button passes the stored callback, the dialog and the clicked DialogAction to
 * DialogUtils._lambda$showTipDialog$29.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$30 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$30(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$30(callBack);
    }

    /**
     * Every call yields a separate wrapper; the callback is stored without a null check.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$30(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showTipDialog$29(this.arg$1, materialDialog, dialogAction);
    }
}
