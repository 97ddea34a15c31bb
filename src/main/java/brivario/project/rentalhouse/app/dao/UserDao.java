/*
 * Keeps the logged-in user's record and the user's collection accounts in the app database reached
 * through DataBaseHelper, and reads bank names, card prefixes and branches from a second database
 * reached through DataBaseHelper_OnlineBank. Every read catches DbException, prints it and returns
 * null for a single lookup or an empty list otherwise, so callers never get an exception. Every
 * write runs its steps in one SQLite transaction on the DbManager's database and returns false if
 * a step throws; the transaction then ends unmarked, so its earlier steps are rolled back.
 * Accounts are tied to houses only through HouseBankAccount rows holding a BankId and a HouseId.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;
import brivario.project.rentalhouse.app.entity.UserInfo;

/**
 * 用户信息及收款账户数据函数库
 */
public class UserDao {

    /**
     * 获取当前用户信息，表中只有登录用户一条记录
     */
    public static UserInfo getUser() {
        // Stays null when the table is empty or the query throws, so callers must check it.
        UserInfo userInfo = null;
        try {
            userInfo = DataBaseHelper.getDbUtils().findFirst(UserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 写入用户信息（登录时插入，之后更新）；表中始终只保留这一条
     */
    public static boolean update(UserInfo userInfo) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Deleting every row before the save is what keeps the table at one row; because both
            // run in one transaction, a failing save rolls the delete back and the old user row
            // survives.
            db.delete(UserInfo.class);
            db.save(userInfo);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both paths, including the early return false in the catch; when
            // setTransactionSuccessful was not reached, the transaction is rolled back here.
            database.endTransaction();
        }
        return true;
    }

    /**
     * 获取全部收款账户
     */
    public static List<BankAccount> getBanks() {
        // Starts as an empty list and is replaced only by a non-null result, so the return value
        // is never null.
        List<BankAccount> accounts = new ArrayList<>();
        try {
            List<BankAccount> list = DataBaseHelper.getDbUtils().selector(BankAccount.class)
                    .orderBy("sortNo").findAll();
            if (list != null) {
                accounts = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * 获取房源绑定的收款账户
     */
    public static List<BankAccount> getAccountByHid(String houseId) {
        List<BankAccount> accounts = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // Two steps: collect the BankId of each link row for the house, then load the accounts
            // whose bankid is in that set. Example: links to banks 3 and 7 give bankIds [3, 7],
            // and those two accounts come back ordered by sortNo.
            List<HouseBankAccount> links = db.selector(HouseBankAccount.class)
                    .where("HouseId", "=", houseId).findAll();
            // A house with no links returns the empty list without running the second query.
            if (links != null && links.size() > 0) {
                List<Integer> bankIds = new ArrayList<>();
                for (HouseBankAccount link : links) {
                    bankIds.add(link.getBankId());
                }
                List<BankAccount> list = db.selector(BankAccount.class)
                        .where("bankid", "in", bankIds).orderBy("sortNo").findAll();
                if (list != null) {
                    accounts = list;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * 新增收款账户及其绑定的房源
     */
    public static boolean addBankAccount(BankAccount bankAccount) {
        return saveBankAccount(bankAccount);
    }

    /**
     * 修改收款账户，绑定的房源整体替换
     */
    public static boolean updateBankAccount(BankAccount bankAccount) {
        return saveBankAccount(bankAccount);
    }

    /**
     * Add and update share this path: saveOrUpdate writes the account row, then all link rows for
     * its BankId are removed and one is inserted per house, so the house set is replaced, not
     * merged. Example: an account linked to houses A and B, saved with houses [B, C], ends with
     * links B and C.
     */
    private static boolean saveBankAccount(BankAccount bankAccount) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            db.saveOrUpdate(bankAccount);
            db.delete(HouseBankAccount.class, WhereBuilder.b("BankId", "=", bankAccount.getBankId()));
            List<House> houses = bankAccount.getHouses();
            // A null house list leaves the account with no links after the delete above.
            if (houses != null) {
                for (House house : houses) {
                    HouseBankAccount link = new HouseBankAccount();
                    link.setHouseId(house.getId());
                    link.setBankId(bankAccount.getBankId());
                    db.save(link);
                }
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 删除收款账户及其房源绑定
     */
    public static boolean delete(BankAccount bankAccount) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // The account row and its links go in one transaction, so a failure leaves both in
            // place.
            db.delete(BankAccount.class, WhereBuilder.b("bankid", "=", bankAccount.getBankId()));
            db.delete(HouseBankAccount.class, WhereBuilder.b("BankId", "=", bankAccount.getBankId()));
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 获取银行名称列表
     */
    public static List<BankCode> getBankName() {
        List<BankCode> banks = new ArrayList<>();
        try {
            List<BankCode> list = DataBaseHelper_OnlineBank.getDbUtils().selector(BankCode.class)
                    .orderBy("Id").findAll();
            if (list != null) {
                banks = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return banks;
    }

    /**
     * 根据卡号前缀（BIN）查银行，查不到时返回null，由调用方缩短前缀再查
     */
    public static BankCode getBankNameByBin(String bin) {
        BankCode bankCode = null;
        try {
            // Returns the first row whose Bin equals the given string exactly; no prefix matching
            // is done here.
            bankCode = DataBaseHelper_OnlineBank.getDbUtils().selector(BankCode.class)
                    .where("Bin", "=", bin).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bankCode;
    }

    /**
     * 查询某银行在所选城市的开户网点
     */
    public static List<AreaBankCode> getBranchBankCode(OnlineRentsArea area, String bankName) {
        List<AreaBankCode> branches = new ArrayList<>();
        try {
            // All three conditions are exact matches, with the city taken from area.getAreaName();
            // area is dereferenced, so it must not be null.
            List<AreaBankCode> list = DataBaseHelper_OnlineBank.getDbUtils().selector(AreaBankCode.class)
                    .where("BankName", "=", bankName)
                    .and("Province", "=", area.getProvinceName())
                    .and("City", "=", area.getAreaName())
                    .orderBy("BranchName").findAll();
            if (list != null) {
                branches = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return branches;
    }
}
