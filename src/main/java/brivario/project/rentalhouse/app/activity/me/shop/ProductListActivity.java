/*
 * Shows the list of purchasable hardware products and routes a tapped product to a purchase screen
 * or a web page. onCreate builds the header and list, then loadProducts fetches products on a
 * worker thread and posts the response to the handler, which refills the shared products list on
 * the main thread. Swipe-to-refresh only calls SynchroDataUtil.SynchroData. A reload happens when
 * the registered receiver gets its broadcast, and the receiver is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.adapter.ProductAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

@ContentView(R.layout.activity_product_list)
public class ProductListActivity extends BaseFragmentActivity {

    private Context context;
    private ProductAdapter mAdapter;
    @ViewInject(R.id.rv_products)
    RecyclerView rv_products;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * always holds this same instance.
     */
    List<Product> products = new ArrayList<>();

    //Handler处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dialog and spinner are dismissed before the result check, so failures stop them too.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if (appApiResponse.resultCode.equals("SUCCESS")) {
                products.clear();
                // Extracts the "List" field from the response content and parses it with Gson into
                // Product objects.
                products.addAll((Collection<Product>) new Gson().fromJson(AppUtils.getStrByJson(appApiResponse.content, "List"), new TypeToken<List<Product>>() {
                }.getType()));
                mAdapter.notifyDataSetChanged();
            } else {
                // On failure the list stays empty, because loadProducts cleared it before the
                // request.
                handleError(appApiResponse);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView touches swipe_refresh and rv_products.
        x.view().inject(this);
        context = this;

        initHead();
        // initView must run before loadProducts, which calls mAdapter.notifyDataSetChanged and
        // would fail while mAdapter is null.
        initView();
        loadProducts();
        registReceiver();
    }

    // 初始化标题
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买硬件");
        btn_head_right.setVisibility(View.GONE);
    }

    /**
     * 初始化UI，事件等
     */
    private void initView() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling down does not fetch directly; the spinner stops only when the handler receives a
        // response.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
        rv_products.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_products.addItemDecoration(new RecycleViewDivider(context, false));
        initAdapter();
        rv_products.setAdapter(mAdapter);
    }

    //初始化商品适配器
    private void initAdapter() {
        mAdapter = new ProductAdapter(products);
        mAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            // The click position indexes products directly, which is valid because the adapter was
            // built on this list.
            Product productModel = products.get(position);
            actionProduct(productModel);
        });
    }

    //加载商品列表
    private void loadProducts() {
        showProcessDialog(null);
        // Clears old items so stale products are not shown while the request runs.
        products.clear();
        mAdapter.notifyDataSetChanged();
        // Runs the blocking API call off the UI thread and hands the response back through the
        // handler.
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = ProductApi.GetProducts();
            Message message = handler.obtainMessage(4);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    //进入商品详情
    private void actionProduct(Product productModel) {
        // Only onlinePay == 1 opens the in-app purchase screen; any other value, 0 included, opens
        // the web page.
        if (productModel.getOnlinePay() == 1) {//线上支付
            actionProductBuy(productModel);
        } else {//线下支付
            actionProductWeb(productModel);
        }
    }

    //进入线上支付商品的购买页面
    private void actionProductBuy(Product productModel) {
        Intent intent = new Intent(context, GoodsShowActivity.class);
        intent.putExtra("productId", productModel.getProductId());
        intent.putExtra("productName", productModel.getProductName());
        startActivity(intent);
    }

    //跳转到线下支付商品的H5页面
    private void actionProductWeb(Product productModel) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", productModel.getProductName());
        intent.putExtra("webUrl", productModel.getH5Url());
        startActivity(intent);
    }

    /**
     * 函数作用说明:点击事件处理入口
     */
    @Event(value = {R.id.ll_head_left})
    private void onClick(View v) {
        // Bound through xUtils @Event to the header's left button, which closes the screen.
        if (v.getId() == R.id.ll_head_left) {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers the case where onCreate never reached registReceiver.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    private void registReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Each broadcast triggers a full reload, including the progress dialog.
            loadProducts();
        }
    }

}
