/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. A dialog action click sends
 * the stored callback, the dialog and the clicked DialogAction to
 * DialogUtils._lambda$showTipDialogNotOutside$30.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$31 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$31(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$31(callBack);
    }

    /**
     * A new instance is made on each call, and the callback is not checked for null.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$31(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showTipDialogNotOutside$30(this.arg$1, materialDialog, dialogAction);
    }
}
