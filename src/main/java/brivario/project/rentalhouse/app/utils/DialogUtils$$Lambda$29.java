/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. A dialog action click
 * forwards the stored callback, the dialog and the DialogAction naming the pressed button to
 * DialogUtils._lambda$showTipDialog$28.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$29 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$29(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$29(callBack);
    }

    /**
     * Each call builds a new wrapper around the given callback, with no null check.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$29(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showTipDialog$28(this.arg$1, materialDialog, dialogAction);
    }
}
