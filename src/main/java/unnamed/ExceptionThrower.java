/*
 * Throws an ArithmeticException whose message is before, number and after concatenated.
 */
package unnamed;

public final class ExceptionThrower {
    public static void throwWithMessage(String before, long number, Object after) {
        throw new ArithmeticException(new StringBuilder(before).append(number).append(after).toString());
    }
}
