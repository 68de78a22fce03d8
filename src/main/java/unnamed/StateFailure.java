package unnamed;

public final class StateFailure {

    /**
     * Throws an {@link IllegalStateException} with the provided prefix string, followed by the string conversions of the
     * provided objects. The exception message is constructed by simple string concatenation of all parts. */
    public static void failWithMessage(String prefix, Object obj1, Object obj2, Object obj3, Object obj4) {
        // Never returns normally. A null argument is appended as the text "null".
        throw new IllegalStateException(
                new StringBuilder(prefix).append(obj1).append(obj2).append(obj3).append(obj4).toString());
    }
}
