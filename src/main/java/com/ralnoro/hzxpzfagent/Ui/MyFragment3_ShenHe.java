/*
 * Shows pending audit records in one of four categories, loaded ten at a time with an optional
 * keyword, and lets the user read a record's remark, copy it to the clipboard, or mark it valid or
 * invalid. okHttp() posts the page number, RealType and keyword to the list endpoint, parses the
 * rows on the network thread and appends them through the handler, whose message 1 refreshes the
 * adapter. PostQuest() makes the other calls: it loads the invalid-reason list (message 2) and
 * submits valid or invalid verdicts (message 3 for invalid). page, loading, nomore and call_list
 * are shared by the scroll listener, search, tab clicks and okHttp() to control paging. The click
 * listeners set item_position and wuxiao_position before any dialog reads them.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.ShenHeAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.Shenhe_wuxiaoAdapter;
import com.ralnoro.hzxpzfagent.Ui.Untils.DisplayUtil;
import com.ralnoro.hzxpzfagent.entities.BaseName;
import com.ralnoro.hzxpzfagent.entities.ShenHe_list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

//审核页面
public class MyFragment3_ShenHe extends Fragment {
    private TabHost tabHost;
    private ShenHeAdapter shenHeAdapter;
    private Shenhe_wuxiaoAdapter shenhe_wuxiaoAdapter;
    private RecyclerView recy_shenhe;
    private EditText edit_myfragment3_text;
    private Dialog alertDialog_wuxiao;
    private AlertDialog alertDialog, alertDialog_beizhu;
    private JSONObject jsonObject_wuxiao;
    /**
     * Filled once from the reason-list reply and bound to shenhe_wuxiaoAdapter, which each invalid
     * dialog reuses instead of building a new adapter.
     */
    private ArrayList<BaseName> shenHe_wuxiaolist = new ArrayList<>();
    /**
     * Backs shenHeAdapter. It is cleared on a new search, a cleared field or a tab click, and each
     * loaded page is appended to it.
     */
    private ArrayList<ShenHe_list> shenHeListArrayList = new ArrayList<>();
    /**
     * page is 1-based and sent as pageindex. item_position is the main-list row last clicked.
     * wuxiao_position is the reason last tapped; it starts at 0, so the first reason is submitted
     * if none is tapped.
     */
    private int page = 1, item_position, wuxiao_position;
    private boolean loading, nomore;//有一页正在请求；上一页已不满一页
    /**
     * Holds the latest list call so that okHttp() can cancel it when it starts the next one.
     */
    private okhttp3.Call call_list;
    /**
     * RealType is sent as the category code: tabs 0 to 3 set "2", "3", "5" and "6". keyword is
     * sent as an empty string until a search runs.
     */
    private String RealType = "2", keyword = "";
    /**
     * Each map is reused as a request body, so every put overwrites the value left from the
     * previous submission.
     */
    private Map<String, Object> map_youxiao = new HashMap<>(), map_wuxiao = new HashMap<>(), map_wuxiao_btn = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment3_shenhe, container, false);
        // Must run before okHttp(), because the list callback notifies shenHeAdapter, which
        // bindview creates.
        bindview(view);
        okHttp();
        map_wuxiao.put("type", 6);
        // Request type 2 parses the reasons into shenHe_wuxiaolist, and message 2 then refreshes
        // their adapter.
        PostQuest("http://server.example/ashx/Projects.ashx?t=19", map_wuxiao, 2, 2);
        return view;
    }

    private void bindview(View view) {
        shenhe_wuxiaoAdapter = new Shenhe_wuxiaoAdapter(shenHe_wuxiaolist, getContext());
        shenhe_wuxiaoAdapter.setOnItemClickListener((view1, i) -> {
            // Only records the index; the invalid dialog's confirm button reads it later.
            wuxiao_position = i;
        });
        edit_myfragment3_text = view.findViewById(R.id.edit_shenhe_text);
        Button btn_myfragment3_search = view.findViewById(R.id.btn_shenhe_search);
        btn_myfragment3_search.setOnClickListener(view12 -> {
            search();
        });
        edit_myfragment3_text.setOnKeyListener((v, keyCode, keyEvent) -> {
            // Checking ACTION_DOWN runs one search per Enter press. Returning false lets the key
            // event still reach the EditText.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                search();
            }
            return false;
        });
        edit_myfragment3_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // When the field becomes empty, the list reloads from page 1 unfiltered, because
                // keyword is then read back as an empty string.
                if (edit_myfragment3_text.length() == 0) {
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    shenHeListArrayList.clear();
                    shenHeAdapter.notifyDataSetChanged();
                    page = 1;
                    keyword = edit_myfragment3_text.getText().toString();
                    okHttp();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tabHost(view);
        recy_shenhe = view.findViewById(R.id.recy_shenhe);
        shenHeAdapter = new ShenHeAdapter(shenHeListArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recy_shenhe.setLayoutManager(layoutManager);
        recy_shenhe.setAdapter(shenHeAdapter);
        shenhe_wuxiaoAdapter.notifyDataSetChanged();
        // One listener serves three child views, told apart by id. item_position is stored first
        // so that whichever action runs reads the right row.
        shenHeAdapter.setOnItemClickListener((v, position) -> {
            item_position = position;
            int id = v.getId();
            if (id == R.id.txt_Detail) {
                AlertDialog_beizhu();
            } else if (id == R.id.btn_shenhe) {
                AlertDialog_shenhe();
            } else if (id == R.id.btn_fuzhi) {
                copy_Text();
            }
        });
        recy_shenhe.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //没有正在请求的页、且上一页是满页时才加载下一页
                if (!recyclerView.canScrollVertically(1) && !loading && !nomore) {
                    page++;
                    okHttp();
                }
            }
        });
    }

    private void tabHost(View view) {
        tabHost = view.findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById needs setup() before addTab can attach content by view
        // id.
        tabHost.setup();
        // All four tabs show the same content view, so switching tabs only changes RealType and
        // reloads the list.
        tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator("报备审核").setContent(R.id.lay_shenhe));
        tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator("带看审核").setContent(R.id.lay_shenhe));
        tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator("认购审核").setContent(R.id.lay_shenhe));
        tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator("成交审核").setContent(R.id.lay_shenhe));
        // The change listener fires only on a change, so the initially selected title is colored
        // here.
        TextView title = tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        title.setTextColor(Color.parseColor("#107fd4"));
        tabHost.setOnTabChangedListener(tabId -> {
            // Recolors every title: the current tab gets the accent color and the others get
            // black.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                if (tabHost.getCurrentTab() == i) {
                    tv.setTextColor(Color.parseColor("#107fd4"));
                } else {
                    tv.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(R.color.black));
                }
            }
        });
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            final int index = i;
            // These click listeners replace the default tab click, so each one sets the current
            // tab itself. It then maps the index to RealType and disables only the selected tab,
            // so tapping the open tab again does not reload. For example, tapping index 2 sets
            // RealType "5" and reloads page 1.
            tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(view1 -> {
                tabHost.setCurrentTab(index);
                if (tabHost.getCurrentTab() == 0) {
                    RealType = "2";
                    tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                    tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
                } else if (tabHost.getCurrentTab() == 1) {
                    RealType = "3";
                    tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
                } else if (tabHost.getCurrentTab() == 2) {
                    RealType = "5";
                    tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
                    tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);
                } else if (tabHost.getCurrentTab() == 3) {
                    RealType = "6";
                    tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
                    tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
                }
                page = 1;
                shenHeListArrayList.clear();
                shenHeAdapter.notifyDataSetChanged();
                okHttp();
            });
        }
        // Switching to tab 1 and back fires the change listener, which colors the titles. These
        // programmatic switches bypass the click listeners, so they send no request.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0);
    }

    private void search() {
        // Clears focus and hides the keyboard, then resets paging. okHttp() cancels any earlier
        // list call, so a late reply cannot mix old rows into the new results.
        edit_myfragment3_text.clearFocus();
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        shenHeListArrayList.clear();
        shenHeAdapter.notifyDataSetChanged();
        page = 1;
        keyword = edit_myfragment3_text.getText().toString();
        okHttp();
    }

    private void copy_Text() {
        // Builds one labelled line per field from the row at item_position. The RealName shown
        // here already includes Sex, joined when the row was parsed.
        String text = "项目名称:" + shenHeListArrayList.get(item_position).getProjectName() +
                "\n客户姓名:" + shenHeListArrayList.get(item_position).getRealName() +
                "\n客户号码:" + shenHeListArrayList.get(item_position).getMobile() +
                "\n预约采访时间:" + shenHeListArrayList.get(item_position).getVisitTime() +
                "\n报备经纪人:" + shenHeListArrayList.get(item_position).getName() +
                "\n经纪人号码:" + shenHeListArrayList.get(item_position).getuMobile() +
                "\n所属门店:" + shenHeListArrayList.get(item_position).getCompanyName() +
                "\n报备时间:" + shenHeListArrayList.get(item_position).getCreateTime();
        ClipboardManager cmb = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        BaseMethod.Toast_text(getContext(), "复制成功");
    }

    private void AlertDialog_beizhu() {
        // Shows the row's Detail text. The OK button dismisses the dialog through the field
        // assigned just below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("备注");
        builder.setMessage(shenHeListArrayList.get(item_position).getDetail());
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            if (alertDialog_beizhu.isShowing()) {
                alertDialog_beizhu.dismiss();
            }
        });
        alertDialog_beizhu = builder.create();
        alertDialog_beizhu.show();
    }

    private void AlertDialog_shenhe() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.myfragment3_shenhe_alert, null);
        Button btn_wuxiao = view.findViewById(R.id.btn_wuxiao);
        Button btn_youxiao = view.findViewById(R.id.btn_youxiao);
        // The invalid path first closes this choice dialog, then opens the reason dialog. The
        // request is sent only after a reason is confirmed there.
        btn_wuxiao.setOnClickListener(view12 -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            AlertDialog_wuxiao();
        });
        btn_youxiao.setOnClickListener(view13 -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // The valid verdict is sent with type 0 and request type 1, so the reply's msg is only
            // shown as a toast. Its message code 0 matches no handler case.
            map_youxiao.put("id", shenHeListArrayList.get(item_position).getId());
            map_youxiao.put("ProjectId", shenHeListArrayList.get(item_position).getProjectId());
            map_youxiao.put("CustomerId", shenHeListArrayList.get(item_position).getCustomerId());
            map_youxiao.put("OperateUID", shenHeListArrayList.get(item_position).getOperateUID());
            map_youxiao.put("type", 0);
            PostQuest("http://server.example/ashx/customer.ashx?t=21", map_youxiao, 1, 0);
            // item_position is an adapter position, so look the row up through the layout manager
            LinearLayout childAt = (LinearLayout) recy_shenhe.getLayoutManager().findViewByPosition(item_position);
            // findViewByPosition returns null for a row that is not laid out, and then neither the
            // label nor the stored type is changed.
            if (childAt != null) {
                TextView txt_type = childAt.findViewById(R.id.txt_type);
                Button btn_shenhe = childAt.findViewById(R.id.btn_shenhe);
                // The visibility check means a row already showing its result is left untouched.
                // setType("2") keeps the stored record in step with the label "有效" shown here.
                if (btn_shenhe.getVisibility() == View.VISIBLE) {
                    btn_shenhe.setVisibility(View.GONE);
                    txt_type.setVisibility(View.VISIBLE);
                    txt_type.setText("有效");
                    shenHeListArrayList.get(item_position).setType("2");
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.setView(view);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The width is set after show(), so it applies to the created window and makes the dialog
        // span the screen width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void AlertDialog_wuxiao() {
        View view = View.inflate(getContext(), R.layout.myfragment3_shenhe_alert_wuxiao, null);
        Button btn_wuxiao_qux = view.findViewById(R.id.btn_wuxiao_qux);
        Button btn_wuxiao_qued = view.findViewById(R.id.btn_wuxiao_qued);
        RecyclerView recy_shenhe_wuxiao = view.findViewById(R.id.recy_shenhe_wuxiao);
        // Lays out the reasons in three vertical columns. Nested scrolling is turned off so the
        // grid scrolls with the dialog content.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recy_shenhe_wuxiao.setLayoutManager(layoutManager);
        recy_shenhe_wuxiao.setAdapter(shenhe_wuxiaoAdapter);
        recy_shenhe_wuxiao.setNestedScrollingEnabled(false);
        btn_wuxiao_qux.setOnClickListener(view1 -> {
            if (alertDialog_wuxiao.isShowing()) {
                alertDialog_wuxiao.dismiss();
            }
        });
        btn_wuxiao_qued.setOnClickListener(view12 -> {
            if (alertDialog_wuxiao.isShowing()) {
                alertDialog_wuxiao.dismiss();
            }
            map_wuxiao_btn.put("id", shenHeListArrayList.get(item_position).getId());
            map_wuxiao_btn.put("ProjectId", shenHeListArrayList.get(item_position).getProjectId());
            map_wuxiao_btn.put("CustomerId", shenHeListArrayList.get(item_position).getCustomerId());
            map_wuxiao_btn.put("OperateUID", shenHeListArrayList.get(item_position).getOperateUID());
            map_wuxiao_btn.put("type", 1);
            // Sends the verdict with type 1 and the chosen reason's ID as FailureType. Request
            // type 3 stores the reply, and message 3 then updates the row.
            map_wuxiao_btn.put("FailureType", shenHe_wuxiaolist.get(wuxiao_position).getID());
            PostQuest("http://server.example/ashx/customer.ashx?t=21", map_wuxiao_btn, 3, 3);
        });
        // Uses a plain Dialog with a custom style instead of AlertDialog, so its size can be set
        // directly.
        alertDialog_wuxiao = new Dialog(Objects.requireNonNull(getContext()), R.style.DialogStyle);
        alertDialog_wuxiao.setContentView(view);
        Window window = alertDialog_wuxiao.getWindow();
        // 去掉Dialog左右顶头窗口Padding值,需要设置在setContentView之后
        window.getDecorView().setPadding(0, 0, 0, 0);
        //关键代码：设置Window的大小、显示位置与原始窗口的大小、位置无关
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 以下代码设置窗口大小与显示位置
        layoutParams.width = DisplayUtil.dip2px(Objects.requireNonNull(getContext()), 310);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        alertDialog_wuxiao.show();
    }

    private void PostQuest(String url, Map<String, Object> map, int type, int what) {
        // type chooses how the reply is handled and what is the handler message sent afterwards.
        // The service is created from the shared MainActivity.retrofit instance on every call.
        httpQuest.PostRequest_Interface postRequest_interface = MainActivity.retrofit.create(httpQuest.PostRequest_Interface.class);
        Call<ResponseBody> responseBodyCall = postRequest_interface.getCall(url, map);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject;
                //错误响应时没有内容，按请求失败处理
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {
                    jsonObject = new JSONObject(response.body().string());
                    if (type == 1) {
                        //回复
                        BaseMethod.Toast_text(getContext(), jsonObject.getString("msg"));
                    } else if (type == 2) {
                        //查询无效类型
                        if (jsonObject.getInt("state") != 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("parma");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                shenHe_wuxiaolist.add(new BaseName(String.valueOf(object.getInt("id")), object.getString("Name")));
                            }
                        }
                    } else if (type == 3) {
                        //无效提交
                        jsonObject_wuxiao = jsonObject;
                    }
                    // The message is sent from a new thread, but the handler delivers it on its
                    // own looper. A JSON or read error only prints, so no message is sent.
                    new Thread(() -> handler.sendEmptyMessage(what)).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                BaseMethod.Toast_text(getContext(), "网络错误，请稍后再试");
            }
        });
    }

    /**
     * Asks for 10 rows per page with AuditStaus "1", sends the session cookie from MainActivity,
     * and builds a new OkHttpClient on each call.
     */
    private void okHttp() {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("pageindex", String.valueOf(page))
                .add("pagesize", "10")
                .add("AuditStaus", "1")
                .add("RealType", RealType)
                .add("keyword", keyword)
                .build();
        Request request = new Request.Builder()
                .addHeader("Cookie", MainActivity.cookies)
                .url("http://server.example/ashx/customer.ashx?t=20")
                .post(formBody)
                .build();
        //新的搜索或切换标签取消上一个未答复的请求
        if (call_list != null) call_list.cancel();
        // loading is set before enqueueing, so the scroll listener cannot request another page
        // until this call settles.
        loading = true;
        call_list = client.newCall(request);
        call_list.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                // Runs on the handler's thread, which also reads loading. A cancelled call leaves
                // loading alone, because the newer call that cancelled it has already set loading
                // to true.
                handler.post(() -> {
                    if (!call.isCanceled()) loading = false;
                });
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response.body().string());

                    //在网络线程只解析，列表在主线程改动
                    ArrayList<ShenHe_list> rows = new ArrayList<>();
                    // A zero state leaves rows empty, which sets nomore and, on page 1, leads to
                    // the empty-list toast.
                    if (responseObject.getInt("state") != 0) {
                        JSONArray jsonArray = responseObject.getJSONArray("parma");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            rows.add(new ShenHe_list(String.valueOf(object.getInt("id")),
                                    String.valueOf(object.getInt("CustomerId")),
                                    String.valueOf(object.getInt("OperateUID")),
                                    String.valueOf(object.getInt("ProjectId")),
                                    object.getString("ProjectName"),
                                    object.getString("RealName") + object.getString("Sex"),
                                    object.getString("Mobile"),
                                    object.getString("VisitTime"),
                                    object.getString("Name"),
                                    object.getString("uMobile"),
                                    object.getString("CompanyName"),
                                    object.getString("CreateTime"),
                                    String.valueOf(object.getInt("type")),
                                    object.getString("Detail")));
                        }
                    }
                    // The shared list and flags change only inside this posted runnable, on the
                    // same thread as the scroll listener and the adapter.
                    handler.post(() -> {
                        //已被新的搜索或切换标签取消的请求不改动列表
                        if (call.isCanceled()) return;
                        loading = false;
                        // Compares against the pagesize of 10 sent above. A page with fewer rows
                        // means no further page is requested.
                        nomore = rows.size() < 10;
                        shenHeListArrayList.addAll(rows);
                        // dispatchMessage runs handleMessage at once inside this runnable, so the
                        // adapter refresh follows the addAll directly.
                        handler.dispatchMessage(handler.obtainMessage(1));
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is routed to onFailure, so loading is cleared just as it
                    // is for a network error.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Message 1 means a list page was appended, 2 means the reasons loaded, and 3 means the
     * invalid verdict was answered.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    shenHeAdapter.notifyDataSetChanged();
                    // The toast appears only when the whole list is still empty after a load, not
                    // when a later page adds nothing.
                    if (shenHeListArrayList.size() == 0) {
                        BaseMethod.Toast_text(getActivity(), "暂无审核信息！");
                    }
                    break;
                case 2:
                    shenhe_wuxiaoAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    try {
                        // The server's msg is always shown. The row is marked invalid unless msg
                        // is the already-audited-or-expired text compared below.
                        BaseMethod.Toast_text(getContext(), jsonObject_wuxiao.getString("msg"));
                        if (!jsonObject_wuxiao.getString("msg").equals("审核失败,该记录已审核或已过期")) {
                            // item_position is an adapter position, so look the row up through the layout manager
                            LinearLayout childAt = (LinearLayout) recy_shenhe.getLayoutManager().findViewByPosition(item_position);
                            if (childAt != null) {
                                TextView txt_type = childAt.findViewById(R.id.txt_type);
                                Button btn_shenhe = childAt.findViewById(R.id.btn_shenhe);
                                if (btn_shenhe.getVisibility() == View.VISIBLE) {
                                    btn_shenhe.setVisibility(View.GONE);
                                    txt_type.setVisibility(View.VISIBLE);
                                    txt_type.setText("无效");
                                    // Keeps the stored record's type in step with the label "无效"
                                    // shown on the row.
                                    shenHeListArrayList.get(item_position).setType("3");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

}
