/*
 * Exposes BillDetailActivity.billToAccountTask as a Runnable tied to the activity passed to a
 * factory. A new wrapper is made on every factory call, and run forwards to the method with no
 * arguments.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$$Lambda$9 implements Runnable {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$9(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static Runnable get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$9(billDetailActivity);
    }

    public static Runnable lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$9(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.activity.billToAccountTask();
    }
}
