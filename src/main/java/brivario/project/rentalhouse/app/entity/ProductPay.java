/*
 * Collects the buyer's choices for a shop order through setters: pay path, gold, quantity, and the
 * recipient, contact and delivery address, which also have getters. Being Serializable, it can be
 * passed on whole, for example as an Intent extra.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * Order of shop products.
 */
public class ProductPay implements Serializable {

    private int payPath;
    private int gold;
    private int buyAmount;
    private String productRecipients;
    private String productContact;
    private String productDeliveryAdd;

    public void setPayPath(int payPath) {
        this.payPath = payPath;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public String getProductRecipients() {
        return productRecipients;
    }

    public void setProductRecipients(String productRecipients) {
        this.productRecipients = productRecipients;
    }

    public String getProductContact() {
        return productContact;
    }

    public void setProductContact(String productContact) {
        this.productContact = productContact;
    }

    public String getProductDeliveryAdd() {
        return productDeliveryAdd;
    }

    public void setProductDeliveryAdd(String productDeliveryAdd) {
        this.productDeliveryAdd = productDeliveryAdd;
    }
}
