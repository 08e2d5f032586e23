/*
 * An Android screen that collects and submits one customer registration for the project whose id
 * and name arrive as the "Bid" and "Bname" intent extras. The form holds a name, a sex choice, a
 * main phone plus any number of extra phone rows, a visit date, chosen projects and purchase
 * needs. Projects and purchase needs come back from two picker activities, under request codes 0
 * and 1, as display text plus id lists that this screen keeps and passes back on the next pick.
 * Picker results and the server reply reach the widgets through one main-thread Handler. On
 * submit, every phone is checked, then the date and name, and only then is the form POSTed with
 * the shared cookie.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment1_newroom_details_baobei extends BaseActivity {
    private LinearLayout lay_baobei_purchase_text;
    private EditText edit_baobei_name, edit_baobei_phone,edit_baobei_remarks;
    private ListView list_baobei_phone;
    /**
     * Row count lives in the adapter's count field alone; phone text is kept only in the row
     * EditTexts, so the rows are read back from the ListView children.
     */
    private ListAdapter listAdapter = new ListAdapter();
    private TextView txt_baobei_properties, txt_baobei_appointment, txt_baobei_purchase, txt_baobei_purchase_text;
    /**
     * Display text for the chosen projects and purchase needs; an empty purchase string makes the
     * handler show the prompt instead of a summary.
     */
    private String properties = "", purchase = "";
    /**
     * Starts with one entry built from Bid, e.g. Bid 12 gives {"ProjectID":12}; it is sent as
     * "plist" via ArrayList.toString(), so that case posts [{"ProjectID":12}].
     */
    private ArrayList<String> select_properties_id = new ArrayList<>();
    /**
     * Read by index 0 to 6 in okHttp, so bindview seeds it with seven empty strings for the case
     * where the purchase picker is never opened.
     */
    private ArrayList<String> select_purshase_id = new ArrayList<>();
    private int Bid;
    private View view_baobei;
    /**
     * Sex code sent as "sex": 1 for male (the default), 2 for female.
     */
    private int xingbie = 1;
