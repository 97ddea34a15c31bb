/*
 * Runs a meter-reading screen where an on-screen numeric keyboard moves a cursor (position)
 * through the entries in datas, shown in a RecyclerView, and skips entries that are GroupInfo
 * headers. Key presses move the cursor back or forward, finish the screen, or pass a typed value
 * to the subclass. Subclasses react through opComplete, changeThisValue and changeStatus.
 * showKeyBoard and hideKeyBoard animate the keyboard and, once the animation ends, change the
 * list's bottom margin; the save button is visible only while the keyboard is hidden. The header
 * button can also toggle a flashlight, which onPause turns off.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.manager.FlashlightUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.MeterReadingKeyboardView;

public abstract class BaseKeyBoardActivity<T> extends BaseFragmentActivity {
    public Context mContext = this;
    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;
    @ViewInject(R.id.keyboard)
    public MeterReadingKeyboardView keyboardView;
    @ViewInject(R.id.rv_datas)
    public RecyclerView rv_datas;
    @ViewInject(R.id.tv_save)
    TextView tv_save;
    /**
     * Entries the cursor walks; any entry that is a GroupInfo counts as a header, so movePreRoom
     * and moveNextRoom step over it.
     */
    public List<T> datas = new ArrayList<>();
    /**
     * Index into datas of the current entry; checkKeyBoard treats 0 and datas.size() - 1 as the
     * two ends.
     */
    public int position;
    FlashlightUtils flashLightManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after keyboardView has been injected, because it registers the listener on that
     * view; key codes other than those handled below are ignored.
     */
    public void initKeyBoardView() {
        // key codes: 0 previous, 1 next, 2 complete, 4 value changed
        keyboardView.addItemClickListener((key, value) -> {
            switch (key) {
                case 0:
                    movePreRoom();
                    break;
                case 1:
                    moveNextRoom();
                    break;
                case 2:
                    opComplete();
                    break;
                case 4:
                    changeThisValue(StringUtils.toDouble(value));
                    break;
            }
        });
    }

    /**
     * Example: datas = [G, a, G, b] with position 3 steps to 2, finds a header, recurses to 1, and
     * calls changeStatus(1); checkKeyBoard then disables previous because datas[0] is a GroupInfo.
     */
    public void movePreRoom() {
        if (position > 0) {
            position--;
            if (isGroupInfo(position)) {
                movePreRoom();
                return;
            }
            // changeStatus runs only where the cursor lands on a non-header, and clearing the
            // keyboard makes the next value start empty.
            changeStatus(position);
            rv_datas.scrollToPosition(position);
            keyboardView.clean();
        }
        // Runs even when no move happened, so the previous and next keys stay in step with the
        // position.
        checkKeyBoard();
    }

    public void moveNextRoom() {
        int size = datas.size() - 1;
        if (position < size) {
            position++;
            if (isGroupInfo(position)) {
                moveNextRoom();
                return;
            }
            changeStatus(position);
            // Scrolls to the row after the new position, which brings that row into view as well
            // when moving downward.
            rv_datas.scrollToPosition(position + 1);
            keyboardView.clean();
        }
        checkKeyBoard();

    }

    /**
     * The showing flag is set before animating, so a second call while the keyboard is already
     * showing does not start another animation.
     */
    public void showKeyBoard() {
        if (!keyboardView.getShowing()) {
            keyboardView.setShowing(true);
            AlphaTranslationKeyBoard(keyboardView, keyboardView.getHeight(), position);
        }
        keyboardView.clean();
        checkKeyBoard();
        setContentLayout();
        tv_save.setVisibility(View.GONE);
    }

    public void hideKeyBoard() {
        if (keyboardView.getShowing()) {
            keyboardView.setShowing(false);
            AlphaTranslationHide(keyboardView, keyboardView.getHeight(), position);
        }
        keyboardView.clean();
        checkKeyBoard();
        setContentLayout();
        tv_save.setVisibility(View.VISIBLE);
    }

    /**
     * Both keys are enabled first and then disabled at the ends; with 5 entries and position 4,
     * next is disabled. With an empty datas list, position 0 only disables previous.
     */
    public void checkKeyBoard() {
        keyboardView.setPreviousEnable(true);
        keyboardView.setNextEnable(true);
        if (position == 0) {
            keyboardView.setPreviousEnable(false);
        }
        if (position == 1 && datas.get(0) instanceof GroupInfo) {
            keyboardView.setPreviousEnable(false);
        }
        int size = datas.size() - 1;
        if (position == size) {
            keyboardView.setNextEnable(false);
        }
    }

    /**
     * 执行完成方法
     */
    public abstract void opComplete();

    public abstract void changeThisValue(double value);


    public abstract void changeStatus(int position);


    //键盘的弹出平移动画
    private void AlphaTranslationKeyBoard(View view, float start, final int position) {
        // Moves the view up by its own height (a height of 600 px ends at -600) while it fades in
        // over 400 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", 0, -start);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        //设置动画同时执行
        set.play(animator1).with(animator2);
        set.setDuration(400);
        set.start();

        // When the animation ends, the list gets a 245 dp bottom margin so that rows stay clear of
        // the keyboard, and it scrolls to the position captured when the animation was started.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.setMargins(0, 0, 0, Tools.dip2px(mContext, 245));
                rv_datas.setLayoutParams(param);
                rv_datas.scrollToPosition(position);
            }
        });
    }

    //键盘的关闭平移动画
    private void AlphaTranslationHide(View view, float start, final int position) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationY", start, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);

        AnimatorSet set = new AnimatorSet();
        //设置动画同时执行
        set.play(animator1).with(animator2);
        set.setDuration(400);
        set.start();

        // When the animation ends, the list's bottom margin returns to zero and it scrolls back to
        // the first row.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.setMargins(0, 0, 0, 0);
                rv_datas.setLayoutParams(param);
                rv_datas.scrollToPosition(0);

            }
        });
    }

    /**
     * 手电筒控制
     */
    public void lightSet() {
        // The manager is created lazily on the first toggle, and its isLight flag decides whether
        // this call turns the light on or off.
        if (flashLightManager == null) {
            flashLightManager = new FlashlightUtils();
        }
        if (!flashLightManager.isLight) {
            flashLightManager.lightsOn(mContext);
        } else {
            flashLightManager.lightsOff();
        }
        // Read after the toggle, so the icon shows the new state.
        Drawable drawable2 = CommonUtils.getDrawable(flashLightManager.isLight ? R.drawable.ic_flash_turn_on : R.drawable.ic_flash_turn_off);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        btn_head_right.setCompoundDrawables(null, null, drawable2, null);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Acts only if the flashlight was ever used; the light is turned off and the icon reset,
        // so the light does not stay on while the screen is paused.
        if (flashLightManager != null && keyboardView != null) {
            flashLightManager.lightsOff();
            Drawable drawable2 = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            btn_head_right.setCompoundDrawables(null, null, drawable2, null);
        }
    }

    /**
     * position must be a valid index into datas.
     */
    private boolean isGroupInfo(int position) {
        return datas.get(position) instanceof GroupInfo;
    }

    /**
     * Replaces ll_content's layout params with match-parent sizes and zero margins each time the
     * keyboard is shown or hidden.
     */
    public void setContentLayout() {
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.setMargins(0, 0, 0, 0);
        ll_content.setLayoutParams(param);
    }

    /**
     * The save button finishes the same way as keyboard key 2, through opComplete.
     */
    @Event(R.id.tv_save)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                opComplete();
                break;
            default:
        }
    }
}
