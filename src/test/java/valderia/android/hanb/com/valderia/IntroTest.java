/*
 * Drives the four subject intro screens of the learning mode and the four quiz intro screens. main
 * must run first in each test because MainActivity fills MyApplication's maps; open then builds an
 * intro with the sss, ccc and g extras. pick and idle advance Robolectric's paused main looper so
 * that spinner listeners and timers run before views are read. The tests check the toast on a
 * missing grade, the time label per grade and the extras handed to the next screen.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Choosing a level, and the quiz intro screens. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTest {

    /** MainActivity as the launcher starts it (it fills MyApplication's maps); logs in when id is given. */
    static MainActivity main(String sss, String ccc, String id, String pw) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The extras are added only for a mode, so a null sss starts the activity as the launcher
        // does; ccc is sent only together with sss.
        if (sss != null) i.putExtra("sss", sss).putExtra("ccc", ccc);
        MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        if (id != null) {
            ((EditText) m.findViewById(R.id.et_id)).setText(id);
            ((EditText) m.findViewById(R.id.et_user_num)).setText(pw);
            m.findViewById(R.id.btn_login).performClick();
            // The login answer arrives asynchronously, so the helper returns only after the stored
            // IS_LOGIN flag turns true.
            waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(m).getBoolean("IS_LOGIN", false));
        }
        return m;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> c, String sss, String ccc, int g) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("sss", sss).putExtra("ccc", ccc).putExtra("g", g);
        // setup takes the activity through create, start and resume, so its views are ready when
        // the controller is returned.
        return Robolectric.buildActivity(c, i).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward, running every posted task and timer that
        // falls due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void pick(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted rather than called directly, so 100 ms of idling
        // lets them update the time label and the other spinner.
        idle(100);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void chooseLevel() {
        main("hanb", "ga", null, null);
        Object[][] intros = {
                {UserIntroActivity.class, "ga", UserQuizGA_IntroActivity.class, "4분 0초", "3분 30초", -10},
                {UserIntroFlActivity.class, "fl", UserQuizFL_IntroActivity.class, "4분 30초", "4분 0초", -10},
                {UserIntroSuActivity.class, "su", UserQuizSU_IntroActivity.class, "4분 0초", "3분 30초", -5},
                {UserIntroJeActivity.class, "je", UserQuizJE_IntroActivity.class, "4분 0초", "3분 30초", -3}};
        for (Object[] row : intros) {
            // g 0 means no grade is chosen, so the first click is refused with a toast and starts
            // nothing.
            Activity intro = open((Class<? extends Activity>) row[0], "hanb", (String) row[1], 0).get();
            click(intro, R.id.btn_next);
            assertEquals("급수선택을 해주세요.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(intro).getNextStartedActivity());

            pick(intro, R.id.sp_d, 7); // 7단
            // 7단 allows 30 seconds less than the lowest 급 of the same subject (row[3]).
            assertEquals(row[4], text(intro, R.id.txt_time));
            if (row[1].equals("fl")) pick(intro, R.id.sp_s, 3); // 1.0 s
            click(intro, R.id.btn_next);
            Intent next = shadowOf(intro).getNextStartedActivity();
            // Each learning intro leads to its own subject's quiz intro, and sss and ccc pass
            // through unchanged.
            assertEquals(((Class<?>) row[2]).getName(), next.getComponent().getClassName());
            assertEquals("hanb", next.getStringExtra("sss"));
            assertEquals(row[1], next.getStringExtra("ccc"));
            // g carries the grade code, 7 for 7단.
            assertEquals(7, next.getIntExtra("g", 0));
            if (row[1].equals("fl")) assertEquals(1.0, next.getDoubleExtra("fl_second", 0), 0);

            pick(intro, R.id.sp_g, 1); // the lowest 급 of the subject; clears the 단 choice
            assertEquals(0, ((Spinner) intro.findViewById(R.id.sp_d)).getSelectedItemPosition());
            assertEquals(row[3], text(intro, R.id.txt_time));
            click(intro, R.id.btn_next);
            // The lowest 급 code differs by subject: -10 for ga and fl, -5 for su and -3 for je.
            assertEquals(row[5], shadowOf(intro).getNextStartedActivity().getIntExtra("g", 0));
        }
    }

    @Test
    public void quizIntro() {
        // Logs in first, because the name and group rows come from the stored member.
        main(null, null, "20100101", "1003"); // team leader of the running set (4 min 0 s)
        Object[][] intros = {
                {UserQuizGA_IntroActivity.class, "ga", UserQuizGAActivity.class},
                {UserQuizFL_IntroActivity.class, "fl", UserQuizFLActivity.class},
                {UserQuizSU_IntroActivity.class, "su", UserQuizSUActivity.class},
                {UserQuizJE_IntroActivity.class, "je", UserQuizJEActivity.class}};
        for (Object[] row : intros) {
            // Exam mode with g 7, so the grade label reads 7단.
            Activity intro = open((Class<? extends Activity>) row[0], "exam", (String) row[1], 7).get();
            assertEquals("7단", text(intro, R.id.txt_gup));
            assertEquals("4분 0초", text(intro, R.id.txt_time));
            assertEquals("이선수", text(intro, R.id.user_name));
            assertEquals("한빛초등학교 3학년 1팀", text(intro, R.id.user_group));
            click(intro, R.id.btn_next);
            Intent quiz = shadowOf(intro).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), quiz.getComponent().getClassName());
            assertEquals("exam", quiz.getStringExtra("sss"));
            assertEquals(row[1], quiz.getStringExtra("ccc"));
            assertEquals(7, quiz.getIntExtra("g", 0));
            // The intro finishes once it starts the quiz, so going back from the quiz does not
            // return to it.
            assertTrue(intro.isFinishing());
        }

        // ibt: no group row; FL allows 30 s more than GA and takes its seconds from the spinner
        Activity fl = open(UserQuizFL_IntroActivity.class, "ibt", "fl", -5).get();
        assertEquals("5급", text(fl, R.id.txt_gup));
        assertEquals("4분 30초", text(fl, R.id.txt_time));
        // ibt mode hides the whole group row instead of leaving it empty.
        assertEquals(View.GONE, fl.findViewById(R.id.layout_group).getVisibility());
        pick(fl, R.id.sp_s, 3);
        click(fl, R.id.btn_next);
        // The chosen spinner position reaches the FL quiz as a double number of seconds.
        assertEquals(1.0, shadowOf(fl).getNextStartedActivity().getDoubleExtra("fl_second", 0), 0);
    }
}
