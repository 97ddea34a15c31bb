/*
 * Bridges the evaluation dialog's item-click callback, viweOnclick, to
 * BillDetailActivity.onItemViewClick and passes the clicked View as is. The activity reference is
 * final and set once in the private constructor, so one listener always targets the same activity.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.dialog.ApkEvaluateDialog;

final class BillDetailActivity$$Lambda$4 implements ApkEvaluateDialog.ItemViewClick {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$4(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static ApkEvaluateDialog.ItemViewClick get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$4(billDetailActivity);
    }

    public static ApkEvaluateDialog.ItemViewClick lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$4(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void viweOnclick(View view) {
        this.activity.onItemViewClick(view);
    }
}
