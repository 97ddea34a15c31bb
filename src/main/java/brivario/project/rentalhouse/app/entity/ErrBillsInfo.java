package brivario.project.rentalhouse.app.entity;

/**
 * Bill the server could not read the meters for.
 */
public class ErrBillsInfo {

    private String BillId;

    public String getBillId() {
        return BillId;
    }
}
