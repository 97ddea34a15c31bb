/*
 * Lets the user pick how a bill total is rounded (up, half-up or down) and then asks the server to
 * apply that rounding. It runs in one of two modes, chosen by whether a single "bill" extra is
 * present: with one bill it shows the rounding difference directly, and without one it lists
 * "roundedBills" through BillRoundedAdapter and hands it the chosen mode. Filling calls
 * BillApi.fillBillRound on a worker thread and posts the response to handler, which starts a data
 * sync on success. The screen closes only when the sync broadcast reaches Receiver, which also
 * saves the chosen mode to Config.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.BillRoundedAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

/**
 * 四舍五入
 */
@ContentView(R.layout.activity_calc_rounded)
public class CalcRoundedActivity extends BaseFragmentActivity {

    @ViewInject(R.id.ll_base)
    private SingleSelectItem ll_base;
    @ViewInject(R.id.ll_title)
    private LinearLayoutCompat ll_title;
    @ViewInject(R.id.ll_rounded)
    private SuperTextView ll_rounded;
    @ViewInject(R.id.rv_bills)
    private RecyclerView rv_bills;

    private Context mContext;
    private Bill bill;
    private List<Bill> roundedBills;
    private String[] roundedSelects;
    private BillRoundedAdapter mAdapter;

    private double oldMoney;//原账单金额
    private double balance;//差额
    private int roundedIndex = 0;//配置的0：向上、1：四舍五入、2：向下
    /**
     * Set while a fill request is in flight so the sync broadcast can tell a finished fill apart
     * from any other sync; it is cleared on error or after the success toast.
     */
    private boolean isFill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Logger.e(Build.MANUFACTURER);

        x.view().inject(this);
        // A non-null bill selects single-bill mode; otherwise initView works on roundedBills
        // instead.
        bill = (Bill) getIntent().getSerializableExtra("bill");
        roundedBills = (List<Bill>) getIntent().getSerializableExtra("roundedBills");

        initHead();
        // Must be loaded before setData, which indexes this array with the saved roundedIndex.
        roundedSelects = mContext.getResources().getStringArray(R.array.roundedSelects);
        initView();
        // Registered before any fill can start, so the sync broadcast that ends a fill reaches
        // this screen.
        registerReceiver();
        setData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("四舍五入");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setText("填充账单");
    }

    private void initView(){
        ll_rounded.setVisibility(bill!=null?View.VISIBLE:View.GONE);
        ll_title.setVisibility(bill==null?View.VISIBLE:View.GONE);
        rv_bills.setVisibility(bill==null?View.VISIBLE:View.GONE);
        if (bill==null){
            rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
            // Strips any rounding already applied from each listed bill, e.g. a total of 100.00
            // with round money 0.40 becomes 99.60, so each shown total is the amount before
            // rounding; this changes the bill objects taken from the intent.
            for (Bill orgBill:roundedBills) {
                orgBill.setTotalMeoney(orgBill.getTotalMeoney()-orgBill.getRoundMoney());
            }
            mAdapter = new BillRoundedAdapter(mContext, roundedBills);
            rv_bills.setAdapter(mAdapter);
            mAdapter.setEmptyView(getEmpty());
        }
    }

    private View getEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(mContext);
        emptyView.setTvEmptyTop(getString(R.string.text_empty_bills_top));
        emptyView.setIvEmpty(R.drawable.empty_tenant_bill);
        return emptyView;
    }

    private void setData() {
        if (bill!=null){
            // Backs out earlier rounding so a repeated fill starts from the raw total rather than
            // rounding an already rounded amount.
            oldMoney = bill.getTotalMeoney()-bill.getRoundMoney();
        }

        // The saved mode must be 0, 1 or 2 to index roundedSelects and match a case in
        // calcRounded.
        roundedIndex = Config.getRoundedIndex();
        ll_base.setRightString(roundedSelects[roundedIndex]);
        calcRounded();
    }

    @Event({R.id.ll_base, R.id.btn_head_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_base:
                getRoundedValue();
                break;

            case R.id.btn_head_right:
                fillBill();
                break;
        }
    }

    private void getRoundedValue() {
        DialogUtils.showListSelect(mContext, "请选择类型", roundedSelects, null, v -> {
            // The tapped position is used directly as the mode index, so the order of
            // R.array.roundedSelects must match the 0/1/2 cases in calcRounded.
            roundedIndex = (int) v;
            ll_base.setRightString(roundedSelects[roundedIndex]);
            calcRounded();
        });
    }

    private void calcRounded() {
        if (bill!=null) {
            // balance is the chosen whole amount against oldMoney, passed to AccountUtils.sub with
            // 2 as the last argument. For oldMoney 123.45, ceil gives 124 and a balance of 0.55,
            // while round and floor both give 123 and -0.45; for 123.60, round gives 124 and 0.40.
            // Any other index leaves balance as it was.
            switch (roundedIndex) {
                case 0:
                    balance = AccountUtils.sub(Math.ceil(oldMoney), oldMoney, 2);
                    break;
                case 1:
                    balance = AccountUtils.sub(Math.round(oldMoney), oldMoney, 2);
                    break;
                case 2:
                    balance = AccountUtils.sub(Math.floor(oldMoney), oldMoney, 2);
                    break;
            }

            // Concatenation shows the double in its default string form.
            ll_rounded.setRightString(balance+"");
        }else {
            // In list mode no balance is computed here; only the adapter receives the mode.
            mAdapter.setRoundedIndex(roundedIndex);
        }
    }

    private void fillBill() {
        isFill = true;
        if (bill!=null){
            // Only the local copy gets the new round money; the server call below is given the
            // mode, not the balance.
            bill.setRoundMoney(balance);
        }
        showProcessDialog(null);
        new Thread(() -> {
            // Both the version lookup and the network call run off the main thread.
            String version = SynchroDataDao.getVersionByModelId(501);
            // In list mode an empty string is sent in place of a bill id.
            AppApi.AppApiResponse response = BillApi.fillBillRound(bill!=null?bill.getId():"",roundedIndex,version);
            // Message code 2 marks a fill response for handleMessage.
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when no receiver was created.
        if (receiver!=null){
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * On success the progress dialog is left open, because the sync broadcast handled by Receiver
     * closes it and finishes the screen; on failure the flag is cleared and the dialog closed
     * here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 2) {
                    SynchroDataUtil.SynchroData();//填充成功后同步最新数据
                }
            }else {
                isFill = false;
                closeProcessDialog();
                handleError(response);
            }
        }
    };

    Receiver receiver = null;
    private void registerReceiver(){
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sync broadcast closes the dialog and the screen, but only a sync that follows a
            // fill shows the toast and saves the mode, so a mode picked without filling is not
            // kept.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    closeProcessDialog();
                    if (isFill){
                        Tools.Toast_S("填充成功");
                        isFill = false;
                        Config.setRoundedIndex(roundedIndex);
                    }
                    finish();
                    break;
            }
        }
    }
}
