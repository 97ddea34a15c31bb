/*
 * Builds the condition panel for publishing a rental listing, with five rows for floor, rent,
 * area, payment cycle and house type inflated into this layout. Callers seed it through the set
 * methods, which store the values and fill labels only when the key value is nonzero, leaving the
 * hint visible for zero. Tapping a row opens the matching DialogUtils dialog, whose callback
 * writes the chosen ints back into the same fields. The getters read those fields, or the edit
 * texts for rent and area.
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
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * @类描述：发布租房条件设置
 */
public class RentReleaseParmView extends LinearLayout {
    private Context mContext;
    private LinearLayout ll_floor;
    private LinearLayout ll_rent;
    private LinearLayout ll_area;
    private LinearLayout ll_paymentNum;
    private LinearLayout ll_house_type;
    private TextView tv_floor;
    private DecimalLimit2EditText et_rent;
    private DecimalLimit2EditText et_area;
    private TextView tv_paymentNum;
    private TextView tv_house_type;
    /**
     * elvIndex indexes the R.array.elevator strings, and the two floor indices are the current and
     * total floor; the floor dialog callback rewrites all three.
     */
    private int elvIndex, curFloorIndex, totalFloorIndex;
    private boolean isBulk;
    /**
     * Upper floor limit handed to the floor dialog; 0 means unset, and the dialog gets 99 instead.
     */
    private int maxFloor;
    private int roomNum, hallNum, toiletNum;
    /**
     * Pair shown through RoomUtils.getRentCycle and rewritten by the payment dialog callback;
     * unlike the other fields these two are package-visible.
     */
    int rentNum, depositNum;

