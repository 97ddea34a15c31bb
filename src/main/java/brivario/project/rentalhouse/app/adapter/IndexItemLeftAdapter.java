/*
 * Binds IndexMainFragment.IndexItem entries through the base package's CommonAdapter, whose
 * convert receives no position. Each row shows an icon, a title and a description.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;

/**
 * Home-page entries with the icon on the left of title and description; a red dot marks news.
 */
public class IndexItemLeftAdapter extends CommonAdapter<IndexMainFragment.IndexItem> {

    public IndexItemLeftAdapter(Context context, List<IndexMainFragment.IndexItem> datas) {
        super(context, datas, R.layout.item_index_left);
    }

    @Override
    public void convert(BaseViewHolder holder, IndexMainFragment.IndexItem item) {
        holder.setImageResource(R.id.iv_icon, item.ImageId);
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_des, item.description);
        // The description is hidden when empty and shown again otherwise, which matters because
        // rows are reused.
        holder.setVisible(R.id.tv_des, !TextUtils.isEmpty(item.description));
        // The news dot follows isShowNew on every bind.
        holder.setVisible(R.id.iv_tip, item.isShowNew);
    }
}
