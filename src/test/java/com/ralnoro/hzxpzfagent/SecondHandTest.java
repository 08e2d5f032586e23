/*
 * Tests the second-hand housing list reached from the home tab: search, the area, price and "more"
 * filters, paging on scroll, the add-listing entry and error statuses. Popups are read through
 * Robolectric's latest popup window. options opens a selector and choose picks from whichever
 * popup is latest, so the two calls must be paired in that order. rows binds a fresh view holder
 * for every adapter position to collect texts, clickRow forces a layout before clicking, and
 * refreshes counts adapter changes so tests can see when a page's answer arrived.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_secondhand_new;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_secondhandhousing;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class SecondHandTest extends AppTestBase {

    /** Home gets the location 杭州市 (as the phone's location service gives it), then 二手房 opens. */
    private static MyFragment1_secondhandhousing open(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(0).performClick();
        // The home fragment is looked up among the activity's fragments after the first tab is
        // tapped, since it is created by that tap.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyFragment1));
        MyFragment1 home = (MyFragment1) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment1).findFirst().get();
        locate(main, 0, "杭州市");
        RecyclerView hot = home.getView().findViewById(R.id.list_hostsaleproperty);
        // Hot listings appearing shows that the city-based load finished before the second-hand
        // entry is tapped.
        waitFor(() -> hot.getAdapter().getItemCount() > 0);
        home.getView().findViewById(R.id.txt_secondhand).performClick();
        return next(main, MyFragment1_secondhandhousing.class);
    }

    @Test
    public void searchFilterByAreaAndPage() {
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        RecyclerView list = pageTwo(screen);
        // The second page adds nothing, so the list still holds the ten rows of page 1.
        assertEquals(10, list.getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.edit_secondhand_search)).setText("住宅");
        // A search term reloads the list, giving eight matches.
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(List.of("良渚文化村", "良渚文化村", "江南名府", "江南名府", "文三新村", "文三新村", "文三新村", "文三新村"),
                rows(list, R.id.txt_Community));

        // The filter tabs are found by their label text.
        withText(screen.getWindow().getDecorView(), "区域").performClick();
        RecyclerView areas = (RecyclerView) popup();
        assertEquals(List.of("不限", "西湖区", "滨江区", "余杭区", "拱墅区"), rows(areas, R.id.txt_area));
        // Position 3 is the fourth option, 余杭区.
        clickRow(areas, 3);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("良渚文化村", "良渚文化村"), rows(list, R.id.txt_Community));
        assertEquals(List.of("普通住宅", "别墅"), rows(list, R.id.txt_HouseType));
        assertEquals(List.of("72.3/2室1厅/西", "268/5室3厅/南"), rows(list, R.id.txt_BuildingArea));
        // A listing without a price shows the placeholder text.
        assertEquals(List.of("3200", "暂无价格"), rows(list, R.id.txt_Price));
    }

    @Test
    public void typedPriceBoundsNarrowTheListFromPageOneForTheChosenKind() {
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        RecyclerView list = pageTwo(screen);

        withText(screen.getWindow().getDecorView(), "价格").performClick();
        View price = popup();
        ((EditText) price.findViewById(R.id.edit_minimum)).setText("500");
        ((EditText) price.findViewById(R.id.edit_maxmum)).setText("1000");
        price.findViewById(R.id.btn_price).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Sale-price bounds of 500 to 1000 leave two rows, read from the sale-price field.
        assertEquals(List.of("980", "620"), rows(list, R.id.txt_SalePrice));

        withText(screen.getWindow().getDecorView(), "价格").performClick();
        RecyclerView kinds = price.findViewById(R.id.recy_popuptype);
        // Switches the same price popup to the rent kind, found by its label; the bounds then
        // apply to rent, shown in txt_Price.
        clickRow(kinds, rows(kinds, R.id.txt_area).indexOf("租价"));
        ((EditText) price.findViewById(R.id.edit_minimum)).setText("4000");
        ((EditText) price.findViewById(R.id.edit_maxmum)).setText("6000");
        price.findViewById(R.id.btn_price).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("5500", "4200"), rows(list, R.id.txt_Price));
    }

    @Test
    public void moreFiltersCascadeAndReachTheList() {
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        RecyclerView list = screen.findViewById(R.id.recy_secondhand);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        withText(screen.getWindow().getDecorView(), "更多").performClick();
        View more = popup();

        assertEquals(List.of("住宅", "商铺", "写字楼"), options(more.findViewById(R.id.txt_secondhand_more_yt), 3));
        choose("商铺");
        assertEquals(View.VISIBLE, more.findViewById(R.id.lay_secondhand_lx).getVisibility());
        assertEquals(List.of("临街商铺", "商场商铺"), options(more.findViewById(R.id.txt_secondhand_more_lx), 2));
        // The returned list is not needed; the call reopens the use selector so the next choose
        // acts on it.
        options(more.findViewById(R.id.txt_secondhand_more_yt), 3);
        choose("住宅");
        // The type options depend on the chosen use: three for housing, two for shops.
        assertEquals(List.of("普通住宅", "高层公寓", "别墅"), options(more.findViewById(R.id.txt_secondhand_more_lx), 3));
        choose("普通住宅");

        // Community, building, unit and room form a cascade; each list is filled from the choice
        // made before it.
        assertEquals(List.of("文三新村", "江南名府", "良渚文化村", "运河商业街"), options(more.findViewById(R.id.txt_secondhand_more_xq), 4));
        choose("文三新村");
        assertEquals(List.of("1幢", "2幢"), options(more.findViewById(R.id.txt_secondhand_more_zd), 2));
        choose("1幢");
        assertEquals(List.of("1单元", "2单元"), options(more.findViewById(R.id.txt_secondhand_more_dy), 2));
        choose("1单元");
        assertEquals(List.of("101", "302", "501"), options(more.findViewById(R.id.txt_secondhand_more_fh), 3));
        choose("302");
        assertEquals("302", ((TextView) more.findViewById(R.id.txt_secondhand_more_fh)).getText().toString());
        more.findViewById(R.id.btn_secondhand_more).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("78/3室1厅/南北"), rows(list, R.id.txt_BuildingArea));
        assertEquals(List.of("335"), rows(list, R.id.txt_SalePrice));

        withText(screen.getWindow().getDecorView(), "更多").performClick();
        more.findViewById(R.id.txt_secondhand_more_md).performClick();
        // The store field opens a popup that holds both the group list and the store list.
        RecyclerView groups = popup().findViewById(R.id.recy_popuptype), stores = popup().findViewById(R.id.recy_popupprice);
        waitFor(() -> groups.getAdapter().getItemCount() == 3);
        assertEquals(List.of("不限", "安居置业", "家和地产"), rows(groups, R.id.txt_area));
        clickRow(groups, 1);
        assertEquals(List.of("不限", "安居置业西湖店", "安居置业滨江店"), rows(stores, R.id.txt_area));
        clickRow(stores, 2);
        // The field shows the group name followed directly by the store name, with no separator.
        assertEquals("安居置业安居置业滨江店", ((TextView) more.findViewById(R.id.txt_secondhand_more_md)).getText().toString());
        more.findViewById(R.id.btn_secondhand_more).performClick();
        waitFor(() -> "暂无房源信息".equals(toast()));
        // A filter with no listings shows a toast and empties the list.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void newListingOpensTheAddPageOfTheChosenUse() {
        MyFragment1_secondhandhousing guest = open(start(MainActivity.class));
        // A guest does not see the add button.
        assertEquals(View.GONE, guest.findViewById(R.id.btn_secondhand_new).getVisibility());

        login(AGENT, PASSWORD);
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        View add = screen.findViewById(R.id.btn_secondhand_new);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(List.of("住宅", "商铺", "写字楼"), options(add, 3));
        choose("商铺");
        MyFragment1_secondhand_new page = next(screen, MyFragment1_secondhand_new.class);
        // Choosing 商铺 loads the add page with tid=2 and the chosen use's name in the query.
        assertEquals("http://app.example/mobile/#/secondadd?tid=2&name=商铺&uid=1",
                shadowOf((WebView) page.findViewById(R.id.web_myfragment1_details)).getLastLoadedUrl());
    }

    @Test
    public void quickTypingShowsOnlyTheLastSearch() {
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        RecyclerView list = screen.findViewById(R.id.recy_secondhand);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        EditText search = screen.findViewById(R.id.edit_secondhand_search);
        // a slow network: both searches are answered only after the second keystroke
        ProxySelector system = ProxySelector.getDefault();
        CountDownLatch slow = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    slow.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            search.append("住");
            search.append("宅");
            slow.countDown();
            waitFor(() -> list.getAdapter().getItemCount() == 8);
            settle(500);
        } finally {
            // Restores the default selector even when the wait fails, so later tests are not
            // slowed.
            ProxySelector.setDefault(system);
        }
        // The list matches the full two-character search, not the one-character one.
        assertEquals(List.of("良渚文化村", "良渚文化村", "江南名府", "江南名府", "文三新村", "文三新村", "文三新村", "文三新村"),
                rows(list, R.id.txt_Community));
    }

    @Test
    public void scrollingToTheEndAsksForEachPageOnceAndStopsAfterTheLast() {
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        RecyclerView list = screen.findViewById(R.id.recy_secondhand);
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 10);
        AtomicInteger shown = refreshes(list);
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100);
        // The second scroll to the end comes before page 2 answered, and it must not send a second
        // request; one refresh is seen.
        list.scrollBy(0, 100000); // at the end again before page 2 came
        settle(1000);
        assertEquals(1, shown.get());
        list.scrollBy(0, -100);
        // Page 2 came back empty, so scrolling to the end again asks for nothing more.
        list.scrollBy(0, 100000); // page 2 was empty: no more pages
        settle(1000);
        assertEquals(1, shown.get());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void anotherCommunityDropsTheBuildingChosenInTheFirst() {
        MyFragment1_secondhandhousing screen = open(start(MainActivity.class));
        RecyclerView list = screen.findViewById(R.id.recy_secondhand);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        withText(screen.getWindow().getDecorView(), "更多").performClick();
        View more = popup();
        options(more.findViewById(R.id.txt_secondhand_more_xq), 4);
        choose("文三新村");
        options(more.findViewById(R.id.txt_secondhand_more_zd), 2);
        choose("2幢");
        more.findViewById(R.id.btn_secondhand_more).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Building 2 of the first community leaves one listing.
        assertEquals(List.of("390"), rows(list, R.id.txt_SalePrice));

        withText(screen.getWindow().getDecorView(), "更多").performClick();
        options(more.findViewById(R.id.txt_secondhand_more_xq), 4);
        choose("江南名府");
        more.findViewById(R.id.btn_secondhand_more).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Choosing another community drops the building chosen before, so both listings of the new
        // community appear instead of none.
        assertEquals(List.of("江南名府", "江南名府"), rows(list, R.id.txt_Community));
    }

    @Test
    public void anErrorStatusLeavesTheListEmptyWithoutACrash() {
        // Every request fails with HTTP 500, even the first load.
        server.failAll(500);
        // The screen is started directly with a city id and an empty search instead of through the
        // home tab.
        MyFragment1_secondhandhousing screen = start(MyFragment1_secondhandhousing.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFragment1_secondhandhousing.class)
                        .putExtra("cityid", "101").putExtra("search", ""));
        settle(1000);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recy_secondhand)).getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- helpers

    static View popup() {
        // The latest popup shown anywhere in the application, so it must be read right after the
        // click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static List<String> options(View opener, int count) {
        opener.performClick();
        RecyclerView r = (RecyclerView) popup();
        // Waits for the expected number of options, since they arrive from the server.
        waitFor(() -> r.getAdapter().getItemCount() == count);
        return rows(r, R.id.txt_area);
    }

    static void choose(String option) {
        RecyclerView r = (RecyclerView) popup();
        // If option is not among the rows, indexOf gives -1, no holder exists there and the click
        // fails with a NullPointerException. settle(400) then lets the choice take effect.
        clickRow(r, rows(r, R.id.txt_area).indexOf(option));
        settle(400);
    }

    /** Scrolls the list to its end, which asks for page 2, and waits for that answer. */
    static RecyclerView pageTwo(MyFragment1_secondhandhousing screen) {
        RecyclerView list = screen.findViewById(R.id.recy_secondhand);
        waitFor(() -> list.getChildCount() > 0);
        // The counter is registered before scrolling so that the page-2 answer is counted.
        AtomicInteger shown = refreshes(list);
        list.scrollBy(0, 100000);
        waitFor(() -> shown.get() > 0);
        return list;
    }

    /** Counts the times the list is refreshed with an answer. */
    static AtomicInteger refreshes(RecyclerView r) {
        AtomicInteger n = new AtomicInteger();
        // Only onChanged is counted, so range notifications such as inserts do not add to it.
        r.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                n.incrementAndGet();
            }
        });
        return n;
    }

    static void clickRow(RecyclerView r, int i) {
        // Measuring and laying out at a fixed 1080 by 1920 makes holders exist for the rows on
        // that first screen; rows beyond it may still have none.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        r.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView r, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = r.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so rows off screen are read
            // too, without touching the RecyclerView's own children.
            RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    static View withText(View v, String text) {
        // Depth-first in child order: returns the first TextView with exactly this text, or null
        // when none matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
