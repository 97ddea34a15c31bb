/*
 * Lists tenants through CommonAdapter and wires each row's bind button to an ItemViewClick set by
 * the caller. The button label depends on whether getTenantBindStatus is 1. A click hands the
 * view, the Customer and its position to the callback, which chooses the action to take.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;

/**
 * Tenants with their WeChat bind state; the button unbinds a bound tenant or shares the bind code
 * of an unbound one.
 */
public class CustomerBindAdapter extends CommonAdapter<Customer> {

    private ItemViewClick itemViewClick;

    public CustomerBindAdapter(Context context, List<Customer> list) {
        super(context, list, R.layout.item_customer_bind);
    }

    @Override
    public void conver(BaseViewHolder holder, Customer item, int position) {
        // A non-empty name is needed for the one-character avatar, and room and house must be
        // non-null.
        holder.setText(R.id.tv_customer_icon, item.getName().substring(0, 1));
        holder.setText(R.id.tv_customer_name, item.getName());
        holder.setText(R.id.tv_house_name, item.room.house.getHouseName() + "-" + item.room.getRoomName());
        TextView bind = holder.getView(R.id.tv_customer_bind);
        bind.setText(item.getTenantBindStatus() == 1 ? "解绑" : "绑定");
        // A new listener is set on each bind, so a reused row reports its current item and
        // position. Clicks made before setItemViewClick is called are ignored.
        bind.setOnClickListener(v -> {
            if (itemViewClick != null) {
                itemViewClick.viweOnclick(v, item, position);
            }
        });
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viweOnclick(View v, Customer customer, int position);
    }
}
