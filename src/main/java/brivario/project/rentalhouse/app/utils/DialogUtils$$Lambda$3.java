/*
 * Android dialog click listener that keeps a TextView and a DialogUtils.CallBack. When the dialog
 * reports a click, it forwards both, the dialog and the int identifying the clicked button or item
 * to DialogUtils._lambda$showDataDialog$2.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$3 implements DialogInterface.OnClickListener {
    /**
     * The TextView is held by reference, so any change made through it reaches the on-screen view.
     */
    private final TextView arg$1;
    private final DialogUtils.CallBack arg$2;

    private DialogUtils$$Lambda$3(TextView textView, DialogUtils.CallBack callBack) {
        this.arg$1 = textView;
        this.arg$2 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(TextView textView, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$3(textView, callBack);
    }

    /**
     * Returns a new listener per call; neither argument is checked for null here.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(TextView textView, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$3(textView, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        // The int i is Android's which value: a button constant or an item index, passed on as is.
        DialogUtils._lambda$showDataDialog$2(this.arg$1, this.arg$2, dialogInterface, i);
    }
}
