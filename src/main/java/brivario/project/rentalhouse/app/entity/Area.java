/*
 * Maps one row of T_Area through xUtils annotations: areaCode is the primary key and is not
 * generated, so rows keep the codes they were stored with, and parentCode holds the code of the
 * parent area.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Province, city or district of the area picker; ParentCode -1 is a province.
 */
@Table(name = "T_Area")
public class Area implements Serializable {

    @Column(name = "AreaCode", isId = true, autoGen = false)
    private int areaCode;
    @Column(name = "AreaName")
    private String areaName;
    @Column(name = "ParentCode")
    private int parentCode;
    private String province;
    private String city;
    private String district;

    public int getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getParentCode() {
        return parentCode;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /** The picker's own "海外" entry is the one area without a code. */
    public boolean isForeign() {
        // areaCode has no setter here, so an Area made in code rather than read from the table
        // keeps the int default 0 and counts as foreign.
        return areaCode == 0;
    }
}
