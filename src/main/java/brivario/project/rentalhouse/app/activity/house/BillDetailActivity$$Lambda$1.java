/*
 * Connects the bill bottom bar's click callback to the activity. Each bottomClick passes its
 * integer argument unchanged to BillDetailActivity.onBottomClick on the one activity captured at
 * construction. The constructor is private, so instances come only from the two static factories.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.BillBottomView;

final class BillDetailActivity$$Lambda$1 implements BillBottomView.BottomClickListener {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$1(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static BillBottomView.BottomClickListener get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$1(billDetailActivity);
    }

    public static BillBottomView.BottomClickListener lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$1(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void bottomClick(int i) {
        this.activity.onBottomClick(i);
    }
}
