/*
 * Binds AbookAbout items to one of three registered layouts, and the holder's view type decides
 * which single name field is written: house, room or customer.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.EntityBase;

public class AbookAboutCustomerAdapter extends ExpendAdapter {

    public AbookAboutCustomerAdapter(Context context, List datas) {
        super(context, datas);
        // View types 0, 1 and 2 map to the house, room and customer layouts; convert switches on
        // these same numbers, so they must stay in step.
        addItemType(0, R.layout.item_abook_find_house);
        addItemType(1, R.layout.item_abook_find_room);
        addItemType(2, R.layout.item_abook_find_customer);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // Base binding runs first, then each type fills only its own text view; a type outside 0–2
        // writes nothing.
        super.convert(helper, item);
        // Every entry in the data list must be an AbookAbout, or this cast throws
        // ClassCastException.
        AbookAbout abookAbout = (AbookAbout) item;
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_house, abookAbout.houseName);
                break;
            case 1:
                helper.setText(R.id.tv_room, abookAbout.roomName);
                break;
            case 2:
                helper.setText(R.id.tv_customer, abookAbout.customerName);
                break;
        }
    }

    public static class AbookAbout extends EntityBase {

        public int type = 0;
        public String houseId;
        public String roomId;
        public String houseName;
        public String roomName;
        public String customerName;
        public String tenantId;
    }
}
