/*
 * One entry of the gold log, parsed by Gson with keys matching the field names, and read only
 * through getters.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * One change of the gold balance.
 */
public class GoldLog implements Serializable {

    private double Amount;
    /**
     * Int code from the server, kept as sent.
     */
    private int Path;
    private String Description;
    private int SourceId;
    private String CreateTime;
    /**
     * Free-form key and value pairs from the server; null when the entry has none.
     */
    private Map<String, String> Detail;

    public double getAmount() {
        return Amount;
    }

    public int getPath() {
        return Path;
    }

    public String getDescription() {
        return Description;
    }

    public int getSourceId() {
        return SourceId;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public Map<String, String> getDetail() {
        return Detail;
    }
}
