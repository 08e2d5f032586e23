/*
 * Shows a contact list fetched from the server in a vertical RecyclerView. onCreate attaches an
 * adapter over an empty list, then issues one GET through the shared Retrofit client, which adds
 * the session cookie. The callback parses the JSON array in the answer, appends one Maillist per
 * entry and then refreshes the adapter.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.MailListAdapter;
import com.ralnoro.hzxpzfagent.entities.Maillist;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 通讯录：登录用户的同事
public class MyFragment4_maillist extends BaseActivity {

    /**
     * Starts empty and only grows; rows are appended by the network callback and never removed.
     */
    private ArrayList<Maillist> maillists = new ArrayList<>();
    private MailListAdapter mailListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment4_maillist);
        RecyclerView recy_maillist = findViewById(R.id.recy_maillist);
        recy_maillist.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mailListAdapter = new MailListAdapter(maillists, this);
        recy_maillist.setAdapter(mailListAdapter);
        // Called after the adapter is attached, so the refresh in the callback reaches a list that
        // is already on screen.
        GetQuest();
    }

    private void GetQuest() {
        // A full address passed as @Url replaces the client's base URL; Retrofit on Android runs
        // the callback on the main thread, so views may be touched there.
        retrofit.create(httpQuest.GetRequest_Interface.class)
                .getCall("http://agent.example/ashx/user_Handler.ashx?t=30")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            //错误响应时没有内容
                            if (response.body() == null) {
                                return;
                            }
                            // Expects an object holding a "parma" array; a missing key or a body
                            // that is not JSON throws JSONException before any row is added.
                            JSONArray parma = new JSONObject(response.body().string()).getJSONArray("parma");
                            for (int i = 0; i < parma.length(); i++) {
                                JSONObject item = parma.getJSONObject(i);
                                // getString throws on a missing field, which leaves the rows
                                // already added in the list but skips the notifyDataSetChanged
                                // below.
                                maillists.add(new Maillist(item.getString("ID"), item.getString("Img_Url"),
                                        item.getString("Name"), item.getString("ClassName"), item.getString("Phone")));
                            }
                            mailListAdapter.notifyDataSetChanged();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
