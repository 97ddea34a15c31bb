/*
 * Builds owner bills and the account book entries for paying them. getNewBill makes the next
 * regular bill from a previous one, or a settlement bill. createNewBill also dates an early
 * settlement today. getRentIp picks the reminder that applies to a bill. getAccountBooks splits a
 * paid bill into signed entries through addBook, which fills in house, room names from
 * getRoomNames, owner and dates. The generation type passed in (1 regular, 2 settlement) differs
 * from the stored billType codes.
 */
package brivario.project.rentalhouse.app.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 业主账单（房东付给业主）：与租客账单的 BillUtils 对应。
 * 账单类型 billType：1 首期（押金+租金），0 常规（租金），2 清算（退押金）；
 * 费用项 feeType：0 固定费用，1 临时支出，2 临时减免。
 */
public class OwnerBillUtils {

    /** 生成类型：常规账单 */
    private static final int TYPE_COMMON = 1;
    /** 生成类型：清算账单 */
    private static final int TYPE_CLEAN = 2;

    /**
     * 生成业主的下一张账单（type 1）或清算账单（type 2）。
     * 常规账单接着 billOrder 的周期，带上其固定费用项（临时项金额清零）；
     * 清算账单在租约截止日退还押金，不收租金，billOrder 不为空时带上其费用项且金额清零。
     */
    public static OwnerBill getNewBill(Owner owner, OwnerBill billOrder, int type) {
        OwnerBill bill = new OwnerBill();
        bill.setOwnerId(owner.getOwnerId());
        bill.setRemark("");
        bill.ownerBillDetails = new ArrayList<>();
        // Any type other than 2 is treated as a regular bill.
        if (type == TYPE_CLEAN) {
            // Settlement: the deposit is refunded, no rent is charged, and all three dates are the
            // lease end.
            bill.setBillType(2);
            bill.setRent(0);
            bill.setPledge(owner.getDeposit());
            bill.setBillDate(owner.getEndRental());
            bill.setRentStart(owner.getEndRental());
            bill.setRentENd(owner.getEndRental());
        } else {
            bill.setBillType(0);
            bill.setRent(owner.getRentMoney());
            bill.setPledge(0);
            // Without a previous bill, a regular bill gets rent but no period and no bill date.
            if (billOrder != null) {
                // The period starts the day after the previous one ends. It ends the day before
                // the date AppUtils.getDateByOwner derives from that start using the owner's
                // terms, and the bill date moves on by the same rule.
                String rentStart = CalendarUtils.addDay(billOrder.getRentENd(), 1);
                bill.setRentStart(rentStart);
                bill.setRentENd(CalendarUtils.addDay(AppUtils.getDateByOwner(rentStart, owner), -1));
                bill.setBillDate(AppUtils.getDateByOwner(billOrder.getBillDate(), owner));
            }
        }
        if (billOrder != null && billOrder.ownerBillDetails != null) {
            for (OwnerBillDetail detail : billOrder.ownerBillDetails) {
                // Items are copied by name and type only; a settlement bill sets every amount to
                // 0.
                OwnerBillDetail newDetail = new OwnerBillDetail();
                newDetail.setDetailName(detail.getDetailName());
                newDetail.setFeeType(detail.getFeeType());
                // 只有固定费用沿用上期金额
                newDetail.setDetailValue(type != TYPE_CLEAN && detail.getFeeType() == 0 ? detail.getDetailValue() : 0d);
                bill.ownerBillDetails.add(newDetail);
            }
        }
        return bill;
    }

    /**
     * 由当前账单生成新账单：type 1 常规，2 清算。
     * isQX 为 false 时（提前清算）清算日为今天，否则为租约截止日。
     */
    public static OwnerBill createNewBill(int type, Boolean isQX, OwnerBill bill, Owner owner) {
        OwnerBill newBill = getNewBill(owner, bill, type);
        // A null isQX counts as false, so it also gives an early settlement dated today.
        if (type == TYPE_CLEAN && !Boolean.TRUE.equals(isQX)) {
            String today = CalendarUtils.getCurrentDate();
            newBill.setBillDate(today);
            newBill.setRentStart(today);
            newBill.setRentENd(today);
        }
        return newBill;
    }

