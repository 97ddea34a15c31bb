/*
 * Shows contract purchase packages as selectable cards, each with a quantity followed by "份" and a
 * price formatted by AppUtils.doble2Str2 followed by "元". Each price's checked flag drives the
 * selected state of both the card and its title.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecContractPrice;
import brivario.project.rentalhouse.app.entity.EntityBase;

public class ElecContractCountBuyAdapter extends BaseCheckAdapter<ElecContractPrice> {

    public ElecContractCountBuyAdapter(@Nullable List data) {
        super(R.layout.item_sale_price, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EntityBase item) {
        // The base adapter passes items as EntityBase, so this cast assumes the list holds only
        // ElecContractPrice objects.
        ElecContractPrice price = (ElecContractPrice)item;
        helper.setSelected(R.id.rl_item, price.isChecked());
        helper.setSelected(R.id.tv_title, price.isChecked());
        helper.setText(R.id.tv_title, price.getQuantity()+"份");
        helper.setText(R.id.tv_discount, AppUtils.doble2Str2(price.getPrice())+"元");

        // The "save more" badge from the shared item_sale_price layout is hidden for every package
        // in this list.
        helper.setGone(R.id.tv_save_more,false);
    }
}
