package unnamed;

/** Helper for throwing argument errors. */
public final class ArgumentErrorWithNumberAndChar {

  /**
   * Appends the number and the character to the message and throws an {@link
   * IllegalArgumentException} with the result.
   *
   * @throws IllegalArgumentException always, with the built message.
   */
  public static void throwFormatted(String prefix, int number, int charCode) {
    // number is added in decimal and charCode as one character. For example, ("bad ", 3, 65) gives
    // "bad 3A". This method never returns normally.
    String message = new StringBuilder(prefix).append(number).append((char) charCode).toString();
    throw new IllegalArgumentException(message);
  }
}
