/*
 * Relays a dialog button click to DialogUtils._lambda$showImportPhoneFormInfo$17 with a callback
 * and an int captured at creation, followed by the dialog and the button index.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$18 implements DialogInterface.OnClickListener {
    private final DialogUtils.CallBack arg$1;
    private final int arg$2;

    /**
     * The int is stored as given. It is separate from the which index the dialog supplies on
     * click, and both values reach the handler.
     */
    private DialogUtils$$Lambda$18(DialogUtils.CallBack callBack, int value) {
        this.arg$1 = callBack;
        this.arg$2 = value;
    }

    private static DialogInterface.OnClickListener get$Lambda(DialogUtils.CallBack callBack, int value) {
        return new DialogUtils$$Lambda$18(callBack, value);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(DialogUtils.CallBack callBack, int value) {
        return new DialogUtils$$Lambda$18(callBack, value);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showImportPhoneFormInfo$17(this.arg$1, this.arg$2, dialogInterface, which);
    }
}
