package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.R;

// 新闻网页；设置、新建客户两个网页界面继承它，只换网址
public class MyFragment4_news extends BaseActivity {

    private ProgressBar progressBar;
    private BridgeWebView web_myfragment1_detail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_secondhand_new);
        bindview();
    }

    protected String getUrl() {
        return "http://agent.example/mobile/#/news";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindview() {
        String url = getUrl();
        progressBar = findViewById(R.id.progressbar1);
        if (!MainActivity.cookies.equals("")) {
            MainActivity.setCookies(this, url, MainActivity.cookies);
        } else {
            MainActivity.clearWebViewCache(this);
        }
        web_myfragment1_detail = findViewById(R.id.web_myfragment1_details);
        web_myfragment1_detail.getSettings().setJavaScriptEnabled(true);
        web_myfragment1_detail.getSettings().setDomStorageEnabled(true);
        web_myfragment1_detail.loadUrl(url);
        web_myfragment1_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && web_myfragment1_detail.canGoBack()) {
            web_myfragment1_detail.goBack();   //后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
