/*
 * Collects a buyer's payment choices for one purchase and reports the resulting amount to the
 * host. It reads price, gold limit, count, unit price and the offline flag from the fragment
 * arguments. It then sets up a gold discount view and a payment path view, and fetches the user's
 * gold balance on a background thread, which is passed back through the handler to refresh the
 * discount view. The host can call changePrice to recompute, and can read getPayPath,
 * getInvoiceInfo and getGold. The invoice row opens InvoiceActivity with request code 0, and the
 * returned invoice is stored and shown on the row.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.InvoiceActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;

@ContentView(R.layout.fragment_goods_buy)
public class GoodsBuyFragment extends BaseFragment {

    @ViewInject(R.id.stv_invoice)
    SuperTextView stv_invoice;
    Context context;
    @ViewInject(R.id.view_gold_discount)
    GoldDiscountView view_gold_discount;
    @ViewInject(R.id.view_buy_path)
    GoodsBuyPathView view_buy_path;
    CalcMoneyListener calcMoneyListener;

    private double payMoney;//支付价格
    private boolean offline;//是否有线下选项
    /**
     * User's gold balance from the server; it stays 0 until the fetch succeeds.
     */
    private double goldTotal;
    private double singlePrice;//设置单价
    private int goldLimit;//是否可用金币抵扣
    private int buyCount;//设置数量,如果为-1表示直接付全款
    /**
     * Snapshot of the discount view's state, taken in showCalcMoney and changePrice; nonzero means
     * gold is applied.
     */
    private int goldDiscount;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and may touch views; the message's what value is never checked.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                GoldInfo goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
                // With no gold info in the content, the balance and the discount view keep their
                // previous state.
                if (goldInfo != null) {
                    goldTotal = goldInfo.getGold();
                    view_gold_discount.changeGold(payMoney, goldTotal, goldLimit);
                }
            } else {
                handleError(response);
            }
        }

    };

    InvoiceInfo invoiceInfo = new InvoiceInfo();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments must be non-null; missing keys read as 0 or false, except offline, which
        // defaults to true.
        payMoney = getArguments().getDouble("payMoney");
        goldLimit = getArguments().getInt("goldLimit");
        buyCount = getArguments().getInt("buyCount");
        singlePrice = getArguments().getDouble("singlePrice");
        offline = getArguments().getBoolean("offline", true);
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields here, so the
        // views exist only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The first calculation runs before the gold balance arrives, so the discount view still
        // holds its initial gold state.
        showCalcMoney();
        loadGoldInfo();
    }

    private void initView() {
        view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
        view_gold_discount.addUseDiscountListener(new GoldDiscountView.UseDiscountListener() {
            @Override
            public void useDiscount(int b) {
                showCalcMoney();
            }
        });
    }

    private void loadGoldInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = GoldApi.getGoldInfo();
                Message message = handler.obtainMessage(4);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void showCalcMoney() {
        goldDiscount = view_gold_discount.getGoldDiscount();
        view_buy_path.addCalcMoneyListener(new GoodsBuyPathView.CalcMoneyListener() {
            @Override
            public void calcMoney(double money) {
                if (calcMoneyListener != null) {
                    calcMoneyListener.calcMoney(money);
                }
                // The invoice row is hidden when the computed amount is exactly 0, and shown again
                // as soon as it is nonzero.
                stv_invoice.setVisibility(money == 0 ? View.GONE : View.VISIBLE);
            }
        });
        view_buy_path.setOffLine(offline);
        // A count of -1 passes the whole payMoney; otherwise the path view gets the unit price and
        // count, e.g. singlePrice 50 with buyCount 3.
        if (buyCount == -1) {
            view_buy_path.setData(payMoney, goldDiscount);
        } else {
            view_buy_path.setData(singlePrice, goldDiscount, buyCount);
        }
        // A goldLimit of 0 hides both the discount control and the discount line in the path view.
        view_gold_discount.setVisibility(goldLimit == 0 ? View.GONE : View.VISIBLE);
        view_buy_path.setDiscountVisibility(goldLimit != 0);
    }

    @Event(value = {
            R.id.stv_invoice
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.stv_invoice:
                actionInvoice();
                break;
        }
    }

    /**
     * 发票
     */
    private void actionInvoice() {
        Intent intent = new Intent(context, InvoiceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("invoiceInfo", invoiceInfo);
        intent.putExtra("payMoney", payMoney);
        intent.putExtras(bundle);
        // Request code 0 is the one matched in onActivityResult.
        startActivityForResult(intent, 0);
    }

    public int getPayPath() {
        return view_buy_path.getPayPath();
    }

    public InvoiceInfo getInvoiceInfo() {
        // invoiceInfo becomes null if the result intent carries no invoiceInfo extra; callers then
        // get a fresh empty object.
        return invoiceInfo == null ? new InvoiceInfo() : invoiceInfo;
    }

    public int getGold() {
        // Returns the whole balance truncated to int, not a computed deduction, e.g. 12.7 gives 12
        // while a discount is active.
        return goldDiscount != 0 ? (int) goldTotal : 0;
    }

    public void changePrice(double payMoney, int buyCount) {
        this.payMoney = payMoney;
        this.buyCount = buyCount;
        // The discount view is refreshed with the new price before goldDiscount is read, so the
        // path view gets the current discount; singlePrice is not changed here.
        view_gold_discount.changeGold(payMoney, goldTotal, goldLimit);
        goldDiscount = view_gold_discount.getGoldDiscount();
        if (buyCount == -1) {
            view_buy_path.setData(payMoney, goldDiscount);
        } else {
            view_buy_path.setData(singlePrice, goldDiscount, buyCount);
        }
    }

    public void addCalcMoneyListener(CalcMoneyListener listener) {
        this.calcMoneyListener = listener;
    }

    public interface CalcMoneyListener {
        void calcMoney(double money);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // data is read without a null check once RESULT_OK is returned; an invoice value
                // of 0 clears the row text and switches it to the hint colour.
                invoiceInfo = (InvoiceInfo) data.getSerializableExtra("invoiceInfo");
                if (invoiceInfo.getInvoice() == 0) {
                    stv_invoice.setRightString("");
                    stv_invoice.setRightTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
                } else {
                    stv_invoice.setRightString("纸质发票");
                    stv_invoice.setRightTextColor(CommonUtils.getColor(R.color.text_item_color));
                }
            }
        }
    }
}
