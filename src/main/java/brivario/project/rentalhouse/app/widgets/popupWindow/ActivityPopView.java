/*
 * A full-screen popup that shows an image read from activity2.png in the app's picture directory,
 * tied to the entry that Config.getActivity(2) returns. Tapping the image dismisses the popup and
 * opens DetailActivity with that entry's Url as the "id" extra. The close icon and the back key
 * only dismiss it.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.PictureUtils;

public class ActivityPopView extends PopupWindow {
    private View mainView;
    private ImageView iv_bg;
    private ImageView iv_close;
    private Activity mActivity;
    OtherApi.ActivityDetailInfo info;
    public ActivityPopView(Activity activity) {
        String fullPath = PictureUtils.getPicFileDirectoryPath(activity) + "/activity2.png";
        this.mActivity = activity;
        mainView = LayoutInflater.from(activity).inflate(R.layout.activity_activity, null);
        iv_bg = mainView.findViewById(R.id.iv_bg);
        iv_close = mainView.findViewById(R.id.iv_close);
        //设置View
        setContentView(mainView);
        //设置宽和高
        setWidth(-1);
        // -1 equals MATCH_PARENT, so the popup covers the screen in both directions.
        setHeight(-1);
        setBackgroundDrawable(new BitmapDrawable());
        iv_bg.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        info = Config.getActivity(2);
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the image empty.
        iv_bg.setImageBitmap(BitmapFactory.decodeFile(fullPath));
        // The root must be focusable in touch mode to receive the back key in the listener below.
        mainView.setFocusable(true);
        mainView.setFocusableInTouchMode(true);
        mainView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //返回键关闭弹窗
                    dismiss();
                }
            // Returning false leaves the key event unconsumed even after the popup is dismissed.
            return false;
        });
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    ActivityPopView.this.dismiss();
                    break;
                case R.id.iv_bg:
                    ActivityPopView.this.dismiss();
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("id", info.Url);
                    intent.putExtra("isShare", false);
                    mActivity.startActivity(intent);
                    break;
            }
        }
    };
}
