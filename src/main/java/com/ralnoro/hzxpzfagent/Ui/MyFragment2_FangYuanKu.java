/*
 * Fragment that lists properties in two tabs, new homes and second-hand homes, sharing one
 * RecyclerView that swaps between two adapters over two lists. PostQuest posts con_type, pagesize
 * and pageindex, parses the reply into the list chosen by what, and messages the handler, which
 * refreshes the matching adapter. The scroll listener drives paging, guarded by loading and
 * nomore. Switching tabs or showing the fragment again resets pageindex to 1, clears data and
 * reloads. con_type and what move together: 1 for new homes, 2 for second-hand.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.HotsalepropertyAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.SecondHandHouseAdapter;
import com.ralnoro.hzxpzfagent.entities.Hostsaleproperty;
import com.ralnoro.hzxpzfagent.entities.SecondHandHouse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFragment2_FangYuanKu extends Fragment {

    private TabHost tabHost;
    private RecyclerView recy_fangyuanku;
    private HotsalepropertyAdapter hotsalepropertyAdapter;
    private SecondHandHouseAdapter secondHandHouseAdapter;
    /**
     * These lists are passed to the adapters at construction. The code only clears and appends to
     * these same objects and never replaces them.
     */
    private ArrayList<Hostsaleproperty> arrayList_newroom = new ArrayList<>();
    private ArrayList<SecondHandHouse> arrayList_secondhouse = new ArrayList<>();
    /**
     * One map is reused for every request, and PostQuest overwrites its three keys each time.
     */
    private Map<String, Object> map_data = new HashMap<>();
    /**
     * One-based page number, sent as pageindex.
     */
    private int pageindex = 1;
    private int con_type = 1;/*新房还是二手房*/
    /**
     * Chooses which list a reply is parsed into and which adapter the handler refreshes. It is set
     * together with con_type.
     */
    private int what = 1;
    private boolean loading, nomore;/*有一页正在请求；上一页已不满一页*/
    /**
     * The latest list request, kept so the next PostQuest can cancel it.
     */
    private Call<ResponseBody> call_list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment2_fangyuanku, container, false);
        bindview(view);
        // The first page is requested as soon as the views exist, for the default new-homes tab.
        PostQuest(map_data, what);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again after being hidden: page 1 is reloaded into
        // emptied lists.
        if (hidden == false) {
            pageindex = 1;
            arrayList_newroom.clear();
            arrayList_secondhouse.clear();
            // The adapter is told about the clear before the request, so old rows disappear at
            // once instead of lingering until the reply arrives.
            recy_fangyuanku.getAdapter().notifyDataSetChanged();
            PostQuest(map_data, what);
        }
    }

    @SuppressLint("WrongConstant")
    private void bindview(View view) {
        tabHost = view.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is found by id.
        tabHost.setup();
        // Both tabs use the same content view; only the adapter and its data change between them.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("新房").setContent(R.id.lay_fangyuanku));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("二手房").setContent(R.id.lay_fangyuanku));
        /*************修改Tab标签内字体的颜色*************************/
        ((TextView) tabHost.getTabWidget().getChildAt(0)
                .findViewById(android.R.id.title)).setTextColor(Color.parseColor("#107fd4"));
        // On every tab change, all titles are recoloured: blue for the current tab and black for
        // the rest.
        tabHost.setOnTabChangedListener(tabId -> {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                if (tabHost.getCurrentTab() == i) {//选中
                    tv.setTextColor(Color.parseColor("#107fd4"));
                } else {//不选中
                    tv.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.black));
                }
            }
        });
        /*************修改Tab标签内字体的颜色*************************/

        //遍历出每一个Tab的点击事件
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            final int tabIndex = i;
            // These click listeners make each tab press both switch the tab and reset and reload
            // its data.
            tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(view1 -> {
                tabHost.setCurrentTab(tabIndex);

                if (tabHost.getCurrentTab() == 0) {
                    // Tab 0 is new homes. The selected tab is disabled, so clicking it again
                    // cannot trigger a second reload.
                    index = 0;
                    con_type = 1;
                    what = 1;
                    arrayList_newroom.clear();
                    recy_fangyuanku.setAdapter(hotsalepropertyAdapter);
                    tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                } else if (tabHost.getCurrentTab() == 1) {
                    index = 1;
                    con_type = 2;
                    what = 2;
                    arrayList_secondhouse.clear();
                    recy_fangyuanku.setAdapter(secondHandHouseAdapter);
                    tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                }
                // Every tab click restarts paging at page 1.
                pageindex = 1;
                PostQuest(map_data, what);
            });
        }
        /*************************界面默认选择第几个值*******************************/
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0);
        /*************************界面默认选择第几个值*******************************/

        secondHandHouseAdapter = new SecondHandHouseAdapter(getActivity(), arrayList_secondhouse);
        hotsalepropertyAdapter = new HotsalepropertyAdapter(arrayList_newroom, getActivity());
        recy_fangyuanku = view.findViewById(R.id.recy_fangyuanku);

        recy_fangyuanku.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The new-homes adapter is the default, matching the default tab and con_type 1.
        recy_fangyuanku.setAdapter(hotsalepropertyAdapter);
        recy_fangyuanku.setNestedScrollingEnabled(false);

        //监听新房列表的RecyclerView点击事件
        hotsalepropertyAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(getContext(), MyFragment1_newroom_details.class);
            // position indexes directly into the list the adapter shows, so each list must stay in
            // step with its adapter.
            intent.putExtra("newroom_id", arrayList_newroom.get(position).getID());/*传楼盘的ID*/
            intent.putExtra("Title", arrayList_newroom.get(position).getTitle());
            intent.putExtra("Remark", arrayList_newroom.get(position).getRemark());
            intent.putExtra("pic", arrayList_newroom.get(position).getPic());
            startActivity(intent);

        });


        //监听二手房列表的RecyclerView点击事件
        secondHandHouseAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(getContext(), MyFragment1_secondhand_details.class);
            // Second-hand ids are built with String.valueOf in PostQuest, which fits the detail
            // screen reading them with getStringExtra.
            intent.putExtra("secondhand_id", arrayList_secondhouse.get(position).getID());/*传房源的ID*/
            intent.putExtra("Title", arrayList_secondhouse.get(position).getCommunity());
            intent.putExtra("Remark", arrayList_secondhouse.get(position).getBuildingArea());
            intent.putExtra("pic", arrayList_secondhouse.get(position).getPicture());
            startActivity(intent);
        });

        //滑到底部时加载下一页（没有正在请求的页，且上一页是满页时）
        recy_fangyuanku.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. loading blocks a second request
                // while one is in flight, and nomore stops paging after a short page, such as one
                // of 7 rows.
                if (!recyclerView.canScrollVertically(1) && !loading && !nomore) {
                    pageindex = pageindex + 1;
                    PostQuest(map_data, what);
                }
            }
        });
    }


    private int index = 0;

    private void PostQuest(Map<String, Object> map, int what) {
        // The map is filled before the request is built, so its keys reflect the current tab and
        // page.
        map.put("con_type", con_type);/*楼盘类型  1为新房  2为二手房*/
        // The page size 10 must match the < 10 check in onResponse that sets nomore.
        map.put("pagesize", 10);/*每页行数*/
        map.put("pageindex", pageindex);/*第几页*/

        httpQuest.PostRequest_Interface request = BaseActivity.retrofit.create(httpQuest.PostRequest_Interface.class);

        //新的请求取消上一个未答复的请求（切换标签或重新显示后，旧的答复不再加入列表）
        if (call_list != null) call_list.cancel();
        // loading is raised before enqueue, so a scroll event in between cannot start a second
        // page.
        loading = true;
        call_list = request.getCall("http://app.example/ashx/customer.ashx?t=4", map);
        call_list.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // loading is cleared on every response that reaches onResponse, including error
                // statuses.
                loading = false;
                try {
                    //错误响应时没有内容
                    if (response.body() == null) {
                        return;
                    }
                    JSONObject jsonObject_Data = new JSONObject(response.body().string());
                    // A state of 0 adds no rows and stops further paging.
                    if (jsonObject_Data.getInt("state") == 0) {
                        nomore = true;
                    } else {
                        JSONArray jsonArray = jsonObject_Data.getJSONArray("parma");
                        // A short page, such as 7 rows, ends paging. Exactly 10 rows keeps paging
                        // open, so one more request may come back empty.
                        nomore = jsonArray.length() < 10;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // what here is the method parameter captured when the request was
                            // made, so a reply fills the list of the tab that asked for it.
                            if (what == 1) {
                                // Title, Remark and price come from the nested pmodel object, and
                                // price is read as an int and turned into text.
                                arrayList_newroom.add(new Hostsaleproperty(jsonObject.getInt("con_id"), jsonObject.getJSONObject("pmodel").getString("Title"),
                                        jsonObject.getJSONObject("pmodel").getString("Remark"), jsonObject.getString("AreaName"), String.valueOf(jsonObject.getJSONObject("pmodel").getInt("price")), jsonObject.getString("pic"), "", ""));
                            }
                            //创建二手房列表对象
                            else if (what == 2) {
                                arrayList_secondhouse.add(new SecondHandHouse(String.valueOf(jsonObject.getInt("con_id")), jsonObject.getString("pic"), jsonObject.getString("Community"), jsonObject.getString("HouseType"),
                                        jsonObject.getString("area") + "/" + jsonObject.getString("Room") + "/" + jsonObject.getString("Face"), jsonObject.getString("SalePrice"), jsonObject.getString("Price"),
                                        jsonObject.getString("PlateType")));
                            }
                        }
                    }
                    // The handler queues the message onto its own looper, where handleMessage
                    // refreshes the adapter for what.
                    new Thread(() -> handler.sendEmptyMessage(what)).start();//激活Handler
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancelled call also reaches onFailure. loading is left alone then, because the
                // newer request that cancelled it has already set it to true.
                if (!call.isCanceled()) {
                    loading = false;
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the fragment. msg.what 1 or 2 picks the
     * adapter to refresh.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hotsalepropertyAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    secondHandHouseAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; it has no override
            // here.
            return false;
        }
    });
}
