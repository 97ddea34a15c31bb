/*
 * Renders House rows through CommonAdapter with the slide_operation layout. The room summary comes
 * from two string-resource formats that are read once in the constructor. conver shows a plain
 * no-rooms text when roomCount is 0 or less, and otherwise HTML from getHouseHint with coloured
 * counts. The top and delete taps both go through onOp to a single ItemViewClick, which must tell
 * them apart by view id. Edit is always hidden.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * House rows with their room summary; sliding a row reveals set-on-top and delete, reported
 * through ItemViewClick.
 */
public class HouseAdapter extends CommonAdapter<House> {

    private final String houseDepictFormat;
    private final String houseDepictFormat1;
    private ItemViewClick itemViewClick;

    public HouseAdapter(Context context, List<House> list) {
        super(context, list, R.layout.item_search_house, R.layout.slide_operation);
        // houseDepictFormat takes three arguments (room count, house type, free count), while
        // houseDepictFormat1 takes two (room count, house type).
        houseDepictFormat = context.getResources().getString(R.string.text_house_depict);
        houseDepictFormat1 = context.getResources().getString(R.string.text_house_depict1);
    }

    @Override
    public void conver(BaseViewHolder holder, House house, int position) {
        holder.setText(R.id.tv_house_name, house.getHouseName());
        if (house.roomCount > 0) {
            holder.setText(R.id.tv_house_depict, Html.fromHtml(getHouseHint(house)));
        } else {
            holder.setText(R.id.tv_house_depict, mContext.getString(R.string.text_house_no));
        }
        holder.getView(R.id.btn_edit).setVisibility(View.GONE);
        // Listeners are set again on each bind, so a reused row reports its current position.
        holder.getView(R.id.btn_top).setOnClickListener(v -> onOp(v, position));
        View btnDel = holder.getView(R.id.btn_del);
        btnDel.setOnClickListener(v -> onOp(v, position));
        // Delete is offered only with the "D" right on houses; both branches are set because rows
        // are reused.
        btnDel.setVisibility(AuthorityUtil.haveAuthority("House", "D") ? View.VISIBLE : View.GONE);
    }

    /**
     * Room total and house type, plus the free-room count when some room is free.
     */
    private String getHouseHint(House house) {
        String houseType = Config.getHouseTypeNameFistItem(house.getHouseType());
        // Counts are wrapped in font tags so that Html.fromHtml colours them.
        String s1 = "<font color=" + CommonUtils.getColor(R.color.state_color2) + ">" + house.roomCount + "</font>";
        // With no free room, for example 5 rooms all let, the shorter format is used and the free
        // count is left out.
        if (house.freeRoomCount == 0) {
            return String.format(houseDepictFormat1, s1, houseType);
        }
        String s2 = "<font color=" + CommonUtils.getColor(R.color.text_state_color1) + ">" + house.freeRoomCount + "</font>";
        return String.format(houseDepictFormat, s1, houseType, s2);
    }

    /**
     * Shared by top and delete. Taps made before setItemViewClick is called are ignored.
     */
    private void onOp(View v, int position) {
        if (itemViewClick != null) {
            itemViewClick.viweOnclick(v, position);
        }
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viweOnclick(View v, int position);
    }
}
