/*
 * Collects a purchase filter: price and area bounds typed into four fields, plus choices from
 * three server-loaded lists (areas, room types and a type list). The caller's selectId list seeds
 * the screen: entries 0 to 3 refill the fields and entries 4 to 6 go to the three adapters. Each
 * okHttp call builds its rows off the main thread, adds them on the main thread, and messages the
 * handler with a status that picks the adapter to refresh. The confirm button sends back a text
 * summary and a new seven-entry list in the same order, so it can be passed in again on the next
 * visit.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Adapter.BaoBei_PurchaseAdapter;
import com.ralnoro.hzxpzfagent.entities.BaseName;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 高级定制查询----求购路由
public class MyFragment1_newroom_details_baobei_purchase extends BaseActivity {

    /**
     * Read from the intent in bindview and sent as the projectid form field when loading the area
     * list; it is 0 when the extra is missing.
     */
    private int projectId;
    private BaoBei_PurchaseAdapter adapter_area, adapter_apartment, adapter_type; //高级定制区域适配器,高级定制房型适配器,高级定制求购类型适配器
    /**
     * Rows shown by the three adapters; each list is filled by its own okHttp call.
     */
    private ArrayList<BaseName> arrayList_area = new ArrayList<>(), arrayList_apartment = new ArrayList<>(), arrayList_type = new ArrayList<>();
    /**
     * Items chosen in each list, shared with that list's adapter and read by the confirm button.
     */
    private ArrayList<BaseName> arrayList_area_select = new ArrayList<>();
    private ArrayList<BaseName> arrayList_apartment_select = new ArrayList<>();
    private ArrayList<BaseName> arrayList_type_select = new ArrayList<>();
    /**
     * Replaced in bindview by the caller's list: entries 0 and 1 are price min and max, 2 and 3
     * are area min and max, and 4 to 6 are the chosen-id strings of the area, room-type and type
     * lists.
     */
    private ArrayList<String> selectId = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_newroom_details_baobei_purchase);
        // bindview runs first because it sets projectId, which the first request sends, and it
        // creates the adapters that the handler refreshes when answers arrive.
        bindview();
        // The three requests run at once and may finish in any order; each fills only its own list
        // and sends its own refresh code, so the order does not matter.
        okHttp("http://house-api.example/ashx/Projects.ashx?t=20",
                "projectid",String.valueOf(projectId),"title",arrayList_area,0);
        okHttp("http://house-api.example/ashx/Projects.ashx?t=19",
                "type","4","Name",arrayList_apartment,1);
        okHttp("http://house-api.example/ashx/Projects.ashx?t=19",
                "type","1","Name",arrayList_type,2);

    }

    private void bindview(){
        Intent d = getIntent();
        projectId = d.getIntExtra("projectid",0);
        selectId = d.getStringArrayListExtra("selectId");

        EditText edit_baobei_purchase_min = findViewById(R.id.edit_baobei_purchase_min); // 价格
        EditText edit_baobei_purchase_max = findViewById(R.id.edit_baobei_purchase_max);
        EditText edit_baobei_area_min = findViewById(R.id.edit_baobei_area_min); // 面积
        EditText edit_baobei_area_max = findViewById(R.id.edit_baobei_area_max);
        // Entries 0 to 3 of selectId fill the price and area fields; edit_text leaves out the
        // blank markers.
        edit_text(0,edit_baobei_purchase_min);
        edit_text(1,edit_baobei_purchase_max);
        edit_text(2,edit_baobei_area_min);
        edit_text(3,edit_baobei_area_max);

        // 区域Id适配器
        adapter_area = new BaoBei_PurchaseAdapter(arrayList_area,arrayList_area_select,selectId.get(4));
        RecyclerView recy_baobei_purchase_area = findViewById(R.id.recy_baobei_purchase_area);
        recy_baobei_purchase_area.setLayoutManager(new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL));
        recy_baobei_purchase_area.setAdapter(adapter_area);
        recy_baobei_purchase_area.setNestedScrollingEnabled(false);
        adapter_area.setOnItemClickListener((view, position) -> {

        });

        // 房型Id适配器
        adapter_apartment = new BaoBei_PurchaseAdapter(arrayList_apartment,arrayList_apartment_select,selectId.get(5));
        RecyclerView recy_baobei_purchase_apartment = findViewById(R.id.recy_baobei_purchase_apartment);
        recy_baobei_purchase_apartment.setLayoutManager(new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL));
        recy_baobei_purchase_apartment.setAdapter(adapter_apartment);
        recy_baobei_purchase_apartment.setNestedScrollingEnabled(false);
        adapter_apartment.setOnItemClickListener((view, position) -> {

        });

        // 查看类型
        adapter_type = new BaoBei_PurchaseAdapter(arrayList_type,arrayList_type_select,selectId.get(6));
        RecyclerView recy_baobei_purchase_type = findViewById(R.id.recy_baobei_purchase_type);
        recy_baobei_purchase_type.setLayoutManager(new StaggeredGridLayoutManager(3,RecyclerView.VERTICAL));
        recy_baobei_purchase_type.setAdapter(adapter_type);
        recy_baobei_purchase_type.setNestedScrollingEnabled(false);
        adapter_type.setOnItemClickListener((view, position) -> {

        });

        Button btn_baobei_purchase_qd = findViewById(R.id.btn_baobei_purchase_qd);
        btn_baobei_purchase_qd.setOnClickListener(view -> {
            StringBuilder name = new StringBuilder();
            // This local list shadows the field and becomes the result; it is built in the same
            // seven positions that bindview reads.
            ArrayList<String> selectId = new ArrayList<>();
            ArrayList<String> id_area = new ArrayList<>(), idarraylist_apartment = new ArrayList<>(), id_type = new ArrayList<>();
            // The summary is only built when at least one list item is selected or one bound is
            // typed; otherwise the name stays empty. The 7 ids below are returned either way.
            if (arrayList_type_select.size() > 0 || arrayList_area_select.size() > 0 || arrayList_apartment_select.size() > 0 || edit_baobei_area_max.length()>0 || edit_baobei_area_min.length()>0 || edit_baobei_purchase_max.length() > 0 || edit_baobei_purchase_min.length()>0){
               // Empty bounds read as 0 for a minimum and 不限 for a maximum. Example: price min
               // blank, price max 300, area min 80 and area max blank give "0万-300万,80平方-不限平方,",
               // followed by each chosen item's name and a comma.
               name.append(edit_baobei_purchase_min.getText().toString().equals("")?"0万-":edit_baobei_purchase_min.getText().toString()+"万-").append(edit_baobei_purchase_max.getText().toString().equals("")?"不限万,":edit_baobei_purchase_max.getText().toString()+"万,").append(edit_baobei_area_min.getText().toString().equals("")?"0平方-":edit_baobei_area_min.getText().toString()+"平方-").append(edit_baobei_area_max.getText().toString().equals("")?"不限平方,":edit_baobei_area_max.getText().toString()+"平方,");
               for (int i = 0 ; i < arrayList_area_select.size() ; i ++){
                   name.append(arrayList_area_select.get(i).getCity()).append(",");
               }
                for (int i = 0 ; i < arrayList_apartment_select.size() ; i ++){
                    name.append(arrayList_apartment_select.get(i).getCity()).append(",");
                }
                for (int i = 0 ; i < arrayList_type_select.size() ; i ++){
                    name.append(arrayList_type_select.get(i).getCity()).append(",");
                }
            }
            // A blank minimum is stored as "0" and a blank maximum as "不限", the two values
            // edit_text skips, so a field left blank stays blank when the screen reopens with this
            // list.
            selectId.add(edit_baobei_purchase_min.getText().toString().equals("") ? "0" : edit_baobei_purchase_min.getText().toString());
            selectId.add(edit_baobei_purchase_max.getText().toString().equals("") ? "不限" : edit_baobei_purchase_max.getText().toString());
            selectId.add(edit_baobei_area_min.getText().toString().equals("") ? "0" : edit_baobei_area_min.getText().toString());
            selectId.add(edit_baobei_area_max.getText().toString().equals("") ? "不限" : edit_baobei_area_max.getText().toString());
            if (arrayList_area_select.size() > 0){
                for (int i = 0 ; i < arrayList_area_select.size() ; i ++){
                    // Each chosen id becomes a {"value":id} string, and ArrayList.toString joins
                    // them in brackets with ", ", so ids 5 and 7 give [{"value":5}, {"value":7}].
                    // A list with no choice stores an empty string instead, so the result always
                    // has seven entries.
                    id_area.add("{\"value\":"+ arrayList_area_select.get(i).getID() +"}");
                }
                selectId.add(id_area.toString());
            }else {
                selectId.add("");
            }
            if (arrayList_apartment_select.size() > 0){
                for (int i = 0 ; i < arrayList_apartment_select.size() ; i ++){
                    idarraylist_apartment.add("{\"value\":"+ arrayList_apartment_select.get(i).getID() +"}");
                }
                selectId.add(idarraylist_apartment.toString());
            }else {
                selectId.add("");
            }
            if (arrayList_type_select.size() > 0){

                for (int i = 0 ; i < arrayList_type_select.size() ; i ++){
                    id_type.add("{\"value\":"+ arrayList_type_select.get(i).getID() +"}");
                }
                selectId.add(id_type.toString());
            }else {
                selectId.add("");
            }
            Intent intent = new Intent(this,MyFragment1_newroom_details_baobei.class);
            intent.putStringArrayListExtra("select_id",selectId);
            intent.putExtra("select_container",name.toString());
            setResult(RESULT_OK,intent);
            finish();
        });
    }

    private void edit_text(int editnum , EditText edittext){
        // Fills the field only when the stored value is neither blank marker. Example: with entry
        // 0 "0" and entry 1 "300", the minimum price field stays empty and the maximum shows 300.
        if (!selectId.get(editnum).equals("0") && !selectId.get(editnum).equals("不限")){
            edittext.setText(selectId.get(editnum));
        }
    }

    /**
     * Posts one form field named by field, with value as its content. Rows are read from the
     * "parma" array, and title names the JSON key that holds the display text. Rows are read on the
     * OkHttp thread and appended to list on the main thread, and status is the handler code for
     * the adapter to refresh.
     */
    private void okHttp(String url, String field, String value, String title, ArrayList<BaseName> list,int status){
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add(field, value)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed request only logs; its list stays empty and its adapter is never
                // refreshed.
                Log.d("MyApplication2", "onFailure: "+e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    JSONArray jsonArray = object.getJSONArray("parma");
                    ArrayList<BaseName> rows = new ArrayList<>();
                    for (int i = 0 ; i < jsonArray.length() ; i++){
                        // Each row's numeric id is kept as a string, and the display text comes
                        // from the key named by title, so one method serves both the title-keyed
                        // area list and the Name-keyed lists.
                        rows.add(new BaseName(String.valueOf(jsonArray.getJSONObject(i).getInt("id")),jsonArray.getJSONObject(i).getString(title)));
                    }
                    // The adapter's list changes and its notify both run on the main thread: the
                    // rows are added there, and the notify goes through the handler, which
                    // belongs to the main looper.
                    runOnUiThread(() -> {
                        list.addAll(rows);
                        handler.sendEmptyMessage(status);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on the main thread with the activity, so it runs there; the status from okHttp picks
     * the adapter: 0 for area, 1 for room type, 2 for type.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    adapter_area.notifyDataSetChanged();
                    break;
                case 1:
                    adapter_apartment.notifyDataSetChanged();
                    break;
                case 2:
                    adapter_type.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
}
