/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. A dialog action click
 * forwards the stored callback, the dialog and the clicked DialogAction to
 * DialogUtils._lambda$showDelOwnerBillDialog$38.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$39 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$39(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$39(callBack);
    }

    /**
     * Creates a new wrapper on each call, storing the callback with no null check.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$39(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showDelOwnerBillDialog$38(this.arg$1, materialDialog, dialogAction);
    }
}
