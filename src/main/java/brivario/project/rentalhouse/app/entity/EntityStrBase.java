package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;

/**
 * Entities keyed by a String id (a UUID made locally or an id given by the server).
 */
public class EntityStrBase extends EntityBase {

    @Column(name = "id", isId = true, autoGen = false)
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
