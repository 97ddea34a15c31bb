/*
 * Maps a row of table T_WECHATNOTICEDETAIL: one field of the template whose key equals the
 * WeChatNoticeId column.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Field of a WeChat notice template; type says how it is filled in.
 */
@Table(name = "T_WECHATNOTICEDETAIL")
public class WeChatNoticeDetail extends EntityIntegerBase {

    @Column(name = "WeChatNoticeId")
    private int weChatNoticeId;
    @Column(name = "ViewName")
    private String viewName;
    @Column(name = "Type")
    private int type;
    /**
     * Only data has a setter, so the filled-in value is the one part of a field that changes after
     * loading.
     */
    @Column(name = "Data")
    private String data;

    public String getViewName() {
        return viewName;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
