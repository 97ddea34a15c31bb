/*
 * Turns a dialog button click into a call to DialogUtils._lambda$showHouseTypeDialog$11, supplying
 * the picker, text view, three item arrays and callback captured when lambdaFactory$ built it.
 * Every factory call yields a distinct instance, and its final fields cannot change afterward.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$12 implements DialogInterface.OnClickListener {
    private final NumberPikerView arg$1;
    private final TextView arg$2;
    private final String[] arg$3;
    private final String[] arg$4;
    private final String[] arg$5;
    private final DialogUtils.CallBack arg$6;

    /**
     * Arguments are stored unchanged. The three arrays must keep their first, second, third order
     * because the handler receives them by position.
     */
    private DialogUtils$$Lambda$12(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, String[] thirdItems, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = textView;
        this.arg$3 = firstItems;
        this.arg$4 = secondItems;
        this.arg$5 = thirdItems;
        this.arg$6 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, String[] thirdItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$12(numberPikerView, textView, firstItems, secondItems, thirdItems, callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, String[] thirdItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$12(numberPikerView, textView, firstItems, secondItems, thirdItems, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        // Captured values come first, then the clicked dialog and the button index it reports.
        DialogUtils._lambda$showHouseTypeDialog$11(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, dialogInterface, which);
    }
}
