// Stand-in for the Yunmai ID card OCR engine (a device/engine): plain stand-in.
package com.yunmai.android.engine;

import android.content.Context;

import com.yunmai.android.vo.IDCard;

/** Recognises nothing: every result has status 9 (engine not started), never 1. */
public class OcrEngine {
    public IDCard recognize(Context context, byte[] data, String headImgPath, String cardImgPath) {
        return new IDCard();
    }

    public IDCard recognize(Context context, String imgPath, String headImgPath, String cardImgPath) {
        return new IDCard();
    }
}
