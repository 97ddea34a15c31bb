/*
 * Shows Material dialogs whose body is an inflated date or time picker, and returns the chosen
 * value as text. The picker's current value lives in static fields. getDatePick or getTimePick
 * seeds those fields from the starting text, the picker listeners overwrite them on each change,
 * and the confirm handler in showDataDialog reads them when the user confirms. All calls share
 * these fields, so opening another picker reseeds the value that the previous one held.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.R;

public class DialogDateUtils {

    /**
     * Month is held 1-based here, while DatePicker uses a 0-based month.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;

    private static int mHour;
    private static int mMinute;

    /**
     * Inflates the date picker layout, applies its bounds, tip text and starting date, and
     * optionally hides the day column.
     */
    private static View getDatePick(Context context, String date, int tipResId, String minDate, String maxDate, boolean showDay) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_date_picker, null);
        TextView textView = (TextView) v.findViewById(R.id.tv_content);
        DatePicker datePicker = (DatePicker) v.findViewById(R.id.dp_date);
        // Bounds are parsed with the yyyy-MM-dd pattern and passed to the picker as epoch
        // milliseconds. An empty string leaves that side open.
        if (!StringUtils.isEmpty(minDate)) {
            datePicker.setMinDate(CalendarUtils.getDateByFormat(minDate, "yyyy-MM-dd").getTime());
        }
        if (!StringUtils.isEmpty(maxDate)) {
            datePicker.setMaxDate(CalendarUtils.getDateByFormat(maxDate, "yyyy-MM-dd").getTime());
        }
        NumPickerUtils.resizePikcer(datePicker);
        // A zero resource id means there is no tip, so the text view is collapsed rather than left
        // blank.
        if (tipResId == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(CommonUtils.getString(tipResId));
        }
        // Text that CalendarUtils reports as Hanzi-formatted is first passed through format2
        // before it is split.
        if (CalendarUtils.isFormatByHanzi(date)) {
            date = CalendarUtils.format2(date);
        }
        // Empty text starts the picker on the current day. Otherwise the text must hold three
        // dash-separated numbers in year, month, day order, or parseInt or the array index throws.
        if (StringUtils.isEmpty(date)) {
            mYear = CalendarUtils.getCurYear();
            mMonth = CalendarUtils.getCurMonth();
            mDay = CalendarUtils.getCurDay();
        } else {
            String[] times = date.split("-");
            mYear = Integer.parseInt(times[0]);
            mMonth = Integer.parseInt(times[1]);
            mDay = Integer.parseInt(times[2]);
        }
        // The stored month is shifted down by one for the picker and back up in the listener, so
        // picker month index 2 is stored as 3.
        datePicker.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
            }
        });
        // With the day column hidden, only year and month can be changed, but mDay still holds the
        // seeded or last picked day.
        if (!showDay) {
            hideDay(datePicker);
        }
        return v;
    }

    // Hides the day column: by system resource id on newer platforms, by reflection on older ones.
    private static void hideDay(DatePicker datePicker) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = datePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
            } else {
                // On older platforms the day spinner is found through a private field, and both
                // field names are checked.
                Field[] mSpinners = datePicker.getClass().getDeclaredFields();
                for (Field mSpinner : mSpinners) {
                    if ("mDaySpinner".equals(mSpinner.getName()) || "mDayPicker".equals(mSpinner.getName())) {
                        mSpinner.setAccessible(true);
                        Object obj = new Object();
                        try {
                            obj = mSpinner.get(datePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) obj).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static View getTimePick(Context context, String time) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_time_picker, null);
        TimePicker timePicker = (TimePicker) v.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(timePicker);
        // The time text must be an hour and a minute separated by a colon. If a part is missing,
        // parseInt or the array index throws.
        String[] times = time.split(":");
        mHour = Integer.parseInt(times[0]);
        mMinute = Integer.parseInt(times[1]);
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        // The picker shows a 24-hour clock, so the listener stores hours from 0 to 23.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;
            }
        });
        return v;
    }


    /**
     * Seeds the picker from the current text of tv, or from today when StringUtils.isEmpty reports
     * tv as empty. The day column is shown.
     */
    public static void showDataDialog(Context context, final TextView tv, String title, int tipResId, String minDate, String maxDate, final DialogUtils.CallBack back) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .customView(getDatePick(context, StringUtils.isEmpty(tv) ? "" : tv.getText().toString(), tipResId, minDate, maxDate, true), false)
                .positiveText(R.string.btg_global_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Rebuilds the date from the shared fields when the user confirms, so it
                        // reflects the last listener update. It is formatted through CalendarUtils
                        // with an empty pattern argument.
                        String date = CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "");
                        // The result is written into tv and then passed to the callback. Either
                        // step is skipped when tv is empty or the callback is null.
                        if (!StringUtils.isEmpty(tv)) {
                            tv.setText(date);
                        }
                        if (back != null) {
                            back.callBack(date);
                        }
                    }
                })
                .negativeText(R.string.dlg_bt_cancel);
        // Cancel only dismisses the dialog. The shared fields keep their last values until the
        // next picker reseeds them.
        builder.show();
    }


}
