package unnamed;

/**
 * Receives log messages and named int counters. Counters can be added to, set, or all reset.
 */
public interface LogSink {
    /**
     * @param logMessage the message to log
     */
    void logMessage(String logMessage);

    /**
     * Adds to a counter.
     *
     * @param counterName the name of the counter.
     * @param increaseBy  the value by which the counter is increased.
     */
    void addCounter(String counterName, int increaseBy);

    /**
     * Sets the value of a counter.
     *
     * @param counterName the name of the counter.
     * @param value       the counter will be set to this value.
     */
    void setCounter(String counterName, int value);

    /**
     * Reset all counters.
     */
    void reset();

    /**
     * @return whether the sink is enabled or not
     */
    boolean isEnabled();
}
