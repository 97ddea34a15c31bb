/*
 * Forwards a view click to BillDetailActivity.onCustomDialogClick and passes the clicked View
 * through unchanged. Every factory call creates a new listener bound to the given activity, so
 * separate registrations never share one instance.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$$Lambda$11 implements View.OnClickListener {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$11(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static View.OnClickListener get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$11(billDetailActivity);
    }

    public static View.OnClickListener lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$11(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        this.activity.onCustomDialogClick(view);
    }
}
