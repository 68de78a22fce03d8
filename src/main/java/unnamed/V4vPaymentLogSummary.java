package unnamed;

import java.io.Serializable;

/** A logged payment with the number of its splits and of those that succeeded. */
public final class V4vPaymentLogSummary implements Serializable {
    private final V4VPaymentLog log;
    private final int splitCount;
    private final int successCount;

    public V4vPaymentLogSummary(V4VPaymentLog log, int splitCount, int successCount) {
        this.log = log;
        this.splitCount = splitCount;
        this.successCount = successCount;
    }

    public V4VPaymentLog getLog() {
        return log;
    }

    /**
     * A payment without split rows (legacy log) takes its stored success flag. Otherwise all splits
     * succeeded is SUCCESS, some is PARTIAL_SUCCESS, none is FAILED.
     */
    public V4vSplitStatus getStatus() {
        if (splitCount == 0) {
            return log.isSuccessfulLegacy() ? V4vSplitStatus.SUCCESS : V4vSplitStatus.FAILED;
        }
        if (successCount == splitCount) {
            return V4vSplitStatus.SUCCESS;
        }
        return successCount > 0 ? V4vSplitStatus.PARTIAL_SUCCESS : V4vSplitStatus.FAILED;
    }
}
