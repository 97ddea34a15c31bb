/*
 * Maps a WeChat notice template to table T_WECHATNOTICE: a title plus the first, remark and
 * inscribe texts. Its field rows are held in memory in weChatNoticeDetails and are matched in the
 * database by weChatNoticeId.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * WeChat notice template.
 */
@Table(name = "T_WECHATNOTICE")
public class WeChatNotice implements Serializable {

    public List<WeChatNoticeDetail> weChatNoticeDetails;

    /**
     * The key comes with the data, not from the database.
     */
    @Column(name = "WeChatNoticeId", isId = true, autoGen = false)
    private int weChatNoticeId;
    @Column(name = "Title")
    private String title;
    @Column(name = "First")
    private String first;
    @Column(name = "Remark")
    private String remark;
    @Column(name = "Inscribe")
    private String inscribe;

    public int getWeChatNoticeId() {
        return weChatNoticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInscribe() {
        return inscribe;
    }

    public void setInscribe(String inscribe) {
        this.inscribe = inscribe;
    }
}
