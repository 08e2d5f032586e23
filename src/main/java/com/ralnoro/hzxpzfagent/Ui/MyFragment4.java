/*
 * Shows the account screen, filling in name, role, company, signature and avatar from a profile
 * fetched from the t=23 user handler. GETquest sends each request with OkHttp and stores the
 * parsed reply in the static jsonObject. Its callback only posts message 1 to a Handler, which
 * does all view changes on the Handler's thread. The profile's ManageGroupName decides which of
 * the host activity's two bottom-bar and container pairs is visible. Menu rows open other screens,
 * or Login when MainActivity.cookies is empty. Logout calls t=5 and clears the cookie and the
 * "login" preferences. A refresh runs on view creation, when the fragment is unhidden with a
 * session, and when the settings screen (request code 1) returns.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Widget.BottomBar;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment4 extends Fragment {
    /**
     * Holds the reply to the most recent GETquest of any URL, logout included, and the Handler
     * reads it. Being static, it is shared by every instance and by other classes.
     */
    public static JSONObject jsonObject = null;
    /**
     * The "parma" object of the last logged-in reply; it stays null until one arrives, and nothing
     * in this class sets it back to null.
     */
    public static JSONObject profile = null;
    private TextView txt_login;
    private TextView txt_usename;
    private TextView txt_personalized;
    private TextView txt_position;
    private ImageView img_toux;
    private SharedPreferences sharedPreferences;
    private BottomBar bottomBar, bottomBar2;
    private FrameLayout frameLayout, frameLayout2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment4, container, false);
        bindview(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!MainActivity.cookies.equals("")) {
                // Runs only when the fragment is shown again with a session. GETquest already
                // enqueues asynchronously, so the extra thread only wraps the enqueue call.
                new Thread(() -> GETquest("http://agent.example/ashx/user_Handler.ashx?t=23")).start();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings is the only screen started with code 1. Login uses code 0, so its result
        // triggers no refresh here.
        if (requestCode == 1) {
            GETquest("http://agent.example/ashx/user_Handler.ashx?t=23");
        }
    }

    private void bindview(View view) {
        // requireNonNull throws if the fragment is detached, but bindview runs from onCreateView,
        // while it is attached.
        sharedPreferences = Objects.requireNonNull(this.getActivity()).getSharedPreferences("login", Context.MODE_PRIVATE);

        txt_login = view.findViewById(R.id.txt_login);
        txt_login.setOnClickListener(v -> startActivityForResult(new Intent(getContext(), Login.class), 0));

        txt_usename = view.findViewById(R.id.txt_usename);
        txt_personalized = view.findViewById(R.id.txt_personalized);
        txt_position = view.findViewById(R.id.txt_position);

        LinearLayout lay_maillist = view.findViewById(R.id.lay_maillist);
        // Each guarded row checks MainActivity.cookies at click time, so a logout takes effect
        // without rebinding the listeners.
        lay_maillist.setOnClickListener(v -> {
            if (!MainActivity.cookies.equals("")) {
                startActivity(new Intent(getContext(), MyFragment4_maillist.class));
            } else {          //未登录
                startActivityForResult(new Intent(getContext(), Login.class), 0);
            }
        });

        LinearLayout lay_customerlist = view.findViewById(R.id.lay_customerlist);
        lay_customerlist.setOnClickListener(v -> {
            if (!MainActivity.cookies.equals("")) {
                startActivity(new Intent(getContext(), MyFragment4_customerlist.class));
            } else {          //未登录
                startActivityForResult(new Intent(getContext(), Login.class), 0);
            }
        });

        LinearLayout lay_news = view.findViewById(R.id.lay_news);
        // The news row opens without a session check, unlike the other rows.
        lay_news.setOnClickListener(v -> startActivity(new Intent(getContext(), MyFragment4_news.class)));

        LinearLayout lay_setting = view.findViewById(R.id.lay_setting);
        lay_setting.setOnClickListener(v -> {
            if (!MainActivity.cookies.equals("")) {
                startActivityForResult(new Intent(getContext(), MyFragment4_setting.class), 1);
            } else {          //未登录
                startActivityForResult(new Intent(getContext(), Login.class), 0);
            }
        });

        LinearLayout lay_logout = view.findViewById(R.id.lay_logout);
        lay_logout.setOnClickListener(v -> {
            if (!MainActivity.cookies.equals("")) {
                // profile is checked for null first. If a key is absent, getString throws, the
                // catch prints it, and logout still goes ahead because the request and the
                // clearing come after the try.
                try {
                    if (profile != null && profile.getString("ManageGroupName").equals("驻场")) {//资料还没取到时按普通账号退出
                        BaseMethod.Toast_text(getContext(), "请再点击一次登录退出！以保证退出成功。");
                    } else {
                        BaseMethod.Toast_text(getContext(), "退出成功!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // GETquest reads MainActivity.cookies synchronously while building the request, so
                // the t=5 call still carries the Cookie header before the next line empties it.
                GETquest("http://agent.example/ashx/user_Handler.ashx?t=5");
                MainActivity.cookies = "";
                sharedPreferences.edit().clear().apply();
            } else {
                BaseMethod.Toast_text(getContext(), "退出成功!");
                // With no session, this request goes out without a Cookie header.
                GETquest("http://agent.example/ashx/user_Handler.ashx?t=5");
            }
        });

        img_toux = view.findViewById(R.id.img_toux);
        // Fetches on every view creation, logged in or not; the reply's msg decides which layout
        // is drawn.
        GETquest("http://agent.example/ashx/user_Handler.ashx?t=23");
    }

    /**
     * Builds a new OkHttpClient for each call and adds the Cookie header only when the session
     * string is non-empty. Failures are only logged, so the screen keeps its previous state.
     */
    private void GETquest(String HttpUrl) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request.Builder builder = new Request.Builder();
        if (!MainActivity.cookies.equals("")) {
            builder.url(HttpUrl)
                    .addHeader("Cookie", MainActivity.cookies);
        } else {
            builder.url(HttpUrl);
        }
        final Call call = okHttpClient.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: ");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // string() reads the whole body. A non-JSON body throws JSONException, which
                    // is only printed, so no message is posted. The thread just posts message 1
                    // for the Handler to handle on its own thread.
                    jsonObject = new JSONObject(response.body().string());
                    new Thread(() -> handler.sendEmptyMessage(1)).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Created with the fragment, so the Handler is bound to the looper of the thread that
     * constructs the fragment. All view updates from network replies go through it.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // This msg means the server rejects the session. The screen is reset and the
                    // toast shown only if the app still holds a cookie, so an anonymous fetch
                    // shows nothing. getString throws if "msg" is absent.
                    if (jsonObject.getString("msg").equals("请先登录")) {
                        if (!MainActivity.cookies.equals("")) {
                            MainActivity.cookies = "";
                            sharedPreferences.edit().clear().apply();
                            BaseMethod.Toast_text(getContext(), "登录账户过期！请先登录");
                            bottombar();
                            txt_position.setVisibility(View.GONE);
                            txt_usename.setText("未登录");
                            txt_login.setVisibility(View.VISIBLE);
                            txt_login.setText("请点击登录");
                            txt_personalized.setVisibility(View.INVISIBLE);
                            img_toux.setImageDrawable(getResources().getDrawable(R.drawable.myfragment4_toux));
                        }
                    } else {
                        // With no cookie but a different msg, the logged-out layout is still
                        // drawn. An example is a logout reply that arrives after the cookie was
                        // cleared.
                        if (MainActivity.cookies.equals("")) {
                            bottombar();
                            txt_position.setVisibility(View.GONE);
                            txt_usename.setText("未登录");
                            txt_login.setVisibility(View.VISIBLE);
                            txt_login.setText("请点击登录");
                            txt_personalized.setVisibility(View.INVISIBLE);
                            img_toux.setImageDrawable(getResources().getDrawable(R.drawable.myfragment4_toux));
                        } else {
                            // getJSONObject throws if "parma" is missing. The catch then leaves
                            // the views as they were before this step.
                            profile = jsonObject.getJSONObject("parma");
                            // The "驻场" group gets the second bar and container, and every other
                            // group gets the first.
                            if (profile.getString("ManageGroupName").equals("驻场")) {
                                bottombar2();
                            } else {
                                bottombar();
                            }
                            // An avatar sent as an empty string or as the text "null" leaves the
                            // current image unchanged.
                            if (!profile.getString("HeAdPic").equals("") && !profile.getString("HeAdPic").equals("null")) {
                                img_toux.setBackgroundColor(getResources().getColor(R.color.white));
                                // Glide loads the image asynchronously and rounds its corners with
                                // a radius of 10.
                                Glide.with(Objects.requireNonNull(getActivity()))
                                        .load(profile.getString("HeAdPic"))
                                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                        .into(img_toux);
                            }
                            txt_position.setVisibility(View.VISIBLE);
                            txt_position.setText(profile.getString("ManageGroupName"));
                            txt_usename.setText(profile.getString("Alias"));
                            // An empty company name hides txt_login, which serves as both the
                            // login prompt and the company label.
                            if (profile.getString("CompanyName").equals("")) {
                                txt_login.setVisibility(View.GONE);
                            } else {
                                txt_login.setVisibility(View.VISIBLE);
                                txt_login.setText(profile.getString("CompanyName"));
                            }
                            if (profile.getString("manifesto").equals("")) {
                                txt_personalized.setText("还未填写个性签名");
                            } else {
                                txt_personalized.setText(profile.getString("manifesto"));
                            }
                            txt_personalized.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    /**
     * Looks up the views in the host activity on each call, so the fragment must be attached to an
     * AppCompatActivity holding these ids. bottombar and bottombar2 mirror each other: each shows
     * one bar and container pair and hides the other.
     */
    private void bottombar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        bottomBar = activity.findViewById(R.id.bottom_bar);
        bottomBar2 = activity.findViewById(R.id.bottom_bar2);
        frameLayout = activity.findViewById(R.id.fl_container);
        frameLayout2 = activity.findViewById(R.id.fl_container2);
        bottomBar.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout2.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.GONE);
    }

    private void bottombar2() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        bottomBar = activity.findViewById(R.id.bottom_bar);
        bottomBar2 = activity.findViewById(R.id.bottom_bar2);
        frameLayout = activity.findViewById(R.id.fl_container);
        frameLayout2 = activity.findViewById(R.id.fl_container2);
        bottomBar2.setVisibility(View.VISIBLE);
        frameLayout2.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

}
