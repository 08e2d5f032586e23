/*
 * Stateless static helpers for screens: toast and keyboard shortcuts, a phone-number check,
 * ListView sizing and digit extraction from small JSON snippets.
 */
package com.ralnoro.hzxpzfagent.Base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * 公用的静态方法
 */
public class BaseMethod {

    public static void Toast_text(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // 大陆手机号：1 开头的 11 位数字
    public static boolean isPhoneNum(String phone) {
        // matches needs the whole string to fit, so 13800000001 passes while 2380000000 or any
        // 12-digit number fails.
        return phone.matches("1\\d{10}");
    }

    //隐藏软键盘
    public static void hidesoftinput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever view in the
        // window has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // 按行数设置 ListView 的高度（嵌在滚动布局里时用）
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        // Each row is inflated and measured at unspecified size, and one divider height is added
        // per row: 3 rows of 40 px with 1 px dividers give 123.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight() + listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    // 取出 {"ProjectID":12}、[{"value":3}、 {"value":5}] 这类片段里的数字
    public static int String_ID(String str) {
        // Keeps the text after the first colon (the whole string when there is none), strips every
        // non-digit and parses it: "ProjectID":12} gives 12; if no digit is left, parseInt throws
        // NumberFormatException.
        return Integer.parseInt(str.substring(str.indexOf(':') + 1).replaceAll("\\D", ""));
    }
}
