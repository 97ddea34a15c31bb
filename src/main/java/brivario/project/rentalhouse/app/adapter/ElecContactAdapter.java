/*
 * Binds each ElecContact to one item_elec_contact row, putting its name, code and phone into text
 * views. The contact type decides which action control shows and what the watermark label says.
 * Type 2 shows the signature action and hides the info icon, and every other type does the
 * reverse. Taps on both controls go to the adapter's child-click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.ElecContact;
import brivario.project.rentalhouse.app.widgets.WaterMarkText;

public class ElecContactAdapter extends BaseQuickAdapter<ElecContact, BaseViewHolder> {
    public ElecContactAdapter(@Nullable List data) {
        super(R.layout.item_elec_contact, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElecContact item) {
        helper.setText(R.id.tv_contact_name, item.getContactName());
        helper.setText(R.id.tv_contact_code, item.getContactCode());
        helper.setText(R.id.tv_contact_phone, item.getContactPhone());
        // Only these two views are registered, so the row body itself produces no child-click
        // events.
        helper.addOnClickListener(R.id.iv_info);
        helper.addOnClickListener(R.id.tv_signature);

        helper.setGone(R.id.tv_signature,item.getContactType()!=2);
        helper.setGone(R.id.iv_info,item.getContactType()==2);

        WaterMarkText WaterMarkText = helper.getView(R.id.wm_type);
        // Only types 0, 1 and 2 set a label; any other value leaves the watermark with whatever
        // text the recycled view last held.
        switch (item.getContactType()){
            case 0: WaterMarkText.setText("实名信息");break;
            case 1: WaterMarkText.setText("企业");break;
            case 2: WaterMarkText.setText("代理人");break;
        }
    }
}
