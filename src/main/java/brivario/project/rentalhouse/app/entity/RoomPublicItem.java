/*
 * Maps a row of table T_RoomPublicItem holding one equipment name in a shared list; unlike
 * RoomItem it has no value, order or room link.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Public equipment item offered for rooms.
 */
@Table(name = "T_RoomPublicItem")
public class RoomPublicItem extends EntityIntegerBase {

    @Column(name = "ItemName")
    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
