package unnamed;

/** Stamps for the cloud mirror: a local change is stored with a stamp later than the one in the cloud. */
public final class TimestampHelper {
    public static Long nextTimestamp(Long local, Long previous) {
        if (local == null || previous == null) {
            return local != null ? local : previous;
        }
        return Math.max(local, previous + 1);
    }
}
