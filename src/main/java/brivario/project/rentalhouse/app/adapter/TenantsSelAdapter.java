/*
 * Binds a two-level tenant picker in which both group rows (type 0) and content rows (type 1) are
 * Customer objects. Each row's checkbox reflects its checked flag. The base class's binding runs
 * first, and this class then fills the row-specific text. A caller can register a CheckBoxClick
 * callback, which receives a position.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Customer;

public class TenantsSelAdapter extends ExpendAdapter {
    CheckBoxClick checkBoxClick;

    public TenantsSelAdapter(Context context, List list) {
        super(context, list);
        addItemType(0, R.layout.tenants_sel_group);
        addItemType(1, R.layout.tenants_sel_content);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);

        // Every item, group or content, must be a Customer, otherwise this cast throws.
        final Customer data = (Customer) item;
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_group_name, data.getName());
                // The group row counts its children, so getChildren must be non-null for group
                // items.
                helper.setText(R.id.tv_group_num, "租客：" + data.getChildren().size());
                helper.setChecked(R.id.cb_group, data.isChecked());
                break;
            case 1:
                helper.setChecked(R.id.cb_check, data.isChecked());
                helper.setText(R.id.tv_tenants_name, data.getName());
                // Content rows read room.house, so each child customer needs its room and house
                // loaded.
                helper.setText(R.id.tv_tenants_room, data.room.house.getHouseName() + "-" + data.room.getRoomName());
                break;
        }
    }

    /**
     * The listener is only stored here; it replaces any earlier one and may be null.
     */
    public void setCheckBoxClick(CheckBoxClick checkBoxClick) {
        this.checkBoxClick = checkBoxClick;
    }

    public interface CheckBoxClick {
        void onChange(int position);
    }
}
