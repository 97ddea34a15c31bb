/*
 * Processes API results on the looper thread this Handler is bound to. Each Message carries an
 * AppApiResponse in obj and a request code in what. The progress dialog is closed first. A SUCCESS
 * result then triggers a follow-up for its code: a toast, a broadcast, the next send step or a
 * send-outcome dialog. After that the top bill items are redrawn. Any other result goes to the
 * activity's handleError. The handler works directly on the activity's bill, billSnap and customer
 * fields.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

class BillDetailActivity$3 extends Handler {
    final BillDetailActivity activity;

    BillDetailActivity$3(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // This runs before the result check, so the progress dialog closes on both success and
        // failure.
        this.activity.closeProcessDialog();
        // obj must hold an AppApiResponse, because any other type makes this cast throw.
        AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) message.obj;
        // The constant is compared first, so a null resultCode goes to handleError instead of
        // throwing.
        if ("SUCCESS".equals(appApiResponse.resultCode)) {
            // Every case breaks out of the switch, and an unlisted code does nothing here, so all
            // successful messages reach the redraw below.
            switch (message.what) {
                case 11:
                    Tools.Toast_S(this.activity, "催租成功");
                    break;
                case 333:
                    this.activity.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillSend");
                    break;
                case 1234:
                    // arg1 selects the follow-up step: a value of 1 calls sendWJZ_cj, and any
                    // other value calls sendWJZ.
                    if (message.arg1 == 1) {
                        this.activity.sendWJZ_cj();
                        break;
                    } else {
                        this.activity.sendWJZ();
                        break;
                    }
                case 33333:
                    // The send outcome comes from the bill's own sendResult, not from the response
                    // code checked above. On SUCCESS, a new BillSnap with status 1 and isPay 0
                    // replaces the previous one, and an update broadcast goes out.
                    if ("SUCCESS".equals(this.activity.bill.sendResult)) {
                        this.activity.billSnap = new BillSnap();
                        this.activity.billSnap.setStatus(1);
                        this.activity.billSnap.setIsPay(0);
                        Tools.Toast_S(this.activity, "发送成功");
                        this.activity.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillUpdate");
                        break;
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(this.activity);
                        builder.setTitle(R.string.text_bill_send_fail).setMessage(this.activity.bill.sendResultMsg).setPositiveButton(R.string.dlg_custom_btn, null);
                        // Only a TENANTNOTBIND result adds the second button, which sends a bind
                        // message and then dismisses the dialog.
                        if ("TENANTNOTBIND".equals(this.activity.bill.sendResult)) {
                            builder.setNegativeButton(R.string.text_notice_bind, BillDetailActivity$3$$Lambda$1.lambdaFactory$(this, builder));
                        }
                        // mContext is cast to Activity. The dialog is shown only while that
                        // activity is not finishing, since showing a dialog on a finishing window
                        // can fail.
                        if (!((Activity) this.activity.mContext).isFinishing()) {
                            builder.create().show();
                        }
                        break;
                    }
            }
            // The top items are rebuilt from the bill's date data for the current customer. This
            // step is skipped when bill is null.
            if (this.activity.bill != null) {
                this.activity.createItems(this.activity.bill.getBillDate(this.activity.customer), this.activity.ll_content_top);
                return;
            }
            return;
        }
        this.activity.handleError(appApiResponse);
    }

    /**
     * The dialog and button arguments are ignored. Only the captured builder is used, to close the
     * dialog after the bind message is requested.
     */
    final void onBindClick(CustomDialog.Builder builder, DialogInterface dialogInterface, int i) {
        this.activity.sendBindMsg();
        builder.dismiss();
    }
}
