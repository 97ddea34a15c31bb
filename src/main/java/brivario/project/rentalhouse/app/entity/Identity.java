/*
 * Stored ID card of a tenant or a housemate, keyed by an int the caller sets. It also serves as a
 * type-5 list row, with an optional Customer attached for display. getNewIdentity overwrites the
 * person's data from another card while keeping this row's keys and role.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * ID card of a tenant or a housemate (contact 1: the tenant who signs).
 */
@Table(name = "T_IDENTITY")
public class Identity extends EntityBase implements MultiItemEntity {

    /**
     * No Column annotation, so it is not stored and is null after a load until set.
     */
    public Customer customer;

    /**
     * Declares its own key rather than extending EntityIntegerBase; autoGen is false, so the id
     * must be set before saving, and equal ids name the same row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    /**
     * String id of the tenant this card belongs to; several cards can share one tenant.
     */
    @Column(name = "TenantId")
    private String tenantId;
    @Column(name = "name")
    private String name;
    @Column(name = "tel")
    private String tel;
    @Column(name = "identityCode")
    private String identityCode;
    /**
     * 1 marks the tenant who signs, per the class comment; it is kept across getNewIdentity.
     */
    @Column(name = "contact")
    private int contact;
    @Column(name = "FrontImgUrl")
    private String frontImgUrl;
    @Column(name = "BehindImgUrl")
    private String behindImgUrl;
    /**
     * Gender, nation, birthday and address have setters but no getters; only getNewIdentity reads
     * them back.
     */
    @Column(name = "gender")
    private int gender;
    @Column(name = "nation")
    private String nation;
    /**
     * The field and column are spelled brithDay.
     */
    @Column(name = "brithDay")
    private String brithDay;
    @Column(name = "address")
    private String address;
    /**
     * No annotation, so it is not stored and reads false after a load.
     */
    private boolean his;

    public void setId(int id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public int getContact() {
        return contact;
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    public String getFrontImgUrl() {
        return frontImgUrl;
    }

    public void setFrontImgUrl(String frontImgUrl) {
        this.frontImgUrl = frontImgUrl;
    }

    public String getBehindImgUrl() {
        return behindImgUrl;
    }

    public void setBehindImgUrl(String behindImgUrl) {
        this.behindImgUrl = behindImgUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBrithDay(String brithDay) {
        this.brithDay = brithDay;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isHis() {
        return his;
    }

    public void setHis(boolean his) {
        this.his = his;
    }

    /**
     * Takes over the person's data of identity (name, phone, card and its images), keeping this
     * row's id, tenant and contact flag.
     */
    public void getNewIdentity(Identity identity) {
        // Copies nine fields; id, tenantId, contact, customer and his are left as they were, so
        // the row keeps its place and role. If identity is null, this line throws
        // NullPointerException.
        name = identity.name;
        tel = identity.tel;
        identityCode = identity.identityCode;
        frontImgUrl = identity.frontImgUrl;
        behindImgUrl = identity.behindImgUrl;
        gender = identity.gender;
        nation = identity.nation;
        brithDay = identity.brithDay;
        address = identity.address;
    }

    @Override
    public int getItemType() {
        // Fixed view type for the multi-item adapter.
        return 5;
    }
}
