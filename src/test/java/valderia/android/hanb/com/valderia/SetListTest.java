/*
 * Exercises the exam set list screen against a test server it seeds and inspects over plain HTTP
 * GETs. `addSet` and `server` write and read the server's sets; `openList`, `waitForRows` and
 * `refresh` wait out the list's background loads, and `row` builds adapter views to click the
 * buttons inside rows. The server already holds one set before a test adds any (year 2024, number
 * 12, running mode, id 1, going by the assertions), so counts below are one more than the sets a
 * test adds. Tests cover paging on scroll, refresh, keyword search, add and modify forms, delete,
 * the score link and row rendering by mode.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.model.ExamItem;

/** The exam sets list, its search, add / modify, delete and score buttons. */
@RunWith(RobolectricTestRunner.class)
public class SetListTest extends AppTest {

    /** A GET to the stand-in server (set-up and checks of what it stored). */
    static String server(String url) throws Exception {
        // Only the response body is read, as UTF-8; an error status surfaces as an IOException
        // from getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void addSet(String year, String num, String mode) throws Exception {
        // The m=i request inserts a set with 10 questions and a 4:00 limit; only year, number and
        // mode vary.
        server("http://exam-server.example/app/feed_exam_set.php?m=i&set_year=" + year + "&set_num=" + num
                + "&set_q_num=10&set_min=4&set_sec=0&set_mode=" + mode);
    }

