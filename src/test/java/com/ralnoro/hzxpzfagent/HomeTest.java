/*
 * Covers the home tab and the pages reached from it: locating a city, the banner and hot-sale
 * list, asking for the next page at the bottom of the scroll view, choosing a city, search routing
 * by property kind, the news and settings web pages, re-locating when Wi-Fi turns on, server
 * errors and a late banner answer. located reports a successful fix and waits for the city's six
 * titles and the first banner image. The other tests build on that state. Activity results are
 * handed back by hand with receiveResult, since Robolectric does not deliver them itself.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_position;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_search;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_secondhandhousing;
import com.ralnoro.hzxpzfagent.Ui.MyFragment4_news;
import com.ralnoro.hzxpzfagent.Ui.MyFragment4_setting;
import com.ralnoro.hzxpzfagent.Ui.Widget.MyScrollView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {

    /**
     * The hot-sale titles expected, in order, once the city is located.
     */
    private static final List<String> HANGZHOU =
            List.of("西溪云庐", "钱塘江悦府", "湖畔别墅", "未来科技城公寓", "运河商业中心", "滨江创智大厦");

    @Test
    public void homeShowsBannerAndHotSaleOfLocatedCityAndAsksNextPageAtBottom() {
        MainActivity main = start(MainActivity.class);
        RecyclerView list = located(main);
        assertEquals("杭州市", text(main, R.id.txt_city));
        // httpDone is read first, so the wait below sees at least one request finish after the
        // scroll reaches the bottom.
        long before = httpDone();
        MyScrollView scroll = main.findViewById(R.id.scrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> httpDone() > before);
        // Idling the main looper delivers the answer to the list. There are still six rows
        // afterwards, so the next page adds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(HANGZHOU, titles(list));
    }

    @Test
    public void failedFirstLocationWarnsAndListsWithoutCityAndNewHousesOpen() {
        MainActivity main = start(MainActivity.class);
        // The code 12 with no city is the failure case here, unlike the 0 with a city used in
        // located.
        locate(main, 12, null);
        assertEquals("定位失败！当前信号较差，请开启Wifi。", toast());
        RecyclerView list = main.findViewById(R.id.list_hostsaleproperty);
        // Without a city the hot-sale list still loads ten rows, and the city label keeps its
        // placeholder.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("选择城市", text(main, R.id.txt_city));
        main.findViewById(R.id.txt_newroom).performClick();
        MyFragment1_newroom newroom = next(main, MyFragment1_newroom.class);
        RecyclerView found = newroom.findViewById(R.id.list_newroon);
        waitFor(() -> found.getAdapter().getItemCount() == 10);
    }

    @Test
    public void choosingCityReloadsHome() {
        MainActivity main = start(MainActivity.class);
        RecyclerView list = located(main);
        main.findViewById(R.id.txt_city).performClick();
        MyFragment1_position position = next(main, MyFragment1_position.class);
        assertEquals("杭州市", text(position, R.id.txt_currentcity));
        RecyclerView cities = position.findViewById(R.id.list_city);
        // Five cities are listed before any search.
        waitFor(() -> cities.getChildCount() == 5);
        long before = httpDone();
        ((EditText) position.findViewById(R.id.edit_search)).setText("宁");
        ((EditText) position.findViewById(R.id.edit_search)).setText("宁波");
        waitFor(() -> httpDone() >= before + 2);
        waitFor(() -> cities.getChildCount() == 1);
        assertEquals(1, cities.getAdapter().getItemCount());
        View row = cities.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("宁波市", ((TextView) row.findViewById(R.id.txt_area)).getText().toString());
        row.performClick();
        assertTrue(position.isFinishing());
        // The chooser's result is handed back to main by hand; main must then show the new city
        // and reload its two titles.
        shadowOf(main).receiveResult(position.getIntent(), shadowOf(position).getResultCode(),
                shadowOf(position).getResultIntent());
        assertEquals("宁波市", text(main, R.id.txt_city));
        waitFor(() -> titles(list).equals(List.of("东部新城花园", "海曙印象")));
    }

    @Test
    public void searchEnterOpensNewHousesWithTheWords() {
        MainActivity main = start(MainActivity.class);
        located(main);
        main.findViewById(R.id.lay_search).performClick();
        MyFragment1_search search = next(main, MyFragment1_search.class);
        pickKind(search, R.id.txt_search_newroom, "新房");
        enter(search, "西溪");
        MyFragment1_newroom newroom = next(search, MyFragment1_newroom.class);
        // The located city's id travels to the new-houses page as cityid, and the search words
        // fill its search box.
        assertEquals("101", newroom.getIntent().getStringExtra("cityid"));
        assertEquals("西溪", text(newroom, R.id.edit_search));
        RecyclerView found = newroom.findViewById(R.id.list_newroon);
        waitFor(() -> titles(found).equals(List.of("西溪云庐")));
    }

    @Test
    public void searchForSecondHandOpensItsListAndOverseasIsNotReady() {
        MainActivity main = start(MainActivity.class);
        located(main);
        main.findViewById(R.id.lay_search).performClick();
        MyFragment1_search search = next(main, MyFragment1_search.class);
        pickKind(search, R.id.txt_search_secondhouse, "二手房");
        enter(search, "西溪");
        // For second-hand, Enter starts the second-hand list with the words and city id as extras.
        // For overseas it only shows the not-ready toast.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(MyFragment1_secondhandhousing.class.getName(), opened.getComponent().getClassName());
        assertEquals("西溪", opened.getStringExtra("search"));
        assertEquals("101", opened.getStringExtra("cityid"));
        pickKind(search, R.id.txt_search_overseas, "海外楼房");
        enter(search, "曼谷");
        assertEquals("开发中....", toast());
    }

    @Test
    public void newsPageLoadsItsAddress() {
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        // The news entry is awaited because the fourth tab's content appears only after the click.
        waitFor(() -> main.findViewById(R.id.lay_news).isShown());
        main.findViewById(R.id.lay_news).performClick();
        MyFragment4_news news = next(main, MyFragment4_news.class);
        WebView web = news.findViewById(R.id.web_myfragment1_details);
        assertEquals("http://agent.example/mobile/#/news", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void returningFromSettingsReloadsTheProfile() throws Exception {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        View me = main.findViewById(R.id.fl_container);
        waitFor(() -> text(me, R.id.txt_usename).equals("王立"));
        me.findViewById(R.id.lay_setting).performClick();
        MyFragment4_setting setting = next(main, MyFragment4_setting.class);
        WebView web = setting.findViewById(R.id.web_myfragment1_details);
        assertEquals("http://agent.example/mobile/#/setting", shadowOf(web).getLastLoadedUrl());
        // the settings page ends the session with the app's own logout call
        HttpURLConnection logout = (HttpURLConnection) new URL("http://agent.example/ashx/user_Handler.ashx?t=5").openConnection();
        // The request carries the app's session cookie, so it ends the same session the app is
        // using.
        logout.setRequestProperty("Cookie", MainActivity.cookies);
        assertEquals(200, logout.getResponseCode());
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        // Settings returns no result intent. Main must still reload the profile and show the
        // logged-out name, toast and login prompt.
        shadowOf(main).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), null);
        waitFor(() -> text(me, R.id.txt_usename).equals("未登录"));
        assertEquals("登录账户过期！请先登录", toast());
        assertEquals("请点击登录", text(me, R.id.txt_login));
    }

    @Test
    public void turningWifiOnLocatesAgain() {
        MainActivity main = start(MainActivity.class);
        located(main);
        MyFragment1 home = (MyFragment1) main.getSupportFragmentManager().getFragments().get(0);
        // The identity check below passes only if a new location client object replaces this one
        // after the broadcast.
        Object first = home.mlocationClient;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        waitFor(() -> home.mlocationClient != first);
    }

    @Test
    public void serverErrorsLeaveCitySearchAndHomeAsTheyAre() {
        MainActivity main = start(MainActivity.class);
        located(main);
        main.findViewById(R.id.txt_city).performClick();
        MyFragment1_position position = next(main, MyFragment1_position.class);
        RecyclerView cities = position.findViewById(R.id.list_city);
        waitFor(() -> cities.getChildCount() == 5);
        // From here every request answers 500. The search request finishes, but the five cities
        // stay listed.
        server.failAll(500);
        long before = httpDone();
        ((EditText) position.findViewById(R.id.edit_search)).setText("宁波");
        waitFor(() -> httpDone() > before);
        settle(200);
        assertEquals(5, cities.getAdapter().getItemCount());

        // A second home screen is located while errors continue. After at least two requests
        // finish, its hot-sale list must stay empty.
        long started = httpDone();
        MainActivity again = start(MainActivity.class);
        locate(again, 0, "杭州市");
        waitFor(() -> httpDone() >= started + 2);
        settle(200);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.list_hostsaleproperty)).getAdapter().getItemCount());
    }

    @Test
    public void bannerAnsweredAfterHomeClosedChangesNothing() {
        long before = httpDone();
        synchronized (server) { // the server answers once the screen is gone
            // The screen is set up and destroyed entirely inside the block. The test passes if the
            // late banner answer and the pause after it raise nothing.
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            home.pause().stop().destroy();
        }
        waitFor(() -> httpDone() > before);
        settle(500);
    }

    private static RecyclerView located(MainActivity main) {
        locate(main, 0, "杭州市");
        RecyclerView list = main.findViewById(R.id.list_hostsaleproperty);
        waitFor(() -> titles(list).equals(HANGZHOU));
        Banner banner = main.findViewById(R.id.banner);
        // The banner's first child gets a drawable once its image has loaded.
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        return list;
    }

    private static void pickKind(MyFragment1_search search, int item, String kind) {
        search.findViewById(R.id.txt_search_popup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        assertEquals(kind, text(search, R.id.txt_search_popup));
    }

    private static void enter(MyFragment1_search search, String words) {
        EditText box = search.findViewById(R.id.edit_search_text);
        box.setText(words);
        box.requestFocus();
        // Setting the current focus lets the activity see the box as focused. Enter is then sent
        // as a down event followed by an up event.
        shadowOf(search).setCurrentFocus(box);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads only attached children, so it reflects the rows laid out on screen, not the adapter's
     * count.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.txt_title));
        }
        return out;
    }
}
