package unnamed;

/**
 * A purchase report waiting for delivery, kept for the account that made the purchase.
 */
public final class PendingReport {
    public final String id;
    public final UserIdentity identity;
    public final String payload;

    public PendingReport(String id, UserIdentity identity, String payload) {
        this.id = id;
        this.identity = identity;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
