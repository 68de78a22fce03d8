package unnamed;

/**
 * Joins with +, so a null first argument becomes "null" before second.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static String join(Object first, String second) {
        return first + second;
    }
}
