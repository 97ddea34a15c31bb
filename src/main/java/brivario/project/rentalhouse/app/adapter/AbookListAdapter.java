/*
 * Binds a flat list of date headers and ledger entries for a RecyclerView. The constructor ties
 * view types 1 and 12 to their layouts, and convert casts each item to GroupInfo or AccountBook by
 * the holder's view type. For each entry it builds a house-room-tenant label, signs and colours
 * the amount, and registers the row body and delete button as child-click targets. The owner's
 * child-click listener therefore receives both taps and must tell them apart by view id.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Ledger entries under date headers: type 1 is the header, type 12 an entry that slides to show
 * delete. Taps on the entry and on delete go to the child-click listener.
 */
public class AbookListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public AbookListAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        mContext = context;
        // Each item's getItemType must return 1 for GroupInfo and 12 for AccountBook, because
        // convert casts by view type alone.
        addItemType(1, R.layout.item_search_group);
        addItemType(12, R.layout.item_abook_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_group_name, ((GroupInfo) item).getGroupName());
                break;
            case 12:
                AccountBook book = (AccountBook) item;
                helper.setText(R.id.tv_item_name, book.getAdapterTitle());
                String houseName = book.getHouseName();
                // Empty room or tenant names are skipped: house A, room 101 and no tenant gives
                // "A-101".
                if (!TextUtils.isEmpty(book.getRoomName())) {
                    houseName += "-" + book.getRoomName();
                }
                if (!TextUtils.isEmpty(book.getTenantName())) {
                    houseName += "-" + book.getTenantName();
                }
                helper.setText(R.id.tv_item_hint, houseName);
                // getMoney is a string, and parseDouble throws on null or non-numeric text, so
                // every entry must carry a number.
                double money = Double.parseDouble(book.getMoney());
                // Money coming in is red with "+", money going out green with its own minus sign.
                helper.setText(R.id.tv_item_money, (money >= 0 ? "+" : "") + AppUtils.doble2StrByFlot(money));
                helper.setTextColor(R.id.tv_item_money, CommonUtils.getColor(money >= 0 ? R.color.Red_light : R.color.GreenDark));
                // Both ids go to the same child-click listener.
                helper.addOnClickListener(R.id.rl_content, R.id.btn_del);
                break;
        }
    }
}
