/*
 * Lists notice groups with one layout per row and forwards taps on a row's name or its delete
 * button to a single ItemViewClick listener, together with that row's group. The listener can be
 * set at any time, and taps made while it is unset are ignored.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.entity.NoticeGroup;

public class NoticeGroupAdapter extends CommonAdapter {
    ItemViewClick itemViewClick;

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public NoticeGroupAdapter(Context context, List<NoticeGroup> datas) {
        super(context, datas, R.layout.item_quick_notice_groupset);
        mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        NoticeGroup bill = (NoticeGroup) item;
        helper.setText(R.id.tv_group_name, bill.getGroupName());
        // The name tap and the delete tap pass the same group, so the listener tells them apart by
        // the clicked view's id.
        helper.setOnClickListener(R.id.tv_group_name, (view) -> {
            if (itemViewClick != null) {
                itemViewClick.viewOnclick(view, bill);
            }
        });
        helper.setOnClickListener(R.id.btn_del, (view) -> {
            if (itemViewClick != null) {
                itemViewClick.viewOnclick(view, bill);
            }
        });
    }

    /**
     * Callback that receives the tapped view and the group of its row.
     */
    public interface ItemViewClick {
        void viewOnclick(View view, NoticeGroup noticeGroup);
    }
}
