/*
 * Base fragment for a date-filtered bill list, built on a swipe-to-refresh recycler view that
 * shows an empty-state view when it has no rows. onCreateView reads the date selection from the
 * arguments, then initView wires the views, calls loadList and creates the reset receiver.
 * loadList here only shows the progress dialog and is public and overridable. setData and
 * setActivity let the host replace the date selection, path and house name and hand over its
 * activity.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.ToAccountSelectDateActivity;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

public class BaseBillToAccountFragment extends BaseFragment {

    public EmptyStatusView view_empty;
    public EmptyRecyclerView rv_bills;
    public SwipeRefreshLayout swipe_refresh;
    public BillToAccountActivity activity;
    public ToAccountSelectDateActivity.SelectDateInfo dateInfo;
    public String path = "";
    public String houseName = "";
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.view = inflater.inflate(R.layout.fragment_bill_to_account, null);
        context = getActivity();
        Bundle bundle = getArguments();
        // The fragment must be created with arguments holding a SelectDateInfo under "dateInfo";
        // with no arguments the bundle is null and this line throws.
        dateInfo = (ToAccountSelectDateActivity.SelectDateInfo) bundle.getSerializable("dateInfo");
        initView();
        return view;
    }

    public void initView(){
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        view_empty = view.findViewById(R.id.view_empty);
        rv_bills = view.findViewById(R.id.rv_bills);

        rv_bills.setEmptyView(view_empty);
        rv_bills.setLayoutManager(new LinearLayoutManager(context));
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh starts a data synchronisation instead of calling loadList directly.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SynchroDataUtil.SynchroData();
            }
        });
        loadList();
        registeResetListReceiver();
    }

    public void loadList() {
        showProcessDialog(null);
    }

    public void setData(ToAccountSelectDateActivity.SelectDateInfo info, String path, String houseName) {
        this.dateInfo = info;
        this.path = path;
        this.houseName = houseName;
    }

    public void setActivity(BillToAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver exists only after initView has run, so a fragment destroyed before its view
        // was built has nothing to release.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;
    public class ResetListReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sync-start action only turns on the spinner, and only while the fragment is
            // marked visible to the user, so hidden pages stay still; any other action reloads the
            // list.
            if("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())){
                if (getUserVisibleHint()) {
                    swipe_refresh.setRefreshing(true);
                }
            }else{
                loadList();
            }
        }
    }
    public void registeResetListReceiver(){
        restListReceiver = new ResetListReceiver();
    }
}
