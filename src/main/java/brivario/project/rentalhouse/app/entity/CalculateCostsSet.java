package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Setting of the fee calculation (a fee item and its value), synced from the server (module
 * CALCULATECOSTS) and posted back with a calculation.
 */
@Table(name = "T_CALCULATECOSTSSET")
public class CalculateCostsSet {

    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "ItemName")
    private String itemName;
    @Column(name = "ItemValue")
    private double itemValue;
}
