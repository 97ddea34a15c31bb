/*
 * Base screen for bill handling. It opens the to-account, checkout and detail screens, and it
 * handles bill, account-book and rent-increase requests. Each request runs the server call through
 * the Api classes on a new thread, updates the local DAO only if the server answered SUCCESS, and
 * posts the AppApiResponse to baseHandler under a request code. On success the handler sends
 * broadcasts and toasts and may open popups that lead to further steps; on failure it calls
 * handleError. Subclasses must fill house, room, customer, bill and rentIPList before calling the
 * actions, because the workers read these shared fields directly.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillBasePopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;

public class BillOpBaseActivity extends BaseFragmentActivity {
    /**
     * These codes serve both as startActivityForResult request codes and as Message.what values
     * for baseHandler, so they must stay distinct (100 to 106).
     */
    static final int abookToAccount = 106;
    /**
     * NEW_CLEAN_BILL and NEW_NORMAL_BILL travel as arg1 of the newBill message and are checked
     * again in createBillSuccess.
     */
    public static final int NEW_CLEAN_BILL = 0;
    public static final int NEW_NORMAL_BILL = 1;
    final static int newBill = 100;
    final static int delBill = 101;
    final static int normalBillToAccount = 102;
    final static int billExpire = 103;
    final static int cleanBillToAccount = 104;
    final static int rentIp = 105;
    public boolean isUnRelet;
    public House house = null;
    public Room room = null;
    public Customer customer = null;
    /**
     * cleanBill is assigned in createCleanBill only when the saved bill has type 2. While it is
     * set, the unrelet button deletes the next bill instead of creating another clean bill.
     */
    public Bill bill, cleanBill = null;
    /**
     * Shown in the checkout confirmation text; zero skips the dialog and goes straight to
     * checkout.
     */
    public long notAccountNum = 0;
    public RentIP rentIP = null;
    /**
     * The bill a rent increase is matched against. It is set to the freshly created next bill
     * after a normal to-account, or by the "not sure" button after an expiry prompt.
     */
    public Bill billFormRentIp = null;
    public List<RentIP> rentIPList = null;
    private AccountBook accountBook;
    public CommonPopupWindow commonPopupWindow;
    public BillRentIpView billRentIpView;
    BillExpireView billExpireView;
    /**
     * onBackPressed ignores the back key while this is false; closePopView resets it to true when
     * it dismisses commonPopupWindow.
     */
    boolean isFinish = true;
    /**
     * Replaced in billToAccountOp by the generated next-period bill, or by null for a checkout.
     * createCleanBill and the unrelet button then use its id.
     */
    Bill nextBill = new Bill();
    /**
     * The proposed rent computed in createRentIpView. rentIP compares the user's entry against it
     * to detect an edit.
     */
    private double raiseRent;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Sends the current bill to the to-account screen; the edited bill returns through
     * onActivityResult under normalBillToAccount.
     */
    public void actionToAccount() {
        Intent intent = new Intent(mContext, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill", bill);
        intent.putExtras(bundle);
        startActivityForResult(intent, normalBillToAccount);
    }

    /**
     * Warns before checkout when notAccountNum bills are still unpaid; confirming or having none
     * both lead to actionToClean.
     */
    public void checkNotAccountBillCount() {
        if (notAccountNum == 0)
            actionToClean();
        else
            new CustomDialog.Builder(mContext)
                    .setTitle(R.string.dlg_title_clean)
                    .setMessage(String.format(getString(R.string.dlg_bill_toclean_hint), notAccountNum))
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> actionToClean())
                    .create().show();
    }

    /**
     * Requires customer to be set. The checkout screen's result returns under cleanBillToAccount
     * with the date and receipt path.
     */
    public void actionToClean() {
        Intent intent = new Intent(mContext, RoomCheckOutSureActivity.class);
        intent.putExtra("phoneNum", customer.getPhone());
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("createTime", customer.getCreateTime());
        startActivityForResult(intent, cleanBillToAccount);
    }

    /**
     * Runs on the main thread from baseHandler after a successful to-account. The kind of
     * follow-up is chosen by the same code that was used as the message what.
     */
    public void billToAccount(int msg) {
        closeProcessDialog();
        switch (msg) {
            case normalBillToAccount:
                // billFormRentIp was just set to the new next bill by billToAccountOp, so a rent
                // increase is looked up for that bill.
                checkRentIp();
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillToAccount");
                Tools.Toast_S("到账成功");
                break;
            case billExpire:
                // An expiring lease does not check for a rent increase here; the expiry popup's
                // buttons decide between renewing, not renewing or deleting.
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillToAccount");
                createBillExpireView();
                break;
            case cleanBillToAccount:
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillToHold");
                Tools.Toast_S("退租成功");
                break;
            case abookToAccount:
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillToAccount");
                Tools.Toast_S("到账成功");
                break;
        }
        // 振动一秒
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    /**
     * The dialog is told whether the bill is already to-account, and its callback flag is passed
     * on as isAccount for the server delete.
     */
    public void deleteDialog(Bill bill) {
        DialogUtils.showDelBillDialog(this, bill.getToAccount(),
                isAccount -> delete(bill, (Boolean) isAccount));
    }

    /**
     * The result is posted as delBill, so on success the handler only broadcasts BillDelete.
     */
    public void delete(Bill bill, boolean isAccount) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = BillUtils.getDelBillRes(bill.getId(), isAccount);
            Message msg = baseHandler.obtainMessage(delBill);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    public void deleteAbookDialog(AccountBook abook) {
        DialogUtils.showDelABookDialog(this, (isAccount) -> deleteAbook(abook));
    }

    /**
     * The server delete runs first, then the local one. A local failure turns a server SUCCESS
     * into "DbException" so the handler reports an error. It reuses the delBill code and therefore
     * the same broadcast.
     */
    void deleteAbook(AccountBook abook) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = AbookApi.deleteCredit(abook);
            if ("SUCCESS".equals(res.resultCode) && !AbookDao.delete(abook))
                res.resultCode = "DbException";
            Message msg = baseHandler.obtainMessage(delBill);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    public void checkRentIp() {
        // BillUtils.getRentIp picks the rent increase from rentIPList that applies to
        // billFormRentIp; null means no popup.
        rentIP = BillUtils.getRentIp(billFormRentIp, rentIPList);
        if (rentIP != null)
            createRentIpView();
    }

    private void createRentIpView() {
        raiseRent = customer.getRent();
        // isScale 0 adds a fixed amount, otherwise a percentage of the current rent. With rent
        // 1000, a fixed iPMoney of 50 gives 1050, and a scaled iPMoney of 5 gives 5/100*1000 = 50,
        // also 1050.
        raiseRent += rentIP.getIsScale() == 0 ? rentIP.getiPMoney() : rentIP.getiPMoney() / 100 * customer.getRent();
        if (billRentIpView == null) {
            billRentIpView = new BillRentIpView(mContext);
        }
        billRentIpView.setData(raiseRent);
        // The popup cannot be dismissed by an outside tap or the back key, so only its buttons
        // close it. Those buttons are routed through popViewClickListener.
        billRentIpView.setOutSideDismiss(false).setBackPressEnable(false).showPopupWindow();
        billRentIpView.addViewClickListener(popViewClickListener);
    }

    private void createBillExpireView() {
        if (billExpireView == null) {
            billExpireView = new BillExpireView(mContext);
        }
        // The view is created once and reused, and the listener is attached on each show.
        billExpireView.setOutSideDismiss(false).setBackPressEnable(false).showPopupWindow();
        billExpireView.addViewClickListener(popViewClickListener);
    }

    public void showPopWindow() {
        closePopView();
        if (isFinishing()) {
            return;
        }
    }

    /**
     * Any open popup is closed first. The new window is kept in commonPopupWindow so closePopView
     * and isFinish handling can reach it.
     */
    public void showPopView(View contentView, boolean OutsideTouchable, int width, int height, float background) {
        closePopView();
        commonPopupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(contentView)
                .setWidthAndHeight(width, height)
                .setBackGroundLevel(background)
                .setOutsideTouchable(OutsideTouchable)
                .setAnimationStyle(R.style.popupAnimation)
                .create();
    }

    public void closePopView() {
        // isFinish is only reset when the common window was actually showing. The expiry view is
        // dismissed regardless of its state.
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) {
            commonPopupWindow.dismiss();
            commonPopupWindow = null;
            isFinish = true;
        }
        if (billExpireView != null)
            billExpireView.dismiss();
    }

    //加租处理
    void rentIP(int viewId) {
        // "Next" closes the popups and skips the server call entirely; "not" and "confirm" fall
        // through to the request.
        if (viewId == R.id.tv_rentip_next) {
            closePopView();
            return;
        }
        if (viewId == R.id.tv_rentip_confirm) {
            double rent = billRentIpView.getBillRentIp();
            // An edited amount is stored as a fixed increase relative to the current rent. With
            // rent 1000, a proposal of 1050 and an entered 1100, isScale becomes 0 and iPMoney
            // becomes 100. The comparison uses exact double equality.
            if (rent != raiseRent) {
                rentIP.setIsScale(0);
                double iPMoney = rent - customer.getRent();
                rentIP.setiPMoney(iPMoney);
            }
            rentIP.setRent(rent);
        }
        showProcessDialog("请稍后");
        new Thread(() -> {
            // viewId is sent to the server and the DAO so they can tell confirm apart from
            // decline. The DAO runs only after a server SUCCESS, and its failure yields
            // "DbException".
            AppApi.AppApiResponse res = CustomerApi.raiseRent(customer.getId(), billFormRentIp.getId(), rentIP, viewId);
            if ("SUCCESS".equals(res.resultCode) &&
                    !BillDao.raiseRent(customer.getId(), billFormRentIp.getId(), rentIP, viewId)) {
                res.resultCode = "DbException";
            }
            Message msg = baseHandler.obtainMessage(rentIp);
            msg.obj = res;
            // arg1 carries the button id so the handler broadcasts BillAdd only for a confirmed
            // increase.
            msg.arg1 = viewId;
            baseHandler.sendMessage(msg);
        }).start();
    }

    public void actionRent() {
        // Opens the renewal screen with from=1. This is not started for a result, so nothing here
        // reacts to its outcome.
        Intent intent = new Intent(this, CustomerReletActivity.class);
        intent.putExtra("customerId", customer.getId());
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /**
     * Passes the shared house, room and customer along with the bill id to the detail screen.
     */
    public void actionBillDetail(String billId) {
        Intent intent = new Intent(mContext, BillDetailActivity.class);
        intent.putExtra("house", house);
        intent.putExtra("room", room);
        intent.putExtra("customer", customer);
        intent.putExtra("billId", billId);
        startActivity(intent);
    }

    public void actionABookDetail(AccountBook abook) {
        Intent intent;
        // Account books of type 0 or 2 open the general detail screen; every other type opens the
        // water detail screen.
        if (abook.getType() == 0 || abook.getType() == 2) {
            intent = new Intent(this, AbookDetailActivity.class);
        } else {
            intent = new Intent(this, AbookWaterDetailActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", abook);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 到账
    public void billToAccountOp(int opType) {
        showProcessDialog(null);
        new Thread(() -> {
            // For a checkout no next bill is generated, and nextBill becomes null.
            if (opType != cleanBillToAccount) {
                int category = bill.getBillCategory();
                nextBill = BillUtils.getNewBill(house, customer, bill, category);
                if (customer.getPaymentPeriods().equals("月")) {//月付时转换到2月差几天问题
                    String rentEnd = nextBill.getRentENd();
                    nextBill.setRentENd(BillUtils.changeFebDate(rentEnd, bill.getRentStart(), bill.getRentENd()));
                    // For category 2 bills, the payment day is moved earlier than the adjusted end
                    // date by the customer's advance days; for example, 3 advance days give a
                    // payment day 3 days before the end.
                    if (nextBill.getBillCategory() == 2) {
                        nextBill.setRentDay(CalendarUtils.addDay(nextBill.getRentENd(), -customer.getCostAdvanceDays()));
                    }
                }
            } else {
                nextBill = null;
            }
            // The books to settle are built from the bill. addArrearsBook appends the bill's
            // arrears book if it has one.
            List<AccountBook> aBookList = AbookUtils.getAccountBooks(house, room, customer, bill);
            addArrearsBook(aBookList, house, room, customer, bill);
            // The stored version for model 501 is sent with the request.
            String abookVersion = SynchroDataDao.getVersionByModelId(501);
            AppApi.AppApiResponse res = BillApi.toAccount(bill, nextBill, aBookList, null, abookVersion);
            if ("SUCCESS".equals(res.resultCode)) {// 到账成功
                BillApi.BillApiResult apiResult =
                        BillApi.parseToAccount(res.content.toString());
                if (nextBill != null) {
                    nextBill.setId(apiResult.billId);
                    // Only a normal to-account makes the new bill the rent-increase target. For
                    // billExpire this waits for the user's choice in the expiry popup.
                    if (opType == normalBillToAccount)
                        billFormRentIp = nextBill;
                }
                List<String> idArray = apiResult.idList;
                // Server ids are assigned by position: the i-th returned id goes to the i-th
                // account book in aBookList.
                if (idArray != null && idArray.size() > 0) {
                    for (int i = 0; i < idArray.size(); i++)
                        aBookList.get(i).setId(idArray.get(i));
                }
                List<FeeTemplate> feeTemplateList = apiResult.feeTemplateList;
                // Local save of the bill, next bill and books. A failure marks the response
                // "DbException"; a success remembers the receipt path under "income".
                if (!BillDao.toAccount(bill, nextBill, aBookList, house, room, feeTemplateList)) {
                    res.resultCode = "DbException";
                } else {
                    Config.setLastReceiptPathName(bill.getReceiptPathName(), "income");
                }
            }
            // opType becomes the message what, and baseHandler forwards it to billToAccount.
            Message msg = baseHandler.obtainMessage(opType);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    /**
     * Fills the arrears book with house, room, tenant and reminder fields so it is saved like the
     * other books. It does nothing when the bill has no arrears book.
     */
    private void addArrearsBook(List<AccountBook> aBookList, House house, Room room, Customer customer, Bill newBill) {
        if (newBill.getArrearsBook() != null) {
            AccountBook arrearsBook = newBill.getArrearsBook();
            arrearsBook.setHouseId(house.getId());
            arrearsBook.setHouseName(house.getHouseName());
            arrearsBook.setRoomId(room.getId());
            arrearsBook.setRoomName(room.getRoomName());
            arrearsBook.setTenantId(customer.getId());
            arrearsBook.setTenantName(customer.getName());
            arrearsBook.setRemind(customer.getRemind());
            arrearsBook.setAlertDay(customer.getRemindDay());
            arrearsBook.setAlertHour("" + customer.getRemindHour());
            arrearsBook.setAlertMinute("" + customer.getRemindMrinute());
            aBookList.add(arrearsBook);
        }
    }

    public void abookToAccount(AccountBook abook) {
        // Kept so toAccountNewAbook can work on it; onActivityResult replaces it with the copy
        // returned by the to-account screen.
        this.accountBook = abook;
        Intent intent = new Intent(this, BillToAccountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", abook);
        intent.putExtras(bundle);
        startActivityForResult(intent, abookToAccount);
    }

    private void toAccountNewAbook() {
        showProcessDialog(null);
        // The follow-up book is computed on the main thread before the worker starts, and may be
        // null.
        AccountBook nextAbook = AbookUtils.getNewAbook(accountBook);
        new Thread(() -> {
            String abookVersion = SynchroDataDao.getVersionByModelId(101);
            AppApi.AppApiResponse res = AbookApi.abookToAccount(accountBook, nextAbook, abookVersion);
            if ("SUCCESS".equals(res.resultCode)) {// 到账成功
                // Money is overwritten with the formatted amount actually paid, before the local
                // save.
                accountBook.setMoney(AppUtils.doble2Str2(accountBook.getPayMoney()));
                if (nextAbook != null)
                    nextAbook.setId(AppUtils.getStrByJson(res.content, "FeeId"));
                if (accountBook.getArrearBook() != null)
                    accountBook.getArrearBook().setId(AppUtils.getStrByJson(res.content, "ArrearBill_FeeId"));
                if (!AbookDao.toAccount(accountBook, nextAbook)) {
                    res.resultCode = "DbException";
                } else {
                    // The receipt path is remembered as "income" for type 0 and as "expend" for
                    // type 2; other types store nothing.
                    if (accountBook.getType() == 0)
                        Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "income");
                    else if (accountBook.getType() == 2)
                        Config.setLastReceiptPathName(accountBook.getReceiptPathName(), "expend");
                }
            }
            Message msg = baseHandler.obtainMessage(abookToAccount);
            msg.obj = res;
            baseHandler.sendMessage(msg);
        }).start();
    }

    /**
     * isNormalBill builds the clean bill from the current bill. Otherwise it uses the newest
     * unpaid bill, falls back to the last paid bill, and loads that bill's fee list. When neither
     * exists, an empty Bill is used.
     */
    public void createCleanBill(Boolean isNormalBill, int from) {
        // Avoids opening a second progress dialog when one is already shown.
        if (!isShowProcess())
            showProcessDialog(null);
        new Thread(() -> {
                    Bill lastBill;
                    if (isNormalBill) {
                        lastBill = bill;
                    } else {
                        lastBill = BillDao.getNewNotToAccountBill(customer.getId());
                        if (lastBill == null) {
                            lastBill = BillDao.getLastToAccountBillByCustomer(customer);
                        }
                        if (lastBill != null) {
                            lastBill.billFeeList = BillFeeDao.getListByBillId(lastBill.getId());
                        }
                    }
                    if (lastBill == null) {
                        lastBill = new Bill();
                    }
                    Bill temp = BillUtils.getCleanBill(house, customer, lastBill);
                    if (!isNormalBill) {
                        // Clean bills built from stored bills start with no surplus.
                        temp.setSurplus(0);
                    }
                    // The next bill's id is sent so the server can replace it. Locally, the next
                    // bill is deleted and the clean bill saved, and both steps must succeed or the
                    // result is "DbException".
                    AppApi.AppApiResponse res = BillApi.addBill(temp, nextBill.getId());
                    if ("SUCCESS".equals(res.resultCode)) {// 新建成功
                        BillApi.BillApiResult apiResult =
                                BillApi.parseBill(res.content.toString(), true);
                        temp.setId(apiResult.billId);
                        List<FeeTemplate> feeTemplateList = apiResult.feeTemplateList;
                        List<HouseBillTemplate> houseBillTemplateList = apiResult.houseBillTemplateList;
                        boolean isDeleteNext = BillDao.delete(nextBill.getId(), false);

                        if (!BillDao.save(temp, feeTemplateList, house, houseBillTemplateList) || !isDeleteNext)
                            res.resultCode = "DbException";
                        else if (temp.getBillType() == 2) {
                            cleanBill = temp;
                        }
                    }
                    Message msg = baseHandler.obtainMessage(newBill);
                    // from tells createBillSuccess which kind of bill was created.
                    msg.arg1 = from;
                    msg.obj = res;
                    baseHandler.sendMessage(msg);
                }
        ).start();
    }

    /**
     * Called from the handler with the from value of createCleanBill. A clean bill opens its
     * detail only when isUnRelet is false, and that relies on cleanBill having been set for type
     * 2.
     */
    public void createBillSuccess(int billType) {
        if (billType == NEW_CLEAN_BILL) {
            Tools.Toast_S("已生成清算账单");
            if (!isUnRelet)
                actionBillDetail(cleanBill.getId());
        } else
            checkRentIp();
    }

    /**
     * Shared listener for the expiry popup and the rent-increase popup.
     */
    BasePopViewCustom.ViewClickListener popViewClickListener = viewId -> {
        switch (viewId) {
            // "Not sure" keeps the lease running: the next bill becomes the rent-increase target
            // and the rent check runs.
            case R.id.tv_bill_not_sure:
                billExpireView.dismiss();
                isUnRelet = true;
                billFormRentIp = nextBill;
                checkRentIp();
                break;

            case R.id.tv_bill_unrelet:
                // Without a clean bill, one is created from the current bill. With one already
                // present, the next bill is deleted with isAccount false.
                if (cleanBill == null) {
                    isUnRelet = true;
                    createCleanBill(true, NEW_CLEAN_BILL);
                } else {
                    Tools.Toast_S("已生成清算账单");
                    delete(nextBill, false);
                }
                billExpireView.dismiss();
                break;

            case R.id.tv_bill_delete:
                deleteDialog(bill);
                break;

            case R.id.tv_bill_send_cancal:
                closePopView();
                break;

            case R.id.tv_rentip_close:
                closePopView();
                break;

            // All three rent buttons go through rentIP. The popup is dismissed at once, while the
            // request result arrives later through baseHandler.
            case R.id.tv_rentip_confirm:
            case R.id.tv_rentip_not:
            case R.id.tv_rentip_next:
                rentIP(viewId);
                if (billRentIpView != null)
                    billRentIpView.dismiss();
                break;
            case R.id.tv_bill_relet:
                actionRent();
                break;
        }
    };
    /**
     * Variant for BillBasePopView. The rent buttons return early so the window stays open until
     * the handler's closePopView; every other handled id closes it at the end.
     */
    BillBasePopView.ViewClickListener viewClickListener = viewId -> {
        switch (viewId) {
            case R.id.tv_bill_delete:
                deleteDialog(bill);
                break;
            case R.id.tv_bill_send_cancal:
                closePopView();
                break;

            case R.id.tv_rentip_close:
                closePopView();
                break;

            case R.id.tv_rentip_confirm:
            case R.id.tv_rentip_not:
            case R.id.tv_rentip_next:
                rentIP(viewId);
                return;
        }
        closePopView();
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * every message is handled on the main thread. Each message must carry an AppApiResponse in
     * obj.
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for every result, success or not.
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {// 成功
                switch (msg.what) {
                    case newBill:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillAdd");
                        createBillSuccess(msg.arg1);
                        break;
                    case delBill:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillDelete");
                        break;
                    case normalBillToAccount:
                    case cleanBillToAccount:
                    case billExpire:
                    case abookToAccount:
                        billToAccount(msg.what);
                        break;
                    case rentIp:
                        closePopView();
                        // arg1 holds the rent button id set in rentIP.
                        if (msg.arg1 == R.id.tv_rentip_confirm)
                            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillAdd");
                        Tools.Toast_S("已生成下期账单");
                        break;
                }
            } else {
                // Every non-SUCCESS result, including a local "DbException", ends up here.
                handleError(res);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and the shared state is left unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 到账账单
                case normalBillToAccount:
                    bill = (Bill) data.getSerializableExtra("bill");
                    // Category 2 bills never trigger the lease-expiry check.
                    if (bill.getBillCategory() == 2) {
                        billToAccountOp(normalBillToAccount);

                    } else {
                        if (TextUtils.isEmpty(customer.getLeaseTime()))
                            billToAccountOp(normalBillToAccount);
                        else {
                            // The lease counts as ending when the day after this bill's end date
                            // reaches or passes the lease time (compare >= 0). In that case, the
                            // bill is settled as billExpire, which shows the expiry popup.
                            String temp = CalendarUtils.addDay(bill.getRentENd(), 1);
                            if (CalendarUtils.compare(temp, customer.getLeaseTime()) >= 0) {
                                billToAccountOp(billExpire);
                            } else {
                                billToAccountOp(normalBillToAccount);
                            }
                        }
                    }
                    break;
                case cleanBillToAccount:
                    RoomCheckOutSureActivity.TenantEvaluation evaluation = (RoomCheckOutSureActivity.TenantEvaluation) data.getSerializableExtra("evaluation");
                    String receiptPathName = data.getStringExtra("receiptPathName");
                    // Checkout needs the current bill; without one, it stops with a failure toast.
                    if (bill == null) {
                        Tools.Toast_S(mContext, "退租失败");
                        return;
                    }
                    // The payment date and receipt path chosen on the checkout screen are copied
                    // onto the bill before settling.
                    bill.setToAccountDate(data.getStringExtra("currDate"));
                    bill.setReceiptPathName(receiptPathName);
                    billToAccountOp(cleanBillToAccount);
                    break;
                case abookToAccount:
                    // The returned copy replaces the stored account book, so the edits made on
                    // that screen are what gets settled.
                    accountBook = (AccountBook) data.getSerializableExtra("accountBook");
                    toAccountNewAbook();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While isFinish is false, back presses are swallowed.
        if (!isFinish)
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open popups before the activity goes away.
        closePopView();
    }
}
