/*
 * Builds, copies and deletes account-book entries for rental bills through static methods that
 * share no state. getAccountBooks splits one bill into entries for its fees, rent, deposit,
 * carried-over balance, rounding and this period's pay difference, each seeded by newAccountBook.
 * newArrearsBook, getArrearAbook and getNewAbook each derive one entry from a bill or an existing
 * entry. changeFebDate trims an entry's end date to fit a short month. Deletion runs as a
 * confirmation dialog, then a worker thread that removes the entry remotely and then locally and
 * reports back through a Handler.
 */
package brivario.project.rentalhouse.app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class AbookUtils {

    /**
     * Every entry gets its own random id from newAccountBook, so house, room, customer and bill
     * must all be non-null, as must bill itself. Type 0 entries hold positive amounts; type 2
     * entries hold amounts that were negated or that are already negative.
     */
    public static List<AccountBook> getAccountBooks(House house, Room room, Customer customer, Bill bill) {
        List<AccountBook> bookList = new ArrayList<>();
        if (bill.billFeeList != null) {
            for (BillFee billFee : bill.billFeeList) {
                // Skips any fee whose value is 0. The exception is fee type 1 with a non-zero
                // floor price and the floor switch on: value 0, floor 50 and switch on is kept,
                // and the else branch then books 50.
                if (!((billFee.getFeeTempType() != 1 && billFee.getFeeTempValue() == 0) || (billFee.getFeeTempType() == 1 && billFee.getFeeTempValue() == 0 && (billFee.getFloorPrice() == 0 || !billFee.isFloorPriceSwitch())))) {
                    if (billFee.getFeeTempType() == 3) {
                        AccountBook book = newAccountBook(house, room, customer, bill);
                        book.setReason(billFee.getFeeTempName());
                        // Fee type 3 is booked as a negated type 2 entry, so a value of 20 is
                        // stored as -20.
                        book.setMoney(AppUtils.float2Str2(-billFee.getFeeTempValue()));
                        book.setType(2);
                        bookList.add(book);
                    } else if (billFee.getFeeTempType() == 9) {
                        AccountBook book = newAccountBook(house, room, customer, bill);
                        book.setReason(billFee.getFeeTempName());
                        book.setMoney(AppUtils.float2Str2(billFee.getFeeTempValue()));
                        // Fee type 9 keeps its sign, and that sign picks the type: -15 gives type
                        // 2 and 15 gives type 0.
                        book.setType(billFee.getFeeTempValue() < 0 ? 2 : 0);
                        bookList.add(book);
                    } else {
                        AccountBook book = newAccountBook(house, room, customer, bill);
                        book.setReason(billFee.getFeeTempName());
                        // For type 1 the floor price replaces the value only when it is higher and
                        // the switch is on. Value 30 with floor 50 books 50. Value 80 with floor
                        // 50 books 80.
                        book.setMoney(AppUtils.float2Str2(billFee.getFeeTempType() == 1 && billFee.getFloorPrice() > billFee.getFeeTempValue() && billFee.isFloorPriceSwitch() ? billFee.getFloorPrice() : billFee.getFeeTempValue()));
                        book.setType(0);
                        bookList.add(book);
                    }
                }
            }
        }
        // Bill type 0 books rent only, type 1 books rent and deposit, and type 2 books only a
        // returned deposit, negated as type 2. A zero amount adds no entry.
        if (bill.getBillType() == 0) {
            if (bill.getRent() != 0) {
                AccountBook book = newAccountBook(house, room, customer, bill);
                book.setReason("租金");
                book.setMoney(AppUtils.float2Str2(bill.getRent()));
                book.setType(0);
                bookList.add(book);
            }
        } else if (bill.getBillType() == 1) {
            if (bill.getRent() != 0) {
                AccountBook book = newAccountBook(house, room, customer, bill);
                book.setReason("租金");
                book.setMoney(AppUtils.float2Str2(bill.getRent()));
                book.setType(0);
                bookList.add(book);
            }
            if (bill.getPledge() != 0) {
                AccountBook book = newAccountBook(house, room, customer, bill);
                book.setReason("押金");
                book.setMoney(AppUtils.float2Str2(bill.getPledge()));
                book.setType(0);
                bookList.add(book);
            }
        } else if (bill.getBillType() == 2 && bill.getPledge() != 0) {
            AccountBook book = newAccountBook(house, room, customer, bill);
            book.setReason("押金");
            book.setMoney(AppUtils.float2Str2(-bill.getPledge()));
            book.setType(2);
            bookList.add(book);
        }
        // A positive surplus becomes a negated type 2 entry. A negative one is negated to a
        // positive type 0 entry, so a surplus of -30 is booked as 30.
        if (bill.getSurplus() > 0) {
            AccountBook book = newAccountBook(house, room, customer, bill);
            book.setReason("上期多收");
            book.setMoney(AppUtils.float2Str2(-bill.getSurplus()));
            book.setType(2);
            bookList.add(book);
        } else if (bill.getSurplus() < 0) {
            AccountBook book = newAccountBook(house, room, customer, bill);
            book.setReason("上期欠款");
            book.setMoney(AppUtils.float2Str2(-bill.getSurplus()));
            book.setType(0);
            bookList.add(book);
        }
        if (bill.getRoundMoney() != 0) {
            AccountBook book = newAccountBook(house, room, customer, bill);
            book.setReason("舍入");
            book.setMoney(AppUtils.float2Str2(bill.getRoundMoney()));
            // The rounding entry's sign picks its type and its amount is not negated.
            book.setType(bill.getRoundMoney() > 0 ? 0 : 2);
            bookList.add(book);
        }
        // Only for bill types other than 2. The amount paid minus the bill total, with scale
        // argument 2: paid 1000 against total 1200 gives -200. That stays negative as a type 2
        // entry and is booked only when exemptValue is 0. Paying 1250 gives a type 0 entry of 50.
        if (bill.getBillType() != 2) {
            double money = AccountUtils.sub(bill.getPayAmount(), bill.getTotalMeoney(), 2);
            if (money > 0) {
                AccountBook book = newAccountBook(house, room, customer, bill);
                book.setReason("本期多收");
                book.setMoney(AppUtils.float2Str2(money));
                book.setType(0);
                bookList.add(book);
            } else if (money < 0 && bill.exemptValue == 0) {
                AccountBook book = newAccountBook(house, room, customer, bill);
                book.setReason("本期欠款");
                book.setMoney(AppUtils.float2Str2(money));
                book.setType(2);
                bookList.add(book);
            }
        }
        return bookList;
    }

    /**
     * Pay date and to-account date get the current time appended after a space, and the entry is
     * marked as already to account (1). Every call sets the same shared fields, and the caller
     * adds reason, money and type.
     */
    static AccountBook newAccountBook(House house, Room room, Customer customer, Bill bill) {
        AccountBook book = new AccountBook();
        book.setId(UUID.randomUUID().toString());
        book.setHouseId(house.getId());
        book.setHouseName(house.getHouseName());
        book.setRoomName(room.getRoomName());
        book.setTenantId(customer.getId());
        book.setTenantName(customer.getName());
        book.setPayDate(bill.getRentDay() + " " + CalendarUtils.getCurrentHms());
        book.setToAccountDate(bill.getToAccountDate() + " " + CalendarUtils.getCurrentHms());
        book.setToAccount(1);
        book.setRemark(bill.getRemark());
        book.setStartDate(bill.getRentStart());
        book.setEndDate(bill.getRentENd());
        book.setCycleSwitch(true);
        book.setBillId(bill.getId());
        book.setReceiptPathName(bill.getReceiptPathName());
        return book;
    }

    /**
     * Creates a free-standing arrears entry with no house, room or tenant set and to-account set
     * to 0. The remark is the bill's rent day plus a suffix chosen by category 0, 1 or 2. Any
     * other category leaves the rent day alone.
     */
    public static AccountBook newArrearsBook(Bill bill, String realPayDate, double arrearsMoeny) {
        AccountBook book = new AccountBook();
        book.setId(UUID.randomUUID().toString());
        book.setReason("欠款");
        book.setPayDate(realPayDate + " " + CalendarUtils.getCurrentHms());
        book.setToAccount(0);
        String remark = bill.getRentDay();
        switch (bill.getBillCategory()) {
            case 0:
                remark += "账单欠款";
                break;
            case 1:
                remark += "租金账单欠款";
                break;
            case 2:
                remark += "水电账单欠款";
                break;
        }
        book.setRemark(remark);
        book.setStartDate(bill.getRentStart());
        book.setEndDate(bill.getRentENd());
        book.setCycleSwitch(true);
        book.setBillId(bill.getId());
        // Amount is formatted with float2Str2 like the bill-derived entries, and billView is set
        // to 1.
        book.setMoney(AppUtils.float2Str2(arrearsMoeny));
        book.setBillView(1);
        return book;
    }

    /**
     * Returns null when the entry does not repeat (repeat 0), so callers must check for it.
     * Otherwise the copy keeps the money, alerts, type and period settings, and
     * AppUtils.getDateByAbook derives its pay date from the source's first pay date.
     */
    public static AccountBook getNewAbook(AccountBook abook) {
        if (abook.getRepeat() == 0) return null;
        AccountBook tabook = new AccountBook();
        tabook.setHouseName(abook.getHouseName());
        tabook.setHouseId(abook.getHouseId());
        tabook.setRoomName(abook.getRoomName());
        tabook.setTenantName(abook.getTenantName());
        tabook.setReason(abook.getReason());
        tabook.setMoney(abook.getMoney());
        tabook.setPayDate(AppUtils.getDateByAbook(abook.getPayDate(0), abook));
        tabook.setPayPeriodsNumber(abook.getPayPeriodsNumber());
        tabook.setPayPeriodsUnit(abook.getPayPeriodsUnit());
        // The copy starts as not to account with an empty to-account date, whatever the source's
        // state.
        tabook.setToAccount(0);
        tabook.setToAccountDate("");
        tabook.setAlertDay(abook.getAlertDay());
        tabook.setAlertHour(abook.getAlertHour());
        tabook.setAlertMinute(abook.getAlertMinute());
        tabook.setType(abook.getType());
        tabook.setRemark(abook.getRemark());
        tabook.setRepeat(abook.getRepeat());
        tabook.setRoomId(abook.getRoomId());
        tabook.setTenantId(abook.getTenantId());
        return tabook;
    }

    /**
     * Copies identity, type, billView and alert fields, and formats arrearsMoney with doble2Str2
     * instead of float2Str2. Repeat and to-account state are not set here.
     */
    public static AccountBook getArrearAbook(AccountBook abook, String payDate, double arrearsMoney) {
        AccountBook tabook = new AccountBook();
        tabook.setHouseName(abook.getHouseName());
        tabook.setHouseId(abook.getHouseId());
        tabook.setRoomName(abook.getRoomName());
        tabook.setTenantName(abook.getTenantName());
        tabook.setRoomId(abook.getRoomId());
        tabook.setTenantId(abook.getTenantId());
        tabook.setReason(abook.getReason());
        tabook.setMoney(AppUtils.doble2Str2(arrearsMoney));
        tabook.setPayDate(payDate);
        tabook.setType(abook.getType());
        tabook.setBillView(abook.getBillView());
        tabook.setAlertDay(abook.getAlertDay());
        tabook.setAlertHour(abook.getAlertHour());
        tabook.setAlertMinute(abook.getAlertMinute());
        String remark = abook.getRemark();
        // Records where the debt came from: the source's first pay date, its reason, an extra
        // marker when the source is itself an arrears bill, and the arrears word.
        String dateStr = abook.getPayDate(0) + abook.getReason() + (abook.isArrearsBill() ? "单" : "") + "欠款";
        // With an existing remark the origin line is added after a newline. Otherwise it becomes
        // the whole remark.
        if (!TextUtils.isEmpty(remark)) {
            remark += "\n" + dateStr;
        } else {
            remark = dateStr;
        }
        tabook.setRemark(remark);
        return tabook;
    }

    // Moves the end date back when the pay day does not exist in the end month
    public static void changeFebDate(AccountBook oldAbook, AccountBook newAbook) {
        // Applies only when the new entry is type 2 and repeats (repeat 1), and changes oldAbook,
        // not newAbook.
        if (newAbook.getType() == 2 && newAbook.getRepeat() == 1) {
            // Pay and end dates must split on '-' into at least year, month and day numbers, or
            // parseInt or the array index throws.
            String[] payDateArray = oldAbook.getPayDate(0).split("-");
            String[] endDateArray = oldAbook.getEndDate().split("-");
            int payDay = Integer.parseInt(payDateArray[2]);
            if (payDay > CalendarUtils.getDaysByYM(Integer.parseInt(endDateArray[0]), Integer.parseInt(endDateArray[1]))) {
                String[] date2arr = oldAbook.getEndDate().split("-");
                int year = Integer.parseInt(date2arr[0]);
                int month = Integer.parseInt(date2arr[1]);
                int endDay = CalendarUtils.getDaysByYM(year, month);
                String frontStr = year + "-" + month + "-";
                // Inside this branch payDay is always greater than endDay, so the end day becomes
                // the month length minus one. Pay day 31 with a 28-day end month gives day 27.
                String endStr = payDay >= endDay ? (endDay - 1) + "" : (payDay - 1) + "";
                // The date is rebuilt from unpadded numbers and then reformatted as yyyy-MM-dd.
                oldAbook.setEndDate(CalendarUtils.format(frontStr + endStr, "yyyy-MM-dd"));
            }
        }
    }

    /**
     * Two contexts are passed: cContext hosts the dialog, and context must be a
     * BaseFragmentActivity for the progress dialog shown after confirmation. Nothing is deleted
     * unless the dialog's callback fires.
     */
    public static void delABookDOp(final Activity context, Context cContext, final AccountBook abook, final Handler handler, final int msgCode) {
        DialogUtils.showDelABookDialog(cContext, new DialogUtils.CallBack() {
            @Override
            public void callBack(Object obj) {
                deleteAbook(context, abook, handler, msgCode);
            }
        });
    }

    private static void deleteAbook(final Activity context, final AccountBook abook, final Handler handler, final int msgCode) {
        ((BaseFragmentActivity) context).showProcessDialog(null);
        // Network and database work runs off the calling thread, and only the Handler message
        // returns the outcome.
        new Thread(() -> {
            AppApi.AppApiResponse response = AbookApi.deleteCredit(abook);
            if ("SUCCESS".equals(response.resultCode)) {
                // The local row is deleted only after the server reports SUCCESS. If the local
                // delete fails, the result code becomes DbException even though the remote delete
                // went through.
                if (!AbookDao.delete(abook)) {
                    response.resultCode = "DbException";
                }
            }
            // The message is sent on every path, so the handler always receives the response,
            // success or not.
            Message msg = handler.obtainMessage(msgCode);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

}
