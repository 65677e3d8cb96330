/* Part of the jsbridge stand-in (see BridgeWebView): receives an answer. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
