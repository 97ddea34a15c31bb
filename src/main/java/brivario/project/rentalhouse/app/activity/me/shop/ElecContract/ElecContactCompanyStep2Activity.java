/*
 * Hosts the company form fragment and routes its buttons. onCreate injects the layout, sets the
 * head, adds the fragment to fl_container and registers a receiver for one action. "Next" passes
 * only when the fragment's verifyData accepts the data; it then starts step three with what
 * getElecContract returns. The receiver closes this screen when that action arrives, and onDestroy
 * unregisters it.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.fragment.me.ElecContractCompanyFragment;

/**
 * Company authentication, step two: the company's data and licence picture in
 * ElecContractCompanyFragment. "Next" checks the form and opens step three (the legal person)
 * with the company as extra "elecContract"; this screen closes once step three has added the
 * authentication.
 */
@ContentView(R.layout.activity_elec_contact_company_step3)
public class ElecContactCompanyStep2Activity extends BaseFragmentActivity {

    private ElecContractCompanyFragment companyFragment;
    private Receiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it sets the layout named in @ContentView, which supplies fl_container,
        // and binds the @Event handler below.
        x.view().inject(this);
        initHead();
        setDefaultFragment();
        receiver = new Receiver();
        registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.ElecContantAdd");
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("企业认证");
    }

    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        companyFragment = new ElecContractCompanyFragment();
        transaction.add(R.id.fl_container, companyFragment);
        transaction.commit();
        // Only the fragment's back and next ids are handled; other ids fall through the switch and
        // do nothing.
        companyFragment.addOnClickListener(id -> {
            switch (id) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_next:
                    actionStepThree();
                    break;
            }
        });
    }

    private void actionStepThree() {
        // A failed check keeps the user on this screen.
        if (!companyFragment.verifyData())
            return;
        Intent intent = new Intent(this, ElecContactCompanyStep3Activity.class);
        intent.putExtra("elecContract", companyFragment.getElecContract());
        startActivity(intent);
    }

    /**
     * xUtils calls this for the head's back area once inject has bound it.
     */
    @Event(R.id.ll_head_left)
    private void onClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that ended before the receiver was created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing takes this step off the back stack, so going back from step three does not
            // return to the filled form.
            finish();
        }
    }
}