    /** What an exam login leaves in the application: the member's and the running set's data. */
    static void loggedIn(String mbNo, String setId) {
        // Only mb_no and set_id are filled, the keys the list screen reads from the application in
        // these tests.
        HashMap<String, String> member = new HashMap<>(), exam = new HashMap<>();
        member.put("mb_no", mbNo);
        exam.put("set_id", setId);
        MyApplication.getInstance().setMemberInfo(member);
        MyApplication.getInstance().setSettings(exam);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private SetListActivity list;
    private ListView listView;

    private void openList() {
        list = start(SetListActivity.class, new Intent());
        listView = list.findViewById(R.id.listView);
        // -1 accepts any row count, so this only waits for the first load to end.
        waitForRows(-1);
    }

    /** Waits until the list shows n rows (n < 0: any answer) and the refresh spinner stopped. */
    private void waitForRows(int n) {
        // Both conditions are needed: the row count can already match while a refresh is still
        // running.
        waitUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout))
                .isRefreshing() && (n < 0 || listView.getAdapter().getCount() == n));
    }

    private ExamItem item(int i) {
        return (ExamItem) listView.getAdapter().getItem(i);
    }

    private View row(int i) {
        // A null convertView makes the adapter inflate a fresh row with its listeners, so row
        // buttons can be clicked without a layout of the list itself.
        return listView.getAdapter().getView(i, null, listView);
    }

    /** A layout pass that moves the list (its size unchanged), as the screen may get before the server answers. */
    static void layOut(View v) {
        // Top and bottom both move by one pixel, so the height stays the same while a new layout
        // pass still runs.
        v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
    }

    private void refresh(int rows) {
        // Calls the swipe callback directly, as a pull-to-refresh gesture would.
        list.onRefresh();
        layOut(listView);
        waitForRows(rows);
    }

    @Test
    public void listPagesOnScrollAndRefreshes() throws Exception {
        // Years 2031 to 2051 with numbers 1 to 21, plus the existing set, make 22 sets; the first
        // page shows 20 of them.
        for (int i = 1; i <= 21; i++) addSet("20" + (30 + i), String.valueOf(i), "0");
        openList();
        assertEquals(20, listView.getAdapter().getCount());
        // The expected first row is the last set added, year 2051.
        assertEquals("2051", item(0).getSetYear());
        assertEquals(View.GONE, list.findViewById(R.id.txt_list_con).getVisibility());

        AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
        // First visible 15 plus 5 visible equals the 20 loaded, so the end is reached; the idle
        // state change that follows is what triggers the next page.
        scroll.onScroll(listView, 15, 5, 20);
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(22);
        // The 22nd row is the existing set, the oldest one.
        assertEquals("2024", item(21).getSetYear());
        assertEquals("12", item(21).getSetNum());

        addSet("2099", "1", "1");
        // With the 2099 set there are 23 sets; a refresh brings the list back to one page of 20.
        refresh(20);
        assertEquals("2099", item(0).getSetYear());
        // the refresh starts the paging window again: the next page is the second one
        scroll.onScroll(listView, 15, 5, 20);
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(23);
        assertEquals("2024", item(22).getSetYear());
    }

    @Test
    public void searchReloadsWithTheKeyword() throws Exception {
        addSet("2023", "7", "0");
        openList();
        // The added 2023 set plus the existing one.
        assertEquals(2, listView.getAdapter().getCount());
        click(list, R.id.btn_search);
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        PopSearchActivity pop = start(PopSearchActivity.class, asked);

        click(pop, R.id.ok_btn_id);
        // An empty keyword only shows a toast and keeps the popup open.
        assertEquals("검색어를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isFinishing());

        type(pop, R.id.et_search, "2024");
        click(pop, R.id.ok_btn_id);
        assertTrue(pop.isFinishing());
        // The popup answers with result code 100 and the keyword in the "stx" extra.
        assertEquals(100, shadowOf(pop).getResultCode());
        assertEquals("2024", shadowOf(pop).getResultIntent().getStringExtra("stx"));
        // Hands the popup's result to the list as its activity result, reusing the request intent
        // the list started with.
        shadowOf(list).receiveResult(asked, 100, shadowOf(pop).getResultIntent());
        layOut(listView);
        waitForRows(1);
        // Only the existing set matches the keyword 2024.
        assertEquals("12", item(0).getSetNum());
        assertEquals(View.GONE, list.findViewById(R.id.txt_list_con).getVisibility());

        // nothing matches: the notice shows
        Intent none = new Intent().putExtra("stx", "1999");
        // A result with any keyword reloads the list; 1999 matches nothing, so the list empties
        // and the empty notice shows.
        shadowOf(list).receiveResult(asked, 100, none);
        waitForRows(0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_list_con).getVisibility());
    }

    @Test
    public void searchedListPagesWithTheKeyword() throws Exception {
        // 21 sets of 2031 plus one of 2032 and the existing set: only the 21 should match the
        // search.
        for (int i = 1; i <= 21; i++) addSet("2031", String.valueOf(i), "0");
        addSet("2032", "1", "0");
        openList();
        click(list, R.id.btn_search);
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(asked, 100, new Intent().putExtra("stx", "2031"));
        waitForRows(20);

        AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
        scroll.onScroll(listView, 15, 5, 20);
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings exactly one more row, all still of 2031, so paging keeps the
        // keyword.
        waitForRows(21);
        for (int i = 0; i < 21; i++) assertEquals("2031", item(i).getSetYear());
    }

    @Test
    public void addAndModifyASet() {
        openList();
        click(list, R.id.btn_add);
        // The add button starts SetPopActivity without asking for a result; the test builds it
        // from the recorded intent.
        SetPopActivity add = start(SetPopActivity.class, shadowOf(list).getNextStartedActivity());
        type(add, R.id.et_set_year, "2025");
        type(add, R.id.et_set_num, "3");
        type(add, R.id.et_set_q_num, "20");
        type(add, R.id.et_set_min, "5");
        type(add, R.id.et_set_sec, "30");
        click(add, R.id.ok_btn_id);
        waitUntil(add::isFinishing);
        // The new set and the existing one; the new set is expected first.
        refresh(2);
        assertEquals("2025", item(0).getSetYear());
        // A set added through the form gets mode 0.
        assertEquals(0, item(0).getSetMode());

        row(0).findViewById(R.id.m_btn).performClick();
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        // The new set got id 2, after the existing set's id 1.
        assertEquals(2, asked.getIntExtra("set_id", 0));
        SetListContentActivity edit = start(SetListContentActivity.class, asked);
        // The form loads the set from the server in the background, so the test waits until the
        // year arrives.
        waitUntil(() -> text(edit, R.id.et_set_year).equals("2025"));
        assertEquals("3", text(edit, R.id.et_set_num));
        assertEquals("20", text(edit, R.id.et_set_q_num));
        assertEquals("5", text(edit, R.id.et_set_min));
        assertEquals("30", text(edit, R.id.et_set_sec));
        type(edit, R.id.et_set_num, "4");
        ((Spinner) edit.findViewById(R.id.sp_set_mode)).setSelection(1);
        click(edit, R.id.ok_btn_id);
        waitUntil(edit::isFinishing);
        refresh(2);
        assertEquals("4", item(0).getSetNum());
        assertEquals(1, item(0).getSetMode());
    }

    @Test
    public void deleteASetAndOpenItsScores() throws Exception {
        // The score link is built from the member number stored here.
        loggedIn("1", "1");
        addSet("2025", "3", "0");
        openList();
        row(0).findViewById(R.id.score_btn).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebBasicActivity.class.getName(), web.getComponent().getClassName());
        // The link carries mb_no from the login and the row's own set_id 2, with m and t_id left
        // empty.
        assertEquals("http://app-server.example/app/score.php?m=&mb_no=1&set_id=2&t_id=", web.getStringExtra("go_url"));

        row(0).findViewById(R.id.d_btn).performClick();
        // Deleting asks for confirmation first; only the positive button sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the existing 2024 set remains after the list reloads.
        waitForRows(1);
        assertEquals("2024", item(0).getSetYear());
        // A fresh load still shows one row, so the delete was stored on the server and not only
        // removed from the adapter.
        refresh(1);
    }

    /** Row rendering by set_mode, and the set form's own checks. */
    @Test
    public void rowModeAndFormRules() throws Exception {
        addSet("2025", "3", "0");
        openList();
        // Mode 0 draws the grey circle; the existing set's mode draws the green one.
        assertEquals(R.drawable.circle_radius_grey,
                shadowOf(row(0).findViewById(R.id.is_mode).getBackground()).getCreatedFromResId());
        View running = row(1);
        assertEquals(R.drawable.circle_radius_green,
                shadowOf(running.findViewById(R.id.is_mode).getBackground()).getCreatedFromResId());
        assertEquals("2024", ((TextView) running.findViewById(R.id.title)).getText().toString());
        // The date line is the label followed by the set's stored time.
        assertEquals("설정일 : 2024-05-01 09:00:00", ((TextView) running.findViewById(R.id.date)).getText().toString());

        // an empty field: toast, nothing stored
        SetPopActivity add = start(SetPopActivity.class, new Intent());
        type(add, R.id.et_set_year, "2026");
        type(add, R.id.et_set_num, "1");
        // Question count, minutes and seconds are empty, so the form refuses to send.
        click(add, R.id.ok_btn_id);
        assertEquals("모든 항목을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // A server search for 2026 confirms the refused form stored nothing.
        assertFalse(server("http://exam-server.example/app/feed_exam_set.php?stx=2026").contains("2026"));
    }
}
