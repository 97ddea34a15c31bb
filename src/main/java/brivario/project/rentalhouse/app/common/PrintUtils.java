/*
 * Builds the plain text of printed receipts: one method turns a Bill into a statement, and the
 * other turns an AccountBook entry, or a group of entries, into a payment slip. Both work the same
 * way. They append sections separated by dashed rules to a StringBuffer, take labels from string
 * resources through RentalHouseApplication's instance or the supplied Context, and format amounts
 * with AppUtils and dates with CalendarUtils. They then log the finished text through Logger and
 * return it. The boolean `is` adds a "/B" prefix before selected lines and, at the end, a footer
 * with the current print time and trailing blank lines; both methods produce the same footer.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 生成打印内容
 */
public class PrintUtils {

    /**
     * Assembles the statement in a fixed order: title and optional customer line, period, surplus
     * or arrears, pledge and rent, fee lines, totals, bank accounts, remark, paid status, footer.
     * A billType of 2 marks a clearing bill and changes wording and signs throughout. The customer
     * must be non-null when isShowCustomer is set or the bill is a clearing bill. House and room
     * must be non-null when isShowCustomer is set and the bill is not yet paid.
     */
    public static String getPrintStr(Bill bill, List<BankAccount> bankAccounts, boolean isShowCustomer, boolean is, House house, Room room, Customer customer) {
        // The title comes from billType first, then billCategory. Type 2 gives "清算账单" whatever the
        // category. Otherwise category 2 gives "水电账单", category 1 gives "租金账单", and any other
        // category keeps the generic "账单".
        String titleText = "账单";
        if (bill.getBillType() == 2) {
            titleText = "清算账单";
        } else {
            if (bill.getBillCategory() == 2)
                titleText = "水电账单";
            else if (bill.getBillCategory() == 1)
                titleText = "租金账单";
        }
        boolean isClear = bill.getBillType() == 2;
        StringBuffer strBuffer = new StringBuffer();
        if (isShowCustomer) {
            // A paid bill (toAccount true) takes house and room names from its own fields. An
            // unpaid bill takes them from the house and room objects passed in.
            if (bill.getToAccount()) {
                strBuffer.append(bill.getHouseName());
                strBuffer.append("  ");
                strBuffer.append(bill.getRoomName());
                strBuffer.append("  ");
                strBuffer.append(customer.getName());
                strBuffer.append("\n");
            } else {
                strBuffer.append(house.getHouseName());
                strBuffer.append("  ");
                strBuffer.append(room.getRoomName());
                strBuffer.append("  ");
                strBuffer.append(customer.getName());
                strBuffer.append("\n");
            }
        }
        strBuffer.append(CalendarUtils.format1(bill.getRentDay()));
        strBuffer.append("  ");
        strBuffer.append(titleText);
        strBuffer.append("\n");
        strBuffer.append("----------------------");
        strBuffer.append("\n");
        // Ordinary bills show the rent period from rentStart to rentENd. Clearing bills instead
        // show the customer's lease time and the bill's rent day as the clearing date.
        if (!isClear) {
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_from));
            strBuffer.append(":");
            strBuffer.append(CalendarUtils.format1(bill.getRentStart()));
            strBuffer.append("\n");
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_to));
            strBuffer.append(":");
            strBuffer.append(CalendarUtils.format1(bill.getRentENd()));
            strBuffer.append("\n");
        } else {
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_customer_leaseTime));
            strBuffer.append(":");
            strBuffer.append(CalendarUtils.format1(customer.getLeaseTime()));
            strBuffer.append("\n");
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.title_activity_clear_bill_date));
            strBuffer.append(":");
            strBuffer.append(CalendarUtils.format1(bill.getRentDay()));
            strBuffer.append("\n");
        }
        strBuffer.append("----------------------");
        strBuffer.append("\n");
        // A zero surplus prints nothing. A positive surplus prints under the surplus label with a
        // leading "-", because it reduces the amount due. A negative one prints under the arrears
        // label as its absolute value; for example, -80 shows the formatted 80.
        if (bill.getSurplus() != 0) {
            if (bill.getSurplus() > 0) {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_surplus));
                strBuffer.append(":");
                strBuffer.append("-" + AppUtils.float2Str2(Math.abs(bill.getSurplus())));
                strBuffer.append("\n");
            } else {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_arrears));
                strBuffer.append(":");
                strBuffer.append(AppUtils.float2Str2(Math.abs(bill.getSurplus())));
                strBuffer.append("\n");
            }
        }
        // Clearing bills print the refunded pledge as a negative amount. Type 1 prints the pledge
        // collected and the rent, and any other type prints only the rent. In both cases the rent
        // lines are skipped for category 2 bills.
        if (bill.getBillType() == 2) {
            strBuffer.append("退还押金");
            strBuffer.append(":-");
            strBuffer.append(AppUtils.float2Str2(bill.getPledge()));
            strBuffer.append("\n \n");
        } else if (bill.getBillType() == 1) {
            if (bill.getBillCategory() != 2) {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_get_pledge));
                strBuffer.append(":");
                strBuffer.append(AppUtils.float2Str2(bill.getPledge()));
                strBuffer.append("\n");
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_Payrent));
                strBuffer.append(":");
                strBuffer.append(AppUtils.float2Str2(bill.getRent()));
                strBuffer.append("\n");
            }
        } else {
            if (bill.getBillCategory() != 2) {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_Payrent));
                strBuffer.append(":");
                strBuffer.append(AppUtils.float2Str2(bill.getRent()));
                strBuffer.append("\n");
            }
        }
        // Fees are collected into separate buffers by type so the output order is fixed: readings
        // (type 1), base fees (type 0), other fees (type 2), deposit fees (type 9), then
        // deductions (type 3). This order holds whatever the order of billFeeList. Fees of any
        // other type are dropped.
        StringBuilder readings = new StringBuilder();
        StringBuilder bases = new StringBuilder();
        StringBuilder others = new StringBuilder();
        StringBuilder decuts = new StringBuilder();
        StringBuilder deposit = new StringBuilder();
        if (bill.billFeeList != null) {
            for (BillFee billFee : bill.billFeeList) {
                // Zero-valued fees are skipped, except meter readings (type 1), which print even
                // when the charge is zero.
                if (billFee.getFeeTempValue() == 0 && billFee.getFeeTempType() != 1)
                    continue;
                if (billFee.getFeeTempType() == 3) {
                    decuts.append(billFee.getFeeTempName());
                    // Clearing bills print amounts with a bare ":". Other bills mark deductions
                    // with "-" and charges with "+".
                    decuts.append(isClear ? ":" : ":-");
                    decuts.append(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    decuts.append("\n");
                } else if (billFee.getFeeTempType() == 1) {
                    readings.append(billFee.getFeeTempName());
                    readings.append(isClear ? ":" : ":+");
                    readings.append(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    // A note with the floor-price label and amount is added only when the floor
                    // switch is on and the floor exceeds the computed value. For example, a floor
                    // of 30 against a value of 12.5 adds the note.
                    if (billFee.isFloorPriceSwitch() && billFee.getFloorPrice() > billFee.getFeeTempValue()) {
                        readings.append("  (");
                        String floorPriceStr = RentalHouseApplication.getInstance().getText(R.string.text_floorPrice_item) + AppUtils.float2Str2(billFee.getFloorPrice());
                        readings.append(floorPriceStr);
                        readings.append(")");
                    }
                    // Usage is this reading minus the last one; for example, 1250 - 1200 gives 50.
                    // It is printed with the unit name, followed by the reading range and the unit
                    // price with Config's unit suffix.
                    double subtraction = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();
                    readings.append("\n");
                    readings.append(AppUtils.doble2Str2(subtraction) + billFee.getFeeTempUnitName());
                    readings.append("(");
                    readings.append(AppUtils.float2Str2(billFee.getFeeTempLastValue()));
                    readings.append("~");
                    readings.append(AppUtils.float2Str2(billFee.getFeeTempThisValue()));
                    readings.append("  ");
                    readings.append(billFee.getFeeTempPrice() + Config.getFeeTempUnit(billFee.getFeeTempUnit()));
                    readings.append(")");
                    readings.append("\n");
                    // The reading date line appears only when a date string is present.
                    if (!TextUtils.isEmpty(billFee.getReadingDate())) {
                        readings.append("抄表日期：" + billFee.getReadingDate());
                        readings.append("\n");
                    }
                } else if (billFee.getFeeTempType() == 0) {
                    bases.append(billFee.getFeeTempName());
                    bases.append(isClear ? ":" : ":+");
                    bases.append(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    bases.append("\n");
                } else if (billFee.getFeeTempType() == 2) {
                    others.append(billFee.getFeeTempName());
                    others.append(isClear ? ":" : ":+");
                    others.append(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    others.append("\n");
                } else if (billFee.getFeeTempType() == 9) {
                    deposit.append(billFee.getFeeTempName());
                    // Deposit fees get "+" only on ordinary bills with a positive value. Zero or
                    // negative values print after a bare ":", so a negative amount carries its own
                    // sign.
                    deposit.append((isClear || !(billFee.getFeeTempValue() > 0)) ? ":" : ":+");
                    deposit.append(AppUtils.float2Str2(billFee.getFeeTempValue()));
                    deposit.append("\n");
                }

            }
        }
        // The clearing-cost heading appears only if readings, base fees or other fees produced
        // text. Deposit fees alone do not trigger it.
        if (isClear) {
            if (readings.length() > 0 || bases.length() > 0 || others.length() > 0) {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_clear_cost));
                strBuffer.append("\n");
            }
        }
        strBuffer.append(readings);
        strBuffer.append(bases);
        strBuffer.append(others);
        strBuffer.append(deposit);
        // The deductions heading is printed only on clearing bills that have at least one
        // deduction line. Ordinary bills list deductions directly.
        if (isClear && decuts.length() > 0) {
            strBuffer.append("\n");
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_deratedcost));
            strBuffer.append("\n");
        }
        strBuffer.append(decuts);
        strBuffer.append("----------------------");
        strBuffer.append("\n");
        // For clearing bills, a positive total uses the first total label. Zero or a negative
        // total uses the second label with the absolute value, so a total of -200 prints the
        // formatted 200.
        if (isClear) {
            if (is) {
                strBuffer.append("/B");
            }
            if (bill.getTotalMeoney() > 0) {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_total_lable1));
                strBuffer.append(":");
                strBuffer.append(AppUtils.float2Str2(bill.getTotalMeoney()));
                strBuffer.append("\n");
            } else {
                strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_total_lable2));
                strBuffer.append(":");
                strBuffer.append(AppUtils.float2Str2(Math.abs(bill.getTotalMeoney())));
                strBuffer.append("\n");
            }
        } else {
            if (is) {
                strBuffer.append("/B");
            }
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_total));
            strBuffer.append(":");
            strBuffer.append(AppUtils.float2Str2(bill.getTotalMeoney()));
            strBuffer.append("元");
            strBuffer.append("\n");
            // The paid amount line appears only for paid ordinary bills. A payAmount of -1
            // suppresses it.
            if (bill.getToAccount()) {
                if (bill.getPayAmount() != -1) {
                    if (is) {
                        strBuffer.append("/B");
                    }
                    strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_payAmount));
                    strBuffer.append(":");
                    strBuffer.append(AppUtils.float2Str2(bill.getPayAmount()));
                    strBuffer.append("\n");
                }
            }
        }
        // Payment accounts are listed only for unpaid bills with a non-empty account list. Each
        // account prints only its non-empty fields, followed by its own rule.
        if (!bill.getToAccount() && bankAccounts != null && bankAccounts.size() > 0) {
            strBuffer.append("----------------------");
            strBuffer.append("\n");
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_customer_account_number));
            strBuffer.append("\n");
            for (BankAccount bankAccount : bankAccounts) {
                if (!StringUtils.isEmpty(bankAccount.getBankName())) {
                    strBuffer.append(bankAccount.getBankName());
                    strBuffer.append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getPayee())) {
                    strBuffer.append(bankAccount.getPayee());
                    strBuffer.append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getBranchName())) {
                    strBuffer.append(bankAccount.getBranchName());
                    strBuffer.append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getBankAccount())) {
                    strBuffer.append(bankAccount.getBankAccount());
                    strBuffer.append("\n");
                }
                if (!StringUtils.isEmpty(bankAccount.getRemark())) {
                    strBuffer.append(bankAccount.getRemark());
                    strBuffer.append("\n");
                }
                strBuffer.append("----------------------");
                strBuffer.append("\n");
            }
        }
        // A non-empty bill remark is added under its own rule and a "备注:" heading.
        if (!StringUtils.isEmpty(bill.getRemark())) {
            strBuffer.append("----------------------");
            strBuffer.append("\n");
            strBuffer.append("备注:");
            strBuffer.append("\n");
            strBuffer.append(bill.getRemark());
            strBuffer.append("\n");
        }
        // A paid bill closes with a status block. An isPay of 1 prints the online payment wording.
        // Otherwise the wording depends on whether the bill is a clearing bill or an ordinary bill
        // that has been received. All three variants print toAccountDate.
        if (bill.getToAccount()) {
            strBuffer.append("------------------------");
            strBuffer.append("\n \n");
            if (bill.isPay == 1) {
                strBuffer.append("在线支付");
                strBuffer.append("\n");
                strBuffer.append("支付日期");
                strBuffer.append("：");
                strBuffer.append(bill.getToAccountDate());
                strBuffer.append("\n");
            } else {
                if (isClear) {
                    strBuffer.append("账单已清算");
                    strBuffer.append("\n");
                    strBuffer.append("实际清算日期");
                    strBuffer.append("：");
                    strBuffer.append(bill.getToAccountDate());
                    strBuffer.append("\n");
                } else {
                    strBuffer.append("账单已到账");
                    strBuffer.append("\n");
                    strBuffer.append("实际到账日期");
                    strBuffer.append("：");
                    strBuffer.append(bill.getToAccountDate());
                    strBuffer.append("\n");
                }
            }
        }
        // The footer is printed only when `is` is set. It carries the current time from
        // CalendarUtils and then trailing blank lines.
        if (is) {
            strBuffer.append("======================");
            strBuffer.append("\n");
            strBuffer.append("打印时间：" + CalendarUtils.getCurrentTime());
            strBuffer.append("\n ");
            strBuffer.append("\n \n \n");
        }
        // The complete text is logged at error level before it is returned. Building the string
        // twice is harmless because the buffer does not change between the two calls.
        Logger.e(strBuffer.toString());
        return strBuffer.toString();
    }

    /**
     * Formats an account-book slip. The heading joins the house, room and tenant names, followed
     * by the caller's abookType text. A type below 2 selects the receivable-date label; anything
     * else selects the payment-date label. A cycle period is shown when cycleSwitch is on, then
     * one line per item, then a paid or unpaid status, the remark and the actual date.
     */
    public static String getPrintAbookStr(Context context, AccountBook aBook, List<AccountBook> aBooks, String abookType, boolean is) {
        StringBuffer strBuffer = new StringBuffer();
        // Empty room or tenant names are left out together with their "-" separator. For example,
        // house "A", room "101" and an empty tenant give "A-101".
        String saleTxt = aBook.getHouseName();
        if (!TextUtils.isEmpty(aBook.getRoomName())) {
            saleTxt = saleTxt + "-" + aBook.getRoomName();
        }
        if (!TextUtils.isEmpty(aBook.getTenantName())) {
            saleTxt = saleTxt + "-" + aBook.getTenantName();
        }
        if (is)
            strBuffer.append("/B");
        strBuffer.append(saleTxt);
        strBuffer.append(abookType);
        strBuffer.append("\n \n");
        strBuffer.append(aBook.getType() < 2 ? context.getString(R.string.text_abook_receivable_date) : context.getString(R.string.text_abook_pay_date));
        strBuffer.append(":");
        strBuffer.append(aBook.getPayDate(0));
        strBuffer.append("\n");
        if (aBook.isCycleSwitch()) {
            strBuffer.append("----------------------");
            strBuffer.append("\n");
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_from));
            strBuffer.append(":");
            strBuffer.append(CalendarUtils.format1(aBook.getStartDate()));
            strBuffer.append("\n");
            strBuffer.append(RentalHouseApplication.getInstance().getText(R.string.text_bill_to));
            strBuffer.append(":");
            strBuffer.append(CalendarUtils.format1(aBook.getEndDate()));
            strBuffer.append("\n");
        }
        strBuffer.append("----------------------");
        strBuffer.append("\n");
        // With no list, the slip lists the single aBook as its only item. A non-null empty list
        // prints no item lines.
        if (aBooks == null) {
            aBooks = new ArrayList<>();
            aBooks.add(aBook);
        }
        for (AccountBook ab : aBooks) {
            if (is) {
                strBuffer.append("/B");
            }
            strBuffer.append(ab.getReason());
            strBuffer.append(":");
            // Money is appended exactly as getMoney returns it, without going through AppUtils
            // formatting.
            strBuffer.append(ab.getMoney());
            strBuffer.append("\n");
        }

        // The abookType parameter is reused for the status tag, so the caller's value appears only
        // in the heading. toAccount equal to 1 means the entry is settled, and the tag's wording
        // depends on whether the entry is a receipt (type below 2) or a payment.
        if (aBook.getType() < 2) {// 收款
            abookType = aBook.getToAccount() == 1 ? "[已收款]" : "[未收款]";
        } else {
            abookType = aBook.getToAccount() == 1 ? "[已付款]" : "[未付款]";
        }
        strBuffer.append("\n");
        strBuffer.append((abookType));
        strBuffer.append("\n");
        strBuffer.append("----------------------");
        strBuffer.append("\n");
        // The remark block, with its own closing rule, appears only when the remark is non-empty.
        if (!StringUtils.isEmpty(aBook.getRemark())) {
            strBuffer.append("备注:");
            strBuffer.append("\n");
            strBuffer.append(aBook.getRemark());
            strBuffer.append("\n");
            strBuffer.append("----------------------");
            strBuffer.append("\n");
        }
        // The actual-date line appears only when getToAccountDate(0) is non-empty. It is labelled
        // as a received date for receipts and a paid date for payments.
        if (!TextUtils.isEmpty(aBook.getToAccountDate(0))) {
            strBuffer.append((aBook.getType() < 2 ? "实际到账日期" : "实际付款日期"));
            strBuffer.append(":");
            strBuffer.append(aBook.getToAccountDate(0));
            strBuffer.append("\n");

        }
        // Same print-time footer as the bill statement, added only when `is` is set.
        if (is) {
            strBuffer.append("======================");
            strBuffer.append("\n");
            strBuffer.append("打印时间：" + CalendarUtils.getCurrentTime());
            strBuffer.append("\n ");
            strBuffer.append("\n \n \n");
        }
        // The finished slip is logged at error level and then returned unchanged.
        Logger.e(strBuffer.toString());

        return strBuffer.toString();
    }
}
