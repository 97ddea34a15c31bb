package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Picture of a room, tenant or owner; foreignId is the id of what it shows.
 */
@Table(name = "T_PICTURE")
public class Picture extends EntityStrBase {

    /**
     * Not stored; 0 once uploaded, and the upload progress in percent.
     */
    public int upLoadStatus;
    public int progress;

    @Column(name = "foreignId")
    private String foreignId;
    @Column(name = "path")
    private String path;
    @Column(name = "wxutUrl")
    private String wxutUrl;
    @Column(name = "SortNo")
    private int sortNo;
    @Column(name = "orderNum")
    private long orderNum;

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getWxutUrl() {
        return wxutUrl;
    }

    public void setWxutUrl(String wxutUrl) {
        this.wxutUrl = wxutUrl;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
