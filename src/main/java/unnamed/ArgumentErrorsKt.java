/*
 * Throws an IllegalArgumentException whose message is the text, then the argument, then one
 * closing character.
 */
package unnamed;

public final class ArgumentErrorsKt {
  public static void throwIllegalArgument(String message, Object arg, int closingChar) {
    throw new IllegalArgumentException(new StringBuilder(message).append(arg).append((char) closingChar).toString());
  }
}