    /**
     * 与 BillUtils.getRentIp 相同的规则：清算账单没有；最后一个符合的提醒生效
     */
    public static OwnerRentIP getRentIp(OwnerBill bill, List<OwnerRentIP> rentIPList) {
        OwnerRentIP res = null;
        // Settlement bills (billType 2) never get a reminder, and a null bill gives null.
        if (bill != null && bill.getBillType() != 2) {
            String rs = bill.getRentStart();
            String rs1 = bill.getRentENd();
            if (rentIPList == null || rentIPList.size() == 0) {
                return res;
            }
            for (OwnerRentIP rp : rentIPList) {
                // A reminder matches when it is enabled and its date lies within the rent period,
                // or when CalendarUtils.compare puts the rent start at or after it. The loop has
                // no break, so the last match in list order is returned.
                if (rp.getIsRemind() == 1 &&
                        ((CalendarUtils.compare(rp.getiPDate(), rs) >= 0 &&
                                CalendarUtils.compare(rp.getiPDate(), rs1) <= 0) || CalendarUtils.compare(rs, rp.getiPDate()) >= 0)) {
                    res = rp;
                }
            }
        }
        return res;
    }

    /**
     * 业主账单付款时记入账本的流水，金额带符号且合计等于账单总额 totalMeoney：
     * 付给业主的租金、押金、固定费用与临时支出为负（应付 type 2），清算退回的押金与临时减免为正（type 0），
     * 金额为 0 的不记
     */
    public static List<AccountBook> getAccountBooks(Owner owner, OwnerBill bill, House house, ArrayList<OwnerHouse> ownerHouses) {
        List<AccountBook> books = new ArrayList<>();
        if (bill.getBillType() == 2) {
            // Settlement: only the refunded deposit, as a positive amount.
            addBook(books, owner, bill, house, ownerHouses, "押金", bill.getPledge());
        } else {
            addBook(books, owner, bill, house, ownerHouses, "租金", -bill.getRent());
            // A first bill (billType 1) adds the deposit paid as a negative amount; regular bills
            // carry rent only.
            if (bill.getBillType() == 1) {
                addBook(books, owner, bill, house, ownerHouses, "押金", -bill.getPledge());
            }
        }
        if (bill.ownerBillDetails != null) {
            for (OwnerBillDetail detail : bill.ownerBillDetails) {
                // Types 0 and 1 are paid out and negated, while type 2 reductions stay positive.
                // Rent 2000 with a fixed fee of 100 and a reduction of 50 gives -2000, -100 and
                // +50, which sum to -2050.
                addBook(books, owner, bill, house, ownerHouses, detail.getDetailName(),
                        detail.getFeeType() < 2 ? -detail.getDetailValue() : detail.getDetailValue());
            }
        }
        return books;
    }

    private static void addBook(List<AccountBook> books, Owner owner, OwnerBill bill, House house,
                                ArrayList<OwnerHouse> ownerHouses, String reason, double money) {
        // Zero amounts make no entry, so an item carried over at 0 leaves nothing in the book.
        if (money == 0) {
            return;
        }
        AccountBook book = new AccountBook();
        // Each entry gets a fresh random UUID as its id.
        book.setId(UUID.randomUUID().toString());
        book.setOwnerType(1);
        if (house != null) {
            book.setHouseId(house.getId());
            book.setHouseName(house.getHouseName());
        }
        book.setRoomName(getRoomNames(ownerHouses));
        book.setTenantName(owner.getOwnerName());
        book.setReason(reason);
        book.setMoney(AppUtils.float2Str2(money));
        // The sign decides the kind: negative is ABOOK_HANDLE, positive ABOOK_RECEIVABLE. The
        // signed amount is formatted by AppUtils.float2Str2.
        book.setType(money < 0 ? AccountBook.ABOOK_HANDLE : AccountBook.ABOOK_RECEIVABLE);
        // An empty pay date falls back to today.
        String payDate = TextUtils.isEmpty(bill.getPayDate()) ? CalendarUtils.getCurrentDate() : bill.getPayDate();
        // The pay date is the bill date plus the current time, while the to-account date below
        // uses the bill's pay date; both take the time of generation.
        book.setPayDate(bill.getBillDate() + " " + CalendarUtils.getCurrentHms());
        book.setToAccountDate(CalendarUtils.format(payDate) + " " + CalendarUtils.getCurrentHms());
        book.setToAccount(1);
        book.setRemark(bill.getRemark());
        book.setStartDate(bill.getRentStart());
        book.setEndDate(bill.getRentENd());
        book.setCycleSwitch(true);
        // Links the entry to the bill by its numeric id as text.
        book.setBillId(String.valueOf(bill.getOwnerBillId()));
        book.setReceiptPathName(bill.getReceiptPathName());
        books.add(book);
    }

    /**
     * Joins non-empty room names with "、": "101", "" and "102" give "101、102", and a null list
     * gives "".
     */
    private static String getRoomNames(List<OwnerHouse> ownerHouses) {
        StringBuilder names = new StringBuilder();
        if (ownerHouses != null) {
            for (OwnerHouse ownerHouse : ownerHouses) {
                if (TextUtils.isEmpty(ownerHouse.getRoomName())) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(ownerHouse.getRoomName());
            }
        }
        return names.toString();
    }
}
