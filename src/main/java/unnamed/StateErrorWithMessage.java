/*
 * Static helper that always throws IllegalStateException with the given message.
 */
package unnamed;

public final class StateErrorWithMessage {

  public static void throwIllegalState(String msg) {
    throw new IllegalStateException(msg);
  }

}
