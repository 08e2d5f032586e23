/*
 * Exercises the on-site user's audit screen under Robolectric: row contents, the detail dialog,
 * copying a record to the clipboard, valid and invalid decisions, a decision made from a second,
 * stale copy of the screen, search, tab filtering, paging, and the toast shown when the server
 * fails. The helpers reach rows by scrolling the RecyclerView to an adapter position. They open
 * the audit tab from the second bottom bar and click through the audit dialog and its reason list.
 * Loading is asynchronous, so each step waits on a toast, an item count or a bound row before
 * asserting.
 */
package com.ralnoro.hzxpzfagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import com.ralnoro.hzxpzfagent.Ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AuditTest extends AppTestBase {

    /** The row at i, scrolled into view as a user does. */
    private static View row(RecyclerView list, int i) {
        // The lambda re-runs at, scroll and lookup included, so a row that is not loaded yet, or
        // not yet laid out, reads as null until it is.
        waitFor(() -> at(list, i) != null);
        return at(list, i);
    }

    private static View at(RecyclerView list, int i) {
        // Positions past the loaded count give null instead of scrolling out of range. With four
        // items, i = 4 yields null.
        if (i >= list.getAdapter().getItemCount()) {
            return null;
        }
        list.scrollToPosition(i);
        // The holder can still be null until a layout pass places the row that was just scrolled
        // to, so an existing position may also give null.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /** Opens 审核 on the 驻场 user's second bar and waits for the four seeded 报备 rows. */
    private static RecyclerView openAudits() {
        MainActivity main = start(MainActivity.class);
        // The third child of bottom_bar2 (index 2) is clicked only after that bar has become
        // visible.
        waitFor(() -> main.findViewById(R.id.bottom_bar2).getVisibility() == View.VISIBLE);
        ((ViewGroup) main.findViewById(R.id.bottom_bar2)).getChildAt(2).performClick();
        // Waiting on index 3 means all four seeded rows are present before the list is handed
        // back.
        waitFor(() -> main.findViewById(R.id.recy_shenhe) != null && at(main.findViewById(R.id.recy_shenhe), 3) != null);
        return main.findViewById(R.id.recy_shenhe);
    }

    /**
     * button is a view id inside the audit dialog, such as btn_youxiao or btn_wuxiao; the newest
     * dialog is the one opened by this row's audit button.
     */
    private static void decide(RecyclerView list, int i, int button) {
        row(list, i).findViewById(R.id.btn_shenhe).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * reason is a position in the dialog's reason list. Choosing btn_wuxiao opens a further
     * dialog, so the latest dialog is read again after decide.
     */
    private static void markInvalid(RecyclerView list, int i, int reason) {
        decide(list, i, R.id.btn_wuxiao);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView reasons = dialog.findViewById(R.id.recy_shenhe_wuxiao);
        row(reasons, reason).performClick();
        dialog.findViewById(R.id.btn_wuxiao_qued).performClick();
    }

    private static void search(RecyclerView list, String words) {
        // The field and button come from the list's own root view, so the search runs on whichever
        // screen copy owns that list, including the stale one.
        View screen = list.getRootView();
        ((EditText) screen.findViewById(R.id.edit_shenhe_text)).setText(words);
        screen.findViewById(R.id.btn_shenhe_search).performClick();
    }

    @Test
    public void auditReportedCustomer() {
        login(ONSITE, PASSWORD);
        RecyclerView list = openAudits();
        // Row 0 is already judged invalid, while row 3 is the undecided record used below.
        assertEquals("无效", text(row(list, 0), R.id.txt_type));
        View reported = row(list, 3);
        assertEquals("项目名称:西溪云庐", text(reported, R.id.txt_projectname));
        assertEquals("客户姓名:陈立新先生", text(reported, R.id.txt_RealName));
        assertEquals("报备经纪人:王立", text(reported, R.id.txt_Name));
        reported.findViewById(R.id.txt_Detail).performClick();
        assertEquals("客户意向强，周末到访", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        reported.findViewById(R.id.btn_fuzhi).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first three copied lines (project, name, phone) are checked, as a prefix.
        assertTrue(clip.getText().toString().startsWith("项目名称:西溪云庐\n客户姓名:陈立新先生\n客户号码:13700000011\n"));

        // A second MainActivity is started. Its list still shows row 3 as undecided after the
        // decision made through the first list.
        RecyclerView stale = openAudits();
        decide(list, 3, R.id.btn_youxiao);
        waitFor(() -> "审核成功".equals(toast()));
        // After a valid decision the held row view changes in place: its audit button is hidden
        // and its type reads valid, both in that view and in the list's rows.
        assertEquals(View.GONE, reported.findViewById(R.id.btn_shenhe).getVisibility());
        assertEquals("有效", text(reported, R.id.txt_type));
        assertEquals("有效", SecondHandTest.rows(list, R.id.txt_type).get(3));

        // Judging the same record again from the stale screen must be refused with the
        // already-audited toast, and the stale row keeps its audit button.
        markInvalid(stale, 3, 0);
        waitFor(() -> "审核失败,该记录已审核或已过期".equals(toast()));
        assertEquals(View.VISIBLE, row(stale, 3).findViewById(R.id.btn_shenhe).getVisibility());
        search(stale, "陈立新");
        // Searching the name on the stale screen gives two records, and the second shows the new
        // valid state, so search reloads from the server.
        waitFor(() -> stale.getAdapter().getItemCount() == 2 && at(stale, 1) != null && text(at(stale, 1), R.id.txt_type).equals("有效"));

        ((TabHost) list.getRootView().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // Clicking tab index 1 on the first screen must replace row 0 with another customer.
        waitFor(() -> at(list, 0) != null && text(at(list, 0), R.id.txt_RealName).equals("客户姓名:刘晓梅女士"));
    }

    @Test
    public void markInvalidWithReason() throws Exception {
        login(ONSITE, PASSWORD);
        RecyclerView list = openAudits();
        assertEquals("客户姓名:郑浩先生", text(row(list, 1), R.id.txt_RealName));
        // Reason index 1 is the second reason row in the invalid dialog.
        markInvalid(list, 1, 1);
        waitFor(() -> "审核成功".equals(toast()));
        assertEquals("无效", text(row(list, 1), R.id.txt_type));
        assertEquals("无效", SecondHandTest.rows(list, R.id.txt_type).get(1));

        // The record is read back straight from the server with the app's session cookie, to check
        // what was stored rather than what the row shows.
        Request audits = new Request.Builder().url("http://server.example/ashx/customer.ashx?t=20").addHeader("Cookie", MainActivity.cookies)
                .post(new FormBody.Builder().add("keyword", "郑浩").build()).build();
        JSONObject record = new JSONObject(new OkHttpClient().newCall(audits).execute().body().string()).getJSONArray("parma").getJSONObject(0);
        // The test expects the server to store type 3 and the reason text picked at index 1.
        assertEquals(3, record.getInt("type"));
        assertEquals("号码无效", record.getString("FailureName"));
    }

    @Test
    public void auditsPageOnceShowOnlyTheChosenTabAndSayWhenADecisionFails() throws Exception {
        login(AGENT, PASSWORD);
        String cookie = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).getString("cookies", "");
        // Each report goes to six projects, so two customers add 12 records; with the four seeded
        // ones the full list is 16.
        for (String[] customer : new String[][] {{"方舟", "13711112222"}, {"林川", "13711113333"}}) {
            Request report = new Request.Builder().url("http://app.example/ashx/customer.ashx?t=15").addHeader("Cookie", cookie)
                    .post(new FormBody.Builder().add("RealName", customer[0]).add("sex", "1").add("time", "2024-07-01")
                            .add("mobilelist", "[{\"Telphone\":\"" + customer[1] + "\"}]")
                            .add("plist", "[{\"ProjectID\":1},{\"ProjectID\":2},{\"ProjectID\":3},{\"ProjectID\":4},{\"ProjectID\":5},{\"ProjectID\":6}]")
                            .build()).build();
            new OkHttpClient().newCall(report).execute().close();
        }
        login(ONSITE, PASSWORD);
        RecyclerView list = openAudits();
        // End, back a little, end again makes two reaches of the end. The count must stop at 16,
        // so the next page is requested once and not appended twice.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() >= 16);
        // The wait accepts 16 or more, and the pause lets any duplicate page arrive before the
        // exact count is asserted.
        settle(1000);
        assertEquals(16, list.getAdapter().getItemCount());

        TabHost tabs = list.getRootView().findViewById(android.R.id.tabhost);
        // Switching tabs away and back must reload only the first page: 10 rows, with no rows left
        // over from the earlier 16.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        settle(1000);
        assertEquals(10, list.getAdapter().getItemCount());

        // Every request now answers 500, and the decision must show the network-error toast.
        server.failAll(500);
        decide(list, 0, R.id.btn_youxiao);
        waitFor(() -> "网络错误，请稍后再试".equals(toast()));
        // Clearing toasts keeps the next wait from matching the toast shown above.
        ShadowToast.reset();
        // With the server stopped, a connection failure must give the same toast as an HTTP error.
        server.stop();
        markInvalid(list, 1, 0);
        waitFor(() -> "网络错误，请稍后再试".equals(toast()));
    }
}
