/*
 * Forwards a dialog button click to DialogUtils._lambda$showImportPhoneFormInfo$16, supplying the
 * callback captured at creation plus the dialog and the button index.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$17 implements DialogInterface.OnClickListener {
    private final DialogUtils.CallBack arg$1;

    /**
     * The listener holds only the callback. A new listener is made on each lambdaFactory$ call, so
     * each instance carries its own callback.
     */
    private DialogUtils$$Lambda$17(DialogUtils.CallBack callBack) {
        this.arg$1 = callBack;
    }

    private static DialogInterface.OnClickListener get$Lambda(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$17(callBack);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$17(callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showImportPhoneFormInfo$16(this.arg$1, dialogInterface, which);
    }
}
