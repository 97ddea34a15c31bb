/*
 * Maps a row of table T_Require that holds one requirement option by name; RoomRequire rows carry
 * the same requireName column together with the roomId it was picked for.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Tenant requirement option of a room listing.
 */
@Table(name = "T_Require")
public class Require extends EntityIntegerBase {

    @Column(name = "RequireName")
    private String requireName;

    public String getRequireName() {
        return requireName;
    }

    public void setRequireName(String requireName) {
        this.requireName = requireName;
    }
}
