/*
 * Forwards a dialog button click to DialogUtils._lambda$showPaymentNumDialog$13 with a callback, a
 * picker and an item array captured at creation, followed by the dialog and button index. Each
 * lambdaFactory$ call builds a new instance.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$14 implements DialogInterface.OnClickListener {
    private final DialogUtils.CallBack arg$1;
    private final NumberPikerView arg$2;
    private final String[] arg$3;

    /**
     * Here the callback is captured first, ahead of the picker and items, matching the handler's
     * parameter order.
     */
    private DialogUtils$$Lambda$14(DialogUtils.CallBack callBack, NumberPikerView numberPikerView, String[] items) {
        this.arg$1 = callBack;
        this.arg$2 = numberPikerView;
        this.arg$3 = items;
    }

    private static DialogInterface.OnClickListener get$Lambda(DialogUtils.CallBack callBack, NumberPikerView numberPikerView, String[] items) {
        return new DialogUtils$$Lambda$14(callBack, numberPikerView, items);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DialogUtils.CallBack callBack, NumberPikerView numberPikerView, String[] items) {
        return new DialogUtils$$Lambda$14(callBack, numberPikerView, items);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showPaymentNumDialog$13(this.arg$1, this.arg$2, this.arg$3, dialogInterface, which);
    }
}
