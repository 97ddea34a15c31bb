/*
 * Result screen shown after buying electronic contracts. checkPayStatus extends the parent's check
 * by fetching the contract trade for the PayInfo's trade id on a worker thread, then updating
 * views on the main thread. Pay status 2 or 3 removes the parent's pending runnable and shows
 * success or failure.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.os.Bundle;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.BuySuccessActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ContractTrade;

public class ElecContractBuySuccessActivity extends BuySuccessActivity {

    private TextView tv_buy_count;

    private ContractTrade trade;
    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elec_contract_buy_success);

        initHead();
        initView();

    }

    @Override    public void initView() {
        super.initView();
        tv_buy_count = findViewById(R.id.tv_buy_count);
    }

    @Override    public void checkPayStatus() {
        super.checkPayStatus();
        new Thread(()->{
            // Runs off the main thread; both outcomes are posted back with runOnUiThread before
            // any view is touched.
            AppApi.AppApiResponse result = ElecContractApi.getElecContractTrade(payInfo.getContractTradeId());

            if("SUCCESS".equals(result.resultCode)) {
                String tradeStr = AppUtils.getStrByJson(result.content, "ContractTrade");
                trade = ContractTrade.objectFromData(tradeStr);
                runOnUiThread(()->{
                    setUiInfo();
                });
            }else {
                runOnUiThread(()->{
                    handleError(result);
                });
            }
        }).start();
    }

    private void setUiInfo(){
        // Any other status leaves the pending runnable in place and only refreshes the count line.
        if(trade.getPayStatus() == 2) {
            mHandler.removeCallbacks(runnable);
            super.setUISuccess(trade.getPayPath(), trade.getPayMoney());
        }
        else if (trade.getPayStatus() == 3){
            mHandler.removeCallbacks(runnable);
            super.setUIFailure();
        }
        // Set on every response, whatever the pay status.
        tv_buy_count.setText("购买份数："+trade.getPurchaseAmount()+"份");
    }
}
