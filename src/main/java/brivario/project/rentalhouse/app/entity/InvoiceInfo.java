/*
 * Invoice details of a purchase. Gson fills it with keys equal to the field names, and callers set
 * it through the setters. It implements Serializable, so it can be written with Java
 * serialization.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Invoice wanted with a purchase.
 */
public class InvoiceInfo implements Serializable {

    /**
     * Int flag of whether an invoice is wanted, kept as sent.
     */
    private int Invoice;
    /**
     * Int code as sent; there is no check against a set of values here.
     */
    private int InvoiceType;
    /**
     * Invoice title and tax number, both plain strings with no format check.
     */
    private String Letterhead;
    private String TaxNumber;
    /**
     * Recipient name and contact number for delivery.
     */
    private String Recipients;
    private String Contact;
    /**
     * Province, city and district are set-only here; no getter reads them, though Gson still
     * writes them when the object is serialised.
     */
    private String Province;
    private String City;
    private String District;
    /**
     * Street part of the delivery address, apart from the three region fields.
     */
    private String DeliveryAdd;

    public static InvoiceInfo objectFromData(String str) {
        // Throws Gson's JsonSyntaxException on malformed JSON; keys with other names are ignored.
        return new Gson().fromJson(str, InvoiceInfo.class);
    }

    public int getInvoice() {
        return Invoice;
    }

    public void setInvoice(int Invoice) {
        this.Invoice = Invoice;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int InvoiceType) {
        this.InvoiceType = InvoiceType;
    }

    public String getLetterhead() {
        return Letterhead;
    }

    public void setLetterhead(String Letterhead) {
        this.Letterhead = Letterhead;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    public void setTaxNumber(String TaxNumber) {
        this.TaxNumber = TaxNumber;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String Recipients) {
        this.Recipients = Recipients;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String Contact) {
        this.Contact = Contact;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setDistrict(String District) {
        this.District = District;
    }

    public String getDeliveryAdd() {
        return DeliveryAdd;
    }

    public void setDeliveryAdd(String DeliveryAdd) {
        this.DeliveryAdd = DeliveryAdd;
    }
}
