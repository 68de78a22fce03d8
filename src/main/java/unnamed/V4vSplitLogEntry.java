/*
 * Holds one immutable log row for a share of a value-for-value payment. The row carries its own
 * id, the id of the payment it belongs to, the amount sent, the recipient it went to, any error
 * text and a status. Every field is set once in the constructor and read back through a getter.
 * Nothing is checked, so nulls pass through unchanged.
 */
package unnamed;

import com.dranerex.kitchensink.syndication.PodcastValueRecipient;

/** One split (recipient share) of a logged value-for-value payment. */
public final class V4vSplitLogEntry {
    private final String id;
    private final String paymentId;
    private final long amount;
    private final PodcastValueRecipient recipientInfo;
    private final String errorMessage;
    private final V4vSplitStatus status;

    public V4vSplitLogEntry(String id, String paymentId, long amount, PodcastValueRecipient recipientInfo,
                            String errorMessage, V4vSplitStatus status) {
        this.id = id;
        this.paymentId = paymentId;
        this.amount = amount;
        this.recipientInfo = recipientInfo;
        this.errorMessage = errorMessage;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public long getAmount() {
        return amount;
    }

    public PodcastValueRecipient getRecipientInfo() {
        return recipientInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public V4vSplitStatus getStatus() {
        return status;
    }
}
