/*
 * Gives every screen one shared static Retrofit client whose relative paths resolve under the
 * server's ashx/ folder, with an OkHttp interceptor that adds the session cookie to each request.
 */
package com.ralnoro.hzxpzfagent.Base;

import android.support.v7.app.AppCompatActivity;

import com.ralnoro.hzxpzfagent.Ui.MainActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * 所有界面的基类，持有全局的 Retrofit（相对路径以服务器的 ashx/ 为根）
 */
public class BaseActivity extends AppCompatActivity {

    // 已登录时每个请求都带上登录的 cookie，和直接用 OkHttp 的请求一样
    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://api.host.example/ashx/")
            .client(new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // MainActivity.cookies is read on every call, so a login or logout takes
                        // effect on the next request without rebuilding the client; an empty
                        // string sends no Cookie header.
                        if (!MainActivity.cookies.equals("")) {
                            builder.addHeader("Cookie", MainActivity.cookies);
                        }
                        return chain.proceed(builder.build());
                    })
                    .build())
            .build();
}
