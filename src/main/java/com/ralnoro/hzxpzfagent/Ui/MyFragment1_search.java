/*
 * Search screen where the user picks a listing category from a drop-down popup into
 * txt_search_popup, types a query and presses Enter to open the matching list screen. bindview
 * reads the cityid extra sent by the caller, wires the cancel button and registers the Enter-key
 * listener. show_search_tanchuang builds the popup, and each of its entries copies its own text
 * into txt_search_popup. The Enter handler switches on that text, so the popup labels and the
 * switch cases must match exactly. The query and cityid are forwarded as the "search" and "cityid"
 * extras.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;

import java.util.Objects;

public class MyFragment1_search extends BaseActivity {

    /**
     * Passed on unchanged to the list screen; it is null if the launching Intent had no cityid
     * extra.
     */
    private String cityid;
    private EditText edit_search_text;
    /**
     * Created on the first show_search_tanchuang call and reused on later calls.
     */
    private PopupWindow popupWindow;
    /**
     * Holds the selected category label, and its text decides which screen Enter opens.
     */
    private TextView txt_search_popup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfragment1_search);

        bindview();
    }

    private void bindview() {

        cityid = getIntent().getStringExtra("cityid");/*获取上个版面传过来的cityid*/

        findViewById(R.id.btn_search_quxiao).setOnClickListener(view -> finish());/*取消按键关闭当前版面*/
        edit_search_text = findViewById(R.id.edit_search_text);
        // The listener is registered before txt_search_popup is looked up below. That works
        // because the field is only read when a key arrives, after bindview has finished.
        edit_search_text.setOnKeyListener((v, keyCode, event) -> {
            // Only the ACTION_DOWN of Enter is handled, so one press (down plus up) opens one
            // screen.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                {
                    //回车键事件处理
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE));
                    // requireNonNull throws if no view has focus; the EditText that receives the
                    // key normally holds focus.
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);/*点击软键盘回车时软键盘收回*/
                    // The label text must match a case exactly. Any other text falls through with
                    // no action beyond hiding the keyboard.
                    switch (txt_search_popup.getText().toString()) {
                        case "新房":
                            Intent intent_newroom = new Intent(MyFragment1_search.this, MyFragment1_newroom.class);
                            intent_newroom.putExtra("search", edit_search_text.getText().toString());
                            intent_newroom.putExtra("cityid", cityid);
                            startActivity(intent_newroom);
                            break;
                        case "二手房":
                            Intent intent_second = new Intent(MyFragment1_search.this, MyFragment1_secondhandhousing.class);
                            intent_second.putExtra("search", edit_search_text.getText().toString());
                            intent_second.putExtra("cityid", cityid);
                            startActivity(intent_second);
                            break;
                        case "海外楼房":
                            // The overseas category only shows an "in development" toast and opens
                            // nothing.
                            BaseMethod.Toast_text(MyFragment1_search.this, "开发中....");
                            break;
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still gets its
            // default Enter handling.
            return false;
        });
        txt_search_popup = findViewById(R.id.txt_search_popup);
    }

    @SuppressLint("InflateParams")
    public void show_search_tanchuang(View view) {
        // A fresh content view is inflated on every call. The parent is null because the popup
        // supplies its own window.
        @SuppressLint("InflateParams") final View contentView = getLayoutInflater().inflate(R.layout.myfragment1_search_popup, null);
        if (popupWindow == null) {
            // WRAP_CONTENT on both axes sizes the popup to the inflated entries.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Focusable together with outside-touchable lets a tap outside the popup, or Back, dismiss
        // it.
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
        // 以下拉的方式显示，并且可以设置显示的位置
        popupWindow.showAsDropDown(view, 0, 0);

        TextView txt_search_newroom = contentView.findViewById(R.id.txt_search_newroom);
        TextView txt_search_secondhouse = contentView.findViewById(R.id.txt_search_secondhouse);
        TextView txt_search_overseas = contentView.findViewById(R.id.txt_search_overseas);
        // Each entry dismisses the popup and copies its own displayed text into txt_search_popup,
        // the value the Enter switch compares.
        txt_search_newroom.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            txt_search_popup.setText(txt_search_newroom.getText().toString());
        });
        txt_search_secondhouse.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            txt_search_popup.setText(txt_search_secondhouse.getText().toString());
        });
        txt_search_overseas.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            txt_search_popup.setText(txt_search_overseas.getText().toString());
        });
    }

}
