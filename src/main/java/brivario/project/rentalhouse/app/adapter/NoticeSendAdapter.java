/*
 * Lists sent notices with their title and send time in one layout. A tap on the row body and a tap
 * on its delete button both pass the tapped view and the NoticeSend to the same ItemViewClick, so
 * the receiver tells the two actions apart by the view it gets.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.entity.NoticeSend;

public class NoticeSendAdapter extends CommonAdapter{

    public NoticeSendAdapter(Context context, List<NoticeSend> data) {
        super(context, data, R.layout.item_quick_notice_sends);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // Declared final so the anonymous listeners below can capture the item bound to this row.
        final NoticeSend send = (NoticeSend) item;
        helper.setText(R.id.tv_title,send.getTitle());
        helper.setText(R.id.tv_time,send.getSendTime());
        // Listeners are set on every bind, so a recycled row always reports its current notice
        // rather than an earlier one.
        helper.setOnClickListener(R.id.main, new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (itemViewClick!=null){
                    itemViewClick.viewOnclick(view,send);
                }
            }
        });
        helper.setOnClickListener(R.id.btn_del, new View.OnClickListener(){


            @Override
            public void onClick(View view) {
                if (itemViewClick!=null){
                    itemViewClick.viewOnclick(view,send);
                }
            }
        });
    }

    ItemViewClick itemViewClick;

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick{
        public void viewOnclick(View view, NoticeSend notice);
    }
}
