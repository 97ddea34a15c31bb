/*
 * Holds a contact's name with its old and new number, plus a contact id that the four-argument
 * constructor or setContactId supplies.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Phone contact whose number is to change.
 */
public class PhoneModel {

    private long contactId;
    private String name;
    private String oldNumber;
    private String newNumber;

    public PhoneModel(String name, String oldNumber, String newNumber) {
        this.name = name;
        this.oldNumber = oldNumber;
        this.newNumber = newNumber;
    }

    /**
     * Chains to the three-argument constructor; when that one is used alone, contactId keeps its
     * default of 0.
     */
    public PhoneModel(long contactId, String name, String oldNumber, String newNumber) {
        this(name, oldNumber, newNumber);
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public String getOldNumber() {
        return oldNumber;
    }

    public String getNewNumber() {
        return newNumber;
    }
}