@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_newroom_details_baobei);
        // bindview uses findViewById, so it has to run after setContentView.
        bindview();
    }
    @Override
        protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        // Data from either picker holds "select_container" as display text and "select_id" as the
        // id list.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            properties = "";
            select_properties_id.clear();
            properties = data.getStringExtra("select_container");
            // The handler was built on the main thread, so the label update runs there after this
            // method returns; only properties is read by case 1, so adding the ids after starting
            // the thread does not affect it.
            new Thread(() -> handler.sendEmptyMessage(1)).start();
            select_properties_id.addAll(data.getStringArrayListExtra("select_id"));
        }else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            purchase = "";
            select_purshase_id.clear();
            purchase = data.getStringExtra("select_container");
            new Thread(() -> handler.sendEmptyMessage(2)).start();
            // Assignment replaces the list rather than filling it, so the earlier clear() touched
            // the old list; this new list is what okHttp indexes and what the next purchase pick
            // receives.
            select_purshase_id = data.getStringArrayListExtra("select_id");
        }
    }



    /**
     * Reset on each submit tap and counted up once per phone that passes the check.
     */
    private int phone_count = 0;

    /**
     * Rows are inflated empty and never bound to a position; a recycled view keeps whatever text
     * it already had.
     */
    private class ListAdapter extends BaseAdapter {
        /**
         * Number of extra phone rows; the plus button raises it and each row's minus button lowers
         * it.
         */
        int count = 0;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Listeners are attached only on first inflation, so each row view gets exactly one
            // click listener and one text watcher.
            if (view == null) {
                view = LayoutInflater.from(MyFragment1_newroom_details_baobei.this).inflate(R.layout.item_myfragment1_newroom_details_baobei_phone, null);
                ImageView img_reduce = view.findViewById(R.id.img_baobei_reduce);
                EditText editText = view.findViewById(R.id.edit_baobei_item_phone);
                img_reduce.setOnClickListener(v -> {
                    if (listAdapter.count > 0) {
                        // 去掉点击的这一行：后面各行的号码上移一行，最后一行清空后被移除
                        for (int k = list_baobei_phone.getPositionForView(v); k < listAdapter.count; k++) {
                            // Uses the position k as a child index, which matches only while every
                            // row is laid out as a child; with rows A, B, C and a tap on row 0,
                            // the rows become B, C, "" and count drops to 2.
                            EditText edit_k = list_baobei_phone.getChildAt(k).findViewById(R.id.edit_baobei_item_phone);
                            edit_k.setText(k + 1 < listAdapter.count ? ((EditText) list_baobei_phone.getChildAt(k + 1).findViewById(R.id.edit_baobei_item_phone)).getText() : "");
                        }
                        // Lowering count before notifyDataSetChanged lets the ListView drop the
                        // last, now-blank row; at zero the separator view is hidden again.
                        listAdapter.count--;
                        listAdapter.notifyDataSetChanged();
                        if (listAdapter.count == 0) {
                            view_baobei.setVisibility(View.GONE);
                        }
                        BaseMethod.setListViewHeight(list_baobei_phone);
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        phone_yanzheng(editText);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
            return view;
        }
    }

    // 1: show selected properties, 2: show purchase needs, 3: show server message
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what picks the widget to update; the "msg" string for case 3 is set in okHttp's
            // response callback.
            switch (msg.what){
                case 1:
                    txt_baobei_properties.setText(properties);
                    break;
                case 2:
                    // A non-empty summary is shown in its own line and the prompt cleared; an
                    // empty one hides that line and puts the prompt text back.
                    if (!purchase.equals("")) {
                        lay_baobei_purchase_text.setVisibility(View.VISIBLE);
                        txt_baobei_purchase_text.setText(purchase);
                        txt_baobei_purchase.setText("");
                    } else {
                        lay_baobei_purchase_text.setVisibility(View.GONE);
                        txt_baobei_purchase_text.setText("");
                        txt_baobei_purchase.setText("请选择购房需求");
                    }
                    break;
                case 3:
                    BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,msg.getData().getString("msg"));
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });
    private void bindview(){
        // Seven slots, matching the highest index (6) that okHttp reads.
        for (int i = 0; i < 7; i++) {
            select_purshase_id.add("");
        }
        Bid = this.getIntent().getIntExtra("Bid",0);
        // The same Bid extra, defaulting to 0 when absent, seeds the project list so the current
        // project is preselected.
        select_properties_id.add("{\"ProjectID\":" + this.getIntent().getIntExtra("Bid",0) + "}");
        properties = this.getIntent().getStringExtra("Bname");
        view_baobei=findViewById(R.id.view_baobei);
        lay_baobei_purchase_text=findViewById(R.id.lay_baobei_purchase_text);
        txt_baobei_purchase=findViewById(R.id.txt_baobei_purchase);
        edit_baobei_name=findViewById(R.id.edit_baobei_name);
        edit_baobei_phone=findViewById(R.id.edit_baobei_phone);
        // Checks the main phone on each change; the extra rows get the same watcher in getView.
        edit_baobei_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                phone_yanzheng(edit_baobei_phone);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txt_baobei_properties=findViewById(R.id.txt_baobei_properites);
        txt_baobei_properties.setText(properties);
        txt_baobei_appointment=findViewById(R.id.txt_baobei_appointment);
        txt_baobei_purchase_text=findViewById(R.id.txt_baobei_purchase_text);
        edit_baobei_remarks=findViewById(R.id.edit_baobei_remarks);
        RadioGroup radioGroup=findViewById(R.id.radiogroup_baobei_xingbie);
        // Any other id leaves xingbie unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.readio_male:
                    xingbie=1;
                    break;
                case R.id.readio_female:
                    xingbie=2;
                    break;
            }
        });
        ImageView img_plus=findViewById(R.id.img_baobei_plus);
        // Showing the separator once a row exists; setListViewHeight is called again so the list
        // resizes after the row count changes.
        img_plus.setOnClickListener(view -> {
            listAdapter.count++;
            listAdapter.notifyDataSetChanged();
            if (listAdapter.count>0){
                view_baobei.setVisibility(View.VISIBLE);
            }
            BaseMethod.setListViewHeight(list_baobei_phone);
        });
        LinearLayout lay_appointment=findViewById(R.id.lay_baobei_appointment);
        lay_appointment.setOnClickListener(view -> {
            // The picker opens on today, and the range allows from now up to ten years ahead, so
            // past days can't be chosen.
            Calendar date = Calendar.getInstance();
            date.setTime(new Date());
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTime(new Date());
            maxDate.add(Calendar.YEAR, 10);
            DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener, date.get(Calendar.YEAR)
                    , date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            DatePicker datePicker = dialog.getDatePicker();
            datePicker.setMinDate(date.getTime().getTime());
            datePicker.setMaxDate(maxDate.getTime().getTime());
            dialog.show();
        });
        LinearLayout lay_properteis=findViewById(R.id.lay_baobei_properties);
        lay_properteis.setOnClickListener(view -> {
            Intent intent=new Intent(this,MyFragment1_newroom_details_baobei_properties.class);
            // Current selections go out so the picker can show them; its result comes back in
            // onActivityResult under request code 0.
            intent.putExtra("selectId",select_properties_id);
            intent.putExtra("selectname",properties);
            startActivityForResult(intent, 0);
        });
        LinearLayout lay_purchase=findViewById(R.id.lay_baobei_purchase);
        lay_purchase.setOnClickListener(view -> {
            Intent intent=new Intent(this,MyFragment1_newroom_details_baobei_purchase.class);
            intent.putExtra("projectid", Bid);
            // Bid is passed so the purchase picker works for this project; the result comes back
            // under request code 1.
            intent.putExtra("selectId", select_purshase_id);
            startActivityForResult(intent,1);
        });
        list_baobei_phone=findViewById(R.id.list_baobei_phone);
        list_baobei_phone.setAdapter(listAdapter);
        Button btn_apply=findViewById(R.id.btn_baobei_apply);
        btn_apply.setOnClickListener(view -> {
            phone_count = 0;
            // Index 0 is the main phone and indexes 1 to count are rows, read from child i-1; any
            // empty or invalid phone shows a toast and ends the tap.
            for (int i=0;i < listAdapter.count + 1;i++) {
                if (i==0){
                    if (edit_baobei_phone.getText().length()==0){
                        BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"手机号码不能为空");
                        return;
                    }else {
                        if (BaseMethod.isPhoneNum(edit_baobei_phone.getText().toString())) {
                            phone_count++;
                        }else {
                            BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"请输入正确的手机号码！");
                            return;
                        }
                    }
                }else {
                    EditText editText=list_baobei_phone.getChildAt(i-1).findViewById(R.id.edit_baobei_item_phone);
                    if (editText.getText().length()==0){
                        BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"手机号码不能为空");
                        return;
                    }else {
                        if (BaseMethod.isPhoneNum(editText.getText().toString())) {
                            phone_count++;
                        }else {
                            BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"请输入正确的手机号码！");
                            return;
                        }
                    }
                }
                // phone_count reaches count + 1 only on the final pass, once all phones are valid,
                // so the later checks and the request run once; e.g. with 2 rows, i runs 0 to 2
                // and the count hits 3 at i = 2.
                if (phone_count == listAdapter.count + 1) {
                    // The date counts as unset while the label still shows this prompt, which
                    // onDateSet overwrites.
                    if (txt_baobei_appointment.getText().toString().equals("请选择预约来访时间")) {
                        BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"请选择预约来访时间！");
                    } else if (edit_baobei_name.getText().toString().equals("")) {
                        BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"请输入姓名！");
                    } else {
                        okHttp();
                    }
                }
            }
        });
    }
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // month is 0-based, hence the + 1; no zero padding, so month index 0, day 5 gives
            // year-1-5.
            txt_baobei_appointment.setText(year+"-" + (month + 1) + "-" + dayOfMonth);
        }
    };

    //测试手机号码
    // 输满 11 位即提示号码是否正确；提交的号码在提交时从各输入框读取
    private void phone_yanzheng(EditText editText){
        // Runs on every change, so the toast comes each time an edit leaves exactly 11 characters;
        // other lengths are left to the submit check.
        if (editText.getText().length() == 11) {
            if (!BaseMethod.isPhoneNum(editText.getText().toString())) {
                BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this,"请输入正确的手机号码");
            }
        }
    }
    private void okHttp(){
        // The phones sent are the fields on the form now: the main one and each row's.
        ArrayList<String> mobilelist = new ArrayList<>();
        // Each phone is wrapped as {"Telphone":"…"} and the list is sent via toString(), so two
        // phones post as [{…}, {…}].
        mobilelist.add("{\"Telphone\":\"" + edit_baobei_phone.getText().toString() + "\"}");
        for (int i = 0; i < listAdapter.count; i++) {
            EditText editText = list_baobei_phone.getChildAt(i).findViewById(R.id.edit_baobei_item_phone);
            mobilelist.add("{\"Telphone\":\"" + editText.getText().toString() + "\"}");
        }
        OkHttpClient okHttpClient=new OkHttpClient();
        // Purchase indexes map as 0 MinPrice, 1 MaxPrice, 2 MinArea, 3 MaxArea, 4 AreaTypeList, 5
        // HouseTypeList, 6 BuildingTypeList; the time field is the appointment label text as
        // shown.
        FormBody formBody = new FormBody.Builder()
                .add("RealName", edit_baobei_name.getText().toString())
                .add("Remark", edit_baobei_remarks.getText().toString())
                .add("mobilelist", mobilelist.toString())
                .add("plist", select_properties_id.toString())
                .add("sex", String.valueOf(xingbie))
                .add("time",txt_baobei_appointment.getText().toString())
                .add("MinPrice",select_purshase_id.size()==0?"":select_purshase_id.get(0))
                .add("MaxPrice",select_purshase_id.size()==0?"":select_purshase_id.get(1))
                .add("MinArea",select_purshase_id.size()==0?"":select_purshase_id.get(2))
                .add("MaxArea",select_purshase_id.size()==0?"":select_purshase_id.get(3))
                .add("HouseTypeList",select_purshase_id.size()==0?"":select_purshase_id.get(5))
                .add("BuildingTypeList",select_purshase_id.size()==0?"":select_purshase_id.get(6))
                .add("AreaTypeList",select_purshase_id.size()==0?"":select_purshase_id.get(4))
                .build();
        // Sends the session cookie held in MainActivity.cookies with the form POST.
        Request request=new Request.Builder()
                .addHeader("Cookie",MainActivity.cookies)
                .url("http://api.example/ashx/customer.ashx?t=15")
                .post(formBody)
                .build();
        // enqueue runs the call and both callbacks on OkHttp's own threads, not the main thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A toast touches the UI, so it is posted to the main thread.
                runOnUiThread(() -> BaseMethod.Toast_text(MyFragment1_newroom_details_baobei.this, "网络错误"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // Reading the body consumes it; if the reply is not JSON, the exception is
                    // printed and the user sees nothing.
                    JSONObject object=new JSONObject(response.body().string());
                    Runnable runnable=()->{
                        Message message=new Message();
                        message.what=3;
                        Bundle bundle=new Bundle();
                        try {
                            bundle.putString("msg",object.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                    };
                    // The server's "msg" goes to the handler as message 3, which shows it as a
                    // toast on the main thread.
                    new Thread(runnable).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
