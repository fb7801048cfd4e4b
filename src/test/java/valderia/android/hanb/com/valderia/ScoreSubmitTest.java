/*
 * Drives the score screen end to end against the ExamServer test server: log in through
 * MainActivity, open UserScoreActivity with the extras a finished quiz sends, save the score and
 * check what the server stored and which screen opens next. The helpers share one flow: `login`
 * stores the member in the default preferences, `scoreScreenShown` builds the screen from the
 * application's ga marks, and `nextStarted` and `waitForSends` wait out work that runs off the
 * main thread. The tests cover a saved exam score, a failed upload, a refused upload with retry,
 * the order of next subjects, and the timed ibt mode.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.ExamServer;
import valderia.android.hanb.com.valderia.app.MyApplication;

/** Sending a score from the score screen, and the next-subject choice after it. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSubmitTest extends AppTest {

    /** Logs in through MainActivity's form in the given mode and waits for the stored login. */
    static MainActivity login(String sss, String id, String pw) {
        // The "sss" extra selects the login mode ("exam" or "ibt" in these tests), which decides
        // what the login later starts and stores.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sss", sss);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((EditText) main.findViewById(R.id.et_id)).setText(id);
        ((EditText) main.findViewById(R.id.et_user_num)).setText(pw);
        main.findViewById(R.id.btn_login).performClick();
        // The login answer arrives asynchronously, so the test polls until the IS_LOGIN preference
        // turns true rather than checking right after the click.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(main).getBoolean("IS_LOGIN", false));
        return main;
    }

    /** The score screen with the extras a quiz sends at its end (UserQuizGAActivity). */
    static UserScoreActivity scoreScreen(String sss, String ccc, String g, String min, String sec) {
        return scoreScreenShown(sss, ccc, g, min, sec).get();
    }

    static ActivityController<UserScoreActivity> scoreScreenShown(String sss, String ccc, String g, String min, String sec) {
        ArrayList<Integer[]> questions = new ArrayList<>();
        ArrayList<String> answers = new ArrayList<>();
        // One question and one answer per ga mark, so the lists line up with the marks set by the
        // test; only the list sizes differ between tests, as each entry is the same fixed triple
        // and the same answer.
        for (int i = 0; i < MyApplication.getInstance().getGaMarks().size(); i++) {
            questions.add(new Integer[] {12, -3, 45});
            answers.add("54");
        }
        // Minutes, seconds and grade travel as strings, and the extra is_finish is 1, as a quiz
        // sends when it ends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserScoreActivity.class)
                .putExtra("sss", sss).putExtra("ccc", ccc).putExtra("g", g).putExtra("result_min", min)
                .putExtra("result_sec", sec).putExtra("answer", answers).putExtra("question", questions)
                .putExtra("is_finish", 1);
        // setup() carries the screen through create, start and resume, so its buttons and timer
        // are live when the controller is returned.
        return Robolectric.buildActivity(UserScoreActivity.class, intent).setup();
    }

    /** Runs the action and waits for the screen it opens. */
    static Intent nextStarted(Activity activity, Runnable action) {
        // Drains intents already recorded on this activity, so the wait below can only see one
        // that the action started.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        action.run();
        Intent[] next = new Intent[1];
        // A one-element array holds the intent because a lambda cannot assign a local variable;
        // the loop stops at the first started intent.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the score sends queued so far (they run one after another). */
    static void waitForSends() {
        AtomicBoolean sendsDone = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only after
        // every send queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> sendsDone.set(true));
        waitUntil(sendsDone::get);
    }

    /** Saves an exam score and returns "Screen:ccc" of what opens next. */
    static String saveExam(String ccc) {
        UserScoreActivity score = scoreScreen("exam", ccc, "5", "3", "10");
        // Saving both opens the next screen and finishes the score screen, as the assertion below
        // expects.
        Intent next = nextStarted(score, () -> score.findViewById(R.id.btn_save).performClick());
        assertTrue(score.isFinishing());
        // The greedy pattern strips everything up to the last dot, so ".UserIntroFlActivity" with
        // ccc "fl" gives "UserIntroFlActivity:fl".
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + next.getStringExtra("ccc");
    }

    /** Saves the score, waits for the failure text and returns the retry button it shows. */
    static View saveFails(UserScoreActivity score) {
        score.findViewById(R.id.btn_save).performClick();
        View retry = score.findViewById(R.id.btn_re);
        // The failure text and retry button show only after the background send fails, so this
        // waits on the button's visibility.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) score.findViewById(R.id.connect_text)).getText().toString().contains("[E-108]"));
        assertEquals(View.VISIBLE, score.findViewById(R.id.connect_layout).getVisibility());
        return retry;
    }

    @Test
    public void savedExamScoreIsStoredAndOpensNextSubject() {
        // The member number "1003" is the key the server files scores under, read back below with
        // ExamServer.scores.
        login("exam", "20100101", "1003");
        Activity intro = Robolectric.buildActivity(UserIntroActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserIntroActivity.class).putExtra("sss", "exam").putExtra("ccc", "ga")).setup().get();
        // Five of the six marks are O; the stored score 83 below is 5/6 of 100 with the fraction
        // dropped.
        MyApplication.getInstance().setGaMarks(new ArrayList<>(Arrays.asList("O", "O", "X", "O", "O", "O")));

        assertEquals("UserIntroFlActivity:fl", saveExam("ga"));
        // Saving also closes the intro screen that was open before the quiz.
        assertTrue(intro.isFinishing());
        waitForSends();
        // A stored score reads subject, score, minutes:seconds and grade, tab-separated.
        assertEquals(Collections.singletonList("ga\t83\t3:10\t5"), ExamServer.scores("1003"));
        sentSafely("/exam/app_score.php", "1003");
    }

    /** No answer from the server: the error text and the retry button, which sends the score again. */
    @Test
    public void failedUploadShowsErrorAndRetrySendsAgain() {
        login("exam", "20100101", "1003");
        MyApplication.getInstance().setGaMarks(new ArrayList<>(Arrays.asList("O", "X")));
        // The first send to the score path fails; the assertions expect the retry's send to be
        // stored.
        ExamServer.fail("/exam/app_score.php", 1);
        UserScoreActivity score = scoreScreen("exam", "ga", "5", "3", "10");
        View retry = saveFails(score);
        Intent next = nextStarted(score, retry::performClick);
        assertEquals(UserIntroFlActivity.class.getName(), next.getComponent().getClassName());
        // Two marks with one O give 50, and it is stored once: the failed attempt leaves nothing.
        assertEquals(Collections.singletonList("ga\t50\t3:10\t5"), ExamServer.scores("1003"));
    }

    @Test
    public void refusedScoreShowsErrorReportsAndRetries() {
        MainActivity main = login("exam", "20100101", "1003");
        // a member number the server does not know
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("MB_PW", "9999").commit();
        UserScoreActivity score = scoreScreen("exam", "ga", "5", "3", "10");
        View retry = saveFails(score);
        waitUntil(() -> !ExamServer.reports().isEmpty());
        // The refusal is reported to the server with the raw answer it gave.
        assertEquals(Collections.singletonList("scoreErr\t{\"result\":\"0\"}"), ExamServer.reports());

        retry.performClick();
        score.onBackPressed(); // blocked while the score is sent again
        assertEquals("점수를 반영중입니다. 잠시만 기다려 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(score.isFinishing());
        // The retry is refused as well, which adds a second report and stores no score.
        waitUntil(() -> ExamServer.reports().size() == 2);
        assertTrue(ExamServer.scores("1003").isEmpty());
    }

    /** ga→fl→su→je→finish, skipping subjects the server already holds, up to the team's exam type. */
    @Test
    public void nextSubjectFollowsStoredScoresAndExamType() {
        login("exam", "20100101", "1003");
        String fin = "FinishActivity:je", fl = "UserIntroFlActivity:fl", su = "UserIntroSuActivity:su", je = "UserIntroJeActivity:je";
        // Cases run in order against the same member, so each row's expected screen depends on
        // what the earlier rows stored; for example, {"ga","3",su} skips fl because the earlier
        // {"fl","2"} row stored it.
        String[][] cases = { // subject sent, exam type, what opens; each send stores the subject
            {"ga", "1", fin}, {"ga", "4", fl}, {"fl", "2", fin},
            {"ga", "2", fin}, {"ga", "3", su}, {"fl", "3", su}, {"su", "3", fin},
            {"ga", "3", fin}, {"fl", "3", fin}, {"ga", "4", je}, {"fl", "4", je}, {"su", "4", je}, {"je", "4", fin},
            {"ga", "4", fin}, {"fl", "4", fin}, {"su", "4", fin},
        };
        List<String> got = new ArrayList<>();
        List<String> want = new ArrayList<>();
        for (String[] c : cases) {
            // subjectCount holds the exam type as a string; as the cases expect, type 1 ends after
            // ga, 2 after fl, 3 after su and 4 after je.
            MyApplication.getInstance().subjectCount = c[1];
            // Each entry is labelled with its subject and type, and whole lists are compared, so
            // one failure shows every case that went wrong.
            got.add(c[0] + c[1] + " " + saveExam(c[0]));
            want.add(c[0] + c[1] + " " + c[2]);
        }
        assertEquals(want, got);
    }

    @Test
    public void ibtTimerSendsScoreAndOpensFinishWithGrade() {
        MainActivity main = login("ibt", "ibt001", "5005");
        // In ibt mode the login starts UserQuizGA_IntroActivity; building it here lets the test
        // check that the score send also finishes it.
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        Activity intro = Robolectric.buildActivity(UserQuizGA_IntroActivity.class, introIntent).setup().get();
        MyApplication.getInstance().setGaMarks(new ArrayList<>(Arrays.asList("O", "X")));
        // Grade "-5" with 3:59 leaves one second before the limit named below.
        ActivityController<UserScoreActivity> shown = scoreScreenShown("ibt", "ga", "-5", "3", "59");
        // recreate() runs the destroy-and-create path; the assertions check that extras and the
        // running timer carry over to the new instance.
        shown.recreate(); // turned, say: the new screen keeps the data and the one timer
        UserScoreActivity score = shown.get();
        assertEquals("꾸준한 연습이 실력을 만듭니다.", ((TextView) score.findViewById(R.id.txt_footer_1)).getText().toString());
        // The save button is hidden in ibt mode, so the timer is the only path to sending the
        // score.
        assertEquals(View.GONE, score.findViewById(R.id.btn_save).getVisibility());

        // the limit for grade -5 is 4:00: one more second sends the score
        Intent next = nextStarted(score, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ga", next.getStringExtra("ccc"));
        // The grade arrives on the score screen as the string "-5" but is passed on to
        // FinishActivity as an int.
        assertEquals(-5, next.getIntExtra("g", 0));
        assertTrue(score.isFinishing() && intro.isFinishing());
        assertEquals(Collections.singletonList("ga\t50\t3:59\t-5"), ExamServer.scores("5005"));
    }
}
