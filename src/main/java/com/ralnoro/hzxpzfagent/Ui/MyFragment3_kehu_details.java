/*
 * Shows a web page in a BridgeWebView whose URL carries the cid and pid int extras from the
 * starting Intent, after MainActivity's session cookie is set for that URL or, with no session,
 * the WebView cache is cleared. A progress bar follows the load and is hidden at 100. The page can
 * open the phone dialer through the "nextCall" bridge handler. Back walks the WebView history
 * before leaving the activity.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

public class MyFragment3_kehu_details extends BaseActivity {
    private BridgeWebView web_myfragment1_detail;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment3_kehu_details);
        bindview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindview() {
        // Missing extras become 0, so cid 12 with no pid gives "cid=12&pid=0". Both values sit
        // after the "#", so the page's script reads them rather than the server.
        String URL = "http://agent.example/mobile/#/user_der?" +
                "cid=" + this.getIntent().getIntExtra("cid", 0) +
                "&pid=" + this.getIntent().getIntExtra("pid", 0);
        progressBar = findViewById(R.id.progressbar1);
        // setCookies is called with the final URL before loadUrl, so it runs ahead of the first
        // request. An empty cookie string means there is no session, and cached web data is wiped
        // instead.
        if (!MainActivity.cookies.equals("")) {
            MainActivity.setCookies(MyFragment3_kehu_details.this, URL, MainActivity.cookies);
        } else {
            MainActivity.clearWebViewCache(MyFragment3_kehu_details.this);
        }
        web_myfragment1_detail = findViewById(R.id.web_myfragment1_details);
        // The target is a hash-routed script page, so it needs JavaScript; DOM storage gives it
        // localStorage and sessionStorage.
        web_myfragment1_detail.getSettings().setJavaScriptEnabled(true);
        web_myfragment1_detail.getSettings().setDomStorageEnabled(true);
        web_myfragment1_detail.loadUrl(URL);
        web_myfragment1_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Once hidden, the bar is never shown again, so later navigation inside the
                // WebView shows no progress.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // The page asks the app to open the dialer with the given number
        web_myfragment1_detail.registerHandler("nextCall", (data, function) -> {
            // The bridge data goes unchanged after "tel:". ACTION_DIAL only fills in the dialer,
            // and the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + data));
            startActivity(intent);
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back with page history is consumed here; any other key, or Back on the first page,
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_myfragment1_detail.canGoBack()) {  //表示按返回键 时的操作
            web_myfragment1_detail.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
