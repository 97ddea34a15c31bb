/*
 * Bottom action bar for a room that inflates five text buttons plus a preview button. It forwards
 * every click, by view id, to one registered BottomClickListener. setBtnStatus switches the
 * release button between its publish and take-down labels.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;

public class RoomBottomView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView tv_room_smart, tv_room_release, tv_room_upd, tv_room_more, tv_room_share;
    /**
     * Only one listener is kept: addBottomClickListener replaces it, and clicks before
     * registration are dropped by the null check in onClick.
     */
    BottomClickListener bottomClickLisenter;

    public RoomBottomView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }


    public RoomBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_room_bottom, this, true);
        tv_room_smart = findViewById(R.id.tv_room_smart);
        tv_room_release = findViewById(R.id.tv_room_release);
        tv_room_share = findViewById(R.id.tv_room_share);
        tv_room_upd = findViewById(R.id.tv_room_upd);
        tv_room_more = findViewById(R.id.tv_room_more);
        tv_room_smart.setOnClickListener(this);
        tv_room_release.setOnClickListener(this);
        tv_room_share.setOnClickListener(this);
        tv_room_upd.setOnClickListener(this);
        tv_room_more.setOnClickListener(this);
        // The preview button is not kept in a field, but it reports its id the same way as the
        // others.
        findViewById(R.id.tv_preview).setOnClickListener(this);
    }

    /**
     * 设置房源发布状态
     * @param isRelease
     */
    public void setBtnStatus(boolean isRelease){
        // true shows 下架 and false shows 发布; the id reported to the listener is the same in both
        // cases.
        tv_room_release.setText(isRelease?"下架":"发布");
    }

    @Override
    public void onClick(View view) {
        if(bottomClickLisenter!=null){
            bottomClickLisenter.bottomClick(view.getId());
        }
    }


    public void addBottomClickListener(BottomClickListener lisenter) {
        this.bottomClickLisenter = lisenter;
    }

    /**
     * Callers compare viewid against R.id values such as R.id.tv_room_release or R.id.tv_preview
     * to tell which button was tapped.
     */
    public interface BottomClickListener {
        void bottomClick(int viewid);
    }
}
