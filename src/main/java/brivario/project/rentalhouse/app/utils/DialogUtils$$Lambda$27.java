/*
 * Turns an item click in a BaseQuickAdapter list into a call to
 * DialogUtils._lambda$showKeyValueSelect$26. The call carries the BaseCheckAdapter captured at
 * creation along with the clicked adapter, view and position.
 */
package brivario.project.rentalhouse.app.utils;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;

final class DialogUtils$$Lambda$27 implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Set by the factory; it can be a different object from the adapter that reports the click,
     * and both are forwarded.
     */
    private final BaseCheckAdapter arg$1;

    private DialogUtils$$Lambda$27(BaseCheckAdapter baseCheckAdapter) {
        this.arg$1 = baseCheckAdapter;
    }

    private static BaseQuickAdapter.OnItemClickListener get$Lambda(BaseCheckAdapter baseCheckAdapter) {
        return new DialogUtils$$Lambda$27(baseCheckAdapter);
    }

    public static BaseQuickAdapter.OnItemClickListener lambdaFactory$(BaseCheckAdapter baseCheckAdapter) {
        return new DialogUtils$$Lambda$27(baseCheckAdapter);
    }

    @Override
    @LambdaForm$Hidden
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The int i is the clicked position the adapter reports, passed on unchanged.
        DialogUtils._lambda$showKeyValueSelect$26(this.arg$1, baseQuickAdapter, view, i);
    }
}
