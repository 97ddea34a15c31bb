package brivario.project.rentalhouse.app.utils;

import android.widget.DatePicker;

/**
 * 更改数据的时候触发监听,但是这个监听只能监听DatePick 控件
 */
final class DateChangedListener implements DatePicker.OnDateChangedListener {

    /**
     * One shared instance serves every DatePicker, since this listener keeps no state of its own.
     */
    private static final DateChangedListener instance = new DateChangedListener();

    public static DatePicker.OnDateChangedListener create() {
        return instance;
    }

    //私有的构造方法
    private DateChangedListener() {
    }


    /**
     * 这个函数在数据改变之后就会被触发
     *
     * @param view        触发监听的view
     * @param year        改变之后的日期的yyyy部分
     * @param monthOfYear 改变之后的日期的MM部分
     * @param dayOfMonth  改变之后的日期的dd部分
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The new date goes to DialogUtils unchanged; monthOfYear stays 0-based, as DatePicker
        // reports it.
        DialogUtils._lambda$showDataTimeDialog$5(view, year, monthOfYear, dayOfMonth);
    }
}
