/*
 * Passes a dialog button click on to DialogUtils._lambda$showToAccountDialog$20 with a picker,
 * text view, item array and callback captured at creation. This handler is separate from the
 * showToAccountDialog handler that the $20 listener reaches.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$21 implements DialogInterface.OnClickListener {
    private final NumberPikerView arg$1;
    private final TextView arg$2;
    private final String[] arg$3;
    private final DialogUtils.CallBack arg$4;

    /**
     * Fields keep the handler's parameter order: picker, text view, items, then callback.
     */
    private DialogUtils$$Lambda$21(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = textView;
        this.arg$3 = items;
        this.arg$4 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$21(numberPikerView, textView, items, callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$21(numberPikerView, textView, items, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        // The dialog and button index come after the captured values.
        DialogUtils._lambda$showToAccountDialog$20(this.arg$1, this.arg$2, this.arg$3, this.arg$4, dialogInterface, which);
    }
}
