/*
 * Stand-in for com.github.lzyzsd:jsbridge (no registry serves it): a WebView that registers native handlers
 * by name, hands a page's message to its handler and the handler's answer back to the page, and calls the
 * page's handlers. The page side talks through the JavaScript interface "AndroidBridge":
 *   AndroidBridge.send(handlerName, data, callbackId)   -> the native handler; the answer comes back as
 *   WebViewJavascriptBridge._handleMessageFromNative({"responseId":callbackId,"responseData":answer})
 *   AndroidBridge.response(callbackId, data)           -> the answer to a native callHandler.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
        // Pages reach native code here through a JavaScript interface; the library instead has the
        // page load a URL of its own scheme, which its client intercepts.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String handlerName, final String data, final String callbackId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchFromPage(handlerName, data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String answer) {
                                if (callbackId != null && !callbackId.isEmpty()) {
                                    toPage(message("responseId", callbackId, "responseData", answer));
                                }
                            }
                        });
                    }
                });
            }

            @JavascriptInterface
            public void response(final String callbackId, final String data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CallBackFunction function = responseCallbacks.remove(callbackId);
                        if (function != null) {
                            function.onCallBack(data);
                        }
                    }
                });
            }
        }, "AndroidBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** A message from the page: to the handler registered under that name, else the default one. */
    public void dispatchFromPage(String handlerName, String data, CallBackFunction function) {
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        (handler != null ? handler : defaultHandler).handler(data, function);
    }

    /** Calls the page's handler {@code handlerName}; its answer goes to {@code function}. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        String callbackId = "";
        if (function != null) {
            callbackId = "native_cb_" + (++nextCallbackId);
            responseCallbacks.put(callbackId, function);
        }
        // Messages go to the page at once; the library holds those sent before its bridge script
        // is loaded and flushes them when the page finishes loading.
        toPage(message("handlerName", handlerName, "data", data, "callbackId", callbackId));
    }

    public void send(String data) {
        callHandler(null, data, null);
    }

    private static String message(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) {
                    json.put(keysAndValues[i], keysAndValues[i + 1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private void toPage(String json) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");");
    }
}
