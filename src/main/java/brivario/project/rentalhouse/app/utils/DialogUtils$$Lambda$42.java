/*
 * MaterialDialog button callback that keeps a DialogUtils.CallBack and one NumberPicker. On a
 * dialog action click, it passes both, the dialog and the clicked DialogAction to
 * DialogUtils._lambda$showLeaseGroupDateDialog$41.
 */
package brivario.project.rentalhouse.app.utils;

import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$42 implements MaterialDialog.SingleButtonCallback {
    private final DialogUtils.CallBack arg$1;
    /**
     * Stored as the widget itself, so its value is whatever the picker shows when the button is
     * pressed, not when the factory ran.
     */
    private final NumberPicker arg$2;

    private DialogUtils$$Lambda$42(DialogUtils.CallBack callBack, NumberPicker numberPicker) {
        this.arg$1 = callBack;
        this.arg$2 = numberPicker;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(DialogUtils.CallBack callBack, NumberPicker numberPicker) {
        return new DialogUtils$$Lambda$42(callBack, numberPicker);
    }

    /**
     * A new instance is returned per call; neither argument is checked for null.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(DialogUtils.CallBack callBack, NumberPicker numberPicker) {
        return new DialogUtils$$Lambda$42(callBack, numberPicker);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        DialogUtils._lambda$showLeaseGroupDateDialog$41(this.arg$1, this.arg$2, materialDialog, dialogAction);
    }
}
