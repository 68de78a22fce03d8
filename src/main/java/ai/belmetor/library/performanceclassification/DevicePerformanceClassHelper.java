package ai.belmetor.library.performanceclassification;

import ai.belmetor.library.settings.SdkConfig;

/** Reads the share of each limit the classified device keeps (1.0 until classified low or average). */
public final class DevicePerformanceClassHelper {
    public float getTrimmingPercentage() {
        return SdkConfig.getInstance().getThreshold();
    }
}
