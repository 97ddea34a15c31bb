/*
 * A LinearLayout whose handle TextView toggles a content view between collapsed and expanded by
 * animating the content's height over 200 ms. The content and handle heights are measured the
 * first time onMeasure runs and then cached. onFinishInflate attaches the click listener and
 * starts with the content hidden. Each click flips isExpand, starts the matching DropDownAnim on
 * this layout and relabels the handle.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class ExpandableLayout extends LinearLayout {

    private boolean isExpand;
    private View mContentView;
    private TextView mHandleView;
    private Context mContext;
    private Animation animationUp;
    private Animation animationDown;

    /**
     * 0 means not yet measured; after the first measure the cached height is kept, so later
     * content changes do not alter the expand target.
     */
    int mContentHeight = 0;
    int mTitleHeight = 0;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContentHeight == 0) {
            // A measure spec of 0 is UNSPECIFIED, so the view reports its natural height.
            mContentView.measure(widthMeasureSpec, 0);
            mContentHeight = mContentView.getMeasuredHeight();
        }
        if (mTitleHeight == 0) {
            mHandleView.measure(widthMeasureSpec, 0);
            mTitleHeight = mHandleView.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandleView.setOnClickListener(new ExpandListener());
        mContentView.setVisibility(GONE);
    }

    /**
     * Drives the given view's layout height in proportion to animation progress.
     */
    class DropDownAnim extends Animation {
        private  int targetHeight;
        private View view;
        private boolean down;

        public DropDownAnim(View view, int targetHeight, boolean down) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.down = down;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (this.down) {
                // Example with targetHeight 300: expanding at time 0.5 gives 150, and collapsing
                // gives 150 at time 0.5 and 0 at time 1.
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
            // The content becomes visible on the first frame; after collapsing it stays visible
            // with height 0.
            if (view.getVisibility() == GONE) {
                view.setVisibility(VISIBLE);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private class ExpandListener implements OnClickListener {
        @Override
        public final void onClick(View view) {
            //清除动画
            clearAnimation();
            if (!isExpand) {//需要展开
                // Each animation is built once on first use and reused for later clicks.
                if (animationDown == null) {
                    animationDown = new DropDownAnim(mContentView, mContentHeight, true);
                    animationDown.setDuration(200);
                }

                // Started on this layout; its transformation sets the content view's height on
                // each frame.
                startAnimation(animationDown);
                mContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animalpha));
                isExpand = true;
                mHandleView.setText("收起");
            }else {
                isExpand=false;
                if(animationUp == null){
                    animationUp = new DropDownAnim(mContentView,mContentHeight,false);
                    animationUp.setDuration(200);
                }
                startAnimation(animationUp);
                mHandleView.setText("展开");
            }
        }
    }

}
