package unnamed;

// Generate exceptions for 5 arguments
public final class ArgumentErrorWithFiveDetails {

    /**
     * Joins prefix with each object's string form and always throws.
     */
    public static void throwIllegalArgument(String prefix, Object first, Object second, Object third, Object fourth, Object fifth) {
        StringBuilder message = new StringBuilder(prefix);
        message.append(first);
        message.append(second);
        message.append(third);
        message.append(fourth);
        message.append(fifth);
        throw new IllegalArgumentException(message.toString());
    }
}
