/*
 * Shows a full-screen popup telling the user they have reached the room-number limit, with the
 * remaining count from a GoldInfo highlighted in red, and a confirm button that opens the purchase
 * screen. Call setData before the user can tap confirm, because the GoldInfo it stores is what
 * actionRoomAdd hands to AccountBuyActivity; the close button only dismisses.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class RoomAddPopView extends PopupWindow {

    private Activity mActivity;
    private View mainView;
    private TextView tv_room_add; //确定
    private TextView tv_close; //取消
    private TextView tv_des;
    GoldInfo goldInfo;

    public RoomAddPopView(Activity activity) {
        mActivity = activity;
        mainView = LayoutInflater.from(activity).inflate(R.layout.pop_view_room_add, null);

        this.tv_room_add = (TextView) mainView.findViewById(R.id.tv_room_add);
        this.tv_des = (TextView) mainView.findViewById(R.id.tv_des);
        this.tv_close = (TextView) mainView.findViewById(R.id.tv_close);
        setContentView(mainView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        //设置背景没用，但必须设置，否则不能隐藏
        setBackgroundDrawable(new BitmapDrawable());
        //允许点击外部发生
        setOutsideTouchable(true);

        tv_room_add.setOnClickListener(onClickListener);
        tv_close.setOnClickListener(onClickListener);
    }

    /**
     * Colors only the count's characters: a count of 12 is found by indexOf("12") and the span
     * covers two characters. The fixed text has no digits, so the first match is the inserted
     * count. If nothing matches, the method returns before setText and tv_des keeps its old text.
     */
    public void setData(GoldInfo goldInfo) {
        this.goldInfo = goldInfo;

        String count = goldInfo.getResidualCount() + "";
        String txt = "您的房号已达到上限，目前最多只能添加" + count + "个房号。\n" +
                "若需要增加房号上限，请增加房号容量。";
        SpannableString ss1 = new SpannableString(txt);
        int indexOf = txt.indexOf(count);

        if (indexOf == -1) {
            return;
        }
        ss1.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)), indexOf, indexOf + ((count).length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
        tv_des.setText(ss1);
    }

    /**
     * This is a field initializer, so it is already set when the constructor body registers it on
     * both buttons. Confirm dismisses first and then starts the purchase screen.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_room_add:
                dismiss();

                actionRoomAdd();
                break;
        }
    };

    /**
     * Sends an int extra "path" of 3, plus the stored GoldInfo as a Serializable in a Bundle.
     */
    private void actionRoomAdd() {
        Intent intent = new Intent(mActivity, AccountBuyActivity.class);
        intent.putExtra("path", 3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
