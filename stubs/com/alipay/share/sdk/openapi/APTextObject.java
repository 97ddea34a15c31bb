// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

/** Shared text. */
public class APTextObject implements APMediaMessage.IMediaObject {
    public String text;
}
