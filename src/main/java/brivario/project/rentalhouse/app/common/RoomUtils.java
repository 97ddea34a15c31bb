/*
 * Static helpers for room editing and display screens. createSingleItem inflates a selectable
 * chip, stores its bean as the view's tag and toggles the bean's checked flag on click. The
 * create* methods fill a FlexboxLayout with such chips. The get* methods later walk the layout's
 * children and collect the tagged beans that are checked, so they rely on every child having been
 * built this way with the matching bean type. Other methods format room summary text, show a
 * picture preview, and take a listing off through the server and local database on a worker
 * thread.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.EntityIntegerBase;
import brivario.project.rentalhouse.app.entity.EntityStrBase;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class RoomUtils {


    /**
     * Inflates one selectable chip, stores the bean as the view's tag for the get* readers, and
     * mirrors bean.isChecked in the text's selected state. With isVisible false the text is
     * disabled and gets no click listener, so the chip only displays the state. Otherwise each
     * click flips the bean's flag and the selected state together, so the choice lives on the
     * passed bean itself.
     */
    public static View createSingleItem(Context context, EntityIntegerBase bean, String text,boolean isVisible){
        View itemView= LayoutInflater.from(context).inflate(R.layout.item_text_select, null);
        TextView textView = itemView.findViewById(R.id.tv_item_text);
        itemView.setTag(bean);
        textView.setSelected(bean.isChecked());
        textView.setEnabled(isVisible);
        textView.setText(text);
        if(isVisible) {
            textView.setOnClickListener(v -> {
                bean.setChecked(!bean.isChecked());
                textView.setSelected(bean.isChecked());
            });
        }
        return itemView;
    }

    /**
     * Same chip for string-keyed beans; its behaviour matches the EntityIntegerBase overload.
     */
    public static View createSingleItem(Context context, EntityStrBase bean, String text,boolean isVisible) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_text_select, null);
        TextView textView = itemView.findViewById(R.id.tv_item_text);
        itemView.setTag(bean);
        textView.setEnabled(isVisible);
        textView.setSelected(bean.isChecked());
        textView.setText(text);
        if(isVisible) {
            textView.setOnClickListener(v -> {
                bean.setChecked(!bean.isChecked());
                textView.setSelected(bean.isChecked());
            });
        }
        return itemView;
    }

    /**
     * Reads back the checked facilities in layout order. Every child's tag must be a Facilities
     * object set by createSingleItem. A child with another tag type throws ClassCastException, and
     * one with no tag throws NullPointerException on isChecked.
     */
    public static List<Facilities> getFacilities(FlexboxLayout flexboxLayout)
    {
        List<Facilities> dataList=new ArrayList<>();
        Facilities data;
        int count=flexboxLayout.getChildCount();
        for (int i=0;i<count;i++)
        {
            data=(Facilities)flexboxLayout.getChildAt(i).getTag();
            if(data.isChecked())
            {
                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * Same read-back for highlight chips; every child's tag must be a HighLights object.
     */
    public static List<HighLights> getHighLightses(FlexboxLayout flexboxLayout)
    {
        List<HighLights> dataList=new ArrayList<>();
        HighLights data;
        int count=flexboxLayout.getChildCount();
        for (int i=0;i<count;i++)
        {
            data=(HighLights) flexboxLayout.getChildAt(i).getTag();
            if(data.isChecked())
            {
                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * Same read-back for requirement chips; every child's tag must be a Require object.
     */
    public static List<Require> getRequires(FlexboxLayout flexboxLayout) {
        List<Require> dataList = new ArrayList<>();
        Require data;
        int count = flexboxLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            data = (Require) flexboxLayout.getChildAt(i).getTag();
            if (data.isChecked()) {
                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * Turns key/value input rows into RoomItems. Each child must contain the tv_item_key and
     * tv_item_value EditTexts. A row is kept when either trimmed text is non-empty, so a row with
     * only a value still produces an item with an empty name.
     */
    public static List<RoomItem> getEquipments(LinearLayoutCompat layoutCompat)
    {
        List<RoomItem> roomItems=new ArrayList<>();
        int count=layoutCompat.getChildCount();
        EditText editText_key;
        EditText editText_value;
        View view;
        String key,value;
        RoomItem roomItem;
        for (int i=0;i<count;i++)
        {
            view=layoutCompat.getChildAt(i);
            editText_key= view.findViewById(R.id.tv_item_key);
            editText_value= view.findViewById(R.id.tv_item_value);
            key=editText_key.getText().toString().trim();
            value=editText_value.getText().toString().trim();
            if(!StringUtils.isEmpty(key)||!StringUtils.isEmpty(value))
            {
                roomItem=new RoomItem();
                roomItem.setItemName(key);
                roomItem.setItemValue(value);
                // The order is the 1-based child position, not the count of kept rows, so blank
                // rows leave gaps. Filled rows at positions 0 and 2 with a blank row between get
                // orderNum 1 and 3.
                roomItem.setOrderNum(i+1);
                roomItems.add(roomItem);
            }
        }
        return roomItems;
    }

    /**
     * Formats the layout as bedrooms, living rooms and bathrooms; for example, (2, 1, 1) gives
     * 2房1厅1卫.
     */
    public static String getRoomType(int bedroom, int livingroom, int toilets) {
        return bedroom + "房" + livingroom + "厅" + toilets + "卫";
    }

    /**
     * Shows the layout and the monthly rent, each part only when its value is non-zero. A bedroom
     * count of 0 drops the whole layout even if living rooms or toilets are set. With 2 bedrooms
     * and a rent of 0, the text is the layout followed by a trailing space. When both parts are
     * skipped, the view is hidden.
     */
    public static void setDepict(Room room, TextView tv_descripyion) {
        String depict = "";
        if (room.getBedroom() != 0) {
            depict += getRoomType(room.getBedroom(), room.getLivingroom(), room.getToilets()) + " ";
        }
        if (room.getRent() != 0) {
            depict += AppUtils.doble2Str2(room.getRent()) + "元/月";
        }
        if (StringUtils.isEmpty(depict)) {
            tv_descripyion.setVisibility(View.GONE);
        } else {
            tv_descripyion.setVisibility(View.VISIBLE);
            tv_descripyion.setText(depict);
        }
    }

    /**
     * Builds the pay/deposit label: paycycles 3 with dowpayment 1 gives 付3押1. A deposit of 0
     * switches to the custom-deposit wording, e.g. 付3押金自定义.
     */
    public static String getRentCycle(int paycycles, int dowpayment) {
        String rentCycle = "";
        if (dowpayment == 0) {
            rentCycle = "付" + paycycles + "押金自定义";
        } else {
            rentCycle = "付" + paycycles + "押" + dowpayment;
        }
        return rentCycle;
    }

    /**
     * Shows the picture count and a preview of only the first picture. A null or empty list shows
     * 0张 and the default add-picture drawable.
     */
    public static void createImages(final ImageView imageView, TextView pics_num, List<Picture> pictures) {
        if (pictures != null && pictures.size() > 0) {
            pics_num.setText(pictures.size() + "张");
            ImageOptions options = new ImageOptions.Builder()
                    .setFailureDrawableId(R.drawable.ic_pic_add_def)
                    .setLoadingDrawableId(R.drawable.ic_pic_add_def)
                    .setSize(Config.getCustomer_detail_pic_width(), Config.getCustomer_detail_pic_height())
                    .build();
            String url = pictures.get(0).getPath();
            // The local path is preferred; the URL from getWxutUrl is used only when the path is
            // empty.
            url = StringUtils.isEmpty(url) ? pictures.get(0).getWxutUrl() : url;
            ImageUtils.display(imageView, url, options);
        } else {
            pics_num.setText("0张");
            imageView.setImageResource(R.drawable.ic_pic_add_def);
        }
    }

    /**
     * Rebuilds the equipment chips from scratch and hides the container when the list is null or
     * empty. A label is the name alone, or name | value when the item has a value.
     */
    public static void createEquipments(final Context context, final FlexboxLayout flexboxLayout, List<RoomItem> roomItems, final boolean isClick) {
        flexboxLayout.removeAllViews();
        if (roomItems != null && roomItems.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
            for (RoomItem data : roomItems) {
                String str = data.getItemName();
                if (!StringUtils.isEmpty(data.getItemValue())) {
                    str = str + " | " + data.getItemValue();
                }
                flexboxLayout.addView(createSingleItem(context, data,str, isClick));
            }
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same rebuild for highlight chips, labelled with getHighLightName.
     */
    public static void createHighLights(final Context context, final FlexboxLayout flexboxLayout,
                                        List<HighLights> highLights, final boolean isClick) {
        flexboxLayout.removeAllViews();
        if (highLights != null && highLights.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
            for (HighLights highLight : highLights) {
                flexboxLayout.addView(createSingleItem(context, highLight, highLight.getHighLightName(), isClick));
            }
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Variant for RoomHighLights, whose label comes from getLightName instead.
     */
    public static void createRoomHighLights(final Context context, final FlexboxLayout flexboxLayout,
                                            List<RoomHighLights> highLights, final boolean isClick) {
        flexboxLayout.removeAllViews();
        if (highLights != null && highLights.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
            for (RoomHighLights highLight : highLights) {
                flexboxLayout.addView(createSingleItem(context, highLight, highLight.getLightName(), isClick));
            }
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Variant for Require chips, labelled with getRequireName.
     */
    public static void createRequires(final Context context, final FlexboxLayout flexboxLayout,
                                      List<Require> requires, final boolean isClick) {
        flexboxLayout.removeAllViews();
        if (requires != null && requires.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
            for (Require require : requires) {
                flexboxLayout.addView(createSingleItem(context, require, require.getRequireName(), isClick));
            }
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Variant for RoomRequire chips, also labelled with getRequireName.
     */
    public static void createRoomRequires(final Context context, final FlexboxLayout flexboxLayout,
                                      List<RoomRequire> requires, final boolean isClick) {
        flexboxLayout.removeAllViews();
        if (requires != null && requires.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
            for (RoomRequire require : requires) {
                flexboxLayout.addView(createSingleItem(context, require, require.getRequireName(), isClick));
            }
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a listing off on a background thread. It calls RoomApi.OffShelves with the room id. On
     * an accepted return code it also calls RoomDao.OffShelves and sets resultCode to SUCCESS or
     * DbException from that result. Any other return code passes the response through unchanged.
     * The callback runs on this worker thread, so callers must switch to the main thread before
     * touching views.
     */
    public static void roomOff(final ForRent rent, final CallBack<AppApi.AppApiResponse> callBack) {
        new Thread(() -> {
            AppApi.AppApiResponse response = RoomApi.OffShelves(rent.getRoomId());
            // 1012 is handled like 200: the room is taken off locally as well
            if (response.returnCode == 200 ||
                    response.returnCode == 1012) {
                if (!RoomDao.OffShelves(rent)) {
                    response.resultCode = "DbException";
                } else {
                    response.resultCode = "SUCCESS";
                }
            }
            callBack.callBack(response);
        }).start();
    }

    /**
     * Single-method result listener, used by roomOff to hand back the API response.
     */
    public interface CallBack<T> {
        void callBack(T data);
    }

}
