/*
 * Supplies one shared, stateless TimePicker listener. create always returns the same instance,
 * whose onTimeChanged forwards the picker, hour and minute to
 * DialogUtils._lambda$showDataTimeDialog$6.
 */
package brivario.project.rentalhouse.app.utils;

import android.widget.TimePicker;

/**
 * 用于监听时间的变换
 */
final class TimeChangedListener implements TimePicker.OnTimeChangedListener {

    /**
     * Created once at class load; one instance can serve every picker because the listener keeps
     * no per-picker state.
     */
    private static final TimeChangedListener instance = new TimeChangedListener();

    public static TimePicker.OnTimeChangedListener create() {
        return instance;
    }

    //私有化
    private TimeChangedListener() {
    }

    /**
     * 对应的响应函数
     * @param view      监听的view
     * @param hourOfDay 改变后时间中的时
     * @param minute    改变后的时间中的分
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        DialogUtils._lambda$showDataTimeDialog$6(view, hourOfDay, minute);
    }
}
