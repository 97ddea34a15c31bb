/*
 * Lets the user pick a room capacity on a seek bar or with plus and minus buttons, and on the
 * add-room payment path shows the date range being charged. Every bar change goes through
 * onProgressChanged: calcRoomCount clamps the value to the minimum from setData and snaps anything
 * above 399 to the bar end, then setRoomChange updates the labels and reports the count to the
 * registered listener. Counts 1 to 399 are literal and 400 stands for unlimited, while the bar
 * itself runs to 450. The buttons, the bar callback and setData all share roomCount and
 * minRoomCount.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RoomCountSeekBarView extends LinearLayout {

    private Context context;

    /**
     * 房号容量提醒框
     */
    private CustomDialog dialog;
    /**
     * 进度条
     */
    private SeekBar bar_seek_count;
    /**
     * 增容说明及刻度标签
     */
    private TextView tv_description, tv_line, tv_count_flag;

    /**
     * 当前房间数显示
     */
    private TextView tv_count;
    /**
     * 加减按钮
     */
    private TextView tv_sub, tv_add;

    private LinearLayout ll_pay_date, ll_valid_date;

    private TextView tv_pay_date, tv_valid_date, tv_diff_date;
    private ImageView iv_diff_date;


    /**
     * 最大值
     */
    private static int maxProgress = 450;
    /**
     * 当前房间数
     */
    private int roomCount = 1;
    /**
     * 房间最小房间数
     */
    private int minRoomCount = 1;

    /**
     * Set only by setData on the add-room path; picks the info dialog text and whether charging
     * starts at the extend-begin date.
     */
    private boolean hasFreeMonth;
    private int path;
    private int diffDay;

    public RoomCountSeekBarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RoomCountSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * calcRightFlag runs once here with the screen width known at construction, so the tick
     * position is not recomputed later.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_room_count_seek_bar, this);
        //绑定控件
        bar_seek_count = findViewById(R.id.bar_seek_count);
        tv_description = findViewById(R.id.tv_description);
        tv_line = findViewById(R.id.tv_line);
        tv_count_flag = findViewById(R.id.tv_count_flag);
        tv_count = findViewById(R.id.tv_count);
        tv_sub = findViewById(R.id.tv_sub);
        tv_add = findViewById(R.id.tv_add);

        ll_valid_date = findViewById(R.id.ll_valid_date);
        ll_pay_date = findViewById(R.id.ll_pay_date);
        tv_valid_date = findViewById(R.id.tv_valid_date);
        tv_diff_date = findViewById(R.id.tv_diff_date);
        tv_pay_date = findViewById(R.id.tv_pay_date);
        iv_diff_date = findViewById(R.id.iv_diff_date);

        bar_seek_count.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tv_sub.setOnClickListener(onClickListener);
        tv_add.setOnClickListener(onClickListener);
        iv_diff_date.setOnClickListener(onClickListener);
        calcRightFlag();
    }

    /**
     * Example: at minimum 1, minus gives 0, setProgress(0) reaches onProgressChanged, and
     * calcRoomCount lifts it back to 1 without a tip because the minimum is 1.
     */
    private void addOrSubOp(int viewid) {
        switch (viewid) {
            case R.id.tv_add:
                if (roomCount < maxProgress) {
                    roomCount = roomCount + 1;
                }
                break;
            case R.id.tv_sub:
                // roomCount may still hold 450, the end of the bar. Subtracting then jumps to 399,
                // the highest literal count.
                if (roomCount == maxProgress) {
                    roomCount = 399;
                } else {
                    roomCount = roomCount - 1;
                }
                break;
        }

        if (roomCount == maxProgress) {
            return;
        }
        // The labels and the listener change only through onProgressChanged, so moving the bar is
        // what applies the new count.
        bar_seek_count.setProgress(roomCount);
    }


    /**
     * Example with minimum 5: progress 2 shows the tip, becomes 5 and moves the thumb back;
     * progress 420 moves the thumb to 450, which the listener then skips as a code-set end value.
     */
    private void calcRoomCount() {

        if (roomCount < minRoomCount) {
            if (minRoomCount > 1) {
                showMinTip();
            }
            roomCount = minRoomCount;
        }

        bar_seek_count.setProgress(roomCount > 399 ? maxProgress : roomCount);
    }

    /**
     * 改变显示
     */
    private void setRoomChange() {

        // Collapses any value over 399, such as 450 from the bar end, to 400, the single unlimited
        // value listeners receive.
        if (roomCount > 399) {
            roomCount = 400;
        }
        tv_count.setText(roomCount <= 399 ? roomCount + "" : "不限");
        // Example with minimum 5 and count 12: added is 7 and the target is 12; at 400 the target
        // reads as unlimited and added is 400 minus the minimum.
        tv_description.setText("新增" + (roomCount - minRoomCount) + "间,增容到" + (roomCount == 400 ? "无限" : roomCount) + "间");

        if (roomCountChangeListenter != null) {
            roomCountChangeListenter.roomCountChange(roomCount);
        }
    }

    /**
     * 动态计算标签数字位置
     */
    private void calcRightFlag() {
        // The tick is 1 dp wide and 8 dp tall; the label below wraps its text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Tools.dip2px(context, 1), Tools.dip2px(context, 8));
        setParams(tv_line, params);
        RelativeLayout.LayoutParams flagparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setParams(tv_count_flag, flagparams);
    }

    private void setParams(TextView textView, RelativeLayout.LayoutParams params) {
        // Places both views at the 399 point, treating the screen width as the bar length: with
        // 1080 px, 1080*399/450 is 957 after integer division, so offWidth is 123 and the right
        // margin is 153 px.
        int offWidth = Config.getScreenWidth() - Config.getScreenWidth() * 399 / maxProgress;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = offWidth + 30;
        textView.setLayoutParams(params);
    }

    /**
     * 滚动条监听
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: dragging to 420 sets roomCount to 420, calcRoomCount moves the thumb to
            // 450, and setRoomChange then turns the count into 400.
            roomCount = progress;
            // Progress 450 set by code is skipped so that snapping the thumb to the end does not recurse.
            if (roomCount != maxProgress) {
                calcRoomCount();
                setRoomChange();
            } else if (fromUser) {
                setRoomChange();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_add:
                case R.id.tv_sub:
                    addOrSubOp(view.getId());
                    break;
                case R.id.iv_diff_date:
                    // The text follows hasFreeMonth from the last setData, and a new dialog is
                    // built on each tap.
                    String msg = hasFreeMonth ? ("1.增容时,不享受优惠；\n" +
                            "2. 收费区间指，扣除注册免费赠送的3个月之外剩余的时间区间；\n" +
                            "3. 按月计价。单价1元/间/月；1个月按30天算，即（月数=剩余天数/30）。剩余天数按收费区间算。") : ("1.增容时,不享受优惠；\n" +
                            "2.按月计价，单价1元/间/月，1个月按30天算，即(月数=剩余天数/30)。");
                    new CustomDialog.Builder(context)
                            .setTitle("增容说明")
                            .setMessage(msg)
                            .setMessageGravity(Gravity.LEFT)
                            .setPositiveButton(R.string.dlg_custom_btn, null)
                            .setCanceledOnTouchOutside(true)
                            .create()
                            .show();
                    break;
            }
        }
    };

    private void showMinTip() {
        // Built once and reused for each clamp below a minimum greater than 1.
        if (dialog == null) {
            dialog = new CustomDialog.Builder(context)
                    .setTitle("提醒")
                    .setMessage("房号容量不能小于系统上已有房号数")
                    .setPositiveButton(R.string.text_app_sure, null)
                    .setCanceledOnTouchOutside(true)
                    .create();
        }
        dialog.show();
    }

    /**
     * Resets both the minimum and the current count, so an earlier pick is lost; goldInfo is read
     * only on the AccountPay.PathAddRoom path, and the setProgress call can notify a listener that
     * was added beforehand.
     */
    public void setData(int minRoomCount, int path, GoldInfo goldInfo) {
        // A zero minimum becomes 1 and anything over 399 becomes 400, the unlimited value.
        if (minRoomCount == 0) {
            minRoomCount = 1;
        }

        if (minRoomCount > 399) {
            minRoomCount = 400;
        }

        this.minRoomCount = minRoomCount;
        this.roomCount = minRoomCount;
        // Secondary progress marks the rooms already present and is pinned to the bar end when
        // unlimited.
        bar_seek_count.setSecondaryProgress(minRoomCount > 399 ? maxProgress : minRoomCount);
        bar_seek_count.setProgress(roomCount);
        tv_description.setVisibility(path == 3 ? VISIBLE : INVISIBLE);

        if (path == AccountPay.PathAddRoom) {
            ll_pay_date.setVisibility(VISIBLE);
            tv_valid_date.setText(goldInfo.getNowDate() + "至" + goldInfo.getOverdueDate());

            // True only when CalendarUtils.compare returns 1 for the extend-begin date against the
            // current date.
            hasFreeMonth = CalendarUtils.compare(goldInfo.getExtendBeginDate(), goldInfo.getNowDate()) == 1;
            ll_valid_date.setVisibility(hasFreeMonth ? VISIBLE : GONE);

            tv_diff_date.setText(hasFreeMonth ? "收费区间：" : "时间区间：");
            // The charged range starts at the extend-begin date when hasFreeMonth is true,
            // otherwise at the current date; both end at the overdue date.
            String beginDate = hasFreeMonth ? goldInfo.getExtendBeginDate() : goldInfo.getNowDate();
            setDiffDay(beginDate, goldInfo.getOverdueDate());
            // The month figure comes from diffDay and 30.0 through AccountUtils.divDown, matching
            // the per-30-day pricing in the info dialog.
            tv_pay_date.setText(beginDate + "至" + goldInfo.getOverdueDate() + "  还有" + AccountUtils.divDown(diffDay, 30.0, 1) + "个月");
        } else {
            ll_valid_date.setVisibility(GONE);
            ll_pay_date.setVisibility(GONE);
        }
        this.path = path;
    }

    /**
     * getDiffDay returns this value, so it stays 0 or keeps its previous value until setData runs
     * the add-room path.
     */
    public void setDiffDay(String beginDate, String endDate) {
        diffDay = CalendarUtils.getDateDifferenceInDay(beginDate, endDate);
    }

    public int getDiffDay() {
        return diffDay;
    }

    //监听回调接口
    public interface RoomCountChangeListenter {
        /**
         * Called from setRoomChange with 1 to 399, or 400 meaning unlimited.
         */
        void roomCountChange(int roomCount);
    }

    //添加控件状态监听
    public RoomCountChangeListenter roomCountChangeListenter;

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addChangeListenter(RoomCountChangeListenter changeListenter) {
        roomCountChangeListenter = changeListenter;
    }
}
