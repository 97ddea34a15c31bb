/*
 * Adapts a dialog button listener to the nested BillDetailReceiver class. onClick forwards both
 * the dialog and the button value to onReceiveClick on the receiver captured at construction. Each
 * factory call yields a new listener bound to the given receiver instance, never a shared one.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class BillDetailActivity$BillDetailReceiver$$Lambda$1 implements DialogInterface.OnClickListener {
    private final BillDetailActivity.BillDetailReceiver receiver;

    private BillDetailActivity$BillDetailReceiver$$Lambda$1(BillDetailActivity.BillDetailReceiver billDetailReceiver) {
        this.receiver = billDetailReceiver;
    }

    private static DialogInterface.OnClickListener get$Lambda(BillDetailActivity.BillDetailReceiver billDetailReceiver) {
        return new BillDetailActivity$BillDetailReceiver$$Lambda$1(billDetailReceiver);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BillDetailActivity.BillDetailReceiver billDetailReceiver) {
        return new BillDetailActivity$BillDetailReceiver$$Lambda$1(billDetailReceiver);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.receiver.onReceiveClick(dialogInterface, i);
    }
}
