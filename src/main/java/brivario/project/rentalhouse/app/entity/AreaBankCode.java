/*
 * Maps a row of the AreaBankCode table for reading only: there are no setters, so values come from
 * queries such as UserDao.getBranchBankCode, which matches BankName, Province and City exactly and
 * sorts by BranchName.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Bank branch of the online-bank database.
 */
@Table(name = "AreaBankCode")
public class AreaBankCode implements Serializable {

    /**
     * Primary key of the row; no getter exposes it.
     */
    @Column(name = "Id", isId = true)
    private int id;
    @Column(name = "BankName")
    private String bankName;
    @Column(name = "BranchName")
    private String branchName;
    @Column(name = "BranchBankCode")
    private String branchBankCode;
    @Column(name = "Province")
    private String province;
    @Column(name = "City")
    private String city;

    public String getBankName() {
        return bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchBankCode() {
        return branchBankCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
