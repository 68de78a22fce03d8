/*
 * Abstraction with one method that returns the current wall-clock time in milliseconds.
 */
package unnamed;

public interface WallClock {
    long currentTimeMillis();
}
