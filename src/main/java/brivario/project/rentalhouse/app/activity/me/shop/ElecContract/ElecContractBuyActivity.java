/*
 * Lets the user pick an electronic-contract package and pay for it. On creation a worker thread
 * fetches the price list. Message 4 in the handler fills the grid, preselects the first entry and
 * only then adds the GoodsBuyFragment, because that fragment is built from the chosen price.
 * Tapping an item changes currPrice and the fragment's price. The buy button reads pay path,
 * invoice and gold from the fragment and places the order off the main thread; message 1 stores
 * the returned PayInfo and calls requestPay. actionSuccess and cancelOrder override hooks of the
 * parent purchase activity.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.AppBuyActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractCountBuyAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecContractPrice;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.fragment.me.GoodsBuyFragment;

/**
 * 电子合同购买
 */
@ContentView(R.layout.activity_elec_contract_buy)
public class ElecContractBuyActivity extends AppBuyActivity {

    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;

    @ViewInject(R.id.tv_pay_money)
    TextView tv_pay_money;

    private List<ElecContractPrice> contractCounts;
    private ElecContractCountBuyAdapter mAdapter;
    /**
     * Read from the price-list response and passed to the fragment's arguments; it stays 0 until
     * message 4 arrives.
     */
    private int goldLimit = 0;

    // --------- 选择的金额 ----------------
    private ElecContractPrice currPrice;

    /**
     * Stays null until a non-empty price list has loaded, so actionBuy ignores the buy button
     * until then.
     */
    GoodsBuyFragment fragment;

    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this); // 绑定注解
        initHead();

        initView();
    }

    @Override    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买电子合同");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        contractCounts = new ArrayList<>();
        // getCounts only starts a background request, so the list is still empty here; the adapter
        // below holds this same list instance, which lets notifyDataSetChanged show the items once
        // the handler fills it.
        getCounts();

        rv_contracts.setLayoutManager(new GridLayoutManager(context,4));
        mAdapter = new ElecContractCountBuyAdapter(contractCounts);
        rv_contracts.setAdapter(mAdapter);

        //添加点击事件
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            mAdapter.checkSingle(position);
            currPrice = contractCounts.get(position);
            // Items exist only after message 4 ran initFragment with a selected price, so the
            // fragment is already created when a tap can happen; -1 matches the buyCount argument
            // used when the fragment was built.
            fragment.changePrice(currPrice.getPrice(), -1);
        });
    }

    private void getCounts(){
        new Thread(()->{
            AppApi.AppApiResponse result = ElecContractApi.getContractPrice();
            // Code 4 routes the result to the price-list branch of the handler.
            Message message = handler.obtainMessage(4);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    private void initFragment() {
        // The null check stops a second fragment being added if prices are loaded again, and an
        // empty price list leaves no fragment, which keeps purchasing disabled.
        if(fragment == null && currPrice != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            fragment = new GoodsBuyFragment();

            Bundle bundle = new Bundle();
            bundle.putDouble("payMoney", currPrice.getPrice());
            bundle.putInt("goldLimit", goldLimit);
            bundle.putDouble("singlePrice", currPrice.getSinglePrice());
            bundle.putInt("buyCount", -1);
            bundle.putBoolean("offline", false);
            fragment.setArguments(bundle);

            transaction.replace(R.id.fl_container, fragment);
            transaction.commit();
            // Each recalculated total from the fragment is shown with two-decimal formatting from
            // AppUtils and the yuan suffix.
            fragment.addCalcMoneyListener((money)->{
                tv_pay_money.setText(AppUtils.doble2Str2(money) +"元");
            });
        }
    }

    @Event({R.id.ll_head_left, R.id.btn_buy})    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                backTip();
                break;
            case R.id.btn_buy:
                actionBuy();
                break;
            default:
                break;
        }
    }

    private void actionBuy(){

        // Returns silently while prices or the fragment are not ready.
        if (fragment == null || currPrice == null) {
            return;
        }

        showProcessDialog(null);

        // payPath is an inherited field; it is kept here so actionSuccess can forward it to the
        // success screen.
        payPath = fragment.getPayPath();
        InvoiceInfo invoiceInfo = fragment.getInvoiceInfo();

        new Thread(()->{
            AppApi.AppApiResponse result = ElecContractApi.elecContractBuy(currPrice, invoiceInfo, payPath, fragment.getGold());
            // Code 1 routes the result to the pre-order branch of the handler.
            Message message = handler.obtainMessage(1);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    @Override    public void actionSuccess() {
        // Hands payInfo and payPath to the success screen, then finishes so back navigation skips
        // this purchase form.
        Intent bookAddIntent = new Intent(context, ElecContractBuySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo", payInfo);
        bundle.putInt("payPath",payPath);
        bookAddIntent.putExtras(bundle);
        startActivity(bookAddIntent);
        this.finish();

    }

    @Override    public void cancelOrder() {
        showProcessDialog(null);

        new Thread(()->{
            // Uses the trade id from the PayInfo stored by the pre-order step; only a non-SUCCESS
            // result is reported, and that is moved to the UI thread.
            AppApi.AppApiResponse result = ElecContractApi.cancelElecContractOrder(payInfo.getContractTradeId(), "取消支付");
            closeProcessDialog();

            if(!"SUCCESS".equals(result.resultCode)){
                runOnUiThread(()->{
                    handleError(result);
                });
            }
        }).start();

    }
    public void backTip() {
        super.backTip("购买未完成，确认取消吗？", "继续购买");
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler handler = new Handler() {
        @Override        public void handleMessage(Message msg) {
            int what = msg.what;
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // The progress dialog is closed for every response, whether it succeeded or not.
            closeProcessDialog();

            if (response.resultCode.equals("SUCCESS")) {
                switch (what) {

                    case 1://调用预下单成功
                        payInfo = PayInfo.objectFromData(response.content.toString());
                        requestPay();
                        break;
                    case 4://起售价格赋值
                        goldLimit = AppUtils.getIdByJson(response.content, "goldLimit");
                        String priceList = AppUtils.getStrByJson(response.content, "priceList");

                        // Clearing first means a repeated load replaces the entries instead of
                        // appending to them.
                        contractCounts.clear();
                        List<ElecContractPrice> elecContractPrices = new Gson().fromJson(priceList, new TypeToken<List<ElecContractPrice>>() {
                        }.getType());
                        contractCounts.addAll(elecContractPrices);
                        // With three prices returned, entry 0 is marked checked and becomes
                        // currPrice, so initFragment builds the fragment from its price and single
                        // price.
                        if(contractCounts.size()>0) {
                            currPrice = contractCounts.get(0);
                            currPrice.setChecked(true);
                        }

                        mAdapter.notifyDataSetChanged();
                        initFragment();
                        break;

                    default:
                        break;
                }

            } else {
                handleError(response);
            }

        }
    };

    /**
     * Back goes through the same confirmation dialog as the header's back button.
     */
    @Override    public void onBackPressed() {
        backTip();
    }
}
