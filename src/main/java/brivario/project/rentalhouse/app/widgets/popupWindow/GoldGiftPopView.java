/*
 * A full-screen popup announcing gifted gold coins. setGoldNum writes the title and description
 * and draws the count digit by digit with one coin image for each digit. Close only dismisses. The
 * check button dismisses and tells the host MainActivity to show the fragment for rl_barme, so
 * that button needs the popup to be created with a MainActivity.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.GradientTextView;

public class GoldGiftPopView extends PopupWindow {
    private View mainView;//视图view
    private Activity mActivity;
    private GradientTextView tv_title, tv_des;
    private ImageView iv_close;
    private TextView tv_check;
    private ImageView iv_0, iv_1, iv_2;

    /**
     * Indexed by digit value: entry N is the image for digit N, so valid indexes are 0 to 9.
     */
    int[] drawId = new int[]{R.drawable.ic_gold_0, R.drawable.ic_gold_1, R.drawable.ic_gold_2,
            R.drawable.ic_gold_3, R.drawable.ic_gold_4, R.drawable.ic_gold_5,
            R.drawable.ic_gold_6,R.drawable.ic_gold_7, R.drawable.ic_gold_8, R.drawable.ic_gold_9};
    double goldNum;

    public GoldGiftPopView(Activity mActivity) {
        this.mActivity = mActivity;

        mainView = LayoutInflater.from(mActivity).inflate(R.layout.pop_view_gold_gift, null);
        tv_title = mainView.findViewById(R.id.tv_title);
        tv_des = mainView.findViewById(R.id.tv_des);
        tv_check = mainView.findViewById(R.id.tv_check);
        iv_close = mainView.findViewById(R.id.iv_close);
        iv_0 = mainView.findViewById(R.id.iv_0);
        iv_1 = mainView.findViewById(R.id.iv_1);
        iv_2 = mainView.findViewById(R.id.iv_2);


        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        tv_check.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
        tv_title.setText(goldNum + "个金币到账");
        tv_des.setText("为感谢您的支持现赠送" + goldNum + "个金币");

        String goldNumStr = goldNum+"";
        // Only one to three character counts get images, filled left to right; 125 sets iv_0, iv_1
        // and iv_2 to the images for 1, 2 and 5. Longer counts show only text, and image views not
        // set here keep the visibility the layout gives them.
        switch (goldNumStr.length()){
            case 1:
                setGoldNumImage(iv_0, Integer.parseInt(goldNumStr.substring(0,1)));
                break;
            case 2:
                setGoldNumImage(iv_0, Integer.parseInt(goldNumStr.substring(0,1)));
                setGoldNumImage(iv_1, Integer.parseInt(goldNumStr.substring(1,2)));
                break;
            case 3:
                setGoldNumImage(iv_0, Integer.parseInt(goldNumStr.substring(0,1)));
                setGoldNumImage(iv_1, Integer.parseInt(goldNumStr.substring(1,2)));
                setGoldNumImage(iv_2, Integer.parseInt(goldNumStr.substring(2,3)));
                break;
        }
    }

    /**
     * num must be a single digit 0 to 9 to index drawId.
     */
    private void setGoldNumImage(ImageView imageView, int num){
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackground(CommonUtils.getDrawable(drawId[num]));
    }

    View.OnClickListener onClickListener = v -> {
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            // The cast needs the constructor's activity to be a MainActivity.
            case R.id.tv_check:
                dismiss();
                ((MainActivity)mActivity).showFragment(R.id.rl_barme);
                break;
        }
    };

}
