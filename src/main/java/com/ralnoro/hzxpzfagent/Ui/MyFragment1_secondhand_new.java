/*
 * Web screen for adding a second-hand listing. bindview asks getUrl for the address, syncs or
 * clears WebView cookies, enables JavaScript and DOM storage, loads the page and drives a progress
 * bar until loading ends. getUrl is protected, so a subclass can show another page through the
 * same setup. onKeyDown sends Back into the WebView history first.
 */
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

public class MyFragment1_secondhand_new extends BaseActivity {

    private ProgressBar progressBar;
    private BridgeWebView web_myfragment1_detail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_secondhand_new);
        bindview();
    }

    // 新增二手房的网址；新闻等网页界面继承本界面，只换网址
    protected String getUrl() {
        String BuildingType = getIntent().getStringExtra("BuildingType");/*获取建筑类型*/
        String BuildingName = getIntent().getStringExtra("BuildingName");/*获取建筑名称*/
        // A missing extra is concatenated as the text "null"; for example, BuildingType "3" with
        // no BuildingName gives tid=3&name=null.
        return "http://app.example/mobile/#/secondadd?tid=" + BuildingType + "&name=" + BuildingName + "&uid=" + MainActivity.userid;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindview() {


        // getUrl runs inside super.onCreate, so an override cannot rely on anything a subclass
        // sets after calling super.onCreate.
        String url = getUrl();

        progressBar = findViewById(R.id.progressbar1);

        /****************************************同步WebView 的cookies-************************************************/
        if (!MainActivity.cookies.equals("")) {
            // The cookie step runs for the same url before loadUrl when a cookie string exists;
            // otherwise the WebView cache is cleared.
            MainActivity.setCookies(this, url, MainActivity.cookies);
        } else {
            MainActivity.clearWebViewCache(MyFragment1_secondhand_new.this);
        }
        /****************************************同步WebView 的cookies-end*************************************************/


        web_myfragment1_detail = findViewById(R.id.web_myfragment1_details);
        web_myfragment1_detail.getSettings().setJavaScriptEnabled(true);//支持javascript
        web_myfragment1_detail.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        web_myfragment1_detail.loadUrl(url);
        web_myfragment1_detail.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);
                // The bar is only ever hidden here and never shown again, so later in-page
                // navigations show no progress.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

    }


    /*******************点击退出键*******************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and falls through to the Activity only when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_myfragment1_detail.canGoBack()) {
            web_myfragment1_detail.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }
    /*******************点击退出键*******************************/

}
