/*
 * Runs the static BillDetailActivity.onActivityResultTask as a Runnable. It captures no state, so
 * a single instance is created when the class loads and lambdaFactory$ always returns it.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$$Lambda$12 implements Runnable {
    private static final BillDetailActivity$$Lambda$12 instance = new BillDetailActivity$$Lambda$12();

    private BillDetailActivity$$Lambda$12() {
    }

    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        BillDetailActivity.onActivityResultTask();
    }
}
