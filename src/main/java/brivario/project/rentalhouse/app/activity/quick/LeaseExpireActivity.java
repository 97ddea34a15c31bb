/*
 * Shows the lease-expiry list for either tenants or owners. onCreate reads the "isTenants" extra,
 * initHead builds the title from it, and initView hosts a LeaseExpireFragment in fl_content with
 * the same flag passed as a fragment argument. The flag must therefore be read before initHead and
 * initView run.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.fragment.index.LeaseExpireFragment;

/**
 * 租户/业主到期
 */
public class LeaseExpireActivity extends BaseFragmentActivity{
    /*业务变量*/
    private boolean isTenants;	//true是租客，false是业主
    private LeaseExpireFragment tenantFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_expire);

		// A missing extra defaults to true, so the screen falls back to the tenant view; both
		// initHead and initView read this field afterwards.
		isTenants = getIntent().getBooleanExtra("isTenants",true);
		
        initHead();
        initView();
	}

	@Override
	public void initHead() {
		super.initHead();
		btn_head_right.setVisibility(View.GONE);
		// The title joins the due-date string with the tenant or owner label chosen by the same
		// flag, so it always matches the list the fragment loads.
		tv_head_middle.setText(getString(R.string.text_due)+ (isTenants?"租客":"业主"));
		
		/*返回*/
		ll_head_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    private void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        tenantFragment = new LeaseExpireFragment();
        Bundle args = new Bundle();
        // The fragment receives the flag only through this arguments bundle, under the same
        // "isTenants" key.
        args.putBoolean("isTenants", isTenants);
        tenantFragment.setArguments(args);
        // replace swaps out any fragment already in fl_content instead of stacking another one on
        // top.
        transaction.replace(R.id.fl_content, tenantFragment);
        transaction.commit();
    }
}
