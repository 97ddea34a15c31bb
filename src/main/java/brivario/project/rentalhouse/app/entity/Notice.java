/*
 * A notice row in the local T_NOTICE table holding title, content, send time and an order number,
 * all written through setters only. noticeCustomerList has no @Column, so recipients stay in
 * memory and are not stored in this table.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Notice sent to tenants.
 */
@Table(name = "T_NOTICE")
public class Notice extends EntityStrBase {

    public List<NoticeCustomer> noticeCustomerList;

    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "sendTime")
    private String sendTime;
    /**
     * A long stored as given; nothing here sorts by it or keeps it unique.
     */
    @Column(name = "orderNum")
    private long orderNum;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
