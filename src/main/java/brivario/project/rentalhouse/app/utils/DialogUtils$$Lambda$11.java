/*
 * Forwards a dialog button click to DialogUtils._lambda$showFloorDialog$10 along with seven values
 * captured at creation: a picker, a Context, a text view, three item arrays and a callback.
 * lambdaFactory$ builds a new instance on each call, so each listener keeps its own captured
 * state.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$11 implements DialogInterface.OnClickListener {
    private final NumberPikerView arg$1;
    private final Context arg$2;
    private final TextView arg$3;
    private final String[] arg$4;
    private final String[] arg$5;
    private final String[] arg$6;
    private final DialogUtils.CallBack arg$7;

    /**
     * Field order mirrors the handler's parameter order. The three String[] arrays share one type,
     * so reordering them here would compile yet hand the handler mismatched lists.
     */
    private DialogUtils$$Lambda$11(NumberPikerView numberPikerView, Context context, TextView textView, String[] firstItems, String[] secondItems, String[] thirdItems, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = context;
        this.arg$3 = textView;
        this.arg$4 = firstItems;
        this.arg$5 = secondItems;
        this.arg$6 = thirdItems;
        this.arg$7 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(NumberPikerView numberPikerView, Context context, TextView textView, String[] firstItems, String[] secondItems, String[] thirdItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$11(numberPikerView, context, textView, firstItems, secondItems, thirdItems, callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NumberPikerView numberPikerView, Context context, TextView textView, String[] firstItems, String[] secondItems, String[] thirdItems, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$11(numberPikerView, context, textView, firstItems, secondItems, thirdItems, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog and the clicked button index are appended after the seven captured values.
        DialogUtils._lambda$showFloorDialog$10(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, dialogInterface, which);
    }
}
