/*
 * Bridges a dialog button click to DialogUtils._lambda$showHouseFloorDialog$9, carrying the
 * picker, target text view, two item arrays and callback captured when the listener was built.
 * Each call to lambdaFactory$ makes a fresh instance that holds its own captured values, and those
 * values stay fixed for the listener's life.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$10 implements DialogInterface.OnClickListener {
    private final NumberPikerView arg$1;
    private final TextView arg$2;
    private final String[] arg$3;
    private final String[] arg$4;
    private final DialogUtils.CallBack arg$5;

    /**
     * Stores the captured values in the order the static handler takes them. Swapping the two
     * String[] arguments would still compile but would feed the wrong item list to the handler.
     */
    private DialogUtils$$Lambda$10(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = textView;
        this.arg$3 = firstItems;
        this.arg$4 = secondItems;
        this.arg$5 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$10(numberPikerView, textView, firstItems, secondItems, callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NumberPikerView numberPikerView, TextView textView, String[] firstItems, String[] secondItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$10(numberPikerView, textView, firstItems, secondItems, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showHouseFloorDialog$9(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, dialogInterface, which);
    }
}
