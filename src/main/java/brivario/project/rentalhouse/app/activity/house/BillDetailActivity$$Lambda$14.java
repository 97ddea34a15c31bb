/*
 * Packages BillDetailActivity.runAfterLoad as a Runnable bound to one activity instance. Each
 * factory call allocates a fresh wrapper, and running it simply invokes that method on the
 * captured activity with no arguments.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$$Lambda$14 implements Runnable {
    private final BillDetailActivity activity;

    private BillDetailActivity$$Lambda$14(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    private static Runnable get$Lambda(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$14(billDetailActivity);
    }

    public static Runnable lambdaFactory$(BillDetailActivity billDetailActivity) {
        return new BillDetailActivity$$Lambda$14(billDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.activity.runAfterLoad();
    }
}
