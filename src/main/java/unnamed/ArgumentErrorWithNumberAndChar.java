package unnamed;

/** Helper for throwing argument errors. */
public final class ArgumentErrorWithNumberAndChar {

  /**
   * Appends the number and the character to the message and throws an {@link
   * IllegalArgumentException} with the result.
   *
   * @throws IllegalArgumentException always, with the built message.
   */
  public static void throwFormatted(String format, int c, int x) {
    // c is added as a decimal number and x as one character. For example, ("bad ", 3, 65) gives
    // "bad 3A". This method never returns normally.
    String message = new StringBuilder(format).append(c).append((char) x).toString();
    throw new IllegalArgumentException(message);
  }
}
