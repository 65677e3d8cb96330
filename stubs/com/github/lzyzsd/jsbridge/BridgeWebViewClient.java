/* Part of the jsbridge stand-in (see BridgeWebView): the client a BridgeWebView starts with; screens may extend it. */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Unlike the library's client, this one loads no bridge script when a page finishes, so pages must
 * bring their own.
 */
public class BridgeWebViewClient extends WebViewClient {
    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
