/*
 * Read-only quantity, total and per-unit price; inherits EntityBase selection state so a list can
 * mark the chosen step.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Price step for buying e-contracts.
 */
public class ElecContractPrice extends EntityBase {

    private int Quantity;
    private double Price;
    private double SinglePrice;

    public int getQuantity() {
        return Quantity;
    }

    public double getPrice() {
        return Price;
    }

    public double getSinglePrice() {
        return SinglePrice;
    }
}
