/*
 * Binds KeyValueInfo choices on top of BaseMultiSelectAdapter. convert only reads each item's
 * isChecked flag to pick the text colour and mark icon; it never changes the flag itself.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Filter choices of a popup: the value as text, with a mark and the main colour on the checked
 * one.
 */
public class FilterKVAdapter extends BaseMultiSelectAdapter<KeyValueInfo> {

    public FilterKVAdapter(Context context, List<KeyValueInfo> datas) {
        super(context, datas, R.layout.item_filter_base_line);
    }

    @Override
    public void convert(BaseViewHolder holder, KeyValueInfo info) {
        // value is printed through toString, so it must not be null.
        holder.setText(R.id.tv_title, info.value.toString());
        // Both colour and icon are set in both states on every bind, because rows are reused.
        holder.setTextColor(R.id.tv_title, CommonUtils.getColor(info.isChecked() ? R.color.main_color : R.color.text_item_color));
        holder.setBackgroundRes(R.id.iv_selected, info.isChecked() ? R.drawable.pop_select : R.drawable.pop_un_select);
    }
}
