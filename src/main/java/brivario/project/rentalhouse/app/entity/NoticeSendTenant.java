/*
 * One recipient of a sent notice, stored in T_NOTICESENDTENANT and tied to its NoticeSend by
 * noticeSendId, with tenant, house and room names. Only status can be changed.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Tenant a WeChat notice was sent to (status 1 sent).
 */
@Table(name = "T_NOTICESENDTENANT")
public class NoticeSendTenant extends EntityIntegerBase {

    @Column(name = "NoticeSendId")
    private int noticeSendId;
    @Column(name = "TenantId")
    private String tenantId;
    @Column(name = "TenantName")
    private String tenantName;
    @Column(name = "HouseName")
    private String houseName;
    @Column(name = "RoomName")
    private String roomName;
    /**
     * Any int is stored, because setStatus has no check; only 1 has a stated meaning.
     */
    @Column(name = "Status")
    private int status;

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
