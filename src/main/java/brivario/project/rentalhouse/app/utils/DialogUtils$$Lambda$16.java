/*
 * Passes a dialog button click on to DialogUtils._lambda$showSingleDialog$15, together with a
 * picker, a text view, one item array and a callback captured when the listener was created. Each
 * lambdaFactory$ call makes a new instance.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$16 implements DialogInterface.OnClickListener {
    private final NumberPikerView arg$1;
    private final TextView arg$2;
    private final String[] arg$3;
    private final DialogUtils.CallBack arg$4;

    /**
     * The four captured values are kept in final fields in the handler's parameter order.
     */
    private DialogUtils$$Lambda$16(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = textView;
        this.arg$3 = items;
        this.arg$4 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$16(numberPikerView, textView, items, callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$16(numberPikerView, textView, items, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        // Captured values are followed by the clicked dialog and its button index.
        DialogUtils._lambda$showSingleDialog$15(this.arg$1, this.arg$2, this.arg$3, this.arg$4, dialogInterface, which);
    }
}
