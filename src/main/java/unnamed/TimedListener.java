/*
 * Extends ObjectPool2 with one callback that receives a long timestamp.
 */
package unnamed;

public interface TimedListener extends ObjectPool2 {
    void onTime(long timestamp);
}
