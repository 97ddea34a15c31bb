/*
 * Turns TimePicker time-change events into calls to DialogUtils._lambda$getTimePick$1, passing the
 * picker, hour of day and minute through unchanged.
 */
package brivario.project.rentalhouse.app.utils;

import android.widget.TimePicker;

import java.lang.invoke.LambdaForm$Hidden;

final class DialogUtils$$Lambda$2 implements TimePicker.OnTimeChangedListener {
    /**
     * The listener captures no state, so one shared instance is returned to all callers.
     */
    private static final DialogUtils$$Lambda$2 instance = new DialogUtils$$Lambda$2();

    private DialogUtils$$Lambda$2() {
    }

    public static TimePicker.OnTimeChangedListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        DialogUtils._lambda$getTimePick$1(timePicker, hourOfDay, minute);
    }
}
