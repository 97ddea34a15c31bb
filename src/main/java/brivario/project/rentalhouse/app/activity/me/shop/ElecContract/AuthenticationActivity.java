/*
 * Runs the landlord real-name authentication screen, where a radio group switches between an
 * individual form fragment and a first-step company form fragment, each in its own container. A
 * click on tv_next in the individual form calls requestAddApi. That method validates the form,
 * sends the contract data to ElecContractApi.authentication on a worker thread, and passes the
 * response back through the Handler. On success the Handler broadcasts ElecContantAdd, which this
 * activity's own Receiver also catches, so the screen closes itself after a toast. Any click in
 * the company form opens ElecContactCompanyStep2Activity instead.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.fragment.me.ElecContractCompanyStep1Fragment;
import brivario.project.rentalhouse.app.fragment.me.ElecContractSingleFragment;
import brivario.project.rentalhouse.app.utils.Tools;

@ContentView(R.layout.activity_elec_contact_add)
public class AuthenticationActivity extends BaseFragmentActivity{
	private Context context = this;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.rg_type)
	RadioGroup rg_type;
	private ElecContractSingleFragment singleFragment;
	private ElecContractCompanyStep1Fragment companyFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the ViewInject fields. This must come before initView, which uses rg_type and
		// tv_title.
		x.view().inject(this);
		initHead();
		initView();
		registReceiver();
	}

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("房东实名认证");
    }

	private void initView() {
		setDefaultFragment();
	    // The title is hidden for the individual tab and shown for any other checked id, which
	    // also selects the company fragment.
	    rg_type.setOnCheckedChangeListener((group, checkedId) -> {
            tv_title.setVisibility(checkedId == R.id.rb_single ? View.GONE : View.VISIBLE);
            showFragment(checkedId);
        });
	}

	private void setDefaultFragment() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// The individual form is added at startup as the default tab. Its click listener reacts
		// only to tv_next.
		singleFragment = new ElecContractSingleFragment();
		fragmentTransaction.add(R.id.fl_single, singleFragment);
		fragmentTransaction.commit();

		singleFragment.addOnClickListener(viewId -> {
			if (viewId == R.id.tv_next){
				requestAddApi();
			}
		});
	}

	/**
	 * Each fragment is added to its container at most once and is then hidden or shown, so
	 * switching tabs keeps it instead of recreating it.
	 */
	private void showFragment(int checkedId){
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		if (checkedId == R.id.rb_single) {
			if (singleFragment == null) {
				singleFragment = new ElecContractSingleFragment();
				fragmentTransaction.add(R.id.fl_single, singleFragment);
			}
			if (companyFragment != null) {
				fragmentTransaction.hide(companyFragment);
			}
			fragmentTransaction.show(singleFragment);
		} else {
			if (companyFragment == null) {
				companyFragment = new ElecContractCompanyStep1Fragment();
                fragmentTransaction.add(R.id.fl_company, companyFragment);
                // The listener is attached only when the company fragment is first created. Every
                // click id it reports leads to step two.
                companyFragment.addOnClickListener(viewId -> actionStepTwo());
			}
			if (singleFragment != null) {
                fragmentTransaction.hide(singleFragment);
            }
            fragmentTransaction.show(companyFragment);
        }
		fragmentTransaction.commit();
	}

	@Event(value= R.id.ll_head_left)
	private void onClick(View v){
		switch (v.getId()) {
			case R.id.ll_head_left:
				this.finish();
				break;
		}
	}

	private void actionStepTwo(){
		startActivity(new Intent(context, ElecContactCompanyStep2Activity.class));
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there. The
	 * progress dialog is closed before the result is checked, whatever the outcome.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
			closeProcessDialog();
			AppApi.AppApiResponse o = (AppApi.AppApiResponse) msg.obj;
			if (o.resultCode.equals("SUCCESS")) {
				if (msg.what == 1) {
					// This broadcast also finishes this activity through its Receiver, and reaches
					// any other registered listener.
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ElecContantAdd");
					Tools.Toast_S("恭喜！认证通过");
				}
			} else {
				handleError(o);
			}
		}
	};
	ElecContract elecContract;
	private void requestAddApi() {
		// Failed validation returns before the dialog is shown, so no dialog is left open.
		if (!singleFragment.verifyData()) return;
		getElecContract();
		showProcessDialog(null);
		// The network call runs off the main thread. Its response goes back as message what 1, the
		// only code handleMessage acts on after success.
		new Thread(() -> {
			AppApi.AppApiResponse appResponse = ElecContractApi.authentication(elecContract);
			Message message = handler.obtainMessage(1);
			message.obj = appResponse;
			handler.sendMessage(message);
		}).start();
	}

	private void getElecContract() {
		elecContract = singleFragment.getElecContract();
		elecContract.setPath(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when registerReceiver ran, which onCreate does on every creation.
		if (receiver != null) {
			super.unregisterReceiver(receiver);
		}
	}

	Receiver receiver = null;
	private void registReceiver() {
		receiver = new Receiver();
		// Listens for three actions, but onReceive reacts only to ElecContantAdd.
		super.registerReceiver(receiver,
				"brivario.project.rentalhouse.app.common.Constants.PayComplete",
				"brivario.project.rentalhouse.app.common.Constants.ElecContantAdd",
				"brivario.project.rentalhouse.app.common.Constants.ElecContantModify");
	}
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "brivario.project.rentalhouse.app.common.Constants.ElecContantAdd":
					finish();
					break;
			}
		}
	}
}
