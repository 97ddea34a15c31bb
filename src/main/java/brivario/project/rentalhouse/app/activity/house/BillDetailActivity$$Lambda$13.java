/*
 * Defers handling of an API response. The activity and the AppApiResponse are captured together at
 * construction, and run later passes that same response object to
 * BillDetailActivity.runAfterResponse. Only the reference is stored, so run sees whatever state
 * the response holds when it executes.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.appapi.AppApi;

final class BillDetailActivity$$Lambda$13 implements Runnable {
    private final BillDetailActivity activity;
    private final AppApi.AppApiResponse response;

    private BillDetailActivity$$Lambda$13(BillDetailActivity billDetailActivity, AppApi.AppApiResponse appApiResponse) {
        this.activity = billDetailActivity;
        this.response = appApiResponse;
    }

    private static Runnable get$Lambda(BillDetailActivity billDetailActivity, AppApi.AppApiResponse appApiResponse) {
        return new BillDetailActivity$$Lambda$13(billDetailActivity, appApiResponse);
    }

    public static Runnable lambdaFactory$(BillDetailActivity billDetailActivity, AppApi.AppApiResponse appApiResponse) {
        return new BillDetailActivity$$Lambda$13(billDetailActivity, appApiResponse);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.activity.runAfterResponse(this.response);
    }
}
