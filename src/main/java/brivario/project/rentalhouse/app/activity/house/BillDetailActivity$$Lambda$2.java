/*
 * Connects the bill pop-up view's click callback to the activity, with viewClick passing its
 * integer argument straight to BillDetailActivity.onPopViewClick. The listener holds a final
 * reference to the activity, so the activity stays reachable for as long as the listener does.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.popupWindow.BillBasePopView;

final class BillDetailActivity$$Lambda$2 implements BillBasePopView.ViewClickListener {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$2(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static BillBasePopView.ViewClickListener get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$2(billDetailActivity);
    }

    public static BillBasePopView.ViewClickListener lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$2(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void viewClick(int i) {
        this.activity.onPopViewClick(i);
    }
}
