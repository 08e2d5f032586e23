/*
 * Shows a list of cities loaded from the server, lets the user narrow it with a search field, and
 * returns the tapped city's id and name to the caller. Postrequest is the single path for both the
 * first load and each search. It cancels any request still pending and sends a new one; when the
 * answer comes, it appends (first load) or replaces (search) the rows in city_date, then posts to
 * the handler, which refreshes the adapter. The cancel button and the field's focus control only
 * the keyboard and the cancel button's visibility.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.BaseAdapter;
import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFragment1_position extends BaseActivity {

    private EditText edit_search;

    private BaseAdapter cityAdapter;
    /**
     * Rows of the list, shared with cityAdapter; positions match, so an item click can read the
     * tapped row here.
     */
    private ArrayList<BaseName> city_date = new ArrayList<>();
    /**
     * map_city stays empty and is sent for the first load; map_keys holds only the search keyword.
     */
    private Map<String,Object> map_city = new HashMap<>() ,map_keys = new HashMap<>();
    private Button btn_quxiao;
    private Call<ResponseBody> call_city;// 还没回来的上一次列表请求

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_position);
        // Called before bindview, while edit_search is still null, which is why only what 2 reads
        // it. The answer is delivered on the main thread after onCreate returns, so cityAdapter
        // exists by then.
        Postrequest(map_city,1);
        bindview();
    }

    public void bindview(){
        String city = getIntent().getStringExtra("city");
        ((TextView)findViewById(R.id.txt_currentcity)).setText(city);

        // 取消搜索
        btn_quxiao = findViewById(R.id.btn_quxiao);
        // Clearing focus fires the focus listener, which hides this button again.
        btn_quxiao.setOnClickListener(view -> {
            edit_search.clearFocus();
            hideInputMethod();
        });

        // 搜索
        edit_search = findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a search with the whole current text; the cancel in Postrequest
                // keeps only the latest answer.
                Postrequest(map_keys,2);
            }
        });
        edit_search.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){
                btn_quxiao.setVisibility(View.VISIBLE);
            }else {
                btn_quxiao.setVisibility(View.GONE);
            }

        });

        // 列表
        cityAdapter = new BaseAdapter(city_date);
        RecyclerView recy_city = findViewById(R.id.list_city);
        recy_city.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        recy_city.setAdapter(cityAdapter);
        recy_city.setNestedScrollingEnabled(false);
        // The tapped position indexes city_date directly, so the returned id and name come from
        // the row as last loaded.
        cityAdapter.setOnItemClickListener(position -> {
            String city_id = city_date.get(position).getID();
            String city_name = city_date.get(position).getCity();
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("cityId",city_id);
            intent.putExtra("cityname",city_name);
            setResult(RESULT_OK,intent);
            finish();
        });
    }
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    // 请求地址
    private void Postrequest(Map<String,Object> map , int what){
        // Only a search (what 2) puts the trimmed keyword under "keys", and its answer clears the
        // list; the first load sends map_city as is.
        if (what == 2){
            map_keys.put("keys",edit_search.getText().toString().trim());
        }
        // A new request cancels the previous one still under way: Retrofit then hands its answer
        // to onFailure, so an older keyword's (or the first load's) rows never reach the list.
        if (call_city != null) call_city.cancel();
        Call<ResponseBody> call = retrofit.create(httpQuest.PostRequest_Interface.class)
                .getCall("http://house-api.example/ashx/Projects.ashx?t=22",map);
        call_city = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx answer has no body: like a failed request, it leaves the list as it is.
                if (response.body() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    if (what == 2){
                        // Only a search replaces the rows; the first load appends to the still
                        // empty list.
                        city_date.clear();
                    }
                    for (int i = 0 ; i < jsonArray.length() ; i ++){
                        // The numeric id is kept as a string, and the display name comes from the
                        // value key.
                        city_date.add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),jsonArray.getJSONObject(i).getString("value")));
                    }
                    // Both kinds of request refresh with message 1, the only case the handler
                    // handles.
                    new Thread(() -> handler.sendEmptyMessage(1)).start();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    // 地点
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    cityAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
}
