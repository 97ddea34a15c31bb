/*
 * Stored highlight name that can be offered for a room listing, keyed by an id the database
 * assigns.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Highlight option of a room listing.
 */
@Table(name = "T_HighLights")
public class HighLights extends EntityIntegerBase {

    /**
     * The only column besides the inherited id.
     */
    @Column(name = "HighLightName")
    private String highLightName;

    public String getHighLightName() {
        return highLightName;
    }

    public void setHighLightName(String highLightName) {
        this.highLightName = highLightName;
    }
}
