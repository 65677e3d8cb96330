/* Part of the jsbridge stand-in (see BridgeWebView): the handler for messages with no registered name: it takes them and answers nothing. */
package com.github.lzyzsd.jsbridge;

/**
 * The library's DefaultHandler calls back with a fixed reply; this one never calls function.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
