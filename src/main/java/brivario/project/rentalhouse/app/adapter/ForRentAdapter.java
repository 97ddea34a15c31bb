/*
 * Shows rental listings along with an expandable header for recently delisted entries. Listing
 * rows (type 11) display house, room layout, area, rent, district and publish time, load the
 * room's first picture on a worker thread, and dim unpublished listings. Taps on the edit and
 * publish/delist buttons go to the single ItemViewClick registered through addItemViewClick. The
 * header row (type 1) collapses to zero height unless its description is "下架", and its text
 * follows the group's expanded state.
 */
package brivario.project.rentalhouse.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;

public class ForRentAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Must be an Activity, because the picture loader casts it to post its result back to the UI
     * thread.
     */
    private Context context;

    public ForRentAdapter(Context ctx, List data) {
        super(data);
        context = ctx;

        addItemType(1, R.layout.item_for_rent_group);
        addItemType(11, R.layout.item_for_rent);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        int currentItemViewType = holder.getItemViewType();
        switch (currentItemViewType) {
            case 11:
                ForRent forRent = (ForRent) item;
                House house = forRent.house;
                Room room = forRent.room;
                holder.setText(R.id.tv_house, house.getHouseName());
                holder.setText(R.id.tv_room_type, RoomUtils.getRoomType(room.getBedroom(), room.getLivingroom(), room.getToilets()) + "-" + room.getArea() + "㎡");
                holder.setText(R.id.tv_rent_type,forRent.getRentType() == 0 ? "整租" : "合租");
                holder.setText(R.id.tv_district, house.getCity() + "-" + house.getDistrict());
                holder.setText(R.id.publishTime, forRent.getPublishStr());
                holder.setText(R.id.tv_room_name, house.getHouseName() + "-" + room.getRoomName());
                TextView tv= holder.getView(R.id.tv_money);
                // The rent is formatted by doble2Str2, then styled so the number appears larger
                // than the "元/月" suffix.
                changeMoneyStyle(tv,AppUtils.doble2Str2(room.getRent()));

                // load the room's first picture off the UI thread
                ImageView ivRoom = holder.getView(R.id.iv_room);
                // Each bind tags the image view with a new token. If the row is recycled and bound
                // again before the worker finishes, the tag no longer matches, so the stale result
                // is dropped instead of overwriting the newer room's image.
                Object roomKey = new Object();
                ivRoom.setTag(R.id.iv_room, roomKey);
                new Thread(()->{
                    // This database lookup runs off the UI thread. When no picture exists, an
                    // empty url is passed to the image loader along with the empty_photo
                    // placeholder.
                    Picture picture = PictureDao.getFirstPicByForeignId(forRent.getRoomId());
                    String wmImgUrl = "";
                    if(picture!=null){
                        wmImgUrl = picture.getWxutUrl();
                    }
                    // A final copy is needed because wmImgUrl is reassigned, and lambdas may only
                    // capture effectively final locals.
                    String finalWmImgUrl = wmImgUrl;
                    ((Activity)context).runOnUiThread(()->{
                        if(ivRoom.getTag(R.id.iv_room) == roomKey){
                            ShowImageUtils.showImageViewToCircle(mContext, finalWmImgUrl, ivRoom, R.drawable.empty_photo, 10);
                        }
                    });
                }).start();

                // Status 0 offers "发布", hides edit and dims the row below. Status 1 offers "下架"
                // and shows edit. Any other non-zero status offers "下架" with edit hidden.
                holder.setText(R.id.tv_cancel, forRent.getStatus() == 0 ? "发布" : "下架");
                holder.setVisible(R.id.tv_edit, forRent.getStatus() == 1);
                // Both buttons report through the same callback, which tells them apart by the
                // view passed in. The listeners are replaced on every bind, so each one captures
                // the row's current forRent.
                holder.setOnClickListener(R.id.tv_edit, v -> {
                    if(null!=itemViewClick){
                        itemViewClick.viewOnclick(v,forRent);
                    }
                });
                holder.setOnClickListener(R.id.tv_cancel, v -> {
                    if(null!=itemViewClick){
                        itemViewClick.viewOnclick(v,forRent);
                    }
                });

                // Unpublished listings (status 0) are drawn at half opacity; every other status is
                // fully opaque. The action buttons are not dimmed.
                float alpha = forRent.getStatus() == 0 ? 0.5f :  1.0f;
                holder.setAlpha(R.id.iv_room,alpha );
                holder.setAlpha(R.id.tv_house,alpha );
                holder.setAlpha(R.id.tv_room_type,alpha );
                holder.setAlpha(R.id.tv_rent_type,alpha );
                holder.setAlpha(R.id.tv_district,alpha );
                holder.setAlpha(R.id.tv_money,alpha );
                holder.setAlpha(R.id.publishTime,alpha );



                break;
            case 1:
                GroupInfo item1 = (GroupInfo)item;
                TextView tvTitle = holder.getView(R.id.tv_title);
                // The new layout params keep full width and give only the "下架" group a 30dp
                // height; any other header collapses to zero height. getGroupDescription must not
                // be null, since equals is called on it.
                tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        item1.getGroupDescription().equals("下架") ? Tools.dip2px(context, 30) : 0));

                // The label reads "hide" while the group is expanded and "view" while it is
                // collapsed.
                tvTitle.setText(item1.isExpanded()? "隐藏最近下架" : "查看最近下架");
                break;

        }
    }
    /**
     * Appends the per-month suffix and scales only the passed text by 1.2. For example, "1500.00"
     * becomes "1500.00元/月" with its first 7 characters enlarged.
     */
    private void changeMoneyStyle(TextView textView,String text){
        SpannableString spannableString = new SpannableString(text+"元/月");
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
    /**
     * Stays null until addItemViewClick is called, and taps on edit or publish/delist are ignored
     * while it is null. Registering again replaces the previous listener.
     */
    ItemViewClick itemViewClick;
    public interface ItemViewClick {
        void viewOnclick(View view, ForRent forRent);
    }
    public void addItemViewClick(ItemViewClick itemViewClick){
        this.itemViewClick = itemViewClick;
    }

}
