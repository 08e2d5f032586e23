/*
 * Hosts the main screen after login: reads type, userid and cookies that Login stored in the
 * "login" preferences into static fields and builds one or two BottomBar tab sets depending on
 * type. It publishes itself in the static instance so Login can finish it before starting a fresh
 * one. Static helpers write a cookie string into the WebView CookieManager or wipe it, the back
 * key needs two presses within 2 seconds to exit, and permission results are forwarded to every
 * attached fragment.
 */
package com.ralnoro.hzxpzfagent.Ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.R;
import com.ralnoro.hzxpzfagent.Ui.Untils.DisplayUtil;
import com.ralnoro.hzxpzfagent.Ui.Widget.BottomBar;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Time in ms of the last back press that showed the toast; starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long firstTime = 0;

    /**
     * Public static values refreshed from preferences in bindview on each onCreate; the defaults
     * there are 0 for the ints and an empty string for cookies.
     */
    public static String cookies = "";
    public static int userid;
    public static int type;
    /**
     * Pixel size of 1 dp, computed once in onCreate through DisplayUtil.dip2px.
     */
    public static int drowdown_dp;

    /**
     * Set at the end of onCreate, after bindview, and not cleared anywhere in this class.
     */
    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //  1dp 对应的 px 值
        drowdown_dp = DisplayUtil.dip2px(this, 1);

        bindview();

        // 检查是否获取定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 asks for fine location only on API 23 and up; the result arrives in
            // onRequestPermissionsResult below.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        200);
            }
        }

        instance = this;
    }


    private void bindview() {

        BottomBar bar = findViewById(R.id.bottom_bar);

        BottomBar bar2 = findViewById(R.id.bottom_bar2);

        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        type = sp.getInt("type", 0);
        userid = sp.getInt("userid", 0);
        cookies = sp.getString("cookies", "");

        //  根据type值加载不同的界面
        if (type != 0) {

            bar.setContainer(R.id.fl_container)
                    .setTitleBeforeAndAfterColor("#000000", "#5e8ada")
                    .setFirstChecked(3)
                    .addItem(MyFragment1.class, "首页", R.mipmap.shouye2, R.mipmap.shouye)
                    .addItem(MyFragment2_FangYuanKu.class, "房源库", R.mipmap.kucun2, R.mipmap.kucun)
                    .addItem(MyFragment3_KeHu.class, "客户", R.mipmap.kehu2, R.mipmap.kehu)
                    .addItem(MyFragment4.class, "我的", R.mipmap.wode2, R.mipmap.wode)
                    .build();


            bar2.setContainer(R.id.fl_container2)
                    .setTitleBeforeAndAfterColor("#000000", "#5e8ada")
                    .setFirstChecked(3)
                    .addItem(MyFragment1.class, "首页", R.mipmap.shouye2, R.mipmap.shouye)
                    .addItem(MyFragment2_GongZuoTai.class, "工作台", R.mipmap.gongzuotai2, R.mipmap.gongzuotai)
                    .addItem(MyFragment3_ShenHe.class, "审核", R.mipmap.shenhe2, R.mipmap.shenhe)
                    .addItem(MyFragment4.class, "我的", R.mipmap.wode2, R.mipmap.wode)
                    .build();

        } else {

            bar.setContainer(R.id.fl_container)
                    .setTitleBeforeAndAfterColor("#000000", "#5e8ada")
                    .addItem(MyFragment1.class, "首页", R.mipmap.shouye2, R.mipmap.shouye)
                    .addItem(MyFragment2_FangYuanKu.class, "房源库", R.mipmap.kucun2, R.mipmap.kucun)
                    .addItem(MyFragment3_KeHu.class, "客户", R.mipmap.kehu2, R.mipmap.kehu)
                    .addItem(MyFragment4.class, "我的", R.mipmap.wode2, R.mipmap.wode)
                    .build();
        }

    }


    //  将cookies保存的webview中
    public static void setCookies(Context context, String url, String cookies) {
        // Removes every stored cookie before setting the new one, so afterwards only the given
        // cookie string for this url is kept; sync then flushes it through CookieSyncManager.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        //清除所有的cookies
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, cookies);

        CookieSyncManager.getInstance().sync();
    }

    //清除WebView的cookies
    public static void clearWebViewCache(Context context) {

        // Only removes all cookies from the CookieManager; no other WebView data is touched here.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        //清除所有的cookies
        cookieManager.removeAllCookie();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // Example: firstTime 0 and a press at 10000 gives 10000 > 2000, so the toast shows,
            // firstTime becomes 10000 and true consumes the event; a press at 11500 (gap 1500)
            // exits, one at 12500 (gap 2500) shows the toast again.
            long secondTime = System.currentTimeMillis();

            if (secondTime - firstTime > 2000) {

                BaseMethod.Toast_text(this, "再按一次退出系统");
                firstTime = secondTime;

                return true;
            } else {
                System.exit(0);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //  将权限回调分发给各个 Fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Passes the result to every fragment in the support FragmentManager, skipping null
        // entries, so fragments see the request made by this activity.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }
}
