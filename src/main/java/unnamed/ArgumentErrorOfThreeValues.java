/*
 * Throws IllegalArgumentException whose message joins the three arguments' string forms
 * unseparated.
 */
package unnamed;

public final class ArgumentErrorOfThreeValues {
    public static void throwIllegal(Object first, Object second, Object third)
    {
        throw new IllegalArgumentException(first + "" + "" + second + "" + third + "");
    }
}
