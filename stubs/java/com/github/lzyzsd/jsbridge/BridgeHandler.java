package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JS bridge library's BridgeHandler, which no registry here serves: what the app
 * runs when the page calls a handler by name; it answers the page through the function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
