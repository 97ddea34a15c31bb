/*
 * A full-screen prompt that asks the user to rate the app and offers rate, tv_to_tc and close
 * choices. Every way out dismisses the popup and stores the current date with a 0 or 1 flag in
 * shared preferences through chageEvaluate. The back key and the close icon also end this way.
 * Only rate stores 1, and both text choices open the app's store page through MarketUtils.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.MarketUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class ApkEvaluatePopView extends PopupWindow {
    private View mainView;
    private TextView tv_to_pj;
    private TextView tv_to_tc;
    private ImageView iv_close;
    private Activity mActivity;
    public ApkEvaluatePopView(Activity activity) {
        this.mActivity = activity;
        mainView = LayoutInflater.from(activity).inflate(R.layout.activity_apk_evaluate, null);
        tv_to_pj = mainView.findViewById(R.id.tv_to_pj);
        tv_to_tc = mainView.findViewById(R.id.tv_to_tc);
        iv_close = mainView.findViewById(R.id.iv_close);
        //设置View
        setContentView(mainView);
        //设置宽和高
        setWidth(-1);
        // -1 is MATCH_PARENT, so the prompt fills the screen.
        setHeight(-1);
        setBackgroundDrawable(new BitmapDrawable());
        tv_to_pj.setOnClickListener(onClickListener);
        tv_to_tc.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        mainView.setFocusable(true);
        // Focus in touch mode lets the root receive the back key.
        mainView.setFocusableInTouchMode(true);
        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    //物理返回键
                    chageEvaluate(0);
                    ApkEvaluatePopView.this.dismiss();
                }
                return false;
            }
        });
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    //关闭
                    ApkEvaluatePopView.this.dismiss();
                    chageEvaluate(0);
                    break;
                case R.id.tv_to_pj:
                    ApkEvaluatePopView.this.dismiss();
                    // The store page for this app's own package opens and the choice is
                    // recorded as 1.
                    MarketUtils.launchAppDetail(mActivity.getPackageName(), null);
                    chageEvaluate(1);
                    break;
                // Opens the same store page as rate but records 0.
                case R.id.tv_to_tc:
                    ApkEvaluatePopView.this.dismiss();
                    MarketUtils.launchAppDetail(mActivity.getPackageName(), null);
                    chageEvaluate(0);
                    break;
            }
        }
    };
    /**
     * 记录当前日期和评价状态
     */
    void chageEvaluate(int isPj) {
        // The value under "9.8.4" is the current date string, an underscore and then isPj, so a
        // rating stores the date followed by "_1"; each call overwrites the previous value. commit
        // writes synchronously, and its result is ignored.
        SharedPreferences.Editor editor = Config.getSharedPreferences().edit();
        editor.putString("9.8.4", CalendarUtils.getCurrentDate() + "_" + isPj);
        editor.commit();
    }
}
