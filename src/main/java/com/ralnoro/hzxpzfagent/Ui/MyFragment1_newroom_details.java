/*
 * Shows one new-home listing as a web page inside a JS-bridge WebView and answers the page's calls
 * back into the app. bindview builds the page URL from the listing id sent by the list screen and
 * the stored login id, syncs or clears WebView cookies depending on whether login cookies exist,
 * and registers three bridge handlers for favourite, dial and report. The favourite handler runs
 * the blocking PostQuest on a worker thread and reports 1 or 0 to the page on the UI thread. A
 * share button posts the page URL with the passed title, remark and picture to WeChat, and
 * onActivityResult forwards results to the sharing SDK.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * webview详情
 */
public class MyFragment1_newroom_details extends BaseActivity {
    private BridgeWebView web_myfragment1_detail;
    private ProgressBar progressBar;
    private ImageView img_newroom_detail_fenx;//分享主页
    private String Title = "";
    private String Remark = "";
    private String pic = "";
    /**
     * Request body reused by every favourite request; PostQuest overwrites both of its keys each
     * time.
     */
    private Map<String, Object> mapCollection = new HashMap<>(2);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myfragment1_newroom_details);

        //bindviews
        bindview();
    }

    /**
     * bindviews
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindview() {

        // -1 when no login id is stored; it is still sent in the URL as Uid.
        int uid = getSharedPreferences("login", MODE_PRIVATE).getInt("loginId", -1);//获取登录的用户id

        int Bid = getIntent().getIntExtra("newroom_id", 0);//获取详细的房源id

        Title = getIntent().getStringExtra("Title");//获取分享的标题
        Remark = getIntent().getStringExtra("Remark");//获取分享的描述
        pic = getIntent().getStringExtra("pic");

        // Example: listing 12 and no stored login give a URL ending in ?Bid=12&Uid=-1.
        String url = "http://houses.example/mobile/#/newhouse_details?"
                + "Bid="
                + Bid
                + "&Uid="
                + uid;
        progressBar = findViewById(R.id.progressbar1);
        // Non-empty login cookies are copied into the WebView for this URL so the page sees the
        // session; otherwise stale WebView data is cleared.
        if (!MainActivity.cookies.equals("")) {//判断cookies是否有值
            //设置cookies
            MainActivity.setCookies(this, url, MainActivity.cookies);
        } else {//没有cookies时清除原有的缓存
            MainActivity.clearWebViewCache(this);
        }
        web_myfragment1_detail = findViewById(R.id.web_myfragment1_details);
        //提升webView加载图片的优先级
        web_myfragment1_detail.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //先阻止加载网络图片，页面加载完成后再放开
        web_myfragment1_detail.getSettings().setBlockNetworkImage(true);
        //自动加载图片
        web_myfragment1_detail.getSettings().setLoadsImagesAutomatically(true);
        //启用JavaScript
        web_myfragment1_detail.getSettings().setJavaScriptEnabled(true);
        web_myfragment1_detail.getSettings().setDomStorageEnabled(true);
        web_myfragment1_detail.loadUrl(url);
        //loadingbar进度
        web_myfragment1_detail.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden and the image block set earlier is lifted, so images
                // load after the page itself.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    //加载完成后允许加载网络图片
                    web_myfragment1_detail.getSettings().setBlockNetworkImage(false);

                }
            }
        });


        //下一步收藏
        web_myfragment1_detail.registerHandler("nextCollection", (data, function) -> {
            // Login is judged by non-empty cookies; without them the page gets no callback and the
            // user sees a toast.
            if (!MainActivity.cookies.equals("")) {//判断是否登录
                //收藏请求在子线程里执行，结果回到主线程再回调给页面
                new Thread(() -> {
                    //json解析
                    try {
                        // Bid comes from the page's JSON data, not from the intent. PostQuest
                        // blocks on the network, which is why it runs on this worker thread.
                        String result = PostQuest(mapCollection, new JSONObject(data).getInt("Bid"));
                        Log.d("Myapplication", result + "-" + new JSONObject(data).getInt("Bid"));
                        // Any non-2xx reply, and any parse or I/O error below, reports 0 to the
                        // page.
                        if (result.equals("1")) {
                            runOnUiThread(() -> function.onCallBack("1"));
                        } else {
                            runOnUiThread(() -> function.onCallBack("0"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> function.onCallBack("0"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> function.onCallBack("0"));
                    }
                }).start();
            } else {
                BaseMethod.Toast_text(this, "请先登录");
            }
        });

        web_myfragment1_detail.registerHandler("nextCall", (data, function) -> {
            // 跳转拨号界面
            Intent intent = new Intent(Intent.ACTION_DIAL);
            //注意：data返回的是电话号码不要tel:
            intent.setData(Uri.parse("tel:" + data));
            // The dial screen opens with the number filled in; no call is placed automatically.
            startActivity(intent);
        });
        //下一步报备
        web_myfragment1_detail.registerHandler("netxReport", (data, function) -> {
            try {
                // Without login cookies, the login screen opens instead of the report flow.
                if (!MainActivity.cookies.equals("")) {
                    JSONObject jsonObject = new JSONObject(data);
                    Intent intent = new Intent(MyFragment1_newroom_details.this, MyFragment1_newroom_details_baobei.class);
                    intent.putExtra("Bid", jsonObject.getInt("Bid"));
                    // Bname gets a trailing comma before it is passed on.
                    intent.putExtra("Bname", jsonObject.getString("Bname")+",");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MyFragment1_newroom_details.this, Login.class));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });


        img_newroom_detail_fenx = findViewById(R.id.img_newroom_detail_fenx);
        UMImage image;
        // An empty pic falls back to the app logo as the share thumbnail.
        if (pic.equals("")) {
            image = new UMImage(MyFragment1_newroom_details.this, R.drawable.logo);
        } else {
            image = new UMImage(MyFragment1_newroom_details.this, pic);//宝贝内容的主图
        }

        image.compressStyle = UMImage.CompressStyle.SCALE;
        // The shared link is the same URL the WebView loads, including the viewer's Uid.
        UMWeb web = new UMWeb(url);
        web.setTitle(Title);//标题
        web.setThumb(image);
        web.setDescription(Remark);//描述
        img_newroom_detail_fenx.setOnClickListener(view -> new ShareAction(MyFragment1_newroom_details.this)
                .setPlatform(SHARE_MEDIA.WEIXIN)//微信
                .withMedia(web)
                .share());

    }

    /**
     * 请求收藏
     */

    private String PostQuest(Map<String, Object> map, int Bid) throws IOException {
        // con_type is fixed at 1 for this screen; con_id is the listing id taken from the page.
        map.put("con_id", Bid);
        map.put("con_type", 1);
        httpQuest.PostRequest_Interface request_interface = retrofit.create(httpQuest.PostRequest_Interface.class);
        Call<ResponseBody> call = request_interface.getCall(
                "user_Handler.ashx?t=7", map
        );
        // execute() runs the call on the current thread and waits for it. Only the HTTP status
        // decides the result, and the body is not read.
        Response<ResponseBody> result = call.execute();
        if (result.isSuccessful()) {
            return "1";
        }
        return "0";

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the sharing SDK receive the result of the share screen it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only when there is none does the
        // activity handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_myfragment1_detail.canGoBack()) {
            web_myfragment1_detail.goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);//退出H5界面
    }


}
