/*
 * Edits the new rent for a list of tenants passed in through the intent, then uploads the whole
 * list. In batch mode, radio groups choose raise or reduce and amount or percent, and every change
 * to the value field recomputes each tenant's new rent from their current rent. Checking the
 * single-edit box disables those controls and resets new rents; after that, tapping a row selects
 * it and opens the keyboard, and the typed value goes to that row only. The keyboard's complete
 * key uploads on a worker thread; on success the handler starts a data sync, and the receiver
 * closes the page once the sync-complete broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.BaseKeyBoardActivity;
import brivario.project.rentalhouse.app.adapter.RentBatchChangeAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

@ContentView(R.layout.activity_rent_batch_change)
public class RentBatchChangeActivity extends BaseKeyBoardActivity<Customer> {
    private Context context;

    @ViewInject(R.id.rg_change_type)
    RadioGroup rg_change_type;
    @ViewInject(R.id.rb_rise)
    RadioButton rb_rise;
    @ViewInject(R.id.rb_reduce)
    RadioButton rb_reduce;

    @ViewInject(R.id.rg_raise_type)
    RadioGroup rg_raise_type;
    @ViewInject(R.id.rb_money)
    RadioButton rb_money;
    @ViewInject(R.id.rb_scale)
    RadioButton rb_scale;

    @ViewInject(R.id.et_change_value)
    DecimalLimit2EditText et_change_value;
    @ViewInject(R.id.sw_single)
    AppCompatCheckBox sw_single;

    public RentBatchChangeAdapter mAdapter;

    private Customer customer;
    /**
     * These mirror the two radio groups and start as raise by amount; the group listeners update
     * them before recomputing.
     */
    private boolean isRise = true, isMoney = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tenant list must arrive as a serializable extra under "customers"; it fills the
        // inherited datas list that the adapter, keyboard callbacks and upload all share.
        datas = (List<Customer>) getIntent().getSerializableExtra("customers");
        context = this;
        // Injection sets the layout and the annotated view fields, so it must run before initHead
        // and initView touch any of them.
        x.view().inject(this);
        initHead();
        initView();
        registeResetListReceiver();
    }


    @Override
    public void changeThisValue(double newRentPrice) {
        customer = datas.get(position);
        customer.setNewRent(newRentPrice);
        customer.isChange = true;
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void changeStatus(int selectPosition) {
        customer = datas.get(selectPosition);
        mAdapter.checkAll();
        customer.setChecked(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void opComplete() {
        updBatchRent();
    }

    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    };


    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("调整规则");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        // Every tenant starts unchecked with a new rent equal to the current rent, so rows left
        // untouched upload their current rent unchanged.
        for (Customer customer : this.datas) {
            customer.setChecked(false);
            customer.setNewRent(customer.getRent());
        }

        initKeyBoardView();
        keyboardView.setNextRoomStr("下一个");
        keyboardView.setPreRoomStr("上一个");
        keyboardView.setKBCompleteStr("保存");

        initAdapter();
        initEvent();
    }

    private void initAdapter() {
        mAdapter = new RentBatchChangeAdapter(this.datas);
        rv_datas.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_datas.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Row taps are ignored in batch mode; only single-edit mode opens the keyboard for a
            // row.
            if (!sw_single.isChecked()) {
                return;
            }
            this.position = position;
            changeStatus(this.position);
            if (RentBatchChangeActivity.this.customer != null) {
                RentBatchChangeActivity.this.customer.setChecked(true);
                showKeyBoard();
            }
        });
    }

    private void initEvent() {
        rg_change_type.setOnCheckedChangeListener((group, checkedId) -> {
            isRise = checkedId == R.id.rb_rise;
            batchChangeRent();
        });

        rg_raise_type.setOnCheckedChangeListener((group, checkedId) -> {
            isMoney = checkedId == R.id.rb_money;
            batchChangeRent();
        });

        // The checkbox switches modes: checked enables per-row edits and locks the batch controls,
        // unchecked does the reverse.
        sw_single.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rg_change_type.setEnabled(!isChecked);
            rb_rise.setEnabled(!isChecked);
            rb_reduce.setEnabled(!isChecked);
            rb_money.setEnabled(!isChecked);
            rb_scale.setEnabled(!isChecked);
            et_change_value.setEnabled(!isChecked);

            et_change_value.setTextColor(CommonUtils.getColor(isChecked ? R.color.text_item_subtitle_color : R.color.main_color));

            mAdapter.setCanEdit(isChecked);

            // Entering single-edit mode discards batch results by resetting each new rent back to
            // the current rent.
            if (isChecked) {
                Tools.hideInput(context, sw_single);
                for (Customer customer : RentBatchChangeActivity.this.datas) {
                    customer.setNewRent(customer.getRent());
                }
            } else {
                mAdapter.checkAll();
                // Leaving single-edit mode reapplies a nonzero batch value, which overwrites any
                // per-row edits; with a zero value the per-row edits stay in the list.
                if (et_change_value.getDouble() != 0) {
                    batchChangeRent();
                }
                hideKeyBoard();
            }
            mAdapter.notifyDataSetChanged();
        });

        et_change_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing recomputes only in batch mode, so text changes made while the field is
                // disabled do nothing.
                if (!sw_single.isChecked()) {
                    batchChangeRent();
                }
            }
        });
    }

    private void batchChangeRent() {
        double changeAmt = et_change_value.getDouble();
        // A zero value returns without touching any row, so new rents keep whatever was last
        // computed rather than reverting to the current rent.
        if (changeAmt == 0) {
            return;
        }

        // Each new rent is computed from the tenant's current rent, never from a previous new
        // rent, so repeated edits don't compound.
        for (Customer customer : this.datas) {
            double oldRentAmt = customer.getRent();
            double newRentAmt = 0;
            if (isRise) {
                if (isMoney) {
                    newRentAmt = AccountUtils.add(oldRentAmt, changeAmt);
                } else {
                    // Percent mode divides the entered value by 100: a rent of 1000 raised by 5
                    // gives 1000 + 1000 × 0.05 = 1050.
                    newRentAmt = AccountUtils.add(oldRentAmt, AccountUtils.mul(oldRentAmt, (changeAmt / 100)));
                }
            } else {
                if (isMoney) {
                    newRentAmt = AccountUtils.sub(oldRentAmt, changeAmt, 2);
                } else {
                    newRentAmt = AccountUtils.sub(oldRentAmt, AccountUtils.mul(oldRentAmt, (changeAmt / 100)), 2);
                }
            }
            // Reductions are floored at zero: a rent of 1000 reduced by an amount of 1200 gives
            // -200, stored as 0.
            if (newRentAmt < 0) {
                newRentAmt = 0;
            }
            customer.setNewRent(newRentAmt);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created on the main thread, so results posted from the upload thread are handled there; only
     * message code 2 is sent, by updBatchRent.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 2) {
                    // On success the page stays open; it closes only when the sync-complete
                    // broadcast reaches the receiver below.
                    SynchroDataUtil.SynchroData();
                }
            } else {
                handleError(response);
            }
        }
    };

    private void updBatchRent() {
        // A fast repeated tap returns before the progress dialog or a second upload thread starts.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            // Sends the entire list, including rows whose new rent equals their current rent.
            AppApi.AppApiResponse response = CustomerApi.updBatchRent(RentBatchChangeActivity.this.datas);
            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        // Three actions are registered, but the receiver acts only on the sync-complete one.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd");
    }


    /**
     * 接收同步完成的广播后提示成功并关闭页面
     */
    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA": {
                    closeProcessDialog();
                    Tools.Toast_S("修改成功");
                    // Sent so other screens can reload; IndexTenantListActivity listens for this
                    // action and recounts houses and rooms.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerUpdate");
                    finish();
                    break;
                }
            }
        }
    }
}
