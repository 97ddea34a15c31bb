/*
 * Bottom action bar with release, preview, share and delete buttons that forwards every tap, as
 * the tapped view's id, to one registered listener. setBtnStatus switches preview and share on or
 * off together with the release button's label.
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

public class RoomOpBottomView extends LinearLayout {
    private Context mContext;

    private TextView tv_release, tv_preview, tv_share, tv_delete;


    public RoomOpBottomView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RoomOpBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_bottom_room_op, this, true);
        tv_release = findViewById(R.id.tv_release);
        tv_preview = findViewById(R.id.tv_preview);
        tv_share = findViewById(R.id.tv_share);
        tv_delete = findViewById(R.id.tv_delete);
        tv_release.setOnClickListener(onClickListener);
        tv_preview.setOnClickListener(onClickListener);
        tv_share.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
    }

    /**
     * True enables preview and share and labels the release button 下架; false disables both and
     * labels it 发布.
     */
    public void setBtnStatus(boolean isShel){
        tv_preview.setEnabled(isShel);
        tv_share.setEnabled(isShel);
        tv_release.setText(isShel?"下架":"发布");
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps made before a listener is added are dropped; the receiver tells the buttons
            // apart by comparing the id with R.id.tv_release, tv_preview, tv_share or tv_delete.
            if (bottomClickListener != null) {
                bottomClickListener.bottomClick(view.getId());
            }
        }
    };

    //监听回调接口
    public interface BottomClickListener {
        void bottomClick(int viewId);
    }

    //添加控件状态监听
    private BottomClickListener bottomClickListener;

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addBottomClickListener(BottomClickListener bottomClickListener) {
        this.bottomClickListener = bottomClickListener;
    }

}
