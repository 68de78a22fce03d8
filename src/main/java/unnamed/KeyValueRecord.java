/*
 * Holds a mutable key, value, timestamp and enabled flag; toSnapshot copies the key and value into
 * a PodcastSyncKey.
 */
package unnamed;

/**
 * Base class for key-value records.
 */
public abstract class KeyValueRecord  {

    public String key;

    public String value;

    public Long timestamp;

    public Boolean enabled;

    public PodcastSyncKey toSnapshot() {
        return new PodcastSyncKey(key, value);
    }

    public boolean isEnabled() {
        Boolean enabled = this.enabled;
        // A null flag counts as disabled.
        if (enabled == null) {
            return false;
        }
        return enabled;
    }
}
