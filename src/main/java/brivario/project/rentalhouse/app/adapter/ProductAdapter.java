/*
 * Binds each Product into item_product: its name, description, price text and image.
 * ShowImageUtils loads the image into a circle-style ImageView, with ic_pic_add_def as the
 * fallback drawable.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

public class ProductAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {
    public ProductAdapter(@Nullable List<Product> data) {
        super(R.layout.item_product, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, Product product) {
        holder.setText(R.id.tv_product_name,product.getProductName());
        holder.setText(R.id.tv_product_des,product.getDescription());
        holder.setText(R.id.tv_product_price,product.getPriceDescription());
        ImageView iv_img = holder.getView(R.id.iv_product_img);
        // The adapter holds no Context of its own, so the image load takes one from
        // CommonUtils.getContext() and passes the remaining arguments through unchanged.
        ShowImageUtils.showImageViewToCircle(CommonUtils.getContext(),product.getImgUrl(),iv_img, R.drawable.ic_pic_add_def,10);
    }
}
