/*
 * Tests the property library (collected new and second-hand houses, on two tabs), the on-site
 * workbench web view and its JavaScript bridge, the My Customers list with paging, search, stage
 * filter, details and dialing, and the mail list. Server state is seeded by posting forms with the
 * session cookie saved at login, the same way the app sends them. Rows are taken from a fixed
 * 480×800 layout, and slow drags stand in for a user pulling up the next page. httpDone and
 * loopingIn check that each page is asked for once and that no thread keeps running.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralnoro.hzxpzfagent.Ui.Login;
import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_secondhand_details;
import com.ralnoro.hzxpzfagent.Ui.MyFragment3_kehu_details;
import com.ralnoro.hzxpzfagent.Ui.MyFragment4_maillist;
import com.ralnoro.hzxpzfagent.Ui.Adapter.KeHuAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.SecondHandHouseAdapter;
import com.ralnoro.hzxpzfagent.Ui.Widget.BottomBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LibraryTest extends AppTestBase {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Posts a form to the server as the logged-in app does (its session cookie). */
    private static String post(String url, String... pairs) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // pairs alternate name and value. An odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) form.add(pairs[i], pairs[i + 1]);
        // The cookie comes from the saved login preferences, or is empty when none is stored.
        String cookie = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString("cookies", "");
        Request request = new Request.Builder().url(url).header("Cookie", cookie).post(form.build()).build();
        // try-with-resources closes the response once its body has been read.
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static void tab(MainActivity main, int bar, int index) {
        ((BottomBar) main.findViewById(bar)).getChildAt(index).performClick();
        // The short pause lets the tab's fragment start its first load.
        settle(100);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at a fixed 480×800 binds the scrolled row at once, without
        // waiting for a frame. The position must be within the adapter's count.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A slow finger drag to the list's end (no fling), as a user pulls up the next page. */
    private static void dragUp(RecyclerView list) {
        // Brings the last row into view first, so the drag begins at the list's end.
        row(list, list.getAdapter().getItemCount() - 1);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate: down at 700, moves to 100 and 0, then up. The
        // events sit 1000 ms apart, so the speed stays too low to fling.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 700}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 0},
                {MotionEvent.ACTION_UP, 0}};
        for (int i = 0; i < moves.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, moves[i][0], 100, moves[i][1], 0));
        }
    }

    /** Whether the customer's progress steps up to the given one are lit (myfragment3_kehu2) and the next is not. */
    private static boolean litUpTo(View row, int lastLit, int firstDark) {
        // Lit steps use myfragment3_kehu2 as background and dark steps use myfragment3_kehu,
        // compared by the resource each drawable was created from.
        return shadowOf(row.findViewById(lastLit).getBackground()).getCreatedFromResId() == R.drawable.myfragment3_kehu2
                && shadowOf(row.findViewById(firstDark).getBackground()).getCreatedFromResId() == R.drawable.myfragment3_kehu;
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as 0, because tabs swap adapters in and out.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Logs in, collects ten more new houses (eleven in all) and opens the library on its first page. */
    private static MainActivity libraryOfElevenNewHouses() throws IOException {
        login(AGENT, PASSWORD);
        // Collecting ids 3 to 12 adds ten new houses. With the one already collected that makes
        // eleven, so the first page shows 10.
        for (int id = 3; id <= 12; id++) post("http://app.example/ashx/user_Handler.ashx?t=7", "con_id", "" + id, "con_type", "1");
        MainActivity main = start(MainActivity.class);
        tab(main, R.id.bottom_bar, 1);
        RecyclerView list = main.findViewById(R.id.recy_fangyuanku);
        waitFor(() -> count(list) == 10);
        return main;
    }

    @Test
    public void propertyLibraryShowsCollectedHousesInTwoTabs() throws IOException {
        MainActivity main = libraryOfElevenNewHouses();
        RecyclerView list = main.findViewById(R.id.recy_fangyuanku);
        assertEquals("曼谷湄南河公馆", text(row(list, 0), R.id.txt_title));
        list.scrollBy(0, 100000);
        // Scrolling to the end loads the second page, which holds only the eleventh house at index
        // 10.
        waitFor(() -> count(list) == 11);
        assertTrue(list.canScrollVertically(-1));
        assertEquals("钱塘江悦府", text(row(list, 10), R.id.txt_title));
        assertEquals("55000元/m²", text(row(list, 10), R.id.txt_price));
        row(list, 10).performClick();
        MyFragment1_newroom_details details = next(main, MyFragment1_newroom_details.class);
        // The details address carries that house's id.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.web_myfragment1_details)).getLastLoadedUrl().contains("Bid=2&"));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        // The second tab swaps in the second-hand adapter with one house.
        waitFor(() -> list.getAdapter() instanceof SecondHandHouseAdapter && count(list) == 1);
        settle(2000);
        // No request may finish during the second pause, so the tab does not keep reloading.
        long done = httpDone();
        settle(1000);
        assertEquals(done, httpDone());
        View house = row(list, 0);
        assertEquals("江南名府", text(house, R.id.txt_Community));
        house.performClick();
        MyFragment1_secondhand_details second = next(main, MyFragment1_secondhand_details.class);
        assertTrue(shadowOf((WebView) second.findViewById(R.id.web_myfragment1_details)).getLastLoadedUrl().contains("Bid=5&"));
    }

    @Test
    public void propertyLibraryAsksEachPageOnceAndKeepsItsListOnErrors() throws IOException {
        MainActivity main = libraryOfElevenNewHouses();
        RecyclerView list = main.findViewById(R.id.recy_fangyuanku);
        settle(500);
        long done = httpDone();
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> count(list) == 11);
        settle(1000);
        // Three reaches of the end must add exactly one request.
        assertEquals(done + 1, httpDone());
        tab(main, R.id.bottom_bar, 0);
        ((BottomBar) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, -100000);
        waitFor(() -> count(list) == 10);
        assertEquals("曼谷湄南河公馆", text(row(list, 0), R.id.txt_title));
        // With every request failing, switching to the second tab leaves the list with no rows.
        server.failAll(500);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        settle(1000);
        assertEquals(0, count(list));
    }

    @Test
    public void workbenchAnswersGetUser() {
        login(ONSITE, PASSWORD);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.bottom_bar2).getVisibility() == View.VISIBLE);
        // The on-site role shows bottom_bar2 and hides the agent's bar.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        tab(main, R.id.bottom_bar2, 1);
        BridgeWebView web = main.findViewById(R.id.web_myfragment1_details);
        assertEquals("http://app.example/mobile/#/", shadowOf(web).getLastLoadedUrl());
        // The web view's address must have the stub server's session cookie set in the cookie
        // manager.
        assertTrue(CookieManager.getInstance().getCookie("http://app.example/mobile/#/").contains(stubhost.StubServer.COOKIE));
        ((BridgeWebView) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler("getUser", "{}", "cb1");
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"cb1\", \"submitFromWeb exe, response data 中文 from Java\""));
    }

    @Test
    public void myCustomersFilterSearchPageAndCall() throws IOException {
        MainActivity guest = start(MainActivity.class);
        tab(guest, R.id.bottom_bar, 2);
        Login login = next(guest, Login.class);
        // Opening My Customers as a guest starts Login and finishes the home screen.
        assertTrue(guest.isFinishing());
        ((EditText) login.findViewById(R.id.edit_phone)).setText(AGENT);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_determine).performClick();
        waitFor(login::isFinishing);
        StringBuilder projects = new StringBuilder("[");
        // One report to projects 1 to 11 makes 11 records; with one seeded record the list holds
        // 12, a first page of 10 and then 2 more.
        for (int id = 1; id <= 11; id++) projects.append(id > 1 ? "," : "").append("{\"ProjectID\":").append(id).append('}');
        assertTrue(post("http://app.example/ashx/customer.ashx?t=15", "RealName", "方舟", "sex", "1", "time", "2024-07-01",
                "mobilelist", "[{\"Telphone\":\"13711112222\"}]", "plist", projects + "]").contains("报备成功"));
        // A successful login starts a new MainActivity.
        MainActivity main = next(login, MainActivity.class);
        tab(main, R.id.bottom_bar, 2);
        RecyclerView list = main.findViewById(R.id.recy_kehu);
        waitFor(() -> count(list) == 10);
        assertEquals("方舟", text(row(list, 0), R.id.txt_kehu_realname));
        dragUp(list);
        waitFor(() -> count(list) == 12);
        assertEquals("陈立新", text(row(list, 11), R.id.txt_kehu_realname));
        EditText words = main.findViewById(R.id.edit_myfragment3_text);
        words.setText("陈立新");
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> count(list) == 1);
        View first = row(list, 0);
        assertEquals("西溪云庐", text(first, R.id.txt_kehu_projectName));
        // For the single match, the steps are lit up to img_kehu_shenhe, and img_kehu_tongguo
        // stays dark.
        waitFor(() -> litUpTo(first, R.id.img_kehu_shenhe, R.id.img_kehu_tongguo));
        main.findViewById(R.id.lay_myfragment3_drop).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking the second stage in the drop-down changes the label and reloads the list. It
        // then shows another project, lit up to img_kehu_tongguo.
        row((RecyclerView) popup.getContentView(), 1).performClick();
        assertEquals("已报备", text(main.getWindow().getDecorView(), R.id.txt_myfragment3_kehu));
        waitFor(() -> count(list) == 1 && text(row(list, 0), R.id.txt_kehu_projectName).equals("钱塘江悦府"));
        waitFor(() -> litUpTo(row(list, 0), R.id.img_kehu_tongguo, R.id.img_kehu_daikan));
        row(list, 0).performClick();
        MyFragment3_kehu_details details = next(main, MyFragment3_kehu_details.class);
        BridgeWebView web = details.findViewById(R.id.web_myfragment1_details);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("cid=1&pid=2"));
        ((BridgeWebView) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler("nextCall", "13700000011", null);
        settle(100);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000011", dial.getDataString());
    }

    /** Reports a customer to projects 1 to 11 as the report form does. */
    private static void report(String name, String phone) throws IOException {
        StringBuilder projects = new StringBuilder("[");
        for (int id = 1; id <= 11; id++) projects.append(id > 1 ? "," : "").append("{\"ProjectID\":").append(id).append('}');
        assertTrue(post("http://app.example/ashx/customer.ashx?t=15", "RealName", name, "sex", "1", "time", "2024-07-01",
                "mobilelist", "[{\"Telphone\":\"" + phone + "\"}]", "plist", projects + "]").contains("报备成功"));
    }

    @Test
    public void myCustomersPageOncePerDragShowOnlyTheLastSearchAndSayWhenItFails() throws IOException {
        login(AGENT, PASSWORD);
        // Two reports add 22 records; with the one seeded record that makes 23 in total: pages of
        // 10, 10 and 3.
        report("方舟", "13711112222");
        report("林川", "13711113333");
        MainActivity main = start(MainActivity.class);
        tab(main, R.id.bottom_bar, 2);
        RecyclerView list = main.findViewById(R.id.recy_kehu);
        waitFor(() -> count(list) == 10);
        dragUp(list);
        // The pause before the exact check lets a duplicate page arrive, so a single drag must add
        // exactly one page.
        waitFor(() -> count(list) >= 20);
        settle(500);
        assertEquals(20, count(list));
        dragUp(list);
        waitFor(() -> count(list) == 23);
        assertEquals("陈立新", text(row(list, 22), R.id.txt_kehu_realname));
        // Binding rows far apart must leave no thread running for the adapter.
        for (int i : new int[] {0, 22, 11, 0}) row(list, i);
        assertEquals(List.of(), loopingIn(KeHuAdapter.class));

        EditText words = main.findViewById(R.id.edit_myfragment3_text);
        // Two searches are sent back to back. The second name has 11 records, so a first page of
        // 10 ending with that name means only the last search's results are shown.
        for (String name : new String[] {"方舟", "林川"}) {
            words.setText(name);
            words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        list.scrollBy(0, 300);
        waitFor(() -> count(list) >= 10);
        settle(500);
        assertEquals(10, count(list));
        assertEquals("林川", text(row(list, 9), R.id.txt_kehu_realname));

        server.stop();
        // With the server stopped, pressing Enter to search again must show the network-error
        // toast.
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "网络错误，请稍后再试".equals(toast()));
    }

    @Test
    public void mailListShowsColleagues() {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.fl_container).findViewById(R.id.lay_maillist).performClick();
        MyFragment4_maillist mail = next(main, MyFragment4_maillist.class);
        RecyclerView list = mail.findViewById(R.id.recy_maillist);
        // The mail list holds two colleagues; each row's alias, group name and phone are joined
        // with spaces for the checks.
        waitFor(() -> count(list) == 2);
        View first = row(list, 0), second = row(list, 1);
        assertEquals("李娜 安居置业西湖店 13800000002", text(first, R.id.txt_item_alias) + " "
                + text(first, R.id.txt_item_classname) + " " + text(first, R.id.txt_item_phone));
        assertEquals("张强 安居置业滨江店 13800000003", text(second, R.id.txt_item_alias) + " "
                + text(second, R.id.txt_item_classname) + " " + text(second, R.id.txt_item_phone));
    }
}
