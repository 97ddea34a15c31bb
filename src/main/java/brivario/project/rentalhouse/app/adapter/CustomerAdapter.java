/*
 * Binds Customer items into tenant rows. Each row shows the first character of the name as an
 * avatar, an icon when geteCAmount is positive, the lease span, the house-room label, and a bind
 * icon when getTenantBindStatus is 1. The row body and delete button are registered as child-click
 * targets.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;

/**
 * Tenants of a room or house; a row slides to show delete. Taps on the row and on delete go to
 * the child-click listener.
 */
public class CustomerAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {

    public CustomerAdapter(Context context, List<Customer> data) {
        super(R.layout.item_customer, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Customer customer) {
        // The name must be non-empty, and customer.room and room.house must be non-null, or these
        // lines throw.
        helper.setText(R.id.tv_tenants_icon, customer.getName().substring(0, 1));
        helper.setText(R.id.tv_tenants_name, customer.getName());
        helper.setVisible(R.id.iv_ec, customer.geteCAmount() > 0);
        helper.setText(R.id.tv_tenants_date, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
        helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
        helper.setVisible(R.id.iv_bind, customer.getTenantBindStatus() == 1);
        helper.addOnClickListener(R.id.ll_content, R.id.btn_del);
    }
}
