/*
 * Counts activities in the foreground and records the wall-clock time of the first increment. Each
 * increment raises the count and offers the current time, which setFirstFGTime accepts only while
 * no time is stored.
 */
package ai.belmetor.library.tracking;

public final class ForegroundTracker implements ActivityCounter, FirstFGTimeProvider {

    private int count;

    /**
     * Null until the first increment or setFirstFGTime call.
     */
    private Long firstFGTime;

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void increment() {
        setCount(getCount() + 1);
        setFirstFGTime(System.currentTimeMillis());
    }

    @Override
    public void decrement() {
        setCount(getCount() - 1);
    }

    @Override
    public Long getFirstFGTime() {
        return firstFGTime;
    }

    public void setFirstFGTime(Long newFirstFGTime) {
        // only the first foreground time is kept
        if (firstFGTime != null) return;

        this.firstFGTime = newFirstFGTime;
    }
}
