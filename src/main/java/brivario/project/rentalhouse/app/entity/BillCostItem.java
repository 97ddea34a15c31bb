package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Fee item offered when a bill is made (water, power, ...).
 */
@Table(name = "T_BILLCOSTITEM")
public class BillCostItem extends EntityIntegerBase {

    @Column(name = "itemName")
    private String itemName;
    @Column(name = "itemType")
    private int itemType;
    @Column(name = "orderNum")
    private long orderNum;
}
