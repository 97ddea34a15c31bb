/*
 * Builds and shows the app's pickers, selection lists and confirm dialogs, and hands each result
 * back through the nested CallBack, often also writing it into a TextView. The date and time
 * pickers do not return their values directly. Their change listeners write into the static
 * mYear/mMonth/mDay/mHour/mMinute fields, and the confirm handler reads those fields when it is
 * tapped. Because the fields are shared, building another date or time picker overwrites the
 * values a dialog that is still open will read. Multi-column choices use NumberPikerView, whose
 * positions the handlers treat as 1-based, so each handler subtracts 1 before indexing its label
 * arrays.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.widgets.NumberPikerView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class DialogUtils {

    /**
     * Shared selected date, written when a date picker is built and again on every change, then
     * read by the confirm handlers. mMonth is stored 1-based (January = 1), while DatePicker
     * months are 0-based.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    /**
     * Shared selected time in 24-hour form, filled the same way by the time pickers and the
     * combined date-time dialog.
     */
    private static int mHour, mMinute;

    /**
     * Seeds the picker from str, or from today when str is empty. minDate and maxDate are
     * "yyyy-MM-dd" bounds, hint is a string resource id where 0 hides the hint line, and showDay
     * false hides the day column. As a side effect it overwrites the shared date fields.
     */
    private static View getDatePick(Context context, String str, int hint, String minDate, String maxDate, boolean showDay) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_date_picker, (ViewGroup) null);
        TextView tv_content = inflate.findViewById(R.id.tv_content);

        DatePicker dateAndTimePicker = (DatePicker) inflate.findViewById(R.id.dp_date);
        if (!StringUtils.isEmpty(minDate)) {
            // setMinDate and setMaxDate take epoch milliseconds, so the bound text is parsed with
            // the fixed "yyyy-MM-dd" pattern and converted with getTime().
            long timeInMillis = CalendarUtils.getDateByFormat(minDate, "yyyy-MM-dd").getTime();
            dateAndTimePicker.setMinDate(timeInMillis);
        }
        if (!StringUtils.isEmpty(maxDate)) {
            long timeInMillis = CalendarUtils.getDateByFormat(maxDate, "yyyy-MM-dd").getTime();
            dateAndTimePicker.setMaxDate(timeInMillis);
        }
        NumPickerUtils.resizePikcer(dateAndTimePicker);

        // A hint value of 0 means no hint resource, so the hint TextView is removed from the
        // layout instead of being sent to CommonUtils.getString.
        if(hint == 0){
            tv_content.setVisibility(View.GONE);
        }else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(CommonUtils.getString(hint));
        }
        // Text that CalendarUtils.isFormatByHanzi accepts is converted by format2 first, so that
        // the dash split below can read it.
        if(CalendarUtils.isFormatByHanzi(str)){
            str = CalendarUtils.format2(str);
        }
        // An empty field starts the picker at the current year, month and day taken from
        // CalendarUtils.
        if(StringUtils.isEmpty(str)){
            mYear = CalendarUtils.getCurYear();
            mMonth = CalendarUtils.getCurMonth();
            mDay = CalendarUtils.getCurDay();
        }else{
            // Expects three dash-separated integers in year, month, day order. Fewer parts throw
            // ArrayIndexOutOfBoundsException and non-digit parts throw NumberFormatException
            // before any dialog appears.
            String[] a = str.split("-");
            mYear = Integer.parseInt(a[0]);
            mMonth = Integer.parseInt(a[1]);
            mDay = Integer.parseInt(a[2]);
        }
        // Shifts the month down by one on the way in and back up by one in the listener. A stored
        // month of 3 is shown at picker index 2, and picking index 2 stores 3 again. The listener
        // fires on every scroll, so confirm always reads the latest choice.
        dateAndTimePicker.init(mYear, mMonth-1, mDay, (view, year, monthOfYear, dayOfMonth) -> {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
        });
        //只选年月时隐藏 day
        if(!showDay){
            // Used by showYMDialog. The day value stays in mDay and is still included in the
            // confirmed result.
            hideDay(dateAndTimePicker);
        }
        return inflate;
    }

    /**
     * 隐藏日期控件中的 day
     *
     * @param datePicker 日期控件
     */
    private static void hideDay(DatePicker datePicker) {
        // Every failure is caught and printed, so if the day column cannot be found or cast, the
        // full date picker is shown unchanged.
        try {
            // From Lollipop on, the day column is looked up by the system resource name "day" in
            // the android package. getIdentifier returns 0 when the name is unknown, and that case
            // is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Resources systemResources = Resources.getSystem();
                int daySpinnerId = systemResources.getIdentifier("day", "id", "android");

                if (daySpinnerId != 0) {
                    View daySpinner = datePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // Before Lollipop, reflection scans DatePicker's own declared fields and hides the
                // one named mDaySpinner or mDayPicker.
                Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();

                for (Field datePickerField : datePickerfFields) {
                    if ("mDaySpinner".equals(datePickerField.getName())
                            || "mDayPicker".equals(datePickerField.getName())) {
                        // These fields are private, so setAccessible is required before get() can
                        // read them.
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();

                        try {
                            dayPicker = datePickerField.get(datePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            // This outer catch also absorbs a ClassCastException or NullPointerException from the
            // cast to View.
            e.printStackTrace();
        }
    }

    /**
     * Parses str as hour and minute separated by a colon and seeds mHour and mMinute from them.
     * Empty or colon-less text throws, because the split yields too few numeric parts.
     */
    private static View getTimePick(Context context, String str) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_time_picker, (ViewGroup) null);
        TimePicker timePick = (TimePicker) inflate.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(timePick);
        String[] datetime = str.split(":");
        mHour = Integer.parseInt(datetime[0]);
        mMinute = Integer.parseInt(datetime[1]);
        timePick.setCurrentHour(mHour);
        timePick.setCurrentMinute(mMinute);
        // The 24-hour view keeps the picker's hour equal to the 0–23 value stored in mHour, so no
        // AM/PM conversion is needed.
        timePick.setIs24HourView(true);
        timePick.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
        });
        return inflate;
    }

    /**
     * Resolves the title resource to a string and delegates to the String-title overload.
     */
    public static void showDataDialog(Context context, TextView textView, int title, int hint, String minDate, String maxDate, final CallBack callBack){
        showDataDialog(context, textView, CommonUtils.getString(title), hint, minDate, maxDate, callBack);
    }

    /**
     * The confirm label is attached through setNegativeButton and the cancel label through
     * setPositiveButton; the handlers depend on this pairing. When StringUtils.isEmpty reports
     * textView as empty, an empty string is passed so the picker starts at today.
     */
    public static void showDataDialog(Context context, TextView textView, String title, int hint, String minDate, String maxDate, final CallBack callBack) {
        new CustomDialog.Builder(context)
                .setTitle(title)
                .setView(getDatePick(context, StringUtils.isEmpty(textView) ? "" : textView.getText().toString(), hint, minDate, maxDate, true))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    // Joins the shared fields without zero padding: month 3 and day 5 give
                    // "…-3-5". getDateStrByFormat is then called with an empty pattern, unlike
                    // showYMDialog, which passes "yyyy-MM-dd".
                    String date = CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "");
                    // The TextView is optional here. The callback receives the same string that
                    // would be displayed.
                    if (!StringUtils.isEmpty(textView)) {
                        textView.setText(date);
                    }
                    if (callBack != null) {
                        callBack.callBack(date);
                    }
                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * Reads the TextView's current text as "HH:mm", so the field must already hold a time. On
     * confirm, hour 9 and minute 5 build "9:5", which is reformatted with "HH:mm" before being
     * written back.
     */
    public static void showTimeDialog(Context context, TextView textView, int title) {

        new CustomDialog.Builder(context)
                .setTitle(title)
                .setView(getTimePick(context, textView.getText().toString()))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> textView.setText(CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")))
                .setPositiveButton(R.string.dlg_bt_cancel, null).create().show();

    }

    /**
     * Same flow as the overload above, with a callback after the TextView is updated.
     */
    public static void showTimeDialog(Context context, TextView textView, int title, final CallBack callBack) {

        new CustomDialog.Builder(context)
                .setTitle(title)
                .setView(getTimePick(context,textView.getText().toString()))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {

                    textView.setText(CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm"));

                    if(callBack != null){
                        // Reads back from the TextView so the callback receives exactly the
                        // formatted text shown, not the raw "h:m" built from the fields.
                        callBack.callBack(textView.getText().toString());
                    }

                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();

    }

    /**
     * Requires the TextView to hold a date and a time separated by a single space, with '-' inside
     * the date and ':' inside the time. Any other shape throws while parsing, before the dialog is
     * built.
     */
    public static void showDataTimeDialog(Context context, TextView textView, final String title) {
        String[] datetime = textView.getText().toString().split(" ");
        String[] date = datetime[0].split("-");
        String[] time = datetime[1].split(":");
        mYear = Integer.parseInt(date[0]);
        mMonth = Integer.parseInt(date[1]);
        mDay = Integer.parseInt(date[2]);
        mHour = Integer.parseInt(time[0]);
        mMinute = Integer.parseInt(time[1]);

        // A single layout holds both pickers. Unlike getDatePick, it sets no min/max bounds and no
        // hint.
        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_date_time, null);
        DatePicker datePick = (DatePicker) inflate.findViewById(R.id.datePicker);
        // Uses the same 0-based month shift as getDatePick, with the listener keeping the shared
        // fields current.
        datePick.init(mYear, mMonth - 1, mDay, (view, year, monthOfYear, dayOfMonth) -> {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
        });
        TimePicker timePick = (TimePicker) inflate.findViewById(R.id.timePicker);
        timePick.setCurrentHour(mHour);
        timePick.setCurrentMinute(mMinute);
        timePick.setIs24HourView(true);
        timePick.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
        });
        // Both pickers go through the generic resize, and each also gets its date- or
        // time-specific resize.
        NumPickerUtils.resizePikcer(datePick);
        NumPickerUtils.resizePickerDate(datePick);
        NumPickerUtils.resizePickerTime(timePick);
        NumPickerUtils.resizePikcer(timePick);

        // Confirm writes the date and the "HH:mm" time joined by one space, the same shape parsed
        // at the top of this method, so the field can be opened again.
        new CustomDialog.Builder(context)
                .setTitle(title)
                .setView(inflate)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> textView.setText(CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "") + " " + CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")))
                .setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * Year-month variant: the day column is hidden, no TextView is written, and the callback
     * receives the fields formatted with "yyyy-MM-dd". The day part is whatever mDay holds, taken
     * from str or today.
     */
    public static void showYMDialog(Context context, String str, String title, int hint, String minDate, String maxDate,final CallBack callBack) {
        new CustomDialog.Builder(context)
                .setTitle(title)
                .setView(getDatePick(context, str, hint, minDate, maxDate, false))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    String date = CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "yyyy-MM-dd");
                    if (callBack != null) {
                        callBack.callBack(date);
                    }
                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * Two columns: two floor-type labels, then floors 1 to 99. index1 and index2 are passed
     * unchanged as the 1-based starting positions.
     */
    public static void showHouseFloorDialog(Context context, int index1, int index2, TextView textView, final CallBack callBack){

        String[] arrFloorType = new String[]{"电梯", "楼梯"};
        // Entry i holds the number i + 1, so picker position v always shows floor v.
        final String[] arrFloor = new String[99];
        for (int i = 0; i < arrFloor.length; i++) {
            arrFloor[i] = (i + 1) + "";
        }

        final NumberPikerView view = new NumberPikerView(context);
        view.setNpLeft(1, arrFloorType.length, index1, arrFloorType);
        view.setNpRight(1, arrFloor.length, index2, arrFloor);
        

        // setIsDissMiss(false) keeps the dialog open after the confirm click, which is why the
        // handler dismisses it itself.
        new CustomDialog.Builder(context)
                .setTitle("选择楼层")
                .setView(view)
                .setCanceledOnTouchOutside(true)
                .setIsDissMiss(false)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {

                    int leftValue = view.getNpLeftValue();
                    int rightValue = view.getNpRightValue();
                    // Picker positions are 1-based, so each one is reduced by 1 before indexing.
                    // Left 2 and right 5 give "5(" plus the second type label plus ")".
                    textView.setText(arrFloor[rightValue - 1] + "(" + arrFloorType[leftValue - 1] + ")");
                    if (callBack != null) {
                        // The callback gets an int[] of the 0-based type index and the floor
                        // number; the example above yields {1, 5}.
                        callBack.callBack(new int[]{leftValue - 1, rightValue});
                    }

                    // Without this call the dialog would stay on screen, because automatic
                    // dismissal is disabled on the builder.
                    dialog.dismiss();
                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * Three columns: floor type, current floor and total floors, the last two both ranging over
     * 1..floorNum. index1 is a 0-based type and is shifted up by 1. For index2 and index3, the
     * value 0 is mapped to position 1.
     */
    public static void showFloorDialog(Context context, int index1, int index2, int index3, int floorNum, boolean stroeStyle, TextView textView, final CallBack callBack) {

        String[] arrFloorType = new String[]{"电梯", "楼梯"};
        // floorNum sets the length of both floor arrays and the upper bound of both floor columns.
        final String[] arrFloor = new String[floorNum];
        final String[] arrTotalFloor = new String[floorNum];
        for (int i = 0; i < arrFloor.length; i++) {
            // Both labels embed the 1-based number i + 1, so position v in either column stands
            // for v floors.
            arrTotalFloor[i] = "共" + (i +1) + "层" ;
            arrFloor[i] = "第" + (i + 1) + "层";
        }

        final NumberPikerView view = new NumberPikerView(context);
        view.setNpLeft(1, arrFloorType.length, index1 + 1, arrFloorType);
        view.setNpCenter(1, arrFloor.length, index2 == 0 ? 1 : index2, arrFloor);
        view.setNpRight(1, arrTotalFloor.length, index3 == 0 ? 1 : index3, arrTotalFloor);
        // With stroeStyle, hideNp is called for indexes 0 and 2. The confirm handler still reads
        // all three values and applies the same check.
        if(stroeStyle){
            view.hideNp(0);
            view.hideNp(2);
        }

        new CustomDialog.Builder(context)
                .setTitle(R.string.text_house_FloorTotal)
                .setView(view)
                .setCanceledOnTouchOutside(true)
                .setIsDissMiss(false)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {

                    int leftValue = view.getNpLeftValue();
                    int centerValue = view.getNpCenterValue();
                    int rightValue = view.getNpRightValue();
                    // A current floor above the total is rejected with a toast and an early
                    // return. Because automatic dismissal is off, the dialog stays open for
                    // correction: center 8 with right 6 is refused, while 6 with 6 passes.
                    if(centerValue > rightValue){
                        Tools.Toast_S(context,"总层数不能小于所在楼层!");
                        return;
                    }
                    textView.setText(arrFloorType[leftValue - 1] + "/" + arrFloor[centerValue - 1] + "/" + arrTotalFloor[rightValue - 1]);
                    if (callBack != null) {
                        // The callback gets an int[] of the 0-based type index, the current floor
                        // and the total floors.
                        callBack.callBack(new int[]{leftValue - 1, centerValue, rightValue});
                    }

                    dialog.dismiss();
                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * Rooms run from 1 to 10, halls and toilets from 0 to 9. index1 is a room count where 0 is
     * mapped to 1. index2 and index3 are hall and toilet counts, shifted up by 1 because their
     * labels start at 0.
     */
    public static void showHouseTypeDialog(Context context, int index1, int index2, int index3, TextView textView, final CallBack callBack){

        String[] arrRoom = new String[10];
        String[] arrHall = new String[10];
        String[] arrToilet = new String[10];
        for (int i = 0; i < arrHall.length; i++) {
            // Room labels use i + 1 while the hall and toilet labels use i, so position v means v
            // rooms but only v - 1 halls or toilets.
            arrRoom[i] = (i + 1) + "房";
            arrHall[i] = i + "厅";
            arrToilet[i] = i + "卫";
        }

        final NumberPikerView view = new NumberPikerView(context);
        view.setNpLeft(1, arrRoom.length, index1 == 0 ? 1 : index1, arrRoom);
        view.setNpCenter(1, arrHall.length, index2 + 1, arrHall);
        view.setNpRight(1, arrToilet.length, index3 + 1, arrToilet);

        new CustomDialog.Builder(context)
                .setTitle("选择户型")
                .setView(view)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {

                    int leftValue = view.getNpLeftValue();
                    int centerValue = view.getNpCenterValue();
                    int rightValue = view.getNpRightValue();
                    // For example, left 3, center 2 and right 2 display 3 rooms, 1 hall and 1
                    // toilet.
                    textView.setText(arrRoom[leftValue - 1] + arrHall[centerValue - 1] + arrToilet[rightValue - 1]);
                    if (callBack != null) {
                        // Returns the counts as {rooms, halls, toilets}, the same encoding the
                        // parameters take, so the result can seed the dialog again.
                        callBack.callBack(new int[]{leftValue, centerValue -1, rightValue -1});
                    }

                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * Stored codes and picker positions differ. For rent, code 12 maps to position 7 and code 0 to
     * position 1. For deposit, code 0 maps to position 7 and -1 to position 1. Any other code is
     * used as the position directly.
     */
    public static void showPaymentNumDialog(Context context, int index1, int index2, TextView textView, final CallBack callBack){
        String[] arrayRentNum = context.getResources().getStringArray(R.array.rentNum);
        String[] arrayDepositNum = context.getResources().getStringArray(R.array.depositNum);
        final NumberPikerView view = new NumberPikerView(context);
        // For example, index1 12 opens the rent column at its seventh row, and index1 0 opens it
        // at the first row.
        view.setNpLeft(1, arrayRentNum.length, index1 == 0 ? 1 : (index1 == 12 ? 7 : index1), arrayRentNum);
        view.setNpCenter(1, arrayDepositNum.length, index2 == -1 ? 1 : (index2 == 0 ? 7 : index2), arrayDepositNum);

        new CustomDialog.Builder(context)
                .setTitle("选择收租周期")
                .setView(view)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {

                    int leftValue = view.getNpLeftValue();
                    // Despite its name, rightValue reads the center column, because this dialog
                    // uses only the left and center columns.
                    int rightValue = view.getNpCenterValue();
                    textView.setText(arrayRentNum[leftValue - 1] + arrayDepositNum[rightValue - 1]);
                    if (callBack != null) {
                        // Reverses the mapping from the top of the method: rent position 7 returns
                        // 12 and deposit position 7 returns 0, so positions (7, 3) give {12, 3}.
                        callBack.callBack(new int[]{leftValue == 7 ? 12 : leftValue, rightValue == 7 ? 0 : rightValue});
                    }

                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * The left column lists counts 1 to CustDays, and index1 is its 1-based start. The center
     * column lists the ymd labels, starting at the 0-based row CustomerUtils.ymdIndex returns for
     * abook, plus 1.
     */
    public static void showPaymentNumDialog(final Context context,int index1,String abook,int CustDays,final CallBack callBack){
        final NumberPikerView view = new NumberPikerView(context);
        String[] ymd = context.getResources().getStringArray(R.array.ymd);
        String[] custDays = new String[CustDays];
        for(int i=1;i<=CustDays;i++){
            custDays[i-1] = i+"";
        }
        view.setNpLeft(1, custDays.length, index1, custDays);
        view.setNpCenter(1, ymd.length ,CustomerUtils.ymdIndex(abook)+1,ymd);

        new CustomDialog.Builder(context)
                .setTitle(R.string.text_customer_paymentNum)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {

                    // callBack is not null-checked here and must be supplied. It receives a
                    // String[] of the chosen count as text and the chosen unit label.
                    callBack.callBack(new String[]{view.getNpLeftValue() + "", ymd[view.getNpCenterValue() - 1]});

                }).setView(view)
                .setPositiveButton(R.string.dlg_bt_cancel, (dialog, which) -> {
                })
                .create().show();
    }

    /**
     * Resolves the title resource and delegates to the String-title overload.
     */
    public static void showSingleDialog(Context context, int title, int index, String[] strArr, TextView textView, final CallBack callBack) {
        showSingleDialog(context, CommonUtils.getString(title), index, strArr, textView, callBack);
    }

    /**
     * index is the 1-based starting row. The callback receives the 1-based value, unlike
     * showWhellView, which reports a 0-based index.
     */
    public static void showSingleDialog(Context context, String title, int index, String[] strArr, TextView textView, final CallBack callBack) {

        final NumberPikerView view = new NumberPikerView(context);
        view.setNpLeft(1, strArr.length, index, strArr);
        new CustomDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    int value = view.getNpLeftValue();
                    // Subtracts 1 to turn the 1-based picker value into an array index.
                    textView.setText(strArr[value - 1]);
                    if (callBack != null) {
                        callBack.callBack(value);
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Config.getImportPhone returns -1 while no choice is stored, and only then is the explanation
     * dialog shown. Cancel stores 0 and reports 0. The open button reports -1 without storing
     * anything, so this dialog appears again on the next call. Any other stored value is forwarded
     * immediately. back must be non-null.
     */
    public static void showImportPhoneFormInfo(Context context, CallBack back){
        int type = Config.getImportPhone();
        if(type == -1){
            ImageView imageView = new ImageView(context);
            // The image is as wide as its parent and 280dp high, converted to pixels by
            // Tools.dip2px.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context,280f)));
            imageView.setBackgroundResource(R.drawable.call_phone);
            new CustomDialog.Builder(context)
                    .setView(imageView)
                    .setCancelable(false)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_import_phone_hint1)
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.dlg_bt_cancel, ((dialog, which) -> {
                        Config.setImportPhone(0);
                        back.callBack(0);
                    }))
                    .setNegativeButton(R.string.dlg_custom_open, ((dialog, which) -> {
                        back.callBack(type);
                    }))
                    .create().show();
        }else{
            back.callBack(type);
        }
    }
    /**
     * Each call keeps its own dialog in a local holder that the menu click lambda reads.
     */
    public static void ShowTypeDialog(Context context,int types,int string,TextView textView, CallBack callBack){

        // types is an array resource id. Its entries become the menu labels, and the array is
        // fetched again in the click handler to write the chosen label.
        String[] strings = CommonUtils.getStringArray(types);

        // A one-element array is used because the lambda must capture an effectively final
        // variable, and the dialog it dismisses does not exist yet when the lambda is created.
        final CustomAlertDialog[] holder = new CustomAlertDialog[1];
        holder[0] = new CustomAlertDialog.Builder(context)
                .setTitle(string == 0 ? "" : CommonUtils.getString(string))
                .addMenus(strings, (view ->{
                    // Each menu view carries its position as its tag. A tag of "2" selects the
                    // third array entry and is also what the callback receives.
                    int ty = Integer.valueOf(view.getTag().toString());

                    if(!StringUtils.isEmpty(textView)){
                        textView.setText(CommonUtils.getStringArray(types)[ty]);
                    }
                    if (callBack != null) {
                        callBack.callBack(ty);
                    }
                    holder[0].dismiss();
                }))
                .create();
        holder[0].show();
    }

    /**
     * 转到账户
     */
    public static void showToAccountDialog(Context context, String title, int index, String[] strArr, TextView textView, final CallBack callBack) {

        // Same picker as showSingleDialog, plus the edit action enabled by showEdit(true, …). That
        // action reports -1, which callers can tell apart from the 1-based picker values reported
        // on confirm.
        final NumberPikerView view = new NumberPikerView(context);
        view.setNpLeft(1, strArr.length, index, strArr);
        new CustomDialog.Builder(context).setTitle(title)
                .setView(view)
                .showEdit(true,(i, o) -> {
                    if (callBack != null) {
                        callBack.callBack(-1);
                    }
                })
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    int value = view.getNpLeftValue();
                    textView.setText(strArr[value - 1]);
                    if (callBack != null) {
                        callBack.callBack(value);
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * 周期结算
     */
    public static void showSettlementDialog(Context context, int day, int ymd, int maxDay,boolean feature, final CallBack callBack){
        // feature chooses between the ym and ymd label arrays. day is a 1-based count from 1 to
        // maxDay, and ymd is a 0-based row that is shifted up by 1.
        final NumberPikerView view = new NumberPikerView(context);
        String[] ymdArray = context.getResources().getStringArray(feature ? R.array.ym : R.array.ymd);
        String[] dayArray = new String[maxDay];
        for(int i=1;i<=maxDay;i++){
            dayArray[i-1] = i+"";
        }
        view.setNpLeft(1, dayArray.length, day, dayArray);
        view.setNpCenter(1, ymdArray.length ,ymd + 1,ymdArray);

        new MaterialDialog.Builder(context)
            .title(R.string.text_customer_paymentNum)
            .customView(view, false)
            .negativeText(R.string.dlg_bt_cancel)
            .positiveText(R.string.dlg_bt_confirm)
            .onPositive((dialog, which) -> {
                // The callback is required and receives an Integer[] of the day count and the
                // 1-based unit row. The unit is therefore one higher than the ymd value passed in:
                // input 0 returns 1.
                callBack.callBack(new Integer[]{view.getNpLeftValue(),view.getNpCenterValue()});
            }).show();

    }

    /**
     * index is a signed day offset. Zero or positive selects the first direction label, negative
     * selects the second, and the magnitude 0–99 becomes row magnitude + 1.
     */
    public static void showAdvanceDays(Context context, int index, final CallBack callBack){
        final NumberPikerView view = new NumberPikerView(context);
        // curIdex must be computed from the sign before Math.abs discards it below.
        int curIdex = index >= 0 ? 1 : 2;
        String[] arrDirection = new String[]{"提前","延后"};
        final String[] arrDays = new String[100];
        for (int i = 0; i <= 99; i++) {
            arrDays[i] = i + "天";
        }
        index = Math.abs(index);
        view.setNpLeft(1, arrDirection.length, curIdex, arrDirection);
        view.setNpCenter(1, arrDays.length,index + 1,arrDays);
        new CustomDialog.Builder(context)
                .setTitle("收租日")
                .setView(view)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    if (callBack != null) {
                        // Rebuilds the signed offset as a string: direction row 2 with center row
                        // 4 gives "-3", and direction row 1 with center row 6 gives "5".
                        callBack.callBack((view.getNpLeftValue() == 1 ? "" : "-") + (view.getNpCenterValue() - 1));
                    }
                }).setPositiveButton(R.string.dlg_bt_cancel, null).create().show();
    }

    /**
     * curIdex is the 1-based starting row. The callback gets the 0-based index i, and the TextView
     * is optional.
     */
    public static void showWhellView(Context context,int title,String[] strings,TextView textView,int curIdex ,final CallBack callBack){
        final NumberPikerView view = new NumberPikerView(context);
        view.setNpLeft(1, strings.length, curIdex, strings);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.title(title)
                .customView(view,false)
                .positiveText(R.string.text_app_sure)
                .onPositive((dd, which) -> {
                    int i = view.getNpLeftValue() - 1;
                    if (textView != null)
                        textView.setText(strings[i]);
                    if(callBack != null){
                        callBack.callBack(i);
                    }

                }).negativeText(R.string.dlg_bt_cancel).show();
    }
    /**
     * Passes a null TextView, so only the callback learns the choice.
     */
    public static void showItemSelect(Context context,int hint,String[] items,final CallBack callBack){
        showListSelect(context,CommonUtils.getString(hint),items,null,callBack);
    }
    /**
     * The items are copied into a List because the adapter works on a list. Tapping a row writes
     * its text, reports the 0-based position and dismisses the dialog. callBack is required.
     */
    public static void showListSelect(Context context,String title,String[] items,TextView textView,final CallBack callBack){
        List<String> infoList = new ArrayList<>();
        for(String str : items){
            infoList.add(str);
        }
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_single_click_text, infoList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_item,item.toString());
            }
        };
        MaterialDialog show = new MaterialDialog.Builder(context)
                .title(title)
                .adapter(adapter, new LinearLayoutManager(context))
                .show();
        // The click listener is attached after show(); it works because it is bound to the adapter
        // the dialog already displays.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (textView != null)
                textView.setText(infoList.get(position));
            callBack.callBack(position);
            show.dismiss();
        });
    }

    /**
     * Single-choice list: each tap calls checkSingle on the adapter. Confirm reads
     * adapter.getCheck(), casts it to KeyValueInfo and passes it on. content is shown only when it
     * is non-empty.
     */
    public static void showKeyValueSelect(Context context, String title, String content, List<KeyValueInfo> items, final CallBack callBack){
        BaseCheckAdapter adapter = new BaseCheckAdapter(R.layout.item_single_check, items) {
            @Override
            protected void convert(BaseViewHolder helper, EntityBase base) {
                KeyValueInfo item = (KeyValueInfo) base;
                // Each row's check box shows the item's value and mirrors the item's checked flag.
                helper.setText(R.id.cb_check,item.value.toString());
                helper.setChecked(R.id.cb_check,item.isChecked());
            }
        };
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title)
                .adapter(adapter, new LinearLayoutManager(context))
                .positiveText("确认")
                .onPositive((dialog, which) -> {
                    KeyValueInfo keyValueInfo = (KeyValueInfo) adapter.getCheck();
                    if (callBack != null)
                        callBack.callBack(keyValueInfo);
                })
                .negativeText("取消");
        if (!TextUtils.isEmpty(content))
            builder.content(content);
        builder.show();
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            adapter.checkSingle(position);
        });
    }

    /**
     * 删除提示
     */
    public static void showDelDialog(Context context, String title, String content,final CallBack callBack) {
        // callBack is required and receives the MaterialDialogs DialogAction of the positive
        // button. Cancel only closes the dialog.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_app_sure)
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((dialog, which) -> {
                    callBack.callBack(which);}
                ).show();
    }

    /**
     * 一步操作提示
     */
    public static void showTipDialog(Context context, String title, String content,final CallBack callBack) {
        // Only a confirm button is offered, and a null callback is allowed.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(which);
                    }
                }).show();
    }

    /**
     * A confirmStr of 0 falls back to the default confirm label; any other value is used as a
     * string resource id.
     */
    public static void showTipDialog(Context context, String title, String content,int confirmStr,final CallBack callBack) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(confirmStr == 0 ? R.string.text_app_sure : confirmStr)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(which);
                    }
                }).show();
    }

    /**
     * cancelable(false) blocks back-press and outside-touch dismissal, so the confirm button is
     * the only way to close. confirmStr is used as given, with no fallback for 0.
     */
    public static void showTipDialogNotOutside(Context context, String title, String content,int confirmStr,final CallBack callBack) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(confirmStr)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(which);
                    }
                }).cancelable(false).show();
    }

    /**
     * 两步操作提示
     */
    public static void showSureOrCancelDialog(Context context, String title, String content,int sure,final CallBack callBack) {
        // Reports 0 for the confirm button and 1 for cancel. Closing the dialog any other way
        // reports nothing.
        new MaterialDialog.Builder(context)
            .title(title)
            .content(content)
            .positiveText(sure)
            .onPositive((dialog, which) -> {
                if(callBack != null){
                    callBack.callBack(0);
                }
            })
            .negativeText(R.string.dlg_bt_cancel)
            .onNegative((dialog, which) -> {
                if(callBack != null){
                    callBack.callBack(1);
                }
            }).show();
    }

    /**
     * 两步操作提示
     */
    public static void showSureOrCancelDialog(Context context, String title, String content,final CallBack callBack) {
        // Same 0/1 result codes as the overload above, with the default confirm label.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(0);
                    }
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(1);
                    }
                }).show();
    }

    /**
     * 删除租客提示
     */
    public static void showDelTenantDialog(final Context context, final CallBack callBack) {

        // Here the negative button carries the delete action. Its check box starts from
        // Config.getCheckDelABook(). On confirm, the checked state is saved with
        // Config.checkDelAbook and then passed to the callback as a Boolean, so the choice carries
        // over to the next delete dialog. The state is saved only when callBack is non-null.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.dlg_title_cancel)
                .content(R.string.dlg_custom_del)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((dialog, which) -> {
                    if(callBack != null){
                        Config.checkDelAbook(dialog.isPromptCheckBoxChecked());
                        callBack.callBack(dialog.isPromptCheckBoxChecked());
                    }

                });
        builder.checkBoxPromptRes(R.string.dlg_del_customer_abook_hint,Config.getCheckDelABook(),null);
        builder.show();

    }

    /**
     * 删除房东提示
     */
    public static void showDelOwnerDialog(final Context context, String ownerName, final CallBack callBack) {
        // String.format inserts ownerName into the resource template as its first argument.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.dlg_title_cancel)
                .content(String.format(context.getResources().getString(R.string.dlg_delte_owner_desrict),ownerName))
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((dialog, which) -> {
                    if(callBack != null){
                        Config.checkDelAbook(dialog.isPromptCheckBoxChecked());
                        callBack.callBack(dialog.isPromptCheckBoxChecked());
                    }

                });
        builder.checkBoxPromptRes(R.string.dlg_del_owner_abook_hint,Config.getCheckDelABook(),null);
        builder.show();
    }

    /**
     * 收租表删除提示
     */
    public static void showDelBillDialog(final Context context,boolean rentBill,final CallBack callBack) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.dlg_title_cancel)
                .content(R.string.dlg_bill_delete_hint1)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((dialog, which) -> {
                    if(callBack != null){
                        Config.checkDelAbook(dialog.isPromptCheckBoxChecked());
                        callBack.callBack(dialog.isPromptCheckBoxChecked());
                    }

                });
        // The check box is added only when rentBill is true. The handler reads
        // isPromptCheckBoxChecked and saves that state either way.
        if(rentBill){
            builder.checkBoxPromptRes(R.string.dlg_del_customer_bill_abook_hint,Config.getCheckDelABook(),null);
        }
        builder.show();
    }

    public static void showDelOwnerBillDialog(final Context context, boolean showCheckBox, final CallBack callBack) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.dlg_title_cancel)
                .content(R.string.dlg_bill_delete_hint1)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((dialog, which) -> {
                    if(callBack != null){
                        Config.checkDelAbook(dialog.isPromptCheckBoxChecked());
                        callBack.callBack(dialog.isPromptCheckBoxChecked());
                    }

                });
        // Same flow as showDelBillDialog, with the check box controlled by showCheckBox.
        if(showCheckBox){
            builder.checkBoxPromptRes(R.string.dlg_del_owner_bill_abook_hint,Config.getCheckDelABook(),null);
        }
        builder.show();
    }

    /**
     * 账本删除提示
     */
    public static void showDelABookDialog(Context context,final CallBack callBack) {
        // No check box is attached and nothing is saved to Config. The callback receives whatever
        // isPromptCheckBoxChecked returns.
        new MaterialDialog.Builder(context)
                .title(R.string.dlg_title_cancel)
                .content(R.string.dlg_deltecredit)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(dialog.isPromptCheckBoxChecked());
                    }

                }).show();
    }

    /**
     * Uses three plain NumberPickers: days before the due date (0–30), hour (0–23) and minute
     * (0–59). left, center and right are their raw starting values. Confirm reports
     * "days:hour:minute", so 3, 9 and 30 give "3:9:30".
     */
    public static void showRemindTimeDialog(Context context,int left,int center,int right, final CallBack callBack) {

        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_numpickers, null);
        NumberPicker pickerLeft = (NumberPicker) inflate.findViewById(R.id.picker_left);
        NumberPicker pickerMid = (NumberPicker) inflate.findViewById(R.id.picker_mid);
        NumberPicker pickerRight = (NumberPicker) inflate.findViewById(R.id.picker_right);

        NumPickerUtils.setDividerColor(pickerLeft);
        NumPickerUtils.setDividerColor(pickerMid);
        NumPickerUtils.setDividerColor(pickerRight);

        String[] strDays = new String[31];
        for(int i=0; i<=30; i++){
            // Value 0 gets its own "same day" label, and every other value i gets an "i days
            // before" label.
            strDays[i]=(i==0?("到期日"+"当天"):("到期日前"+i+"天"));
        }
        // Android requires the displayed-values array to cover maxValue - minValue + 1 entries.
        // Each array here has exactly as many entries as its picker's range.
        pickerLeft.setDisplayedValues(strDays);
        pickerLeft.setMinValue(0);
        pickerLeft.setMaxValue(strDays.length - 1);
        pickerLeft.setValue(left);

        String[] strHour = new String[24];
        for (int i = 0; i <= 23; i++) {
            strHour[i] = i+"点";
        }
        pickerMid.setMinValue(0);
        pickerMid.setMaxValue(strHour.length - 1);
        pickerMid.setDisplayedValues(strHour);
        pickerMid.setValue(center);

        String[] strMin = new String[60];
        for (int i = 0; i <= 59; i++) {
            strMin[i] = i+"分";
        }
        pickerRight.setMinValue(0);
        pickerRight.setMaxValue(strMin.length - 1);
        pickerRight.setDisplayedValues(strMin);
        pickerRight.setValue(right);

        // The negative button has no handler of its own, so it only closes the dialog.
        new MaterialDialog.Builder(context)
                .title("提醒时间")
                .customView(inflate,false)
                .negativeText(R.string.dlg_delete_right)
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(pickerLeft.getValue() +":"+pickerMid.getValue()+":"+pickerRight.getValue());
                    }
                })
                .show();

    }

    /**
     * Only the left picker stays visible. type is its raw starting value and is reported back the
     * same way on confirm.
     */
    public static void showLeaseGroupDateDialog(Context context,int type,int begin,int end, final CallBack callBack) {

        View inflate = LayoutInflater.from(context).inflate(R.layout.activity_numpickers, null);
        NumberPicker pickerLeft = (NumberPicker) inflate.findViewById(R.id.picker_left);
        NumberPicker pickerMid = (NumberPicker) inflate.findViewById(R.id.picker_mid);
        NumberPicker pickerRight = (NumberPicker) inflate.findViewById(R.id.picker_right);
        pickerMid.setVisibility(View.GONE);
        pickerRight.setVisibility(View.GONE);

        NumPickerUtils.setDividerColor(pickerLeft);

        String[] strGroups = new String[end];
        for (int i = 0; i < end; i++) {
            // i + begin is added as integers before the string is appended, so begin 1 and i 0
            // label the first row with month 1.
            strGroups[i] = i+begin+"月内到期";
        }
        pickerLeft.setDisplayedValues(strGroups);
        pickerLeft.setMinValue(0);
        // The maximum is length - begin. With end 6 and begin 1, the rows run from 0 to 5.
        pickerLeft.setMaxValue(strGroups.length - begin);
        pickerLeft.setValue(type);

        new MaterialDialog.Builder(context)
                .title("租约到期分组设置")
                .customView(inflate,false)
                .negativeText(R.string.dlg_delete_right)
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(pickerLeft.getValue());
                    }
                })
                .show();

    }

    /**
     * 公用提示对话框
     * @param context
     * @param title
     * @param content
     */
    public static void showIKnowDialog(Context context, String title, String content) {
        // A single acknowledge button, with no callback.
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(R.string.dlg_custom_btn)
                .show();
    }

    /**
     * The callback fires only for the bind button and receives its DialogAction.
     */
    public static void showBindCustomer(Context context,String title,String content, final CallBack callBack){

        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .negativeText("取消")
                .positiveText(R.string.text_notice_bind)
                .onPositive((dialog, which) -> {
                    if(callBack != null){
                        callBack.callBack(which);
                    }
                }).show();

    }

    /**
     * The methods here use CallBack as a raw type, so the payload differs by method: String,
     * Integer, int[], String[], Integer[], Boolean, KeyValueInfo or DialogAction. The caller must
     * cast to the type its dialog sends.
     */
    public interface CallBack<T> {
        void callBack(T t);
    }
}
