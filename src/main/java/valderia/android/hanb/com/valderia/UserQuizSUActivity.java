/*
 * Reuses the whole division quiz flow and changes two things. makeQuestion sets the text shown for
 * each question, and the same marks are also stored as multiplication marks after the parent saves
 * results.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.os.Bundle;

import valderia.android.hanb.com.valderia.app.MyApplication;

/**
 * Multiplication quiz: the division quiz of UserQuizJEActivity with "a × b" asked and the product
 * as the answer. Timer, moving between questions, grading and the end of the run are inherited.
 */
public class UserQuizSUActivity extends UserQuizJEActivity {

    /**
     * Static reference set in onCreate.
     */
    public static Activity activity; // 승산 화면 (다른 액티비티 참조용)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    // "첫째 수 × 둘째 수", 정답은 곱
    @Override
    protected String[] makeQuestion(String product, String first, String second) {
        return new String[]{first + " × " + second, product};
    }

    // 승산 채점 기록은 suMarks (점수 화면용), 상속한 hanb 채점은 jeMarks를 읽음
    @Override
    public void saveResults() {
        // The parent's save runs first, then the same marks are recorded under suMarks.
        super.saveResults();
        MyApplication.getInstance().setSuMarks(marks);
    }
}
