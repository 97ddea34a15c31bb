/*
 * Renders lease contracts in the item_customer_contract row: a title built from house and room
 * names, the contract number, the receiving party, the operation time and an owner icon. A status
 * label's text and color depend on the numeric status. Six action buttons in the row are hidden on
 * every bind. Only the whole content area is registered for child clicks, so a host reacts to taps
 * through the adapter's child-click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class ElecContractAdapter extends BaseQuickAdapter<LeaseContractItem, BaseViewHolder> {

    public ElecContractAdapter(@Nullable List<LeaseContractItem> data) {
        super(R.layout.item_customer_contract, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LeaseContractItem item) {
        // A null or empty room name becomes a placeholder, so house "A" with no room shows
        // "A-暂无房号".
        helper.setText(R.id.tv_house_name, item.getHouseName()+"-"+(TextUtils.isEmpty(item.getRoomName())?"暂无房号":item.getRoomName()));
        helper.setText(R.id.tv_contract_code, "合同编号 "+item.getContractNO());
        helper.setText(R.id.tv_accept_name, "接收方 "+item.getTenantName());
        helper.setText(R.id.tv_date, item.getOprationTime());
        // The library's setVisible toggles between visible and invisible, so the icon keeps its
        // space in the row when the item is not the owner's.
        helper.setVisible(R.id.icon_owner,item.getIsOwner());

        ShapeTextView tvStatus = helper.getView(R.id.tv_status);
        // These buttons are hidden on every bind because rows are recycled, and no status case
        // below turns any of them back on.
        helper.setGone(R.id.tv_cancel,false);
        helper.setGone(R.id.tv_notice,false);
        helper.setGone(R.id.tv_send,false);
        helper.setGone(R.id.tv_del,false);
        helper.setGone(R.id.tv_edit,false);
        helper.setGone(R.id.tv_sign,false);
        // Statuses 0 to 3 each set both the text and the color, with 2 (signing) the only one in
        // red. Any other value keeps the label text and color from the view's previous bind.
        switch (item.getStatus()){
            case 0:
                tvStatus.setText("已作废");
                tvStatus.setTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
                break;
            case 1:
                tvStatus.setText("草稿");
                tvStatus.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
            case 2:
                tvStatus.setText("签署中");
                tvStatus.setTextColor(CommonUtils.getColor(R.color.Red_light));
                break;
            case 3:
                tvStatus.setText("签署完成");
                tvStatus.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
        }

        helper.addOnClickListener(R.id.cl_content);
    }
}
