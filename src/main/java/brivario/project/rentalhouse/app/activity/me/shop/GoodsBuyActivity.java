/*
 * Lets the user buy one product that arrives in the intent. It shows the product, loads the user's
 * gold balance from the server, lets the user pick a quantity, an optional gold discount and a pay
 * path, and then places an order. Network calls run on plain background threads and hand their
 * results back through runOnUiThread, so goldTotal, payInfo and the views are set on the UI
 * thread. Recipient details come back as a whole ProductPay from ShippingAddressActivity. After
 * the order is created, the parent's requestPay takes over, and actionSuccess and cancelOrder
 * override parent hooks.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.entity.ProductPay;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;

/**
 * 商品购买界面
 */
public class GoodsBuyActivity extends AppBuyActivity implements View.OnClickListener {

    private ImageView iv_product_img;
    private TextView tv_product_name,
            tv_product_price;
    //-----地址------
    private SuperTextView tv_address_select;
    private RelativeLayout rl_address;
    private TextView tv_name, tv_phone;
    private TextView tv_address;

    private AddAndSubtractView view_and_sub;
    private GoldDiscountView view_gold_discount;
    private GoodsBuyPathView view_buy_path;
    private TextView tv_shop_label,
            tv_pay_money;
    private Button btn_buy;

    /**
     * Starts at 1, the minimum set on the quantity view, so totals shown before any change are for
     * one item.
     */
    private int buyCount = 1;
    private Product product;
    /**
     * The user's gold balance from the server; it stays 0 until loadGoldInfo succeeds.
     */
    private double goldTotal;
    /**
     * The gold discount the discount view reports; a nonzero value means gold is used in the
     * order.
     */
    private int goldDiscount;
    /**
     * Created empty in initView and replaced by the address screen's result; getProductPay adds
     * the pay fields just before ordering.
     */
    private ProductPay productPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_buy);
        context = this;
        // The product extra must be present, because initHead and setInfo dereference it directly.
        product = getIntent().getParcelableExtra("product");
        initHead();
        initView();
        // setInfo runs only after gold info loads, so the price, quantity and discount views stay
        // unset if the request fails or returns no gold info.
        loadGoldInfo();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买" + product.getProductName());
        btn_head_right.setVisibility(View.GONE);
        // The back arrow goes through onClick to the same confirmation prompt as the system back
        // button.
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        productPay = new ProductPay();

        iv_product_img = findViewById(R.id.iv_product_img);
        tv_product_name = findViewById(R.id.tv_product_name);
        tv_product_price = findViewById(R.id.tv_product_price);
        //-----地址------
        tv_address_select = findViewById(R.id.tv_address_select);
        rl_address = findViewById(R.id.rl_address);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);

        view_and_sub = findViewById(R.id.view_and_sub);
        view_gold_discount = findViewById(R.id.view_gold_discount);
        view_buy_path = findViewById(R.id.view_buy_path);
        tv_shop_label = findViewById(R.id.tv_shop_label);
        tv_pay_money = findViewById(R.id.tv_pay_money);
        btn_buy = findViewById(R.id.btn_buy);

        tv_address_select.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
    }

    /**
     * 加载金币信息
     */
    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            if (response.resultCode.equals("SUCCESS")) {
                GoldInfo goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
                runOnUiThread(() -> {
                    if (goldInfo != null) {
                        goldTotal = goldInfo.getGold();
                        // Fills the views only once the balance is known, because the discount
                        // view needs it.
                        setInfo();
                    }
                });
            } else {
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    private void setInfo() {
        tv_shop_label.setText("商品金额");

        ImageUtils.display(iv_product_img, product.getImgUrl(), null);
        tv_product_name.setText(product.getProductName());
        tv_product_price.setText(AppUtils.doble2Str2(product.getPrice()) + "元");

        view_and_sub.setMinValue(1);
        view_and_sub.setValueChange(value -> {
            buyCount = value;
            showCalcMoney();
        });

        // A gold limit of 0 means the product takes no gold, so the discount view is hidden and
        // the buy path hides its discount line.
        if (product.getGoldLimit() != 0) {
            // Scales the unit price and the per-item gold limit by the count; showCalcMoney at the
            // end of this method repeats the same call.
            view_gold_discount.changeGold(product.getPrice()*buyCount, goldTotal, product.getGoldLimit()*buyCount);
            view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
            view_gold_discount.addUseDiscountListener(discount -> showCalcMoney());
            view_gold_discount.setVisibility(View.VISIBLE);
        } else {
            view_gold_discount.setVisibility(View.GONE);
        }
        showCalcMoney();
    }

    private void actionBuy() {
        // The address card is visible only when productPay has a recipient (see showAddress), so a
        // hidden card means no address has been chosen.
        if (rl_address.getVisibility() == View.GONE) {
            Tools.Toast_S("请设置收货地址");
            return;
        }
        // Filled on the UI thread before the thread starts, so the request sends the current
        // count, path and gold.
        getProductPay();
        new Thread(() -> {
            AppApi.AppApiResponse response = ProductApi.newProductOrder(product, productPay);
            if ("SUCCESS".equals(response.resultCode)) {
                runOnUiThread(() -> {
                    // Stored in the parent's payInfo field, which cancelOrder and actionSuccess
                    // read later.
                    payInfo = PayInfo.objectFromData(response.content.toString());
                    requestPay();
                });
            } else {
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    private void getProductPay() {
        payPath = view_buy_path.getPayPath();
        productPay.setPayPath(payPath);
        // Sends the whole balance, truncated to an int, when any discount is active; for example,
        // goldTotal 37.9 with a discount sends 37, and no discount sends 0.
        productPay.setGold(goldDiscount !=0?(int)goldTotal:0);
        productPay.setBuyAmount(buyCount);
    }

    private void showCalcMoney() {
        // Example: price 12.5, gold limit 3 and count 4 give changeGold(50.0, goldTotal, 12).
        view_gold_discount.changeGold(product.getPrice()*buyCount, goldTotal, product.getGoldLimit()*buyCount);
        // Reads the discount after changeGold has capped it for the new count, so the price shown
        // matches it.
        goldDiscount = view_gold_discount.getGoldDiscount();
        // The buy path works out the amount to pay from the unit price, the discount and the
        // count, and that amount is then shown.
        view_buy_path.setData(product.getPrice(), goldDiscount, buyCount);
        view_buy_path.setDiscountVisibility(product.getGoldLimit() != 0);
        tv_pay_money.setText(AppUtils.doble2Str2(view_buy_path.getPayMoney()) + "元");
    }

    @Override
    public void cancelOrder() {
        showProcessDialog(null);
        new Thread(() -> {
            // Depends on payInfo, which is set only after actionBuy's order request succeeds.
            AppApi.AppApiResponse resp = ProductApi.cancelOrder(payInfo.getTradeId(), "取消支付");
            closeProcessDialog();
            if (!"SUCCESS".equals(resp.resultCode))
                runOnUiThread(() -> handleError(resp));
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buy:
                actionBuy();
                break;
            case R.id.tv_address_select:
            case R.id.rl_address:
                actionAddress();
                break;
            case R.id.ll_head_left:
                super.backTip("购买未完成，确认取消吗？", "继续购买");
                break;
        }
    }

    private void actionAddress() {
        Intent intent = new Intent(context, ShippingAddressActivity.class);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    private void showAddress() {
        // Exactly one of the two views is shown: the selection prompt when no recipient is set,
        // otherwise the address card.
        tv_address_select.setVisibility(TextUtils.isEmpty(productPay.getProductRecipients()) ? View.VISIBLE : View.GONE);
        rl_address.setVisibility(TextUtils.isEmpty(productPay.getProductRecipients()) ? View.GONE : View.VISIBLE);

        tv_name.setText(productPay.getProductRecipients());
        tv_phone.setText(productPay.getProductContact());
        tv_address.setText(productPay.getProductDeliveryAdd());
    }

    @Override
    public void actionSuccess() {
        Intent cbSuccess = new Intent(context, GoodsBuySuccessActivity.class);
        Bundle bundle = new Bundle();
        // The success screen gets the order's pay info and the chosen pay path; finish drops this
        // screen so back does not return to it.
        bundle.putSerializable("payInfo", payInfo);
        bundle.putInt("payPath", payPath);
        cbSuccess.putExtras(bundle);
        startActivity(cbSuccess);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Replaces the whole object; the pay fields are set again by getProductPay at buy
            // time, so replacing it loses nothing they need.
            productPay = (ProductPay) data.getSerializableExtra("productPay");
            showAddress();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows a confirmation prompt instead of leaving at once, so an unfinished purchase is not
        // dropped by accident.
        super.backTip("购买未完成，确认取消吗？", "继续购买");
    }
}
