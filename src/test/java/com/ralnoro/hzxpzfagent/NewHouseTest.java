/*
 * Robolectric tests of the house-listing screens reached from the home tab. They cover new-house
 * search, popup filters, sorting and paging, the per-kind lists, the detail pages' web bridge with
 * cookies, sharing and collecting, and the threads that work runs on. Each test navigates through
 * home, newHouses or secondHandDetails, which click the home fragment's entries and wait for the
 * expected rows. Popups are then driven with popupList and tap, and lists are read with rows. rows
 * and tap first lay the RecyclerView out at a fixed size so its view holders exist, and tap idles
 * the main looper so work posted by a click runs before the next assertion. Some tests swap
 * process-wide state, the default ProxySelector or the static Retrofit client, and restore it in
 * finally.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralnoro.hzxpzfagent.Base.BaseActivity;
import com.ralnoro.hzxpzfagent.Ui.Login;
import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details_baobei;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_type;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_secondhand_details;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_secondhandhousing;
import com.ralnoro.hzxpzfagent.Ui.Widget.BottomBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class NewHouseTest extends AppTestBase {

    /**
     * The six new houses listed for the located city, in the order the list shows them. Tests that
     * clear a filter expect exactly this list back.
     */
    private static final List<String> HANGZHOU = List.of("西溪云庐", "钱塘江悦府", "未来科技城公寓", "运河商业中心", "滨江创智大厦", "湖畔别墅");

    @Test
    public void newHousesSearchFilterByAreaAndPage() {
        MyFragment1_newroom screen = newHouses(start(MainActivity.class));
        RecyclerView list = screen.findViewById(R.id.list_newroon);
        ImageView banner = (ImageView) ((ViewGroup) screen.findViewById(R.id.newroom_banner)).getChildAt(0);
        // The first banner image must be set before the search text is typed.
        waitFor(() -> banner.getDrawable() != null);

        ((EditText) screen.findViewById(R.id.edit_search)).setText("江");
        // Typing "江" narrows the list to the two titles containing it. Clearing the text must
        // bring back all six in their original order.
        waitFor(() -> List.of("钱塘江悦府", "滨江创智大厦").equals(rows(list, R.id.txt_title)));
        ((EditText) screen.findViewById(R.id.edit_search)).setText("");
        waitFor(() -> HANGZHOU.equals(rows(list, R.id.txt_title)));

        // The scroll container gets a 1080×600 size and is scrolled far past its end, to the
        // bottom of the page. After settling, the list must still hold the six rows once each,
        // with none appended or lost.
        View scroll = screen.findViewById(R.id.scroll_newroom);
        scroll.measure(exactly(1080), exactly(600));
        scroll.layout(0, 0, 1080, 600);
        scroll.scrollTo(0, 100000);
        assertTrue(scroll.getScrollY() > 0);
        settle(500);
        assertEquals(HANGZHOU, rows(list, R.id.txt_title));

        // The area options run 不限, 西湖区, 滨江区 and onward, so index 2 picks 滨江区 and leaves two rows.
        RecyclerView areas = popupList(screen, "区域", R.id.recy_popup);
        waitFor(() -> List.of("不限", "西湖区", "滨江区", "余杭区", "拱墅区").equals(rows(areas, R.id.txt_area)));
        tap(areas, 2);
        waitFor(() -> List.of("钱塘江悦府", "滨江创智大厦").equals(rows(list, R.id.txt_title)));

        RecyclerView houseTypes = popupList(screen, "户型", R.id.recy_popup);
        waitFor(() -> List.of("一室", "二室", "三室", "四室", "五室及以上").equals(rows(houseTypes, R.id.txt_area)));
        // Index 3 of the house types is 四室. Combined with the area filter still in force, one
        // house remains, so the two filters add up rather than replace each other.
        tap(houseTypes, 3);
        waitFor(() -> List.of("钱塘江悦府").equals(rows(list, R.id.txt_title)));

        screen.findViewById(R.id.txt_brandrealestate).performClick();
        assertEquals("开发中....", toast());
    }

    @Test
    public void priceKindsAreaRangesAndScreenChoicesCombine() {
        MyFragment1_newroom screen = newHouses(start(MainActivity.class));
        RecyclerView list = screen.findViewById(R.id.list_newroon);
        // The price popup holds two lists: the kinds in recy_popuptype and the ranges in
        // recy_popupprice, both read from the latest popup window.
        RecyclerView kinds = popupList(screen, "价格", R.id.recy_popuptype);
        View pricePopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView prices = pricePopup.findViewById(R.id.recy_popupprice);
        waitFor(() -> List.of("不限", "住宅", "商业").equals(rows(kinds, R.id.txt_area)));
        tap(kinds, 1);
        // Choosing kind 1 (住宅) fills the range list with four per-square-metre ranges for that
        // kind.
        assertEquals(List.of("1.5万元/㎡以下", "1.5-3万元/㎡", "3-5万元/㎡", "5万元/㎡以上"), rows(prices, R.id.txt_area));
        ((EditText) pricePopup.findViewById(R.id.edit_minimum)).setText("20000");
        ((EditText) pricePopup.findViewById(R.id.edit_maxmum)).setText("30000");
        // The typed range of 20000 to 30000, applied with btn_price, leaves a single house.
        pricePopup.findViewById(R.id.btn_price).performClick();
        waitFor(() -> List.of("滨江创智大厦").equals(rows(list, R.id.txt_title)));
        // Reopening the price popup puts the earlier range list on screen again. Range 2 (3-5万元/㎡)
        // then replaces the typed range and gives two houses.
        popupList(screen, "价格", R.id.recy_popuptype);
        tap(prices, 2);
        waitFor(() -> List.of("西溪云庐", "运河商业中心").equals(rows(list, R.id.txt_title)));

        RecyclerView sorts = popupList(screen, "排序", R.id.recy_popup);
        // Sort option 1 turns the two rows round, so sorting applies on top of the price filter.
        tap(sorts, 1);
        waitFor(() -> List.of("运河商业中心", "西溪云庐").equals(rows(list, R.id.txt_title)));

        // The screen popup carries three lists, property type, sale state and floor area, each
        // starting with 不限.
        RecyclerView types = popupList(screen, "筛选", R.id.recy_screentype);
        View screenPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView sales = screenPopup.findViewById(R.id.recy_screensale);
        RecyclerView areas = screenPopup.findViewById(R.id.recy_screenarea);
        waitFor(() -> List.of("不限", "住宅", "别墅", "公寓", "商铺", "写字楼").equals(rows(types, R.id.txt_screen))
                && List.of("不限", "在售", "待售", "售罄").equals(rows(sales, R.id.txt_screen))
                && List.of("不限", "90㎡以下", "90-120㎡", "120-150㎡", "150㎡以上").equals(rows(areas, R.id.txt_screen)));
        // Type 1 (住宅), sale state 1 (在售) and area 3 (120-150㎡) are applied together by
        // btn_screenqd, leaving one house.
        tap(types, 1);
        tap(sales, 1);
        tap(areas, 3);
        screenPopup.findViewById(R.id.btn_screenqd).performClick();
        waitFor(() -> List.of("西溪云庐").equals(rows(list, R.id.txt_title)));
    }

    @Test
    public void newHousesOfOneKind() {
        MyFragment1_newroom newroom = newHouses(start(MainActivity.class));
        newroom.findViewById(R.id.txt_commercialrealestate).performClick();
        // The commercial entry opens a per-kind list holding the two commercial houses of the six.
        MyFragment1_newroom_type commercial = next(newroom, MyFragment1_newroom_type.class);
        RecyclerView list = commercial.findViewById(R.id.list_newroon);
        waitFor(() -> List.of("运河商业中心", "滨江创智大厦").equals(rows(list, R.id.txt_title)));
        RecyclerView areas = popupList(commercial, "区域", R.id.recy_popup);
        waitFor(() -> List.of("不限", "西湖区", "滨江区", "余杭区", "拱墅区").equals(rows(areas, R.id.txt_area)));
        // The per-kind screen has the same area filter; 滨江区 leaves one commercial house.
        tap(areas, 2);
        waitFor(() -> List.of("滨江创智大厦").equals(rows(list, R.id.txt_title)));
        // Its price and screen popups offer the same options as the main new-house screen.
        RecyclerView kinds = popupList(commercial, "价格", R.id.recy_popuptype);
        waitFor(() -> List.of("不限", "住宅", "商业").equals(rows(kinds, R.id.txt_area)));
        RecyclerView ranges = popupList(commercial, "筛选", R.id.recy_screenarea);
        waitFor(() -> List.of("不限", "90㎡以下", "90-120㎡", "120-150㎡", "150㎡以上").equals(rows(ranges, R.id.txt_screen)));

        // Each kind entry starts a new per-kind screen. The residential one lists four houses, and
        // the overseas one lists two houses outside the city list.
        newroom.findViewById(R.id.txt_residentialproperty).performClick();
        RecyclerView homes = next(newroom, MyFragment1_newroom_type.class).findViewById(R.id.list_newroon);
        waitFor(() -> List.of("西溪云庐", "钱塘江悦府", "未来科技城公寓", "湖畔别墅").equals(rows(homes, R.id.txt_title)));
        newroom.findViewById(R.id.txt_overseasproperty).performClick();
        RecyclerView abroad = next(newroom, MyFragment1_newroom_type.class).findViewById(R.id.list_newroon);
        waitFor(() -> List.of("曼谷湄南河公馆", "吉隆坡双子城").equals(rows(abroad, R.id.txt_title)));
    }

    @Test
    public void oneKindAsksTheNextPageOnceAndStopsAfterAnEmptyOne() {
        MyFragment1_newroom newroom = newHouses(start(MainActivity.class));
        // Records every request URI for the house API host while the test's selector is installed.
        // The list is copy-on-write because select may run on the HTTP client's threads.
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // Delegating each call to the saved selector keeps connections working as before; counting
        // is the one thing added.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals("house-api.example")) {
                    asked.add(uri);
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        try {
            // The residential list's first page is requested after the selector is in place, so it
            // is counted.
            newroom.findViewById(R.id.txt_residentialproperty).performClick();
            RecyclerView list = next(newroom, MyFragment1_newroom_type.class).findViewById(R.id.list_newroon);
            waitFor(() -> rows(list, R.id.txt_title).size() == 4);
            // A 300 px tall list is shorter than its four rows, so the scrolls below can reach its
            // bottom.
            list.measure(exactly(1080), exactly(300));
            list.layout(0, 0, 1080, 300);
            for (int i = 0; i < 3; i++) { // to the bottom twice before the answer, then again after it
                list.scrollBy(0, 5000);
                list.scrollBy(0, -100);
                list.scrollBy(0, 5000);
                settle(300);
                list.scrollBy(0, -100);
            }
            assertEquals(2, asked.size()); // page 1 and the empty page 2
        } finally {
            // The default selector is process-wide, so it is put back even when the assertion
            // fails.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void typingQuicklyListsOnlyTheLastWords() {
        MyFragment1_newroom newroom = newHouses(start(MainActivity.class));
        EditText words = newroom.findViewById(R.id.edit_search);
        // The second search starts before the first has answered. Whatever order the answers
        // arrive in, the list must show the rows for the last text, the full six.
        words.setText("江");
        words.setText("");
        RecyclerView list = newroom.findViewById(R.id.list_newroon);
        // Waiting for at least six rows would also catch a stale answer appended to the list
        // instead of replacing it.
        waitFor(() -> rows(list, R.id.txt_title).size() >= HANGZHOU.size());
        settle(1000); // both answers are in
        assertEquals(HANGZHOU, rows(list, R.id.txt_title));
        // After the searches, loopingIn reports nothing for this screen's class.
        assertEquals(List.of(), loopingIn(MyFragment1_newroom.class));

        newroom.findViewById(R.id.txt_commercialrealestate).performClick();
        MyFragment1_newroom_type commercial = next(newroom, MyFragment1_newroom_type.class);
        RecyclerView found = commercial.findViewById(R.id.list_newroon);
        waitFor(() -> List.of("运河商业中心", "滨江创智大厦").equals(rows(found, R.id.txt_title)));
        // Settling lets the per-kind list's first load finish before the quick searches start.
        settle(300);
        words = commercial.findViewById(R.id.edit_search);
        words.setText("江");
        words.setText("");
        waitFor(() -> rows(found, R.id.txt_title).size() >= 2);
        settle(1000);
        // Both commercial rows must come back in order, not just 滨江创智大厦, the one row matching "江".
        assertEquals(List.of("运河商业中心", "滨江创智大厦"), rows(found, R.id.txt_title));
    }

    @Test
    public void scrollingBeforeAFiltersAnswerShowsNoOldRows() {
        MyFragment1_newroom newroom = newHouses(start(MainActivity.class));
        newroom.findViewById(R.id.txt_residentialproperty).performClick();
        MyFragment1_newroom_type homes = next(newroom, MyFragment1_newroom_type.class);
        RecyclerView list = homes.findViewById(R.id.list_newroon);
        waitFor(() -> rows(list, R.id.txt_title).size() == 4);
        RecyclerView areas = popupList(homes, "区域", R.id.recy_popup);
        waitFor(() -> rows(areas, R.id.txt_area).size() == 5);
        list.measure(exactly(1080), exactly(300));
        list.layout(0, 0, 1080, 300);
        // Tapping 滨江区 sends the filtered request, and the scroll happens before its answer. A page
        // load started by that scroll must not leave unfiltered rows behind; the list must end
        // with the one residential house in that area.
        synchronized (server) { // the answer comes after the scroll
            tap(areas, 2);
            list.scrollBy(0, 2000);
        }
        waitFor(() -> List.of("钱塘江悦府").equals(rows(list, R.id.txt_title)));
    }

    @Test
    public void newHouseDetailsSyncsCookiesSharesAndServesPageCalls() {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        MyFragment1_newroom_details details = newHouseDetails(main);
        // MainActivity.cookies holds the login's cookie string. Its first name=value pair before
        // ";" is the session, which must reach the web view's cookie store for the details URL.
        String session = MainActivity.cookies.split(";")[0];
        assertTrue(CookieManager.getInstance().getCookie("http://houses.example/mobile/#/newhouse_details?Bid=1&Uid=1").contains(session));
        // Sharing sends a text that contains the house title.
        Intent send = share(details);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("西溪云庐"));

        WebView web = details.findViewById(R.id.web_myfragment1_details);
        // Handlers are called on the bridge as the page's script would call them. The third
        // argument is the callback id, which comes back in the evaluated JavaScript with the
        // result, e.g. c1 with "1" for a successful collect.
        BridgeWebView bridge = bridge(web);
        bridge.callHandler("nextCollection", "{\"Bid\":1}", "c1");
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"c1\", \"1\")"));
        // nextCall takes the number itself as data and starts a dial intent with a tel: URI.
        bridge.callHandler("nextCall", "0571-88000001", null);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88000001", dial.getDataString());
        // netxReport opens the report screen with the Bid from the JSON and the Bname followed by
        // a comma.
        bridge.callHandler("netxReport", "{\"Bid\":1,\"Bname\":\"西溪云庐\"}", null);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent report = shadowOf(details).getNextStartedActivity();
        assertEquals(MyFragment1_newroom_details_baobei.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("Bid", 0));
        assertEquals("西溪云庐,", report.getStringExtra("Bname"));

        // The 房源库 tab then lists the collected houses, 西溪云庐 among them.
        RecyclerView library = library(main);
        waitFor(() -> List.of("西溪云庐", "钱塘江悦府").equals(rows(library, R.id.txt_title)));
    }

    @Test
    public void newHouseDetailsWithoutLoginClearsCookiesAndAsksToLogIn() {
        // A cookie from an earlier session is set first, so the null below shows the screen clears
        // cookies when no one is logged in.
        CookieManager.getInstance().setCookie("http://houses.example/", "AGENTSID=old");
        MyFragment1_newroom_details details = newHouseDetails(start(MainActivity.class));
        // Without a login, the details URL carries Uid=-1.
        assertNull(CookieManager.getInstance().getCookie("http://houses.example/mobile/#/newhouse_details?Bid=1&Uid=-1"));
        WebView web = details.findViewById(R.id.web_myfragment1_details);
        bridge(web).callHandler("nextCollection", "{\"Bid\":1}", "c1");
        // Collecting without a login shows the login toast and, as the last assertion checks,
        // never calls back into the page.
        waitFor(() -> "请先登录".equals(toast()));
        // Reporting without a login opens the Login screen instead of the report form.
        bridge(web).callHandler("netxReport", "{\"Bid\":1,\"Bname\":\"西溪云庐\"}", null);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        next(details, Login.class);
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void newHouseDetailsCollectsOffTheMainThreadAndLeavesNoThread() throws IOException {
        login(AGENT, PASSWORD);
        start(MainActivity.class);
        // The details screen is started directly with the extras it reads, skipping the list.
        MyFragment1_newroom_details details = start(MyFragment1_newroom_details.class,
                new Intent().putExtra("newroom_id", 1).putExtra("Title", "西溪云庐").putExtra("Remark", "").putExtra("pic", ""));
        settle(200);
        // After settling, loopingIn finds nothing for the details class.
        assertEquals(List.of(), loopingIn(MyFragment1_newroom_details.class));

        WebView web = details.findViewById(R.id.web_myfragment1_details);
        // a back end of the test's own, which answers the collect call only when the test says so
        try (ServerSocket back = ownBackEnd()) {
            bridge(web).callHandler("nextCollection", "{\"Bid\":1}", "c1");
            long start = System.currentTimeMillis();
            // The collect request is held unanswered by the test's back end, so idling the main
            // looper must return well within 5 s. Had the request run on the main thread, idle
            // would block until the reply.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the main thread waited for the collect call", System.currentTimeMillis() - start < 5000);
            Socket call = take(back);
            settle(200);
            // While the call taken from the back end is unanswered, the page gets no callback.
            // After the {} reply it receives c1 with "1".
            assertNull(shadowOf(web).getLastEvaluatedJavascript());
            reply(call, "{}");
        }
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"c1\", \"1\")"));
    }

    @Test
    public void secondHandDetailsSharesAndCollects() {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        MyFragment1_secondhand_details details = secondHandDetails(main);
        // The share text names the second-hand community 运河商业街.
        assertTrue(share(details).getStringExtra(Intent.EXTRA_TEXT).contains("运河商业街"));

        WebView web = details.findViewById(R.id.web_myfragment1_details);
        // Collecting second-hand house 12 answers c1 with "1".
        bridge(web).callHandler("nextCollection", "{\"Bid\":12}", "c1");
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"c1\", \"1\")"));

        // The first 房源库 tab lists collected new houses. The second tab lists collected second-hand
        // houses, with the one just collected first.
        RecyclerView library = library(main);
        waitFor(() -> List.of("钱塘江悦府").equals(rows(library, R.id.txt_title)));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        waitFor(() -> List.of("运河商业街", "江南名府").equals(rows(library, R.id.txt_Community)));
    }

    @Test
    public void secondHandCollectAsksOffTheMainThreadAndAnErrorStatusAnswersNo() {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        MyFragment1_secondhand_details details = secondHandDetails(main);
        WebView web = details.findViewById(R.id.web_myfragment1_details);
        // notes for each request of the app's client whether it ran on the main thread (a device refuses that)
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        Retrofit app = BaseActivity.retrofit;
        // The static client is swapped for a copy whose OkHttp client gains the recording
        // interceptor. Screens that read BaseActivity.retrofit while it is set use this copy.
        BaseActivity.retrofit = app.newBuilder().client(((OkHttpClient) app.callFactory()).newBuilder()
                .addInterceptor(chain -> {
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                    return chain.proceed(chain.request());
                }).build()).build();
        try {
            bridge(web).callHandler("nextCollection", "{\"Bid\":12}", "c1");
            waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"c1\", \"1\")"));
            // Once the server answers 500, the same collect call answers c2 with "0", so an error
            // status counts as not collected.
            server.failAll(500);
            bridge(web).callHandler("nextCollection", "{\"Bid\":12}", "c2");
            waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"c2\", \"0\")"));
        } finally {
            // The static field is restored in finally so later tests get the unmodified client.
            BaseActivity.retrofit = app;
        }
        // Exactly two requests passed the interceptor, one per collect, and neither ran on the
        // main looper.
        assertEquals(List.of(false, false), onMain);
    }

    @Test
    public void secondHandScreensLeaveNoLoopingThreadBehind() {
        MainActivity main = start(MainActivity.class);
        home(main).getView().findViewById(R.id.txt_secondhand).performClick();
        MyFragment1_secondhandhousing houses = next(main, MyFragment1_secondhandhousing.class);
        RecyclerView list = houses.findViewById(R.id.recy_secondhand);
        // The list is opened and a detail page is tapped open from it. After settling, loopingIn
        // must report nothing for either class.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        tap(list, 0);
        next(houses, MyFragment1_secondhand_details.class);
        settle(300);
        assertEquals(List.of(), loopingIn(MyFragment1_secondhandhousing.class));
        assertEquals(List.of(), loopingIn(MyFragment1_secondhand_details.class));
    }

    /**
     * Opens the new-house screen from the home fragment. It returns once all six houses of
     * HANGZHOU are listed, so callers start from the unfiltered list.
     */
    private static MyFragment1_newroom newHouses(MainActivity main) {
        home(main).getView().findViewById(R.id.txt_newroom).performClick();
        MyFragment1_newroom screen = next(main, MyFragment1_newroom.class);
        RecyclerView list = screen.findViewById(R.id.list_newroon);
        waitFor(() -> HANGZHOU.equals(rows(list, R.id.txt_title)));
        return screen;
    }

    private static MyFragment1_newroom_details newHouseDetails(MainActivity main) {
        MyFragment1_newroom screen = newHouses(main);
        // Row 0 is the first of HANGZHOU, so the details opened are those of 西溪云庐.
        tap(screen.findViewById(R.id.list_newroon), 0);
        return next(screen, MyFragment1_newroom_details.class);
    }

    /** Opens the first second-hand house (运河商业街) from the home screen. */
    private static MyFragment1_secondhand_details secondHandDetails(MainActivity main) {
        home(main).getView().findViewById(R.id.txt_secondhand).performClick();
        MyFragment1_secondhandhousing houses = next(main, MyFragment1_secondhandhousing.class);
        RecyclerView list = houses.findViewById(R.id.recy_secondhand);
        // Waiting until 运河商业街 is the first row makes the tap at 0 open that house.
        waitFor(() -> rows(list, R.id.txt_Community).indexOf("运河商业街") == 0);
        tap(list, 0);
        MyFragment1_secondhand_details details = next(houses, MyFragment1_secondhand_details.class);
        return details;
    }

    /** Clicks the share button and returns the chooser's intent. */
    private static Intent share(Activity details) {
        details.findViewById(R.id.img_newroom_detail_fenx).performClick();
        // Sharing starts a chooser, which carries the ACTION_SEND intent in its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static BridgeWebView bridge(WebView web) {
        // The Robolectric shadow returns the object the web view added under the
        // WebViewJavascriptBridge interface name. Tests call handlers on it as the page would.
        return (BridgeWebView) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
    }

    /** Opens the 房源库 tab of the bottom bar; its list. */
    private static RecyclerView library(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // Idling lets the tab switch's fragment work run before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.recy_fangyuanku);
    }

    private static MyFragment1 home(MainActivity main) {
        BottomBar bar = main.findViewById(R.id.bottom_bar);
        bar.getChildAt(0).performClick();
        // Clicking the first bar item and idling the looper brings the home fragment up.
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment1 home = null;
        // The visible MyFragment1 is taken from the attached fragments; if several were visible,
        // the last one in the list wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment1 && f.isVisible()) {
                home = (MyFragment1) f;
            }
        }
        locate(main, 0, "杭州市");
        RecyclerView hot = home.getView().findViewById(R.id.list_hostsaleproperty);
        // The hot-sale list is awaited after locating, so callers get a home screen whose data has
        // loaded.
        waitFor(() -> hot.getAdapter().getItemCount() > 0);
        return home;
    }

    private static int exactly(int px) {
        // An EXACTLY spec makes measure use px as the size whatever the content.
        return View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
    }

    private static void layout(RecyclerView rv) {
        // A 6000 px tall layout gives room for all rows of these short lists, e.g. the six house
        // rows, to be bound at once.
        rv.measure(exactly(1080), exactly(6000));
        rv.layout(0, 0, 1080, 6000);
    }

    /** The texts of the rows as laid out; null for a row not bound or of another kind. */
    private static List<String> rows(RecyclerView rv, int textId) {
        // The item count comes from the adapter, so a row that is not bound still takes its slot
        // as null. Comparing against an expected list then fails instead of silently skipping that
        // row.
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            TextView text = h == null ? null : h.itemView.findViewById(textId);
            out.add(text == null ? null : text.getText().toString());
        }
        return out;
    }

    private static void tap(RecyclerView rv, int position) {
        // Laying out first makes the holder at that position exist; otherwise
        // findViewHolderForAdapterPosition can return null.
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the filter bar item with that text and gives a list of the popup it opens. */
    private static RecyclerView popupList(Activity screen, String barItem, int listId) {
        // The bar item is searched by exact text in the activity's whole decor view. The popup is
        // then the latest one the shadow application recorded.
        byText(screen.getWindow().getDecorView(), barItem).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(listId);
    }

    private static View byText(View v, String text) {
        // contentEquals compares characters only, so a label held as a spanned or other
        // CharSequence still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Children are searched depth-first in order, so the first match in layout order is
        // returned; null when nothing matches.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
