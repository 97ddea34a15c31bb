/*
 * Builds new rental bills and works out how much rent falls due between two dates. getNewBill and
 * getCleanBill produce a fresh Bill with a random id. Each starts from the customer's terms and
 * either the previous bill's fee items or the house's fee templates; getCleanBill sets the bill
 * type to 2 and pins its dates to the lease time. calculateRent combines whole periods with a day
 * price taken from cal_dayMoney. The remaining helpers build detail rows, pick the reminder that
 * applies to a bill, sort fees, adjust day-of-month overflow, check lease expiry and delete a bill
 * on the server and then locally.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class BillUtils {

    /**
     * The order number is the current millisecond time. The bill category is only set when a
     * previous bill is passed; without one, the new bill also gets no dates.
     */
    public static Bill getNewBill(House house, Customer customer, Bill billOrder, int billCategory) {
        Bill bill = new Bill();
        bill.setId(UUID.randomUUID().toString());
        bill.setOrderNum(System.currentTimeMillis());
        bill.setCustomerId(customer.getId());
        bill.billFeeList = new ArrayList<>();
        if (billOrder != null) {
            bill.setBillCategory(billCategory);
            // 根据客户信息获取下一账单的起租日
            String rentStart = CalendarUtils.addDay(billOrder.getRentENd(), 1);
            // 根据客户信息获取下一账单的终租日
            String rentEnd = CalendarUtils.addDay(AppUtils.getDateByCustomer(rentStart, customer, billOrder.getBillCategory()), -1);
            // 根据客户信息获取下一账单的应收款日
            String rentDay = CalendarUtils.addDay(rentStart, -customer.getAdvanceDays());
            bill.setRentDay(rentDay);
            bill.setRentStart(rentStart);
            bill.setRentENd(rentEnd);
            bill.setRent(customer.getRent());
            // Category 2 carries no rent or pledge, and its due day is counted back from the
            // period end by getCostAdvanceDays() instead of from the start.
            if (billCategory==2) {
                bill.setRent(0);
                bill.setPledge(0);
                bill.setRentDay(CalendarUtils.addDay(rentEnd, -customer.getCostAdvanceDays()));
            }

            if (billOrder.billFeeList != null) {
                for (BillFee fee : billOrder.billFeeList) {
                    // Fees are copied, so resetting values below leaves the previous bill's items
                    // untouched.
                    BillFee newFee = fee.copyBillFee();
                    if(newFee.getFeeTempType() == 9 || newFee.isExemptFee() ) {
                        //押金和费用附属的费用项 不添加到新账单中
                        continue;
                    }
                    if(newFee.getFeeTempType() == 2 || newFee.getFeeTempType() == 3) {
                        //定时费和一次性 费用项金额清零
                        newFee.setFeeTempValue(0);
                    }
                    // For a meter fee, this period's reading becomes the next bill's previous
                    // reading; for example, a reading of 120 is carried as the new starting value
                    // of 120 and the amount restarts at 0.
                    if(newFee.getFeeTempType()==1){
                        //抄表费 将上期金额修改为 本期抄表金额 金额修改为 0
                        newFee.setFeeTempLastValue(newFee.getFeeTempThisValue());
                        newFee.setFeeTempValue(0);
                    }
                    bill.billFeeList.add(newFee);
                }
                if (billOrder.getArrearsBook() == null && billOrder.exemptValue == 0) {
                    //只有账单是已还清时 才会产生预收款
                    double value = AppUtils.str2Float2(AppUtils.doble2Str2((billOrder.getPayAmount() - billOrder.getTotalMeoney())));
                    bill.setSurplus(value);
                }
            }
        } else {
            // 根据客户信息获取下一账单的应收租金
            bill.setRent(customer.getRent());

            // Without a previous bill, fee items come from the house's or system templates, and
            // only when the house enables templates.
            if(house.isUseFeeTemplate()) {
                List<FeeTemplate> feeTemplates = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
                if (feeTemplates != null) {
                    for (FeeTemplate fee : feeTemplates) {
                        bill.billFeeList.add(fee.ToBillFee());
                    }
                }
            }
        }
        return bill;
    }

    /**
     * billOrder must not be null. Fees carried to account are copied before the edits below;
     * other fees are added as the same objects.
     */
    public static Bill getCleanBill(House house, Customer customer, Bill billOrder) {
        // Rent starts at 0 and all three dates equal the customer's lease time. Rent is reset to
        // the customer's rent only when billOrder has no fee list.
        Bill bill = new Bill();
        bill.setId(UUID.randomUUID().toString());
        bill.setCustomerId(customer.getId());
        bill.billFeeList = new ArrayList<>();
        bill.setBillType(2);
        bill.setBillCategory(0);
        bill.setPledge(customer.getDeposit());
        bill.setRent(0);
        bill.setRentDay(customer.getLeaseTime());
        bill.setRentStart(customer.getLeaseTime());
        bill.setRentENd(customer.getLeaseTime());
        bill.setOrderNum(System.currentTimeMillis());

        if (billOrder.billFeeList != null) {
            for (BillFee fee : billOrder.billFeeList) {
                // Fees are only filtered and reset when the bill is carried to account. Otherwise
                // every fee, including deposit and exempt items, is added unchanged.
                if(billOrder.getToAccount()) {
                    if(fee.getFeeTempType() == 9 || fee.isExemptFee() ) {
                        //押金和费用附属的费用项 不添加到新账单中
                        continue;
                    }
                    fee = fee.copyBillFee();
                    // Unlike getNewBill, type 0 fees are also zeroed here.
                    if(fee.getFeeTempType() == 2 || fee.getFeeTempType() == 3 || fee.getFeeTempType() == 0) {
                        //类型为 0、2、3 的费用项金额清零
                        fee.setFeeTempValue(0);
                    }
                    if(fee.getFeeTempType()==1){
                        //抄表费 将上期金额修改为 本期抄表金额 金额修改为 0
                        fee.setFeeTempLastValue(fee.getFeeTempThisValue());
                        fee.setFeeTempValue(0);
                    }
                }
                bill.billFeeList.add(fee);
            }
            // Surplus follows the same rule as in getNewBill: only for a bill with no arrears book
            // and no exempt value.
            if (billOrder.getArrearsBook() == null && billOrder.exemptValue == 0) {
                //只有账单是已还清时 才会产生预收款
                double value = AppUtils.str2Float2(AppUtils.doble2Str2((billOrder.getPayAmount() - billOrder.getTotalMeoney())));
                bill.setSurplus(value);
            }
        } else {
            bill.setRent(customer.getRent());

            if(house.isUseFeeTemplate()) {
                List<FeeTemplate> feeTemplates = FeeTemplateDao.getFeeTemplateByHouseOrSys(house);
                if (feeTemplates != null) {
                    for (FeeTemplate fee : feeTemplates) {
                        bill.billFeeList.add(fee.ToBillFee());
                    }
                }
            }
        }
        return bill;
    }

    /**
     * 计算起止日期之间的“应收租金”
     * @param customer
     * @param start
     * @param end
     * @return
     */
    public static double calculateRent(Customer customer, String start, String end) {
        double reRent = 0;
        // The customer's rent covers pyNum units of the payment period, so each price below
        // divides rent by pyNum.
        int pyNum = customer.getPaymentNum();
        String pyPy = customer.getPaymentPeriods();

        // A start after the end yields 0.
        if (CalendarUtils.compare(start, end) > 0) {
            return reRent;
        }
        if ("日".equals(pyPy)) {
            int day = CalendarUtils.daysBetween(start, end);
            // Adds one to what daysBetween returns. With a day price of 50 and daysBetween 9, the
            // charge is 10 × 50 = 500.
            day++;
            double dayMon = customer.getRent() / pyNum;
            reRent = dayMon * day;
        } else {
            double dayMon = 0.0;
            if ("年".equals(pyPy)) { // 一年付一次，
                // A yearly term is turned into a monthly price by dividing by 12; any period other
                // than day or year is treated as monthly.
                dayMon = customer.getRent() / pyNum / 12;
            } else if ("月".equals(pyPy)) { // 一月付一次，
                dayMon = customer.getRent() / pyNum;
            } else {
                dayMon = customer.getRent() / pyNum;
            }
            int moth = 0;

            // A single-day range costs one day at the price of the start's month: 3100 monthly in
            // a 31-day month gives 100.
            if (start.equals(end)) {
                reRent = cal_dayMoney(start, dayMon);
            } else {
                do {
                    moth++;
                    // cE is the last day of the moth-th whole month counted from start. Only a
                    // compare result of exactly -1 counts as "before end" and keeps looping.
                    String cE = CalendarUtils.addMonth(start, moth);
                    cE = CalendarUtils.addDay(cE, -1);

                    if (CalendarUtils.compare(cE, end) == -1) {
                        continue;
                    } else if (end.equals(cE)) {
                        reRent = moth * dayMon;
                        break;
                    } else {
                        // The end falls inside this month, so the loop steps back to the last
                        // whole month and adds the leftover days at that month's day price.
                        // Example: monthly 3000, start on the 1st, end on the 10th of the
                        // following 30-day month. Whole months = 1, giving 3000. cE2 is the last
                        // day of the first month, daysBetween(cE2, end) = 10, and the day price is
                        // 3000/30 = 100, for a total of 4000.
                        int day = 0;
                        moth--;
                        cE = CalendarUtils.addMonth(start, moth);
                        reRent = reRent + moth * dayMon;

                        String cE2 = CalendarUtils.addDay(cE, -1);
                        day = CalendarUtils.daysBetween(cE2, end);

                        double dM = cal_dayMoney(cE, dayMon);
                        reRent = reRent + day * dM;
                        break;
                    }

                } while (true);
            }
        }
        return reRent;
    }

    /**
     * 计算账单“应收租金” +月
     *
     * @param startDate
     * @param rent
     * @return
     */
    public static double cal_Start(String startDate, double rent) {
        int y = CalendarUtils.getYMD(startDate, Calendar.YEAR);
        // One is added to the month because Calendar.MONTH counts from zero and getDaysByYM takes
        // the month from 1.
        int m = CalendarUtils.getYMD(startDate, Calendar.MONTH) + 1;
        int d = CalendarUtils.getYMD(startDate, Calendar.DAY_OF_MONTH);
        int monDay = CalendarUtils.getDaysByYM(y, m);

        double lead = (rent / monDay);
        // Charges the start day through the month's end. For 3000 in a 30-day month starting on
        // day 21, that is 100 × 10 = 1000.
        double re = lead * (monDay - d + 1);
        return re;
    }

    /**
     * 计算账单“应收租金” +月
     *
     * @param endDate
     * @param rent
     * @return
     */
    public static double cal_End(String endDate, double rent) {
        int y = CalendarUtils.getYMD(endDate, Calendar.YEAR);
        int m = CalendarUtils.getYMD(endDate, Calendar.MONTH) + 1;
        int d = CalendarUtils.getYMD(endDate, Calendar.DAY_OF_MONTH);
        int monDay = CalendarUtils.getDaysByYM(y, m);

        double lead = (rent / monDay);
        // Charges days 1 through d of the end date's month. For 3000 in a 30-day month ending on
        // day 10, that is 100 × 10 = 1000.
        double re = lead * d;
        return re;
    }

    /**
     * 计算账单“应收租金” 单日月
     *
     * @param curDate 时间
     * @param rent    月租金
     * @return 返回日单价
     */
    public static double cal_dayMoney(String curDate, double rent) {
        int y = CalendarUtils.getYMD(curDate, Calendar.YEAR);
        int m = CalendarUtils.getYMD(curDate, Calendar.MONTH) + 1;
        int d = CalendarUtils.getYMD(curDate, Calendar.DAY_OF_MONTH);
        int monDay = CalendarUtils.getDaysByYM(y, m);

        // The monthly price is spread over the actual length of curDate's month, so the same rent
        // gives a higher day price in a shorter month.
        double lead = (rent / monDay);
        return lead;
    }

    /**
     * 按日收租时 根据日单价 和截止日的日期计算 本期应收金额
     * @param endDate
     * @param rent
     * @return
     */
    public static double calEndByDayPrice(String endDate, double rent) {
        int d = CalendarUtils.getYMD(endDate, Calendar.DAY_OF_MONTH);
        // rent is already a day price, so the result is price times the day of month: 50 on day 12
        // gives 600.
        return rent * d;
    }

    /**
     * 创建左右文本条目
     * @param cont
     * @param left
     * @param right
     * @param right_color
     * @param letf_color
     * @param textsize
     * @param heigth
     * @return
     */
    public static SuperTextView createSingleItem(Context cont, String left, String right, int right_color, int letf_color, int textsize, int heigth) {
        SuperTextView sss = new SuperTextView(cont);
        // The height is given in dp and converted to pixels, so rows keep the same size across
        // screen densities.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.dip2px(cont, heigth));
        sss.setLeftString(left).setRightString(right)
                .setLeftTextColor(CommonUtils.getColor(right_color)).setLeftTextSize(textsize)
                .setRightTextColor(CommonUtils.getColor(letf_color)).setRightTextSize(textsize)
                .setDividerLineType(0)
                .setBackgroundResource(R.color.white_color);
        // Disabled so the row is display-only and does not react to touches.
        sss.setEnabled(false);
        sss.setLayoutParams(lp);
        return sss;
    }

    /**
     * 创建左右文本条目
     * @param cont
     * @param next
     * @param up
     * @param up_color
     * @param next_color
     * @param textsize
     * @param heigth
     * @return
     */
    public static View createSingleDPItem(Context cont, String next, String up, int up_color, int next_color, int textsize, int heigth) {
        // The layout is inflated without a parent, so the row's size is applied explicitly on
        // ll_item. Text sizes are set in dip units.
        View v = LayoutInflater.from(cont).inflate(R.layout.item_bill_detail_image, null);
        LinearLayout ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
        TextView tv_flowNumber = (TextView) v.findViewById(R.id.tv_left);
        TextView tv_flowAmount = (TextView) v.findViewById(R.id.tv_right);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(cont, heigth));
        ll_item.setLayoutParams(lp);
        tv_flowNumber.setText(next);
        tv_flowNumber.setTextColor(CommonUtils.getColor(up_color));
        tv_flowNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
        tv_flowAmount.setText(up);
        tv_flowAmount.setTextColor(CommonUtils.getColor(next_color));
        tv_flowAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
        return v;
    }

    public static RentIP getRentIp(Bill bill, List<RentIP> rentIPList) {
        RentIP res = null;
        // Category 2 bills never get a reminder. Otherwise the result is the last entry, in list
        // order, that has reminders on and whose date lies within the bill period or on or before
        // its start.
        if (bill != null && bill.getBillCategory() != 2) {
            String rs = bill.getRentStart();
            String rs1 = bill.getRentENd();
            if (rentIPList == null || rentIPList.size() == 0) {
                return res;
            }
            for (RentIP rp : rentIPList) {
                if(rp.getIsRemind()==1&&
                        ((CalendarUtils.compare(rp.getiPDate(), rs) >= 0 &&
                                CalendarUtils.compare(rp.getiPDate(), rs1) <= 0) || CalendarUtils.compare(rs, rp.getiPDate()) >= 0)) {
                    res = rp;
                }
            }
        }
        return res;
    }

    public static void feeListSort(List<BillFee> fees) {
        // A Collator for the default locale orders names by language rules rather than raw
        // character codes. Equal names return 0, and Collections.sort keeps their original order.
        Collections.sort(fees, (bf1, bf2) -> {
            Collator com = Collator.getInstance(java.util.Locale.getDefault());
            if (com.compare(bf1.getFeeTempName(), bf2.getFeeTempName()) < 0) {
                return -1;
            }
            if (com.compare(bf1.getFeeTempName(), bf2.getFeeTempName()) > 0) {
                return 1;
            }
            return 0;
        });
    }

    /**
     * Dates are split on '-' as year, month and day, so each argument must have that form.
     */
    public static String changeFebDate(String now, String rentstart, String rentend) {
        String rentAStart = rentstart;
        String rentAEnd = rentend;
        String[] rentStart = rentAStart.split("-");
        String[] rentEnd = rentAEnd.split("-");
        int numStartDay = Integer.parseInt(rentStart[2]);
        int newEndDays = CalendarUtils.getDaysByYM(Integer.parseInt(rentEnd[0]), Integer.parseInt(rentEnd[1]));
        // Example: a start on day 31 with an end month of 30 days triggers this. If now's month
        // has 28 days, the result is day 27 of now's month. With a 31-day month and a start on day
        // 30, the result is day 29.
        if (numStartDay > newEndDays) {
            //租赁开始日的日期 大于 租赁截止日所在月份的天数
            String rent_NowStart = now;
            String[] newRentStart = rent_NowStart.split("-");
            int newNumStartYear = Integer.parseInt(newRentStart[0]);
            int newNumStartMonth = Integer.parseInt(newRentStart[1]);
            int newStartDays = CalendarUtils.getDaysByYM(newNumStartYear, newNumStartMonth);
            String newRentBackTIme = newNumStartYear + "-" + newNumStartMonth + "-";
            if (numStartDay >= newStartDays) {
                newEndDays = newStartDays - 1;
                newRentBackTIme = newRentBackTIme + newEndDays;
            } else {
                newEndDays = numStartDay - 1;
                newRentBackTIme = newRentBackTIme + newEndDays;
            }
            // Re-formatted because the month and day were built without zero padding.
            rent_NowStart = CalendarUtils.format(newRentBackTIme, "yyyy-MM-dd");
            now = rent_NowStart;
        }
        return now;
    }

    /**
     * 检查租赁是否到期
     * @param tempBill
     * @param customer
     * @return
     */
    public static boolean checkLeaseExpire(Bill tempBill,Customer customer){
        // An empty lease time means the lease never expires. Otherwise the lease has ended once
        // the day after the bill's end reaches the lease time.
        if(!TextUtils.isEmpty(customer.getLeaseTime()) &&
                CalendarUtils.compare(CalendarUtils.addDay(tempBill.getRentENd(), 1), customer.getLeaseTime()) >= 0 ){
           return true;
        }
        return false;
    }

    /**
     * 检查账单校验IP提醒
     * @param bill
     * @param customer
     * @return
     */
    public static RentIP getRentIP(Bill bill,Customer customer){
        RentIP ip = null;
        if(bill != null ){
            // Loads the customer's reminder list only when a bill is given, so a null bill returns
            // null without a lookup.
            ip = getRentIp(bill, CustomerDao.getRentIPList(customer.getId()));
        }
        return ip;
    }

    /**
     * 删除账单（服务端及本地）
     * @param billId
     * @param deleteIncome
     * @return
     */
    public static AppApi.AppApiResponse getDelBillRes(String billId,boolean deleteIncome){
        AppApi.AppApiResponse response = BillApi.deleteBill(billId, deleteIncome);
        // The local record is removed only after the server reports "SUCCESS". If the local delete
        // then fails, resultCode becomes "DbException" so the caller sees a failure even though
        // the server copy is gone. Any other response is returned unchanged.
        if ("SUCCESS".equals(response.resultCode)){
            if(!BillDao.delete(billId, deleteIncome)){
                //本地数据库删除失败
                response.resultCode = "DbException";
            }
        }
        return response;
    }

}
