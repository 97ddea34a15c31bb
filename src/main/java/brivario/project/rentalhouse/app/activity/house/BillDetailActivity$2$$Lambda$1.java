/*
 * Lets the room-toggle click handler schedule a scroll. Running it calls scrollToBottom on the
 * captured BillDetailActivity$2 listener, which that listener posts through the activity's handler
 * 200 ms after expanding the room list.
 */
package brivario.project.rentalhouse.app.activity.house;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$2$$Lambda$1 implements Runnable {
    private final BillDetailActivity$2 listener;

    private BillDetailActivity$2$$Lambda$1(BillDetailActivity$2 clickListener) {
        this.listener = clickListener;
    }

    private static Runnable get$Lambda(BillDetailActivity$2 clickListener) {
        return new BillDetailActivity$2$$Lambda$1(clickListener);
    }

    public static Runnable lambdaFactory$(BillDetailActivity$2 clickListener) {
        return new BillDetailActivity$2$$Lambda$1(clickListener);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.listener.scrollToBottom();
    }
}
