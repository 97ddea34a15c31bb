/*
 * Android dialog click listener that keeps a TextView and a DialogUtils.CallBack. On a click, it
 * forwards both, the dialog and the int naming the clicked button or item to
 * DialogUtils._lambda$showTimeDialog$4.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$5 implements DialogInterface.OnClickListener {
    /**
     * The view is held by reference, so updates made through it show on screen.
     */
    private final TextView arg$1;
    private final DialogUtils.CallBack arg$2;

    private DialogUtils$$Lambda$5(TextView textView, DialogUtils.CallBack callBack) {
        this.arg$1 = textView;
        this.arg$2 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(TextView textView, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$5(textView, callBack);
    }

    /**
     * Every call yields a new listener; the arguments go in without null checks.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(TextView textView, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$5(textView, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        // The order is view, then callback, then the dialog and Android's which value, passed
        // unchanged.
        DialogUtils._lambda$showTimeDialog$4(this.arg$1, this.arg$2, dialogInterface, i);
    }
}
