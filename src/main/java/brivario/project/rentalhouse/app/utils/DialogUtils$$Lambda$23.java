/*
 * Forwards a dialog button click to DialogUtils._lambda$showAdvanceDays$22, supplying a callback
 * and a picker captured at creation together with the dialog and the button index.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$23 implements DialogInterface.OnClickListener {
    private final DialogUtils.CallBack arg$1;
    private final NumberPikerView arg$2;

    /**
     * Stores the callback before the picker, which is the order the handler takes them.
     * lambdaFactory$ builds a fresh instance on each call, so each listener keeps its own pair.
     */
    private DialogUtils$$Lambda$23(DialogUtils.CallBack callBack, NumberPikerView numberPikerView) {
        this.arg$1 = callBack;
        this.arg$2 = numberPikerView;
    }

    private static DialogInterface.OnClickListener get$Lambda(DialogUtils.CallBack callBack, NumberPikerView numberPikerView) {
        return new DialogUtils$$Lambda$23(callBack, numberPikerView);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DialogUtils.CallBack callBack, NumberPikerView numberPikerView) {
        return new DialogUtils$$Lambda$23(callBack, numberPikerView);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showAdvanceDays$22(this.arg$1, this.arg$2, dialogInterface, which);
    }
}
