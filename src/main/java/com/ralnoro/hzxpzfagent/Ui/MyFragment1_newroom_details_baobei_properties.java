/*
 * Lets the user search properties by name, page through the results, and return a list of chosen
 * properties that starts from the ids and names the caller passed in. PostQuest sends the shared
 * map_properties with the current page and search text, appends the parsed rows to
 * baoBei_properties, then messages the handler. The handler redraws the whole list for type 1 (a
 * first page) or only the appended range for type 2 (a later page). Typing restarts from page 1,
 * and reaching the bottom of the scroll view asks for the next page as long as the last page came
 * back full.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Base.httpQuest;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.BaoBei_PropertiesAdapter;
import com.ralnoro.hzxpzfagent.Ui.Widget.EditTextWithDel;
import com.ralnoro.hzxpzfagent.Ui.Widget.MyScrollView;
import com.ralnoro.hzxpzfagent.entities.BaoBei_Properties;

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

// 高级定制查询----楼盘名称路由
public class MyFragment1_newroom_details_baobei_properties extends BaseActivity {

    private EditTextWithDel edit_baobei_search;  // 搜索框
    private BaoBei_PropertiesAdapter baoBei_propertiesAdapter; //高级定制楼盘名称适配器
    /**
     * Rows shown in the list, in server order; later pages are appended here and a new search
     * clears it.
     */
    private ArrayList<BaoBei_Properties> baoBei_properties = new ArrayList<>();
    /**
     * Chosen properties, shared with the adapter; bindview seeds it and the confirm button reads
     * it back.
     */
    private ArrayList<BaoBei_Properties> baoBei_properties_select = new ArrayList<>();
    /**
     * Page to request next; PostQuest sends it, and the handler uses it to find where a type 2
     * page starts.
     */
    private int pageindex = 1;
    /**
     * Row count the list would hold if every page so far had been full, at 10 per page requested;
     * onScrolledToBottom compares it with the adapter's count to tell whether more pages may
     * exist.
     */
    private int num = 10;

    /**
     * Reused for every request: PostQuest overwrites pagesize, pageindex and keys each time, so no
     * entry from an older search lingers.
     */
    private Map<String,Object> map_properties = new HashMap<>(4);
    private Call<ResponseBody> call_properties; // 最近一次的列表请求，新的搜索会取消它

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_newroom_details_baobei_properties);
        bindview();
        // The first page is fetched after bindview, so the search field it reads and the adapter
        // the handler refreshes already exist; type 1 makes the handler redraw the whole list.
        new Thread(() -> PostQuest(map_properties, 1)).start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindview(){
        Intent d= getIntent();
        ArrayList<String> selectId = d.getStringArrayListExtra("selectId");
        // Ids and names arrive as parallel data: the i-th name in the comma-separated string goes
        // with the i-th id, so the string needs at least as many names as the list has ids, or the
        // loop indexes past the array.
        String[] selectname = d.getStringExtra("selectname").split(",");
        for (int i = 0 ; i < selectId.size() ; i ++){
            baoBei_properties_select.add(new BaoBei_Properties(BaseMethod.String_ID(selectId.get(i)),selectname[i],"",""));
        }
        edit_baobei_search = findViewById(R.id.edit_baobei_search);

        // 高级定制楼盘名称路由列表
        baoBei_propertiesAdapter = new BaoBei_PropertiesAdapter(baoBei_properties,baoBei_properties_select);
        RecyclerView recy_baobei_properties = findViewById(R.id.recy_baobei_properties);
        recy_baobei_properties.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recy_baobei_properties.setNestedScrollingEnabled(false);
        recy_baobei_properties.setAdapter(baoBei_propertiesAdapter);
        baoBei_propertiesAdapter.setOnItemClickListener((view, position) -> {

        });

        // 搜索框
        edit_baobei_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts paging from page 1 and clears the list and its rows on
                // screen, so search results replace earlier rows instead of being appended. The
                // request still in flight is cancelled, so its answer (an older term or page) adds
                // nothing.
                pageindex = 1;
                num = 10;
                if (call_properties != null) call_properties.cancel();
                baoBei_properties.clear();
                baoBei_propertiesAdapter.notifyDataSetChanged();
                PostQuest(map_properties,1);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //高级定制  scroll_view_baobei
        MyScrollView scrollView_baobei_hd = findViewById(R.id.scrollView_baobei_hd);
        // Touching the scroll area hides the keyboard; returning false leaves the touch
        // unconsumed, so the view still scrolls.
        scrollView_baobei_hd.setOnTouchListener((view, motionEvent) -> {
            hidesoftinput();
            return false;
        });

        scrollView_baobei_hd.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                // A page shorter than 10 rows leaves the count below num, which stops paging.
                // Example: page 1 brings 10 rows, 10 equals 10, so num becomes 20 and page 2 is
                // requested; if page 2 brings 7, the count is 17, not 20, and no page 3 is asked
                // for.
                if (num == baoBei_propertiesAdapter.getItemCount()){
                    num = num + 10;
                    // pageindex is raised before the request, so PostQuest sends the new page and
                    // the handler's type 2 offset counts the pages already shown.
                    pageindex ++;
                    new Thread(() -> PostQuest(map_properties,2)).start();
                }
            }

            @Override
            public void onScrolledToTop() {

            }
        });

        // 高级定制确定按钮
        Button btn_baobei_qued = findViewById(R.id.btn_baobei_qued);
        btn_baobei_qued.setOnClickListener(view -> {
            StringBuilder selectname_result = new StringBuilder();
            ArrayList<String> selectId_result = new ArrayList<>();
            for (int i = 0 ; i < baoBei_properties_select.size() ; i ++){
                // Each chosen property becomes a small JSON object string with its id under
                // ProjectID, and each title is followed by a comma, so two choices A and B give
                // "A,B,"; with nothing chosen, both results are empty.
                selectId_result.add("{\"ProjectID\":"+baoBei_properties_select.get(i).getId()+"}");
                selectname_result.append(baoBei_properties_select.get(i).getTitle()).append(",");
            }
            Intent intent = new Intent(this,MyFragment1_newroom_details_baobei.class);
            intent.putExtra("select_container",selectname_result.toString());
            intent.putStringArrayListExtra("select_id",selectId_result);
            setResult(RESULT_OK,intent);
            finish();
        });
    }

    // 隐藏软键盘
    private void hidesoftinput(){
        edit_baobei_search.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    // 请求网络数据
    private void PostQuest(Map<String, Object> map ,int type){
        map.put("pagesize",10);
        map.put("pageindex",pageindex);
        // keys carries the current search text, so a page request after a search keeps asking for
        // the same keyword.
        map.put("keys",Objects.requireNonNull(edit_baobei_search.getText()).toString());
        Call<ResponseBody> call = retrofit.create(httpQuest.PostRequest_Interface.class)
                .getCall("http://house-api.example/ashx/search.ashx?t="+1,map);
        // Stored before enqueue so that the next keystroke can cancel this request.
        call_properties = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // 非 2xx 时没有 body，和 onFailure 一样不改列表
                if (response.body() == null) return;
                try {
                    // On Android, Retrofit runs this callback on the main thread, so rows are
                    // added to the adapter's list on the thread that draws it.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    for (int i = 0 ; i < jsonArray.length() ; i++){
                        String price = jsonArray.getJSONObject(i).getString("price");
                        baoBei_properties.add(new BaoBei_Properties(
                                jsonArray.getJSONObject(i).getInt("id"),
                                jsonArray.getJSONObject(i).getString("Title"),
                                jsonArray.getJSONObject(i).getString("Telphone"),
                                price.equals("null")?"":price.contains(".")?price.substring(0,price.lastIndexOf(".")):price));
                    }
                    // The refresh goes through the handler with this request's type, which tells
                    // it whether to redraw everything or only the appended range.
                    new Thread(() -> handler.sendEmptyMessage(type)).start();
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
     * Created on the main thread while the activity is built, so its messages are handled on the
     * main looper, where the adapter may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    baoBei_propertiesAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Type 2 reports the rows just appended as inserted: with pageindex 2 that is
                    // from position 10 on, as many as the page brought.
                    baoBei_propertiesAdapter.notifyItemRangeInserted((pageindex - 1)*10,baoBei_properties.size() - (pageindex - 1)*10);
                    break;
            }
            return false;
        }
    });
}
