/*
 * Property animations for list rows, arrows and bars, each lasting DURATION ms. The static
 * ll_curr_item tracks the one row slid open, and startMove and resetSideDel share it across every
 * list that uses them.
 */
package brivario.project.rentalhouse.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * 列表项侧滑删除、箭头旋转与顶部/底部栏的显隐动画
 */
public class AnimatorUtils {

    public static final int AnimationUp = 1;
    public static final int AnimationDown = 2;
    private static final long DURATION = 300;

    /** 当前已滑开删除按钮的条目 */
    public static View ll_curr_item;

    /**
     * 条目左移露出删除按钮；同一时间只有一个条目滑开
     */
    public static void startMove(View item, View deleteView) {
        // Only a different row is closed first; sliding the same row again just re-runs its
        // animation.
        if (ll_curr_item != null && ll_curr_item != item) {
            resetSideDel();
        }
        float width = deleteView.getWidth();
        // Starting from the current translationX lets an interrupted slide continue without a
        // jump; a delete view not yet laid out has width 0, so the row does not move.
        ObjectAnimator.ofFloat(item, "translationX", item.getTranslationX(), -width).setDuration(DURATION).start();
        ll_curr_item = item;
    }

    /** 收回已滑开的条目 */
    public static void resetSideDel() {
        if (ll_curr_item != null) {
            ObjectAnimator.ofFloat(ll_curr_item, "translationX", ll_curr_item.getTranslationX(), 0).setDuration(DURATION).start();
            ll_curr_item = null;
        }
    }

    /** Up 时箭头朝上（转 180 度），Down 时复原 */
    public static void rotateArrow(ImageView arrow, int type) {
        float to = type == AnimationUp ? 180 : 0;
        ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), to).setDuration(DURATION).start();
    }

    /** Up 时上移 height，Down 时回到原位 */
    public static void TranslationY(View view, int type, int height) {
        // Fixed start points: the view jumps to 0 or -height before moving, whatever its current
        // offset.
        float from = type == AnimationUp ? 0 : -height;
        float to = type == AnimationUp ? -height : 0;
        ObjectAnimator.ofFloat(view, "translationY", from, to).setDuration(DURATION).start();
    }

    /** 顶部栏：Up 时上移并淡出，Down 时下移并淡入 */
    public static void AlphaTranslationTopView(View view, int type, int height) {
        boolean up = type == AnimationUp;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", up ? 0 : -height, up ? -height : 0),
                ObjectAnimator.ofFloat(view, "alpha", up ? 1 : 0, up ? 0 : 1));
        set.setDuration(DURATION).start();
    }

    /** 底部栏：Up 时从底部移入并显示，Down 时移出后隐藏 */
    public static void AlphaTranslationBottomView(final View view, int type, int height) {
        final boolean up = type == AnimationUp;
        if (up) {
            // Made visible before the animation so the fade-in can be seen.
            view.setVisibility(View.VISIBLE);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", up ? height : 0, up ? 0 : height),
                ObjectAnimator.ofFloat(view, "alpha", up ? 0 : 1, up ? 1 : 0));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached if the set is cancelled. After a Down the offset and alpha are
                // reset behind GONE, so showing the view later by a plain setVisibility puts it
                // back in place and opaque.
                if (!up) {
                    view.setVisibility(View.GONE);
                    view.setTranslationY(0);
                    view.setAlpha(1);
                }
            }
        });
        set.setDuration(DURATION).start();
    }
}
