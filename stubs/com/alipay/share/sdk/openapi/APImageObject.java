// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

import android.graphics.Bitmap;

/** A shared picture. */
public class APImageObject implements APMediaMessage.IMediaObject {
    private final Bitmap bitmap;

    public APImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
