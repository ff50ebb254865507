/*
 * Random-number and absolute-value helpers that share one Random.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
    private static final Random random = new Random();

    /**
     * A number from 0 to n - 1.
     */
    public static int random(int n) {
        // Shifting out the sign bit keeps the remainder in 0 to n - 1, and any n of zero or less
        // gives 0.
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }
}
