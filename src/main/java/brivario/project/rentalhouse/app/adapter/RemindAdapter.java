package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Remind;

/**
 * Reminders under a current and an expired header: type 1 is the header (hidden when it has no
 * title), type 14 a reminder that slides to show delete. Taps on the reminder and on delete go to
 * the child-click listener.
 */
public class RemindAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public RemindAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        mContext = context;
        addItemType(1, R.layout.item_search_group);
        addItemType(14, R.layout.item_remind);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                String name = ((GroupInfo) item).getGroupName();
                helper.setText(R.id.tv_group_name, name);
                helper.setGone(R.id.tv_group_name, !TextUtils.isEmpty(name));
                break;
            case 14:
                Remind remind = (Remind) item;
                helper.setText(R.id.tv_title, remind.getTitle());
                helper.setText(R.id.tv_content, remind.getContent());
                String next = remind.getNextRemindTime();
                helper.setText(R.id.tv_remind_time, TextUtils.isEmpty(next) ? remind.getRemindTime() : next);
                helper.setAlpha(R.id.ll_content, remind.isOutTime ? 0.5f : 1f);
                helper.addOnClickListener(R.id.ll_content, R.id.btn_del);
                break;
        }
    }
}
