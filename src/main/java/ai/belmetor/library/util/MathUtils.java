package ai.belmetor.library.util;

import java.util.concurrent.ThreadLocalRandom;

public final class MathUtils {
    private MathUtils() {
    }

    /** A random number in [0, bound). */
    public static double generateRandomNumber(double bound) {
        // ThreadLocalRandom needs no shared lock; bound must be positive or nextDouble throws
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextDouble(bound);
    }
}
