/*
 * Does the same binding as the left-icon variant, but for grid cells forced to a fixed height.
 * That height is given in dp at construction and converted to pixels on every bind, so all cells
 * share it whatever their content.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Home-page grid cells with the icon above title and description; a red dot marks news.
 */
public class IndexItemMidAdapter extends CommonAdapter<IndexMainFragment.IndexItem> {

    /**
     * Cell height in dp.
     */
    private final int itemHeight;

    public IndexItemMidAdapter(Context context, List<IndexMainFragment.IndexItem> datas, int itemHeight) {
        super(context, datas, R.layout.item_index_mid);
        this.itemHeight = itemHeight;
    }

    @Override
    public void convert(BaseViewHolder holder, IndexMainFragment.IndexItem item) {
        // The cell must already have layout params from its parent, since they are changed in
        // place here.
        ViewGroup.LayoutParams params = holder.getConvertView().getLayoutParams();
        // Tools.dip2px converts the dp value using this adapter's context.
        params.height = Tools.dip2px(mContext, itemHeight);
        holder.getConvertView().setLayoutParams(params);
        holder.setImageResource(R.id.iv_icon, item.ImageId);
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_des, item.description);
        holder.setVisible(R.id.tv_des, !TextUtils.isEmpty(item.description));
        holder.setVisible(R.id.iv_tip, item.isShowNew);
    }
}
