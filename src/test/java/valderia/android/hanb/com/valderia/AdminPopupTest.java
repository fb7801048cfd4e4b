/*
 * Robolectric tests that drive the admin popups against the test server. They cover a group's
 * teacher list (paging, password change, delete), registering a user id, and registering a team.
 * Each test seeds data through server(), acts through the shared click and type helpers, and pumps
 * the main looper until answers arrive. It then checks toasts, status text and the server's own
 * feeds. One rule runs through all of them: OK is refused until the current value has passed the
 * duplicate check, and the server's answer on save still decides.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valderia.android.hanb.com.valderia.SetListTest.click;
import static valderia.android.hanb.com.valderia.SetListTest.layOut;
import static valderia.android.hanb.com.valderia.SetListTest.loggedIn;
import static valderia.android.hanb.com.valderia.SetListTest.server;
import static valderia.android.hanb.com.valderia.SetListTest.start;
import static valderia.android.hanb.com.valderia.SetListTest.text;
import static valderia.android.hanb.com.valderia.SetListTest.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The teachers of a group, registering a user and a team. */
@RunWith(RobolectricTestRunner.class)
public class AdminPopupTest extends AppTest {

    /**
     * The group's teacher feed, read back directly to see who exists on the server.
     */
    private static final String TEACHERS = "http://exam-server.example/app/feed_teacher.php?gr=1&e=99";

    private static void registerTeacher(String id) throws Exception {
        // Creates a teacher on the server without the UI, so the list has rows to page through.
        server("http://exam-server.example/app/register_check.php?is_mode=i&is_ck=ck&mb_pw=pw&mb_gr=1&mb_id=" + id);
    }

    private static boolean canLogIn(String id, String pw) throws Exception {
        // The password is URL-encoded because it may contain & and #, as "new&12#34" does. Success
        // is read from the user_check field in the raw answer.
        return server("http://exam-server.example/exam/app_login_check.php?mb_id=" + id + "&mb_pw="
                + URLEncoder.encode(pw, StandardCharsets.UTF_8))
                .contains("\"user_check\":\"1\"");
    }

    /** Waits for the popup's check answer and returns the status text. */
    private static String checked(Activity pop) {
        // The status view becomes visible only when the check answer arrives, so reading it
        // earlier would see stale text.
        waitUntil(() -> pop.findViewById(R.id.id_status).getVisibility() == View.VISIBLE);
        return text(pop, R.id.id_status);
    }

