/*
 * Adapts a MaterialDialog button callback into a call to
 * DialogUtils._lambda$showSettlementDialog$21, passing a callback and a picker captured at
 * creation, plus the dialog and the DialogAction that was pressed.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$22 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;
    private final NumberPikerView arg$2;

    /**
     * Unlike the DialogInterface listeners, this handler receives a DialogAction rather than an
     * int index, and that value identifies which button fired.
     */
    private DialogUtils$$Lambda$22(DialogUtils.CallBack callBack, NumberPikerView numberPikerView) {
        this.arg$1 = callBack;
        this.arg$2 = numberPikerView;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack, NumberPikerView numberPikerView) {
        return new DialogUtils$$Lambda$22(callBack, numberPikerView);
    }

    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack, NumberPikerView numberPikerView) {
        return new DialogUtils$$Lambda$22(callBack, numberPikerView);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showSettlementDialog$21(this.arg$1, this.arg$2, materialDialog, dialogAction);
    }
}
