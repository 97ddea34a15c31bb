/*
 * Static helpers for tenant screens. One finds an option's index in the ymd string array, and one
 * computes a lease end date into a TextView. Another confirms and deletes a tenant on a background
 * thread, then posts the result through a Handler. The last formats a day offset as text.
 */
package brivario.project.rentalhouse.app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Arrays;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class CustomerUtils {

    /**
     * 二分查找返回当前选项所在索引
     *
     */
    public static int ymdIndex(String value){
        // Binary search assumes the ymd array is in natural String order. If the value is missing,
        // the result is negative: -(insertion point) - 1.
        return Arrays.binarySearch(CommonUtils.getStringArray(R.array.ymd), value);
    }


    /**
     * 根据开始时间、时限、单位计算结束时间
     */
    public static void calculateLeasTime(TextView tvCustomer_beginTime, TextView tvCustomer_finalTime, int customer_Leas_time, String selectTime){
        // An empty unit falls back to months. An unrecognised unit leaves finalTime as "" before
        // the one-day subtraction.
        String beginTime = tvCustomer_beginTime.getText().toString();
        String finalTime = "";
        if (TextUtils.isEmpty(selectTime)){
            finalTime = CalendarUtils.addMonth(beginTime, customer_Leas_time);
        }
        else if ("年".equals(selectTime)){
            finalTime = CalendarUtils.addYear(beginTime, customer_Leas_time);
        }
        else if ("月".equals(selectTime)){
            finalTime = CalendarUtils.addMonth(beginTime, customer_Leas_time);
        }
        else if ("日".equals(selectTime)){
            finalTime = CalendarUtils.addDay(beginTime, customer_Leas_time);
        }

        // The end date is one day before the begin date plus the term.
        finalTime = CalendarUtils.addDay(finalTime, -1);
        tvCustomer_finalTime.setText(finalTime);
    }

    /**
     * 删除租客
     */
    public static void delTenantOp(Activity activity, Context context, final String customId, final boolean bool, Handler handler, final int optype){
        // The dialog hands back an Object, which is cast to Boolean and passed on as cb to both
        // the server call and the local delete.
        DialogUtils.showDelTenantDialog(context, o -> deleteTenant(activity, customId, bool, handler, optype, (Boolean)o));
    }

    /**
     * activity must be a BaseFragmentActivity because of the cast; bool chooses between history
     * deletion and plain deletion.
     */
    private static void deleteTenant(Activity activity, final String customerId, final boolean bool, Handler handler, final int optype, final boolean cb){

        ((BaseFragmentActivity)activity).showProcessDialog(null);

        new Thread(()->{
            AppApi.AppApiResponse response = (bool == true ?
                    CustomerApi.deleteCustomerHistory(customerId, cb) : CustomerApi.deleteCustomer(customerId, cb));

            // The local row is removed only after the server reports SUCCESS. A failed local
            // delete rewrites resultCode to "DbException" for the receiver.
            if ("SUCCESS".equals(response.resultCode)) {
                if (bool == true ? !CustomerDao.deleteHistory(customerId, cb) : !CustomerDao.delete(customerId, cb))
                    response.resultCode = "DbException";
            }

            // A message is posted on every path, with what set to optype, so the receiver can
            // close the progress dialog.
            Message message = handler.obtainMessage(optype);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     *
     *
     * @return 例如:提前15天
     */
    public static String getAdvanceDaysStr(int advanceDays){
        // 15 gives "提前15天", -3 gives "延后3天", and 0 gives "提前0天".
        return advanceDays >= 0 ? "提前" + advanceDays + "天" : "延后" + Math.abs(advanceDays) + "天";
    }
}
