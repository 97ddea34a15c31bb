/*
 * Shows the first step of creating a company contract, whose only action is a next button; its
 * taps are passed, as the view id, to the listener set with addOnClickListener.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.fragment.BaseFragment;

/**
 * 创建合同
 */
@ContentView(R.layout.fragment_elec_contract_company_setp1)
public class ElecContractCompanyStep1Fragment extends BaseFragment {


    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout named in @ContentView and binds the @Event handler below.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Only tv_next is bound, and its tap does nothing unless a listener was added first.
     */
    @Event({R.id.tv_next})
    private void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_next:
                if (onClickListener != null) {
                    onClickListener.onClick(v.getId());
                }
                break;
        }

    }

    /**
     * Keeps one listener, and a later call replaces the earlier one.
     */
    public void addOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(int id);
    }

    OnClickListener onClickListener;

}
