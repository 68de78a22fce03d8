package unnamed;

/** Outcome of a value-for-value payment split, stored in the database by its code. */
public enum V4vSplitStatus {
    UNKNOWN(0),
    SUCCESS(1),
    FAILED(2),
    PARTIAL_SUCCESS(3);

    private final int code;

    V4vSplitStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** An unknown code maps to UNKNOWN. */
    public static V4vSplitStatus fromCode(int code) {
        for (V4vSplitStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
