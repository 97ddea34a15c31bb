/*
 * Stored row of a facility name. A row with a house id belongs to that house, and a row without
 * one is an option that can be offered.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Facility of a house; rows with no house id are the offered options.
 */
@Table(name = "T_Facilities")
public class Facilities extends EntityIntegerBase {

    @Column(name = "FacilitiesName")
    private String facilitiesName;
    /**
     * Null marks an offered option rather than a facility of a house.
     */
    @Column(name = "HouseId")
    private String houseId;

    public String getFacilitiesName() {
        return facilitiesName;
    }

    public void setFacilitiesName(String facilitiesName) {
        this.facilitiesName = facilitiesName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }
}
