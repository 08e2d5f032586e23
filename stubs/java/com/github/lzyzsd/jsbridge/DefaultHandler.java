package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JS bridge library's DefaultHandler, which no registry here serves: takes page
 * calls to names that have no handler and answers that nothing handled them.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack("unhandled");
    }
}
