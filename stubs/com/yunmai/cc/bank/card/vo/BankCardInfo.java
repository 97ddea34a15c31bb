// Stand-in for the Yunmai bank card OCR result: plain stand-in.
package com.yunmai.cc.bank.card.vo;

import java.io.Serializable;

/** A bank card scan result (extra "bankcardinfo"); the stand-in scanner never makes one. */
public class BankCardInfo implements Serializable {
    private String num;
    private String imgPath;
    private int[] numRect;

    public String getNum() {
        return num;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int[] getNumRect() {
        return numRect;
    }
}
