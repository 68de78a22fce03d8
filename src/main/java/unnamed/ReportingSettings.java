/*
 * Holds proactive-reporting settings in a singleton. Five values are stored through
 * PropertyDelegate instances seeded from ReportingDefaults: backend availability, log dropping,
 * two gap values and the last modal time. Each is read and written with its matching KProperty
 * from the properties array. The effective gaps prefer a non-zero static override and otherwise
 * fall back to the stored backend value. Reporting counts as enabled only when the backend flag
 * and the SDK configuration's proactive flag are both true.
 */
package unnamed;

import ai.belmetor.library.settings.SdkConfig;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ReportingSettings implements ProactiveReportingConfigProvider {

    public static boolean sdkEnabled;
    /**
     * Zero means no override, and getModalsGap then uses the stored backend value; the same rule
     * holds for detectionGapOverride.
     */
    public static long modalsGapOverride;
    public static long detectionGapOverride;
    // Property references handed to the delegates
    public static final KProperty[] properties = {
            Reflection.property1(new PropertyReference1Impl(ReportingSettings.class, "proactiveReportingBEAvailability",
                    "getProactiveReportingBEAvailability()Z", 0)),
            Reflection.property1(new PropertyReference1Impl(ReportingSettings.class, "shouldDropLogs", "getShouldDropLogs()Z", 0)),
            Reflection.property1(new PropertyReference1Impl(ReportingSettings.class, "modalsGapBEValue", "getModalsGapBEValue()J", 0)),
            Reflection.property1(new PropertyReference1Impl(ReportingSettings.class, "detectionGapBEValue", "getDetectionGapBEValue()J", 0)),
            Reflection.property1(new PropertyReference1Impl(ReportingSettings.class, "lastModalTime", "getLastModalTime()J", 0))};
    /**
     * INSTANCE is created before the static block assigns the delegates, so its accessors must not
     * run until that block has set them.
     */
    public static final ReportingSettings INSTANCE = new ReportingSettings();
    public static final PropertyDelegate proactiveReportingBEAvailability;
    public static final PropertyDelegate shouldDropLogs;
    public static final PropertyDelegate modalsGapBEValue;
    public static final PropertyDelegate detectionGapBEValue;
    public static final PropertyDelegate lastModalTime;
    /**
     * Set from the stored gap values during class initialization; the setters in this class do not
     * refresh them.
     */
    public static long detectionGapSnapshot;
    public static long modalsGapSnapshot;

    @Override
    public boolean getProactiveReportingBEAvailability() {
        // The index must match this property's position in properties: 0 availability, 1 drop
        // logs, 2 modals gap, 3 detection gap, 4 last modal time.
        return (Boolean) proactiveReportingBEAvailability.getValue(this, properties[0]);
    }

    @Override
    public long getLastModalTime() {
        return ((Number) lastModalTime.getValue(this, properties[4])).longValue();
    }

    @Override
    public boolean getShouldDropLogs() {
        return (Boolean) shouldDropLogs.getValue(this, properties[1]);
    }

    @Override
    public long getModalsGap() {
        // Example: with an override of 0 and a stored value of 5000 the result is 5000; with an
        // override of 2000 it is 2000 whatever is stored.
        return getModalsGapOverride() != 0L ? getModalsGapOverride() : getModalsGapBEValue();
    }

    @Override
    public long getDetectionGap() {
        return getDetectionGapOverride() != 0L ? getDetectionGapOverride() : getDetectionGapBEValue();
    }

    @Override
    public boolean isEnabled() {
        return this.getProactiveReportingBEAvailability() && this.isSdkEnabled();
    }

    @Override
    public void setProactiveReportingBEAvailability(boolean value) {
        proactiveReportingBEAvailability.setValue(this, properties[0], value);
    }

    @Override
    public void setShouldDropLogs(boolean value) {
        shouldDropLogs.setValue(this, properties[1], value);
    }

    @Override
    public void setModalsGapBEValue(long value) {
        modalsGapBEValue.setValue(this, properties[2], value);
    }

    @Override
    public void setDetectionGapBEValue(long value) {
        detectionGapBEValue.setValue(this, properties[3], value);
    }

    @Override
    public void setLastModalTime(long value) {
        lastModalTime.setValue(this, properties[4], value);
    }

    public boolean isSdkEnabled() {
        // Read from the SDK configuration on every call, so isEnabled reflects its current value.
        return SdkConfig.getInstance().isProactiveEnabled();
    }

    public long getDetectionGapOverride() {
        return detectionGapOverride;
    }

    public long getDetectionGapBEValue() {
        return ((Number) detectionGapBEValue.getValue(this, properties[3])).longValue();
    }

    public long getModalsGapOverride() {
        return modalsGapOverride;
    }

    public long getModalsGapBEValue() {
        return ((Number) modalsGapBEValue.getValue(this, properties[2])).longValue();
    }

    static {
        ReportingDefaults defaults = ReportingDefaults.INSTANCE;
        proactiveReportingBEAvailability =
                (PropertyDelegate) PropertyDelegates.create(
                        defaults.getProactiveReportingBEAvailability());
        shouldDropLogs =
                (PropertyDelegate) PropertyDelegates.create(
                        defaults.getShouldDropLogs());
        modalsGapBEValue =
                (PropertyDelegate) PropertyDelegates.create(
                        defaults.getModalsGapBEValue());
        detectionGapBEValue =
                (PropertyDelegate) PropertyDelegates.create(
                        defaults.getDetectionGapBEValue());
        lastModalTime =
                (PropertyDelegate) PropertyDelegates.create(
                        defaults.getLastModalTime());
        // These reads have to follow the delegate assignments above, because moving them earlier
        // would use unassigned delegates.
        detectionGapSnapshot = INSTANCE.getDetectionGapBEValue();
        modalsGapSnapshot = INSTANCE.getModalsGapBEValue();
    }
}
