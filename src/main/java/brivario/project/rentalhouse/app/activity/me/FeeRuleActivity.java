/*
 * Shows the fee rules, filling three offer labels from the serialized `durations` list passed in
 * the launching intent. It also provides a call button. A tap sets `isCall` and requests the call
 * permission, and the inner `Receiver` dials only when the call-phone broadcast arrives while that
 * flag is set. The receiver is registered in `onCreate` and unregistered in `onDestroy`.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;
import brivario.project.rentalhouse.app.utils.PermissionUtils;

public class FeeRuleActivity extends BaseActivity {


    private TextView offer_one_year, offer_two_year, offer_three_year;
    private List<PurchaseInfo.Duration> durations;
    private int roomCount;
    private Context context;
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_rule);
        context = this;
        // The intent must carry "durations" with at least four entries, since indexes 1 to 3 are
        // read in `initView`. The cast is unchecked.
        durations = (List<PurchaseInfo.Duration>) getIntent().getSerializableExtra("durations");
        // Falls back to 0 when the extra is absent.
        roomCount = getIntent().getIntExtra("roomCount", 0);
        initHead();
        initView();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收费标准");
        btn_head_right.setVisibility(View.GONE);
        // The whole left header area closes the screen, not just its icon.
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        tv_phone = findViewById(R.id.tv_phone);
        offer_one_year = findViewById(R.id.offer_one_year);
        offer_two_year = findViewById(R.id.offer_two_year);
        offer_three_year = findViewById(R.id.offer_three_year);

        tv_phone.setOnClickListener(v -> {
            // The flag tells `Receiver` that the broadcast follows this tap.
            isCall = true;
            PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_CALL_PHONE);
        });

        // Index 1 feeds the one-year label, 2 the two-year label and 3 the three-year label, so
        // entry 0 is not shown.
        offer_one_year.setText(durations.get(1).getDiscountName());
        offer_two_year.setText(durations.get(2).getDiscountName());
        offer_three_year.setText(durations.get(3).getDiscountName());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded in case `onDestroy` runs before registration.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(this.receiver, "brivario.project.rentalhouse.app.utils.CALL_PHONE");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dials only when the action matches and a tap set the flag. The flag is cleared
            // before starting the call, so one tap gives at most one call.
            if (intent.getAction().equals("brivario.project.rentalhouse.app.utils.CALL_PHONE") && isCall) {
                isCall = false;
                Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
                startActivity(intent1);
            }
        }
    }

    private boolean isCall;
}
