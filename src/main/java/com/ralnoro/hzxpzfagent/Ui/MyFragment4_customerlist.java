/*
 * Shows a paged customer list loaded from a form-POST endpoint, and lets the user narrow it with
 * filter popups or start creating a new customer. onCreate binds the list, then calls
 * MyThread.run(), which starts the first page request, the lookup-list requests and the
 * province/city/area tree request. Their OkHttp callbacks run off the main thread and pass results
 * back through the handler or runOnUiThread. Scrolling to the bottom asks for the next page,
 * guarded by loading and lastpage. Submitting the filter popup rewrites customer_tiaojian, goes
 * back to page 1 and reloads. The bottom-sheet popups store the user's picks in the activity's
 * position and area-id fields, which the filter submit reads later.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.CityAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.CustomerBaseAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.CustomerListAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.SecondHand_AreaAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.TypeAdapter;
import com.ralnoro.hzxpzfagent.Ui.Untils.PopWindowSelectCondition;
import com.ralnoro.hzxpzfagent.Ui.Untils.ScreenUtils;
import com.ralnoro.hzxpzfagent.entities.BaseName;
import com.ralnoro.hzxpzfagent.entities.Customer;
import com.ralnoro.hzxpzfagent.entities.Customer_tiaojian;
import com.ralnoro.hzxpzfagent.entities.SecondHand_Area;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

public class MyFragment4_customerlist extends BaseActivity {
    /**
     * Filter sent with every list request. bindview creates it from empty strings and the current
     * page; it is then changed in place by the scroll listener (page only) and by the filter
     * submit (criteria and page).
     */
    private Customer_tiaojian customer_tiaojian;
    private PopWindowSelectCondition popup_customer_more;//弹出更多选项
    /**
     * Rows shown by mCustomerListAdapter. They are appended only in the handler on the main
     * thread, cleared on filter submit, and read by position in the item click listener.
     */
    private ArrayList<Customer> mCustomers = new ArrayList<>();
    /**
     * Building types for the new-customer flow. They come from the same "BuildingType" lookup as
     * yongtu, but into a separate list.
     */
    private ArrayList<BaseName> buildingtypelist = new ArrayList<>();
    /**
     * Second-step choices for the new-customer flow, filled with two fixed entries in MyThread.
     */
    private ArrayList<BaseName> Typelist = new ArrayList<>();
    /**
     * Filter popup options. yongtu, juediannengli and kehulaiyuan come from the t=9 lookup,
     * zhuangtai is fixed in MyThread, and leixing is refilled from t=14 each time a usage is
     * picked.
     */
    private ArrayList<BaseName> yongtu = new ArrayList<>();
    private ArrayList<BaseName> zhuangtai = new ArrayList<>();
    private ArrayList<BaseName> leixing = new ArrayList<>();
    private ArrayList<BaseName> kehulaiyuan = new ArrayList<>();
    private ArrayList<BaseName> juediannengli = new ArrayList<>();
    /**
     * The lists ending in 2 back the second area picker and the unsuffixed ones back the first, so
     * the two pickers browse independently.
     */
    private ArrayList<BaseName> list_city = new ArrayList<>();
    private ArrayList<BaseName> list_city2 = new ArrayList<>();
    /**
     * Full city table. Each BaseName's ID is a province name and its display text is a city, plus
     * one "不限" row per province; list_city and list_city2 are filtered views of it.
     */
    private ArrayList<BaseName> list_citydate = new ArrayList<>();
    private ArrayList<SecondHand_Area> list_area = new ArrayList<>();
    private ArrayList<SecondHand_Area> list_area2 = new ArrayList<>();
    /**
     * Full area table built from the tree response. list_area and list_area2 are refilled from it
     * by city name.
     */
    private ArrayList<SecondHand_Area> list_areadate = new ArrayList<>();
    /**
     * Province names shown in the first column of each area picker. Index 0 is always the "不限"
     * sentinel added in MyThread.
     */
    private ArrayList<String> list_province = new ArrayList<>();
    private ArrayList<String> list_province2 = new ArrayList<>();

    /**
     * Values collected across the two BuildingType steps and passed as extras to the new-customer
     * screen.
     */
    private String buildingtype = "";
    private String buildingname = "";
    private String type = "";
    /**
     * Shared by both area pickers; they hold the name last tapped in either picker.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    /**
     * One-based number of the most recently requested page.
     */
    private int page = 1;
    /**
     * Both flags change only on the main thread. loading is set in Customerlist just before the
     * request is enqueued.
     */
    private boolean loading = false, lastpage = false;//有一页正在请求、已取到空页
    /**
     * -1 means nothing has been picked. The position fields index yongtu, zhuangtai, leixing,
     * juediannengli and kehulaiyuan, while quyu1id and quyu2id hold area ids taken from the area
     * pickers.
     */
    private int yongtuposition = -1, zhuangtaiposition = -1, leixingposition = -1, kehulaiyuanposition = -1, juediannengliposition = -1, quyu1id = -1, quyu2id = -1;
    private CustomerListAdapter mCustomerListAdapter;
    /**
     * Created in MyThread and reused by every Bottom_more_Area opened for the same picker, so the
     * lists keep their last filtered contents between openings.
     */
    private TypeAdapter provinceAdapter;
    private TypeAdapter provinceAdapter2;
    private CityAdapter cityAdapter;
    private CityAdapter cityAdapter2;
    private SecondHand_AreaAdapter secondHand_areaAdapter;
    private SecondHand_AreaAdapter secondHand_areaAdapter2;
    /**
     * Sets up the data side of the screen. Because onCreate calls run() directly, this body runs
     * synchronously on the main thread; only the enqueued requests run elsewhere.
     */
    private class MyThread implements Runnable {
        @Override
        public void run() {
            Customerlist(customer_tiaojian);//初始筛选条件
            // "BuildingType" is requested twice so that buildingtypelist and yongtu each receive
            // their own copy of the same entries.
            Bottom_popup("BuildingType", buildingtypelist);
            Bottom_popup("BuildingType", yongtu);
            Bottom_popup("Decision", juediannengli);
            Bottom_popup("Source", kehulaiyuan);
            Typelist.add(new BaseName("1", "买卖"));
            Typelist.add(new BaseName("2", "租赁"));
            // The sentinels go in before customerlist_Area starts, so fetched provinces, cities
            // and areas are appended after index 0 and "不限" stays first in every list.
            if (list_province.size() < 1) {
                list_province.add(0, "不限");
                list_province2.add(0, "不限");
                list_city2.add(0, new BaseName("不限", "不限"));
                list_city.add(0, new BaseName("不限", "不限"));
                list_citydate.add(0, new BaseName("不限", "不限"));
                list_area.add(0, new SecondHand_Area("不限", 0, "不限", 0, "不限", 0));
                list_area2.add(0, new SecondHand_Area("不限", 0, "不限", 0, "不限", 0));
                list_areadate.add(0, new SecondHand_Area("不限", 0, "不限", 0, "不限", 0));
            }
            // The adapters must exist before the tree response arrives, because message 2 notifies
            // all six; they are created here, before customerlist_Area enqueues its request.
            provinceAdapter = new TypeAdapter(list_province);
            provinceAdapter2 = new TypeAdapter(list_province2);
            cityAdapter = new CityAdapter(list_city);
            cityAdapter2 = new CityAdapter(list_city2);
            secondHand_areaAdapter = new SecondHand_AreaAdapter(list_area);
            secondHand_areaAdapter2 = new SecondHand_AreaAdapter(list_area2);
            customerlist_Area();
            zhuangtai.add(new BaseName("1", "出售"));
            zhuangtai.add(new BaseName("2", "出租"));
        }
    }

    /**
     * The handler is built with the activity on the main thread, so both messages are handled
     * there, where the adapters and mCustomers may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<Customer> customers = (ArrayList<Customer>) msg.obj;//这一页的客户，在主线程里加进列表
                    mCustomers.addAll(customers);
                    loading = false;
                    // An empty page marks the end of the data, and the scroll listener stops
                    // loading until a filter submit clears lastpage. For example, if pages 1 and 2
                    // return 20 rows each and page 3 returns none, mCustomers stays at 40 and
                    // lastpage becomes true.
                    lastpage = customers.size() < 1;
                    mCustomerListAdapter.notifyDataSetChanged();
                    // The toast shows only when the whole list is still empty, that is, when the
                    // first page after start or after a submit came back empty.
                    if (mCustomers.size() < 1)
                        BaseMethod.Toast_text(MyFragment4_customerlist.this, "暂无客户信息");
                    break;
                // Posted once customerlist_Area has appended the province names and filled the
                // city and area tables.
                case 2:
                    provinceAdapter.notifyDataSetChanged();
                    provinceAdapter2.notifyDataSetChanged();
                    cityAdapter.notifyDataSetChanged();
                    cityAdapter2.notifyDataSetChanged();
                    secondHand_areaAdapter.notifyDataSetChanged();
                    secondHand_areaAdapter2.notifyDataSetChanged();
                    break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment4_customerlist);
        bindview();
        new MyThread().run();//只建列表、发异步请求，在主线程执行
    }

    private void bindview() {
        // The page slot starts as "1", matching the page field.
        customer_tiaojian = new Customer_tiaojian("", "", "", "", String.valueOf(page), "", "", "", "", "", "", "", "", "");
        RecyclerView recy_customerlist = findViewById(R.id.recy_customerlist);
        mCustomerListAdapter = new CustomerListAdapter(mCustomers);
        recy_customerlist.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));//设置布局样式为列表
        recy_customerlist.setAdapter(mCustomerListAdapter);
        // position indexes mCustomers, the same list the adapter was built on.
        mCustomerListAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(this, MyFragment4_customerlist_details.class);
            intent.putExtra("id", mCustomers.get(position).getId());
            intent.putExtra("Customerid", mCustomers.get(position).getCustomerid());
            intent.putExtra("Publisher", mCustomers.get(position).getPublisher());
            startActivity(intent);
        });
        recy_customerlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1) && !loading && !lastpage) {// 滑到底部时加载下一页（上一页已返回且不是空页）
                    // page is advanced before the request, so after page 1 the next bottom hit
                    // sends "2". Customerlist sets loading at once, which stops the repeated
                    // onScrolled calls from sending the same page again.
                    page++;
                    customer_tiaojian.setPage(String.valueOf(page));
                    Customerlist(customer_tiaojian);
                }
            }
        });
        // Opens step 1 of BuildingType over buildingtypelist. If the lookup has not returned yet,
        // that list is empty and the sheet shows no rows.
        Button btn_newcustomer = findViewById(R.id.btn_newcustomer);
        btn_newcustomer.setOnClickListener(v -> new BuildingType(this, buildingtypelist, 1).showPopupWindow());//点击，弹出新建客户页面
    }

    /**
     * Builds the filter popup on the first call only; later calls show the same popup below v,
     * offset by MainActivity.drowdown_dp. The view inflated on later calls is not used, because
     * the popup and its listeners are kept.
     */
    public void showpopup_customer_more(View v) {
        View view = getLayoutInflater().inflate(R.layout.myfragment4_customerlist_more, null, false);//获取可弹出修改的view
        if (popup_customer_more == null) {
            popup_customer_more = new PopWindowSelectCondition(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//弹出可修改提交状态的popup
            LinearLayout lay_customer_lx = view.findViewById(R.id.lay_customer_lx);
            TextView txt_customer_more_yt = view.findViewById(R.id.txt_customer_more_yt);//弹出用途POP
            // Only the usage picker gets leixing and the type row, so picking a usage reloads the
            // types and shows that row.
            txt_customer_more_yt.setOnClickListener(v1 -> new Bottom_list(MyFragment4_customerlist.this, yongtu, leixing, txt_customer_more_yt, lay_customer_lx, 1).showPopupWindow());
            TextView txt_customer_more_zt = view.findViewById(R.id.txt_customer_more_zt);//弹出状态POP
            txt_customer_more_zt.setOnClickListener(v1 -> new Bottom_list(MyFragment4_customerlist.this, zhuangtai, txt_customer_more_zt, 2).showPopupWindow());
            TextView txt_customer_more_lx = view.findViewById(R.id.txt_customer_more_lx);//弹出类型POP
            txt_customer_more_lx.setOnClickListener(v1 -> new Bottom_list(MyFragment4_customerlist.this, leixing, txt_customer_more_lx, 3).showPopupWindow());
            TextView txt_customer_more_jdnl = view.findViewById(R.id.txt_customer_more_jdnl);//弹出决定能力POP
            txt_customer_more_jdnl.setOnClickListener(v1 -> new Bottom_list(MyFragment4_customerlist.this, juediannengli, txt_customer_more_jdnl, 4).showPopupWindow());
            TextView txt_customer_more_khly = view.findViewById(R.id.txt_customer_more_khly);//弹出客户来源POP
            txt_customer_more_khly.setOnClickListener(v1 -> new Bottom_list(MyFragment4_customerlist.this, kehulaiyuan, txt_customer_more_khly, 5).showPopupWindow());
            TextView txt_customer_more_qy1 = view.findViewById(R.id.txt_customer_more_qy1);//弹出地区POP
            // Each area picker gets its own adapter and list set. Picker 1 writes quyu1id and
            // picker 2 writes quyu2id.
            txt_customer_more_qy1.setOnClickListener(v1 -> new Bottom_more_Area(MyFragment4_customerlist.this, txt_customer_more_qy1, provinceAdapter, cityAdapter, secondHand_areaAdapter, list_province, list_city, list_area, 1).showPopupWindow());
            TextView txt_customer_more_qy2 = view.findViewById(R.id.txt_customer_more_qy2);//弹出地区POP
            txt_customer_more_qy2.setOnClickListener(v1 -> {
                new Bottom_more_Area(MyFragment4_customerlist.this, txt_customer_more_qy2, provinceAdapter2, cityAdapter2, secondHand_areaAdapter2, list_province2, list_city2, list_area2, 2).showPopupWindow();
            });
            EditText edit_customer_more_zglc = view.findViewById(R.id.edit_customer_more_zglc);//最高楼层
            EditText edit_customer_more_zdlc = view.findViewById(R.id.edit_customer_more_zdlc);//最低楼层
            EditText edit_customer_more_zdhx = view.findViewById(R.id.edit_customer_more_zdhx);//最小户型
            EditText edit_customer_more_zghx = view.findViewById(R.id.edit_customer_more_zghx);//最大户型
            EditText edit_customer_more_dh = view.findViewById(R.id.edit_customer_more_dh);//电话
            EditText edit_customer_more_gjc = view.findViewById(R.id.edit_customer_more_gjc);//关键词
            Button btn_customer_more = view.findViewById(R.id.btn_customer_more);//提交
            // Only picks that were actually made are copied. A position still at -1 leaves that
            // criterion as it already is in customer_tiaojian.
            btn_customer_more.setOnClickListener(v1 -> {
                if (popup_customer_more.isShowing()) {
                    popup_customer_more.dismiss();
                }
                if (yongtuposition != -1) {//如果用途有值
                    // The filter receives the lookup entry's ID string, not the list index.
                    customer_tiaojian.setBuildingType(yongtu.get(yongtuposition).getID());
                }
                if (zhuangtaiposition != -1) {//如果状态有值
                    customer_tiaojian.setType(zhuangtai.get(zhuangtaiposition).getID());
                }
                if (leixingposition != -1) {//如果类型有值
                    customer_tiaojian.setHouseTypes(leixing.get(leixingposition).getID());
                }
                if (quyu1id != -1) {//如果区域1有值
                    // Area ids are sent as decimal text.
                    customer_tiaojian.setAreaOne(String.valueOf(quyu1id));
                }
                if (quyu2id != -1) {//如果区域2有值
                    customer_tiaojian.setAreaTwo(String.valueOf(quyu2id));
                }
                if (juediannengliposition != -1) {//如果决定能力有值
                    customer_tiaojian.setDecision(juediannengli.get(juediannengliposition).getID());
                }
                if (kehulaiyuanposition != -1) {//如果客户来源有值
                    customer_tiaojian.setSource(kehulaiyuan.get(kehulaiyuanposition).getID());
                }
                // 六个文本条件原样带上，空的即不筛选
                customer_tiaojian.setMinFloor(edit_customer_more_zdlc.getText().toString());//最低楼层
                customer_tiaojian.setMaxFloor(edit_customer_more_zglc.getText().toString());//最高楼层
                customer_tiaojian.setMinRoom(edit_customer_more_zdhx.getText().toString());//最小户型
                customer_tiaojian.setMaxRoom(edit_customer_more_zghx.getText().toString());//最大户型
                customer_tiaojian.setMobile(edit_customer_more_dh.getText().toString());//电话
                customer_tiaojian.setKeys(edit_customer_more_gjc.getText().toString());//关键词
                // Paging is reset before the request: clearing mCustomers and lastpage lets the
                // new first page refill the list and lets scrolling load again.
                page = 1;
                lastpage = false;
                mCustomers.clear();
                mCustomerListAdapter.notifyDataSetChanged();
                customer_tiaojian.setPage(String.valueOf(page));
                Customerlist(customer_tiaojian);//刷新客户列表信息
            });
        }
            // These three calls run on every call, not only when the popup is first built.
            popup_customer_more.setOutsideTouchable(true);
            popup_customer_more.setFocusable(true);
            popup_customer_more.showAsDropDown(v, 0, MainActivity.drowdown_dp);
    }

    /**
     * Loads one lookup list by POSTing type to the t=9 endpoint and appending each "parma" entry.
     * Entries are appended, never replaced, and no adapter is notified; the popups read the list
     * when they are built. A network failure or malformed JSON only logs, leaving the list
     * unchanged.
     */
    private void Bottom_popup(String type, ArrayList<BaseName> list) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("type", type)
                .build();
        Request request = new Request.Builder()
                .url("http://api.example/ashx/House.ashx?t=9")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("parma");
                    ArrayList<BaseName> names = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The numeric id becomes text. For example, {"id":3,"Name":"X"} becomes
                        // BaseName("3", "X").
                        names.add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")), jsonArray.getJSONObject(i).getString("Name")));
                    }
                    runOnUiThread(() -> list.addAll(names));//列表只在主线程里改
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Uses the same parsing as the two-argument lookup, but POSTs type=2 plus key=id to t=14.
     * Bottom_list calls it with key "BuildingType" to fetch the types that belong to the picked
     * usage into leixing.
     */
    private void Bottom_popup(String key, String id, ArrayList<BaseName> list) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("type", "2")
                .add(key, id)
                .build();
        Request request = new Request.Builder()
                .url("http://api.example/ashx/House.ashx?t=14")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("parma");
                    ArrayList<BaseName> names = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        names.add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")), jsonArray.getJSONObject(i).getString("Name")));
                    }
                    runOnUiThread(() -> list.addAll(names));//列表只在主线程里改
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Requests one page using all fourteen filter fields and the session cookie, then hands the
     * parsed rows to the handler as message 1. Every getter must return a non-null string, because
     * FormBody.Builder.add rejects a null value.
     */
    private void Customerlist(Customer_tiaojian customer_tiaojian) {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("AreaOne", customer_tiaojian.getAreaOne())
                .add("AreaTwo", customer_tiaojian.getAreaTwo())
                .add("BuildingType", customer_tiaojian.getBuildingType())
                .add("HouseTypes", customer_tiaojian.getHouseTypes())
                .add("page", customer_tiaojian.getPage())
                .add("type", customer_tiaojian.getType())
                .add("Decision", customer_tiaojian.getDecision())
                .add("Source", customer_tiaojian.getSource())
                .add("MinFloor", customer_tiaojian.getMinFloor())
                .add("MaxFloor", customer_tiaojian.getMaxFloor())
                .add("MinRoom", customer_tiaojian.getMinRoom())
                .add("MaxRoom", customer_tiaojian.getMaxRoom())
                .add("mobile", customer_tiaojian.getMobile())
                .add("keys", customer_tiaojian.getKeys())
                .build();
        Request request = new Request.Builder()
                .addHeader("Cookie", MainActivity.cookies)
                .url("http://api.example/ashx/House.ashx?t=2")
                .post(formBody)
                .build();
        // Set before enqueue so the scroll listener sees the request as in flight at once. The
        // success, failure and JSON-error paths each clear it on the main thread.
        loading = true;
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
                // runOnUiThread keeps every write to loading on the main thread.
                runOnUiThread(() -> loading = false);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    ArrayList<Customer> customers = new ArrayList<>();
                    // A JSON null "parma" reads back from getString as the text "null". It is
                    // treated as an empty page, which ends paging in the handler.
                    if (!jsonObject.getString("parma").equals("null")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("parma");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // id and Publisher are read as ints and stored as text. If any field
                            // is missing, a JSONException drops the whole page.
                            customers.add(new Customer(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),
                                    jsonArray.getJSONObject(i).getString("Customerid"), jsonArray.getJSONObject(i).getString("CustomerName"),
                                    jsonArray.getJSONObject(i).getString("PlateType"), jsonArray.getJSONObject(i).getString("BuildingArea"),
                                    jsonArray.getJSONObject(i).getString("SalePrice"), jsonArray.getJSONObject(i).getString("City"),
                                    jsonArray.getJSONObject(i).getString("addtime"), jsonArray.getJSONObject(i).getString("UserName"),
                                    String.valueOf(jsonArray.getJSONObject(i).getInt("Publisher"))));
                        }
                    }
                    // The list is passed as msg.obj, so it is appended on the main thread and not
                    // here.
                    handler.obtainMessage(1, customers).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> loading = false);
                }

            }
        });
    }

    /**
     * Fetches the whole province → city → area tree from projects.ashx?t=9 and flattens it.
     * Province names go straight into both province lists, while every city and area goes into
     * list_citydate and list_areadate, which the pickers filter on each tap. The three nested
     * loops read "value", "id" and "child" at each level.
     */
    private void customerlist_Area() {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url("http://api.example/ashx/projects.ashx?t=9")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list_province.add(jsonArray.getJSONObject(i).getString("value"));
                        list_province2.add(jsonArray.getJSONObject(i).getString("value"));
                        JSONArray jsonArray2 = jsonArray.getJSONObject(i).getJSONArray("child");
                        // Each province gets a "不限" city row whose ID is the province name, so
                        // filtering by province includes it. For example, province P with cities
                        // C1 and C2 yields (P,不限), (P,C1), (P,C2).
                        list_citydate.add(new BaseName(jsonArray.getJSONObject(i).getString("value"), "不限"));
                        for (int j = 0; j < jsonArray2.length(); j++) {//城市
                            list_citydate.add(new BaseName(jsonArray.getJSONObject(i).getString("value"), jsonArray2.getJSONObject(j).getString("value")));
                            JSONArray jsonArray3 = jsonArray2.getJSONObject(j).getJSONArray("child");
                            // Each city gets a "不限" area row carrying that city's names and ids,
                            // ahead of its real areas.
                            list_areadate.add(new SecondHand_Area(jsonArray.getJSONObject(i).getString("value"), jsonArray.getJSONObject(i).getInt("id"),
                                    jsonArray2.getJSONObject(j).getString("value"), jsonArray2.getJSONObject(j).getInt("id"),
                                    "不限", 0));
                            for (int k = 0; k < jsonArray3.length(); k++) {//区域
                                list_areadate.add(new SecondHand_Area(jsonArray.getJSONObject(i).getString("value"), jsonArray.getJSONObject(i).getInt("id"),
                                        jsonArray2.getJSONObject(j).getString("value"), jsonArray2.getJSONObject(j).getInt("id"),
                                        jsonArray3.getJSONObject(k).getString("value"), jsonArray3.getJSONObject(k).getInt("id")));
                            }
                        }
                    }
                    // Message 2 is sent from a new thread, but the handler still runs it on the
                    // main thread, where the six adapters are notified.
                    new Thread(() -> handler.sendEmptyMessage(2)).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Bottom sheet over one lookup list. A tap stores the index in the activity field chosen by
     * weizhi_position (1 usage, 2 status, 3 type, 4 decision, 5 source) and shows the entry's name
     * in textView.
     */
    private class Bottom_list extends BasePopupWindow {
        private CustomerBaseAdapter customerBaseAdapter;
        private RecyclerView recy_popup;
        private TextView textView;
        private ArrayList<BaseName> arrayList;
        private ArrayList<BaseName> arrayList2;
        private LinearLayout lay_lx;
        private View popupwindow;
        private int weizhi_position;

        /**
         * Constructor for the usage picker only; it carries leixing and the type row so that a
         * pick can reset and refill them.
         */
        Bottom_list(Context context, ArrayList<BaseName> arrayList, ArrayList<BaseName> arrayList2, TextView textView, LinearLayout lay_lx, int weizhi_position) {
            super(context);
            this.arrayList2 = arrayList2;
            this.lay_lx = lay_lx;
            this.textView = textView;
            this.arrayList = arrayList;
            setPopupGravity(Gravity.BOTTOM);
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            this.weizhi_position = weizhi_position;
            // bindview reads popupwindow, which only onCreateContentView assigns, so that view
            // must already exist when the constructor reaches this call.
            bindview();
        }

        /**
         * Constructor for the single-list pickers; arrayList2 and lay_lx stay null.
         */
        Bottom_list(Context context, ArrayList<BaseName> arrayList, TextView textView, int weizhi_position) {
            super(context);
            this.textView = textView;
            setPopupGravity(Gravity.BOTTOM);
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            this.arrayList = arrayList;
            this.weizhi_position = weizhi_position;
            bindview();
        }

        @Override
        protected Animation onCreateShowAnimation() {//重写此函数
            // Slides in from below over 300 ms; the dismiss animation reverses it.
            return getTranslateVerticalAnimation(1.0f, 0, 300);
        }

        @Override
        protected Animation onCreateDismissAnimation() {//重写此函数
            return getTranslateVerticalAnimation(0, 1.0f, 300);
        }

        private void bindview() {
            recy_popup = popupwindow.findViewById(R.id.recy_customerpopup);
            recy_popup.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));//设置布局样式为列表
            customerBaseAdapter = new CustomerBaseAdapter(arrayList);
            recy_popup.setAdapter(customerBaseAdapter);
            customerBaseAdapter.setOnItemClickListener(position -> {
                dismiss();
                if (weizhi_position == 1) {
                    yongtuposition = position;
                    // This request is enqueued before the clear below, but its rows come back
                    // through runOnUiThread after this click handler returns, so the clear cannot
                    // remove them.
                    Bottom_popup("BuildingType", arrayList.get(position).getID(), arrayList2);
                } else if (weizhi_position == 2) {
                    zhuangtaiposition = position;
                }else if (weizhi_position == 3) {
                    leixingposition = position;
                }else if (weizhi_position == 4) {
                    juediannengliposition = position;
                }else if (weizhi_position == 5) {
                    kehulaiyuanposition = position;
                }
                // lay_lx is set only by the usage constructor, so this block runs only for
                // weizhi_position 1.
                if (lay_lx != null) {
                    arrayList2.clear();
                    leixingposition = -1;//类型列表换成新用途的，之前选的类型作废
                    ((TextView) lay_lx.findViewById(R.id.txt_customer_more_lx)).setText("不限");
                    lay_lx.setVisibility(View.VISIBLE);
                }
                // For lookup entries, getCity holds the "Name" text from the JSON.
                textView.setText(arrayList.get(position).getCity());
            });
        }

        @Override
        public View onCreateContentView() {
            popupwindow = createPopupById(R.layout.myfragment4_customer_basepopup);
            return popupwindow;
        }
    }

    /**
     * Three-column cascade. A province tap refills list_city from list_citydate, a city tap
     * refills list_area from list_areadate, and an area tap stores the area id and writes
     * "province-city-area" into the label.
     */
    private class Bottom_more_Area extends BasePopupWindow {
        private RecyclerView recy_customer_more_province;
        private RecyclerView recy_customer_more_city;
        private RecyclerView recy_customer_more_area;
        private TypeAdapter provinceAdapter;
        private CityAdapter cityAdapter;
        private SecondHand_AreaAdapter secondHand_areaAdapter;
        private View popupwindow;
        private ArrayList<String> list_province;
        private ArrayList<BaseName> list_city;
        private ArrayList<SecondHand_Area> list_area;
        private TextView txt_customer_more_area;
        private int weizhi_position;

        Bottom_more_Area(Context context, TextView txt_customer_more_area, TypeAdapter provinceAdapter, CityAdapter cityAdapter, SecondHand_AreaAdapter secondHand_areaAdapter, ArrayList<String> list_province, ArrayList<BaseName> list_city, ArrayList<SecondHand_Area> list_area, int weizhi_position) {
            super(context);
            this.provinceAdapter = provinceAdapter;
            this.cityAdapter = cityAdapter;
            this.secondHand_areaAdapter = secondHand_areaAdapter;
            this.list_province = list_province;
            this.list_city = list_city;
            this.list_area = list_area;
            this.weizhi_position = weizhi_position;
            this.txt_customer_more_area = txt_customer_more_area;
            setPopupGravity(Gravity.BOTTOM);
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            bindview();
        }

        @Override
        protected Animation onCreateShowAnimation() {//重写此函数
            return getTranslateVerticalAnimation(1.0f, 0, 300);
        }

        @Override
        protected Animation onCreateDismissAnimation() {//重写此函数
            return getTranslateVerticalAnimation(0, 1.0f, 300);
        }

        @SuppressLint("SetTextI18n")
        private void bindview() {
            recy_customer_more_province = popupwindow.findViewById(R.id.recy_customer_more_province);
            recy_customer_more_province.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));//设置布局样式为列表
            recy_customer_more_province.setAdapter(provinceAdapter);
            provinceAdapter.setOnItemClickListener((view, position) -> {
                // For example, tapping province P gives list_city (P,不限), (P,C1), (P,C2). Tapping
                // "不限" at index 0 matches only the (不限,不限) sentinel in list_citydate.
                selectedProvince = list_province.get(position);
                list_city.clear();
                // The area column is emptied as well, so areas from the previously chosen city are
                // dropped.
                list_area.clear();
                for (int i = 0; i < list_citydate.size(); i++) {
                    if (list_citydate.get(i).getID().equals(selectedProvince)) {
                        list_city.add(list_citydate.get(i));
                    }
                }
                cityAdapter.notifyDataSetChanged();
            });
            recy_customer_more_city = popupwindow.findViewById(R.id.recy_customer_more_city);
            recy_customer_more_city.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));//设置布局样式为列表
            recy_customer_more_city.setAdapter(cityAdapter);
            cityAdapter.setOnItemClickListener((view, position) -> {
                // Areas are matched on city name alone, against every entry in list_areadate.
                // Tapping a province's "不限" city sets selectedCity to "不限", which matches only the
                // index-0 sentinel area, because the city-level rows carry real city names.
                selectedCity = list_city.get(position).getCity();
                list_area.clear();
                for (int i = 0; i < list_areadate.size(); i++) {
                    if (selectedCity.equals(list_areadate.get(i).getCity())) {
                        list_area.add(list_areadate.get(i));
                    }
                }
                secondHand_areaAdapter.notifyDataSetChanged();
            });
            recy_customer_more_area = popupwindow.findViewById(R.id.recy_customer_more_area);
            recy_customer_more_area.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));//设置布局样式为列表
            recy_customer_more_area.setAdapter(secondHand_areaAdapter);
            secondHand_areaAdapter.setOnItemClickListener((view, position) -> {
                dismiss();
                if (weizhi_position == 1) {//记下区域id，列表会随省市的点击清空重填
                    quyu1id = list_area.get(position).getAreaId();
                }else if (weizhi_position == 2) {
                    quyu2id = list_area.get(position).getAreaId();
                }
                // For example, the label reads "P-C1-A1" for area A1 under city C1 in province P.
                txt_customer_more_area.setText(list_area.get(position).getProvince() + "-" + list_area.get(position).getCity() + "-" + list_area.get(position).getArea());
            });
        }

        @Override
        public View onCreateContentView() {
            popupwindow = createPopupById(R.layout.myfragment4_customerlist_more_area);
            return popupwindow;
        }
    }

    /**
     * Two-step picker for a new customer. Step 1 (weizhi_position 1) lists building types and
     * stores the chosen id and name. Step 2 lists Typelist, and a pick there opens
     * Myfragment4_customerlist_newcustomer with the name, BuildingType and type extras.
     */
    private class BuildingType extends BasePopupWindow {
        private CustomerBaseAdapter customerBaseAdapter;
        private RecyclerView recy_popup;
        private ArrayList<BaseName> arrayList;
        private View popupwindow;
        private int weizhi_position;

        BuildingType(Context context, ArrayList<BaseName> arrayList, int weizhi_position) {
            super(context);
            this.arrayList = arrayList;
            setPopupGravity(Gravity.BOTTOM);
            this.weizhi_position = weizhi_position;
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            bindview();
        }

        @Override
        protected Animation onCreateShowAnimation() {//重写此函数
            return getTranslateVerticalAnimation(1.0f, 0, 300);
        }

        @Override
        protected Animation onCreateDismissAnimation() {//重写此函数
            return getTranslateVerticalAnimation(0, 1.0f, 300);
        }

        private void bindview() {
            recy_popup = popupwindow.findViewById(R.id.recy_customerpopup);
            recy_popup.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));//设置布局样式为列表
            customerBaseAdapter = new CustomerBaseAdapter(arrayList);
            recy_popup.setAdapter(customerBaseAdapter);
            customerBaseAdapter.setOnItemClickListener(position -> {
                if (weizhi_position == 1) {
                    buildingtype = arrayList.get(position).getID();
                    buildingname = arrayList.get(position).getCity();
                    // Closes step 1 without its exit animation, so step 2 replaces it directly.
                    dismiss(false);
                    // Step 2 always uses Typelist, the two fixed entries added in MyThread.
                    new BuildingType(MyFragment4_customerlist.this, Typelist, 2).showPopupWindow();
                } else if (weizhi_position == 2) {
                    dismiss();
                    // The chosen entry's ID is kept in the activity field type before it is passed
                    // on as an extra.
                    type = arrayList.get(position).getID();
                    Intent intent = new Intent(MyFragment4_customerlist.this, Myfragment4_customerlist_newcustomer.class);
                    intent.putExtra("name", buildingname);
                    intent.putExtra("BuildingType", buildingtype);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }

        @Override
        public View onCreateContentView() {
            popupwindow = createPopupById(R.layout.myfragment4_customer_basepopup);
            return popupwindow;
        }
    }
}
