/*
 * Runs the home tab: a rotating banner on top and a paged list of listings below, filtered by a
 * city id. On creation the banner request goes out at once, while a background thread either gets
 * a one-shot location fix (when fine location is granted) or goes straight to the city lookup. The
 * fix fills the city label, the lookup turns that label into cityid, and that starts the first
 * list page. Each POST reply is parsed into list_path or hostsaleproperties and then signalled to
 * handler by a message code, and the views are only updated there. Picking a city, scrolling to
 * the bottom and Wi-Fi turning on restart parts of this chain; all of them share the cityid, page
 * and map_city fields.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.HotsalepropertyAdapter;
import com.ralnoro.hzxpzfagent.Ui.Widget.MyScrollView;
import com.ralnoro.hzxpzfagent.entities.Hostsaleproperty;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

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

/**
 * 这是第一栏-首页
 */
public class MyFragment1 extends Fragment implements AMapLocationListener {
    /**
     * Banner image URLs, appended from each type-1 reply and handed to the banner in setBanner.
     */
    private ArrayList<String> list_path = new ArrayList<>();
    private HotsalepropertyAdapter hotsalepropertyAdapter;
    /**
     * Backing list of the adapter; created in bindview, emptied before a full reload and grown by
     * each page reply, so its size is what message 3 uses to count inserted rows.
     */
    private ArrayList<Hostsaleproperty> hostsaleproperties;
    /**
     * Empty until the city lookup or the city picker sets it; copied into map_city before every
     * list request.
     */
    private String cityid = "";
    /**
     * 1-based page number sent with list requests; raised before a load-more request and reset to
     * 1 when a new city is picked.
     */
    private int page = 1;
    /**
     * Set in onScrolledToBottom and cleared on either the reply or the failure of a what-3
     * request, so at most one load-more request is open at a time.
     */
    private boolean loading;// 下一页正在请求
    private TextView txt_city;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mlocationClient;
    /**
     * Request body shared by all list requests; PostQuest overwrites its cityid and page before
     * each send, while sort and rows stay as set in bindview.
     */
    private Map<String, Object> map_city = new HashMap<>();
    private Map<String, Object> map_banner = new HashMap<>();
    /**
     * A new instance is created on each resume, registered there and unregistered in onPause.
     */
    private WifiChangReceiver wifiChangReceiver;
    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, normally the
     * main thread; PostQuest sends its what code here so the adapter and banner are touched on
     * that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1://banner：
                    if (getView() != null) setBanner(getView());// 界面已销毁时应答不再显示
                    break;
                case 2://房源
                    hotsalepropertyAdapter.notifyDataSetChanged();
                    if (hostsaleproperties.size() < 1 && getContext() != null) {// 已离开时不提示
                        BaseMethod.Toast_text(getContext(), "暂无房源信息");
                    }
                    break;
                case 3://上拉更新
                    // The range starts after the rows of earlier pages, assuming the 10 rows per
                    // page that map_city asks for. For example, page 3 with 27 items inserts 7
                    // rows starting at position 20.
                    hotsalepropertyAdapter.notifyItemRangeInserted((page - 1) * 10, hostsaleproperties.size() - (page - 1) * 10);
                    break;
            }

            // Returning false lets Handler also run its own handleMessage, which is not overridden
            // here.
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment1, container, false);
        bindview(view);
        // The banner request (type 1) does not depend on the city, so it starts before location or
        // lookup finish; its reply arrives as message 1.
        PostQuest("projects.ashx?t=5", map_banner, 1, 1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and removing in onPause keep the receiver active only while the
        // fragment is resumed; unregistering a receiver that is not registered throws, so the two
        // must stay paired.
        wifiChangReceiver = new WifiChangReceiver();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//Wifi状态变化的Action，监听状态变化是开启的还是关闭的
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");//连接状态的Action，监听连接状态是否连接
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听包含移动网络和wifi连接状态

        //注册广播（系统发的广播，须在 Context 上注册，LocalBroadcastManager 收不到）
        Objects.requireNonNull(getActivity()).registerReceiver(wifiChangReceiver, intentFilter);

    }


    @Override
    public void onPause() {
        super.onPause();
        //注销广播
        Objects.requireNonNull(getActivity()).unregisterReceiver(wifiChangReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the city picker started from txt_city; its result carries cityname and
        // cityId.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            // The list is emptied before the new city's first page arrives; message 2 then redraws
            // it in full.
            hostsaleproperties.clear();
            if (data != null) {
                txt_city.setText(data.getStringExtra("cityname"));
                cityid = data.getStringExtra("cityId");
                page = 1;

                // what 2 makes the handler redraw the whole list instead of inserting a range.
                new Thread(() -> PostQuest("projects.ashx?t=1", map_city, 2, 2)).start();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 200 is handled: on grant the location fix starts off the main thread,
        // and on denial the user is told to enable it in settings.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Thread(this::GDLocation).start();
            } else {
                BaseMethod.Toast_text(getActivity(), "请前往设置处,开启定位权限!");
            }
        }
    }


    /**
     * 绑定
     */
    private void bindview(View view) {


        // Type 1 skips the cityid and page update in PostQuest, so bid stays the only banner
        // parameter.
        map_banner.put("bid", "1");//第一栏

        // Initial values only: cityid and page are rewritten by PostQuest for each type-2 request.
        map_city.put("cityid", cityid);
        map_city.put("sort", 7);
        // rows 10 is the page size that message 3 relies on when it computes the inserted range.
        map_city.put("rows", 10);
        map_city.put("page", page);// 第几页


        /**
         * 点击事件
         */
        //新房
        view.findViewById(R.id.txt_newroom).setOnClickListener(v -> {
            // The new-home list opens with the current cityid, which is still empty if the city
            // lookup has not finished.
            Intent intent = new Intent(getContext(), MyFragment1_newroom.class);
            intent.putExtra("cityid", cityid);
            intent.putExtra("search", "");
            startActivity(intent);
        });
        //二手房
        view.findViewById(R.id.txt_secondhand).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyFragment1_secondhandhousing.class);
            intent.putExtra("cityid", cityid);
            intent.putExtra("search", "");
            startActivity(intent);
        });

        //选择市区
        txt_city = view.findViewById(R.id.txt_city);
        txt_city.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyFragment1_position.class);
            intent.putExtra("city", txt_city.getText().toString().trim());
            // Request code 0 routes the chosen city back to onActivityResult.
            startActivityForResult(intent, 0);

        });

        //判断是否开启定位权限
        boolean canuseGDL = Objects.requireNonNull(getActivity()).getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        // Both paths end in GetQuest. With permission it goes through the location callback first,
        // which fills txt_city; without it the lookup matches whatever the label already shows.
        if (canuseGDL) {
            new Thread(this::GDLocation).start();
        } else {
            new Thread(this::GetQuest).start();
        }


        hostsaleproperties = new ArrayList<>();//非banner

        RecyclerView list_hostsaleproperty = view.findViewById(R.id.list_hostsaleproperty);//非banner
        list_hostsaleproperty.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        hotsalepropertyAdapter = new HotsalepropertyAdapter(hostsaleproperties, getActivity());
        list_hostsaleproperty.setAdapter(hotsalepropertyAdapter);
        list_hostsaleproperty.setNestedScrollingEnabled(false);


        //点击事件
        hotsalepropertyAdapter.setOnItemClickListener(position -> {
            Intent intent1 = new Intent(getContext(), MyFragment1_newroom_details.class);
            // The clicked row's id, title, remark and picture go to the detail page, which uses
            // the last three for sharing.
            intent1.putExtra("newroom_id", hostsaleproperties.get(position).getID());
            intent1.putExtra("Title", hostsaleproperties.get(position).getTitle());
            intent1.putExtra("Remark", hostsaleproperties.get(position).getRemark());
            intent1.putExtra("pic", hostsaleproperties.get(position).getPic());
            startActivity(intent1);
        });


        /**
         * 上拉
         */
        MyScrollView myScrollView = view.findViewById(R.id.scrollView);
        myScrollView.setScrollViewListener(new MyScrollView.IScrollChangedListener() {

            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToBottom() {//滑动到底部
                if (loading) return;// 上一页还没答复
                loading = true;
                // page is raised before the request so PostQuest sends it as the next page number,
                // and message 3 later uses it to find where the new rows start.
                ++page;
                new Thread(
                        () -> PostQuest("projects.ashx?t=1",
                                map_city,
                                2,
                                3)).start();
            }

        });


        //搜索
        view.findViewById(R.id.lay_search).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyFragment1_search.class);
            intent.putExtra("cityid", cityid);
            startActivity(intent);
        });


    }


    /**
     * 定位
     */
    private void GDLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(getActivity());
        // Single-shot, high-accuracy request; the result comes back through onLocationChanged on
        // this fragment.
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        mLocationOption.setOnceLocation(true);//设置单次定位
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mlocationClient.startLocation();//启动定位
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means the fix succeeded, so the city name replaces the label; on any
            // error the label keeps its old text.
            if (aMapLocation.getErrorCode() == 0) {
                txt_city.setText(aMapLocation.getCity());
            } else {
                BaseMethod.Toast_text(getActivity(), "定位失败！当前信号较差，请开启Wifi。");
            }
            // The lookup runs whether or not the fix succeeded, so the list still loads for the
            // label's current text.
            new Thread(this::GetQuest).start();
        }

    }


    /**
     * 获取城市名对应的id
     */
    private void GetQuest() {
        // GET that returns the table of city names and ids used to resolve the label into cityid.
        httpQuest.GetRequest_Interface getRequest_interface = BaseActivity.retrofit.create(httpQuest.GetRequest_Interface.class);
        Call<ResponseBody> call = getRequest_interface.getCall(
                "Projects.ashx?t=22"
        );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) return;// 非2xx应答没有body，和请求失败一样不处理
                try {
                    // Rows already shown are dropped before the first page for the resolved city
                    // is added.
                    hostsaleproperties.clear();
                    //获取资源并转化为string
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray rows = jsonObject.getJSONArray("rows");

                    for (int i = 0; i < rows.length(); i++) {
                        // The match is by exact city name against each row's value. With no match
                        // cityid keeps its previous value, and with several matches the last one
                        // wins. For example, a label equal to the value of the row with id 5 sets
                        // cityid to "5".
                        if (txt_city.getText().toString().equals(rows.getJSONObject(i).getString("value"))) {
                            cityid = String.valueOf(rows.getJSONObject(i).getInt("id"));
                        }
                    }

                    new Thread(() -> PostQuest("projects.ashx?t=1", map_city, 2, 2)).start();
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }


    /**
     * 请求banner(type为1)或房源列表(type为2)的数据
     */
    private void PostQuest(String url, Map<String, Object> map1, int type, int what) {
        // Only list requests (type 2) carry cityid and page; they are written into the shared map
        // just before sending, so each request uses the values current at that moment.
        if (type == 2) {
            map1.put("cityid", cityid);
            map1.put("page", page);
        }

        httpQuest.PostRequest_Interface request_interface = BaseActivity.retrofit.create(httpQuest.PostRequest_Interface.class);
        Call<ResponseBody> call = request_interface.getCall(url, map1);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The load-more flag is cleared before the body check, so a reply without a body
                // still lets the next page be requested.
                if (what == 3) loading = false;
                JSONArray items = null;
                if (response.body() == null) return;// 非2xx应答没有body，和请求失败一样不处理
                try {
                    if (type == 1) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The parma array holds one object per banner image; only smallPic is
                        // kept.
                        items = jsonObject.getJSONArray("parma");// 获取接口对应json_array数组

                        for (int i = 0; i < items.length(); i++) {
                            list_path.add(items.getJSONObject(i).getString("smallPic"));
                        }
                    }
                    //非banner
                    else {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        items = jsonObject.getJSONArray("parma");//获取接口对应json_array数组

                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject1 = items.getJSONObject(i);
                            // Tag titles come from the first two entries of taglist, with an empty
                            // string when fewer exist: one tag gives a first title and an empty
                            // second.
                            Hostsaleproperty hostsaleproperty = new Hostsaleproperty(
                                    jsonObject1.getInt("id"),
                                    jsonObject1.getString("Title").trim(),
                                    jsonObject1.getString("Remark"),
                                    jsonObject1.getString("AreaName"),
                                    jsonObject1.getString("price"),
                                    jsonObject1.getString("pic"),
                                    (jsonObject1.getJSONArray("taglist").length() > 0 ? jsonObject1.getJSONArray("taglist").getJSONObject(0).getString("Title") : ""),
                                    (jsonObject1.getJSONArray("taglist").length() > 1 ? jsonObject1.getJSONArray("taglist").getJSONObject(1).getString("Title") : "")
                            );
                            // Rows are only appended here; callers clear the list beforehand when
                            // they want a full reload.
                            hostsaleproperties.add(hostsaleproperty);
                        }
                    }
                    // No view is touched in this callback; the handler picks the update from what:
                    // 1 rebuilds the banner, 2 redraws the list, 3 inserts a range.
                    new Thread(() -> handler.sendEmptyMessage(what)).start();
                } catch (JSONException e) {
                    // A malformed reply is logged and no message is sent, so the views stay as
                    // they were.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure also clears the load-more flag so that scrolling to the bottom can try
                // again; page keeps its raised value.
                if (what == 3) loading = false;
            }
        });
    }


    /**
     * banner图
     */
    private void setBanner(View view) {

        // The banner is configured again from list_path each time message 1 arrives.
        Banner mybanner = view.findViewById(R.id.banner);
        //设置banner样式
        mybanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        mybanner.setImageLoader(new MyLoader());
        //设置banner动画效果
        mybanner.setBannerAnimation(Transformer.Default);
        //设置轮播间隔时间
        mybanner.setDelayTime(3000);
        //设置是否自动轮播（不设置则没有轮播效果）
        mybanner.isAutoPlay(true);

        //设置指示器位置（当banner模式中有指示器时）
        mybanner.setIndicatorGravity(BannerConfig.CENTER);

        //设置图片网址或地址的集合
        mybanner.setImages(list_path);
        //banner设置方法全部调用完毕时最后调用
        mybanner.start();
    }

    /**
     * 自定义banner加载器
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object o, ImageView imageView) {
            // Each banner item is a URL string from list_path; loading with the application
            // context ties the request to the app rather than to the activity.
            Glide.with(context.getApplicationContext()).load((String) o).into(imageView);
        }
    }


    /**
     * 广播
     */
    public class WifiChangReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //接收wifi变化广播
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {//监听Wif开启关闭
                // A missing extra defaults to 0, which is the platform value of
                // WIFI_STATE_DISABLING, so it takes the logging branch. Only this action is acted
                // on; the other registered actions fall through.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLING:
                        // Wi-Fi turning on repeats the location fix, which again ends in the city
                        // lookup and a list reload.
                        new Thread(MyFragment1.this::GDLocation).start();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.e("TAG", "2");
                        break;
                }
            }

        }
    }

}
