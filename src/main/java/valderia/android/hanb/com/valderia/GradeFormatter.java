/*
 * Converts level spinner choices into signed grade codes and back into labels, and generates
 * random numbers for a grade's questions. getGradeCode produces the code that format, getSetSize,
 * generateSet and createPairs all take. The two generators share one Random and the private
 * randomNumber helper. The digit count of each number follows the grade thresholds, so a higher
 * code gives longer numbers.
 */
package valderia.android.hanb.com.valderia;

import java.util.Random;

/**
 * Grade codes and the questions of each grade. A 급 is stored as minus its number (5급 = -5), a 단
 * as plus its number (7단 = 7), and 0 means no level chosen.
 */
public class GradeFormatter {

    private Random random = new Random();

    // 스피너 항목 -> 급수 코드 ("g": 급 스피너, "d": 단 스피너). 숫자가 없는 항목은 0
    public int getGradeCode(String type, String item) {
        // Every non-digit is stripped, so "5급" gives "5". An item with no digits gives the empty
        // string and code 0. A digit run too long for an int makes parseInt throw.
        String num = item.replaceAll("[^0-9]", "");
        if (num.equals("")) {
            return 0;
        }

        int grade = Integer.parseInt(num);
        // Any type other than "g" counts as 단 and keeps the code positive.
        if (type.equals("g")) {
            return -grade;
        }
        return grade;
    }

    // 급수 코드 -> 급수명 ("5급", "7단", 0은 "")
    public String format(int grade) {
        if (grade < 0) {
            return (-grade) + "급";
        } else if (grade > 0) {
            return grade + "단";
        }
        return "";
    }

    // 가감산 한 문제의 숫자 개수: 1단 미만 5개, 1단부터 10개
    public int getSetSize(int grade) {
        if (grade < 1) {
            return 5;
        }
        return 10;
    }

    /**
     * count questions of getSetSize(grade) numbers each, in question order. Some numbers are
     * negative, but the running total of a question never drops below 0.
     */
    public Integer[] generateSet(int grade, int count) {
        // Digits per number by code: -7 and below gives 1, -6 up to 0 gives 2, 1 to 3 gives 3, 4
        // to 6 gives 4, and 7 up gives 5. For example, 6급 (-6) uses 2 digits and 3단 (3) uses 3.
        int digits;
        if (grade < -6) {
            digits = 1;
        } else if (grade < 1) {
            digits = 2;
        } else if (grade < 4) {
            digits = 3;
        } else if (grade < 7) {
            digits = 4;
        } else {
            digits = 5;
        }

        int setSize = getSetSize(grade);
        // Flat array: question i occupies indices i*setSize to i*setSize+setSize-1. A count of 0
        // gives an empty array.
        Integer[] numbers = new Integer[count * setSize];

        for (int i = 0; i < count; i++) {
            int total = 0;
            for (int j = 0; j < setSize; j++) {
                int number = randomNumber(digits, 1);
                // 합계가 0 아래로 내려가지 않을 때만 뺄셈
                if (j > 0 && number <= total && random.nextBoolean()) {
                    number = -number;
                }
                total += number;
                numbers[i * setSize + j] = number;
            }
        }

        return numbers;
    }

    /**
     * Two operands per question, 2 * count numbers in question order. Below 1단 both are 2..9;
     * 1단-3단 a 2-digit and a 1-digit operand; from 4단 a 3-digit and a 2-digit one. No operand ends
     * in 0, so a scaled operand never gets a trailing zero.
     */
    public Integer[] createPairs(int grade, int count) {
        // Both operands default to one digit, which covers codes below 1.
        int first = 1, second = 1;
        if (grade >= 4) {
            first = 3;
            second = 2;
        } else if (grade >= 1) {
            first = 2;
        }

        Integer[] pairs = new Integer[count * 2];
        for (int i = 0; i < count; i++) {
            // The min of 2 matters only for one-digit operands, keeping them in 2..9; longer
            // operands ignore it.
            pairs[i * 2] = randomNumber(first, 2);
            pairs[i * 2 + 1] = randomNumber(second, 2);
        }

        return pairs;
    }

    // digits 자리 수 (한 자리는 min..9, 여러 자리는 끝자리가 0이 아닌 수)
    private int randomNumber(int digits, int min) {
        // Gives min..9: min 1 yields 1..9, min 2 yields 2..9.
        if (digits == 1) {
            return min + random.nextInt(10 - min);
        }

        // low is 10^(digits-1), and low + nextInt(9*low) spans low to 10*low-1. For example,
        // digits 3 gives 100..999. The loop redraws any value ending in 0.
        int low = (int) Math.pow(10, digits - 1);
        int number;
        do {
            number = low + random.nextInt(low * 9);
        } while (number % 10 == 0);
        return number;
    }
}
