/*
 * Immutable pairing of a string key with a long timestamp.
 */
package unnamed;

public final class TimestampedKey {
    public final String key;
    public final long timestamp;

    public TimestampedKey(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }
}
