/*
 * MaterialDialog button callback that keeps a DialogUtils.CallBack and three NumberPicker widgets.
 * On a dialog action click, it forwards all four, plus the dialog and the clicked DialogAction, to
 * DialogUtils._lambda$showRemindTimeDialog$40. The pickers are stored as references, not as their
 * current numbers, so any value taken from them reflects what the user set before clicking.
 */
package brivario.project.rentalhouse.app.utils;

import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$41 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;
    /**
     * The three pickers keep the factory's parameter order: arg$2 is the first picker passed,
     * arg$4 the last.
     */
    private final NumberPicker arg$2;
    private final NumberPicker arg$3;
    private final NumberPicker arg$4;

    private DialogUtils$$Lambda$41(DialogUtils.CallBack callBack, NumberPicker numberPicker, NumberPicker numberPicker2, NumberPicker numberPicker3) {
        this.arg$1 = callBack;
        this.arg$2 = numberPicker;
        this.arg$3 = numberPicker2;
        this.arg$4 = numberPicker3;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack, NumberPicker numberPicker, NumberPicker numberPicker2, NumberPicker numberPicker3) {
        return new DialogUtils$$Lambda$41(callBack, numberPicker, numberPicker2, numberPicker3);
    }

    /**
     * Argument order matters: swapping two pickers here would hand the forwarded method each
     * other's widgets without any error.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack, NumberPicker numberPicker, NumberPicker numberPicker2, NumberPicker numberPicker3) {
        return new DialogUtils$$Lambda$41(callBack, numberPicker, numberPicker2, numberPicker3);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Forwards callback, then pickers in the order stored, then dialog and action.
        DialogUtils._lambda$showRemindTimeDialog$40(this.arg$1, this.arg$2, this.arg$3, this.arg$4, materialDialog, dialogAction);
    }
}
