package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JS bridge library's BridgeWebView, which no registry here serves. Written from
 * the app's web screens: a WebView (JavaScript on) that keeps the app's handlers by name and gives
 * the page one JavaScript object, WebViewJavascriptBridge, whose callHandler(name, data, callbackId)
 * runs the handler of that name (or the default handler) on the UI thread. A handler's answer goes
 * back to the page as a call of its function bridgeCallback(callbackId, answer).
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler uiThread = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Called by the page, on a thread of the WebView's; callbackId null means no answer is wanted. */
    @JavascriptInterface
    public void callHandler(String name, String data, String callbackId) {
        uiThread.post(() -> {
            BridgeHandler handler = handlers.get(name);
            (handler != null ? handler : defaultHandler).handler(data, answer -> {
                if (callbackId != null) {
                    uiThread.post(() -> evaluateJavascript("window.bridgeCallback && bridgeCallback("
                            + JSONObject.quote(callbackId) + ", " + JSONObject.quote(answer) + ")", null));
                }
            });
        });
    }
}
