package ai.belmetor.library.internal.dataretention.core;

/**
 * How long a kind of stored data is kept; an unlimited policy hands over every entry.
 */
public final class RetentionPolicy2 {
    public static final RetentionPolicy2 LOGS = new RetentionPolicy2(-1);

    private final long retentionMillis;

    private RetentionPolicy2(long retentionMillis) {
        this.retentionMillis = retentionMillis;
    }

    public boolean isUnlimited() {
        return retentionMillis < 0;
    }

    public long getCutoffTime() {
        return System.currentTimeMillis() - retentionMillis;
    }
}
