/*
 * Runs a registration screen that collects phone, password, SMS code, name, city and store, then
 * posts them to a server. On create it fetches a province/city tree with OkHttp. Picking a city
 * writes txt_city, whose text watcher clears the store lists and posts a store request; the store
 * picker then fills txt_store and the selection indices. The register button maps the chosen store
 * name back to a store ID and posts the form. Each Retrofit reply is parsed into the shared
 * jsonObject field, and worker threads pass its message or a 60-second countdown to a main-thread
 * Handler that shows toasts and updates the code button.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity {

    /**
     * Province names for the first picker column, filled by GETquest; position i here matches the
     * outer index i of options2items.
     */
    private ArrayList<String> options1items = new ArrayList<>();//省
    private ArrayList<ArrayList<String>> options2items = new ArrayList<>();//市
    /**
     * Flat list of the cities of all provinces, each built from the city id, the province id and
     * the city name; cityid indexes into this list, not into a picker column.
     */
    private ArrayList<BaseName> options2items_date = new ArrayList<>();//市
    /**
     * Store group names for the first store picker column; refilled by each store reply (index 1)
     * and cleared whenever the city text changes.
     */
    private ArrayList<String> options3items = new ArrayList<>();//充
    private ArrayList<ArrayList<String>> options4items = new ArrayList<>();//门
    //选择的省市标记
    private int prinvice = 0, city = 0;//省市
    /**
     * Last picked store picker positions; they preselect the store picker and select the store
     * name that is looked up on register.
     */
    private int changp = 0, mengd = 0;//充门
    private TextView txt_city, txt_code, txt_store;//用于显示已选择的城市和门店
    private EditText edit_phone, edit_pwd, edit_code, edit_name;//电话号、密码、验证码、姓名
    /**
     * Position of the picked store inside its group, or -1 when no concrete store is chosen;
     * registration only proceeds when it is above -1, and a new city resets it.
     */
    private int biaoji = -1;//判断是否点击
    /**
     * Index into options2items_date, set by name match in the city picker callback and read when
     * building the store request.
     */
    private int cityid = 0;//选择的城市id
    private String phone = "", pwd = "", code = "", name = "", store = "";
    /**
     * Latest parsed Retrofit reply; Thread_yanzheng reads its "msg" after the request callback has
     * stored it.
     */
    private JSONObject jsonObject;
    /**
     * Flat list of the stores in all groups, holding store id and name; used to turn the picked
     * store name into its id.
     */
    private ArrayList<BaseName> options4items_date = new ArrayList<>();//门

    //门店参数
    private Map<String, Object> map_mengdian = new HashMap<>();
    //短信验证码参数
    private Map<String, Object> map_phone = new HashMap<>();
    //用户注册
    private Map<String, Object> map_register = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        hideBottomUIMenu();//隐藏底部导航
        // The city tree is requested before the views are bound; its callback only fills the lists
        // and does not touch any view.
        GETquest();//请求网络获取城市数据
        bindview();
    }

    private void bindview() {
        //选择所在城市
        findViewById(R.id.lay_city).setOnClickListener(v -> {
            hide_unfocus();//隐藏键盘
            showPickerView_city();
        });
        //选择所属门店
        findViewById(R.id.lay_store).setOnClickListener(v -> {
            hide_unfocus();//隐藏键盘
            // Store data is only requested once a city is set, so an empty city label means there
            // is nothing to pick.
            if (txt_city.getText().toString().equals("")){
                BaseMethod.Toast_text(Register.this, "请先选择所在城市!");
            }else {
                showPickerView_store();
            }
        });

        //城市选择
        txt_city = findViewById(R.id.txt_city);
        // Any setText on txt_city, from the picker or from its cancel button, lands in
        // afterTextChanged. txt_store is assigned below this line, which works because the watcher
        // only runs on later text changes.
        txt_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("StaticFieldLeak")
            @Override
            public void afterTextChanged(Editable s) {
                // Old store groups, names and ids are dropped first so the new reply does not
                // append to the previous city's stores.
                options3items.clear();
                options4items.clear();
                options4items_date.clear();
                //已选的门店属于原来的城市，清掉重选
                biaoji = -1;
                txt_store.setText("");
                //获取门店（取消选择、城市数据未到时城市为空，不请求）
                if (s.length() > 0) {
                    // cityid comes from the city picker; if no name matched there it keeps its
                    // previous value, starting at 0.
                    map_mengdian.put("provinceid", options2items_date.get(cityid).getPrivinceId());
                    map_mengdian.put("cityid", options2items_date.get(cityid).getID());
                    PostQuest("http://api.example/ashx/user_Handler.ashx?t=26", map_mengdian, 1);
                }
            }
        });
        //门店选择
        txt_store = findViewById(R.id.txt_store);
        edit_phone = findViewById(R.id.edit_phone);//获取手机号输入框
        edit_pwd = findViewById(R.id.edit_pwd);//获取密码输入框
        edit_code = findViewById(R.id.edit_code);//验证码
        edit_name = findViewById(R.id.edit_name);//姓名
        txt_code = findViewById(R.id.txt_code);//获取验证码
        // Requests an SMS code; the reply decides between a toast (non-empty msg) and the
        // 60-second countdown, see index 3 in PostQuest.
        txt_code.setOnClickListener(v -> {
            hide_unfocus();//隐藏键盘
            phone = edit_phone.getText().toString();
            if (!phone.equals("")){
                map_phone.put("mobile", phone);
                PostQuest("http://api.example/ashx/user_Handler.ashx?t=1", map_phone, 3);
            }else {
                BaseMethod.Toast_text(Register.this, "手机号不能为空");
            }
        });
        //确定注册
        findViewById(R.id.btn_determine).setOnClickListener(v -> {
            hide_unfocus();//隐藏键盘
            phone = edit_phone.getText().toString();//获取手机号
            pwd = edit_pwd.getText().toString();//获取密码
            code = edit_code.getText().toString();//获取验证码
            name = edit_name.getText().toString();//获取姓名
            // Checks run in order and stop at the first empty field, so only one toast is shown
            // per tap.
            if (phone.equals("")){
                BaseMethod.Toast_text(Register.this, "请输入手机号");
            }else if (pwd.equals("")){
                BaseMethod.Toast_text(Register.this, "请输入密码");
            }else if (code.equals("")){
                BaseMethod.Toast_text(Register.this, "请输入验证码");
            }else if (name.equals("")){
                BaseMethod.Toast_text(Register.this, "请输入姓名");
            }else if (txt_city.getText().toString().trim().equals("")){
                BaseMethod.Toast_text(Register.this, "请选择城市");
            }else if (txt_store.getText().toString().trim().equals("")){
                BaseMethod.Toast_text(Register.this, "请选择所属门店");
            }else {
                // A filled store label is not enough on its own: biaoji is above -1 only when the
                // picked group had at least one store.
                if (biaoji > -1){
                    // Looks up the picked name options4items[changp][mengd] in the flat id list
                    // and takes the first entry with the same name; if none matches, store keeps
                    // its previous value, initially "".
                    for (int i = 0; i < options4items_date.size(); i++) {
                        if (options4items.get(changp).get(mengd).equals(options4items_date.get(i).getCity())){
                            store = String.valueOf(options4items_date.get(i).getID());
                            break;
                        }
                    }
                    //注册
                    map_register.put("mobile", phone);
                    map_register.put("password", pwd);
                    map_register.put("code", code);
                    map_register.put("classid", store);
                    map_register.put("Alias", name);
                    // Index 2 makes PostQuest show the server's msg as a toast; the screen stays
                    // open.
                    PostQuest("http://api.example/ashx/user_Handler.ashx?t=2", map_register, 2);
                }else {
                    BaseMethod.Toast_text(Register.this, "请在门店处，选择具体的门店！");
                }
            }
        });
    }

    //隐藏键盘
    private void hide_unfocus() {
        // Focus is cleared from all four inputs before hiding the soft keyboard, so no field keeps
        // the cursor.
        edit_phone.clearFocus();
        edit_code.clearFocus();
        edit_pwd.clearFocus();
        edit_name.clearFocus();
        BaseMethod.hidesoftinput(Register.this);//隐藏软键盘
    }

    //城市
    @SuppressLint("StaticFieldLeak")
    private void showPickerView_city() {
        OptionsPickerView pvCity = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String cityName = options2items.size() > 0 && options2items.get(options1).size() > 0 ? options2items.get(options1).get(options2) : "";
            String tx = (options1items.size() > 0 ? options1items.get(options1) : "") + cityName;
            // There is no break, so if the same city name appears under two provinces the later
            // index is kept: names at positions 3 and 17 give cityid = 17.
            for (int op = 0; op < options2items_date.size(); op++) {
                if (cityName.equals(options2items_date.get(op).getCity())) {
                    cityid = op;
                }
            }
            // Setting the text fires the TextWatcher at once, so cityid is set above this line for
            // the store request to use the new city.
            txt_city.setText(tx);
            prinvice = options1;
            city = options2;
        }).setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the city also clears the store label and lists through the watcher,
                // without sending a request.
                txt_city.setText("");
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // Reopens the picker on the last chosen province and city, 0 and 0 the first time.
        pvCity.setSelectOptions(prinvice, city);//默认选中项
        pvCity.setPicker(options1items, options2items);//二级选择器
        pvCity.show();
    }

    //获取城市数据
    private void GETquest(){
        //构建一个Okhttp对象
        OkHttpClient client = new OkHttpClient();
        //创建一个Request
        Request request = new Request.Builder().url("http://api.example/ashx/Projects.ashx?t=9").build();
        //new call
        Call call = client.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            //请求失败时调用。
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Failure only logs; the lists stay empty and both pickers show nothing.
                Log.d("MyApplication2", "onFailure: ");
            }

            //请求成功时调用
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // Expects {"rows":[{"id","value","child":[{"id","value"}]}]}; a missing key
                    // throws JSONException, which is only printed, keeping the rows already added.
                    JSONObject data = new JSONObject(response.body().string());
                    JSONArray parma = data.getJSONArray("rows");
                    for (int i = 0; i < parma.length(); i++) {
                        JSONArray shi = parma.getJSONObject(i).getJSONArray("child");
                        // Province i's name goes to options1items; its cities go both into the
                        // flat options2items_date and into the name list placed in options2items.
                        options1items.add(i, parma.getJSONObject(i).getString("value"));
                        ArrayList<String> text = new ArrayList<>();
                        for (int j = 0; j < shi.length(); j++) {
                            options2items_date.add(new BaseName(String.valueOf(shi.getJSONObject(j).getInt("id")), String.valueOf(parma.getJSONObject(i).getInt("id")), shi.getJSONObject(j).getString("value")));
                            text.add(j, shi.getJSONObject(j).getString("value"));
                            options2items.add(i, text);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //门店选择
    @SuppressLint("StaticFieldLeak")
    private void showPickerView_store() {
        OptionsPickerView pvStore = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // The label is the group name followed by the store name.
            String tx = (options3items.size() > 0 ? options3items.get(options1) : "") +
                    (options4items.size() > 0 && options4items.get(options1).size() > 0 ? options4items.get(options1).get(options2) : "");
            txt_store.setText(tx);

            changp = options1;
            mengd = options2;
            // biaoji marks a concrete store only when the chosen group has stores; picking an
            // empty group still sets the label but blocks registration.
            if (options4items.size() > 0 && options4items.get(options1).size() > 0) {
                biaoji = options2;
            } else {
                biaoji = -1;
            }
        }).setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears only the label; changp, mengd and biaoji keep their values, but
                // registration still stops at the empty store label check.
                txt_store.setText("");
            }
        })
                .setTitleText("门店选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        pvStore.setSelectOptions(changp, mengd);//默认选中项
        pvStore.setPicker(options3items, options4items);//二级选择器
        pvStore.show();
    }



    //发送POST请求
    private void PostQuest(String url, Map<String, Object> Parameter, int index) {
        // retrofit comes from BaseActivity. index selects how the reply is handled: 1 fills the
        // store lists, 2 shows the register result, 3 handles the SMS code result.
        httpQuest.PostRequest_Interface request = retrofit.create(httpQuest.PostRequest_Interface.class);
        retrofit2.Call<ResponseBody> call = request.getCall(url, Parameter);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A null body is routed to onFailure, which has no body, so such replies show
                // nothing.
                if (response.body() == null) {//服务器返回错误状态，按请求失败处理
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // jsonObject is overwritten by every reply, so a thread started from an
                    // earlier reply reads whichever reply is stored when it runs.
                    jsonObject = new JSONObject(response.body().string());
                    if (index == 1){
                        // Expects {"parma":[{"text","children":[{"id","text"}]}]}; group names go
                        // to options3items and their store name lists to options4items.
                        JSONArray parma = jsonObject.getJSONArray("parma");
                        for (int i = 0, m=parma.length() ; i < m; i++) {
                            //创建第一组内容
                            JSONArray stores = parma.getJSONObject(i).getJSONArray("children");//加载child
                            options3items.add(i, parma.getJSONObject(i).getString("text"));
                            //创建第二组内容
                            ArrayList<String> storeNames = new ArrayList<>();
                            if (stores.length() > 0){
                                for (int j = 0, n=stores.length(); j < n; j++) {
                                    storeNames.add(j, stores.getJSONObject(j).getString("text"));
                                    options4items.add(i, storeNames);
                                    //加载实体
                                    options4items_date.add(new BaseName(String.valueOf(stores.getJSONObject(j).getInt("id")), stores.getJSONObject(j).getString("text")));
                                }
                            }else {
                                // A group without stores still gets an empty list so options4items
                                // stays aligned with options3items; the store picker callback
                                // checks the size for this case.
                                options4items.add(i, storeNames);
                            }
                        }
                    }else if (index == 2){
                        new Thread_yanzheng().start();
                    }else if (index == 3){
                        // A non-empty msg is shown as a toast; an empty msg is taken as success
                        // and starts the countdown.
                        if (!jsonObject.getString("msg").equals("")){
                            new Thread_yanzheng().start();
                        }else {
                            new Thread_code().start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The Handler is created during activity construction on the main thread, so its callback runs
     * on the UI thread where the views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            // what 1 shows the "data" string as a toast; what 2 is a countdown tick carrying
            // "countdown".
            switch (msg.what) {//判断那个进程调用的
                case 1:
                    BaseMethod.Toast_text(Register.this, msg.getData().getString("data"));
                    break;
                case 2:
                    //设置获取验证码为不可点击
                    if (txt_code.isEnabled()){
                        txt_code.setEnabled(false);
                    }
                    //判断是否显示倒计时
                    if (msg.getData().getInt("countdown") > 0){
                        // A tick of 42 shows "42s" with the button disabled; the tick of 0 enables
                        // it and restores its label.
                        txt_code.setText(msg.getData().getInt("countdown") + "s");
                    }else {
                        //设置获取验证码为可点击
                        txt_code.setEnabled(true);
                        txt_code.setText("获取验证码");
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // by default.
            return false;
        }
    });

    //验证码倒计时
    private class Thread_code extends Thread{
        @Override
        public void run() {
            // Sends 61 ticks, 60 down to 0, about one second apart, so the button stays locked for
            // about a minute; an interrupt is only printed and the loop goes on.
            for (int i = 60; i >= 0; i--) {
                Message msg = new Message();//创建一个消息对象
                msg.what = 2;//进程
                Bundle bundle = new Bundle();//创建Bundle对象
                bundle.putInt("countdown", i);//显示倒计时
                msg.setData(bundle);//传值
                handler.sendMessage(msg);//做发送消息操作
                try {
                    Thread.sleep(1000);//暂停一秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //提取信息进程
    private class Thread_yanzheng extends Thread{
        @Override
        public void run() {
            Message msg = new Message();//创建一个消息对象
            Bundle bundle = new Bundle();//创建Bundle对象
            try {
                // Reads msg from the shared jsonObject; if the key is missing, JSONException is
                // printed and no toast appears.
                bundle.putString("data", jsonObject.getString("msg"));//提取信息
                msg.what = 1;//进程
                msg.setData(bundle);//传值
                handler.sendMessage(msg);//做发送消息操作
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly; they hide again by themselves
        // without reapplying these flags.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
