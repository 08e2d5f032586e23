/*
 * Shows a remote page in a bridge-enabled web view and tracks its load progress. Before loading,
 * the shared cookie string from MainActivity is passed to setCookies for the page address when it
 * is non-empty; otherwise clearWebViewCache is called. A chrome client feeds the load percentage
 * to the progress bar, and a "getUser" bridge handler answers page calls with a fixed reply.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.ralnoro.hzxpzfagent.R;

public class MyFragment2_GongZuoTai extends Fragment {

    private ProgressBar progressBar;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment system adds the returned view to
        // the container itself.
        View view=inflater.inflate(R.layout.myfragment2_gongzuotai,container,false);
        bindview(view);
        return  view;
    }
    @SuppressLint("SetJavaScriptEnabled")
    private  void  bindview(View view){
        progressBar=view.findViewById(R.id.progressbar1);
        //将原本的cookie覆盖
        if(!MainActivity.cookies.equals("")){
            // The equals test needs MainActivity.cookies to be non-null; an empty string takes the
            // clearWebViewCache branch instead.
            MainActivity.setCookies(this.getContext(),"http://app.example/mobile/#/",MainActivity.cookies);
        }
        else{
            MainActivity.clearWebViewCache(this.getContext());
        }
        final   BridgeWebView webView=view.findViewById(R.id.web_myfragment1_details);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page's scripts and the bridge calls, and DOM storage lets
        // the page use local storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 启用默认的 JavaScriptInterface ,可以通过实现WebViewJavascriptBridge.WVJBHandler 接口直接处理js发送过来的消息
        webView.setDefaultHandler(new DefaultHandler());
        webView.loadUrl("http://app.example/mobile/#/");
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100, and nothing here shows it again, so
                // later loads in this view show no bar.
                if (newProgress>=100){
                    progressBar.setVisibility(View.GONE);
                }

            }
        });

        //与 js 交互，JS需要通过WebVIewJavascriptBridge 接口调用
        // 当js 调用 getUser 的时候直接调用如下的代码块：
        webView.registerHandler("getUser", (data, callBackFunction) -> {
            // The incoming data is only logged, and every call gets the same fixed reply string.
            Log.d("MyApplication2", "handler = submitFromWeb, data from web = "
                    + data);
            callBackFunction.onCallBack("submitFromWeb exe, response data 中文 from Java");
        });

    }
}