    @Test
    public void teachersOfAGroup() throws Exception {
        // With these added, the test expects 20 rows on the first page and one more after paging,
        // where row 20 is teacher1.
        for (int i = 0; i < 20; i++) registerTeacher("t" + i);
        ActivityController<PopListTeacherActivity> screen = Robolectric.buildActivity(PopListTeacherActivity.class,
                new Intent().putExtra("set_id", "1")).setup();
        PopListTeacherActivity pop = screen.get();
        ListView list = pop.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 20);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports the last of 20 rows in view (first 15, 5 visible). The idle state then triggers
        // loading the next page. The listener is called directly because no real scrolling
        // happens.
        scroll.onScroll(list, 15, 5, 20);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getAdapter().getCount() == 21);
        // The count must still be 21 after the reload, so reloading fetches every row already
        // shown, not just the first page.
        screen.pause().resume(); // back on the list: it reloads, laid out before the answer
        layOut(list);
        waitUntil(() -> list.getAdapter().getCount() == 21);
        // A null convertView builds row 20 fresh from the adapter's current data.
        View row = list.getAdapter().getView(20, null, list);
        assertEquals("teacher1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("학생수 : 1명", ((TextView) row.findViewById(R.id.exam_status)).getText().toString());

        // m_btn reveals the password field. Completing with it empty gives a toast, and nothing is
        // sent.
        row.findViewById(R.id.m_btn).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.et_pw).getVisibility());
        row.findViewById(R.id.m_btn_complete).performClick();
        assertEquals("비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) row.findViewById(R.id.et_pw)).setText("new&12#34");
        row.findViewById(R.id.m_btn_complete).performClick();
        // The progress bar hides once the change answer is back; the login check then proves the
        // new password took effect.
        waitUntil(() -> pop.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(canLogIn("teacher1", "new&12#34"));
        // The modify request carries the list range and m=m, goes over https, and keeps the new
        // password out of its address.
        sentSafely("/app/feed_teacher.php?s=0&e=21&m=m", "new");

        // d_btn only shows the confirm buttons; d_btn_complete deletes, the list drops back to 20,
        // and the server no longer lists teacher1.
        row.findViewById(R.id.d_btn).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ask_btn_layout).getVisibility());
        row.findViewById(R.id.d_btn_complete).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 20);
        assertFalse(server(TEACHERS).contains("teacher1"));
    }

    @Test
    public void registerAUser() throws Exception {
        PopUserSetActivity pop = start(PopUserSetActivity.class, new Intent().putExtra("set_id", "1"));
        // OK before any check is refused, and checking an empty id gives its own toast.
        click(pop, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());
        click(pop, R.id.btn_check);
        assertEquals("아이디를 입력해 주세요", ShadowToast.getTextOfLatestToast());

        type(pop, R.id.et_id, "teacher1");
        click(pop, R.id.btn_check);
        // A check that finds the id taken does not count as passed, so OK stays refused.
        assertEquals("이미 존재하는 아이디 입니다.", checked(pop));
        click(pop, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());

        type(pop, R.id.et_id, "teacher9");
        type(pop, R.id.et_pw, "pw2222");
        click(pop, R.id.btn_check);
        assertEquals("사용 가능한 아이디 입니다.", checked(pop));
        // Editing the id after a passed check clears it. The toast is reset first so the assertion
        // sees a new toast rather than the earlier one with the same text.
        type(pop, R.id.et_id, "teacher2"); // edited after the check: not checked
        ShadowToast.reset();
        click(pop, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());
        click(pop, R.id.btn_check);
        assertEquals("사용 가능한 아이디 입니다.", checked(pop));
        click(pop, R.id.ok_btn_id);
        // isFinishing waits for the server's save answer, which closes the popup.
        waitUntil(pop::isFinishing);
        assertEquals("아이디가 등록되었습니다. ", ShadowToast.getTextOfLatestToast());
        assertTrue(server(TEACHERS).contains("teacher2"));
        // teacher9 was only checked, never saved, so a check does not register anything.
        assertFalse(server(TEACHERS).contains("teacher9"));
        assertTrue(canLogIn("teacher2", "pw2222"));
        // Registration went over https with the password outside the request address.
        sentSafely("/app/register_check.php", "pw2222");
    }

    /**
     * Opens the team popup with the name typed and the grade and number spinners set by position.
     * Position 0 sends grade "1학년" and number 1; grade position 2 becomes "3학년", and number
     * position 1 becomes team_gr "2".
     */
    private static UserTeamSetPopActivity teamPop(String name, int grade, int number) {
        UserTeamSetPopActivity pop = start(UserTeamSetPopActivity.class, new Intent());
        type(pop, R.id.et_name, name);
        ((Spinner) pop.findViewById(R.id.spinner_grade)).setSelection(grade);
        ((Spinner) pop.findViewById(R.id.spinner)).setSelection(number);
        return pop;
    }

    @Test
    public void registerATeam() throws Exception {
        // Team registration needs a logged-in session; the final feed read uses the same two
        // values.
        loggedIn("2", "1");
        UserTeamSetPopActivity pop = teamPop("", 2, 0);
        click(pop, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());
        click(pop, R.id.btn_check);
        assertEquals("소속을 입력해 주세요", ShadowToast.getTextOfLatestToast());

        type(pop, R.id.et_name, "한빛초등학교");
        click(pop, R.id.btn_check);
        // This name with number position 0 is taken. Changing only the number spinner below makes
        // it available, so the check covers the name together with grade and number.
        assertEquals("이미 존재하는 팀 입니다.", checked(pop));
        click(pop, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());

        ((Spinner) pop.findViewById(R.id.spinner)).setSelection(1);
        click(pop, R.id.btn_check);
        assertEquals("사용 가능한 팀 입니다.", checked(pop));
        click(pop, R.id.ok_btn_id);
        waitUntil(pop::isFinishing);
        assertEquals("팀이 등록되었습니다. ", ShadowToast.getTextOfLatestToast());
        String teams = server("http://exam-server.example/app/feed_team.php?mb_no=2&set_id=1");
        // The feed text is the failure message, so a mismatch shows what the server holds.
        assertTrue(teams, teams.contains("\"team_grade\":\"3학년\",\"team_gr\":\"2\""));
    }

    /** The server's word on OK wins over an earlier check (missing password, name taken since);
     *  a name edited after its check is checked again first. */
    @Test
    public void registrationRefusedAfterACheck() throws Exception {
        // No password is typed: the id check passes, but the server refuses the save. The popup
        // stays open and the id is not registered.
        PopUserSetActivity user = start(PopUserSetActivity.class, new Intent().putExtra("set_id", "1"));
        type(user, R.id.et_id, "teacher3");
        click(user, R.id.btn_check);
        assertEquals("사용 가능한 아이디 입니다.", checked(user));
        click(user, R.id.ok_btn_id);
        waitUntil(() -> "비밀번호를 입력해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user.isFinishing());
        assertFalse(server(TEACHERS).contains("teacher3"));

        loggedIn("2", "1");
        UserTeamSetPopActivity team = teamPop("새빛중학교", 0, 0);
        click(team, R.id.btn_check);
        assertEquals("사용 가능한 팀 입니다.", checked(team));
        // A name edited after its check must be checked again before OK is accepted.
        type(team, R.id.et_name, "새빛초등학교");
        click(team, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());
        click(team, R.id.btn_check);
        assertEquals("사용 가능한 팀 입니다.", checked(team));
        // Registers the same team directly, with grade "1학년" and number 1 matching positions 0 and
        // 0, between the check and OK. The save then finds it taken.
        server("https://exam-server.example/app/team_check.php?is_mode=i&is_ck=ck&set_id=1&mb_no=2&team_grade="
                + URLEncoder.encode("1학년", StandardCharsets.UTF_8) + "&team_gr=1&team_name="
                + URLEncoder.encode("새빛초등학교", StandardCharsets.UTF_8)); // taken meanwhile
        click(team, R.id.ok_btn_id);
        waitUntil(() -> team.findViewById(R.id.id_status).getVisibility() == View.VISIBLE);
        assertEquals("이미 존재하는 팀 입니다.", text(team, R.id.id_status));
        assertFalse(team.isFinishing());
        // The refused save also cleared the checked state, so OK asks for a check again.
        click(team, R.id.ok_btn_id);
        assertEquals("중복확인을 해주세요.", ShadowToast.getTextOfLatestToast());
    }
}
