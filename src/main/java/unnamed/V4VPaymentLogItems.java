/*
 * Holds one transaction's type, amount, raw request and response text, error text and split
 * status, all fixed at construction and exposed through getters.
 */
package unnamed;

/** One payment transaction (request and response) made for a logged value-for-value payment. */
public final class V4VPaymentLogItems {
    private final String id;
    /**
     * A plain string; nothing here ties it to a V4VPaymentLog object or checks that one exists.
     */
    private final String paymentId;
    private final String paymentType;
    private final long amount;
    private final String requestDetails;
    private final String responseDetails;
    private final String errorMessage;
    /**
     * The same V4vSplitStatus enum that V4vPaymentLogSummary uses for a payment's overall outcome.
     */
    private final V4vSplitStatus status;

    /**
     * No argument is validated, so the string fields and status may be null.
     */
    public V4VPaymentLogItems(String id, String paymentId, String paymentType, long amount, String requestDetails,
                              String responseDetails, String errorMessage, V4vSplitStatus status) {
        this.id = id;
        this.paymentId = paymentId;
        this.paymentType = paymentType;
        this.amount = amount;
        this.requestDetails = requestDetails;
        this.responseDetails = responseDetails;
        this.errorMessage = errorMessage;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public long getAmount() {
        return amount;
    }

    public String getRequestDetails() {
        return requestDetails;
    }

    public String getResponseDetails() {
        return responseDetails;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public V4vSplitStatus getStatus() {
        return status;
    }
}
