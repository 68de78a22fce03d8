/*
 * Unchecked exception that keeps the given cause under a fixed message.
 */
package unnamed;

public final class UnexpectedNonGlideException extends RuntimeException {
  public UnexpectedNonGlideException(Throwable throwable) {
    super("Unexpected exception thrown by non-Glide code", throwable);
  }
}
