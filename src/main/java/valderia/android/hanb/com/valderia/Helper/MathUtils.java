package valderia.android.hanb.com.valderia.Helper;

public class MathUtils {
    public static double multiplyDoubles(Double[] numbers) {
        return numbers[0] * numbers[1];
    }

    /**
     * Only the first two elements are used. Overflow wraps, and a null element throws on unboxing.
     */
    public static int multiplyIntegers(Integer[] numbers) {
        return numbers[0] * numbers[1];   // int * int = int
    }

    public static int sumIntegers(Integer[] numbers) {
        int result = 0;
        for (Integer i : numbers) {
            result += i;
        }
        return result;
    }

    /**
     * a * 100 / b in integer division: percentOf(15, 15) = 100, percentOf(1, 3) = 33, and a b of 0
     * throws ArithmeticException.
     */
    public static int percentOf(int a, int b) {
        return a*100/b;
    }
}
