/*
 * Binds each LeaseContractItem to a contract row: title from house and room names, contract
 * number, recipient, time, and a status label coloured by status code. Which action buttons appear
 * depends on the status and on the item's flags, and every button plus the content area is
 * registered so taps reach the adapter's child click listener, which tells them apart by view id.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class LeaseContractAdapter extends BaseQuickAdapter<LeaseContractItem, BaseViewHolder> {
    public LeaseContractAdapter(@Nullable List<LeaseContractItem> data) {
        super(R.layout.item_customer_contract, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LeaseContractItem item) {
        helper.setText(R.id.tv_house_name,item.getHouseName() +"-"+item.getRoomName());
        helper.setText(R.id.tv_contract_code,"合同编号 "+item.getContractNO());
        helper.setText(R.id.tv_accept_name,"接收方 "+item.getTenantName());
        helper.setText(R.id.tv_date,item.getOprationTime());
        helper.setText(R.id.tv_notice,item.getIsOwner() ? "通知业主" : "通知租客");
        ShapeTextView statusTv = (ShapeTextView) helper.getView(R.id.tv_status);
        // The flag means visible: cancel shows while signing (2), send once signed (3), delete
        // while a draft (1), and edit only for a draft whose tenant authentication is 0.
        helper.setGone(R.id.tv_cancel,item.getStatus()==2);
        helper.setGone(R.id.tv_notice,item.isNoticeTenant());
        helper.setGone(R.id.tv_send,item.getStatus()==3);
        helper.setGone(R.id.tv_del,item.getStatus()==1);
        helper.setGone(R.id.tv_edit,item.getStatus()==1&&item.getTenantAuthentication()==0);
        helper.setGone(R.id.tv_sign,item.isLandLordSign());
        // Status 0 is voided, 1 draft, 2 signing and 3 signed; a status 2 contract, for example,
        // shows 签署中 in light red with cancel as the only status-driven button.
        switch (item.getStatus()) {
            case 0:
                statusTv.setText("已作废");
                statusTv.setTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
                break;
            case 1:
                statusTv.setText("草稿");
                statusTv.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
            case 2:
                statusTv.setText("签署中");
                statusTv.setTextColor(CommonUtils.getColor(R.color.Red_light));
                break;
            case 3:
                statusTv.setText("签署完成");
                statusTv.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
                default:break;
        }
        helper.addOnClickListener(R.id.cl_content);
        helper.addOnClickListener(R.id.tv_del);
        helper.addOnClickListener(R.id.tv_edit);
        helper.addOnClickListener(R.id.tv_sign);
        helper.addOnClickListener(R.id.tv_cancel);
        helper.addOnClickListener(R.id.tv_send);
        helper.addOnClickListener(R.id.tv_notice);
    }
}
