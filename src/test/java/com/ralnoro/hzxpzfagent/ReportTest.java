/*
 * Drives the customer-report form and its two picker screens, the project list and the purchase
 * needs, through Robolectric against the test back end of AppTestBase. Small helpers type into
 * fields, read texts and find RecyclerView rows by adapter position. returnTo hands a picker's
 * result back to the form, so most tests follow the same path: form, then picker, then confirm,
 * then returnTo, then check the form. The assertions cover the validation toasts in the order the
 * form raises them, the comma-joined summaries the form shows, and the "select_id" string lists
 * the pickers return. Some tests stop the server or answer requests by hand, to check the error
 * paths and that answers change lists only on the main thread.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralnoro.hzxpzfagent.Base.BaseMethod;
import com.ralnoro.hzxpzfagent.Ui.MainActivity;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details_baobei;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details_baobei_properties;
import com.ralnoro.hzxpzfagent.Ui.MyFragment1_newroom_details_baobei_purchase;
import com.ralnoro.hzxpzfagent.Ui.Adapter.BaoBei_PropertiesAdapter;
import com.ralnoro.hzxpzfagent.Ui.Adapter.BaoBei_PurchaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


public class ReportTest extends AppTestBase {

    /**
     * Searches from the window's decor view, so an id anywhere in the activity's layout is found,
     * then reads it with the View overload of text.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * setText fires the field's text watchers just as typing does, which is why some checks here
     * raise a toast without any button being pressed.
     */
    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private static void type(Activity a, int id, String s) {
        type(a.getWindow().getDecorView(), id, s);
    }

    /**
     * Gives null when position i has no bound view holder, for example before layout or after its
     * data arrives. Callers inside waitFor treat null as "not shown yet" instead of failing.
     */
    private static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private static String title(RecyclerView list, int i) {
        // The empty string for a missing row lets wait conditions compare titles without a null
        // check.
        return row(list, i) == null ? "" : text(row(list, i), R.id.txt_baobei_title);
    }

    private static boolean ticked(RecyclerView list, int i) {
        // Reads the purchase-needs checkbox; projectTicked below reads the project-list checkbox.
        // Both give false for a row that is not bound.
        return row(list, i) != null && ((CheckBox) row(list, i).findViewById(R.id.check_purchase)).isChecked();
    }

    private static boolean projectTicked(RecyclerView list, int i) {
        return row(list, i) != null && ((CheckBox) row(list, i).findViewById(R.id.check_baobei_checked)).isChecked();
    }

    private static MyFragment1_newroom_details_baobei reportForm() {
        // Opens the form directly with project 1. The name carries a trailing comma because the
        // form shows each chosen name followed by a comma, as the details-page test asserts.
        return start(MyFragment1_newroom_details_baobei.class, new Intent().putExtra("Bid", 1).putExtra("Bname", "西溪云庐,"));
    }

    private static void pickVisitDate(Activity report) {
        report.findViewById(R.id.lay_baobei_appointment).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Three days ahead keeps the date in the future whatever day the test runs; Calendar.add
        // rolls over month ends, so 30 January plus 3 gives 2 February.
        c.add(Calendar.DAY_OF_MONTH, 3);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label leaving its placeholder prompt shows that the dialog's positive button was
        // handled.
        waitFor(() -> !text(report, R.id.txt_baobei_appointment).equals("请选择预约来访时间"));
    }

    /** Hands the finished screen's result back to the report form, as the system does. */
    private static void returnTo(MyFragment1_newroom_details_baobei report, Activity from) {
        // Robolectric matches the picker's own start intent to the request code the form used, so
        // the form's result handler sees this as the picker finishing.
        shadowOf(report).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Opens the project list from the report form and waits for page 1 with the form's project ticked. */
    private static MyFragment1_newroom_details_baobei_properties openProjects(MyFragment1_newroom_details_baobei report) {
        report.findViewById(R.id.lay_baobei_properties).performClick();
        MyFragment1_newroom_details_baobei_properties props = next(report, MyFragment1_newroom_details_baobei_properties.class);
        RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
        // Waits for a full first page of ten rows with the form's project at position 0 and
        // already ticked, so later clicks act on a loaded list with that project preselected.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && title(list, 0).equals("西溪云庐") && projectTicked(list, 0));
        return props;
    }

    private static MyFragment1_newroom_details_baobei_purchase openNeeds(MyFragment1_newroom_details_baobei report) {
        report.findViewById(R.id.lay_baobei_purchase).performClick();
        MyFragment1_newroom_details_baobei_purchase needs = next(report, MyFragment1_newroom_details_baobei_purchase.class);
        // The rows at positions 3, 4 and 4 being bound shows that each of the three option lists
        // has its answer; settle(300) then lets queued work run before the caller clicks.
        waitFor(() -> row(needs.findViewById(R.id.recy_baobei_purchase_area), 3) != null
                && row(needs.findViewById(R.id.recy_baobei_purchase_apartment), 4) != null
                && row(needs.findViewById(R.id.recy_baobei_purchase_type), 4) != null);
        settle(300);
        return needs;
    }

    @Test
    public void reportCustomerFromDetailsPage() {
        login(AGENT, PASSWORD);
        // The customer list checked at the end lives in this activity's bottom bar, so it is
        // started before the report.
        MainActivity main = start(MainActivity.class);
        MyFragment1_newroom_details details = start(MyFragment1_newroom_details.class,
                new Intent().putExtra("newroom_id", 1).putExtra("Title", "西溪云庐").putExtra("Remark", "").putExtra("pic", ""));
        BridgeWebView web = details.findViewById(R.id.web_myfragment1_details);
        ((BridgeWebView) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge"))
                .callHandler("netxReport", "{\"Bid\":1,\"Bname\":\"西溪云庐\"}", null);
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        MyFragment1_newroom_details_baobei report = next(details, MyFragment1_newroom_details_baobei.class);
        // The form appends a comma to the name it was given.
        assertEquals("西溪云庐,", text(report, R.id.txt_baobei_properites));

        type(report, R.id.edit_baobei_name, "张三");
        report.findViewById(R.id.readio_female).performClick();
        type(report, R.id.edit_baobei_phone, "13712345678");
        // Two clicks add two extra phone rows; the second is then removed, so only the first extra
        // number remains for the report.
        report.findViewById(R.id.img_baobei_plus).performClick();
        report.findViewById(R.id.img_baobei_plus).performClick();
        ListView phones = report.findViewById(R.id.list_baobei_phone);
        waitFor(() -> phones.getChildCount() == 2);
        type(phones.getChildAt(0), R.id.edit_baobei_item_phone, "13712345679");
        type(phones.getChildAt(1), R.id.edit_baobei_item_phone, "13712345680");
        phones.getChildAt(1).findViewById(R.id.img_baobei_reduce).performClick();
        waitFor(() -> phones.getChildCount() == 1);
        pickVisitDate(report);
        type(report, R.id.edit_baobei_remarks, "周末看房");
        report.findViewById(R.id.btn_baobei_apply).performClick();
        waitFor(() -> "报备成功".equals(toast()));

        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        waitFor(() -> main.findViewById(R.id.recy_kehu) != null && row(main.findViewById(R.id.recy_kehu), 0) != null);
        View row = row(main.findViewById(R.id.recy_kehu), 0);
        assertEquals("张三", text(row, R.id.txt_kehu_realname));
        // The main number and the remaining extra number are joined with a comma; the removed
        // row's number is absent.
        assertEquals("13712345678,13712345679", text(row, R.id.txt_kehu_mobile));
        assertEquals("西溪云庐", text(row, R.id.txt_kehu_projectName));
    }

    @Test
    public void reportFormChecksEachField() {
        MyFragment1_newroom_details_baobei report = reportForm();
        View apply = report.findViewById(R.id.btn_baobei_apply);
        // The checks fire in a fixed order: phone empty, phone length, phone prefix, extra phones,
        // visit date, then name; each step fixes one field to reach the next.
        apply.performClick();
        assertEquals("手机号码不能为空", toast());
        type(report, R.id.edit_baobei_phone, "1371234");
        apply.performClick();
        assertEquals("请输入正确的手机号码！", toast());
        type(report, R.id.edit_baobei_phone, "23712345678");
        // No click here: the toast comes from the phone field's own check as its text changes, for
        // a number not starting with 1.
        assertEquals("请输入正确的手机号码", toast());
        type(report, R.id.edit_baobei_phone, "13712345678");
        report.findViewById(R.id.img_baobei_plus).performClick();
        ListView phones = report.findViewById(R.id.list_baobei_phone);
        waitFor(() -> phones.getChildCount() == 1);
        // An added but empty extra phone row counts as a missing number.
        apply.performClick();
        assertEquals("手机号码不能为空", toast());
        type(phones.getChildAt(0), R.id.edit_baobei_item_phone, "1371234567");
        apply.performClick();
        assertEquals("请输入正确的手机号码！", toast());
        type(phones.getChildAt(0), R.id.edit_baobei_item_phone, "13712345679");
        apply.performClick();
        assertEquals("请选择预约来访时间！", toast());
        pickVisitDate(report);
        apply.performClick();
        // With phones and date valid, the name is the last field checked.
        assertEquals("请输入姓名！", toast());
    }

    @Test
    public void chooseFurtherProjects() {
        MyFragment1_newroom_details_baobei report = reportForm();
        MyFragment1_newroom_details_baobei_properties props = openProjects(report);
        RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
        // Page 1 shows prices with a per-square-metre unit.
        assertEquals("30000元/m²", text(row(list, 0), R.id.txt_baobei_price));

        AtomicBoolean paged = new AtomicBoolean();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Records that the next page inserted three rows at position 10, so the list grows
                // to 13 and its last index is 12.
                paged.set(start == 10 && count == 3);
            }
        });
        // Scrolling the outer scroll view far past its end is what asks for the next page.
        props.findViewById(R.id.scrollView_baobei_hd).scrollTo(0, 100000);
        waitFor(() -> paged.get() && title(list, 12).equals("吉隆坡双子城") && !list.hasPendingAdapterUpdates());
        // A project without a price shows the placeholder text.
        assertEquals("暂无价格", text(row(list, 12), R.id.txt_baobei_price));

        type(props, R.id.edit_baobei_search, "江");
        waitFor(() -> list.getAdapter().getItemCount() == 2 && title(list, 0).equals("钱塘江悦府") && title(list, 1).equals("滨江创智大厦"));
        // Ticks the first search result; the project from the form stays chosen, so the summary
        // lists both names, each followed by a comma.
        row(list, 0).performClick();
        props.findViewById(R.id.btn_baobei_qued).performClick();
        returnTo(report, props);
        waitFor(() -> text(report, R.id.txt_baobei_properites).equals("西溪云庐,钱塘江悦府,"));
    }

    @Test
    public void searchKeepsEarlierTicks() {
        MyFragment1_newroom_details_baobei_properties props = openProjects(reportForm());
        RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
        row(list, 3).performClick();
        // On page 1 the project id is the position plus one, so rows 3 and 5 are projects 4 and 6,
        // as the returned ids show.
        row(list, 5).performClick();

        type(props, R.id.edit_baobei_search, "公寓");
        waitFor(() -> list.getAdapter().getItemCount() == 2 && title(list, 0).equals("未来科技城公寓") && title(list, 1).equals("南山科技公寓"));
        settle(300);
        // Projects found by the search start unticked.
        assertFalse(projectTicked(list, 0) || projectTicked(list, 1));
        type(props, R.id.edit_baobei_search, "");
        // Clearing the search brings back page 1 with the ticks made before the search still set.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && projectTicked(list, 0) && projectTicked(list, 3) && projectTicked(list, 5));
        props.findViewById(R.id.btn_baobei_qued).performClick();
        // One JSON fragment per ticked project, in list order.
        assertEquals(Arrays.asList("{\"ProjectID\":1}", "{\"ProjectID\":4}", "{\"ProjectID\":6}"),
                shadowOf(props).getResultIntent().getStringArrayListExtra("select_id"));
    }

    @Test
    public void choosePurchaseNeeds() {
        login(AGENT, PASSWORD);
        start(MainActivity.class);
        MyFragment1_newroom_details_baobei report = reportForm();
        // Confirming with nothing chosen leaves the prompt in place.
        MyFragment1_newroom_details_baobei_purchase empty = openNeeds(report);
        empty.findViewById(R.id.btn_baobei_purchase_qd).performClick();
        returnTo(report, empty);
        waitFor(() -> text(report, R.id.txt_baobei_purchase).equals("请选择购房需求"));
        MyFragment1_newroom_details_baobei_purchase needs = openNeeds(report);
        // The reopened screen keeps the maximum price empty after the earlier empty confirm.
        assertEquals("", text(needs, R.id.edit_baobei_purchase_max));
        type(needs, R.id.edit_baobei_purchase_min, "200");
        type(needs, R.id.edit_baobei_purchase_max, "300");
        type(needs, R.id.edit_baobei_area_max, "120");
        row(needs.findViewById(R.id.recy_baobei_purchase_area), 1).performClick();
        row(needs.findViewById(R.id.recy_baobei_purchase_apartment), 2).performClick();
        row(needs.findViewById(R.id.recy_baobei_purchase_type), 0).performClick();
        needs.findViewById(R.id.btn_baobei_purchase_qd).performClick();
        returnTo(report, needs);
        // Summary format: price range in 万, area range in 平方, then each ticked option name, every
        // part followed by a comma; the missing minimum area appears as 0.
        waitFor(() -> text(report, R.id.txt_baobei_purchase_text).equals("200万-300万,0平方-120平方,滨江区,三室,住宅,"));
        assertEquals(View.VISIBLE, report.findViewById(R.id.lay_baobei_purchase_text).getVisibility());
        // The prompt is cleared once the summary line is visible.
        assertEquals("", text(report, R.id.txt_baobei_purchase));

        type(report, R.id.edit_baobei_name, "李四");
        type(report, R.id.edit_baobei_phone, "13712345670");
        pickVisitDate(report);
        report.findViewById(R.id.btn_baobei_apply).performClick();
        waitFor(() -> "报备成功".equals(toast()));
    }

    @Test
    public void purchaseNeedsSummaryAndIdsFromTicks() {
        MyFragment1_newroom_details_baobei report = reportForm();
        MyFragment1_newroom_details_baobei_purchase needs = openNeeds(report);
        type(needs, R.id.edit_baobei_purchase_max, "300");
        type(needs, R.id.edit_baobei_area_min, "90");
        row(needs.findViewById(R.id.recy_baobei_purchase_area), 0).performClick();
        row(needs.findViewById(R.id.recy_baobei_purchase_area), 1).performClick();
        needs.findViewById(R.id.btn_baobei_purchase_qd).performClick();
        // Positions in select_id: minimum price, maximum price, minimum area, maximum area, the
        // area ids as a JSON array, then the apartment and type lists. An empty minimum becomes
        // "0" and an empty maximum becomes "不限"; ticked areas 0 and 1 give values 1011 and 1012.
        assertEquals(Arrays.asList("0", "300", "90", "不限", "[{\"value\":1011}, {\"value\":1012}]", "", ""),
                shadowOf(needs).getResultIntent().getStringArrayListExtra("select_id"));
        returnTo(report, needs);
        waitFor(() -> text(report, R.id.txt_baobei_purchase_text).equals("0万-300万,90平方-不限平方,西湖区,滨江区,"));

        MyFragment1_newroom_details_baobei_purchase again = openNeeds(report);
        RecyclerView areas = again.findViewById(R.id.recy_baobei_purchase_area);
        // Reopening restores the fields as typed, so the empty minimum price comes back empty, not
        // as the "0" that was sent.
        assertEquals(Arrays.asList("", "300", "90", ""), Arrays.asList(text(again, R.id.edit_baobei_purchase_min),
                text(again, R.id.edit_baobei_purchase_max), text(again, R.id.edit_baobei_area_min), text(again, R.id.edit_baobei_area_max)));
        waitFor(() -> ticked(areas, 0) && ticked(areas, 1));
        assertFalse(ticked(areas, 2));
        type(again, R.id.edit_baobei_purchase_max, "");
        type(again, R.id.edit_baobei_area_min, "");
        row(areas, 0).performClick();
        row(areas, 1).performClick();
        again.findViewById(R.id.btn_baobei_purchase_qd).performClick();
        // With every field cleared and both areas unticked, all bounds take their defaults and the
        // three lists are empty. The form then hides the summary and shows the prompt again.
        assertEquals(Arrays.asList("0", "不限", "0", "不限", "", "", ""),
                shadowOf(again).getResultIntent().getStringArrayListExtra("select_id"));
        returnTo(report, again);
        waitFor(() -> text(report, R.id.txt_baobei_purchase).equals("请选择购房需求"));
        assertEquals(View.GONE, report.findViewById(R.id.lay_baobei_purchase_text).getVisibility());
    }

    @Test
    public void stringIdReadsTheIdFragments() {
        // These are the shapes that a comma split of an array like "[{\"value\":1011},
        // {\"value\":1012}]" gives: a leading bracket on the first piece, a leading space and a
        // trailing bracket on the last.
        List<String> shapes = Arrays.asList("{\"ProjectID\":12}", "[{\"value\":3}", " {\"value\":5}]");
        assertEquals(Arrays.asList(12, 3, 5), Arrays.asList(BaseMethod.String_ID(shapes.get(0)),
                BaseMethod.String_ID(shapes.get(1)), BaseMethod.String_ID(shapes.get(2))));
    }

    @Test
    public void removingAPhoneRowRemovesItsNumber() {
        MyFragment1_newroom_details_baobei report = reportForm();
        ListView phones = report.findViewById(R.id.list_baobei_phone);
        report.findViewById(R.id.img_baobei_plus).performClick();
        report.findViewById(R.id.img_baobei_plus).performClick();
        waitFor(() -> phones.getChildCount() == 2);
        type(phones.getChildAt(0), R.id.edit_baobei_item_phone, "13712345679");
        type(phones.getChildAt(1), R.id.edit_baobei_item_phone, "13712345680");
        // Removes the first extra row; the second row's number must move up rather than the last
        // row being dropped.
        phones.getChildAt(0).findViewById(R.id.img_baobei_reduce).performClick();
        waitFor(() -> phones.getChildCount() == 1);
        assertEquals("13712345680", text(phones.getChildAt(0), R.id.edit_baobei_item_phone));
        report.findViewById(R.id.img_baobei_plus).performClick();
        waitFor(() -> phones.getChildCount() == 2);
        // A newly added row starts empty and does not reuse the removed number.
        assertEquals("", text(phones.getChildAt(1), R.id.edit_baobei_item_phone));
    }

    @Test
    public void reportThatCannotBeSentSaysSo() {
        MyFragment1_newroom_details_baobei report = reportForm();
        type(report, R.id.edit_baobei_name, "张三");
        type(report, R.id.edit_baobei_phone, "13712345678");
        pickVisitDate(report);
        // With the server stopped, the send fails and the form shows a network-error toast.
        server.stop();
        report.findViewById(R.id.btn_baobei_apply).performClick();
        waitFor(() -> "网络错误".equals(toast()));
    }

    @Test
    public void projectBoxesActOnTheirOwnRowAndLeaveNoThread() {
        MyFragment1_newroom_details_baobei_properties props = openProjects(reportForm());
        // loopingIn must report nothing for the project adapter class once the list is shown.
        assertEquals(List.of(), loopingIn(BaoBei_PropertiesAdapter.class));
        RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
        row(list, 3).findViewById(R.id.check_baobei_checked).performClick();
        // Ticking row 3's box and then clicking row 0's box, which was preselected, leaves only
        // project 4. Each box therefore changes only its own row.
        row(list, 0).findViewById(R.id.check_baobei_checked).performClick();
        props.findViewById(R.id.btn_baobei_qued).performClick();
        assertEquals(List.of("{\"ProjectID\":4}"), shadowOf(props).getResultIntent().getStringArrayListExtra("select_id"));
    }

    @Test
    public void quickTypingShowsOnlyTheLastSearch() {
        MyFragment1_newroom_details_baobei_properties props = openProjects(reportForm());
        RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
        type(props, R.id.edit_baobei_search, "江");
        type(props, R.id.edit_baobei_search, "公寓");
        // The second search replaces the first.
        waitFor(() -> title(list, 0).equals("未来科技城公寓") && title(list, 1).equals("南山科技公寓"));
        settle(500);
        // After settling, the count is still 2, so a late answer to the first search did not
        // overwrite the list.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void projectSearchOnAFailingServerShowsNoRows() {
        MyFragment1_newroom_details_baobei_properties props = openProjects(reportForm());
        RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
        // From here on, every request gets HTTP status 500.
        server.failAll(500);
        type(props, R.id.edit_baobei_search, "江");
        settle(500);
        assertEquals(0, list.getAdapter().getItemCount());
        // The failed search empties the list rather than keeping page 1.
        assertEquals(null, row(list, 0));
    }

    @Test
    public void wholeNumberPriceIsShown() throws IOException {
        MyFragment1_newroom_details_baobei report = reportForm();
        // Requests made inside this block are answered by hand: take receives one request and
        // reply sends the given JSON body.
        try (ServerSocket back = ownBackEnd()) {
            report.findViewById(R.id.lay_baobei_properties).performClick();
            MyFragment1_newroom_details_baobei_properties props = next(report, MyFragment1_newroom_details_baobei_properties.class);
            reply(take(back), "{\"rows\":[{\"id\":1,\"Title\":\"西溪云庐\",\"Telphone\":\"0571-88000001\",\"price\":\"30000\"}]}");
            RecyclerView list = props.findViewById(R.id.recy_baobei_properties);
            waitFor(() -> title(list, 0).equals("西溪云庐"));
            // A price sent as the string "30000" is shown with the same unit as on the default
            // page.
            assertEquals("30000元/m²", text(row(list, 0), R.id.txt_baobei_price));
        }
    }

    @Test
    public void purchaseListsChangeOnlyOnTheMainThread() throws Exception {
        MyFragment1_newroom_details_baobei report = reportForm();
        try (ServerSocket back = ownBackEnd()) {
            report.findViewById(R.id.lay_baobei_purchase).performClick();
            MyFragment1_newroom_details_baobei_purchase needs = next(report, MyFragment1_newroom_details_baobei_purchase.class);
            List<RecyclerView> lists = List.of(needs.findViewById(R.id.recy_baobei_purchase_area),
                    needs.findViewById(R.id.recy_baobei_purchase_apartment), needs.findViewById(R.id.recy_baobei_purchase_type));
            // One request and one answer per list, each answer holding one row, so after answer n
            // the three lists hold n+1 rows between them.
            for (int n = 0; n < 3; n++) {
                reply(take(back), "{\"parma\":[{\"id\":1011,\"title\":\"西湖区\",\"Name\":\"西湖区\"}]}");
                long end = System.currentTimeMillis() + 10000;
                // Waits up to ten seconds until the main looper has queued work, which shows the
                // answer was posted from the network thread.
                while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                // the answer is handed to the main thread; until it runs, the lists are as they were
                assertEquals(n, lists.stream().mapToInt(l -> l.getAdapter().getItemCount()).sum());
                // Running the queued work applies the answer: the sum goes from n to n+1.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(n + 1, lists.stream().mapToInt(l -> l.getAdapter().getItemCount()).sum());
            }
        }
    }

    @Test
    public void purchaseBoxesActOnTheirOwnRowAndLeaveNoThread() {
        MyFragment1_newroom_details_baobei report = reportForm();
        MyFragment1_newroom_details_baobei_purchase needs = openNeeds(report);
        assertEquals(List.of(), loopingIn(BaoBei_PurchaseAdapter.class));
        RecyclerView areas = needs.findViewById(R.id.recy_baobei_purchase_area);
        row(areas, 0).findViewById(R.id.check_purchase).performClick();
        row(areas, 1).findViewById(R.id.check_purchase).performClick();
        // Ticking rows 0 and 1 and then unticking 0 leaves only area 1012 at index 4.
        row(areas, 0).findViewById(R.id.check_purchase).performClick();
        needs.findViewById(R.id.btn_baobei_purchase_qd).performClick();
        assertEquals("[{\"value\":1012}]", shadowOf(needs).getResultIntent().getStringArrayListExtra("select_id").get(4));
        returnTo(report, needs);
        MyFragment1_newroom_details_baobei_purchase again = openNeeds(report);
        // The reopened screen restores the tick on row 1; confirming without changes returns the
        // same array.
        waitFor(() -> ticked(again.findViewById(R.id.recy_baobei_purchase_area), 1));
        again.findViewById(R.id.btn_baobei_purchase_qd).performClick();
        assertEquals("[{\"value\":1012}]", shadowOf(again).getResultIntent().getStringArrayListExtra("select_id").get(4));
    }
}
