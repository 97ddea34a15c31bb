/*
 * Holds one area row of the OnlineRentsArea table, keyed by its code and linked upward through
 * ParentCode. provinceName and parent are plain fields, not columns, which a caller fills through
 * setters after loading.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Area of the online-bank database; ParentCode -1 is a province.
 */
@Table(name = "OnlineRentsArea")
public class OnlineRentsArea implements Serializable {

    /**
     * The code is the primary key and autoGen is false, so xUtils does not assign it and a row
     * needs its code before it is saved.
     */
    @Column(name = "AreaCode", isId = true, autoGen = false)
    private String areaCode;
    @Column(name = "ParentCode")
    private String parentCode;
    @Column(name = "AreaName")
    private String areaName;
    private String provinceName;
    private OnlineRentsArea parent;

    public String getAreaCode() {
        return areaCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setParent(OnlineRentsArea parent) {
        this.parent = parent;
    }
}
