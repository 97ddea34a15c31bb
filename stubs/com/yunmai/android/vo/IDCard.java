// Stand-in for the Yunmai ID card OCR result: plain stand-in.
package com.yunmai.android.vo;

/**
 * An OCR result; status 1 would mean recognised. The stand-in engine answers 9 (the engine could
 * not start), as there is no engine.
 */
public class IDCard {
    private int recogStatus = 9;
    private String cardNo;
    private String name;
    private String authority;

    public int getRecogStatus() {
        return recogStatus;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getName() {
        return name;
    }

    public String getAuthority() {
        return authority;
    }
}
