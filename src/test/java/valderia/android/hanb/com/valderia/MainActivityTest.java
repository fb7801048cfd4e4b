/*
 * Drives MainActivity under Robolectric against ExamServer for the three modes set by the sss
 * extra: none for exam, "hanb" and "ibt". Logins and status checks answer asynchronously, so every
 * step waits on a toast, a view or a started intent through waitUntil, and login first waits out
 * the repeat guard. Preferences written by one login persist within a test and are read back by
 * later starts, which is how stored logins are checked. handleExamStatus and the default
 * uncaught-exception handler are also called directly to test the subject order and the crash
 * report.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.ExamServer;
import valderia.android.hanb.com.valderia.Helper.TextFormatter;
import valderia.android.hanb.com.valderia.app.MyApplication;

/** MainActivity's logins per mode and role, the next subject, crash report, spinner. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    static MainActivity start(String sss, String ccc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Extras are added only when given, so null arguments start the activity as the launcher
        // does.
        if (sss != null) intent.putExtra("sss", sss);
        if (ccc != null) intent.putExtra("ccc", ccc);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types id and password; clicks the login button (past login()'s 200 ms repeat guard). */
    static void login(MainActivity a, String id, String pw) {
        pastRepeatGuard();
        ((EditText) a.findViewById(R.id.et_id)).setText(id);
        ((EditText) a.findViewById(R.id.et_user_num)).setText(pw);
        a.findViewById(R.id.btn_login).performClick();
    }

    static void pastRepeatGuard() {
        // Waits over 250 ms of real time and then advances the main looper 300 ms, so the guard
        // has passed whichever clock it reads.
        long t = System.currentTimeMillis() + 250;
        waitUntil(() -> System.currentTimeMillis() > t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent nextStarted(MainActivity a) {
        Intent[] got = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one that
        // ended the wait.
        waitUntil(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    static void assertOpens(Intent i, Class<?> screen, String sss, String ccc) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(sss, i.getStringExtra("sss"));
        assertEquals(ccc, i.getStringExtra("ccc"));
    }

    /** A request to the stand-in, as the app's own screens make it (set changes, score uploads). */
    static void get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Reading the body to its end makes the call return only after the server has
            // answered, so the changed state is in place before the next login.
            in.readAllBytes();
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // ---- launch, logins and their screens ----

    @Test
    public void launchShowsModeLoginFormAndCurrentVersionAsksNoUpdate() {
        AtomicInteger checked = new AtomicInteger();
        // Each AsyncTask runs on its own thread and is counted when it finishes, so the test can
        // wait for the one task each start launches.
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(() -> {
            r.run();
            checked.incrementAndGet();
        }).start());
        // Each row holds the mode, the subject and the expected id and password labels.
        String[][] modes = {{null, null, "생년월일", "선수번호"}, {"hanb", "ga", "아이디", "비밀번호"},
                {"ibt", null, "수검번호", "생년월일"}};
        for (String[] m : modes) {
            MainActivity a = start(m[0], m[1]);
            assertEquals(m[2], text(a, R.id.txt_id));
            assertEquals(m[3], text(a, R.id.txt_pw));
            // Before login the form and id field are visible and the button area is hidden.
            assertEquals(true, shown(a, R.id.login_edit_layout) && shown(a, R.id.et_id) && !shown(a, R.id.btn_area));
            assertEquals("로그인", text(a, R.id.btn_login));
            if ("hanb".equals(m[0])) assertEquals("가감산암산", text(a, R.id.txt_subject));
        }
        waitUntil(() -> checked.get() == modes.length);
        // Idling after all tasks have finished delivers their results to the main thread, so a
        // missing update dialog is really absent and not merely pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void examLoginCheckedThenButtonsByRole() throws Exception {
        MainActivity a = start(null, null);
        AtomicInteger queued = new AtomicInteger();
        // Counts the requests queued on the app's Volley queue, to show that empty fields are
        // refused before any network call.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
        });
        login(a, "", "1234");
        assertEquals("아이디를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        login(a, "admin", "");
        assertEquals("비밀번호 또는 선수번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, queued.get());

        // Each refusal comes from the server's answer, so the test waits for its toast instead of
        // reading it at once.
        login(a, "admin", "wrong");
        waitToast("아이디 또는 비밀번호가 맞지 않습니다.");
        login(a, "nobody", "x");
        waitToast("가입되지 않은 아이디 입니다.");
        login(a, "left1", "left1234");
        waitToast("퇴소처리된 아이디 입니다.\n관리자에게 문의해 주세요.");
        get("http://exam-server.example/app/feed_exam_set.php?m=m&set_id=1&set_mode=0");
        login(a, "20100101", "1003");
        waitToast("시행중인 대회가 없습니다.");
        get("http://exam-server.example/app/feed_exam_set.php?m=i&set_year=2025&set_num=1&set_mode=1");
        login(a, "20100101", "1003");
        waitToast("접수내역이 없습니다.");
        // A refused login leaves IS_LOGIN false.
        assertEquals(false, prefs().getBoolean("IS_LOGIN", true));
        ExamServer.reset();

        login(a, "20100101", "1003");
        // For an exam member btn_pre is the next button, the group is shown and btn_set stays
        // hidden, and the stored level is "2".
        waitUntil(() -> shown(a, R.id.btn_pre));
        assertEquals("다  음", text(a, R.id.btn_pre));
        assertEquals("한빛초등학교 3학년 1팀", text(a, R.id.txt_mb_group));
        assertFalse(shown(a, R.id.btn_set));
        assertEquals("2", prefs().getString("MB_LEVEL", ""));
        a.findViewById(R.id.btn_login).performClick(); // 로그아웃

        login(a, "admin", "admin1234");
        waitUntil(() -> shown(a, R.id.btn_pre));
        // The admin level gets the competition setup button and the scores button.
        assertEquals("대회설정", text(a, R.id.btn_set));
        assertEquals("성적보기", text(a, R.id.btn_pre));
        assertEquals(true, prefs().getBoolean("IS_LOGIN", false) && shown(a, R.id.btn_set));
        assertEquals("admin", text(a, R.id.txt_mb_id));
        a.findViewById(R.id.btn_login).performClick();

        pastRepeatGuard();
        ((EditText) a.findViewById(R.id.et_id)).setText("teacher1");
        EditText pw = a.findViewById(R.id.et_user_num);
        pw.setText("teach1234");
        // ENTER on the password field submits the login just as the button does.
        pw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> shown(a, R.id.btn_pre));
        assertEquals("팀 선수 등록", text(a, R.id.btn_set));
        assertEquals("성적보기", text(a, R.id.btn_pre));
        assertEquals("teacher1", prefs().getString("MB_ID", ""));
        sentSafely("/exam/app_login_check.php", "pw=");
    }

    @Test
    public void hanbLoginOpensScoresPageAndStudyForSubject() {
        MainActivity a = start("hanb", "ga");
        login(a, "learner1", "learn1234");
        waitUntil(() -> "learner1".equals(text(a, R.id.txt_mb_id)));
        // In hanb mode btn_set opens the learner's page in WebBasicActivity, with the member id in
        // go_url.
        a.findViewById(R.id.btn_set).performClick();
        Intent web = nextStarted(a);
        assertEquals(WebBasicActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.learnsite.example/mypage_app.htm?ps_div=all&mb_id=learner1", web.getStringExtra("go_url"));
        assertEquals("학습하기", text(a, R.id.btn_pre));
        a.findViewById(R.id.btn_pre).performClick();
        assertOpens(nextStarted(a), UserIntroActivity.class, "hanb", "ga");

        Class<?>[] screens = {UserIntroFlActivity.class, UserIntroSuActivity.class, UserIntroJeActivity.class};
        String[] types = {"fl", "su", "je"};
        for (int i = 0; i < types.length; i++) {
            // The login stored in prefs carries over to each new MainActivity, whose btn_pre opens
            // the learning intro for its ccc.
            MainActivity b = start("hanb", types[i]); // stays logged in
            waitUntil(() -> "learner1".equals(text(b, R.id.txt_mb_id)));
            b.findViewById(R.id.btn_pre).performClick();
            assertOpens(nextStarted(b), screens[i], "hanb", types[i]);
        }
    }

    @Test
    public void ibtLoginStoresExamineeAndOpensFirstUnscoredQuizIntro() throws Exception {
        get("http://www.examboard.example/test/app/appscore.asp?mb_ecode=E2024&mb_no=5005&mb_id=ibt001&dv=ga&sc=80&t=1:0&gd=-5");
        MainActivity a = start("ibt", null);
        // The id field stays visible while layout_id is hidden.
        assertEquals(true, a.findViewById(R.id.et_id).isShown() && !shown(a, R.id.layout_id)); // under 수검번호
        login(a, "ibt001", "5005");
        Intent i = nextStarted(a);
        assertOpens(i, UserQuizFL_IntroActivity.class, "ibt", "fl");
        // The server's grade is stored as MB_GRADE and sent on as g.
        assertEquals(-5, i.getIntExtra("g", 0));
        assertEquals("E2024", prefs().getString("MB_ECODE", ""));
        assertEquals("5005", prefs().getString("MB_NO", ""));
        assertEquals(-5, prefs().getInt("MB_GRADE", 0));
        sentSafely("/test/app/applogin.asp", "5005");
    }

    /** A reopened app logs in again from prefs, with the role its mode gives; 로그아웃 shows the form. */
    @Test
    public void storedLoginLogsInAgainAndLogoutShowsForm() {
        Object[][] cases = { // mode, ccc, id, password, level, a view and what it shows
            {null, null, "teacher1", "teach1234", "5", R.id.btn_set, "팀 선수 등록"},
            {"hanb", "ga", "learner1", "learn1234", "2", R.id.btn_pre, "학습하기"},
            {null, null, "20100101", "1003", "2", R.id.txt_mb_group, "한빛초등학교 3학년 1팀"}};
        for (Object[] c : cases) {
            // IS_HANBIT is true only for the row that has a mode.
            prefs().edit().putBoolean("IS_LOGIN", true).putString("MB_ID", (String) c[2]).putString("MB_PW", (String) c[3])
                    .putString("MB_LEVEL", (String) c[4]).putBoolean("IS_HANBIT", c[0] != null).commit();
            MainActivity a = start((String) c[0], (String) c[1]);
            // The new activity logs in from prefs without any typing, so the test waits for the
            // member id to appear.
            waitUntil(() -> c[2].equals(text(a, R.id.txt_mb_id)));
            assertEquals(c[6], text(a, (Integer) c[5]));
            assertEquals(false, shown(a, R.id.login_edit_layout));
            assertEquals("로그아웃", text(a, R.id.btn_login));

            // Logging out clears IS_LOGIN and blanks the stored password.
            a.findViewById(R.id.btn_login).performClick();
            assertEquals(false, prefs().getBoolean("IS_LOGIN", true));
            assertEquals("", prefs().getString("MB_PW", "x"));
            assertEquals(true, shown(a, R.id.login_edit_layout) && !shown(a, R.id.btn_area));
            assertEquals("로그인", text(a, R.id.btn_login));
        }

        // the server fails: the stored login is tried once, not again on each return to the screen
        prefs().edit().putBoolean("IS_LOGIN", true).putString("MB_ID", "teacher1").putString("MB_PW", "teach1234")
                .putString("MB_LEVEL", "5").commit();
        ExamServer.reset();
        // ExamServer.fail makes the login check fail; the app reports it with code 101.
        ExamServer.fail("/exam/app_login_check.php", 9);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitToast("서버 오류. 다시 시도해 주세요. 101");
        pastRepeatGuard();
        // A pause and resume stands for a return to the screen, and it must not trigger a second
        // login check.
        c.pause().resume();
        pastRepeatGuard();
        assertEquals(1, ExamServer.requests().stream().filter(r -> r.contains("app_login_check")).count());
    }

    @Test
    public void leaderNextOpensFirstUnscoredSubjectUntilAllScored() throws Exception {
        MainActivity a = start(null, null);
        login(a, "20100101", "1003");
        waitUntil(() -> shown(a, R.id.btn_pre));
        a.findViewById(R.id.btn_pre).performClick();
        assertOpens(nextStarted(a), UserIntroActivity.class, "exam", "ga");

        // A score for all four subjects means btn_pre finds nothing left and shows the all-done
        // toast.
        for (String dv : new String[] {"ga", "fl", "su", "je"}) {
            get("https://www.learnsite.example/exam/app_score.php?mb_id=20100101&mb_no=1003&dv=" + dv + "&sc=90&t=1:0&gd=-5");
        }
        a.findViewById(R.id.btn_pre).performClick();
        waitToast("모든 과목이 완료 되었습니다. ");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ibtNextOpensQuizIntroByGradeAndRejectsGradeZero() {
        MainActivity a = start("ibt", null);
        login(a, "ibt001", "5005");
        // Consumes the quiz intro that the login opened, so the next wait sees only what btn_pre
        // starts.
        nextStarted(a);
        // The ibt button label has three spaces, where the exam label has two.
        assertEquals("다   음", text(a, R.id.btn_pre));
        a.findViewById(R.id.btn_pre).performClick();
        Intent i = nextStarted(a);
        assertOpens(i, UserQuizGA_IntroActivity.class, "ibt", "ga");
        assertEquals(-5, i.getIntExtra("g", 0));

        // 0 is not a grade code, so btn_pre refuses with a toast and starts nothing.
        prefs().edit().putInt("MB_GRADE", 0).commit();
        a.findViewById(R.id.btn_pre).performClick();
        waitToast("급수 설정이 잘못되었습니다.");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The report has reached the server when the process ends (exit is refused here by a SecurityManager),
     *  thread name and error text whole, the text cut to 400. */
    @Test
    public void uncaughtExceptionSendsCrashReportCutTo400() {
        start(null, null);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // 60 repeats of 8 characters give 480, more than the 400 kept, with spaces and & that the
        // report must carry intact.
        String longText = "x y & z ".repeat(60);
        // The second error overrides toString, so its report text is exactly longText.
        Throwable[] errors = {new IllegalStateException("no team data"), new Error() {
            @Override
            public String toString() {
                return longText;
            }
        }};
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission but exit, which it turns into an exception, so the
        // handler's exit(10) stops there and the test goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (Throwable e : errors) {
                try {
                    handler.uncaughtException(new Thread("main worker"), e);
                    // Reached only if the handler returns without ending the process.
                    throw new AssertionError("the process was not ended");
                } catch (SecurityException expected) {
                    assertEquals("exit 10", expected.getMessage());
                }
            }
        } finally {
            // Restores the previous manager even when an assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(old);
        }
        // One report per error, in order: the thread name, a tab and the throwable's text, the
        // first whole and the second cut to 400 characters.
        assertEquals(Arrays.asList("main worker\tjava.lang.IllegalStateException: no team data",
                "main worker\t" + longText.substring(0, 400)), ExamServer.reports());
    }

    @Test
    public void loginShowsSpinnerUntilTheAnswer() {
        MainActivity a = start(null, null);
        login(a, "admin", "admin1234");
        // The spinner is shown as soon as the button is clicked, before the server has answered.
        assertEquals(true, shown(a, R.id.progressBar));
        waitUntil(() -> !shown(a, R.id.progressBar));
        assertEquals("admin", text(a, R.id.txt_mb_id));
    }

    // ---- rules those rest on ----

    /** handleExamStatus (subject_chk's answer) per exam_type: 1 ga, 2 ga-fl, 3 ga-su, 4 / "" all four. */
    @Test
    public void examStatusFollowsExamType() throws Exception {
        MainActivity a = start(null, null);
        // Columns are exam_type, the ga, fl, su and je scores (empty means not taken), the screen
        // expected and its ccc; null means everything the type covers is scored.
        Object[][] cases = {
                {"1", "", "", "", "", UserIntroActivity.class, "ga"},
                {"1", "9", "", "", "", null, null},
                {"2", "9", "", "", "", UserIntroFlActivity.class, "fl"},
                {"2", "9", "9", "", "", null, null},
                {"3", "9", "9", "", "", UserIntroSuActivity.class, "su"},
                {"3", "9", "9", "9", "", null, null},
                {"", "9", "9", "9", "", UserIntroJeActivity.class, "je"},
                {"4", "9", "9", "9", "9", null, null},
        };
        for (Object[] c : cases) {
            // Clears earlier toasts, so the all-done check sees only this case's toast.
            ShadowToast.reset();
            a.handleExamStatus(new JSONObject().put("exam_type", c[0]).put("score_ga", c[1]).put("score_fl", c[2])
                    .put("score_su", c[3]).put("score_je", c[4]));
            if (c[5] == null) {
                assertEquals("모든 과목이 완료 되었습니다. ", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(a).getNextStartedActivity());
            } else {
                assertOpens(shadowOf(a).getNextStartedActivity(), (Class<?>) c[5], "exam", (String) c[6]);
            }
        }
        // An answer without the score fields gives error toast 111.
        a.handleExamStatus(new JSONObject().put("result", "0")); // subject_chk for an unknown member
        assertEquals("서버 오류. 다시 시도해 주세요. 111", ShadowToast.getTextOfLatestToast());
    }

    /** ibt: SU only from grade -5 up, JE only from -3 up; below that the finish screen. */
    @Test
    public void ibtStatusLimitsSubjectsByGrade() throws Exception {
        MainActivity a = start("ibt", null);
        // Columns are the stored grade, the ga, fl and su scores, the screen expected and its ccc;
        // a grade below the subject's limit leads to FinishActivity.
        Object[][] cases = {
                {-6, "9", "9", "", FinishActivity.class, "su"},
                {-5, "9", "9", "", UserQuizSU_IntroActivity.class, "su"},
                {-4, "9", "9", "9", FinishActivity.class, "je"},
                {-3, "9", "9", "9", UserQuizJE_IntroActivity.class, "je"},
        };
        for (Object[] c : cases) {
            prefs().edit().putInt("MB_GRADE", (Integer) c[0]).commit();
            a.handleExamStatus(new JSONObject().put("score_ga", c[1]).put("score_fl", c[2]).put("score_su", c[3])
                    .put("score_je", ""));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertOpens(i, (Class<?>) c[4], "ibt", (String) c[5]);
            // The stored grade is passed on as g in either case.
            assertEquals(c[0], i.getIntExtra("g", 0));
        }
    }

    /** The login's name decoding and the hanb subject label. */
    @Test
    public void textFormatterDecodesNamesAndLabelsSubjects() {
        // urlDecode turns + and %20 into spaces and %25 into a percent sign.
        assertEquals("한빛 초 1%", TextFormatter.urlDecode("%ED%95%9C%EB%B9%9B+%EC%B4%88%201%25"));
        TextFormatter f = new TextFormatter();
        MyApplication app = MyApplication.getInstance();
        // An unknown code gives an empty label, which leaves the trailing space.
        assertEquals("가감산암산 플래시암산 승산암산 제산암산 ", f.examTypeLabel(app, "ga") + " " + f.examTypeLabel(app, "fl")
                + " " + f.examTypeLabel(app, "su") + " " + f.examTypeLabel(app, "je") + " " + f.examTypeLabel(app, "xx"));
    }
}
