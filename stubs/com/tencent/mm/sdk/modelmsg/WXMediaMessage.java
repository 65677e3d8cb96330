/* Part of the WeChat SDK stand-in (see com.tencent.mm.sdk.openapi.WXAPIFactory): a message to share. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /**
     * There is no no-argument constructor here, unlike in the SDK.
     */
    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
