/*
 * Wraps a BaseCheckAdapter and a DialogUtils.CallBack into a MaterialDialog button callback. When
 * a dialog action button is clicked, it passes both captured values, the dialog and the clicked
 * DialogAction to DialogUtils._lambda$showKeyValueSelect$25. The two final fields are its only
 * state, and they are set once at construction.
 */
package brivario.project.rentalhouse.app.utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;

final class DialogUtils$$Lambda$26 implements MaterialDialog.SingleButtonCallback {
    /**
     * The adapter is held as a reference, not copied, so the forwarded method sees its state at
     * click time.
     */
    private final BaseCheckAdapter arg$1;
    private final DialogUtils.CallBack arg$2;

    private DialogUtils$$Lambda$26(BaseCheckAdapter baseCheckAdapter, DialogUtils.CallBack callBack) {
        this.arg$1 = baseCheckAdapter;
        this.arg$2 = callBack;
    }

    private static MaterialDialog.SingleButtonCallback get$Lambda(BaseCheckAdapter baseCheckAdapter, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$26(baseCheckAdapter, callBack);
    }

    /**
     * Each call builds a fresh instance; nothing is cached between calls.
     */
    public static MaterialDialog.SingleButtonCallback lambdaFactory$(BaseCheckAdapter baseCheckAdapter, DialogUtils.CallBack callBack) {
        return new DialogUtils$$Lambda$26(baseCheckAdapter, callBack);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Arguments keep the factory's order: adapter first, then callback.
        DialogUtils._lambda$showKeyValueSelect$25(this.arg$1, this.arg$2, materialDialog, dialogAction);
    }
}
