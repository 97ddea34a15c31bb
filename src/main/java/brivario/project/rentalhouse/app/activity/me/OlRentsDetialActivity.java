/*
 * Shows one online rent bill snapshot. The id comes from the "billSnapId" extra, and loadData
 * fetches the BillSnap through OlineRentsDao on a worker thread, then fills the fields on the UI
 * thread. The title text depends on bill type and category, and amounts are formatted by AppUtils.
 * The time row switches between payment time and settlement time according to status. The
 * check-detail row opens BillSnapDetailActivity for the same snapshot once it has loaded, and
 * every creation of the screen writes an operation log entry.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.OlineRentsDao;
import brivario.project.rentalhouse.app.entity.BillSnap;

/**
 * 在线收租账单的详情
 */
public class OlRentsDetialActivity extends BaseActivity {

    private Context mContext = OlRentsDetialActivity.this;
    private TextView tv_rent_date;//租入的日期
    private TextView tv_about_house;//那个房子的信息
    private TextView tv_bill_state;//付款状态
    private TextView tv_real_money;//实收多少钱
    private TextView tv_bill_money;//账单的多少钱
    private TextView tv_bill_fee;//手续费
    private TextView tv_pay_type;//支付或则到账状态
    private TextView tv_pay_date;//支付或则到账时间
    private TextView tv_order_num;//订单号
    private TextView tv_bank_name;//收款银行卡
    private LinearLayout ll_check_detail;//查看详情的布局

    /**
     * Written by loadData's worker thread and null until the fetch returns, which onClick checks
     * before navigating.
     */
    private BillSnap billSnap;//账单快照信息
    /**
     * Defaults to 0 when the starting intent carries no id.
     */
    private int billSnapId;//账单ID
    private String[] status;//账单状态


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_rents_detail);
        billSnapId = getIntent().getIntExtra("billSnapId",0);
        initHead();
        initView();
        loadData();
        status = getResources().getStringArray(R.array.snap_bill_stauts);
        // Records through OperationLogApi that a transaction detail was viewed, each time this
        // screen is created.
        OperationLogApi.AddLog("在线收租 - 查看交易详情",null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_rents_online_detail_title);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView(){
        tv_rent_date = (TextView) findViewById(R.id.tv_rent_date);
        tv_about_house = (TextView) findViewById(R.id.tv_about_house);
        tv_bill_state = (TextView) findViewById(R.id.tv_bill_state);
        tv_real_money = (TextView) findViewById(R.id.tv_real_money);
        tv_bill_money = (TextView) findViewById(R.id.tv_bill_money);
        tv_bill_fee = (TextView) findViewById(R.id.tv_bill_fee);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_pay_date = (TextView) findViewById(R.id.tv_pay_date);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        ll_check_detail = (LinearLayout) findViewById(R.id.ll_check_detail);
        ll_check_detail.setOnClickListener(onClickListener);
    }

    private void loadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the UI thread; every view update is posted back with
                // runOnUiThread.
                billSnap = OlineRentsDao.getBillSnapsById(billSnapId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Joined with hyphens as house, room and tenant, e.g.
                        // "HouseA-Room2-TenantB".
                        tv_about_house.setText(billSnap.getHouseName() + "-"+ billSnap.getRoomName() + "-" + billSnap.getTenantName());
                        String templateName = "";
                        // Bill type 2 always gets the settlement-bill title and ignores the
                        // category. Otherwise category 0, 1 or 2 picks the general, rent or
                        // utility title, and any other category leaves the title empty, so the row
                        // shows only the rent day followed by a space.
                        if (billSnap.getBillType() == 2){
                            // 结算账单
                            templateName = getString(R.string.title_activity_clear_bill);
                        }else {
                             switch (billSnap.getBillCategory()){
                                case 0:
                                    templateName = getString(R.string.title_activity_bill_list);
                                    break;
                                    //租房的账单
                                case 1:
                                    templateName = getString(R.string.title_activity_rent_bill);
                                    break;
                                    //水电账单
                                case 2:
                                    templateName = getString(R.string.title_activity_hydropower_bill);
                                    break;
                                }
                        }
                        tv_rent_date.setText(billSnap.getRentDay()+" "+ templateName);
                        tv_bill_state.setText(Config.getSnapBillStatus(billSnap.getStatus()));
                        // Settlement money fills the bill-amount row and total money fills the
                        // received row; those two and the fee all pass through the same formatter.
                        tv_bill_money.setText(AppUtils.doble2StrByNewFlot(billSnap.getSettlementMoney()));
                        tv_real_money.setText(AppUtils.doble2StrByNewFlot(billSnap.getTotalMeoney()));
                        tv_bill_fee.setText(AppUtils.doble2StrByNewFlot(billSnap.getPayFee()));
                        tv_order_num.setText(billSnap.getPayOrderNumber());
                        // Shown as the bank name with the code in parentheses, e.g. "BankX(1234)".
                        tv_bank_name.setText(billSnap.getBankName() + "(" + billSnap.getBankCode() + ")");
                        // Status 3 shows the payment date under the pay-time label; every other
                        // status shows the settlement time under the arrival-time label.
                        if (billSnap.getStatus() == 3){
                            //设置付款时间
                            tv_pay_type.setText(R.string.text_rents_online_pay_time);
                            tv_pay_date.setText(billSnap.getPayDate());
                        }else {
                            //设置到账时间
                            tv_pay_type.setText(R.string.text_rents_online_to_account_time);
                            tv_pay_date.setText(billSnap.getSettlementTime());
                        }
                    }
                });
            }
        }).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.ll_check_detail:
                    // A tap before loadData finishes does nothing, instead of opening a detail
                    // page with no snapshot.
                    if (billSnap == null){
                        break;
                    }
                    Intent intent = new Intent(mContext,BillSnapDetailActivity.class);
                    // Passes the id read from the loaded snapshot, not the id received in the
                    // intent.
                    intent.putExtra("billSnapId",billSnap.getBillSnapId());
                    startActivity(intent);
                    break;
            }
        }
    };
}
