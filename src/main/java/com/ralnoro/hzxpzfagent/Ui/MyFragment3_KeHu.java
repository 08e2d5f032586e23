/*
 * Lists customers page by page from a remote endpoint and lets the user filter them by status and
 * keyword. If the shared cookie string is empty, the screen opens Login and closes the host
 * activity instead of loading. One map, map_data, is the request body for every call. bindview
 * puts the fixed keys into it once, and each PostQuest writes the current status name, page and
 * keyword into it. A new search or a status pick clears the list and starts again at page 1, while
 * reaching the bottom fetches the next page. Replies are appended to the shared list and shown
 * through a handler message.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.CustomerBaseAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.KeHuAdapter;
import com.ralnoro.hzxpzfagent.Ui.Untils.PopWindowSelectCondition;
import com.ralnoro.hzxpzfagent.entities.BaseName;
import com.ralnoro.hzxpzfagent.entities.KeHu;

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
import retrofit2.HttpException;
import retrofit2.Response;

public class MyFragment3_KeHu extends Fragment {

    /**
     * Filled only once, when the popup is first built, so repeated openings do not duplicate
     * entries. Each entry's label is also the value sent as the status filter.
     */
    private ArrayList<BaseName> statusList=new ArrayList<>();
    /**
     * The adapter is given this same list. Clearing it and calling notifyDataSetChanged empties
     * the screen, and replies append to it.
     */
    private  ArrayList<KeHu> keHuArrayList=new ArrayList<>();
    private PopWindowSelectCondition popupWindow;

    private KeHuAdapter keHuAdapter;
        /**
         * Request body reused by every call. Keys set in bindview stay fixed, and name, pageindex
         * and keyword are overwritten before each send.
         */
        private Map<String,Object> map_data=new HashMap<>();
       private EditText edit_myfragment3_text;
         private TextView txt_myfragment3_kehu;
            /**
             * Starts equal to the first status label, so the first load asks for that status.
             */
            private String name="待审核";
            private String keyword="";
    /**
     * Page numbers start at 1. They go back to 1 on every new search or filter and rise by one at
     * each bottom-of-list load.
     */
    private  int pageindex=1;
    /**
     * True from the send until a reply, or a failure of a call that was not cancelled. While it is
     * true, scrolling does not request another page.
     */
    private boolean loading;//有一页正在请求
    /**
     * Keeps the latest call so that a newer request can cancel it before sending.
     */
    private Call<ResponseBody> call_list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null here means no view is created and no request is sent.
        if(MainActivity.cookies.equals("")){
            startActivityForResult(new Intent(getContext(),Login.class),0);
            Objects.requireNonNull(getActivity()).finish();
            return  null;
        }
        View view=inflater.inflate(R.layout.myfragment3_kehu,container,false);
        // Must run before PostQuest, since it puts the fixed keys in map_data and creates the
        // adapter that the reply callback refreshes.
        bindview(view);
        //发送查询
           PostQuest(map_data);

        return  view;
    }
        //Fragment隐藏调用
    @Override
    public void onHiddenChanged( boolean hidden) {
        super.onHiddenChanged(hidden);
        //当FragmentTransaction隐藏Fragment时会回调此方法
        if(!hidden&&MainActivity.cookies.equals("")){
            // Runs only when the fragment is shown again and the cookie string is empty.
            startActivityForResult(new Intent(getContext(),Login.class),0);
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private  void bindview(View view){
        map_data.put("datetype",0);
        map_data.put("type",1);
        map_data.put("range",1);
        map_data.put("pagesize",10);
        map_data.put("Uid",0);
        map_data.put("startTime","");
        map_data.put("ednTime","");

        keHuAdapter=new KeHuAdapter(getContext(),keHuArrayList);
        RecyclerView recyclerView=view.findViewById(R.id.recy_kehu);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(keHuAdapter);
        // The position indexes keHuArrayList, so the list and the adapter must stay in step.
        keHuAdapter.setOnItemClickListener(position ->  {
            Intent intent=new Intent(getContext(),MyFragment3_kehu_details.class);
            intent.putExtra("cid",keHuArrayList.get(position).getCustomerId());
            intent.putExtra("pid",keHuArrayList.get(position).getProjectId());
            startActivity(intent);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                //newState是当前RecyclerView滑动的状态。
                //无法继续向下滚动、且没有正在请求的页时加载下一页
                if (!view.canScrollVertically(1)&&!loading){
                    // canScrollVertically(1) is false at the bottom of the list. For example,
                    // after 10 rows of page 1 are shown, reaching the end sets pageindex to 2 and
                    // appends that page's rows.
                    pageindex++;
                    PostQuest(map_data);
                }
            }
        });

        edit_myfragment3_text=view.findViewById(R.id.edit_myfragment3_text);
        edit_myfragment3_text.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down event of Enter triggers a search, so one press sends one request.
            // Returning false lets the text field still handle the key.
            if (keyCode== KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){
                hide_edit();
                 // The old rows are cleared and the page reset before sending, so results from the
                 // new search start from page 1 and do not mix with earlier ones.
                 keHuArrayList.clear();
                keHuAdapter.notifyDataSetChanged();
                pageindex=1;
                keyword=edit_myfragment3_text.getText().toString().trim();
                PostQuest(map_data);
            }
            return false;
        });

        txt_myfragment3_kehu=view.findViewById(R.id.txt_myfragment3_kehu);
        //点击页面的空白处的点击事件
        LinearLayout linearLayout=view.findViewById(R.id.lay_myfragment3);
        // Returning false lets the touch reach the views inside the layout after the keyboard is
        // hidden.
        linearLayout.setOnTouchListener((v, event) -> {
            hide_edit();
            return false;
        });
        //点击切换客户的状态
        LinearLayout lay_kehu_drop=view.findViewById(R.id.lay_myfragment3_drop);
        lay_kehu_drop.setOnClickListener(v -> {
            hide_edit();
            // Works as a toggle: the first tap builds and opens the popup, a tap while it is
            // showing closes it, and a later tap reopens it.
            if (popupWindow!=null){
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                else{
                    showpopup_kehu(v);
                }
            }
            else{
                showpopup_kehu(v);
            }

        });

        Button btn_search=view.findViewById(R.id.btn_myfragment3_search);
        btn_search.setOnClickListener(v -> {
            hide_edit();
             keHuArrayList.clear();
            keHuAdapter.notifyDataSetChanged();
            pageindex=1;
            keyword=edit_myfragment3_text.getText().toString().trim();
            PostQuest(map_data);
        });
    }
        //隐藏输入法
        private  void  hide_edit(){
            edit_myfragment3_text.clearFocus();
            BaseMethod.hidesoftinput(Objects.requireNonNull(getActivity()));
        }

    /**
     * Each caller passes map_data itself, so the puts below change the very map that is sent. For
     * example, a search for "abc" sends name, pageindex 1 and keyword "abc".
     */
    private void PostQuest(Map<String,Object> map){
        map_data.put("name",name);
        map_data.put("pageindex",pageindex);
        map_data.put("keyword",keyword);
        Log.d("Myapplication",keyword+"-"+pageindex);

        //新的搜索或筛选取消上一个未答复的请求，旧的答复不再加入列表
        if (call_list!=null) call_list.cancel();
        // Set before enqueue so that a scroll event arriving during the request cannot start a
        // second one.
        loading=true;
        call_list=MainActivity.retrofit
                .create(httpQuest.PostRequest_Interface.class)
                .getCall("http://app.example/ashx/customer.ashx?t=22",map);
        call_list.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before parsing, so a parse error does not leave loading stuck at true.
                loading=false;
                try {
                    //错误响应时没有内容，按请求失败处理
                    if (response.body() == null) {
                        // A reply with no body goes through onFailure. That call was not
                        // cancelled, so loading is cleared and the error toast is shown.
                        onFailure(call,new HttpException(response));
                        return;
                    }
                    JSONObject jsonObject= new JSONObject(response.body().string());
                    // Rows are read only when state is non-zero. With state 0 nothing is appended,
                    // but the adapter is still refreshed.
                    if(jsonObject.getInt("state")!=0){
                        JSONArray jsonArray=jsonObject.getJSONArray("parma");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject row=jsonArray.getJSONObject(i);
                            // A row missing one of these keys throws a JSONException. Rows parsed
                            // before it stay in the list, but no refresh message is sent.
                            keHuArrayList.add(new KeHu(row.getInt("CustomerId"),
                                    row.getInt("ProjectId"),
                                    row.getString("RealName"),
                                    row.getString("Mobile"),
                                    row.getString("ProjectName"),
                                    row.getString("CreateTime"),
                                    row.getInt("RealType")));
                        }
                    }
                    // Message code 1 is the one the handler reacts to by refreshing the adapter.
                    new Thread(() -> handler.sendEmptyMessage(1)).start();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call cancelled by a newer request shows no toast and leaves loading alone,
                // because the newer request has already set it to true.
                if (!call.isCanceled()){
                    loading=false;
                    BaseMethod.Toast_text(getContext(),"网络错误，请稍后再试");
                }
            }
        });
    }

    /**
     * Built without a Looper argument, so it runs its messages on the thread that created the
     * fragment. Only what == 1 is acted on.
     */
    private  Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                keHuAdapter.notifyDataSetChanged();
            }
            return false;
        }
    });
    //显示状态筛选框
    public  void  showpopup_kehu(View view){
        //加载布局
        @SuppressLint("ViewHolder") View contentView=getLayoutInflater().inflate(R.layout.myfragment3_kehu_popup,null);
        // The popup and its status entries are created only on the first opening and reused
        // afterwards.
        if(popupWindow==null){//创建对象
            popupWindow=new PopWindowSelectCondition(getContext(),contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //创建数据
            statusList.add(new BaseName("0","待审核"));
            statusList.add(new BaseName("1","已报备"));
            statusList.add(new BaseName("2","已带看"));
            statusList.add(new BaseName("3","已认购"));
            statusList.add(new BaseName("4","已签约"));
        }
        //展示popupWindow
        popupWindow.showAsDropDown(view,0, MainActivity.drowdown_dp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);


          RecyclerView recyclerView=contentView.findViewById(R.id.recy_myfragment3_popup);
          CustomerBaseAdapter adapter=new CustomerBaseAdapter(statusList);
        //设置item加载适配器
          recyclerView.setAdapter(adapter);
        //设置RecyclerView布局管理器和方向
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);


        adapter.setOnItemClickListener(position -> {
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            keHuArrayList.clear();
            keHuAdapter.notifyDataSetChanged();
            pageindex=1;
            // The keyword is kept and only the status name changes. For example, tapping the
            // second entry sets name to "已报备" and reloads from page 1.
            name=statusList.get(position).getCity();
            PostQuest(map_data);
            txt_myfragment3_kehu.setText(statusList.get(position).getCity());

        });

    }



}
