package unnamed;

import java.util.UUID;

public class TimedIdEntry {

    public final String id;
    public final PlaybackBoostInfo payload;
    public final long timestamp;

    public TimedIdEntry(String id, PlaybackBoostInfo payload, long timestamp) {
        this.id = id;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    /**
     * Gives the entry a random UUID string as its id, so entries with equal payload and timestamp
     * still get different ids.
     */
    public TimedIdEntry(PlaybackBoostInfo payload, long timestamp) {
        this(UUID.randomUUID().toString(), payload, timestamp);
    }

    public PlaybackBoostInfo getPayload() {
        return payload;
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
