package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Bank of the online-bank database, with the card-number prefix that identifies it.
 */
@Table(name = "BankCode")
public class BankCode implements Serializable {

    @Column(name = "Id", isId = true)
    private int id;
    @Column(name = "BankName")
    private String bankName;
    @Column(name = "Bin")
    private String bin;

    public String getBankName() {
        return bankName;
    }

    public String getBin() {
        return bin;
    }
}
