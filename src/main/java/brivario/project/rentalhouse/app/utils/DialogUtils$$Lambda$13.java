/*
 * Routes a dialog button click to DialogUtils._lambda$showPaymentNumDialog$12, handing over a
 * picker, a text view, two item arrays and a callback captured at construction. Each
 * lambdaFactory$ call returns a fresh instance.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$13 implements DialogInterface.OnClickListener {
    private final NumberPikerView arg$1;
    private final TextView arg$2;
    private final String[] arg$3;
    private final String[] arg$4;
    private final DialogUtils.CallBack arg$5;

    /**
     * Keeps the captured arguments in final fields, in the same order the handler takes them, so
     * the two arrays must not be swapped.
     */
    private DialogUtils$$Lambda$13(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = textView;
        this.arg$3 = firstItems;
        this.arg$4 = secondItems;
        this.arg$5 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$13(numberPikerView, textView, firstItems, secondItems, callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$13(numberPikerView, textView, firstItems, secondItems, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog and button index are passed last, after the captured values.
        DialogUtils._lambda$showPaymentNumDialog$12(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, dialogInterface, which);
    }
}
