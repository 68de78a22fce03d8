/*
 * Carries one read-only sub-payment row: its type, amount, display name, destination, request and
 * response detail text, error message and a success flag. The constructor sets all nine fields
 * once. The getters return them exactly as stored, with no checks, so null strings reach whoever
 * reads them unchanged.
 */
package unnamed;

/** A sub-payment of the legacy payment log, read back for the payment details screen. */
public final class V4vSubPaymentLogEntry {
    private final String mainPaymentGuid;
    private final String type;
    private final long amount;
    private final String name;
    private final String destination;
    private final String requestDetails;
    private final String responseDetails;
    private final String errorMessage;
    /**
     * The success flag is stored separately from errorMessage and is never derived from it, so a
     * row can hold either one without the other.
     */
    private final boolean success;

    public V4vSubPaymentLogEntry(String mainPaymentGuid, String type, long amount, String name, String destination,
                                 String requestDetails, String responseDetails, String errorMessage, boolean success) {
        this.mainPaymentGuid = mainPaymentGuid;
        this.type = type;
        this.amount = amount;
        this.name = name;
        this.destination = destination;
        this.requestDetails = requestDetails;
        this.responseDetails = responseDetails;
        this.errorMessage = errorMessage;
        this.success = success;
    }

    public String getType() {
        return type;
    }

    public long getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getDestination() {
        return destination;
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

    public boolean isSuccess() {
        return success;
    }
}
