/*
 * Builds and reads back two dynamic lists on lease screens: removable room tags in a FlexboxLayout
 * and editable fee rows in a LinearLayout. Each inflated child stores its source value as its view
 * tag. Room tags store the String, so removeView can find a tag by its text. Fee rows store the
 * FeeTemplate, so getFeeItems can rebuild templates from the edited price and reading fields. Room
 * deletion is only reported through CallBack, and the caller then calls removeView; fee rows
 * remove themselves after a slide animation reveals a confirm button.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class LeaseUtils {

    public static void createRoomItems(Context mContext, FlexboxLayout fbl, List<String> items, CallBack callBack) {
        // Clearing first makes repeated calls replace the tags instead of appending to them.
        fbl.removeAllViews();

        if (items != null && items.size() > 0) {
            fbl.setVisibility(View.VISIBLE);

            for (String item : items) {
                fbl.addView(createSingleItem(mContext, item, callBack));
            }
        } else {
            // A null or empty list hides the container as well as leaving it empty.
            fbl.setVisibility(View.GONE);
        }
    }

    public static View createSingleItem(Context mContext, String item, CallBack callBack) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lease_contract_room_item, null);

        ShapeTextView item_text = view.findViewById(R.id.stv_name);
        ImageView item_delete = view.findViewById(R.id.iv_del);

        view.setTag(item);
        item_text.setText(item);
        // The click only hands the item text to the callback; the view stays until the caller
        // removes it, for example with removeView.
        item_delete.setOnClickListener(v -> {
            callBack.callBack(item);
        });
        return view;
    }

    public static void removeView(FlexboxLayout fbl, String item) {
        for (int i = 0; i < fbl.getChildCount(); i++) {
            View children = fbl.getChildAt(i);
            // Every child needs a non-null tag, which createSingleItem sets to the item text;
            // matching is by string equality.
            String tag = children.getTag().toString();
            if (tag.equals(item)) {
                fbl.removeView(children);
            }
        }
    }

    /**
     * 添加费用项目
     */
    public static void createFeeItems(Context mContext, LinearLayout mLLView, List<FeeTemplate> items) {
        // Each template becomes one row built by addFeeItem; items must not be null, because it is
        // iterated without a check.
        mLLView.removeAllViews();
        for (FeeTemplate item : items) {
            View view = addFeeItem(mContext, mLLView, item);
            mLLView.addView(view);
        }
    }


    public static View addFeeItem(Context mContext, LinearLayout mLLView, FeeTemplate item) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_feetemp_set, null);
        LinearLayout ll_content = view.findViewById(R.id.ll_content);
        ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);

        TextView tv_feeTempName = view.findViewById(R.id.tv_feeTempName);
        TextView tv_line = view.findViewById(R.id.tv_line);
        DecimalLimit2EditText et_feeTempPrice = view.findViewById(R.id.et_feeTempPrice);
        TextView tv_feeTempUnit = view.findViewById(R.id.tv_feeTempUnit);
        TextView tv_not_reading = view.findViewById(R.id.tv_not_reading);
        DecimalLimit2EditText et_feeTempThisValue = view.findViewById(R.id.et_feeTempThisValue);

        view.setTag(item);
        iv_item_delete.setOnClickListener(v -> {
            // The first tap slides the row content to reveal tv_delete_releay, and the actual
            // removal happens on that second button.
            AnimatorUtils.startMove(ll_content, tv_delete_releay);
        });
        tv_delete_releay.setOnClickListener(v -> {
            // AnimatorUtils.ll_curr_item is the shared reference to the currently slid row, so it
            // is cleared before the row leaves the layout.
            AnimatorUtils.ll_curr_item = null;
            mLLView.removeView(view);
        });
        tv_feeTempUnit.setOnClickListener(v -> {
            et_feeTempPrice.requestFocus();
        });


        // Type 0 shows a fixed amount from feeTempValue in yuan with the reading input hidden.
        // Type 1 shows the unit price with its unit from Config and keeps the reading input. Type
        // 2 hides price and reading and shows only a note. Any other type keeps the layout's
        // defaults.
        switch (item.getFeeTempType()) {
            case 0:
                tv_not_reading.setVisibility(View.VISIBLE);
                et_feeTempThisValue.setVisibility(View.GONE);
                et_feeTempPrice.setText(AppUtils.doble2Str2(item.getFeeTempValue()));
                tv_feeTempUnit.setText("元");
                break;
            case 1:
                et_feeTempPrice.setText(AppUtils.doble2Str2(item.getFeeTempPrice()));
                tv_feeTempUnit.setText(Config.getFeeTempUnit(item.getFeeTempUnit()));
                break;
            case 2:
                tv_not_reading.setVisibility(View.VISIBLE);
                tv_not_reading.setText("按实际情况收取");
                tv_not_reading.setTextSize(12);
                et_feeTempThisValue.setVisibility(View.GONE);
                et_feeTempPrice.setVisibility(View.GONE);
                tv_line.setVisibility(View.GONE);
                break;
        }
        tv_feeTempName.setText(item.getFeeTempName());
        // The reading is filled for every type, including types 0 and 2 where its input is hidden.
        et_feeTempThisValue.setText(AppUtils.doble2Str2(item.getFeeTempThisValue()));
        return view;
    }


    public static List<FeeTemplate> getFeeItems(LinearLayout mLLView) {

        int childCount = mLLView.getChildCount();
        List<FeeTemplate> items = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            // The cast and tag read assume every child is a root view inflated by addFeeItem, a
            // LinearLayout tagged with a FeeTemplate.
            LinearLayout curView = (LinearLayout) mLLView.getChildAt(i);

            FeeTemplate orgItem = (FeeTemplate) curView.getTag();

            DecimalLimit2EditText et_feeTempPrice = curView.findViewById(R.id.et_feeTempPrice);
            DecimalLimit2EditText et_feeTempThisValue = curView.findViewById(R.id.et_feeTempThisValue);
            double curThisValue = AppUtils.str2Float2(et_feeTempThisValue.getEditeText().toString());

            FeeTemplate item = new FeeTemplate();
            item.setFeeTempName(orgItem.getFeeTempName());
            item.setFeeTempUnit(orgItem.getFeeTempUnit());
            item.setFeeTempType(orgItem.getFeeTempType());
            // Both the last and this values take the entered reading, so an input of 12.5 yields
            // 12.5 for both and the reading becomes the starting baseline.
            item.setFeeTempLastValue(curThisValue);
            item.setFeeTempThisValue(curThisValue);
            item.setFeeTempId(orgItem.getFeeTempId());

            items.add(item);

            // Only usage-based type 1 copies the floor price settings from the original template;
            // every type reads the price from its input, even when that input is hidden.
            if (item.getFeeTempType() == 1) {
                // 按用量收费时同时带入保底价设置
                item.setFeeTempPrice((AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString())));
                item.setFloorPrice(orgItem.getFloorPrice());
                item.setFloorPriceSwitch(orgItem.isFloorPriceSwitch());
            } else {
                item.setFeeTempPrice(AppUtils.str2Float2(et_feeTempPrice.getEditeText().toString()));
            }
        }
        return items;
    }

    /**
     * createSingleItem uses this raw, passing the String item as the bean.
     */
    public interface CallBack<T> {
        void callBack(T bean);
    }


}
