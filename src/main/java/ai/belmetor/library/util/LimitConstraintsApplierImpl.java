/*
 * Scales a limit by the factor the performance helper reports for this device.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.performanceclassification.DevicePerformanceClassHelper;

/** Cuts each limit by the trimming percentage of the device's performance class. */
public final class LimitConstraintsApplierImpl implements LimitConstraintApplier {
    private final DevicePerformanceClassHelper devicePerformanceClassHelper;

    public LimitConstraintsApplierImpl(DevicePerformanceClassHelper devicePerformanceClassHelper) {
        this.devicePerformanceClassHelper = devicePerformanceClassHelper;
    }

    @Override
    public int applyConstraints(int limit) {
        // The cast truncates toward zero: a limit of 10 with 0.75 gives 7, and 100 with 0.5 gives
        // 50.
        return (int) (limit * devicePerformanceClassHelper.getTrimmingPercentage());
    }
}