    public RentReleaseParmView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RentReleaseParmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }


    private void initView() {
        // Attaches the layout to this view, so every findViewById below must run after this call
        // or it returns null.
        LayoutInflater.from(mContext).inflate(R.layout.view_rent_release_parm, this, true);
        tv_floor = findViewById(R.id.tv_floor);
        et_rent = findViewById(R.id.et_rent);
        et_area = findViewById(R.id.et_area);
        tv_paymentNum = findViewById(R.id.tv_paymentNum);
        tv_house_type = findViewById(R.id.tv_house_type);
        ll_floor = findViewById(R.id.ll_floor);
        ll_rent = findViewById(R.id.ll_rent);
        ll_area = findViewById(R.id.ll_area);
        ll_paymentNum = findViewById(R.id.ll_paymentNum);
        ll_house_type = findViewById(R.id.ll_house_type);
        // All five rows share one listener, which dispatches on the row id in onParmClick.
        ll_floor.setOnClickListener(onClickListener);
        ll_paymentNum.setOnClickListener(onClickListener);
        ll_house_type.setOnClickListener(onClickListener);
        ll_rent.setOnClickListener(onClickListener);
        ll_area.setOnClickListener(onClickListener);
    }

    public void setFloor(int elvIndex, int curFloorIndex, int totalFloorIndex, int maxFloor, boolean isBulk) {
        // elvIndex must be a valid index into this array whenever curFloorIndex is nonzero, or
        // building the label throws ArrayIndexOutOfBoundsException.
        String[] titles = mContext.getResources().getStringArray(R.array.elevator);
        this.elvIndex = elvIndex;
        this.curFloorIndex = curFloorIndex;
        this.totalFloorIndex = totalFloorIndex;
        this.maxFloor = maxFloor;
        this.isBulk = isBulk;
        // A current floor of 0 means nothing chosen: the fields are still stored, but the label
        // keeps its hint. For example, setFloor(1, 3, 10, 0, false) shows the second elevator
        // title followed by /第3层/共10层.
        if (curFloorIndex != 0) {
            tv_floor.setText(titles[elvIndex] + "/第" + curFloorIndex + "层/共" + totalFloorIndex + "层");
        }
    }


    public void setHouseType(int roomNum, int hallNum, int toiletNum) {
        this.roomNum = roomNum;
        this.hallNum = hallNum;
        this.toiletNum = toiletNum;
        // Same zero-means-unset rule, keyed on roomNum only.
        if (roomNum != 0) {
            tv_house_type.setText(RoomUtils.getRoomType(roomNum, hallNum, toiletNum));
        }
    }

    public void setPaymentNum(int rentNum, int depositNum) {
        this.rentNum = rentNum;
        this.depositNum = depositNum;
        if (rentNum != 0) {
            tv_paymentNum.setText(RoomUtils.getRentCycle(rentNum, depositNum));
        }
    }

    public void setRent(double rent) {
        // A rent of 0 is treated as empty, so the field keeps its hint; nonzero values are
        // formatted by AppUtils.doble2Str2.
        if (rent != 0) {
            et_rent.setText(AppUtils.doble2Str2(rent));
        }
    }

    public void setArea(double area) {
        if (area != 0) {
            et_area.setText(AppUtils.doble2Str2(area));
        }
    }


    /**
     * Assigned during field initialization, which runs before the constructor body calls initView,
     * so it is non-null when the rows register it.
     */
    OnClickListener onClickListener = this::onParmClick;

    final void onParmClick(View view) {
        // Disabling the view through setEnabled turns every row tap into a no-op, which makes the
        // panel read-only.
        if (!isEnabled()) return;
        switch (view.getId()) {
            case R.id.ll_paymentNum:
                // The dialog receives the current pair and the label. Its callback delivers an
                // int[] of {rentNum, depositNum}, which replaces the values that getRentNum and
                // getDepositNum return.
                DialogUtils.showPaymentNumDialog(mContext, rentNum, depositNum, tv_paymentNum, result -> {
                    int[] values = (int[]) result;
                    rentNum = values[0];
                    depositNum = values[1];
                });
                break;
            case R.id.ll_floor:
                // A maxFloor of 0 is replaced by 99 as the cap. The callback's int[] is {elevator
                // index, current floor, total floor}.
                DialogUtils.showFloorDialog(mContext, elvIndex, curFloorIndex, totalFloorIndex, maxFloor == 0 ? 99 : maxFloor, isBulk, tv_floor, result -> {
                    int[] values = (int[]) result;
                    elvIndex = values[0];
                    curFloorIndex = values[1];
                    totalFloorIndex = values[2];
                });
                break;
            case R.id.ll_house_type:
                // The callback's int[] is {room, hall, toilet}, stored for the matching getters.
                DialogUtils.showHouseTypeDialog(mContext, roomNum, hallNum, toiletNum, tv_house_type, result -> {
                    int[] values = (int[]) result;
                    roomNum = values[0];
                    hallNum = values[1];
                    toiletNum = values[2];
                });
                break;
            case R.id.ll_rent:
                // The rent and area rows move focus into their edit field, so tapping anywhere on
                // the row targets the input.
                et_rent.setFocusable(true);
                et_rent.requestFocus();
                Tools.hideInput(mContext,view);
                Tools.softkey(mContext);
                break;
            case R.id.ll_area:
                et_area.setFocusable(true);
                et_area.requestFocus();
                Tools.hideInput(mContext,view);
                Tools.softkey(mContext);
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The edit fields must be toggled explicitly, since disabling this parent does not disable
        // its children. The other rows are blocked by the isEnabled check in onParmClick.
        et_area.setEnabled(enabled);
        et_rent.setEnabled(enabled);
        // When disabled, picked rows get the hint 未选择 and typed rows get 未填写. Enabling the view
        // again leaves these hints in place.
        if (!enabled) {
            tv_house_type.setHint("未选择");
            tv_paymentNum.setHint("未选择");
            tv_floor.setHint("未选择");
            et_area.setHint("未填写");
            et_rent.setHint("未填写");
        }
    }


    public int getElvIndex() {
        return elvIndex;
    }

    public int getCurFloorIndex() {
        return curFloorIndex;
    }

    public int getTotalFloorIndex() {
        return totalFloorIndex;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public int getHallNum() {
        return hallNum;
    }

    public int getToiletNum() {
        return toiletNum;
    }

    public int getRentNum() {
        return rentNum;
    }

    public int getDepositNum() {
        return depositNum;
    }

    /**
     * Unlike the int getters, area and rent are read live from the edit texts, so they reflect
     * whatever the user typed.
     */
    public double getArea() {
        return et_area.getDouble();
    }

    public double getRent() {
        return et_rent.getDouble();
    }

}
