/*
 * Tests the agent's customer list screen: its first page of five customers, the "more filters"
 * popup with use and kind choices, two province-city-area pickers, a phone filter, the
 * new-customer chooser that opens a web page, paging at the list's end, thread cleanup after
 * finishing, and the back key on the details page. open logs in, goes through the fourth bottom
 * tab to the list, and waits for the first page. The popup, option and row helpers imported from
 * SecondHandTest drive the chooser popups and read row texts.
 */
package com.ralnoro.hzxpzfagent;

import static com.ralnoro.hzxpzfagent.SecondHandTest.choose;
import static com.ralnoro.hzxpzfagent.SecondHandTest.clickRow;
import static com.ralnoro.hzxpzfagent.SecondHandTest.options;
import static com.ralnoro.hzxpzfagent.SecondHandTest.popup;
import static com.ralnoro.hzxpzfagent.SecondHandTest.refreshes;
import static com.ralnoro.hzxpzfagent.SecondHandTest.rows;
import static com.ralnoro.hzxpzfagent.SecondHandTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment4_customerlist;
import com.ralnoro.hzxpzfagent.Ui.MyFragment4_customerlist_details;
import com.ralnoro.hzxpzfagent.Ui.Myfragment4_customerlist_newcustomer;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomerListTest extends AppTestBase {

    /**
     * Starts logged in as the agent, clicks bottom_bar child 3, then lay_customerlist inside
     * fl_container; next returns the screen that click started.
     */
    private static MyFragment4_customerlist open() {
        login(AGENT, PASSWORD);
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        main.findViewById(R.id.fl_container).findViewById(R.id.lay_customerlist).performClick();
        MyFragment4_customerlist screen = next(main, MyFragment4_customerlist.class);
        RecyclerView list = screen.findViewById(R.id.recy_customerlist);
        // A laid-out child is also awaited, because row texts can only be read from bound views.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
        return screen;
    }

    @Test
    public void listFilterByUseAndTypePageAndOpenDetails() {
        MyFragment4_customerlist screen = open();
        RecyclerView list = screen.findViewById(R.id.recy_customerlist);
        assertEquals(List.of("郑磊", "吴静", "周伟", "刘芳", "陈建国"), rows(list, R.id.txt_CustomerName));
        // The counter starts only now, so the scroll below must produce at least one refresh. The
        // count still being 5 afterwards means no extra rows came in.
        AtomicInteger shown = refreshes(list);
        list.scrollBy(0, 100000);
        waitFor(() -> shown.get() > 0);
        assertEquals(5, list.getAdapter().getItemCount());

        withText(screen.getWindow().getDecorView(), "更多筛选").performClick();
        View more = popup();
        // The use field offers three choices. Picking the second reveals the kind row, which was
        // checked as visible just below.
        assertEquals(List.of("住宅", "商铺", "写字楼"), options(more.findViewById(R.id.txt_customer_more_yt), 3));
        choose("商铺");
        assertEquals(View.VISIBLE, more.findViewById(R.id.lay_customer_lx).getVisibility());
        assertEquals(List.of("临街商铺", "商场商铺"), options(more.findViewById(R.id.txt_customer_more_lx), 2));
        choose("临街商铺");
        more.findViewById(R.id.btn_customer_more).performClick();
        // Applying use and kind together narrows the list to a single customer, whose city text is
        // also checked.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("吴静"), rows(list, R.id.txt_CustomerName));
        assertEquals(List.of("杭州市拱墅区"), rows(list, R.id.txt_City));

        // The holder is awaited before clicking, since the filtered result may not be laid out
        // yet.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MyFragment4_customerlist_details details = next(screen, MyFragment4_customerlist_details.class);
        // The details web page must load exactly this address, built from the row's id, customer
        // code and publisher.
        assertEquals("http://agent.example/dist/#/custent?cusid=4&Customerid=KH240504&Publisher=1",
                shadowOf((WebView) details.findViewById(R.id.web_myfragment1_details)).getLastLoadedUrl());
    }

    @Test
    public void twoAreasByProvinceCityAreaThenNoMatchUntilThePhoneIsCleared() {
        MyFragment4_customerlist screen = open();
        RecyclerView list = screen.findViewById(R.id.recy_customerlist);
        View moreButton = withText(screen.getWindow().getDecorView(), "更多筛选");
        moreButton.performClick();
        View more = popup();

        // txt_customer_more_qy2 is the second of the two area pickers. Its popup holds three
        // linked lists, and index 0 in each is the "no limit" entry, so index 1 picks the first
        // real province, city or area.
        more.findViewById(R.id.txt_customer_more_qy2).performClick();
        View area = popup();
        RecyclerView provinces = area.findViewById(R.id.recy_customer_more_province),
                cities = area.findViewById(R.id.recy_customer_more_city),
                areas = area.findViewById(R.id.recy_customer_more_area);
        waitFor(() -> provinces.getAdapter().getItemCount() == 4);
        assertEquals(List.of("不限", "浙江省", "江苏省", "广东省"), rows(provinces, R.id.txt_area));
        clickRow(provinces, 1);
        // Cities appear only after a province is clicked, and areas only after a city.
        assertEquals(List.of("不限", "杭州市", "宁波市"), rows(cities, R.id.txt_area));
        clickRow(cities, 1);
        assertEquals(List.of("不限", "西湖区", "滨江区", "余杭区", "拱墅区"), rows(areas, R.id.txt_area));
        clickRow(areas, 1);
        // The picker label joins the three chosen names with "-".
        assertEquals("浙江省-杭州市-西湖区", ((TextView) more.findViewById(R.id.txt_customer_more_qy2)).getText().toString());
        more.findViewById(R.id.btn_customer_more).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("周伟", "刘芳"), rows(list, R.id.txt_CustomerName));

        moreButton.performClick();
        // The first picker is then set to the third real area in the same city. Applying it must
        // shrink the two-row result to one.
        more.findViewById(R.id.txt_customer_more_qy1).performClick();
        area = popup();
        clickRow(area.findViewById(R.id.recy_customer_more_province), 1);
        clickRow(area.findViewById(R.id.recy_customer_more_city), 1);
        clickRow(area.findViewById(R.id.recy_customer_more_area), 3);
        more.findViewById(R.id.btn_customer_more).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("周伟"), rows(list, R.id.txt_CustomerName));

        moreButton.performClick();
        ((EditText) more.findViewById(R.id.edit_customer_more_dh)).setText("13912340001");
        more.findViewById(R.id.btn_customer_more).performClick();
        waitFor(() -> "暂无客户信息".equals(toast()));
        assertEquals(0, list.getAdapter().getItemCount());

        moreButton.performClick();
        ((EditText) more.findViewById(R.id.edit_customer_more_dh)).setText("");
        more.findViewById(R.id.btn_customer_more).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("周伟"), rows(list, R.id.txt_CustomerName));
    }

    @Test
    public void newCustomerOpensItsPageForTheChosenUseAndKind() {
        MyFragment4_customerlist screen = open();
        // The new-customer button offers three uses. Choosing the second opens a popup list with
        // two deal kinds.
        assertEquals(List.of("住宅", "商铺", "写字楼"), options(screen.findViewById(R.id.btn_newcustomer), 3));
        choose("商铺");
        assertEquals(List.of("买卖", "租赁"), rows((RecyclerView) popup(), R.id.txt_area));
        choose("租赁");
        Myfragment4_customerlist_newcustomer page = next(screen, Myfragment4_customerlist_newcustomer.class);
        // Choosing the second kind must load this exact address, carrying the chosen use's name
        // and its codes.
        assertEquals("http://agent.example/dist/#/newcustomer?name=商铺&BuildingType=2&type=2&uid=1",
                shadowOf((WebView) page.findViewById(R.id.web_myfragment1_details)).getLastLoadedUrl());
    }

    @Test
    public void theEndOfTheListAsksOnceForTheNextPageAndLeavesNoThreadBehind() {
        MyFragment4_customerlist screen = open();
        RecyclerView list = screen.findViewById(R.id.recy_customerlist);
        // The pause lets the first page's own refreshes pass before the counter starts.
        settle(500);
        AtomicInteger shown = refreshes(list);
        // Two reaches of the end, with a small scroll back between them, must cause exactly one
        // refresh, and the count stays at five.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        settle(1500);
        assertEquals(1, shown.get());
        assertEquals(5, list.getAdapter().getItemCount());
        // After the screen finishes, loopingIn must find nothing still running for this class.
        screen.finish();
        settle(100);
        assertEquals(List.of(), loopingIn(MyFragment4_customerlist.class));
    }

    @Test
    public void anAreaStaysChosenWhenItsPopupIsReopenedAtAnotherProvince() {
        MyFragment4_customerlist screen = open();
        RecyclerView list = screen.findViewById(R.id.recy_customerlist);
        View moreButton = withText(screen.getWindow().getDecorView(), "更多筛选");
        moreButton.performClick();
        View more = popup();
        more.findViewById(R.id.txt_customer_more_qy1).performClick();
        View area = popup();
        RecyclerView provinces = area.findViewById(R.id.recy_customer_more_province);
        waitFor(() -> provinces.getAdapter().getItemCount() == 4);
        clickRow(provinces, 1);
        clickRow(area.findViewById(R.id.recy_customer_more_city), 1);
        clickRow(area.findViewById(R.id.recy_customer_more_area), 3);
        // The picker is reopened and another province (index 2) is clicked, but no city or area is
        // chosen.
        more.findViewById(R.id.txt_customer_more_qy1).performClick();
        clickRow(popup().findViewById(R.id.recy_customer_more_province), 2);
        // The pause lets the province click finish before the filter is applied.
        settle(100);
        more.findViewById(R.id.btn_customer_more).performClick();
        // The label and the one-row result still reflect the area chosen first, so an unfinished
        // choice does not replace it.
        assertEquals("浙江省-杭州市-余杭区", ((TextView) more.findViewById(R.id.txt_customer_more_qy1)).getText().toString());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("周伟"), rows(list, R.id.txt_CustomerName));
    }

    @Test
    public void detailsCloseOnBackOnly() {
        // The details screen is started directly with the three extras it reads, without going
        // through the list.
        MyFragment4_customerlist_details details = start(MyFragment4_customerlist_details.class,
                new Intent().putExtra("id", "4").putExtra("Customerid", "KH240504").putExtra("Publisher", "1"));
        // A volume key must leave the page open; only the back key finishes it.
        details.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(details.isFinishing());
        details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(details.isFinishing());
    }
}
