/*
 * Checks GradeFormatter's grade codes, labels and set sizes, then draws many random operand sets
 * and pairs per grade and tests every number against the digit, sign, range and running-sum rules
 * that the quizzes rely on.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valderia.android.hanb.com.valderia.Helper.MathUtils;

/** The grade rules the intros and quizzes rest on. */
@RunWith(RobolectricTestRunner.class)
public class GradeFormatterTest extends AppTest {

    private final GradeFormatter f = new GradeFormatter();

    @Test
    public void gradeCodesAndNames() {
        // Kind "g" maps a label to a negative code and "d" to a positive one, so 5급 is -5 and 10단
        // is 10; the unselected label gives 0, which format turns back into an empty string.
        assertEquals(-5, f.getGradeCode("g", "5급"));
        assertEquals(10, f.getGradeCode("d", "10단"));
        assertEquals(0, f.getGradeCode("g", "급 선택"));
        assertEquals("5급", f.format(-5));
        assertEquals("10단", f.format(10));
        assertEquals("", f.format(0));
        // Code 0 and below get five numbers per question, and 1 and above get ten.
        assertEquals(5, f.getSetSize(0));
        assertEquals(10, f.getSetSize(1));
        // percentOf returns a whole percent, so 1 of 3 gives 33.
        assertEquals(100, MathUtils.percentOf(15, 15));
        assertEquals(33, MathUtils.percentOf(1, 3));
    }

    /** Digits per grade: 1 up to 7급, 2 up to 0, 3 for 1-3단, 4 for 4-6단, 5 from 7단. */
    @Test
    public void generateSet() {
        int[][] gradeDigits = {{-7, 1}, {-6, 2}, {0, 2}, {1, 3}, {3, 3}, {4, 4}, {6, 4}, {7, 5}, {10, 5}};
        for (int[] gd : gradeDigits) {
            int size = f.getSetSize(gd[0]);
            Integer[] set = f.generateSet(gd[0], 50);
            // Each question takes size consecutive slots, so 50 questions at five numbers need 250
            // entries.
            assertEquals(50 * size, set.length);
            for (int q = 0; q < 50; q++) {
                int total = 0;
                for (int j = 0; j < size; j++) {
                    int n = set[q * size + j];
                    assertEquals(gd[1], ("" + Math.abs(n)).length());
                    // No operand ends in zero, so every operand is nonzero.
                    assertTrue(n % 10 != 0);
                    total += n;
                    // The sum is checked after every number, so a subtraction never takes a
                    // running total below zero, even part way through a question.
                    assertTrue(total >= 0);
                }
            }
        }
    }

    /** Below 1단 two 1-digit operands 2..9, 1-3단 2-digit × 1-digit, from 4단 3-digit × 2-digit. */
    @Test
    public void createPairs() {
        int[][] gradeRanges = {{0, 2, 9, 2, 9}, {1, 11, 99, 2, 9}, {3, 11, 99, 2, 9}, {4, 101, 999, 11, 99}};
        for (int[] r : gradeRanges) {
            Integer[] pairs = f.createPairs(r[0], 100);
            assertEquals(200, pairs.length);
            for (int i = 0; i < 200; i += 2) {
                // Even indices hold the first operand and odd indices the second, each inside its
                // grade's range and never a multiple of ten.
                assertTrue(pairs[i] >= r[1] && pairs[i] <= r[2] && pairs[i] % 10 != 0);
                assertTrue(pairs[i + 1] >= r[3] && pairs[i + 1] <= r[4] && pairs[i + 1] % 10 != 0);
            }
        }
    }
}
