/* Part of the WeChat SDK stand-in (see com.tencent.mm.sdk.openapi.WXAPIFactory): a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
