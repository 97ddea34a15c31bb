package brivario.project.rentalhouse.app.entity;

/**
 * Income/expense reason of the account book; Gson fills it from the server list by these field names.
 */
public class AbookReason {

    private int ReasonId;
    private String ReasonName;

    public int getReasonId() {
        return ReasonId;
    }

    public void setReasonId(int ReasonId) {
        this.ReasonId = ReasonId;
    }

    public String getReasonName() {
        return ReasonName;
    }

    public void setReasonName(String ReasonName) {
        this.ReasonName = ReasonName;
    }
}
