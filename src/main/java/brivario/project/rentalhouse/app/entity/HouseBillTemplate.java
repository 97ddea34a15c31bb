/*
 * Stored link that says a house uses a fee template, one row per pair under a database-assigned
 * id.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Fee template used by a house.
 */
@Table(name = "T_HOUSEBILLTEMPLATE")
public class HouseBillTemplate extends EntityIntegerBase {

    @Column(name = "HouseId")
    private String houseId;
    /**
     * Holds the FeeTemplate's feeTempId, which is that table's key, so the template can be loaded
     * by it.
     */
    @Column(name = "FeeTempId")
    private int feeTempId;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public int getFeeTempId() {
        return feeTempId;
    }

    public void setFeeTempId(int feeTempId) {
        this.feeTempId = feeTempId;
    }
}
