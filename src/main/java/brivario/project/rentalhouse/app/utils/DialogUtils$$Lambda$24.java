/*
 * Converts a MaterialDialog button press into a call to DialogUtils._lambda$showWhellView$23,
 * handing over a picker, text view, item array and callback captured at creation, then the dialog
 * and the DialogAction pressed. Every lambdaFactory$ call returns a new instance.
 */
package brivario.project.rentalhouse.app.utils;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.NumberPikerView;

final class DialogUtils$$Lambda$24 implements MaterialDialog.SingleButtonCallback {
    private final NumberPikerView arg$1;
    private final TextView arg$2;
    private final String[] arg$3;
    private final DialogUtils.CallBack arg$4;

    /**
     * The captured values are stored as passed and stay fixed, in the handler's parameter order.
     */
    private DialogUtils$$Lambda$24(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        this.arg$1 = numberPikerView;
        this.arg$2 = textView;
        this.arg$3 = items;
        this.arg$4 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$24(numberPikerView, textView, items, callBack);
    }

    public static MaterialDialog.SingleButtonCallback lambdaFactory$(NumberPikerView numberPikerView, TextView textView, String[] items, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$24(numberPikerView, textView, items, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The DialogAction identifies the pressed button, in place of the int index that
        // DialogInterface listeners use.
        DialogUtils._lambda$showWhellView$23(this.arg$1, this.arg$2, this.arg$3, this.arg$4, materialDialog, dialogAction);
    }
}
