/*
 * Stored link between a house, by its String id, and a bank account, by its int id. Each pair gets
 * its own database-assigned row.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Link of a house to a receiving bank account.
 */
@Table(name = "T_HouseBankAccount")
public class HouseBankAccount extends EntityIntegerBase {

    @Column(name = "HouseId")
    private String houseId;
    /**
     * Int id of the account; a house linked to two accounts has two rows.
     */
    @Column(name = "BankId")
    private int bankId;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }
}
