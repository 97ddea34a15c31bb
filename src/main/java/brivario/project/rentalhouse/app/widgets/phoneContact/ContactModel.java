package brivario.project.rentalhouse.app.widgets.phoneContact;

/**
 * One phone contact: name, number and the letter it is filed under in the list ("A".."Z" or
 * "#").
 */
public class ContactModel {

    private String contactName;
    private String phoneNumber;
    private String sortLetters;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
