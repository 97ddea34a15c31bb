// Stand-in for the Alipay share SDK (a share service) as this app calls it: plain stand-in that answers as a cancelled request does.
package com.alipay.share.sdk.openapi;

/** What is shared: one media object. */
public class APMediaMessage {
    public IMediaObject mediaObject;

    /** Text, picture, ... */
    public interface IMediaObject {
    }
}
