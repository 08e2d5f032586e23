/*
 * Shows a paged list of property listings for one city and lets the user narrow it with a search
 * box and five dropdown popups (area, price, house type, a filter grid, sort order). All current
 * query values live in one shared Newroom object. Each filter change writes into it, resets page
 * to 1, clears list_newroom and calls Recy_NewRoom. Every network call parses its JSON on an
 * OkHttp worker thread, then updates the shared lists on the main thread and dispatches a message
 * code to the handler so the matching adapter redraws. Each popup is built the first time it
 * opens, which is also when its option lists are fetched; a "不限" placeholder is put at index 0 of
 * each list before the fetch.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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
import com.ralnoro.hzxpzfagent.entities.BaseName;
import com.ralnoro.hzxpzfagent.entities.Hostsaleproperty;
import com.ralnoro.hzxpzfagent.entities.Newroom;
import com.ralnoro.hzxpzfagent.entities.Price;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with a scrolling list of listings plus popup filters; all popup and list state is kept in
 * the fields below and shared between the click listeners and the network callbacks.
 */
public class MyFragment1_newroom_type extends BaseActivity
{

    /**
     * Draws the rows of list_newroom; handler code 2 refreshes it after each listing response.
     */
    private HotsalepropertyAdapter hotsalepropertyAdapter;

    /**
     * Holds the ID picked in the area, house-type or sort popup before it is copied into newroom;
     * it is also one of the values passed to the Newroom constructor.
     */
    private String type="0";
    /**
     * The current query. Recy_NewRoom sends all of its fields, and every filter and search changes
     * it in place, so earlier filter choices stay in effect until overwritten.
     */
    private Newroom newroom;
    /**
     * Replaced each time the area, house-type or sort popup opens, so it only ever refers to the
     * most recently opened one.
     */
    private NewRoomAdapter newRoomAdapter;
    /**
     * Name of the price category chosen in the price popup; list_pricedate entries whose type
     * equals it are copied into list_price.
     */
    private String selectedType="";
    /**
     * Rows on screen. Changed only on the main thread: cleared by each new search and appended to
     * by each response.
     */
    private ArrayList<Hostsaleproperty> list_newroom =new ArrayList<>();
    private PopWindowSelectCondition popup_area;

    /**
     * City ID from the launching Intent; it is sent with every listing request and as the "areaid"
     * value when the area options are fetched.
     */
    private String cityid;
    /**
     * 1-based page number. Recy_NewRoom checks for the value 1 to decide whether an earlier list
     * request must be cancelled, so callers must set it before calling.
     */
    private int page=1;
    private Call call_list;// 还没回来的列表请求
    private boolean loading=false,lastpage=false;// 有列表请求未回来 / 上一页已空
    private TypeAdapter typeAdapter;
    private PriceAdapter priceAdapter;
    /**
     * Next insertion index while list_price is rebuilt; since it grows by one per match, each
     * match is appended at the end.
     */
    private int pricecount=0;
    private EditTextWithDel edit_search;
    /**
     * Adapters for the three filter grids: building type, sales status and area range, refreshed
     * by handler codes 5, 6 and 7.
     */
    private ScreenAdapter screenAdapter,screenAdapter2,screenAdapter3;

    /**
     * Selected index in each filter grid. Starting at 0 selects the "不限" placeholder, and the
     * values survive closing and reopening the popup.
     */
    private int positions=0,positions2=0,positions3=0;
    private ArrayList<BaseName> list_area =new ArrayList<>();
    private ArrayList<BaseName> list_house =new ArrayList<>();
    private ArrayList<BaseName> list_compare =new ArrayList<>();
    private ArrayList<String> list_type=new ArrayList<>();
    /**
     * The entries shown in the price popup's right-hand list: the subset of list_pricedate for the
     * selected category.
     */
    private ArrayList<Price> list_price=new ArrayList<>();
    /**
     * Every price entry, the placeholder first, then all fetched categories; list_price is
     * filtered out of it.
     */
    private ArrayList<Price> list_pricedate =new ArrayList<>();
    private ArrayList<BaseName> list_screentype=new ArrayList<>();
    private ArrayList<BaseName> list_screenarea=new ArrayList<>();
    private ArrayList<BaseName> list_screensale=new ArrayList<>();
    /**
     * Same order as list_screenarea; index i here holds the minimum and maximum for the area range
     * shown at index i there.
     */
    private ArrayList<Price> list_screenarea_zs =new ArrayList<>();
    private PopWindowSelectCondition popup_house,popup_price,popup_compare,popup_screen;

