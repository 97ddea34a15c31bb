/*
 * Forwards a dialog button click to DialogUtils._lambda$showToAccountDialog$19, passing the
 * callback captured at creation along with the dialog and the button index.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$20 implements DialogInterface.OnClickListener {
    private final DialogUtils.CallBack arg$1;

    /**
     * Keeps only the callback. lambdaFactory$ builds a new instance for each call, so each
     * listener carries its own callback.
     */
    private DialogUtils$$Lambda$20(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$20(callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$20(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showToAccountDialog$19(this.arg$1, dialogInterface, which);
    }
}
