/*
 * Binds each Customer's name and phone into tv_owner_name and tv_owner_phone of the caller's
 * layout, with no state or clicks of its own.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;

/**
 * Customer name and phone, one per row.
 */
public class CustomerESelectAdapter extends CommonAdapter<Customer> {

    /**
     * The layout passed in must hold both text ids.
     */
    public CustomerESelectAdapter(Context context, List<Customer> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void conver(BaseViewHolder holder, Customer item, int position) {
        holder.setText(R.id.tv_owner_name, item.getName());
        holder.setText(R.id.tv_owner_phone, item.getPhone());
    }
}
