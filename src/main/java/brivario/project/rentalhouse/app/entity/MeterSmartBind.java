/*
 * Pairs a room id with a fee name for one smart meter. It has setters only, and MeterSmart holds
 * it through setMeterSmartBind.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * Fee a smart meter is read for.
 */
public class MeterSmartBind implements Serializable {

    private String roomId;
    private String feeTempName;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }
}
