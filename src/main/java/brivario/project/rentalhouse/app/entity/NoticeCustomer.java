/*
 * Links a notice to one recipient in T_NOTICECUSTOMER: notice id, customer id, tenant id, read
 * time and a status code, all written through setters. The customer field has no @Column, so the
 * full Customer object is kept only in memory.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Tenant a notice went to, and whether it was read.
 */
@Table(name = "T_NOTICECUSTOMER")
public class NoticeCustomer extends EntityStrBase {

    public Customer customer;

    @Column(name = "noticeId")
    private String noticeId;
    @Column(name = "customerId")
    private String customerId;
    @Column(name = "TenantId")
    private String tenantId;
    /**
     * A string that nothing here ties to status, so both have to be set when a read is recorded.
     */
    @Column(name = "readTime")
    private String readTime;
    @Column(name = "Status")
    private int status;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
