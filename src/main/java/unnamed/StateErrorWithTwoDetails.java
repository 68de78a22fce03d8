package unnamed;

public final class StateErrorWithTwoDetails {

    /**
     * Always throws, with prefix, first and second joined without separators.
     */
    public static void throwIllegalState(String prefix, Object first, Object second) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        throw new IllegalStateException(sb.toString());
    }
}
