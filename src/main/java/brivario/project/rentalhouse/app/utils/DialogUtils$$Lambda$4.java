/*
 * Android dialog click listener that keeps only a TextView. On a click, it passes that view, the
 * dialog and the clicked button or item index to DialogUtils._lambda$showTimeDialog$3.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.DialogInterface;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$4 implements DialogInterface.OnClickListener {
    /**
     * Held by reference, so the forwarded method works on the live view.
     */
    private final TextView arg$1;

    private DialogUtils$$Lambda$4(TextView textView) {
        this.arg$1 = textView;
    }

    private static DialogInterface.OnClickListener get$Lambda(TextView textView) {
        return new DialogUtils$$Lambda$4(textView);
    }

    /**
     * Each call returns a new listener; the view is not checked for null.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(TextView textView) {
        return new DialogUtils$$Lambda$4(textView);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        DialogUtils._lambda$showTimeDialog$3(this.arg$1, dialogInterface, i);
    }
}
