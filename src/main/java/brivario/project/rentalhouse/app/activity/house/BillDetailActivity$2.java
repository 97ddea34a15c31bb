/*
 * Handles clicks for several views on the bill detail screen and dispatches on the view id. It
 * reads and writes the activity's fields directly. Depending on the view, it passes house, room,
 * customer and bill data to BillAddActivity, opens a phone/SMS choice dialog, closes the screen,
 * toggles the room items panel or calls createBillCzView. The panel's state is tracked in
 * roomItemsShow. Ids that are not listed fall to the default case and are ignored.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Intent;
import android.view.View;

import brivario.project.rentalhouse.app.R;

class BillDetailActivity$2 implements View.OnClickListener {
    final BillDetailActivity activity;

    BillDetailActivity$2(BillDetailActivity billDetailActivity) {
        this.activity = billDetailActivity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_head_right:
                // The extras use plain string keys, so any screen reading them must use exactly
                // these spellings. The customer id and name and the bill id are read from the
                // activity's current objects at click time.
                Intent intent = new Intent(this.activity, BillAddActivity.class);
                intent.putExtra("house", this.activity.house);
                intent.putExtra("room", this.activity.room);
                intent.putExtra("customerId", this.activity.customer.getId());
                intent.putExtra("customerName", this.activity.customer.getName());
                intent.putExtra("billId", this.activity.bill.getId());
                this.activity.startActivity(intent);
                return;
            case R.id.ib_bill_phone:
                this.activity.showCustomAlertDialog(R.array.cus_history_phone_sms);
                return;
            case R.id.ll_head_left:
                this.activity.finish();
                return;
            case R.id.ll_room_show:
                // roomItemsShow must stay in step with the panel's visibility, because it alone
                // decides whether this click collapses or expands the panel.
                if (this.activity.roomItemsShow) {
                    // 8 is View.GONE. The flag and the down arrow are updated with it, so the next
                    // click takes the expand branch.
                    this.activity.ll_room.setVisibility(8);
                    this.activity.roomItemsShow = false;
                    this.activity.iv_room_show.setImageResource(R.drawable.down_arrows_blue);
                    return;
                }
                // 0 is View.VISIBLE. After expanding, the scroll to the bottom is posted through
                // the activity's handler to run 200 ms later instead of inside this click.
                this.activity.ll_room.setVisibility(0);
                this.activity.roomItemsShow = true;
                this.activity.iv_room_show.setImageResource(R.drawable.up_arrows_blue);
                this.activity.handler.postDelayed(BillDetailActivity$2$$Lambda$1.lambdaFactory$(this), 200L);
                return;
            case R.id.tv_bill_phone:
                this.activity.createBillCzView();
                return;
            default:
                return;
        }
    }

    // 130 is View.FOCUS_DOWN: scroll the content to the bottom
    final void scrollToBottom() {
        this.activity.sl_content.fullScroll(130);
    }
}
