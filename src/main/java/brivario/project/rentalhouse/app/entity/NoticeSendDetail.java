/*
 * One named field of a sent notice, stored in T_NOTICESENDDETAIL and tied to its NoticeSend by
 * noticeSendId. It is read-only here.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Field of a sent WeChat notice.
 */
@Table(name = "T_NOTICESENDDETAIL")
public class NoticeSendDetail extends EntityIntegerBase {

    @Column(name = "NoticeSendId")
    private int noticeSendId;
    @Column(name = "ViewName")
    private String viewName;
    /**
     * Kept as text, whatever the field holds.
     */
    @Column(name = "Data")
    private String data;

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public String getViewName() {
        return viewName;
    }

    public String getData() {
        return data;
    }
}
