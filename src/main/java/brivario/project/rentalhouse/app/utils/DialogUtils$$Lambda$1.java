/*
 * Adapts a DatePicker date-change event into a call to DialogUtils._lambda$getDatePick$0, passing
 * the picker and the new year, month and day through unchanged.
 */
package brivario.project.rentalhouse.app.utils;

import android.widget.DatePicker;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$1 implements DatePicker.OnDateChangedListener {
    /**
     * The listener captures no state, so one shared instance serves every caller.
     */
    private static final DialogUtils$$Lambda$1 instance = new DialogUtils$$Lambda$1();

    private DialogUtils$$Lambda$1() {
    }

    public static DatePicker.OnDateChangedListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        DialogUtils._lambda$getDatePick$0(datePicker, year, monthOfYear, dayOfMonth);
    }
}