    /**
     * The Handler is built during field initialisation on the main thread, so it uses the main
     * Looper. Network callbacks change the lists on the UI thread and run the matching code here
     * at once: 2 = listing, 3 = area popup, 8 = house-type popup, 4 = type and price lists, 5/6/7
     * = the three filter grids.
     */
    private Handler handler =new Handler(new Handler.Callback()
    {

        // Called by dispatchMessage, which runs it at once on the calling thread; every caller
        // calls from runOnUiThread, so adapters are only touched on the main thread.
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 2:
                    hotsalepropertyAdapter.notifyDataSetChanged();
                    // A toast appears only when the whole list is empty, such as a first page with
                    // no results; an empty later page leaves earlier rows, so no toast.
                    if (list_newroom.size()<1) BaseMethod.Toast_text(MyFragment1_newroom_type.this,"暂无房源信息");
                    break;
                case 3:
                    // The adapter the popup shows, not newRoomAdapter, which the last opened popup
                    // has taken over.
                    ((RecyclerView) popup_area.getContentView().findViewById(R.id.recy_popup)).getAdapter().notifyDataSetChanged();
                    break;
                case 8:
                    ((RecyclerView) popup_house.getContentView().findViewById(R.id.recy_popup)).getAdapter().notifyDataSetChanged();
                    break;
                case 4:
                    typeAdapter.notifyDataSetChanged();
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

            }
            // Returning false lets the Handler's own handleMessage run as well; this Handler does
            // not override it, so nothing more happens.
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The layout must be set before bindview, which looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_newroom_type);
        // Reads the Intent, wires the list and search box, and starts the first page load.
        bindview();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindview()
    {
        // Both extras come from the launching Intent; neither is checked for null before being put
        // into the query.
        cityid=getIntent().getStringExtra("cityid");
        String typeid=getIntent().getStringExtra("typeid");
        hotsalepropertyAdapter=new HotsalepropertyAdapter(list_newroom,this);
        RecyclerView list_newroon=findViewById(R.id.list_newroon);
        list_newroon.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        list_newroon.setAdapter(hotsalepropertyAdapter);
        // i is an index into list_newroom, so the details screen gets the values of the row that
        // was tapped.
        hotsalepropertyAdapter.setOnItemClickListener(i ->
        {
            Intent intent;
            intent=new Intent(this,MyFragment1_newroom_details.class);
            intent.putExtra("newroom_id",list_newroom.get(i).getID());
            intent.putExtra("Title",list_newroom.get(i).getTitle());
            intent.putExtra("Remark",list_newroom.get(i).getRemark());
            intent.putExtra("pic",list_newroom.get(i).getPic());
            startActivity(intent);
        });
        // Built with page "1" so the first request asks for the first page; the later setters
        // change these values in place.
        newroom=new Newroom(String.valueOf(page),"0","0","0","0","-1","-1",cityid,type,"0","-1","-1","0","",typeid);
        list_newroon.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                // canScrollVertically(1) is false once the list cannot scroll further down. The
                // next page number is then stored in newroom before fetching, and the new rows are
                // appended. A refresh also calls this with no distance, so a page is asked only
                // when no list request is under way and the last page was not empty.
                if (!recyclerView.canScrollVertically(1) && !loading && !lastpage)
                {
                    page++;
                    newroom.setPage(String.valueOf(page));
                    Recy_NewRoom(newroom);
                }
            }
        });
        edit_search=findViewById(R.id.edit_search);
        // Returning false lets the key event go on to the view's normal handling.
        edit_search.setOnKeyListener((view, keyCode, keyEvent) ->
        {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN))
            {
                // Enter runs the same page-1 search as typing does; the newer call cancels the one
                // started by the last keystroke.
                hidesoftinput();
                list_newroom.clear();
                page = 1;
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
                // Each keystroke starts a fresh page-1 search; because page is 1, Recy_NewRoom
                // cancels the request from the previous keystroke, so only the latest text fills
                // the list.
                list_newroom.clear();
                page = 1;
                newroom.setPage(String.valueOf(page));
                newroom.setKeys(Objects.requireNonNull(edit_search.getText()).toString().trim());
                Recy_NewRoom(newroom);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // First load, using only the values from the Intent and the defaults.
        Recy_NewRoom(newroom);
    }

    /**
     * Removes focus from the search box and hides the keyboard, using the decor view's window
     * token.
     */
    private void hidesoftinput()
    {
        edit_search.clearFocus();
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(),0);
    }

    /**
     * Posts every field of newroom as a form to the listing endpoint and appends the returned rows
     * to list_newroom. It uses the page field, not newroom's page string, to tell a new search
     * from paging; every caller sets both to the same value first.
     */
    private void Recy_NewRoom(Newroom newroom)
    {
        // A new client per request, so calls share no connection pool.
        OkHttpClient client=new OkHttpClient();
        RequestBody body=new FormBody.Builder()
                .add("page",newroom.getPage())
                .add("min",newroom.getMin())
                .add("max",newroom.getMax())
                .add("MinTotal",newroom.getMinTotal())
                .add("MaxTotal",newroom.getMaxTotal())
                .add("minarea",newroom.getMinarea())
                .add("maxarea",newroom.getMaxarea())
                .add("cityid",newroom.getCityid())
                .add("areaid",newroom.getAreaid())
                .add("HouseType",newroom.getHouseType())
                .add("BuildingType",newroom.getBuildingType())
                .add("SalesStatus",newroom.getSalesStatus())
                .add("keys",newroom.getKeys())
                .add("sort",newroom.getSort())
                .add("isabroad",newroom.getIsabroad())
                .build();
        Request request=new Request.Builder()
                .url("http://house-api.example/ashx/projects.ashx?t=1")
                .post(body)
                .build();
        if (page==1)
        {
            // A new search or filter: the caller has just emptied list_newroom, and the answer of
            // the request still under way belongs to the old one.
            hotsalepropertyAdapter.notifyDataSetChanged();
            if (call_list!=null) call_list.cancel();
        }
        // Set before enqueueing so scroll events arriving meanwhile do not request the same page
        // again.
        loading=true;
        // Only the newest call is kept, so only it can be cancelled by the next page-1 search.
        call_list=client.newCall(request);
        call_list.enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                Log.d("MyApplication2","onFailure: "+e.getMessage());
                // A cancelled call fails here too; it leaves loading alone because the newer call
                // that replaced it is still running.
                runOnUiThread(()->{ if (!call.isCanceled()) loading=false; });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
            {
                try
                {
                    // This runs on an OkHttp worker thread. Results are appended to list_newroom
                    // (on the main thread, below), so callers that start a new search clear the
                    // list and reset page to 1 first; paging calls leave it as is so the next page
                    // is added below.
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    // A response without a "parma" array throws JSONException and no rows are
                    // added.
                    JSONArray parma = jsonObject.getJSONArray("parma");
                    ArrayList<Hostsaleproperty> rows=new ArrayList<>();
                    for (int i = 0; i < parma.length(); i++)
                    {
                        JSONObject object = parma.getJSONObject(i);
                        Hostsaleproperty hostsaleproperty;
                        // Only the first two taglist titles are kept; example: a taglist with one
                        // entry gives that title and "", an empty one gives "" and "".
                        hostsaleproperty=new Hostsaleproperty(object.getInt("id"),
                                                            object.getString("Title").trim(),
                                                            object.getString("Remark"),
                                                            object.getString("AreaName"),
                                                            object.getString("price"),
                                                            object.getString("pic"),
                                                            object.getJSONArray("taglist").length()>0?object.getJSONArray("taglist").getJSONObject(0).getString("Title"):"",
                                                            object.getJSONArray("taglist").length()>1?object.getJSONArray("taglist").getJSONObject(1).getString("Title"):"");
                        rows.add(hostsaleproperty);
                    }


                    // The list is changed and its adapter told at once on the main thread; the
                    // answer of a request cancelled there by a newer search changes nothing.
                    runOnUiThread(()->{
                        if (call.isCanceled()) return;
                        loading=false;
                        // Any non-empty response clears lastpage again, so paging resumes after a
                        // new search returns rows.
                        lastpage=rows.isEmpty();
                        list_newroom.addAll(rows);
                        handler.dispatchMessage(handler.obtainMessage(2));
                    });
                }
                catch (JSONException e)
                {
                    // One bad field discards the whole page, because rows are added to the shared
                    // list only after every element parses.
                    e.printStackTrace();
                    // Clearing loading here lets the next scroll retry the same page, since page
                    // was already increased.
                    runOnUiThread(()->{ if (!call.isCanceled()) loading=false; });
                }
            }
        });
    }
    /**
     * Sends one form field (name=value) and reads each element of "parma" into list as id plus
     * the field named by keys. When done it posts message code what so the matching adapter
     * refreshes.
     */
    private void okHttp2(String  url,String name,String value,ArrayList<BaseName> list, String keys, int what)
    {
        OkHttpClient client=new OkHttpClient();
        RequestBody body=new FormBody.Builder()
                .add(name,value)
                .build();
        Request request=new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // These requests are never cancelled and do not touch loading, so they do not interfere
        // with the listing request.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                Log.d("MyApplication2","onFailure: "+e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
            {
                try
                {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    JSONArray parma = jsonObject.getJSONArray("parma");
                    ArrayList<BaseName> rows=new ArrayList<>();

                    for (int k = 0; k < parma.length() ; k++)
                    {

                        // The ID is read as a string and the label from the field named by keys,
                        // such as "title" for areas and "Name" for the code lists.
                        rows.add(new BaseName(parma.getJSONObject(k).getString("id"),parma.getJSONObject(k).getString(keys)));
                    }
                    // The list a popup shows is changed and its adapter told at once, on the main
                    // thread.
                    runOnUiThread(()->{
                        // Appended after the "不限" placeholder that the caller put at index 0
                        // before starting the fetch.
                        list.addAll(rows);
                        handler.dispatchMessage(handler.obtainMessage(what));
                    });

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * kind picks which part of the shared response to read: 1 = price categories, 2 = area
     * ranges. what is the handler message code sent afterwards.
     */
    private void okHttp3(int kind, int what)
    {
        OkHttpClient client=new OkHttpClient();
        // The same request is sent for both kinds; only the part of the response that is read
        // differs.
        RequestBody body=new FormBody.Builder()
                .add("UseType","1")
                .build();
        Request request=new Request.Builder()
                .url("http://house-api.example/ashx/projects.ashx?t=11")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                Log.d("MyApplication2","onFailure: "+e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
            {
                try
                {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    JSONArray parma = jsonObject.getJSONArray("parma");
                    // Read into these first; the lists the popups show change on the main thread.
                    ArrayList<String> types=new ArrayList<>();
                    ArrayList<Price> prices=new ArrayList<>();
                    ArrayList<BaseName> areas=new ArrayList<>();
                    ArrayList<Price> areas_zs=new ArrayList<>();
                    // Example for kind 1: with three groups, only groups 0 and 1 are read, and
                    // group 2 is left for kind 2.
                    if (kind==1)
                    {
                        // The last group of "parma" is skipped here because the kind==2 branch reads
                        // it as the area ranges. All earlier groups are price categories whose
                        // names fill list_type.
                        for (int k = 0; k < parma.length()-1; k++)
                        {
                            types.add(parma.getJSONObject(k).getString("name"));
                            JSONArray list = parma.getJSONObject(k).getJSONArray("list");
                            // Example: group A with entries a1, a2, then group B with b1, b2:
                            // after A the list is a1, a2; b1 goes to index 0 and b2 to index 1,
                            // giving b1, b2, a1, a2.
                            for (int m = 0; m < list.length(); m++)
                            {
                                // Each group's entries go in at the front in their own order, so a
                                // later group pushes earlier groups further down, but the order
                                // inside a group is kept. They all follow the "不限" placeholder
                                // at index 0 of list_pricedate, added in showpopup_price.
                                prices.add(m,new Price(parma.getJSONObject(k).getString("name"),list.getJSONObject(m).getInt("id"),list.getJSONObject(m).getInt("MinPrice"),list.getJSONObject(m).getInt("MaxPrice"),list.getJSONObject(m).getString("title")));
                            }
                        }
                    }else if (kind==2)
                    {
                        // The last group's entries become area ranges: the title goes to the grid
                        // and the same id, title and min and max go to the parallel list.
                        JSONArray list = parma.getJSONObject(parma.length() - 1).getJSONArray("list");
                        for (int k = 0; k < list.length(); k++)
                        {
                            areas.add(new BaseName(list.getJSONObject(k).getString("id"),list.getJSONObject(k).getString("title")));
                            areas_zs.add(new Price(list.getJSONObject(k).getInt("id"),list.getJSONObject(k).getInt("MinPrice"),list.getJSONObject(k).getInt("MaxPrice"),list.getJSONObject(k).getString("title")));
                        }

                    }
                    runOnUiThread(()->{
                        list_type.addAll(types);
                        // Inserted at index 1 so the placeholder added by showpopup_price stays
                        // first.
                        if (kind==1) list_pricedate.addAll(1,prices);
                        // For kind 1 the area lists are empty and for kind 2 the type list is
                        // empty, so only the lists of the chosen kind grow.
                        list_screenarea.addAll(areas);
                        list_screenarea_zs.addAll(areas_zs);
                        handler.dispatchMessage(handler.obtainMessage(what));
                    });

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showpopup_area(View v)
    {
        // A new content view is inflated on each call; it becomes the popup's content only on the
        // first call, when the popup is created.
        View view=getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup,null);
        // The "不限" entry with id "0" is added before the fetch is queued, so it stays first and
        // fetched areas follow it. The empty-size check keeps it from being added again.
        if (list_area.size()<1)
        {
            list_area.add(0,new BaseName("0","不限"));
        }
        if (popup_area==null)
        {
            popup_area=new PopWindowSelectCondition(MyFragment1_newroom_type.this,view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Code 3 makes the handler refresh the adapter of the popup's own list, found through
            // its content view.
            okHttp2("http://house-api.example/ashx/projects.ashx?t=10","areaid",cityid, list_area,"title",3);

        }
        popup_area.setOutsideTouchable(true);
        popup_area.setFocusable(true);
        popup_area.showAsDropDown(v,0,0);
        RecyclerView recy_popup=view.findViewById(R.id.recy_popup);
        // The list is shared with the popup's first adapter, so rows fetched later appear in it
        // too.
        newRoomAdapter=new NewRoomAdapter(list_area);
        recy_popup.setAdapter(newRoomAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        newRoomAdapter.setOnItemClickListener((v1, i) ->
        {
            // Choosing "不限" sends area ID "0"; the page reset and clear come before the fetch so
            // the result starts a new list.
            type=list_area.get(i).getID();
            page=1;
            newroom.setPage(String.valueOf(page));
            newroom.setAreaid(type);
            if (popup_area.isShowing()) popup_area.dismiss();
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });
    }

    public void showpopup_price(View view)
    {
        // All the price popup's wiring happens once, inside the null check, so its lists and
        // adapters are built only on the first opening.
        View view1=getLayoutInflater().inflate(R.layout.myfragment1_newroom_popupprice,null,false);
        if (popup_price==null)
        {
            popup_price=new PopWindowSelectCondition(this,view1,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // The placeholder goes into list_type, list_price and list_pricedate together. The
            // list_pricedate entry must be at index 0 before the price response arrives (the fetched
            // rows go in after it).
            if (list_type.size()<1)
            {
                list_type.add(0,"不限");
                list_price.add(0,new Price("不限",0,0,0,"不限"));
                list_pricedate.add(0,new Price("不限",0,0,0,"不限"));
            }
            // Queued after the placeholders so fetched categories and prices land after index 0;
            // code 4 refreshes both adapters.
            okHttp3(1,4);
            RecyclerView recy_popuptype=view1.findViewById(R.id.recy_popuptype);
            typeAdapter=new TypeAdapter(list_type);
            recy_popuptype.setAdapter(typeAdapter);
            recy_popuptype.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
            RecyclerView recy_popupprice=view1.findViewById(R.id.recy_popupprice);
             priceAdapter=new PriceAdapter(list_price);
            priceAdapter.setHasStableIds(true);
            recy_popupprice.setAdapter(priceAdapter);
            recy_popupprice.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
            typeAdapter.setOnItemClickListener((v1, i) ->
            {
                // Example: choosing a category copies only the list_pricedate entries whose type
                // equals its name into list_price; choosing "不限" matches the placeholder, whose
                // type is "不限".
                selectedType= list_type.get(i);
                list_price.clear();
                pricecount=0;
                for (int j = 0; j < list_pricedate.size(); j++)
                {
                    if (list_pricedate.get(j).getType().equals(selectedType))
                    {
                        list_price.add(pricecount,list_pricedate.get(j));
                        pricecount++;
                    }
                }
                priceAdapter.notifyDataSetChanged();
            });

            priceAdapter.setOnItemClickListener((v1, i) ->
            {

                // The chosen entry's bounds go into min and max; the "不限" placeholder gives 0 and
                // 0.
                newroom.setMin(String.valueOf(list_price.get(i).getMinPrice()));
                newroom.setMax(String.valueOf(list_price.get(i).getMaxPrice()));
                Log.d("MyApplication2",list_price.get(i).getMinPrice()+"-"+list_price.get(i).getMaxPrice());
                page=1;
                newroom.setPage(String.valueOf(page));
                if (popup_price.isShowing()) popup_price.dismiss();
                list_newroom.clear();
                Recy_NewRoom(newroom);
            });
        }
        popup_price.setOutsideTouchable(true);
        popup_price.setFocusable(true);
        popup_price.showAsDropDown(view,0,0);
        EditText edit_minimum=view1.findViewById(R.id.edit_minimum);
        EditText edit_maxmum=view1.findViewById(R.id.edit_maxmum);
        Button btn_price=view1.findViewById(R.id.btn_price);
        // The typed bounds are sent as trimmed text, so empty boxes send empty strings.
        btn_price.setOnClickListener(view2->
        {
            popup_price.dismiss();
            page=1;
            newroom.setPage(String.valueOf(page));
            newroom.setMin(edit_minimum.getText().toString().trim());
            newroom.setMax(edit_maxmum.getText().toString().trim());
            list_newroom.clear();
            Recy_NewRoom(newroom);
            // The boxes are emptied only after the query has copied their text, so the request
            // keeps the typed values.
            edit_minimum.setText("");
            edit_maxmum.setText("");
        });
    }

    public void showpopup_house(View v)
    {
        View view=getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup,null);
        if (popup_house==null)
        {
            popup_house=new PopWindowSelectCondition(this,view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Fetches the house-type codes (form type "4") with labels under "Name"; code 8
            // refreshes this popup's list.
            okHttp2("http://house-api.example/ashx/Projects.ashx?t=19","type",String.valueOf(4), list_house,"Name",8);

        }
        popup_house.setOutsideTouchable(true);
        popup_house.setFocusable(true);
        popup_house.showAsDropDown(v,0,0);
        RecyclerView recy_popup=view.findViewById(R.id.recy_popup);
        newRoomAdapter=new NewRoomAdapter(list_house);
        recy_popup.setAdapter(newRoomAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        newRoomAdapter.setOnItemClickListener((v1, i) ->
        {
            // The chosen ID goes to HouseType; the other filters already in newroom stay as they
            // were.
            type=list_house.get(i).getID();
            page=1;
            newroom.setPage(String.valueOf(page));
            newroom.setHouseType(type);
            if (popup_house.isShowing()) popup_house.dismiss();
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });

    }

    public void showpopup_screen(View view)
    {
        // The three grids only record selected indexes; newroom changes only when the confirm
        // button is pressed.
        View view1=getLayoutInflater().inflate(R.layout.myfragment1_newroom_popupscreen,null);
        // The placeholder is added only while a list is still empty, before the fetch is queued,
        // so "不限" ends up at index 0 and fetched entries follow it.
        if (list_screentype.size()<1)
        {
            list_screentype.add(0,new BaseName("0","不限"));
        }
        if (list_screensale.size()<1)
        {
            list_screensale.add(0,new BaseName("0","不限"));
        }
        if (list_screenarea.size()<1)
        {
            list_screenarea.add(0,new BaseName("0","不限"));
            // Added alongside the area placeholder so the two area lists stay index-aligned from
            // the start.
            list_screenarea_zs.add(0,new Price(0,0,0,"不限"));
        }
        if (popup_screen==null)
        {
            popup_screen=new PopWindowSelectCondition(this,view1,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Three requests fill the three grids: building types (form type "1"), sales status
            // (form type "5") and area ranges from the shared price and area response.
            okHttp2("http://house-api.example/ashx/Projects.ashx?t=19","type","1", list_screentype,"Name",5);
            okHttp2("http://house-api.example/ashx/Projects.ashx?t=19","type","5", list_screensale,"Name",6);
            okHttp3(2,7);
        }
        popup_screen.setOutsideTouchable(true);
        popup_screen.setFocusable(true);
        popup_screen.showAsDropDown(view,0,0);
        RecyclerView recy_screentype=view1.findViewById(R.id.recy_screentype);
        screenAdapter=new ScreenAdapter(list_screentype,view.getContext());
        recy_screentype.setAdapter(screenAdapter);
        recy_screentype.setNestedScrollingEnabled(false);
        // Three columns per grid; nested scrolling is off so the popup's outer layout does the
        // scrolling.
        recy_screentype.setLayoutManager(new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL));
        RecyclerView recy_screensale=view1.findViewById(R.id.recy_screensale);
        screenAdapter2=new ScreenAdapter(list_screensale,view.getContext());
        recy_screensale.setAdapter(screenAdapter2);
        recy_screensale.setNestedScrollingEnabled(false);
        recy_screensale.setLayoutManager(new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL));
        RecyclerView recy_screenarea=view1.findViewById(R.id.recy_screenarea);
        screenAdapter3=new ScreenAdapter(list_screenarea,view.getContext());
        recy_screenarea.setAdapter(screenAdapter3);
        recy_screenarea.setNestedScrollingEnabled(false);
        recy_screenarea.setLayoutManager(new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL));
        //确定
        Button btn_screenqd=view1.findViewById(R.id.btn_screenqd);
        // Applies all three grid choices in one new search. The area bounds come from
        // list_screenarea_zs at the same index as the selected area label; example: positions3 0
        // sends minarea "0" and maxarea "0".
        btn_screenqd.setOnClickListener(view13 ->
        {
            page=1;
            newroom.setPage(String.valueOf(page));
            newroom.setBuildingType(list_screentype.get(positions).getID());
            newroom.setSalesStatus(list_screensale.get(positions2).getID());
            newroom.setMinarea(String.valueOf(list_screenarea_zs.get(positions3).getMinPrice()));
            newroom.setMaxarea(String.valueOf(list_screenarea_zs.get(positions3).getMaxPrice()));
            popup_screen.dismiss();
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });
        // Taps only store the index; nothing is sent until the confirm button is pressed.
        screenAdapter.setOnItemClickListener((view12, i) ->
                positions=i);
        screenAdapter2.setOnItemClickListener((v, i) ->
                positions2=i);
        screenAdapter3.setOnItemClickListener((v, i) ->
                positions3=i);
    }

    public void showpopup_compare(View v)
    {
        View view=getLayoutInflater().inflate(R.layout.myfragment1_newroom_basepopup,null);
        if (popup_compare==null)
        {
            popup_compare=new PopWindowSelectCondition(this,view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // The sort options are fixed and added only when the popup is first created, so
            // reopening does not duplicate them.
            list_compare.add(new BaseName("0","默认排序"));
            list_compare.add(new BaseName("1","单位从小到大"));
            list_compare.add(new BaseName("2","单位从大到小"));
            list_compare.add(new BaseName("3","总价从小到大"));
            list_compare.add(new BaseName("4","总价从大到小"));
            list_compare.add(new BaseName("5","面积从小到大"));
            list_compare.add(new BaseName("6","面积从大到小"));
        }
        popup_compare.setOutsideTouchable(true);
        popup_compare.setFocusable(true);
        popup_compare.showAsDropDown(v,0,0);
        RecyclerView recy_popup=view.findViewById(R.id.recy_popup);
        newRoomAdapter=new NewRoomAdapter(list_compare);
        recy_popup.setAdapter(newRoomAdapter);
        recy_popup.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        newRoomAdapter.setOnItemClickListener((v1, i) ->
        {
            // The option's ID from "0" to "6" is sent as the sort value; "0" is the default order.
            type=list_compare.get(i).getID();
            page=1;
            newroom.setPage(String.valueOf(page));
            newroom.setSort(type);
            if (popup_compare.isShowing()) popup_compare.dismiss();
            list_newroom.clear();
            Recy_NewRoom(newroom);
        });

    }





}
