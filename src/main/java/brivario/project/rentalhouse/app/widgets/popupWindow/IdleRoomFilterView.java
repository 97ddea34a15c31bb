/*
 * A popup listing houses with their idle room counts and rates, one row per house, where just one
 * house can be selected. The constructor marks the first house checked. A row click clears every
 * check, checks the clicked row and passes that house to the optional listener.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.entity.RoomIdleTotal;

public class IdleRoomFilterView extends BasePopViewCustom {
    private Context mContext;
    private RecyclerView mRv_filter;

    private BaseMultiSelectAdapter filterAdapter;
    private List<RoomIdleTotal.House> houses = new ArrayList<>();

    public IdleRoomFilterView(Context context, List<RoomIdleTotal.House> houses){
        super(context);
        // The list is copied, but it holds the same house objects, so checking the caller's first
        // entry also checks the copy's first; an empty list throws here.
        this.houses.addAll(houses);
        houses.get(0).setChecked(true);
        bindView(context);
    }


    private void bindView(Context context) {
        this.mContext = context;
        // The content view must be set before initView, which looks up the RecyclerView in it.
        setContentView(R.layout.view_filter);
        initView();
    }

    public void initView(){
        mRv_filter = findViewById(R.id.rv_filter);

        mRv_filter.setLayoutManager(new LinearLayoutManager(mContext));
        filterAdapter = new BaseMultiSelectAdapter(mContext, houses, R.layout.item_filter_idle_room){
            @Override
            public void convert(BaseViewHolder holder, Object object) {
                RoomIdleTotal.House house = (RoomIdleTotal.House) object;
                holder.setText(R.id.tv_house_name, house.getHouse_name());
                // Shows idle over total rooms with a unit suffix, e.g. 3 idle of 10 gives "3/10间".
                holder.setText(R.id.tv_idle_count_house, house.getRoom_idle_cnt()+"/"+house.getRoom_cnt()+"间");
                holder.setText(R.id.tv_percent_house, house.getRoom_idle_rt());

                ImageView iv_selected = holder.getView(R.id.iv_selected);
                // The selection image follows each house's checked flag, which the click handler
                // updates.
                iv_selected.setBackgroundResource(house.isChecked() ? R.drawable.pop_select : R.drawable.pop_un_select);
            }
        };
        filterAdapter.setOnItemClickListener((v, holder, position) -> {
            // Clearing all checks before checking one keeps a single selection.
            filterAdapter.checkAll(false);
            filterAdapter.checkSingle(position);
            RoomIdleTotal.House data = houses.get(position);
            // With no listener set, a click still moves the selection.
            if(itemClickListener != null)
                itemClickListener.itemClick(data);
        });
        mRv_filter.setAdapter(filterAdapter);
    }


    public ItemClickListener itemClickListener;
    public interface ItemClickListener{
        void itemClick(RoomIdleTotal.House data);
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
