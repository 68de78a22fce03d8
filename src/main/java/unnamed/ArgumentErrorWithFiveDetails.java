package unnamed;

// Generate exceptions for 5 arguments
public final class ArgumentErrorWithFiveDetails {

    /**
     * Joins s1 with each object's string form and always throws.
     */
    public static void throwIllegalArgument(String s1, Object o1, Object o2, Object o3, Object o4, Object o5) {
        StringBuilder message = new StringBuilder(s1);
        message.append(o1);
        message.append(o2);
        message.append(o3);
        message.append(o4);
        message.append(o5);
        throw new IllegalArgumentException(message.toString());
    }
}
