package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.CustomerHistory;

/**
 * Former tenants with their room and move-out date; a row slides to show delete. Taps on the row
 * and on delete go to the child-click listener.
 */
public class CustomerHistoryAdapter extends BaseQuickAdapter<CustomerHistory, BaseViewHolder> {

    public CustomerHistoryAdapter(Context context, List<CustomerHistory> data) {
        super(R.layout.item_customer_history, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomerHistory item) {
        helper.setText(R.id.tv_customer_name, item.getCustomerName());
        helper.setText(R.id.tv_house_room, item.getHouseName() + "-" + item.getRoomName());
        helper.setText(R.id.tv_relieve_date, "退租日期：" + item.getRelieveDate());
        helper.addOnClickListener(R.id.fl_content, R.id.btn_del);
    }
}
