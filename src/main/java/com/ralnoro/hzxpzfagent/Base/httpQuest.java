/*
 * Declares the two Retrofit call shapes the screens use, a form-encoded POST and a plain GET, each
 * taking its address per call through @Url.
 */
package com.ralnoro.hzxpzfagent.Base;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit 的请求接口，url 可以是相对路径或完整地址
 */
public class httpQuest {

    // 表单 POST
    public interface PostRequest_Interface {
        /**
         * Each map entry becomes one form field of the POST body.
         */
        @FormUrlEncoded
        @POST
        Call<ResponseBody> getCall(@Url String url, @FieldMap Map<String, Object> map);
    }

    // GET
    public interface GetRequest_Interface {
        @GET
        Call<ResponseBody> getCall(@Url String url);
    }
}
