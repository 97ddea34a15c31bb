/*
 * Maps a row of table T_SUBUSERSOPERATION that grants one operation in one module to the
 * sub-account whose SubUsers key equals subUserId; the class offers getters only.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Operation a sub-account may do in a module.
 */
@Table(name = "T_SUBUSERSOPERATION")
public class SubUsersOperation extends EntityIntegerBase {

    @Column(name = "SubUserId")
    private int subUserId;
    @Column(name = "Module")
    private String module;
    @Column(name = "Operation")
    private String operation;

    public String getModule() {
        return module;
    }

    public String getOperation() {
        return operation;
    }
}
