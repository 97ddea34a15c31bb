package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Fee item chosen for a tenant or one of its bills; foreignId is the tenant or bill id.
 */
@Table(name = "T_CUSTOMERBILLCOSTITEM")
public class CustomerBillCostItem extends EntityIntegerBase {

    @Column(name = "foreignId")
    private String foreignId;
    @Column(name = "itemName")
    private String itemName;
    @Column(name = "itemValue")
    private double itemValue;

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public double getItemValue() {
        return itemValue;
    }
}
