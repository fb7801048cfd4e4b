/*
 * Runs the four quiz activities in each mode, reading questions off mun_layout and typing answers
 * the helpers work out: the sum for GA and FL, and an exact BigDecimal product or quotient for SU
 * and JE. Time limits are reached by advancing the paused main looper with idle. The tests check
 * the intent to UserScoreActivity, the marks MyApplication keeps, and the scores ExamServer
 * records. review() reproduces tapping a score row and Android returning its result to the quiz,
 * which is how the regrade path via btn_ref is reached.
 */
package valderia.android.hanb.com.valderia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valderia.android.hanb.com.valderia.IntroTest.click;
import static valderia.android.hanb.com.valderia.IntroTest.idle;
import static valderia.android.hanb.com.valderia.IntroTest.main;
import static valderia.android.hanb.com.valderia.IntroTest.open;
import static valderia.android.hanb.com.valderia.IntroTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stub.ExamServer;
import valderia.android.hanb.com.valderia.app.MyApplication;

/** The four quizzes, the end of a run per mode, the score screen; and the grading rules. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTest {

    static EditText edit(Activity quiz) {
        return (EditText) quiz.findViewById(R.id.et_answer);
    }

    /** The numbers the GA / FL question on screen shows. */
    static List<Integer> shown(Activity quiz) {
        LinearLayout mun = (LinearLayout) quiz.findViewById(R.id.mun_layout);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < mun.getChildCount(); i++) {
            TextView t = (TextView) mun.getChildAt(i).findViewById(R.id.txt_mun);
            // Thousands separators are removed before parsing; a leading minus sign parses as is.
            out.add(Integer.parseInt(t.getText().toString().replace(",", "")));
        }
        return out;
    }

    static int sum(Activity quiz) {
        return shown(quiz).stream().mapToInt(Integer::intValue).sum();
    }

    /** The SU / JE question on screen: "a × b" or "p ÷ a". */
    static String question(Activity quiz) {
        LinearLayout mun = (LinearLayout) quiz.findViewById(R.id.mun_layout);
        return ((TextView) mun.getChildAt(0).findViewById(R.id.txt_mun)).getText().toString();
    }

    /** Its answer, as a user types it (no commas, no trailing zeros). */
    static String solve(Activity quiz) {
        // A question splits on spaces into operand, sign and operand.
        String[] t = question(quiz).replace(",", "").split(" ");
        BigDecimal a = new BigDecimal(t[0]), b = new BigDecimal(t[2]);
        // divide without a MathContext throws on a quotient that does not terminate, so this
        // relies on exact quotients; stripping trailing zeros turns 2.50 into "2.5", and
        // toPlainString keeps 10 from appearing as 1E+1.
        return (t[1].equals("×") ? a.multiply(b) : a.divide(b)).stripTrailingZeros().toPlainString();
    }

    static List<String> marks(String... m) {
        List<String> out = new ArrayList<>(asList(m));
        while (out.size() < 10) out.add("X");
        return out;
    }

    static List<List<Integer>> copy(Intent scoreIntent) {
        List<List<Integer>> out = new ArrayList<>();
        // Clones each array, so the snapshot shares no arrays with the intent.
        for (Integer[] q : (ArrayList<Integer[]>) scoreIntent.getSerializableExtra("question")) out.add(asList(q.clone()));
        return out;
    }

    static Intent scoreIntent(Activity quiz) {
        // The quiz opens the score screen for a result, so it is read from the for-result queue.
        Intent i = shadowOf(quiz).getNextStartedActivityForResult().intent;
        assertEquals(UserScoreActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static View row(UserScoreActivity score, int n, int id) {
        // Rows are numbered from 1, as on screen.
        return ((LinearLayout) score.findViewById(R.id.score_layout)).getChildAt(n - 1).findViewById(id);
    }

    /** Taps row n on the score screen; the quiz gets result 100 and resumes, as Android returns to it. */
    static void review(ActivityController<? extends Activity> quiz, Intent scoreIntent, UserScoreActivity score, int n) {
        row(score, n, R.id.txt_answer).performClick();
        assertTrue(score.isFinishing());
        // Pausing, delivering the score screen's result and resuming follow the order Android uses
        // when it returns to the quiz.
        quiz.pause();
        shadowOf(quiz.get()).receiveResult(scoreIntent, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());
        quiz.resume();
        // The quiz then shows row n's question with the 수정 button visible.
        assertEquals("" + n, text(quiz.get(), R.id.cur_num_txt));
        assertEquals(View.VISIBLE, quiz.get().findViewById(R.id.btn_ref).getVisibility());
    }

    static UserScoreActivity score(Intent i) {
        return Robolectric.buildActivity(UserScoreActivity.class, i).setup().get();
    }

    static MotionEvent at(float x) {
        // An ACTION_UP event at x and y 100, enough for onFling and onSingleTapUp.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0);
    }

    @Test
    public void gaQuiz() {
        main(null, null, null, null); // exam: 10 questions, 4 min 0 s
        UserQuizGAActivity q = open(UserQuizGAActivity.class, "exam", "ga", -5).get();
        List<Integer> first = shown(q);
        assertEquals(5, first.size()); // 5급: five 2-digit numbers
        for (int n : first) assertEquals(2, ("" + Math.abs(n)).length());
        edit(q).setText("12345");
        // The field inserts thousands separators as the number is typed.
        assertEquals("12,345", edit(q).getText().toString());

        edit(q).setText("" + sum(q));
        click(q, R.id.btn_next);
        assertEquals("2", text(q, R.id.cur_num_txt));
        List<Integer> second = shown(q);
        q.onFling(at(300), at(50), -1000, 0); // swipe left: next, question 2 left empty
        assertEquals("3", text(q, R.id.cur_num_txt));
        q.onSingleTapUp(at(5)); // tap the left half: back
        assertEquals(second, shown(q));
        assertEquals("", edit(q).getText().toString());
        edit(q).setText("" + sum(q));
        q.onSingleTapUp(at(q.screenWidth - 5)); // right half: next
        int wrong = sum(q) + 1;
        edit(q).setText("" + wrong);
        // DONE on the keyboard submits and moves on just as btn_next does.
        edit(q).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("4", text(q, R.id.cur_num_txt));
        click(q, R.id.btn_pre);
        assertEquals("3", text(q, R.id.cur_num_txt));
        // Going back shows the stored wrong answer, formatted with separators.
        assertEquals(String.format("%,d", wrong), edit(q).getText().toString());

        idle(239_000); // the 4:00 limit is reached 241 s after the start
        assertNull(shadowOf(q).getNextStartedActivity());
        idle(2_000);
        Intent s = scoreIntent(q);
        assertEquals("exam", s.getStringExtra("sss"));
        assertEquals(1, s.getIntExtra("is_finish", 0));
        // The answer list always has ten entries, empty ones included.
        assertEquals(10, s.getStringArrayListExtra("answer").size());
        // Question 1 was right, question 2 was answered right on the return visit, question 3 is
        // wrong and the rest are empty.
        assertEquals(marks("O", "O", "X"), MyApplication.getInstance().getGaMarks());
    }

    @Test
    public void flQuiz() {
        main("ibt", null, null, null);
        Intent i = new Intent(MyApplication.getInstance(), UserQuizFLActivity.class).putExtra("sss", "ibt")
                .putExtra("ccc", "fl").putExtra("g", -5).putExtra("fl_second", 1.0);
        UserQuizFLActivity q = Robolectric.buildActivity(UserQuizFLActivity.class, i).setup().get();
        LinearLayout mun = (LinearLayout) q.findViewById(R.id.mun_layout);
        // With fl_second 1.0 one number is visible each second, and after the fifth none is shown.
        for (int n = 0; n <= 5; n++) { // one number a second, then none
            idle(n == 0 ? 0 : 1000);
            for (int k = 0; k < 5; k++) assertEquals(k == n ? View.VISIBLE : View.GONE, mun.getChildAt(k).getVisibility());
        }
        edit(q).setText("" + sum(q));
        edit(q).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2", text(q, R.id.cur_num_txt));

        idle(236_000); // 4:00: GA's limit, not FL's
        assertNull(shadowOf(q).getNextStartedActivity());
        // FL allows 4:30, so 30 s more passes that limit and opens the score screen.
        idle(30_000);
        Intent s = scoreIntent(q);
        assertEquals("fl", s.getStringExtra("ccc"));
        assertEquals(marks("O"), MyApplication.getInstance().getFlMarks());
    }

    @Test
    public void suQuiz() {
        main(null, null, null, null);
        for (int g : new int[] {-3, 4}) {
            UserQuizSUActivity q = open(UserQuizSUActivity.class, "exam", "su", g).get();
            List<String> asked = new ArrayList<>();
            for (int n = 0; n < 10; n++) {
                asked.add(question(q));
                edit(q).setText(solve(q));
                click(q, R.id.btn_next);
            }
            // Below 1단 both operands are single digits from 2 to 9; at 4단 multi-digit and decimal
            // operands appear.
            for (String t : asked) assertTrue(t, g < 1 ? t.matches("[2-9] × [2-9]") : t.matches("[0-9.,]+ × [0-9.]+"));
            // Decimals appear only for grades above 0.
            assertEquals(g > 0, String.join("", asked).contains("."));
            Intent s = scoreIntent(q);
            if (g == 4) assertTrue(s.getStringArrayListExtra("answer").get(0).contains(",")); // 3-digit × 2-digit
            assertEquals(Collections.nCopies(10, "O"), MyApplication.getInstance().getSuMarks());
        }
    }

    @Test
    public void jeQuiz() {
        main("ibt", null, null, null);
        ActivityController<UserQuizJEActivity> c = open(UserQuizJEActivity.class, "ibt", "je", 4);
        UserQuizJEActivity q = c.get();
        // Five seconds pass before answering, so the clock is past zero.
        idle(5_000);
        List<String> asked = new ArrayList<>();
        for (int n = 0; n < 10; n++) {
            asked.add(question(q));
            edit(q).setText(solve(q));
            // A left swipe submits the answer and advances; after the tenth it opens the score
            // screen.
            q.onFling(at(300), at(50), -1000, 0);
        }
        for (String t : asked) assertTrue(t, t.matches("[0-9.,]+ ÷ [0-9.]+"));
        assertTrue(String.join("", asked).contains("."));
        Intent s = scoreIntent(q);
        List<List<Integer>> questions = copy(s);
        assertEquals(10, questions.size());
        assertEquals(Collections.nCopies(10, "O"), MyApplication.getInstance().getJeMarks());

        // a row of the ibt score screen opens its question; 수정 regrades it, and the score screen
        // (which sends them as the exam paper) gets the same ten questions
        review(c, s, score(s), 3);
        // Clearing the answer and pressing 수정 regrades question 3 as X and reopens the score
        // screen.
        edit(q).setText("");
        click(q, R.id.btn_ref);
        Intent again = scoreIntent(q);
        assertEquals(questions, copy(again));
        assertEquals("", again.getStringArrayListExtra("answer").get(2));
        assertEquals("X", MyApplication.getInstance().getJeMarks().get(2));
    }

    @Test
    public void quizEndHanb() throws Exception {
        main("hanb", "je", "learner1", "learn1234");
        new URL("http://127.0.0.1/exam/app_score_hanb.php?mb_id=learner1&mb_no=learn1234&dv=ga&sc=40")
                .openStream().close(); // an earlier result of this learner
        UserQuizJEActivity q = open(UserQuizJEActivity.class, "hanb", "je", -3).get();
        idle(5_000); // the clock shows 0:04
        for (int n = 0; n < 10; n++) {
            // Five right out of ten gives 50 points.
            edit(q).setText(n < 5 ? solve(q) : "");
            click(q, R.id.btn_next);
        }
        waitUntil(() -> shadowOf(q).peekNextStartedActivityForResult() != null);
        // Rows are subject, score, time and grade; the earlier ga row has no time or grade because
        // its request sent none.
        assertEquals(asList("ga\t40\t\t", "je\t50\t0:04\t-3"), ExamServer.scores("4"));
        UserScoreActivity s = score(scoreIntent(q));
        assertEquals("90점", text(s, R.id.total_score)); // the server's sum
    }

    /** The screens opened since the last look (startActivity is listed here too). */
    static List<String> opened(Activity a) {
        List<String> out = new ArrayList<>();
        // Drains the queue until empty, so each call reports only screens opened since the
        // previous call.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            out.add(i.intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return out;
    }

    /** At the time limit one score is sent and one next screen opens: exam GA with a row reviewed and
     *  the score screen reopened by 수정 and left open; ibt JE with the quiz shown again at the limit. */
    @Test
    public void timeLimitSendsOnce() {
        main(null, null, "20100101", "1003");
        ActivityController<UserQuizGAActivity> ga = open(UserQuizGAActivity.class, "exam", "ga", -5);
        idle(5_000);
        // Ten clicks with empty answers reach the score screen.
        for (int n = 0; n < 10; n++) click(ga.get(), R.id.btn_next);
        Intent si = scoreIntent(ga.get());
        review(ga, si, score(si), 2);
        click(ga.get(), R.id.btn_ref);
        UserScoreActivity s = score(scoreIntent(ga.get()));
        // Advancing past the limit while the reopened score screen is open must start exactly one
        // next screen, the FL intro.
        ScoreSubmitTest.nextStarted(s, () -> idle(240_000));
        assertEquals(asList("UserIntroFlActivity"), opened(s));
        ScoreSubmitTest.waitForSends();
        // A single score is recorded, with the time of the first finish (0:04) and not the
        // limit's.
        assertEquals(asList("ga\t0\t0:04\t-5"), ExamServer.scores("1003"));

        main("ibt", null, "ibt001", "5005");
        ActivityController<UserQuizJEActivity> je = open(UserQuizJEActivity.class, "ibt", "je", -3);
        opened(je.get()); // the login opened the quiz intro
        idle(5_000);
        for (int n = 0; n < 10; n++) click(je.get(), R.id.btn_next);
        si = scoreIntent(je.get());
        review(je, si, score(si), 3);
        // The limit passes while the quiz is shown again after the review.
        idle(240_000);
        UserScoreActivity s2 = score(scoreIntent(je.get())); // the time is up: it sends at once
        ScoreSubmitTest.waitForSends();
        idle(0);
        assertEquals(asList("FinishActivity"), opened(s2));
        // The time recorded is the full 4:00, because the limit ended this run.
        assertEquals(asList("je\t0\t4:00\t-3"), ExamServer.scores("5005"));
    }

    @Test
    public void scoreScreen() {
        main("hanb", "ga", "learner1", "learn1234");
        ActivityController<UserQuizGAActivity> c = open(UserQuizGAActivity.class, "hanb", "ga", -5);
        UserQuizGAActivity q = c.get();
        idle(5_000);
        List<List<Integer>> asked = new ArrayList<>();
        String answer = "";
        for (int n = 0; n < 10; n++) {
            asked.add(shown(q));
            // Typed with separators, as the score row shows it.
            if (n == 0) answer = String.format("%,d", sum(q));
            edit(q).setText(n == 0 ? answer : "");
            click(q, R.id.btn_next);
        }
        waitUntil(() -> shadowOf(q).peekNextStartedActivityForResult() != null);
        Intent si = scoreIntent(q);
        UserScoreActivity s = score(si);
        assertEquals(10, ((LinearLayout) s.findViewById(R.id.score_layout)).getChildCount());
        assertEquals(answer, ((TextView) row(s, 1, R.id.txt_answer)).getText().toString());
        assertEquals("O", ((TextView) row(s, 1, R.id.txt_score)).getText().toString());
        assertEquals(View.VISIBLE, row(s, 1, R.id.txt_score).getVisibility());
        assertEquals("X", ((TextView) row(s, 2, R.id.txt_score)).getText().toString());
        // One right answer out of ten gives 10점.
        assertEquals("10점", text(s, R.id.total_score));

        review(c, si, s, 2);
        assertEquals(asked.get(1), shown(q));
        edit(q).setText("" + sum(q));
        click(q, R.id.btn_ref);
        Intent again = scoreIntent(q);
        // Regrading keeps the same ten questions in the same order.
        assertEquals(asked, copy(again));
        UserScoreActivity s2 = score(again);
        assertEquals(10, ((LinearLayout) s2.findViewById(R.id.score_layout)).getChildCount());
        assertEquals("O", ((TextView) row(s2, 2, R.id.txt_score)).getText().toString());
    }

    /** On a device whose locale writes decimals with a comma, every decimal question shows, and right
     *  answers count. */
    @Test
    public void decimalQuestionsOnACommaLocale() {
        Locale before = Locale.getDefault();
        // German writes decimals with a comma, yet the questions must still use a dot, as the
        // pattern requires; the previous locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            main(null, null, null, null);
            UserQuizJEActivity q = open(UserQuizJEActivity.class, "exam", "je", 4).get();
            for (int n = 0; n < 10; n++) {
                assertTrue(question(q), question(q).matches("[0-9.,]+ ÷ [0-9.]+"));
                edit(q).setText(solve(q));
                click(q, R.id.btn_next);
            }
            scoreIntent(q);
            assertEquals(Collections.nCopies(10, "O"), MyApplication.getInstance().getJeMarks());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** SU / JE grading: first visit, revisit, empty answer, decimal answers compared as text. */
    @Test
    public void gradingBranches() {
        main(null, null, null, null);
        // g 1 is 1단.
        UserQuizJEActivity q = open(UserQuizJEActivity.class, "exam", "je", 1).get();
        String first = solve(q);
        click(q, R.id.btn_next); // empty
        String decimal = solve(q); // question 2 always divides by a whole number into tenths
        assertTrue(decimal, decimal.matches("0\\.[2-9]"));
        // A trailing zero makes the text differ from the answer, so this first try is graded X.
        edit(q).setText(decimal + "0");
        click(q, R.id.btn_next);
        click(q, R.id.btn_pre);
        assertEquals(decimal + "0", edit(q).getText().toString());
        edit(q).setText(decimal);
        click(q, R.id.btn_next); // revisit, now right
        click(q, R.id.btn_pre);
        click(q, R.id.btn_pre);
        edit(q).setText(first);
        // Fixing question 1 on a revisit turns its mark to O.
        click(q, R.id.btn_next); // revisit of question 1, now right
        edit(q).setText("1");
        click(q, R.id.btn_next); // revisit of question 2, now wrong
        // Running out the time ends the run, and the marks hold only the latest grading of each
        // question.
        idle(241_000);
        assertEquals(marks("O", "X"), MyApplication.getInstance().getJeMarks());
    }
}
