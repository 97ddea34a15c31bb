/*
 * Stores each way of receiving money as an id and a name in T_ReceiptPath; unlike the other table
 * entities here, it extends no base class.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Way of receiving money (cash, bank, ...).
 */
@Table(name = "T_ReceiptPath")
public class ReceiptPath {

    /**
     * autoGen is false, so callers set receiptPathId with its setter before saving.
     */
    @Column(name = "ReceiptPathId", isId = true, autoGen = false)
    private int receiptPathId;
    @Column(name = "ReceiptPathName")
    private String receiptPathName;

    public int getReceiptPathId() {
        return receiptPathId;
    }

    public void setReceiptPathId(int receiptPathId) {
        this.receiptPathId = receiptPathId;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }
}
