/*
 * Signs a user in either with phone and password or with phone and an SMS code, posting form data
 * to the server with OkHttp. The text on btn_determine doubles as the mode state: its click
 * handler branches on the current label, txt_pwd switches between the two modes by rewriting
 * labels, and a background countdown thread feeds the Handler, which relabels the button each
 * second. Typing a fourth character into the code field starts the SMS login, using the phone read
 * at the last button click. A successful reply stores the last Set-Cookie value and the user's id
 * and type in the "login" preferences, which MainActivity reads, then replaces any existing
 * MainActivity with a new one.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {


    private EditText edit_phone, edit_password;
    private EditText edit_code;
    private Button btn_determine;
    private TextView txt_pwd;
    /**
     * Assigned only in the confirm button's click handler; the code field's watcher reuses it, so
     * an SMS login sends whatever number was read at the most recent click.
     */
    private String phone;
    private String password;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.login);

        bindview();

        // After 300 ms, checks whether MainActivity is the base of a running task; if it is not,
        // the toast warns that back will exit, which matches onKeyUp calling System.exit in that
        // same case.
        new Handler().postDelayed(() -> {

            if (isMainActivityAbsent()) {

                BaseMethod.Toast_text(this, "按返回键退出系统！");
            }

        }, 300);

    }

    private void bindview() {

        edit_phone = findViewById(R.id.edit_phone);
        edit_password = findViewById(R.id.edit_password);
        edit_code = findViewById(R.id.edit_code);
        txt_pwd = findViewById(R.id.txt_pwd);

        TextView btn_register = findViewById(R.id.txt_register);
        btn_register.setOnClickListener(v -> {
            hide_unfocus();

            Intent intent = new Intent(Login.this, Register.class);
            startActivity(intent);
        });

        btn_determine = findViewById(R.id.btn_determine);

        //当输入验证码时
        edit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit that leaves exactly 4 characters, so deleting one digit and
                // typing it again sends a second login request.
                if (edit_code.length() == 4) {

                    login("http://server.example/ashx/user_Handler.ashx?t=28", phone, "mobilecode", edit_code.getText().toString());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The txt_pwd label is the toggle: when it reads the password-login label, the screen
        // switches to password mode (button "登录"); otherwise it switches to SMS mode, and the code
        // field stays hidden until a code is requested.
        txt_pwd.setOnClickListener(view -> {
            hide_unfocus();
            if (txt_pwd.getText().equals("密码登录")) {
                btn_determine.setText("登录");
                txt_pwd.setText("验证码登录");

                // Both branches re-enable the button and restore its normal background, so a
                // countdown that disabled the button is overridden when the mode changes.
                btn_determine.setEnabled(true);
                btn_determine.setBackground(getDrawable(R.drawable.newroom_djbtn));

                edit_password.setVisibility(View.VISIBLE);
                edit_code.setText("");
                edit_code.setVisibility(View.GONE);

            } else {
                btn_determine.setText("获取短信验证码");
                txt_pwd.setText("密码登录");

                edit_password.setText("");
                edit_password.setVisibility(View.GONE);

                btn_determine.setEnabled(true);
                btn_determine.setBackground(getDrawable(R.drawable.newroom_djbtn));
                edit_code.setVisibility(View.GONE);
            }

        });


        // Checks run in order: empty phone, then phone format, then a branch on the current button
        // label.
        btn_determine.setOnClickListener(view -> {


            hide_unfocus();
            phone = edit_phone.getText().toString().trim();
            password = edit_password.getText().toString().trim();

            if (phone.length() == 0 || phone == null) {

                BaseMethod.Toast_text(this, "手机号不能为空");

            } else if (!BaseMethod.isPhoneNum(phone)) {

                BaseMethod.Toast_text(this, "手机号格式不正确");

            } else if (btn_determine.getText().equals("登录")) {
                edit_code.setVisibility(View.GONE);

                if (password.length() == 0 || password == null) {

                    BaseMethod.Toast_text(this, "密码不能为空");

                } else {

                    login("http://server.example/ashx/user_Handler.ashx?t=21", phone, "password", password);
                }

            } else if (btn_determine.getText().equals("获取短信验证码")||btn_determine.getText().equals("重新获取短信验证码")) {
                // Reached for the first request and for the retry label that the Handler sets when
                // the countdown hits 0. Disabling the button and starting MyThread blocks repeat
                // requests for the countdown's 60 seconds; while the countdown text is shown, no
                // branch matches.
                btn_determine.setBackground(getDrawable(R.drawable.newroom_bkdjbtn));
                btn_determine.setEnabled(false);
                new MyThread().start();

                edit_code.setVisibility(View.VISIBLE);

                requestSmsCode(phone);
            }
        });


    }


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can change the button that MyThread cannot touch directly. Example: countdown 45 gives
     * the label "45秒后重新获取验证码"; countdown 0 restores the retry label, re-enables the button and
     * resets its background.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {

                if (msg.getData().getInt("countdown") > 0) {
                    btn_determine.setText(msg.getData().getInt("countdown") + "秒后重新获取验证码");
                } else {
                    btn_determine.setText("重新获取短信验证码");
                    btn_determine.setEnabled(true);
                    btn_determine.setBackground(getDrawable(R.drawable.newroom_djbtn));
                }
            }
            return false;
        }
    });

    private class MyThread extends Thread {
        @Override
        public void run() {
            // Posts 61 messages (60 down to 0) one second apart, about 60 seconds in all. Once the
            // label is "登录" (password mode), an iteration skips both the message and the sleep, so
            // the loop runs out almost at once and no longer relabels the button.
            for (int i = 60; i >= 0; i--) {

                if (!btn_determine.getText().equals("登录")) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("countdown", i);
                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }

            }
        }
    }


    //  隐藏输入框焦点 和 键盘
    private void hide_unfocus() {

        // Focus is cleared from all three fields before the keyboard is hidden.
        edit_phone.clearFocus();
        edit_password.clearFocus();
        edit_code.clearFocus();

        BaseMethod.hidesoftinput(this);
    }


    //  获取验证码
    private void requestSmsCode(String phone) {

        // Each request builds its own OkHttpClient. The response is closed without being read and
        // a failure is only logged, so the user gets no feedback beyond the countdown starting.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("mobile", phone)
                .build();
        Request request = new Request.Builder()
                .url("http://server.example/ashx/user_Handler.ashx?t=29")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                Log.d("1", "onFailure: " + e.getMessage());

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                response.close();
            }
        });
    }


    //  登录（密码或验证码）
    private void login(String url, String phone, String key, String value) {

        // The url chooses the endpoint (t=21 for password, t=28 for SMS code) and key names the
        // credential field ("password" or "mobilecode"). The callbacks run on an OkHttp worker
        // thread, which is why the error toast goes through runOnUiThread.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("mobile", phone)
                .add(key, value)
                .add("code", "YOUR_APP_CODE")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                Log.d("1", "onFailure: " + e.getMessage());

            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {


                try {
                    // The body can be read only once, so it is parsed here into one object; a
                    // missing "msg" or "parma" throws JSONException, which is only printed.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("登录成功")) {

                        Headers headers = response.headers();
                        List<String> cookies = headers.values("Set-Cookie");
                        //  取最后一个 Set-Cookie 的值
                        String lastCookie = null;
                        // Only the final Set-Cookie value survives the loop; with no such header
                        // lastCookie stays null, and null is what gets stored.
                        for (String cookie : cookies) {
                            lastCookie = cookie;
                        }

                        //  保存cookies
                        SharedPreferences local = getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = local.edit();
                        edit.putString("cookies", lastCookie);
                        // The same "parma" id is stored under both loginId and userid;
                        // MainActivity reads userid, type and cookies from these preferences.
                        edit.putInt("loginId", jsonObject.getJSONObject("parma").getInt("id"));
                        edit.putInt("type", jsonObject.getJSONObject("parma").getInt("type"));
                        edit.putInt("userid", jsonObject.getJSONObject("parma").getInt("id"));
                        // commit writes synchronously, so the values are on disk before
                        // MainActivity starts and reads them in its bindview.
                        edit.commit();

                        //  销毁已存在的主页面
                        if (MainActivity.instance != null) {
                            // Finishing the old instance means the new MainActivity reloads the
                            // preferences instead of stacking on a screen built from the previous
                            // user's type.
                            MainActivity.instance.finish();
                        }

                        Intent intent = new Intent(Login.this, MainActivity.class);
                        startActivity(intent);

                        // Removes Login from the back stack so back from the main screen does not
                        // return here.
                        finish();

                    } else {
                        runOnUiThread(() -> BaseMethod.Toast_text(Login.this, msg));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    //判断主页面是否不在任务栈中（不在时返回 true）
    private boolean isMainActivityAbsent() {
        // Returns true when MainActivity does not resolve or is not the base activity of any of
        // the first 10 running tasks reported by ActivityManager.
        boolean isExist = false;
        Intent intent = new Intent(this, MainActivity.class);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return !isExist;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // On back key release, the process exits if MainActivity is not in a task; otherwise the
        // default back handling in super runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            if (isMainActivityAbsent()) {
                System.exit(0);
            }

        }

        return super.onKeyUp(keyCode, event);
    }


}
