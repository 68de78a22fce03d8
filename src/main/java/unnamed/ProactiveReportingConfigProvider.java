package unnamed;

/**
 * Proactive reporting's settings: enablement, the backend's values and the time of the last modal.
 */
public interface ProactiveReportingConfigProvider {

    boolean isEnabled();

    boolean getShouldDropLogs();

    long getModalsGap();

    long getLastModalTime();

    long getDetectionGap();

    void setProactiveReportingBEAvailability(boolean value);

    void setModalsGapBEValue(long value);

    void setLastModalTime(long value);

    void setDetectionGapBEValue(long value);

    boolean getProactiveReportingBEAvailability();

    void setShouldDropLogs(boolean value);

}
