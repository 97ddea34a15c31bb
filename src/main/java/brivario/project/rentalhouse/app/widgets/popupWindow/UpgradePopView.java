/*
 * Shows a centered upgrade prompt with text from the upgrade description in Config, faded and
 * scaled about the center on show and dismiss. When Config reports a required update, an outside
 * tap, the back key and the close icon cannot close it. Clicks on the upgrade button and close
 * icon go to the popup itself, whose click handling comes from the base class.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;

import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

public class UpgradePopView extends BasePopViewCustom {

    private Activity mActivity;
    private View mainView;
    private TextView content;
    private TextView tv_upgrade;
    private ImageView iv_close;

    public UpgradePopView(Context context){
        super(context);
        setContentView(R.layout.activity_upgrade);
        setPopupGravity(Gravity.CENTER);
        initView();
    }
    private void initView(){
        content = (TextView) findViewById(R.id.content);
        tv_upgrade = (TextView) findViewById(R.id.tv_upgrade);
        iv_close = (ImageView) findViewById(R.id.iv_close);

        // Only a value of exactly 1 locks the popup; any other value leaves these settings
        // untouched.
        if (Config.getNeedUpdate() == 1){
            setOutSideTouchable(false);
            setBackPressEnable(false);
            iv_close.setVisibility(View.GONE);
        }

        tv_upgrade.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        //展示信息
        String needUpdateInfo = Config.getUpgradeDescription();
        if (!StringUtils.isEmpty(needUpdateInfo)){
            // Each semicolon-separated piece goes on its own line with its semicolon restored. For
            // example, a;b becomes a; newline b; newline, and a trailing semicolon adds no empty
            // line because split drops trailing empty pieces.
            String[] words = needUpdateInfo.split(";");
            String result = "";
            for (String word : words){
                result += word + ";\n";
            }
            // Scrolling is enabled so descriptions longer than the text view can still be read.
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setText(result);
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .withScale(ScaleConfig.CENTER)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .withScale(ScaleConfig.CENTER)
                .toDismiss();
    }
}
