/*
 * Supplies sendWJZCjTask of a captured BillDetailActivity as a Runnable. Apart from the activity
 * it carries no data of its own, and run does nothing beyond invoking that method once per
 * execution.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$$Lambda$8 implements Runnable {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$8(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static Runnable get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$8(billDetailActivity);
    }

    public static Runnable lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$8(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.activity.sendWJZCjTask();
    }
}
