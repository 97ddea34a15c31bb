/*
 * Holds one signer card of the e-contract account as plain fields with getters and setters; unlike
 * ElecContract it does not implement Serializable.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Signer card of the e-contract account: the person, or the company and its agent.
 */
public class ElecContact {

    /**
     * contactType is a bare int that this class never checks; the singUrl value can be set but not
     * read back here.
     */
    private int contactType;
    private String contactName;
    private String contactCode;
    private String contactPhone;
    private String singUrl;

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactCode() {
        return contactCode;
    }

    public void setContactCode(String contactCode) {
        this.contactCode = contactCode;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setSingUrl(String singUrl) {
        this.singUrl = singUrl;
    }
}
