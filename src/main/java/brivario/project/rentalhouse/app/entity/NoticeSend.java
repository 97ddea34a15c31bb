/*
 * A sent notice stored in T_NOTICESEND with its id, Title, First, Remark, Inscribe, target group
 * name and send time, all read-only. noticeSendDetails and noticeSendTenants have no @Column. They
 * hold in memory the detail and tenant rows that point back through their own NoticeSendId column.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * WeChat notice sent to a tenant group.
 */
@Table(name = "T_NOTICESEND")
public class NoticeSend {

    public List<NoticeSendDetail> noticeSendDetails;
    public List<NoticeSendTenant> noticeSendTenants;

    /**
     * Primary key with no database generation. NoticeSendDetail and NoticeSendTenant rows match it
     * through their NoticeSendId.
     */
    @Column(name = "NoticeSendId", isId = true, autoGen = false)
    private int noticeSendId;
    @Column(name = "Title")
    private String title;
    @Column(name = "First")
    private String first;
    @Column(name = "Remark")
    private String remark;
    @Column(name = "Inscribe")
    private String inscribe;
    @Column(name = "TenantGroupName")
    private String tenantGroupName;
    @Column(name = "sendTime")
    private String sendTime;

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public String getTitle() {
        return title;
    }

    public String getFirst() {
        return first;
    }

    public String getRemark() {
        return remark;
    }

    public String getInscribe() {
        return inscribe;
    }

    public String getTenantGroupName() {
        return tenantGroupName;
    }

    public String getSendTime() {
        return sendTime;
    }
}
