package unnamed;

/**
 * Proactive reporting's values until the backend sends its own: off, no gaps, no modal shown yet.
 */
public final class ReportingDefaults {

    public static final ReportingDefaults INSTANCE = new ReportingDefaults();

    private ReportingDefaults() {
    }

    public boolean getProactiveReportingBEAvailability() {
        return false;
    }

    public boolean getShouldDropLogs() {
        return false;
    }

    public long getModalsGapBEValue() {
        return 0L;
    }

    public long getDetectionGapBEValue() {
        return 0L;
    }

    public long getLastModalTime() {
        return 0L;
    }
}
