/*
 * Plain value holder with no table and no setters, so its fields are filled only by code that
 * writes fields directly, such as a JSON parser.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Let or vacant period of a room in the vacancy report.
 */
public class RoomIdleDetail {

    private String tenantId;
    private String tenantName;
    private String beginDate;
    private String endDate;
    /**
     * days is text; parse it before any arithmetic.
     */
    private String days;

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDays() {
        return days;
    }
}
