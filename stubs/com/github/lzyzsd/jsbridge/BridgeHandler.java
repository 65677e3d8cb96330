/* Part of the jsbridge stand-in (see BridgeWebView): a native handler that a page calls by name. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
