/*
 * Fills a card layout with a user's avatar, a greeting built from the nickname, and the number of
 * days since registration, bolding part of each text. When the card is not being saved, it
 * stretches the content area after the first layout pass to fill the screen height left after 225
 * dp.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fangliju.enterprise.gallerypick.utils.ScreenUtils;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class InvitationView extends LinearLayout {
    RoundImageView iv_user_icon;
    TextView tv_user_name, tv_description, tv_register_day;
    LinearLayout ll_content;
    private Context context;

    public InvitationView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public InvitationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_invitation, this, true);
        ll_content = root.findViewById(R.id.ll_content);
        iv_user_icon = root.findViewById(R.id.iv_user_icon);
        tv_user_name = root.findViewById(R.id.tv_user_name);
        tv_description = root.findViewById(R.id.tv_description);
        tv_register_day = root.findViewById(R.id.tv_register_day);
    }

    public void setData(UserInfo userInfo, boolean isSave) {
        // Memory caching is off, so the avatar is not served from the in-memory image cache.
        ImageOptions options = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_user_defalut)
                .setLoadingDrawableId(R.drawable.icon_user_defalut)
                .setUseMemCache(false)
                .build();
        ImageUtils.display(iv_user_icon, userInfo.getIconURL(), options);

        tv_user_name.setText("我是" + userInfo.getNickName());
        int d = CalendarUtils.getDateDifferenceInDay(userInfo.getRegisterDate(), CalendarUtils.getCurrentDate());
        String dayStr = context.getString(R.string.text_register_day, d);
        // The bold range covers the first place the day count's digits appear in the formatted
        // text; if d = 15 is found at index 3, s is 3 and e is 5.
        int s = dayStr.indexOf("" + d);
        int e = s + ("" + d).length();
        tv_register_day.setText(dayStr);

        // Start 2 skips the two-character prefix added above, so only the nickname is bold.
        tv_user_name.setText(AppUtils.setTextBold(tv_user_name.getText().toString(), 2, 2 + userInfo.getNickName().length()));
        // Bolds characters 4 to 9 of the description text as the layout supplies it.
        tv_description.setText(AppUtils.setTextBold(tv_description.getText().toString(), 4, 9));
        tv_register_day.setText(AppUtils.setTextBold(tv_register_day.getText().toString(), s, e));
        if (!isSave) {
            // 布局完成后按屏幕可用高度调整内容区高度
            ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the resize runs only once, after the first layout pass.
                    ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int height = ll_content.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_content.getLayoutParams();
                    // On a 2000 px screen where 225 dp converts to 675 px, the content grows to at
                    // least 1325 px; content already taller keeps its own height.
                    int maxHeight = ScreenUtils.getScreenHeight(context) - Tools.dip2px(context, 225);
                    //内容高度小于可用高度时撑满可用高度
                    if (maxHeight > height) {
                        params.height = maxHeight;
                        ll_content.setLayoutParams(params);
                    }
                }
            });
        }
    }
}
