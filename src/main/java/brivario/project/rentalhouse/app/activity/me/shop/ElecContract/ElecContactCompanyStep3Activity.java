/*
 * Runs the real-name authentication step for a company e-contract, reusing
 * ElecContractSingleFragment in its step-three mode inside this screen's container. The
 * ElecContract passed in the intent seeds the fragment, and the fragment's back and next buttons
 * are routed back here. On next, the fragment's data is validated and copied back, the
 * authentication request runs on a worker thread, and the result returns through the handler.
 * Success broadcasts the contact-added action, shows a toast and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.fragment.me.ElecContractSingleFragment;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_elec_contact_company_step3)
public class ElecContactCompanyStep3Activity extends BaseFragmentActivity {

    private ElecContractSingleFragment singleFragment;
    private ElecContract elecContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Arrives as the "elecContract" extra; it is only the starting data, because requestAddApi
        // replaces it with the fragment's edited copy.
        elecContract = (ElecContract) getIntent().getSerializableExtra("elecContract");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("实名认证");
    }

    private void initView() {
        setDefaultFragment();

    }
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        singleFragment = new ElecContractSingleFragment();
        Bundle bundle = new Bundle();
        // Both flags travel to the fragment: the step-three switch and the contract it should
        // display.
        bundle.putBoolean("isStepThree", true);
        bundle.putSerializable("elecContract",elecContract);
        singleFragment.setArguments(bundle);
        transaction.add(R.id.fl_container, singleFragment);
        transaction.commit();
        // The listener is set directly on the fragment object, so it can be attached even though
        // the commit above has not yet run.
        singleFragment.addOnClickListener(id -> {
            switch (id) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_next:
                    requestAddApi();
                    break;
            }
        });

    }

    @Event(R.id.ll_head_left)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    private void requestAddApi() {
        // A failed check returns before the progress dialog opens, so no dialog is left showing.
        if (!singleFragment.verifyData())
            return;
        getElecContract();
        showProcessDialog(null);
        // The request runs off the UI thread; its result is posted to the handler as message 1 so
        // dialog and toast work happen on the handler's thread.
        new Thread(() -> {
            AppApi.AppApiResponse code = ElecContractApi.authentication(elecContract);
            Message msg = handler.obtainMessage(1);
            msg.obj = code;
            handler.sendMessage(msg);
        }).start();
    }
    private void getElecContract() {
        elecContract = singleFragment.getElecContract();
        // The contract sent to the server is the fragment's copy, with path forced to 0.
        elecContract.setPath(0);
    }

    /**
     * The handler is created while the activity is constructed, so it uses that thread's Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse code = (AppApi.AppApiResponse) msg.obj;
            if (code.resultCode.equals("SUCCESS")) {
                switch (msg.what) {
                    case 1: //add
                        // ElecContractActivity listens for this action and reloads its account
                        // info.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ElecContantAdd");
                        Tools.Toast_S("恭喜！认证通过");
                        finish();
                        break;
                }
            } else {
                handleError(code);
            }
        }
    };
}
