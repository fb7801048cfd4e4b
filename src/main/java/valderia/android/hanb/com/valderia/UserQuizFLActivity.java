/*
 * Flash variant of the addition and subtraction quiz. After the inherited showQuestion fills
 * mun_layout, every child is hidden and then shown one at a time through a Handler, flashMillis
 * apart. In three modes the run's time limit is extended by 30 seconds. After the inherited
 * elapsed-time save, the same marks are also stored as flash marks.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import valderia.android.hanb.com.valderia.app.MyApplication;

/**
 * Flash quiz: the quiz of UserQuizGAActivity whose numbers are shown one at a time, each for
 * fl_second seconds, before the user types their sum. Timer, moving between sets, grading and the
 * end of the run are inherited.
 */
public class UserQuizFLActivity extends UserQuizGAActivity {

    /**
     * Static reference set in onCreate so other screens can reach the running flash quiz.
     */
    public static Activity instance;

    private Handler flashHandler = new Handler();
    private long flashMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // A missing extra defaults to 1.6 seconds, which is 1600 ms per number.
        flashMillis = (long) (getIntent().getDoubleExtra("fl_second", 1.6) * 1000);
    }

    // 플래시 제한시간은 가감산보다 30초 더 (4분 30초, 7단 4분 ... 10단 2분 30초)
    @Override
    public void startTimer(int endM, int endS, int delay) {
        String mode = getIntent().getStringExtra("sss");
        // Only these three modes get the extra 30 seconds; other modes keep the parent's limit.
        // Seconds carry into minutes: for example, 4:40 gives endS 70, which becomes 5:10.
        if (mode.equals("pre") || mode.equals("hanb") || mode.equals("ibt")) {
            endS += 30;
            if (endS >= 60) {
                endM++;
                endS -= 60;
            }
        }
        super.startTimer(endM, endS, delay);
    }

    // 숫자를 한 개씩 fl_second초 동안 보여주고, 다 보여준 뒤에는 비움
    @Override
    public void showQuestion() {
        super.showQuestion();

        final LinearLayout munLayout = (LinearLayout) findViewById(R.id.mun_layout);
        // Drops callbacks still pending from the previous question so they cannot toggle the new
        // question's views.
        flashHandler.removeCallbacksAndMessages(null);

        for (int i = 0; i < munLayout.getChildCount(); i++) {
            munLayout.getChildAt(i).setVisibility(View.GONE);
        }

        // Runs childCount+1 times. The last callback only hides the final number, leaving the
        // layout blank. For example, with 3 numbers at 1600 ms, they appear at 0, 1600 and 3200
        // ms, and all are hidden at 4800 ms.
        for (int i = 0; i <= munLayout.getChildCount(); i++) {
            final int n = i;
            flashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first callback, at delay 0, shows child 0 and has nothing earlier to
                    // hide.
                    if (n > 0) {
                        munLayout.getChildAt(n - 1).setVisibility(View.GONE);
                    }
                    if (n < munLayout.getChildCount()) {
                        munLayout.getChildAt(n).setVisibility(View.VISIBLE);
                    }
                }
            }, n * flashMillis);
        }
    }

    // 플래시 채점 기록은 flMarks (점수 화면용), 상속한 hanb 채점은 gaMarks를 읽음
    @Override
    public void saveElapsedTime() {
        super.saveElapsedTime();
        // Stored after the parent's save, from the same marks the parent graded.
        MyApplication.getInstance().setFlMarks(marks);
    }
}
