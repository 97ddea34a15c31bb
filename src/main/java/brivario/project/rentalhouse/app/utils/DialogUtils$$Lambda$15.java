/*
 * Forwards a dialog button click to DialogUtils._lambda$showPaymentNumDialog$14, passing only the
 * dialog and the button index.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$15 implements DialogInterface.OnClickListener {
    /**
     * The listener captures nothing, so lambdaFactory$ hands every caller this single shared
     * instance.
     */
    private static final DialogUtils$$Lambda$15 instance = new DialogUtils$$Lambda$15();

    private DialogUtils$$Lambda$15() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils._lambda$showPaymentNumDialog$14(dialogInterface, which);
    }
}
