/*
 * Read-only record of an e-contract trade, keyed by ContractTradeId; with no setters or
 * constructor its fields are filled only by reflection, and Serializable lets it travel whole in
 * an Intent extra.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * One e-contract purchase or use.
 */
public class ElecContractRecord implements Serializable {

    private int ContractTradeId;
    private int Type;
    private String Name;
    private String Description;
    private int Amount;
    private String PayDateTime;

    public int getContractTradeId() {
        return ContractTradeId;
    }

    public int getType() {
        return Type;
    }

    public String getName() {
        return Name;
    }

    public String getDescription() {
        return Description;
    }

    public int getAmount() {
        return Amount;
    }

    public String getPayDateTime() {
        return PayDateTime;
    }
}
