/*
 * Adapts a DialogUtils.CallBack into a MaterialDialog button callback. A dialog action click
 * passes the stored callback, the dialog and the pressed DialogAction to
 * DialogUtils._lambda$showSureOrCancelDialog$33.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$34 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;

    private DialogUtils$$Lambda$34(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$34(callBack);
    }

    /**
     * Each call creates a distinct instance holding the given callback, which is not checked for
     * null.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$34(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showSureOrCancelDialog$33(this.arg$1, materialDialog, dialogAction);
    }
}
