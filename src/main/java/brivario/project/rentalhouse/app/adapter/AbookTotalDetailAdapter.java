/*
 * Fills each AccountBook row through CommonAdapter's conver callback, building the location label,
 * the date and a signed, coloured amount. It holds no state of its own, and the list comes from
 * the constructor with a fixed row layout.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Entries behind one line of the totals report: house-room-tenant, date and signed amount.
 */
public class AbookTotalDetailAdapter extends CommonAdapter<AccountBook> {

    public AbookTotalDetailAdapter(Context context, List<AccountBook> list) {
        super(context, list, R.layout.item_abook_total_detail);
    }

    @Override
    public void conver(BaseViewHolder holder, AccountBook item, int position) {
        // Room and tenant parts are added only when not empty: house A with tenant B and no room
        // gives "A-B".
        String name = item.getHouseName();
        if (!TextUtils.isEmpty(item.getRoomName())) {
            name += "-" + item.getRoomName();
        }
        if (!TextUtils.isEmpty(item.getTenantName())) {
            name += "-" + item.getTenantName();
        }
        holder.setText(R.id.tv_house_name, name);
        holder.setText(R.id.tv_date_des, item.getToAccountDate(0));
        // parseDouble throws on a null or non-numeric money string.
        double money = Double.parseDouble(item.getMoney());
        TextView tv_account = holder.getView(R.id.tv_account);
        // Income is shown with "+" in colour 1, outgoings keep their minus sign in colour 2.
        if (money >= 0) {
            // Zero takes this branch, so an amount of 0 is shown as "+0" in the income colour.
            tv_account.setText("+" + AppUtils.doble2StrByFlot(money));
            tv_account.setTextColor(CommonUtils.getColor(R.color.text_state_color1));
        } else {
            tv_account.setText(AppUtils.doble2StrByFlot(money));
            tv_account.setTextColor(CommonUtils.getColor(R.color.text_state_color2));
        }
    }
}
