/*
 * Serves as the negative-button listener of the send-failure dialog when the bill's sendResult is
 * TENANTNOTBIND. It captures both the message handler and the dialog builder, because the callback
 * needs the builder to dismiss the dialog after onBindClick calls sendBindMsg. The button value is
 * forwarded, but onBindClick does not use it.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

final class BillDetailActivity$3$$Lambda$1 implements DialogInterface.OnClickListener {
    private final BillDetailActivity$3 handler;
    private final CustomDialog.Builder builder;

    private BillDetailActivity$3$$Lambda$1(BillDetailActivity$3 messageHandler, CustomDialog.Builder dialogBuilder) {
        this.handler = messageHandler;
        this.builder = dialogBuilder;
    }

    private static DialogInterface.OnClickListener get$Lambda(BillDetailActivity$3 messageHandler, CustomDialog.Builder dialogBuilder) {
        return new BillDetailActivity$3$$Lambda$1(messageHandler, dialogBuilder);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(BillDetailActivity$3 messageHandler, CustomDialog.Builder dialogBuilder) {
        return new BillDetailActivity$3$$Lambda$1(messageHandler, dialogBuilder);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.handler.onBindClick(this.builder, dialogInterface, i);
    }
}
