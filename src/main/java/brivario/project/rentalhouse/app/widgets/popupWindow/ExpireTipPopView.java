/*
 * A full-screen popup that warns the account is about to expire, with sentence and button text
 * built from a GoldInfo. setData picks a buy or renew path from whether the account was bought
 * before. The renew button dismisses the popup and opens AccountBuyActivity with that path and the
 * GoldInfo. setData must be called before the renew button is pressed, because actionRenew sends
 * the values that setData stores.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ExpireTipPopView extends PopupWindow{

    private View mainView;//视图view
    private Activity mActivity;

    private TextView tv_renew, tv_des, tv_close;
    int path;
    GoldInfo goldInfo;

    public ExpireTipPopView(Activity mActivity) {
        this.mActivity = mActivity;

        // With no activity given, the field falls back to CommonUtils.getContext() cast to
        // Activity.
        if(mActivity == null){
            this.mActivity = (Activity)CommonUtils.getContext();
        }

        mainView = LayoutInflater.from(mActivity).inflate(R.layout.pop_view_expire_tip, null);
        tv_renew = mainView.findViewById(R.id.tv_renew);
        tv_des = mainView.findViewById(R.id.tv_des);
        tv_close = mainView.findViewById(R.id.tv_close);

        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        tv_renew.setOnClickListener(onClickListener);
        tv_close.setOnClickListener(onClickListener);
    }

    public void setData(GoldInfo goldInfo){
        this.goldInfo = goldInfo;
        // isBuy 1 gives path 2, the renewal wording; any other value gives path 1, the purchase
        // wording; the same path is passed on to the purchase screen.
        path = goldInfo.getIsBuy() == 1 ? 2 : 1;

        String dayStr = goldInfo.getDaysRemaining() + "";
        String des = "您的房东利器帐号"+dayStr+"天后到期,为保证正常使用,请及时"+(path == 1 ? "购买" : "续费");
        // Zero days swaps the number for the word for today and rebuilds the sentence, so the
        // highlight below covers that word instead.
        if(goldInfo.getDaysRemaining() == 0){
            dayStr = "今天";
            des = "您的房东利器帐号"+dayStr+"到期,为保证正常使用,请及时"+(path == 1 ? "购买" : "续费");
        }
        SpannableString ss = new SpannableString(des);

        // The first match of the day text turns red; with 5 days the eight-character prefix puts
        // "5" at range 8 to 9. If there is no match, neither text view is updated.
        int indexOf = des.indexOf(dayStr);
        if(indexOf == -1) return;
        ss.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)), indexOf , indexOf + dayStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_des.setText(ss);
        tv_renew.setText(path == 1 ? "购买" : "续费");

    }


    /**
     * Both buttons dismiss first; renew then starts the purchase screen.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()){
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_renew:
                dismiss();
                actionRenew();
                break;
        }
    };

    private void actionRenew(){
        Intent intent = new Intent(mActivity, AccountBuyActivity.class);
        intent.putExtra("path", path);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
