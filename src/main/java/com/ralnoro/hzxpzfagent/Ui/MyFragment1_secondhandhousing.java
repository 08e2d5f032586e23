/*
 * Shows a paged list of second-hand house listings and lets the user narrow it by keyword, price,
 * area, store and a chain of detail filters. Every filter control writes into the one shared
 * SecondHand object, resets page to 1, clears secondHandHouseArrayList and calls Recy_secondhand,
 * which cancels the call still in flight before posting the whole filter as a form. Option lists
 * for the pickers are fetched once at start (and again when a parent choice changes) through
 * PostQuest, Bottom_popup and Bottom_popupmengdian. Network callbacks parse into local lists and
 * hand them to the main thread, and the handler's message codes decide which adapter to refresh.
 * onCreate relies on an order: bindview creates secondHand before anything reads it, and MyThread
 * creates the picker adapters before any popup can use them.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.CustomerBaseAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.NewRoomAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.PriceAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.SecondHandHouseAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.SecondHand_baseAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.SecondHand_mengdianAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.TypeAdapter;
import com.ralnoro.hzxpzfagent.Ui.Untils.PopWindowSelectCondition;
import com.ralnoro.hzxpzfagent.Ui.Untils.ScreenUtils;
import com.ralnoro.hzxpzfagent.Ui.Widget.EditTextWithDel;
import com.ralnoro.hzxpzfagent.entities.BaseName;
import com.ralnoro.hzxpzfagent.entities.Price;
import com.ralnoro.hzxpzfagent.entities.SecondHand;
import com.ralnoro.hzxpzfagent.entities.SecondHandHouse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

/**
 * Listing search screen; most state lives in fields shared between the network callbacks and the
 * popup listeners below.
 */
