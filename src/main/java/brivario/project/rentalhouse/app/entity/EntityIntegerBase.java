package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;

/**
 * Entities keyed by an int id that the database assigns on save.
 */
public class EntityIntegerBase extends EntityBase {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
