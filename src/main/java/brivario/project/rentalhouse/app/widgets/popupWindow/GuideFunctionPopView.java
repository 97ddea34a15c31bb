/*
 * A tooltip-style guide popup whose width comes from a dp value. It shows either a top or a bottom
 * row, padded sideways by an offset, and has a content text with a loaded alpha animation. Callers
 * construct it, call setGuideData and then showPopupWindow, which toggles between showing below an
 * anchor and dismissing. Tapping the content passes this guide's nodeId to Config.setNodeArr and
 * closes the popup.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.Tools;

public class GuideFunctionPopView extends PopupWindow implements View.OnClickListener {

    private View mainView;//视图view
    private Activity mActivity;
    private TextView tv_content, tv_left, tv_right, tv_bg;
    private RelativeLayout rl_content;
    private LinearLayout ll_top, ll_bottom;
    private String nodeId;
    private Animation animation;

    /**
     * content is a width in dp converted to pixels for the window, not text.
     */
    public GuideFunctionPopView(Activity mActivity, int content) {
        this.mActivity = mActivity;


        mainView = LayoutInflater.from(mActivity).inflate(R.layout.popview_funcation_guide, null);
        ll_top = mainView.findViewById(R.id.ll_top);
        ll_bottom = mainView.findViewById(R.id.ll_bottom);
        tv_content = mainView.findViewById(R.id.tv_content);
        tv_left = mainView.findViewById(R.id.tv_left);
        tv_right = mainView.findViewById(R.id.tv_right);

        // The animation is attached, not started directly, so it begins when the content view is
        // next drawn.
        animation = AnimationUtils.loadAnimation(mActivity, R.anim.guide_text_bg_alpha);
        tv_content.setAnimation(animation);

        setContentView(mainView);
        setWidth(Tools.dip2px(mActivity, content));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_content.setOnClickListener(this);

    }

    /**
     * position 0 shows the top row and any other value shows the bottom row. A positive
     * marginOffset adds that many dp to left padding; zero or negative adds the absolute value to
     * right padding, so -12 adds dip2px(12) on the right. Padding is added to the current value,
     * so repeated calls add up.
     */
    public void setGuideData(int position, int marginOffset, String content, String nodeId){
        this.nodeId = nodeId;

        if(position == 0){
            ll_top.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            //设置位置偏移
            int dp2px = Tools.dip2px(mActivity, marginOffset);
            if(marginOffset > 0){
                ll_top.setPadding(ll_top.getPaddingLeft() + dp2px, ll_top.getPaddingTop(), ll_top.getPaddingRight(), ll_top.getPaddingBottom());
            }else {
                marginOffset = Math.abs(marginOffset);
                int dp2px1 = Tools.dip2px(mActivity, marginOffset);
                ll_top.setPadding(ll_top.getPaddingLeft(), ll_top.getPaddingTop(), ll_top.getPaddingRight() + dp2px1, ll_top.getPaddingBottom());
            }
        }else {
            ll_top.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
            //设置位置偏移
            int dp2px;
            if(marginOffset > 0){
                dp2px = Tools.dip2px(mActivity, marginOffset);
                ll_bottom.setPadding(ll_bottom.getPaddingLeft() + dp2px, ll_bottom.getPaddingTop(), ll_bottom.getPaddingRight(), ll_bottom.getPaddingBottom());
            }else {
                marginOffset = Math.abs(marginOffset);
                dp2px = Tools.dip2px(mActivity, marginOffset);
                ll_bottom.setPadding(ll_bottom.getPaddingLeft(), ll_bottom.getPaddingTop(), ll_bottom.getPaddingRight() + dp2px, ll_bottom.getPaddingBottom());
            }
        }

        tv_content.setText(content);
    }

    //弹出窗
    public void showPopupWindow(View parent, int dx, int dy) {
        // A second call while showing dismisses instead of showing again; dx and dy shift the
        // window from the anchor's bottom-left.
        if (!this.isShowing()) {
            this.showAsDropDown(parent, dx, dy);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the content text is registered; nodeId is null if setGuideData was never called.
        Config.setNodeArr(nodeId);
        dismiss();
    }
}
