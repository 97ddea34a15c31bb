/*
 * Wraps BillDetailActivity.sentBillTask as a Runnable, so that method can be handed to anything
 * that accepts a Runnable. The activity is fixed at construction, and each factory call returns a
 * new wrapper rather than a shared one.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$$Lambda$10 implements Runnable {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$10(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static Runnable get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$10(billDetailActivity);
    }

    public static Runnable lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$10(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.activity.sentBillTask();
    }
}
