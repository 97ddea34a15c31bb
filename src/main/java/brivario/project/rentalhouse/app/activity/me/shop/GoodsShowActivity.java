/*
 * Shows one product, found by its id, and lets the user go on to buy it. onCreate reads the id and
 * builds the head and an empty layout. loadProduct then fetches the whole product list on a worker
 * thread, searches it for the id and returns to the UI thread. There, a failed request goes to
 * handleError, a missing product gives a toast, and a found one fills the views through
 * showProduct. showProduct also sets product and enables the buy bar.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Shop product page (extras "productId" and "productName"): picture, price and description of the
 * product as the shop list delivers it, and "buy" leading to GoodsBuyActivity with the product.
 */
public class GoodsShowActivity extends BaseActivity {

    private int productId;
    /**
     * Set only by showProduct, on the UI thread.
     */
    private Product product;
    private ImageView iv_img;
    private TextView tv_name, tv_price, tv_description, tv_buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        // A missing extra gives 0, which then has to match a product id in the list.
        productId = getIntent().getIntExtra("productId", 0);
        initHead();
        initView();
        loadProduct();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The title comes from the intent, so it shows before the product has loaded.
        String name = getIntent().getStringExtra("productName");
        tv_head_middle.setText(name == null ? "" : name);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        iv_img = new ImageView(this);
        iv_img.setAdjustViewBounds(true);
        iv_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        body.addView(iv_img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_name = text(17, R.color.text_item_color);
        tv_name.setPadding(pad, pad, pad, 0);
        body.addView(tv_name);
        tv_price = text(17, R.color.text_money_color);
        tv_price.setPadding(pad, pad / 2, pad, 0);
        body.addView(tv_price);
        tv_description = text(14, R.color.text_item_subtitle_color);
        tv_description.setPadding(pad, pad, pad, pad);
        body.addView(tv_description);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        // Height 0 with weight 1 gives the scroll view all the height left over, which keeps the
        // buy bar fixed below it.
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        tv_buy = text(17, R.color.White);
        tv_buy.setText("立即购买");
        tv_buy.setGravity(Gravity.CENTER);
        tv_buy.setBackgroundColor(ContextCompat.getColor(this, R.color.main_color));
        tv_buy.setMinHeight((int) (50 * density));
        // Disabled until showProduct has run, so a click can never start a purchase with a null
        // product.
        tv_buy.setEnabled(false);
        tv_buy.setOnClickListener(v -> {
            Intent intent = new Intent(this, GoodsBuyActivity.class);
            intent.putExtra("product", product);
            startActivity(intent);
        });
        root.addView(tv_buy);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(root);
    }

    private TextView text(int sp, int colorRes) {
        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(ContextCompat.getColor(this, colorRes));
        return tv;
    }

    private void loadProduct() {
        showProcessDialog(null);
        new Thread(() -> {
            // The full list is fetched and searched by id in the loop below.
            AppApi.AppApiResponse response = ProductApi.GetProducts();
            Product found = null;
            if ("SUCCESS".equals(response.resultCode)) {
                // Gson parses the text that getStrByJson returns for the "List" key of the content
                // into Product objects.
                List<Product> products = new Gson().fromJson(AppUtils.getStrByJson(response.content, "List"),
                        new TypeToken<List<Product>>() {
                        }.getType());
                // A null list leaves found null, just like a list without the id.
                if (products != null) {
                    for (Product p : products) {
                        if (p.getProductId() == productId) {
                            found = p;
                            break;
                        }
                    }
                }
            }
            // found is reassigned in the loop, so the lambda needs a final copy.
            final Product result = found;
            runOnUiThread(() -> {
                closeProcessDialog();
                // A request failure takes precedence; a successful answer without the id shows a
                // toast and leaves the buy bar disabled.
                if (!"SUCCESS".equals(response.resultCode)) {
                    handleError(response);
                } else if (result == null) {
                    Tools.Toast_S(this, "商品已下架");
                } else if (!isDestroyed()) { // Glide starts no load for a page already left
                    showProduct(result);
                }
            });
        }).start();
    }

    private void showProduct(Product p) {
        product = p;
        tv_name.setText(p.getProductName());
        // The price gets a ¥ prefix, followed by a space and the price description when one is
        // set.
        tv_price.setText("¥" + AppUtils.doble2Str2(p.getPrice())
                + (p.getPriceDescription() == null ? "" : " " + p.getPriceDescription()));
        tv_description.setText(p.getDescription());
        // Without a URL nothing is loaded and the image view stays empty.
        if (p.getImgUrl() != null && p.getImgUrl().length() > 0) {
            Glide.with(this).load(p.getImgUrl()).into(iv_img);
        }
        tv_buy.setEnabled(true);
    }
}
