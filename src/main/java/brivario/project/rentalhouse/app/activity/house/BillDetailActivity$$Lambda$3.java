/*
 * Routes the bill-send pop-up's click callback to BillDetailActivity.onSendClick. The integer
 * argument is forwarded without any check or mapping, so whatever value the pop-up reports reaches
 * the activity. Instances can only be built through the static factories.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.BillSendPopup;

final class BillDetailActivity$$Lambda$3 implements BillSendPopup.SendClickListener {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$3(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static BillSendPopup.SendClickListener get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$3(billDetailActivity);
    }

    public static BillSendPopup.SendClickListener lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$3(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void sendClick(int i) {
        this.activity.onSendClick(i);
    }
}
