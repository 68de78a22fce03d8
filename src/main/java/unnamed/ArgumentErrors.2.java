package unnamed;

public final class ArgumentErrors {
    /**
     * Always throws. The parts join with no separator, so ("index ", 3, "!") gives "index 3!".
     */
    public static void throwIllegalArgument(String str, int arg, Object obj) {
        throw new IllegalArgumentException(new StringBuilder(str).append(arg).append(obj).toString());
    }

}
