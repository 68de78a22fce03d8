/*
 * SystemTimeProvider supplies Clock3 time as System.currentTimeMillis wall-clock milliseconds.
 */
package unnamed;

public class SystemTimeProvider implements Clock3 {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
