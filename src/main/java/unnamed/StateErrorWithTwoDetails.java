package unnamed;

public final class StateErrorWithTwoDetails {

    /**
     * Always throws, with str, obj and obj2 joined without separators.
     */
    public static void throwIllegalState(String str, Object obj, Object obj2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        sb.append(obj2);
        throw new IllegalStateException(sb.toString());
    }
}
