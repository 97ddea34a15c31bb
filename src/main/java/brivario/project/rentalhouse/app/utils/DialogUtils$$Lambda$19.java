/*
 * Handles a plain View click, not a dialog button, by calling
 * DialogUtils._lambda$ShowTypeDialog$18 with the text view, int and callback captured at creation,
 * plus the clicked view.
 */
package brivario.project.rentalhouse.app.utils;

import android.view.View;
import android.widget.TextView;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$19 implements View.OnClickListener {
    private final TextView arg$1;
    private final int arg$2;
    private final DialogUtils.CallBack arg$3;

    /**
     * Each instance fixes its own text view, int and callback, so separate views can share the
     * handler while passing different values.
     */
    private DialogUtils$$Lambda$19(TextView textView, int value, DialogUtils.CallBack callBack) {
        this.arg$1 = textView;
        this.arg$2 = value;
        this.arg$3 = callBack;
    }

    private static View.OnClickListener get$Lambda(TextView textView, int value, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$19(textView, value, callBack);
    }

    public static View.OnClickListener lambdaFactory$(TextView textView, int value, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$19(textView, value, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        DialogUtils._lambda$ShowTypeDialog$18(this.arg$1, this.arg$2, this.arg$3, view);
    }
}
