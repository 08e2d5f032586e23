/*
 * Detail screen for one second-hand listing, shown in a JS-bridge WebView. bindview reads the
 * listing id, title, remark and picture from the Intent and the login id from the "login"
 * preferences. It builds the page URL from them, syncs or clears WebView cookies, loads the page
 * and prepares a WEIXIN share of the same URL. The page can call the "nextCollection" handler,
 * which runs the blocking PostQuest on a worker thread and answers "1" or "0" to the page on the
 * UI thread. onActivityResult forwards results to UMShareAPI, and Back walks the WebView history
 * first.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class MyFragment1_secondhand_details extends BaseActivity {

    private ProgressBar progressBar;
    private BridgeWebView web_myfragment1_detail;
    /**
     * Request body reused for each collection call. PostQuest overwrites its two keys, con_id and
     * con_type, every time.
     */
    private Map<String, Object> mapCollection = new HashMap<>(2);
    private ImageView img_newroom_detail_fenx;
    /**
     * These defaults are replaced in bindview by the Intent extras, which are null when absent.
     */
    private String Title = "";
    private String Remark = "";
    private String pic = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_secondhand_details);
        bindview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindview() {

        // The value is -1 when no login id is stored, and it still goes into the URL as uid=-1.
        int userid = getSharedPreferences("login", MODE_PRIVATE).getInt("loginId", -1);/*获取用户ID*/
        String secondhandid = getIntent().getStringExtra("secondhand_id");/*获取房源ID*/
        Title = getIntent().getStringExtra("Title");
        Remark = getIntent().getStringExtra("Remark");
        pic = getIntent().getStringExtra("pic");
        // Both ids become query parameters; for example, secondhand_id "57" and userid 12 give
        // Bid=57&uid=12.
        String url = "http://app.example/mobile/#/secondcontent?Bid=" + secondhandid + "&uid=" + userid;
        progressBar = findViewById(R.id.progressbar1);

        /****************************************同步WebView 的cookies-************************************************/
        if (!MainActivity.cookies.equals("")) {
            // The cookie step runs for this exact url before loadUrl below. When no cookie string
            // exists, the WebView cache is cleared instead.
            MainActivity.setCookies(this, url, MainActivity.cookies);
        } else {
            MainActivity.clearWebViewCache(MyFragment1_secondhand_details.this);
        }
        /****************************************同步WebView 的cookies-end*************************************************/


        web_myfragment1_detail = findViewById(R.id.web_myfragment1_details);
        web_myfragment1_detail.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        // Network images stay blocked until progress reaches 100, when onProgressChanged lifts the
        // block, so text renders before pictures.
        web_myfragment1_detail.getSettings().setBlockNetworkImage(true);//加载完成前先不加载网络图片
        web_myfragment1_detail.getSettings().setLoadsImagesAutomatically(true);//自动加载图片元素
        web_myfragment1_detail.getSettings().setJavaScriptEnabled(true);//支持javascript
        web_myfragment1_detail.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        web_myfragment1_detail.loadUrl(url);
        web_myfragment1_detail.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden and the image block is lifted. If 100 is reported more
                // than once, these calls simply repeat with the same effect.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    web_myfragment1_detail.getSettings().setBlockNetworkImage(false);

                }
            }

        });

        img_newroom_detail_fenx = findViewById(R.id.img_newroom_detail_fenx);

        UMImage image;
        // The "pic" extra must be present. An empty value falls back to the bundled logo as the
        // thumbnail.
        if (pic.equals("")) {
            image = new UMImage(MyFragment1_secondhand_details.this, R.drawable.logo);
        } else {
            image = new UMImage(MyFragment1_secondhand_details.this, pic);
        }
        image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，适合普通很大的图
        // The shared link is the same url loaded in the WebView, including the sharer's uid.
        UMWeb web = new UMWeb(url);
        web.setTitle(Title);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(Remark);//描述
        // A new ShareAction is built on each click, but it reuses the UMWeb prepared once above.
        img_newroom_detail_fenx.setOnClickListener(view -> new ShareAction(MyFragment1_secondhand_details.this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .share());


        /*******************收藏查看内容网页跳转*******************************/
        web_myfragment1_detail.registerHandler("nextCollection", (data, function) -> {
            // Only logged-in users (non-empty cookies) may collect. Otherwise a toast asks them to
            // log in, and the page callback is never invoked.
            if (!MainActivity.cookies.equals("")) {
                // 收藏请求是同步的，放到子线程里发，结果回到主线程交给网页
                new Thread(() -> {
                    try {
                        // The page sends JSON carrying an integer Bid. A missing or non-numeric
                        // Bid raises JSONException, and the page gets "0".
                        String result = PostQuest(mapCollection, new JSONObject(data).getInt("Bid"));
                        Log.d("Myapplication", result + "-" + new JSONObject(data).getInt("Bid"));
                        // Any result other than "1", including an HTTP error status, is reported
                        // to the page as "0".
                        if (result.equals("1")) {
                            runOnUiThread(() -> function.onCallBack("1"));
                        } else {
                            runOnUiThread(() -> function.onCallBack("0"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Every callback goes through runOnUiThread because the bridge answers
                        // through the WebView, which must be used from the UI thread.
                        runOnUiThread(() -> function.onCallBack("0"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> function.onCallBack("0"));
                    }
                }).start();
            } else {
                BaseMethod.Toast_text(MyFragment1_secondhand_details.this, "请先登录");
            }
        });
        /*******************收藏查看内容网页跳转*******************************/
    }

    /*************************收藏网络请求*************************/
    private String PostQuest(Map<String, Object> map, int ID) throws IOException {
        // con_type 2 marks the item as second-hand, the same code the list screen uses for
        // second-hand homes.
        map.put("con_id", ID);
        map.put("con_type", 2);
        httpQuest.PostRequest_Interface request = retrofit.create(httpQuest.PostRequest_Interface.class);
        Call<ResponseBody> call = request.getCall("user_Handler.ashx?t=7", map);
        // execute() blocks the calling thread, which is why the handler calls this from a new
        // Thread. Network failures surface as IOException.
        Response<ResponseBody> response = call.execute();
        // Success means only an HTTP 2xx status. The body is logged, but its content does not
        // change the "1" result.
        if (response.isSuccessful()) {
            Log.d("Myapplication", response.body().string());
            return "1";
        } else {
            return "0";
        }
    }
    /*************************收藏网络请求*************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share library complete a WEIXIN share that returns here through
        // onActivityResult.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /*******************点击退出键*******************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the page history while any exists. Only on the first page does the
        // Activity handle Back itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_myfragment1_detail.canGoBack()) {
            web_myfragment1_detail.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }
    /*******************点击退出键*******************************/
}
