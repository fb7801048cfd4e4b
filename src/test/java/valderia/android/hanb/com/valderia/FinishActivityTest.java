/*
 * Tests FinishActivity, shown after the last score. In exam mode it lists the subjects whose
 * results the server lacks, offers a retry that returns to MainActivity, reports a failed status
 * read and logs out. In ibt mode its end button opens the next subject's intro or returns to
 * MainActivity, depending on subject and grade. ScoreSubmitTest supplies the login, score saving
 * and nextStarted helpers; nextStarted runs an action and returns the Intent it started.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ExamServer;
import valderia.android.hanb.com.valderia.app.MyApplication;

/** The finish screen after the last subject's score. */
@RunWith(RobolectricTestRunner.class)
public class FinishActivityTest extends AppTest {

    @Test
    public void examFinishListsPendingSubjectsRetriesAndLogsOut() {
        ScoreSubmitTest.login("exam", "20100101", "1003");
        UserScoreActivity score = ScoreSubmitTest.scoreScreen("exam", "je", "5", "3", "10");
        // Saving the je score on the score screen starts FinishActivity; that Intent is reused to
        // build each finish screen below.
        Intent toFinish = ScoreSubmitTest.nextStarted(score, () -> score.findViewById(R.id.btn_save).performClick());
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, toFinish).setup().get();

        TextView upload = finish.findViewById(R.id.txt_upload);
        waitUntil(() -> upload.getText().toString().contains("암산"));
        // Only je was saved, so the other three subjects are listed, each wrapped in spaces, in
        // the order ga, fl, su.
        assertEquals(" 가감산암산  플래시암산  승산암산 ", upload.getText().toString());
        Button retry = finish.findViewById(R.id.btn_re);
        assertEquals(View.VISIBLE, retry.getVisibility());
        Intent back = ScoreSubmitTest.nextStarted(finish, retry::performClick);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("exam", back.getStringExtra("sss"));
        assertTrue(MyApplication.getInstance().retryRequested);
        ScoreSubmitTest.saveExam("ga"); // the retry sends the missing subject: the next visit lists the rest
        // Each new screen built from the same Intent reads the status again from the server, so
        // the saved ga subject drops out of the list.
        FinishActivity again = Robolectric.buildActivity(FinishActivity.class, toFinish).setup().get();
        TextView rest = again.findViewById(R.id.txt_upload);
        waitUntil(() -> rest.getText().toString().contains("암산"));
        assertEquals(" 플래시암산  승산암산 ", rest.getText().toString());
        // The failed status read is reported as "서버 오류" and still offers the retry.
        ExamServer.fail("/exam/app_condition.php", 1); // the status can't be read: said, with the retry
        FinishActivity failed = Robolectric.buildActivity(FinishActivity.class, toFinish).setup().get();
        TextView status = failed.findViewById(R.id.txt_upload);
        waitUntil(() -> status.getText().toString().startsWith("서버 오류"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.btn_re).getVisibility());

        // Uses the first finish screen, which is still alive, to test logging out.
        Button end = finish.findViewById(R.id.btn_end);
        assertEquals("로그아웃", end.getText().toString());
        Intent out = ScoreSubmitTest.nextStarted(finish, end::performClick);
        assertEquals(MainActivity.class.getName(), out.getComponent().getClassName());
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(finish);
        // Joined into one string so one assert covers all three values. IS_LOGIN must be false,
        // and the id and password must both be stored empty; a missing key would read as "?".
        assertEquals("false/", prefs.getBoolean("IS_LOGIN", true) + "/" + prefs.getString("MB_ID", "?") + prefs.getString("MB_PW", "?"));
        assertTrue(finish.isFinishing());
    }

    /** ibt: continue while the grade has subjects left (fl from -5, je from -3), else log out. */
    @Test
    public void continueOpensNextQuizIntroWhileTheGradeHasSubjectsLeft() {
        // Each case is subject, grade code, then the expected activity, ccc and g. For example, fl
        // at -5 moves on to su but at -6 ends, and su at -3 moves on to je but at -4 ends. je is
        // always last.
        String[][] cases = {
            {"ga", "-7", "UserQuizFL_IntroActivity:fl:-7"},
            {"fl", "-5", "UserQuizSU_IntroActivity:su:-5"},
            {"fl", "-6", "MainActivity:null:0"},
            {"su", "-3", "UserQuizJE_IntroActivity:je:-3"},
            {"su", "-4", "MainActivity:null:0"},
            {"je", "-1", "MainActivity:null:0"},
        };
        List<String> got = new ArrayList<>();
        List<String> want = new ArrayList<>();
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class)
                    .putExtra("sss", "ibt").putExtra("ccc", c[0]).putExtra("g", Integer.parseInt(c[1]));
            FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
            Intent next = ScoreSubmitTest.nextStarted(finish, () -> finish.findViewById(R.id.btn_end).performClick());
            // Results are collected and compared once, so a failure shows every case. The class
            // name is cut to its simple name, a missing ccc prints null and a missing g prints 0.
            // sss must stay ibt.
            got.add(c[0] + c[1] + " " + next.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":"
                    + next.getStringExtra("ccc") + ":" + next.getIntExtra("g", 0) + " " + next.getStringExtra("sss"));
            want.add(c[0] + c[1] + " " + c[2] + " ibt");
        }
        assertEquals(want, got);
    }
}
