package ai.belmetor.library.internal.dataretention.core;

/**
 * How long a kind of stored data is kept; an unlimited policy hands over every entry.
 */
public final class DataRetentionPolicy {
    public static final DataRetentionPolicy LOGS = new DataRetentionPolicy(-1);

    private final long retentionMillis;

    private DataRetentionPolicy(long retentionMillis) {
        this.retentionMillis = retentionMillis;
    }

    public boolean isUnlimited() {
        return retentionMillis < 0;
    }

    public long getCutoffTime() {
        return System.currentTimeMillis() - retentionMillis;
    }
}
