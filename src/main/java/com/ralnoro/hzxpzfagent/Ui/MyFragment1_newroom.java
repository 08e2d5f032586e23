/*
 * Shows a searchable, filterable, paged list of new property projects, with a banner and filter
 * popups. bindview wires the views, builds one shared Newroom query and sends the first search;
 * MyThread creates the popup adapters and sends the requests that fill the option lists. Each
 * request parses its JSON on OkHttp's background thread, then appends rows to a list on the main
 * thread and passes a message code to handler, which refreshes the matching adapter. Each popup or
 * search action changes fields of newroom, sets page to 1, clears list_newroom and calls
 * Recy_NewRoom. Reaching the bottom of the scroll view adds one to page and appends the next page
 * instead.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.HotsalepropertyAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.NewRoomAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.PriceAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.ScreenAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.TypeAdapter;
import com.ralnoro.hzxpzfagent.Ui.Untils.PopWindowSelectCondition;
import com.ralnoro.hzxpzfagent.Ui.Widget.EditTextWithDel;
import com.ralnoro.hzxpzfagent.Ui.Widget.MyScrollView;
import com.ralnoro.hzxpzfagent.entities.BaseName;
import com.ralnoro.hzxpzfagent.entities.Hostsaleproperty;
import com.ralnoro.hzxpzfagent.entities.Newroom;
import com.ralnoro.hzxpzfagent.entities.Price;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment1_newroom extends BaseActivity {
    /**
     * Filled only by the kind 3 branch of okHttp3 and then handed to the banner in setBanner.
     */
    private ArrayList<String> list_path = new ArrayList<>();//图片地址
    /**
     * The five popups are created on first show and then reused, so they stay null until the user
     * opens them.
     */
    private PopWindowSelectCondition popup_area;
    private PopWindowSelectCondition popup_house;
    private PopWindowSelectCondition popup_price;
    private PopWindowSelectCondition popup_screen;
    private PopWindowSelectCondition popup_compare;
    /**
     * areaAdapter and houseAdapter are built in MyThread over list_area and list_house. The sort
     * popup makes its own NewRoomAdapter each time it opens.
     */
    private NewRoomAdapter areaAdapter;
    private NewRoomAdapter houseAdapter;
    private TypeAdapter typeAdapter;
    private PriceAdapter priceAdapter;
    private HotsalepropertyAdapter hotsalepropertyAdapter;
    /**
     * Comes from the starting intent. It is passed on to the category screens, goes into the
     * initial Newroom, and is sent as the value of the area-list request.
     */
    private String cityid;
    /**
     * Holds the ID last picked in the area, house or sort popup before it is copied into newroom.
     * Its starting value "0" is passed to the Newroom constructor.
     */
    private String type = "0";
    /**
     * Name of the property type tapped in the price popup, matched against Price.getType() to
     * rebuild list_price.
     */
    private String selectedType = "";
    /**
     * Backs hotsalepropertyAdapter. Every new query clears it, and each response appends to it on
     * the main thread.
     */
    private ArrayList<Hostsaleproperty> list_newroom = new ArrayList<>();
    /**
     * One query object shared by all filters. Each popup changes only its own fields, so choices
     * from different popups add up until changed again.
     */
    private Newroom newroom;
    /**
     * Starts at 1. Recy_NewRoom reads this field, not the page stored in newroom, to decide
     * whether the earlier request is cancelled.
     */
    private int page = 1;
    /**
     * Only the most recent call is kept here, so only that call can be cancelled.
     */
    private Call call_newroom;//还没回来的列表请求
    /**
     * Next insertion index while list_price is rebuilt. It is reset to 0 on each type tap.
     */
    private int pricecount = 0;
    /**
     * Last tapped indexes in the building-type, sale-status and area grids of the screen popup.
     * They start at 0, the "不限" row, and keep their value between openings of the popup.
     */
    private int positions = 0;
    private int positions2 = 0;
    private int positions3 = 0;

    //popup
    private ArrayList<BaseName> list_area = new ArrayList<>();
    /**
     * Unlike the other option lists it gets no "不限" row, so it holds only what the server returns.
     */
    private ArrayList<BaseName> list_house = new ArrayList<>();
    /**
     * Filled once, when the sort popup is first created.
     */
    private ArrayList<BaseName> list_compare = new ArrayList<>();
    private ArrayList<BaseName> list_screentype = new ArrayList<>();
    private ArrayList<BaseName> list_screenarea = new ArrayList<>();
    private ArrayList<BaseName> list_screensale = new ArrayList<>();
    /**
     * Index 0 is "不限". okHttp3 kind 1 appends the server's type names after it.
     */
    private ArrayList<String> list_type = new ArrayList<>();
    /**
     * The rows shown in the price popup. It starts with just "不限" and is rebuilt from
     * list_pricedate whenever a type is tapped.
     */
    private ArrayList<Price> list_price = new ArrayList<>();
    /**
     * Price rows for every type, each tagged with its type name. Index 0 is the "不限" row, whose
     * type also reads "不限".
     */
    private ArrayList<Price> list_pricedate = new ArrayList<>();
    /**
     * Runs in parallel with list_screenarea. Both get their "不限" row together, and kind 2 appends
     * to both in the same order, so an index tapped in the area grid picks the matching min and
     * max here.
     */
    private ArrayList<Price> list_screenarea_zs = new ArrayList<>();
    private ScreenAdapter screenAdapter;
    private ScreenAdapter screenAdapter2;
    private ScreenAdapter screenAdapter3;
    private EditTextWithDel edit_search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_newroom);
        // bindview must run before MyThread because it reads cityid, which the area request in
        // MyThread sends. It also creates hotsalepropertyAdapter, which Recy_NewRoom and message 2
        // use.
        bindview();
        new MyThread().run();
    }

    /**
     * Messages reach this callback through dispatchMessage called inside runOnUiThread, so it runs
     * at once on the main thread, right after the list change. The codes are 1 banner, 2 property
     * list, 3 area, 4 types and prices, 5 to 7 the three screen grids, and 8 house types.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setBanner();
                    break;
                case 2:
                    hotsalepropertyAdapter.notifyDataSetChanged();
                    // The toast appears only when nothing at all is listed, for example a first
                    // page with no matches. A later page that returns no rows leaves the earlier
                    // rows in place, so no toast appears.
                    if (list_newroom.size() < 1) {
                        BaseMethod.Toast_text(MyFragment1_newroom.this, "暂无房源信息");
                    }
                    break;
                case 3:
                    areaAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    typeAdapter.notifyDataSetChanged();
                    // Kind 1 fills list_pricedate, not list_price, so the price list shows new
                    // rows only after a type is tapped.
                    priceAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    screenAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    screenAdapter2.notifyDataSetChanged();
                    break;
                case 7:
                    screenAdapter3.notifyDataSetChanged();
                    break;
                case 8:
                    houseAdapter.notifyDataSetChanged();
                    break;
            }
            // With false, dispatchMessage goes on to Handler.handleMessage, which does nothing on
            // a plain Handler.
            return false;
        }
    });

    /**
     * Sets up the category links, the property list, the initial query, paging on scroll and
     * search, then starts the first query either directly or through the search text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindview() {
        // Fetches the banner paths (kind 3), which then trigger setBanner through message 1. This
        // request does not depend on cityid, so it is sent before cityid is read.
        okHttp3("bid", "http://api.host.example/ashx/projects.ashx?t=5", 3, 1);
        cityid = getIntent().getStringExtra("cityid");
        String search=getIntent().getStringExtra("search");
        TextView txt_residentialproperty = findViewById(R.id.txt_residentialproperty);
        // The three category links differ only in the typeid extra, "1", "2" or "3", sent with
        // cityid to the same screen.
        txt_residentialproperty.setOnClickListener(view -> {
            Intent intent = new Intent(MyFragment1_newroom.this, MyFragment1_newroom_type.class);
            intent.putExtra("cityid", cityid);
            intent.putExtra("typeid", "1");
            startActivity(intent);
        });
        TextView txt_commercialrealestate = findViewById(R.id.txt_commercialrealestate);
        txt_commercialrealestate.setOnClickListener(view -> {
            Intent intent = new Intent(MyFragment1_newroom.this, MyFragment1_newroom_type.class);
            intent.putExtra("cityid", cityid);
            intent.putExtra("typeid", "2");
            startActivity(intent);
        });
        TextView txt_overseasproperty = findViewById(R.id.txt_overseasproperty);
        txt_overseasproperty.setOnClickListener(view -> {
            Intent intent = new Intent(MyFragment1_newroom.this, MyFragment1_newroom_type.class);
            intent.putExtra("cityid", cityid);
            intent.putExtra("typeid", "3");
            startActivity(intent);
        });
        TextView txt_brandrealestate = findViewById(R.id.txt_brandrealestate);
        txt_brandrealestate.setOnClickListener(view -> {
            // The brand category opens nothing; it only shows a centred toast.
            Toast toast = Toast.makeText(this, "开发中....", Toast.LENGTH_SHORT);//弹出提示框
            toast.setGravity(Gravity.CENTER, 0, 0);//提示框位置居中
            toast.show();
        });
        hotsalepropertyAdapter = new HotsalepropertyAdapter(list_newroom, MyFragment1_newroom.this);
        RecyclerView list_newroon = findViewById(R.id.list_newroon);
        list_newroon.setLayoutManager(new LinearLayoutManager(MyFragment1_newroom.this, LinearLayoutManager.VERTICAL, false));
        // With its own scrolling off, the list moves with the outer MyScrollView, whose bottom
        // edge triggers the next page.
        list_newroon.setNestedScrollingEnabled(false);
        list_newroon.setAdapter(hotsalepropertyAdapter);
        //点击条目跳转
        hotsalepropertyAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(MyFragment1_newroom.this, MyFragment1_newroom_details.class);
            // Reads list_newroom at the tapped position, so the list must still match what the
            // adapter shows.
            intent.putExtra("newroom_id", MyFragment1_newroom.this.list_newroom.get(position).getID());
            intent.putExtra("Title", MyFragment1_newroom.this.list_newroom.get(position).getTitle());
            intent.putExtra("Remark", MyFragment1_newroom.this.list_newroom.get(position).getRemark());
            intent.putExtra("pic", MyFragment1_newroom.this.list_newroom.get(position).getPic());
            startActivity(intent);
        });
        //初始化参数
        newroom = new Newroom(
                String.valueOf(page),
                "0",
                "0",
                "0",
                "0",
                "-1",
                "-1",
                cityid,
                type,
                "0",
                "-1",
                "-1",
                "0",
                "",
                "0"
        );
        //滑动事件
        MyScrollView scroll_newroom = findViewById(R.id.scroll_newroom);
        scroll_newroom.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
            @Override
            public void onScrolledToTop() {
            }

            @Override
            public void onScrolledToBottom() {
                // Turns page 1 into 2 and sends the same filters with page "2". The list is not
                // cleared, so the new rows are appended below.
                page++;
                newroom.setPage(String.valueOf(page));
                Recy_NewRoom(newroom);
            }
        });
        // Any touch on the scroll area closes the keyboard. Returning false lets the scroll view
        // still handle the touch.
        scroll_newroom.setOnTouchListener((view, motionEvent) -> {
            hidesoftinput();
            return false;
        });
        //搜索
        edit_search = findViewById(R.id.edit_search);
        edit_search.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter counts, so one press does not send the query twice.
            if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
                hidesoftinput();
                // Clearing and page 1 together start a new query, so Recy_NewRoom also cancels any
                // call still pending.
                list_newroom.clear();
                page=1;
                newroom.setPage(String.valueOf(page));
                newroom.setKeys(Objects.requireNonNull(edit_search.getText()).toString().trim());
                Recy_NewRoom(newroom);
            }
            return false;
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each typed or deleted character sends a page 1 query with
                // the trimmed text as keys, cancelling the previous one.
                list_newroom.clear();
                page=1;
                newroom.setPage(String.valueOf(page));
                newroom.setKeys(Objects.requireNonNull(edit_search.getText()).toString().trim());
                Recy_NewRoom(newroom);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setText fires onTextChanged, which already runs the search with that text. For that
        // reason the direct call is made only in the else branch, so the first query goes out
        // once.
        if(!search.equals("")){
            edit_search.setText(search);
        }else {
            Recy_NewRoom(newroom);
        }

    }
    //用于隐藏键盘且清除焦点
    private void hidesoftinput() {
        // Focus is cleared as well, so the field does not keep the cursor once the keyboard is
        // hidden.
        edit_search.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    //热销房源
    private void Recy_NewRoom(Newroom newroom) {
        // Sends every current filter field of newroom as a form post. Parsing runs on OkHttp's
        // callback thread; the list append and the view refresh (message 2) on the main thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        // Every field is sent as text from newroom, including defaults such as "-1" and "0" for
        // filters not yet chosen.
        FormBody body = new FormBody.Builder()
                .add("page", newroom.getPage())//页码
                .add("min", newroom.getMin())//价格
                .add("max", newroom.getMax())//价格
                .add("MinTotal", newroom.getMinTotal())//总价
                .add("MaxTotal", newroom.getMaxTotal())//总价
                .add("minarea", newroom.getMinarea())//面积
                .add("maxarea", newroom.getMaxarea())//面积
                .add("cityid", newroom.getCityid())//城市
                .add("areaid", newroom.getAreaid())//区域
                .add("HouseType", newroom.getHouseType())//户型
                .add("BuildingType", newroom.getBuildingType())//类型
                .add("SalesStatus", newroom.getSalesStatus())//状态
                .add("keys", newroom.getKeys())//搜索
                .add("sort", newroom.getSort())//排序
                .add("isabroad", newroom.getIsabroad())//海外
                .build();
        Request request = new Request.Builder().url("http://api.host.example/ashx/projects.ashx?t=1").post(body).build();
        if (page == 1) {
            // 新的搜索或筛选：调用处刚清空了列表，旧条件还没回来的请求作废
            hotsalepropertyAdapter.notifyDataSetChanged();
            // Later-page requests are never cancelled here, so a page fetched by scrolling can
            // still arrive after a new query starts.
            if (call_newroom != null) call_newroom.cancel();
        }
        // Stored before enqueue so that the next page 1 query can cancel this one.
        call_newroom = okHttpClient.newCall(request);
        call_newroom.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failure is only logged. The list keeps what it had, and page has already been
                // raised if this was a scroll request.
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("parma");
                    ArrayList<Hostsaleproperty> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // Only the first two tags are used; a missing tag becomes "". For example,
                        // a taglist with one entry gives its title and then "".
                        Hostsaleproperty hostsaleproperty = new Hostsaleproperty(jsonObj.getInt("id"),
                                jsonObj.getString("Title").trim(),
                                jsonObj.getString("Remark"),
                                jsonObj.getString("AreaName"),
                                jsonObj.getString("price"),
                                jsonObj.getString("pic"),
                                jsonObj.getJSONArray("taglist").length() > 0 ? jsonObj.getJSONArray("taglist").getJSONObject(0).getString("Title") : "",
                                jsonObj.getJSONArray("taglist").length() > 1 ? jsonObj.getJSONArray("taglist").getJSONObject(1).getString("Title") : "");
                        rows.add(hostsaleproperty);
                    }
                    // Results are appended, never replaced. Callers start a new query by
                    // clearing list_newroom and setting page 1 first; scrolling to the bottom
                    // skips the clear, so the next page is added below. The answer of a request
                    // cancelled by a newer search changes nothing.
                    runOnUiThread(() -> {
                        if (call.isCanceled()) return;
                        list_newroom.addAll(rows);
                        // The message is handled on this same main-thread turn, so the adapter
                        // refresh sees the added rows.
                        handler.dispatchMessage(handler.obtainMessage(2));
                    });
                } catch (JSONException e) {
                    // A missing key or a bad value in any row drops the whole response, because
                    // nothing is added before the loop ends.
                    e.printStackTrace();
                }
            }
        });
    }
    //没有页数无需刷新
    private void okHttp2(String url, String name, String value, ArrayList<BaseName> list, String tag, int what) {
        // Posts a single name=value field, builds a BaseName from each "parma" entry's "id" and
        // the field named by tag, appends them to list, then sends message what.
        OkHttpClient okHttpClient = new OkHttpClient();
        // A single form field, name=value. The value is whatever the caller passes, for example
        // cityid or the type codes "4", "5" and "1".
        FormBody body = new FormBody.Builder().add(name, value).build();
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("parma");
                    ArrayList<BaseName> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // tag picks the label key: "title" for areas and "Name" for the t=19
                        // option lists.
                        BaseName baseName = new BaseName(jsonArray.getJSONObject(i).getString("id"),
                                jsonArray.getJSONObject(i).getString(tag));
                        rows.add(baseName);
                    }
                    // 在主线程改列表并立即通知适配器
                    runOnUiThread(() -> {
                        // Appending keeps a "不限" row at index 0 wherever MyThread put one first;
                        // list_house has none.
                        list.addAll(rows);
                        handler.dispatchMessage(handler.obtainMessage(what));
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * field is sent with the fixed value "1". what is the code sent to the handler once parsing
     * succeeds.
     */
    private void okHttp3(String field, String url, int kind, int what) {
        // Parses one "parma" array in the way kind selects, copies the results into the shared
        // lists on the main thread, then sends message what.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder().add(field, "1").build();
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("parma");
                    // Read into these first; the lists the screen shows change on the main thread.
                    ArrayList<String> types = new ArrayList<>(), paths = new ArrayList<>();
                    ArrayList<Price> prices = new ArrayList<>(), areas_zs = new ArrayList<>();
                    ArrayList<BaseName> areas = new ArrayList<>();
                    // kind picks how the same "parma" array is read: 1 fills property types and
                    // their price rows, 2 fills the area ranges for the filter popup, 3 fills the
                    // banner image paths. Any other value parses nothing but still sends message
                    // what.
                    if (kind == 1) {
                        // The loop stops one short of the end because the last element of the t=11
                        // response holds the area ranges, which the kind == 2 branch reads.
                        for (int o = 0; o < jsonArray.length() - 1; o++) {
                            // One list_type entry per element except the last, in server order,
                            // after "不限".
                            types.add(jsonArray.getJSONObject(o).getString("name"));
                            JSONArray jsonArray2 = jsonArray.getJSONObject(o).getJSONArray("list");
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                // Inserting at j keeps each type's rows in server order. A later
                                // type's block lands in front of the earlier ones. They all go in
                                // after the "不限" row that MyThread puts at index 0 before this
                                // request is sent; with an empty list, addAll(1, ...) throws.
                                prices.add(j, new Price(
                                        jsonArray.getJSONObject(o).getString("name"),
                                        jsonArray2.getJSONObject(j).getInt("id"),
                                        jsonArray2.getJSONObject(j).getInt("MinPrice"),
                                        jsonArray2.getJSONObject(j).getInt("MaxPrice"),
                                        jsonArray2.getJSONObject(j).getString("title")));
                            }
                        }
                    } else if (kind == 2) {
                        // Takes only the last element's "list". Each entry becomes a grid label
                        // and a Price carrying its min and max, in the same order.
                        JSONArray jsonArray1 = jsonArray.getJSONObject(jsonArray.length() - 1).getJSONArray("list");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            areas.add(new BaseName(jsonArray1.getJSONObject(j).getString("id"), jsonArray1.getJSONObject(j).getString("title")));
                            areas_zs.add(new Price(jsonArray1.getJSONObject(j).getInt("id"),
                                    jsonArray1.getJSONObject(j).getInt("MinPrice"),
                                    jsonArray1.getJSONObject(j).getInt("MaxPrice"),
                                    jsonArray1.getJSONObject(j).getString("title")));
                        }
                    } else if (kind == 3) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Only "smallPic" is read. These strings become the banner images
                            // through MyLoader.
                            paths.add(jsonArray.getJSONObject(j).getString("smallPic"));
                        }
                    }

                    runOnUiThread(() -> {
                        list_type.addAll(types);
                        // Guarded by kind because the kind 2 call would otherwise insert an empty
                        // list at index 1 as well.
                        if (kind == 1) list_pricedate.addAll(1, prices);
                        list_screenarea.addAll(areas);
                        list_screenarea_zs.addAll(areas_zs);
                        list_path.addAll(paths);
                        // Kind 1 uses code 4 and kind 2 uses code 7, so each refreshes only the
                        // adapters that its own lists back.
                        handler.dispatchMessage(handler.obtainMessage(what));
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up "不限" rows and adapters, then sends five option requests whose answers arrive in any
     * order.
     */
    private class MyThread implements Runnable {
        @Override
        public void run() {
            // Run inline on the main thread from onCreate (run(), not start()): the adapters are
            // created here before any popup can use them.
            //区域
            if (list_area.size() < 1) {
                // Every "不限" option uses ID "0". Picking it in the area popup sends areaid "0",
                // the same as the initial query.
                list_area.add(0, new BaseName("0", "不限"));
            }
            areaAdapter = new NewRoomAdapter(list_area);
            // Sends cityid under the field name "areaid" and reads each entry's "title". Message 3
            // refreshes the area adapter.
            okHttp2("http://api.host.example/ashx/projects.ashx?t=10", "areaid", cityid, list_area, "title", 3);
            //价格
            if (list_type.size() < 1) {
                list_type.add(0, "不限");
                // The "不限" price rows have min and max 0, so picking one sends min "0" and max
                // "0".
                list_price.add(0, new Price("不限", 0, 0, 0, "不限"));
                list_pricedate.add(0, new Price("不限", 0, 0, 0, "不限"));
            }
            // The t=11 endpoint is requested twice, here with kind 1 and later with kind 2. Each
            // call reads a different part of the same array.
            okHttp3("UseType", "http://api.host.example/ashx/projects.ashx?t=11", 1, 4);
            typeAdapter = new TypeAdapter(list_type);
            priceAdapter = new PriceAdapter(list_price);
            //户型
            houseAdapter = new NewRoomAdapter(list_house);
            // Type code "4" asks t=19 for house types, read from "Name" and refreshed by message
            // 8.
            okHttp2("http://api.host.example/ashx/Projects.ashx?t=19", "type", String.valueOf(4), list_house, "Name", 8);
            //筛选
            if (list_screentype.size() < 1) {
                list_screentype.add(0, new BaseName("0", "不限"));
            }
            if (list_screensale.size() < 1) {
                list_screensale.add(0, new BaseName("0", "不限"));
            }
            if (list_screenarea.size() < 1) {
                list_screenarea.add(0, new BaseName("0", "不限"));
                // The Price and BaseName "不限" rows are added together so that the two area lists
                // stay index-aligned.
                list_screenarea_zs.add(0, new Price(0, 0, 0, "不限"));
            }
            screenAdapter = new ScreenAdapter(list_screentype, MyFragment1_newroom.this);
            screenAdapter2 = new ScreenAdapter(list_screensale, MyFragment1_newroom.this);
            screenAdapter3 = new ScreenAdapter(list_screenarea, MyFragment1_newroom.this);
            // Code "5" fills sale statuses (message 6) and code "1" fills building types (message
            // 5), both after their "不限" rows.
            okHttp2("http://api.host.example/ashx/Projects.ashx?t=19", "type", String.valueOf(5), list_screensale, "Name", 6);
            okHttp2("http://api.host.example/ashx/Projects.ashx?t=19", "type", String.valueOf(1), list_screentype, "Name", 5);
            okHttp3("UseType", "http://api.host.example/ashx/projects.ashx?t=11", 2, 7);
        }
    }

    //区域Popup
    public void showpopup_area(View view) {
        View inflate = getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup, null);
        if (popup_area == null) {
            popup_area = new PopWindowSelectCondition(this, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popup_area.setOutsideTouchable(true);
        popup_area.setFocusable(true);
        popup_area.showAsDropDown(view, 0, MainActivity.drowdown_dp);
        RecyclerView recy_popup = inflate.findViewById(R.id.recy_popup);
        recy_popup.setAdapter(areaAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        areaAdapter.setOnItemClickListener((view1, position) -> {
            // The ID goes into areaid only. The other filters in newroom stay as they were, and
            // the list restarts at page 1.
            type = list_area.get(position).getID();
            page = 1;
            newroom.setPage(String.valueOf(page));
            newroom.setAreaid(type);
            if (popup_area.isShowing()) {
                popup_area.dismiss();
            }
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });
    }

    //物业类型及价格
    public void showpopup_price(View view) {
        // Adapters and item listeners are attached only when the popup is first created. Later
        // calls just show it again.
        View inflate = getLayoutInflater().inflate(R.layout.myfragment1_newroom_popupprice, null, false);
        if (popup_price == null) {
            popup_price = new PopWindowSelectCondition(this, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RecyclerView recy_popuptype = inflate.findViewById(R.id.recy_popuptype);
            recy_popuptype.setAdapter(typeAdapter);
            recy_popuptype.setLayoutManager(new LinearLayoutManager(MyFragment1_newroom.this, LinearLayoutManager.VERTICAL, false));
            RecyclerView recy_popupprice = inflate.findViewById(R.id.recy_popupprice);
            priceAdapter.setHasStableIds(true);
            recy_popupprice.setAdapter(priceAdapter);
            recy_popupprice.setLayoutManager(new LinearLayoutManager(MyFragment1_newroom.this, LinearLayoutManager.VERTICAL, false));
            typeAdapter.setOnItemClickListener((view12, position) -> {
                // Copies the rows whose type equals the tapped name, keeping their order. With
                // [不限, b1, b2, a1, a2], tapping B gives [b1, b2] and pricecount 2; tapping "不限"
                // gives just the "不限" row.
                selectedType = list_type.get(position);
                list_price.clear();
                pricecount = 0;
                for (int i = 0; i < list_pricedate.size(); i++) {
                    if (list_pricedate.get(i).getType().equals(selectedType)) {
                        list_price.add(pricecount, list_pricedate.get(i));
                        pricecount++;
                    }
                }
                priceAdapter.notifyDataSetChanged();
            });
            priceAdapter.setOnItemClickListener((view1, position) -> {
                // Sets only min and max. MinTotal and MaxTotal keep their values.
                newroom.setMin(String.valueOf(list_price.get(position).getMinPrice()));
                newroom.setMax(String.valueOf(list_price.get(position).getMaxPrice()));
                page = 1;
                newroom.setPage(String.valueOf(page));
                if (popup_price.isShowing()) {
                    popup_price.dismiss();
                }
                list_newroom.clear();
                Recy_NewRoom(newroom);
            });
        }
        popup_price.setOutsideTouchable(true);
        popup_price.setFocusable(true);
        popup_price.showAsDropDown(view, 0, MainActivity.drowdown_dp);
        EditText edit_minimum = inflate.findViewById(R.id.edit_minimum);
        EditText edit_maxmum = inflate.findViewById(R.id.edit_maxmum);
        Button btn_price = inflate.findViewById(R.id.btn_price);
        // Typed bounds replace min and max as trimmed text. Empty fields are sent as empty
        // strings, and both fields are cleared after the request.
        btn_price.setOnClickListener(view13 -> {
            popup_price.dismiss();
            page = 1;
            newroom.setPage(String.valueOf(page));
            newroom.setMin(edit_minimum.getText().toString().trim());
            newroom.setMax(edit_maxmum.getText().toString().trim());
            list_newroom.clear();
            Recy_NewRoom(newroom);
            edit_minimum.setText("");
            edit_maxmum.setText("");
        });
    }

    //户型
    public void showpopup_house(View view) {
        View inflate = getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup, null);
        if (popup_house == null) {
            popup_house = new PopWindowSelectCondition(this, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popup_house.setOutsideTouchable(true);
        popup_house.setFocusable(true);
        popup_house.showAsDropDown(view, 0, MainActivity.drowdown_dp);
        RecyclerView recy_popup = inflate.findViewById(R.id.recy_popup);
        recy_popup.setAdapter(houseAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        houseAdapter.setOnItemClickListener((view1, position) -> {
            // House type ID goes into HouseType, with the same page 1 reset and clear as the other
            // popups.
            type = list_house.get(position).getID();
            page = 1;
            newroom.setPage(String.valueOf(page));
            newroom.setHouseType(type);
            if (popup_house.isShowing()) {
                popup_house.dismiss();
            }
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });
    }

    //筛选
    public void showpopup_screen(View view) {
        View inflate = getLayoutInflater().inflate(R.layout.myfragment1_newroom_popupscreen, null);
        if (popup_screen == null) {
            popup_screen = new PopWindowSelectCondition(this, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popup_screen.setOutsideTouchable(true);
        popup_screen.setFocusable(true);
        popup_screen.showAsDropDown(view, 0, MainActivity.drowdown_dp);
        RecyclerView recy_screentype = inflate.findViewById(R.id.recy_screentype);
        recy_screentype.setAdapter(screenAdapter);
        recy_screentype.setNestedScrollingEnabled(false);
        recy_screentype.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        RecyclerView recy_screensale = inflate.findViewById(R.id.recy_screensale);
        recy_screensale.setAdapter(screenAdapter2);
        recy_screensale.setNestedScrollingEnabled(false);
        recy_screensale.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        RecyclerView recy_screenarea = inflate.findViewById(R.id.recy_screenarea);
        recy_screenarea.setAdapter(screenAdapter3);
        recy_screenarea.setNestedScrollingEnabled(false);
        recy_screenarea.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        Button btn_screenqd = inflate.findViewById(R.id.btn_screenqd);
        // The grid taps only record indexes; all three filters are applied together here. For
        // example, tapping the second sale status sets positions2 to 1, so SalesStatus becomes
        // list_screensale.get(1).getID().
        btn_screenqd.setOnClickListener(view14 -> {
            page = 1;
            newroom.setPage(String.valueOf(page));
            newroom.setBuildingType(list_screentype.get(positions).getID());
            newroom.setSalesStatus(list_screensale.get(positions2).getID());
            // Area bounds come from list_screenarea_zs at the same index as the tapped label in
            // list_screenarea.
            newroom.setMinarea(String.valueOf(list_screenarea_zs.get(positions3).getMinPrice()));
            newroom.setMaxarea(String.valueOf(list_screenarea_zs.get(positions3).getMaxPrice()));
            popup_screen.dismiss();
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });
        // Each listener only saves the tapped index; nothing is sent until the confirm button is
        // pressed.
        screenAdapter.setOnItemClickListener((view1, position) -> positions = position);
        screenAdapter2.setOnItemClickListener((view12, position1) -> positions2 = position1);
        screenAdapter3.setOnItemClickListener((view13, position2) -> positions3 = position2);
    }

    //排序
    public void showpopup_compare(View view) {
        View inflate = getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup, null);
        if (popup_compare == null) {
            popup_compare = new PopWindowSelectCondition(this, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added only inside the creation branch, so reopening the popup does not duplicate the
            // seven sort codes "0" to "6".
            list_compare.add(new BaseName("0", "默认排序"));
            list_compare.add(new BaseName("1", "单位从小到大"));
            list_compare.add(new BaseName("2", "单位从大到小"));
            list_compare.add(new BaseName("3", "总价从小到大"));
            list_compare.add(new BaseName("4", "总价从大到小"));
            list_compare.add(new BaseName("5", "面积从小到大"));
            list_compare.add(new BaseName("6", "面积从大到小"));
        }
        popup_compare.setOutsideTouchable(true);
        popup_compare.setFocusable(true);
        popup_compare.showAsDropDown(view, 0, MainActivity.drowdown_dp);
        RecyclerView recy_popup = inflate.findViewById(R.id.recy_popup);
        //排序使用单独的适配器，区域适配器保持不变
        NewRoomAdapter compareAdapter = new NewRoomAdapter(list_compare);
        recy_popup.setAdapter(compareAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        compareAdapter.setOnItemClickListener((view1, position) -> {
            // The sort code goes into sort, with the same page 1 reset and clear as the other
            // popups.
            type = list_compare.get(position).getID();
            page = 1;
            newroom.setPage(String.valueOf(page));
            newroom.setSort(type);
            if (popup_compare.isShowing()) {
                popup_compare.dismiss();
            }
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });
    }

    //轮播图
    private void setBanner() {
        // Called only for message 1, after okHttp3 kind 3 has filled list_path, so the banner
        // starts with the paths already in place.
        Banner banner = findViewById(R.id.newroom_banner);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置图片集合
        banner.setImages(list_path).start();
    }

    /**
     * Each path is cast to String, since list_path holds Strings. Glide is given the application
     * context rather than the activity.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context.getApplicationContext()).load(
                    ((String) path)).into(imageView);
        }
    }


}
