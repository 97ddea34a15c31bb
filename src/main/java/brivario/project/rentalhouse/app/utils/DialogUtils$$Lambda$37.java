/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. When a dialog action is
 * clicked, it hands the stored callback, the dialog and the clicked DialogAction to
 * DialogUtils._lambda$showDelOwnerDialog$36.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$37 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$37(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$37(callBack);
    }

    /**
     * Returns a new wrapper each time; the callback is stored as given, with no null check.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$37(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showDelOwnerDialog$36(this.arg$1, materialDialog, dialogAction);
    }
}
