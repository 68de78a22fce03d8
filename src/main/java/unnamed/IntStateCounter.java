/*
 * Holds one int in a conflated flow seeded by the constructor. tryAdd reads the last value and
 * emits the sum under the same lock as getValue, so two adds cannot both read the same old value.
 * int addition wraps on overflow.
 */
package unnamed;

public final class IntStateCounter extends ConflatedFlowBase implements ValueProvider2 {

    public IntStateCounter(int i) {
        super(1, Integer.MAX_VALUE, OverflowPolicy.DROP_OLDEST);
        tryEmit(i);
    }

    @Override
    public Integer getValue() {
        synchronized (this) {
            return ((Number) getLastValue()).intValue();
        }
    }

    public final boolean tryAdd(int i) {
        synchronized (this) {
            return tryEmit(((Number) getLastValue()).intValue() + i);
        }
    }
}
