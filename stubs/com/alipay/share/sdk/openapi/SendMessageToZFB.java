// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

/** The share request. */
public class SendMessageToZFB {
    public static class Req extends BaseReq {
        public APMediaMessage message;
        public String transaction;
    }
}
