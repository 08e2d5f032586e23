package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JS bridge library's CallBackFunction, which no registry here serves: a
 * handler's answer to the page call it is handling.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
