package brivario.project.rentalhouse.app.entity;

/**
 * Price of one fee to change on the meter price screen.
 */
public class MeterPrice extends EntityBase {

    public String roomName;
    public double oldPrice;
    public double newPrice;
    public boolean isChecked;
    public boolean isChange;
}