public class MyFragment1_secondhandhousing extends BaseActivity{
    /**
     * Message codes: 1 after a listing page is appended, 3 after price types arrive, 4 after
     * stores arrive, 5 after areas arrive. dispatchMessage calls this at once on the caller's
     * thread, while sendEmptyMessage queues it on the looper of the thread that built this field,
     * which is the thread constructing the activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    secondHandHouseAdapter.notifyDataSetChanged();
                    // The list is only empty when a fresh search (which cleared it) returned
                    // nothing; a short later page still leaves earlier rows, so no toast then.
                    if (secondHandHouseArrayList.size()<1){
                        BaseMethod.Toast_text(MyFragment1_secondhandhousing.this,"暂无房源信息");
                    }
                    break;
                case 3:
                    typeAdapter.notifyDataSetChanged();
                    priceAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    secondHand_mengdianAdapter.notifyDataSetChanged();
                    secondHand_baseAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    newRoomAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });
    private SecondHandHouseAdapter secondHandHouseAdapter;
    private ArrayList<SecondHandHouse> secondHandHouseArrayList = new ArrayList<>();
    private EditTextWithDel edit_secondhand_search;
    /**
     * One-based page number; every new search or filter sets it back to 1 before requesting.
     */
    private int page =1;
    private Call call_secondhand;//当前的列表请求，新的搜索/筛选会取消它
    private boolean loading,lastpage;//有一页正在请求；上一页不满一页（没有更多了）
    /**
     * The single filter whose getters are all posted by Recy_secondhand; created in bindview, then
     * changed field by field by the filter listeners.
     */
    private SecondHand secondHand;
    private PriceAdapter priceAdapter;
    private TypeAdapter typeAdapter;
    /**
     * Both the next insert index and the running count while list_price is rebuilt for one price
     * type.
     */
    private int pricecount =0;
    private PopWindowSelectCondition popup_secondhand_price,popup_secondhand_area,popup_secondhand_more;
    /**
     * Each holds an index into the same-named list, or -1 when nothing is picked. Choosing a
     * parent level resets its children to -1 because their lists are reloaded.
     */
    private int yongtuposition=-1,zhuangtaiposition=-1,leixingposition=-1,zhaoxiangposition=-1,
            xiaoquposition=-1,zuodongposition=-1,danyuanposition=-1,fanghaoposition=-1;
    private ArrayList<String> list_type =new ArrayList<>();
    /**
     * mengdian holds store groups, mengdian2 every store of every group, mengdian2_data the stores
     * of the currently tapped group. yongtu2 ends up as the same list object as yongtu (see
     * onCreate).
     */
    private ArrayList<BaseName> yongtu =new ArrayList<>(),zhuangtai =new ArrayList<>(),leixing =new ArrayList<>(),zhaoxiang =new ArrayList<>(),
            xiaoqu =new ArrayList<>(),zuodong =new ArrayList<>(),danyuan =new ArrayList<>(),fanghao =new ArrayList<>(),
            mengdian = new ArrayList<>(),mengdian2 = new ArrayList<>(),yongtu2 = new ArrayList<>(),mengdian2_data = new ArrayList<>();
    /**
     * list_pricedate keeps the ranges of every price type; list_price is the subset for the
     * selected type that priceAdapter shows.
     */
    private ArrayList<Price> list_price = new ArrayList<>(),list_pricedate = new ArrayList<>();
    private NewRoomAdapter newRoomAdapter;
    /**
     * typeposition holds a type name, not an index. The two store values hold IDs, where "0" means
     * no restriction.
     */
    private String typeposition ="",mengdianposition="0",mengdian2position = "0";
    private SecondHand_mengdianAdapter secondHand_mengdianAdapter;
    private SecondHand_baseAdapter secondHand_baseAdapter;
    /**
     * Index in mengdian of the last tapped group, used to label the chosen store.
     */
    private int weizhiposition;
    private String mengdian_type;
    private String cityid="";
    private ArrayList<BaseName> list_second_area = new ArrayList<>();
    /**
     * Request parameter maps for PostQuest, reused across calls, so later puts overwrite earlier
     * values.
     */
    private Map<String,Object> map_city = new HashMap<>(2),map_price = new HashMap<>(2)
            ,map_leixing = new HashMap<>(2),map_xiaoqu = new HashMap<>(8);
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_secondhandhousing);
        bindview();
        // The assignment makes yongtu2 the same list as yongtu, so the new-listing button and the
        // more-filter picker see the same fetched items.
        Bottom_popup("http://houses.example/ashx/House.ashx?t=9","type","BuildingType","Name",yongtu2=yongtu);//用途
        Bottom_popup("http://houses.example/ashx/House.ashx?t=9","type","Face","Name",zhaoxiang);//朝向
        // Reads the province, city and area from secondHand, so this must follow bindview, which
        // creates it.
        map_xiaoqu.put("pagesize",50);
        map_xiaoqu.put("pageindex","1");
        map_xiaoqu.put("provinceid",secondHand.getProvinceid());
        map_xiaoqu.put("cityid",secondHand.getCityid());
        map_xiaoqu.put("areaid",secondHand.getAreaid());
        map_xiaoqu.put("keys","");
        // Code 1 parses the "title" field into xiaoqu and sends no refresh message; the list is
        // only read when its picker is opened.
        PostQuest("http://houses.example/ashx/House.ashx?t=17",map_xiaoqu,1,xiaoqu);
        // run() is called directly, not through a Thread, so it executes on the main thread and
        // the adapters it builds exist before onCreate returns.
        new MyThread().run();
    }
    private void bindview() {
        // The same cityid goes into the listing filter and into the area request made in MyThread.
        cityid = getIntent().getStringExtra("cityid");
        String search = getIntent().getStringExtra("search");
        RecyclerView recy_secondhand = findViewById(R.id.recy_secondhand);
        secondHandHouseAdapter = new SecondHandHouseAdapter(this,secondHandHouseArrayList);
        recy_secondhand.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recy_secondhand.setAdapter(secondHandHouseAdapter);
        recy_secondhand.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the bottom is reached. loading stops repeat
                // requests while onScrolled keeps firing, and lastpage stops paging after a short
                // page, e.g. rows "10" with only 7 results.
                if (!recyclerView.canScrollVertically(1)&&!loading&&!lastpage){
                    page++;
                    secondHand.setPage(String.valueOf(page));
                    Recy_secondhand(secondHand);
                }
            }
        });
        // position indexes secondHandHouseArrayList, the list the adapter was built on.
        secondHandHouseAdapter.setOnItemClickListener(position -> {
            Intent intent=new Intent(this, MyFragment1_secondhand_details.class);
            intent.putExtra("secondhand_id",secondHandHouseArrayList.get(position).getID());
            intent.putExtra("Title",secondHandHouseArrayList.get(position).getCommunity());
            intent.putExtra("Remark",secondHandHouseArrayList.get(position).getBuildingArea());
            intent.putExtra("pic",secondHandHouseArrayList.get(position).getPicture());
            startActivity(intent);
        });
        // rows is "10", the size that lastpage in Recy_secondhand compares against; page starts as
        // "1".
        secondHand = new SecondHand("","","","","","","","","","","","",String.valueOf(page),"10","0","-1",cityid,
                "0","0","0","0","0","");
        edit_secondhand_search = findViewById(R.id.edit_secondhand_search);
        // Acts only on the key-down of Enter, so one press searches once. Returning false lets the
        // field handle the key as well.
        edit_secondhand_search.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
                hidesoftinput();
                secondHandHouseArrayList.clear();
                page=1;
                secondHand.setPage(String.valueOf(page));
                // Unlike the text watcher below, this sends the keyword without trimming.
                secondHand.setKeys(Objects.requireNonNull(edit_secondhand_search.getText()).toString());
                Recy_secondhand(secondHand);
            }
            return false;
        });
        edit_secondhand_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every text change. Each call cancels the previous request, so only
                // the latest keyword's results are appended to the cleared list.
                secondHandHouseArrayList.clear();
                page=1;
                secondHand.setPage(String.valueOf(page));
                secondHand.setKeys(Objects.requireNonNull(edit_secondhand_search.getText()).toString().trim());
                Recy_secondhand(secondHand);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setText fires onTextChanged, which runs the first search; otherwise the unfiltered first
        // page is loaded directly. Either way exactly one initial request starts.
        if (!search.equals("")){
            edit_secondhand_search.setText(search);
        }else {
            Recy_secondhand(secondHand);
        }
        Button btn_secondhand_new = findViewById(R.id.btn_secondhand_new);
        // The button is only made visible when MainActivity.cookies is non-empty; otherwise it
        // keeps its layout visibility.
        if (!MainActivity.cookies.equals("")){
            btn_secondhand_new.setVisibility(View.VISIBLE);
        }
        // Code 9 makes the picker open the new-listing screen instead of setting a filter.
        btn_secondhand_new.setOnClickListener(v -> new Bottom_list(this,yongtu2,9).showPopupWindow());
    }
    private void hidesoftinput(){
        edit_secondhand_search.clearFocus();
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the decor view's window token, so it works whichever view had
        // focus.
        inputmanger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    /**
     * Posts every filter field plus page and rows, and appends the parsed page to
     * secondHandHouseArrayList. Callers must clear the list and reset page first when the filter
     * changed, because results are only ever added.
     */
    private void Recy_secondhand(SecondHand secondHand){
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("Communityid",secondHand.getCommunityid())
                .add("Hourseid",secondHand.getHourseid())
                .add("Unitid",secondHand.getUnitid())
                .add("Roomid",secondHand.getRoomid())
                .add("BuildingType",secondHand.getBuildingType())
                .add("HouseTypes",secondHand.getHouseTypes())
                .add("TeamClass",secondHand.getTeamClass())
                .add("Face",secondHand.getFace())
                .add("MinFloor",secondHand.getMinFloor())
                .add("MaxFloor",secondHand.getMaxFloor())
                .add("MinRoom",secondHand.getMinRoom())
                .add("MaxRoom",secondHand.getMaxRoom())
                .add("page",secondHand.getPage())
                .add("rows",secondHand.getRows())
                .add("type",secondHand.getType())
                .add("provinceid",secondHand.getProvinceid())
                .add("cityid",secondHand.getCityid())
                .add("areaid",secondHand.getAreaid())
                .add("MinSalePrice",secondHand.getMinSalePrice())
                .add("MaxSalePrice",secondHand.getMaxSalePrice())
                .add("MinRent",secondHand.getMinRent())
                .add("MaxRent",secondHand.getMaxRent())
                .add("keys",secondHand.getKeys())
                .build();
        Request.Builder builder = new Request.Builder();
        // The cookie header is sent only when one is stored; otherwise the request goes without
        // it.
        if (!MainActivity.cookies.equals("")){
            builder.addHeader("Cookie",MainActivity.cookies);
        }
        builder.url("http://houses.example/ashx/House.ashx?t=1");
        builder.post(formBody);
        // Cancelling the previous call marks it canceled, so its callbacks below discard their
        // results; without this, slow old pages could land in a new search.
        if (call_secondhand!=null){
            call_secondhand.cancel();
        }
        // Set before enqueueing so the scroll listener cannot start a second page meanwhile.
        loading=true;
        call_secondhand = client.newCall(builder.build());
        call_secondhand.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
                runOnUiThread(() -> {
                    // A canceled call must not clear loading, because the newer call that replaced
                    // it is still running.
                    if (!call.isCanceled()){
                        loading=false;
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Built on the OkHttp worker thread as a local list, so the shared list is only
                // changed in the main-thread runnable below.
                ArrayList<SecondHandHouse> houses = new ArrayList<>();
                try {
                    JSONObject jsonObject1 = new JSONObject(response.body().string());
                    // A state of 0 leaves houses empty, which later marks lastpage and, on a fresh
                    // search, shows the empty toast.
                    if (jsonObject1.getInt("state")!=0){
                        JSONArray jsonArray = jsonObject1.getJSONArray("parma");
                        for (int i =0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The summary joins area, room and face with "/", putting "暂无" in
                            // place of any empty value; e.g. BuildingArea "89", Room "", Face
                            // "East" gives "89/暂无/East".
                            houses.add(new SecondHandHouse(String.valueOf(jsonObject.getInt("id")),
                                    jsonObject.getString("picture"),
                                    jsonObject.getString("Community"),
                                    jsonObject.getString("HouseType"),
                                    (jsonObject.getString("BuildingArea").equals("")? "暂无": jsonObject.getString("BuildingArea"))
                                            + "/"+(jsonObject.getString("Room").equals("")? "暂无": jsonObject.getString("Room"))
                                            + "/"+(jsonObject.getString("Face").equals("")? "暂无": jsonObject.getString("Face")),
                                    jsonObject.getString("SalePrice"),
                                    jsonObject.getString("Price"),
                                    jsonObject.getString("PlateType")));
                        }
                    }
                    //在主线程里加进列表并刷新；已被新的搜索取消的请求，结果作废
                    runOnUiThread(() -> {
                        // Checked again on the main thread: a search started after parsing cancels
                        // this call, and its stale rows are dropped.
                        if (!call.isCanceled()){
                            loading=false;
                            // With rows "10", a full page of 10 keeps paging open; 4 rows sets
                            // lastpage and stops further loads.
                            lastpage=houses.size()<Integer.parseInt(secondHand.getRows());
                            secondHandHouseArrayList.addAll(houses);
                            // dispatchMessage runs the refresh synchronously here on the main
                            // thread.
                            handler.dispatchMessage(handler.obtainMessage(1));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On bad JSON loading is released so scrolling can try again; page stays at
                    // the already incremented value.
                    runOnUiThread(() -> {
                        if (!call.isCanceled()){
                            loading=false;
                        }
                    });
                }
            }
        });
    }
    //出售/出租价格弹出列表
    public void showpopup_secondhand_price(View view){
        // Price popup: the left list picks a type, the right list picks a range for it.
        View popupView = getLayoutInflater().inflate(R.layout.myfragment1_newroom_popupprice,null,false);
        // The popup, its lists and listeners are built only once; later calls just show it again.
        if (popup_secondhand_price==null){
            popup_secondhand_price = new PopWindowSelectCondition(this,popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            RecyclerView recy_popuptype = popupView.findViewById(R.id.recy_popuptype);
            recy_popuptype.setAdapter(typeAdapter);
            recy_popuptype.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
            RecyclerView recy_popupprice = popupView.findViewById(R.id.recy_popupprice);
            priceAdapter.setHasStableIds(true);
            recy_popupprice.setAdapter(priceAdapter);
            recy_popupprice.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
            // Rebuilds list_price from list_pricedate for the tapped type; e.g. a "总价" type with a
            // leading "不限" row and 3 ranges yields 4 rows.
            typeAdapter.setOnItemClickListener((v, position) -> {
                typeposition = list_type.get(position);
                list_price.clear();
                pricecount=0;
                for (int i =0;i<list_pricedate.size();i++){
                    if (list_pricedate.get(i).getType().equals(typeposition)){
                        list_price.add(pricecount,list_pricedate.get(i));
                        pricecount++;
                    }
                }
                priceAdapter.notifyDataSetChanged();
            });
            priceAdapter.setOnItemClickListener((v, position) -> {
                // Before any type is tapped typeposition is "", no case matches and the price
                // filter stays as it was, though the list still reloads.
                switch (typeposition){
                    case "租价":
                        setPrice("2",String.valueOf(list_price.get(position).getMinPrice()),String.valueOf(list_price.get(position).getMaxPrice()));
                        break;
                    case "总价":
                        setPrice("1",String.valueOf(list_price.get(position).getMinPrice()),String.valueOf(list_price.get(position).getMaxPrice()));
                        break;
                    case "不限":
                        setPrice("0","0","0");
                        break;
                }
                page=1;
                secondHand.setPage(String.valueOf(page));
                if (popup_secondhand_price.isShowing()){
                    popup_secondhand_price.dismiss();
                }
                secondHandHouseArrayList.clear();
                Recy_secondhand(secondHand);
            });
        }
        popup_secondhand_price.setOutsideTouchable( true);
        popup_secondhand_price.setFocusable(true);
        // Shown under the tapped view, shifted down by MainActivity.drowdown_dp.
        popup_secondhand_price.showAsDropDown(view,0,MainActivity.drowdown_dp);

        EditText edit_minimum = popupView.findViewById(R.id.edit_minimum),
                edit_maxmum = popupView.findViewById(R.id.edit_maxmum);
        Button btn_price = popupView.findViewById(R.id.btn_price);
        btn_price.setOnClickListener(v -> {
            if (popup_secondhand_price.isShowing()){
                popup_secondhand_price.dismiss();
            }
            // 租价填租金，否则按总价
            setPrice(typeposition.equals("租价")?"2":"1",edit_minimum.getText().toString().trim(),edit_maxmum.getText().toString().trim());
            page=1;
            secondHand.setPage(String.valueOf(page));
            secondHandHouseArrayList.clear();
            Recy_secondhand(secondHand);
            edit_minimum.setText("");
            edit_maxmum.setText("");
        });
    }
    //价格类型 type（2 租价，1 总价，0 不限）和上下限：租价填租金，其余填售价，另一组清零
    private void setPrice(String type, String min, String max){
        secondHand.setType(type);
        secondHand.setMinRent(type.equals("2")?min:"0");
        secondHand.setMaxRent(type.equals("2")?max:"0");
        secondHand.setMinSalePrice(type.equals("2")?"0":min);
        secondHand.setMaxSalePrice(type.equals("2")?"0":max);
    }
    //城区选择
    public void showpopup_secondhand_area(View view){
        // Area popup; the adapter and item listener are attached on every show, replacing the
        // previous listener.
        View popupView = getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup,null);
        if (popup_secondhand_area==null){
            popup_secondhand_area = new PopWindowSelectCondition(this,popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popup_secondhand_area.setOutsideTouchable(true);
        popup_secondhand_area.setFocusable(true);
        popup_secondhand_area.showAsDropDown(view,0,MainActivity.drowdown_dp);
        RecyclerView recy_popup = popupView.findViewById(R.id.recy_popup);
        recy_popup.setAdapter(newRoomAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        newRoomAdapter.setOnItemClickListener((v, position) -> {
            if (popup_secondhand_area.isShowing()){
                popup_secondhand_area.dismiss();
            }
            // Index 0 is the seeded "不限" entry with ID "0".
            secondHand.setAreaid(list_second_area.get(position).getID());
            // The store lists depend on the area, so they are reset and refetched for the newly
            // chosen area.
            mengDian();
            page=1;
            secondHand.setPage(String.valueOf(page));
            secondHandHouseArrayList.clear();
            Recy_secondhand(secondHand);
        });
    }
    /**
     * Clears the three store lists and puts a "0"/"不限" entry first in each, so index 0 always
     * means no store restriction, then refetches the stores.
     */
    private void mengDian(){
        mengdian.clear();
        mengdian2.clear();
        mengdian2_data.clear();
        mengdian.add(new BaseName("0","不限"));
        mengdian2.add(new BaseName("0","不限","不限"));
        mengdian2_data.add(new BaseName("0","不限","不限"));
        Bottom_popupmengdian();
    }
    //更多筛选
    public void showpopup_secondhand_more(View view){
        // Built once; the pickers below write the *position fields, and the button copies them
        // into secondHand.
        View popupView = getLayoutInflater().inflate(R.layout.myfragment1_secondhand_more,null,false);
        if (popup_secondhand_more==null){
            popup_secondhand_more = new PopWindowSelectCondition(this,popupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout lay_secondhand_lx = popupView.findViewById(R.id.lay_secondhand_lx),
                    lay_secondhand_zd = popupView.findViewById(R.id.lay_secondhand_zd),
                    lay_secondhand_dy = popupView.findViewById(R.id.lay_secondhand_dy),
                    lay_secondhand_fh = popupView.findViewById(R.id.lay_secondhand_fh);
            TextView txt_secondhand_more_yt = popupView.findViewById(R.id.txt_secondhand_more_yt);
            // Picking a use type reloads leixing and reveals its row; the same pattern chains
            // xiaoqu to zuodong, zuodong to danyuan and danyuan to fanghao below.
            txt_secondhand_more_yt.setOnClickListener(v -> new Bottom_list(this,yongtu,leixing,1,txt_secondhand_more_yt,lay_secondhand_lx).showPopupWindow());
            TextView txt_secondhand_more_zt = popupView.findViewById(R.id.txt_secondhand_more_zt);
            txt_secondhand_more_zt.setOnClickListener(v -> new Bottom_list(this,zhuangtai,txt_secondhand_more_zt,5).showPopupWindow());
            TextView txt_secondhand_more_lx = popupView.findViewById(R.id.txt_secondhand_more_lx);
            txt_secondhand_more_lx.setOnClickListener(v -> new Bottom_list(this,leixing,txt_secondhand_more_lx,6).showPopupWindow());
            TextView txt_secondhand_more_zx = popupView.findViewById(R.id.txt_secondhand_more_zx);
            txt_secondhand_more_zx.setOnClickListener(v -> new Bottom_list(this,zhaoxiang,txt_secondhand_more_zx,7).showPopupWindow());
            TextView txt_secondhand_more_xq = popupView.findViewById(R.id.txt_secondhand_more_xq);
            txt_secondhand_more_xq.setOnClickListener(v -> new Bottom_list(this,xiaoqu,zuodong,2,txt_secondhand_more_xq,lay_secondhand_zd).showPopupWindow());
            TextView txt_secondhand_more_zd = popupView.findViewById(R.id.txt_secondhand_more_zd);
            txt_secondhand_more_zd.setOnClickListener(v -> new Bottom_list(this,zuodong,danyuan,3,txt_secondhand_more_zd,lay_secondhand_dy).showPopupWindow());
            TextView txt_secondhand_more_dy = popupView.findViewById(R.id.txt_secondhand_more_dy);
            txt_secondhand_more_dy.setOnClickListener(v -> new Bottom_list(this,danyuan,fanghao,4,txt_secondhand_more_dy,lay_secondhand_fh).showPopupWindow());
            TextView txt_secondhand_more_fh = popupView.findViewById(R.id.txt_secondhand_more_fh);
            txt_secondhand_more_fh.setOnClickListener(v -> new Bottom_list(this,fanghao,txt_secondhand_more_fh,8).showPopupWindow());
            txt_secondhand_more_md = popupView.findViewById(R.id.txt_secondhand_more_md);
            // The store picker shows the group and store lists side by side and writes the label
            // into this field.
            txt_secondhand_more_md.setOnClickListener(v -> new Bottom_mengdian(this,mengdian,mengdian2,txt_secondhand_more_md).showPopupWindow());

            EditText edit_secondhand_more_zglc = popupView.findViewById(R.id.edit_secondhand_more_zglc),
                    edit_secondhand_more_zdlc = popupView.findViewById(R.id.edit_secondhand_more_zdlc),
                    edit_secondhand_more_zdhx = popupView.findViewById(R.id.edit_secondhand_more_zdhx),
                    edit_secondhand_more_zghx = popupView.findViewById(R.id.edit_secondhand_more_zghx);
            Button btn_secondhand_more = popupView.findViewById(R.id.btn_secondhand_more);
            btn_secondhand_more.setOnClickListener(v -> {
                if (popup_secondhand_more.isShowing()){
                    popup_secondhand_more.dismiss();
                }
                // Unpicked levels without an else keep whatever value secondHand already had.
                if (yongtuposition!=-1){
                    secondHand.setBuildingType(yongtu.get(yongtuposition).getID());
                }
                if (zhuangtaiposition!=-1){
                    secondHand.setType(zhuangtai.get(zhuangtaiposition).getID());
                }
                //上级换过后下级的位置是 -1，原来的条件也要清掉
                if (leixingposition!=-1){
                    secondHand.setHouseTypes(leixing.get(leixingposition).getID());
                }else {
                    secondHand.setHouseTypes("");
                }
                if (zhaoxiangposition!=-1){
                    secondHand.setFace(zhaoxiang.get(zhaoxiangposition).getID());
                }
                // zglc feeds the maximum floor and zdlc the minimum; an empty field leaves the
                // previous value in place.
                if (edit_secondhand_more_zglc.length()>0){
                    secondHand.setMaxFloor(edit_secondhand_more_zglc.getText().toString());
                }if (edit_secondhand_more_zdlc.length()>0){
                    secondHand.setMinFloor(edit_secondhand_more_zdlc.getText().toString());
                }
                if (edit_secondhand_more_zdhx.length()>0){
                    secondHand.setMinRoom(edit_secondhand_more_zdhx.getText().toString());
                }
                if (edit_secondhand_more_zghx.length()>0){
                    secondHand.setMaxRoom(edit_secondhand_more_zghx.getText().toString());
                }
                if(xiaoquposition!=-1){
                    secondHand.setCommunityid(xiaoqu.get(xiaoquposition).getID());
                }
                if (zuodongposition!=-1){
                    secondHand.setHourseid(zuodong.get(zuodongposition).getID());
                }else {
                    secondHand.setHourseid("");
                }
                if (danyuanposition!=-1){
                    secondHand.setUnitid(danyuan.get(danyuanposition).getID());
                }else {
                    secondHand.setUnitid("");
                }
                if (fanghaoposition!=-1){
                    secondHand.setRoomid(fanghao.get(fanghaoposition).getID());
                }else {
                    secondHand.setRoomid("");
                }
                // A chosen store wins over its group; e.g. group "5" with store "0" sends
                // TeamClass "5".
                if (!mengdian2position.equals("0")){
                    secondHand.setTeamClass(mengdian2position);
                }else {
                    secondHand.setTeamClass(mengdianposition);
                }
                page=1;
                secondHand.setPage(String.valueOf(page));
                secondHandHouseArrayList.clear();
                Recy_secondhand(secondHand);
            });
        }

        popup_secondhand_more.setOutsideTouchable(true);
        popup_secondhand_more.setFocusable(true);
        popup_secondhand_more.showAsDropDown(view,0,MainActivity.drowdown_dp);
    }
    @SafeVarargs
    private final void PostQuest(String Address, Map<String, Object> params, int what, ArrayList<BaseName>... lists){
        retrofit2.Call<ResponseBody> call = retrofit.create(httpQuest.PostRequest_Interface.class)
                .getCall(Address, params);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (!response.isSuccessful()){//错误状态码没有 body，和请求失败一样处理
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    JSONObject jsonObject1 = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject1.getJSONArray("parma");
                    if (what==5){
                        for (int i =0;i<jsonArray.length();i++){
                            list_second_area.add(new BaseName(jsonArray.getJSONObject(i).getString("id"),
                                    jsonArray.getJSONObject(i).getString("title")));
                        }
                    }
                    else if (what==3){
                        // Runs from the last entry down to index 1, so entry 0 is skipped and the
                        // matching types are added after "不限" in reverse order.
                        for (int i = jsonArray.length()-1;i>0;i--){
                            if (jsonArray.getJSONObject(i).getString("name").equals("租价")
                                    ||jsonArray.getJSONObject(i).getString("name").equals("总价")){
                                list_type.add(jsonArray.getJSONObject(i).getString("name"));
                                JSONArray ranges = jsonArray.getJSONObject(i).getJSONArray("list");
                                // Each type gets a leading "不限" range with ID 0 and bounds 0,
                                // ahead of its server ranges.
                                list_pricedate.add(new Price(jsonArray.getJSONObject(i).getString("name"),
                                        0,0,0,"不限"));
                                for (int j = 0;j<ranges.length();j++){
                                    list_pricedate.add(new Price(jsonArray.getJSONObject(i).getString("name"),
                                            ranges.getJSONObject(j).getInt("id"),
                                            ranges.getJSONObject(j).getInt("MinPrice"),
                                            ranges.getJSONObject(j).getInt("MaxPrice"),
                                            ranges.getJSONObject(j).getString("title")));
                                }
                            }
                        }

                    }else {
                        if (what==0){
                            for (int i =0;i<jsonArray.length();i++){
                                lists[0].add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),
                                        jsonArray.getJSONObject(i).getString("Name")));
                            }
                        }else if (what==1){
                            for (int i =0;i<jsonArray.length();i++){
                                lists[0].add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),
                                        jsonArray.getJSONObject(i).getString("title")));
                            }
                        }
                    }
                    // Codes 0 and 1 need no refresh, because their lists are only read when a
                    // picker is next opened. sendEmptyMessage queues the message on the handler's
                    // looper rather than handling it on this new thread.
                    if (what!=0&&what!=1){
                        new Thread(()->handler.sendEmptyMessage(what)).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * Posts one key/value pair and appends each entry's id and the nameKey field to arrayList. No
     * adapter is refreshed, since the list is read when a picker opens.
     */
    private void Bottom_popup(String Address,String key,String value,String nameKey,ArrayList<BaseName> arrayList){
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add(key, value)
                .build();
        client.newCall(new Request.Builder().url(Address)
                .post(formBody)
                .build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject1 = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject1.getJSONArray("parma");
                    ArrayList<BaseName> names = new ArrayList<>();
                    for (int i =0;i<jsonArray.length();i++){
                        names.add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),
                                jsonArray.getJSONObject(i).getString(nameKey)));
                    }
                    runOnUiThread(() -> arrayList.addAll(names));//列表只在主线程里改
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fetches store groups and their stores for the filter's current province, city and area.
     */
    private void Bottom_popupmengdian(){
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("provinceid", secondHand.getProvinceid())
                .add("cityid", secondHand.getCityid())
                .add("areaid", secondHand.getAreaid())
                .build();
        client.newCall(new Request.Builder().url("http://houses.example/ashx/user_Handler.ashx?t=26")
                .post(formBody)
                .build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("MyApplication2", "onFailure: " + e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject jsonObject1 = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject1.getJSONArray("parma");
                    ArrayList<BaseName> groups = new ArrayList<>(),stores = new ArrayList<>();
                    for (int i =0;i<jsonArray.length();i++){
                        groups.add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),
                                jsonArray.getJSONObject(i).getString("text")));
                        JSONArray children = jsonArray.getJSONObject(i).getJSONArray("children");
                        // Each group is followed by a "0" store entry carrying the group's text,
                        // so picking it means the whole group; the group text is what the group
                        // filter matches on.
                        stores.add(new BaseName("0",
                                jsonArray.getJSONObject(i).getString("text"),
                                "不限"));
                        for (int j=0;j<children.length();j++){
                            stores.add(new BaseName(children.getJSONObject(j).getString("id"),
                                    jsonArray.getJSONObject(i).getString("text"),
                                    children.getJSONObject(j).getString("text")));
                        }
                    }
                    //在主线程里加进门店列表并刷新
                    runOnUiThread(() -> {
                        // Appended after the "不限" entries that mengDian seeded at index 0.
                        mengdian.addAll(groups);
                        mengdian2.addAll(stores);
                        handler.dispatchMessage(handler.obtainMessage(4));
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Bottom sheet over a BaseName list. weizhi_position picks the action: 1 use type, 2 to 4 the
     * community chain, 5 status, 6 house type, 7 facing, 8 room, 9 open the new-listing screen.
     */
    private class Bottom_list extends BasePopupWindow{
        private ArrayList<BaseName> arrayList,arrayList2;
        private RecyclerView recy_popup;
        private CustomerBaseAdapter customerBaseAdapter;
        private int weizhi_position;
        private LinearLayout lay_lx;
        private View popupwindow;
        private TextView textView;
        /**
         * Used for parent levels: arrayList2 is the child list to reload and lay_lx the child row
         * to show.
         */
        Bottom_list(Context context,ArrayList<BaseName> arrayList,ArrayList<BaseName> arrayList2,int weizhi_position,TextView textView,LinearLayout lay_lx) {
            super(context);
            this.weizhi_position=weizhi_position;
            this.arrayList2=arrayList2;
            this.lay_lx=lay_lx;
            this.textView=textView;
            this.arrayList=arrayList;
            setPopupGravity(Gravity.BOTTOM);
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            bindview();
        }
        Bottom_list(Context context,ArrayList<BaseName> arrayList,TextView textView,int weizhi_position) {
            super(context);
            this.textView=textView;
            this.arrayList=arrayList;
            this.weizhi_position = weizhi_position;
            setPopupGravity(Gravity.BOTTOM);
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            bindview();
        }
        /**
         * No TextView here, so this form only suits code 9, which never sets a label.
         */
        Bottom_list(Context context,ArrayList<BaseName> arrayList,int weizhi_position) {
            super(context);
            this.arrayList=arrayList;
            setPopupGravity(Gravity.BOTTOM);
            this.weizhi_position = weizhi_position;
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            bindview();
        }
        @Override
        public View onCreateContentView() {
            // bindview reads popupwindow, so this must have run by the time the constructors call
            // bindview.
            popupwindow = createPopupById(R.layout.myfragment4_customer_basepopup);
            return popupwindow;
        }
        @Override
        protected Animation onCreateShowAnimation() {
            // Slides in from below over 300 ms; the dismiss animation reverses it.
            return getTranslateVerticalAnimation(1, 0,
                    300);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getTranslateVerticalAnimation(0, 1, 300);
        }
        private void bindview(){
            recy_popup = popupwindow.findViewById(R.id.recy_customerpopup);
            recy_popup.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
            // A new adapter over the list as it is now, so data fetched earlier shows without a
            // refresh call.
            customerBaseAdapter = new CustomerBaseAdapter(arrayList);
            recy_popup.setAdapter(customerBaseAdapter);
            customerBaseAdapter.setOnItemClickListener(position -> {
                dismiss();
                if (weizhi_position==1){
                    yongtuposition=position;
                    leixingposition=-1;
                    map_leixing.put("type","2");
                    map_leixing.put("BuildingType",arrayList.get(position).getID());
                    // Code 0 parses "Name" into arrayList2, the house-type list.
                    PostQuest("http://houses.example/ashx/House.ashx?t=14",map_leixing,0,arrayList2);
                }else if (weizhi_position==2){
                    xiaoquposition=position;
                    zuodongposition=danyuanposition=fanghaoposition=-1;//下级列表要重新加载，原来选的位置作废
                    Bottom_popup("http://houses.example/ashx/House.ashx?t=21","Communityid",arrayList.get(position).getID(),"title",arrayList2);
                }else if (weizhi_position==3){
                    zuodongposition=position;
                    danyuanposition=fanghaoposition=-1;
                    Bottom_popup("http://houses.example/ashx/House.ashx?t=22","Hourseid",arrayList.get(position).getID(),"title",arrayList2);
                }else if (weizhi_position==4){
                    danyuanposition=position;
                    fanghaoposition=-1;
                    Bottom_popup("http://houses.example/ashx/House.ashx?t=23","Unitid",arrayList.get(position).getID(),"Num",arrayList2);
                }else if (weizhi_position==5){
                    zhuangtaiposition=position;
                }else if (weizhi_position==6){
                    leixingposition=position;
                }else if (weizhi_position==7){
                    zhaoxiangposition=position;
                }else if (weizhi_position==8){
                    fanghaoposition=position;
                }

                // The child request was only enqueued above, and its results are appended later on
                // the main thread, so clearing here removes the old children without losing the
                // new ones.
                if (lay_lx!=null){
                    arrayList2.clear();
                    lay_lx.setVisibility(View.VISIBLE);
                }
                // Code 9 passes the chosen ID and name to the new-listing screen; other codes
                // write the name into the filter label.
                if (weizhi_position==9){
                    Intent intent = new Intent(MyFragment1_secondhandhousing.this,MyFragment1_secondhand_new.class);
                    intent.putExtra("BuildingType",arrayList.get(position).getID());
                    intent.putExtra("BuildingName",arrayList.get(position).getCity());
                    MyFragment1_secondhandhousing.this.startActivity(intent);
                }else {
                    textView.setText(arrayList.get(position).getCity());
                }
            });
        }
    }
    private TextView txt_secondhand_more_md;
    /**
     * Two-column store picker; it shares the activity's two store adapters, so the left list shows
     * mengdian and the right one mengdian2_data.
     */
    private class Bottom_mengdian extends BasePopupWindow{
        private View popupwindow;
        private ArrayList<BaseName> mengdian,mengdian2;
        private RecyclerView recy_popuptype,recy_popupprice;
        private TextView textView;
        Bottom_mengdian(Context context,ArrayList<BaseName> mengdian,ArrayList<BaseName> mengdian2,TextView textView) {
            super(context);
            this.textView=textView;
            this.mengdian=mengdian;
            this.mengdian2=mengdian2;
            setPopupGravity(Gravity.BOTTOM);
            setWidth(ScreenUtils.getScreenWidth(getContext()));
            bindview();
        }
        @Override
        public View onCreateContentView() {
            popupwindow = createPopupById(R.layout.myfragment1_secondhand_more_mengdian);
            return popupwindow;
        }
        @Override
        protected Animation onCreateShowAnimation() {
            return getTranslateVerticalAnimation(1, 0,
                    300);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getTranslateVerticalAnimation(0, 1, 300);
        }
        @SuppressLint("SetTextI18n")
        private void bindview(){
            recy_popuptype = popupwindow.findViewById(R.id.recy_popuptype);
            recy_popuptype.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
            recy_popuptype.setAdapter(secondHand_mengdianAdapter);
            // Tapping a group records its ID and copies its stores (matched by group text) into
            // mengdian2_data for the right list.
            secondHand_mengdianAdapter.setOnItemClickListener((view, position) -> {
                mengdianposition=mengdian.get(position).getID();
                weizhiposition=position;
                mengdian_type = mengdian.get(position).getCity();
                mengdian2_data.clear();
                for (int i =0;i<mengdian2.size();i++){
                    if (mengdian_type.equals(mengdian2.get(i).getPrivinceId())){
                        mengdian2_data.add(mengdian2.get(i));
                    }
                }
                secondHand_baseAdapter.notifyDataSetChanged();
            });

            recy_popupprice = popupwindow.findViewById(R.id.recy_popupprice);
            recy_popupprice.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
            recy_popupprice.setAdapter(secondHand_baseAdapter);
            // Example: group "North" with its "0" entry shows "North"; a real store shows the
            // group text followed by the store text.
            secondHand_baseAdapter.setOnItemClickListener(position -> {
                dismiss();
                mengdian2position=mengdian2_data.get(position).getID();
                if (mengdian2position.equals("0")){
                    textView.setText(mengdian.get(weizhiposition).getCity());
                }else {
                    textView.setText(mengdian.get(weizhiposition).getCity()+mengdian2_data.get(position).getCity());
                }
            });
        }
    }
    /**
     * Called once from onCreate on the main thread; builds the price, area and store adapters and
     * starts their option requests.
     */
    private class MyThread implements Runnable{
        @Override
        public void run() {
            // Seeds the "不限" entries only when the lists are still empty, so the first row stays
            // the no-limit choice.
            if (list_type.size()<1){
                list_type.add(0,"不限");
                list_price.add(0,new Price("不限",0,0,0,"不限"));
                list_pricedate.add(0,new Price("不限",0,0,0,"不限"));
            }
            typeAdapter = new TypeAdapter(list_type);
            priceAdapter  = new PriceAdapter(list_price);
            map_price.put("UseType","2");
            PostQuest("http://houses.example/ashx/projects.ashx?t=11",map_price,3);

            if (list_second_area.size()<1){
                list_second_area.add(0, new BaseName("0", "不限"));
            }
            newRoomAdapter = new NewRoomAdapter(list_second_area);
            map_city.put("areaid",cityid);
            PostQuest("http://houses.example/ashx/projects.ashx?t=10",map_city,5);

            // Status IDs "1" and "2" go into the same type field that setPrice fills with 1 and 2.
            zhuangtai.add(new BaseName("1","出售"));
            zhuangtai.add(new BaseName("2","出租"));
            secondHand_mengdianAdapter = new SecondHand_mengdianAdapter(mengdian);
            secondHand_baseAdapter = new SecondHand_baseAdapter(mengdian2_data);
            // The store adapters must exist before this, since the fetched stores trigger message
            // 4, which refreshes them.
            mengDian();
        }
    }
}
