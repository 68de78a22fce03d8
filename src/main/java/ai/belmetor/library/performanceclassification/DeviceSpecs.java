/*
 * Estimates a hardware performance class (0 low, 1 average, 2 high) from API level, CPU count,
 * total RAM, the app memory class and the summed per-core maximum frequency, and logs the figures
 * it used. It also derives a device hash from manufacturer and device name, which
 * containsDeviceClass matches against override hash sets. The ActivityManager is fetched once, at
 * construction, from the given context.
 */
package ai.belmetor.library.performanceclassification;

import ai.belmetor.library.BuildFieldsProvider;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class DeviceSpecs {

    public static final Companion Companion = new Companion(null);

    private final Context context;

    public final ActivityManager getActivityManager() {
        Object systemService = this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system service is cast without a null check, so a context without this service
        // yields a null manager.
        return (ActivityManager) systemService;
    }

    private final ActivityManager activityManager;

    public DeviceSpecs(Context context) {
        this.context = context;
        this.activityManager = getActivityManager();
    }

    /**
     * Measures the device performance class based on device hardware.
     *
     * @return an {@code int} representing the device performance class
     */
    public final int calculatePerformanceClass() {
        // These stay null until measured, so the log shows null for any figure that was never
        // reached.
        Integer deviceMemoryClass = null;
        Long deviceRamSize = null;
        int deviceCpuCount = getCpuCount();
        Integer deviceMaxFrequency = null;

        try {
            int apiLevel = BuildFieldsProvider.INSTANCE.provideBuildVersion();
            long ramSizeBytes = getTotalMemoryBytes();
            deviceRamSize = ramSizeBytes;

            // Any one of API below 22, two or fewer cores, or at most 2 GiB of RAM makes the
            // device low. A RAM reading of -1 also falls into the low case.
            if (apiLevel >= 22 && deviceCpuCount > 2 && ramSizeBytes > (long) 2 * 1024 * 1024 * 1024) {
                int memoryClass = activityManager.getMemoryClass();
                deviceMemoryClass = memoryClass;
                int maxCpuFrequency = getMaxCpuFrequency();
                deviceMaxFrequency = maxCpuFrequency;

                // Any one of these makes the device average. For example, 4 cores with 4 GiB and
                // API 30 returns 1. Only 8 or more cores, a memory class above 160, API 24 or
                // above, and a summed frequency above 2055 MHz fall through to high.
                if (apiLevel < 24
                        || memoryClass <= 160
                        || (deviceCpuCount < 8 || maxCpuFrequency <= 2055)) { // average device
                    logDeviceInfo("AVERAGE",
                            deviceCpuCount,
                            deviceRamSize,
                            deviceMemoryClass,
                            deviceMaxFrequency);
                    return 1;
                }
            } else { // low device
                logDeviceInfo("LOW",
                        deviceCpuCount,
                        deviceRamSize,
                        deviceMemoryClass,
                        deviceMaxFrequency);
                return 0;
            }
        } catch (OutOfMemoryError oom) {
            // OutOfMemoryError is not an Exception, so it needs its own catch. Both failures fall
            // through and classify the device as high.
            BelmetorSDKLogger.e(
                    "BELMETOR-Core", "OOM error while measuring device performance class", oom);
        } catch (Exception e) {
            BelmetorSDKLogger.e(
                    "BELMETOR-Core", "Error while measuring device performance class", e);
        }

        // high device
        logDeviceInfo("HIGH",
                deviceCpuCount,
                deviceRamSize,
                deviceMemoryClass,
                deviceMaxFrequency);
        return 2;
    }

    /**
     * Gets the device memory in B
     */
    public final long getTotalMemoryBytes() {
        // The provider's figure is treated as mebibytes and scaled to bytes, while -1 is passed
        // through unchanged as the unknown marker.
        long totalMemory = DeviceStateProvider.getTotalMemory(context);
        if (totalMemory > -1) {
            totalMemory *= (1024L * 1024L);
        }
        return totalMemory;
    }

    /**
     * Sums the max frequencies of all CPU cores.
     *
     * @return the summed max frequency in MHz
     */
    public final int getMaxCpuFrequency() {
        // Each core's file holds kHz, which is divided by 1000 and summed. For example, 8 cores at
        // 2,400,000 kHz give 8 × 2400 = 19200. A core whose file cannot be read adds 0 instead of
        // failing the whole sum.
        int cpuFrequency = 0;

        int cpuCount = getCpuCount();
        for (int i = 0; i < cpuCount; ++i) {
            try {
                String cpuNumber = String.format(Locale.ENGLISH, "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", Arrays.copyOf(new Object[]{i}, 1));
                RandomAccessFile reader = new RandomAccessFile(cpuNumber, "r");
                try {
                    String maxFreq = reader.readLine();
                    if (maxFreq != null) {
                        cpuFrequency += (Integer.parseInt(maxFreq) / 1000); // kHz to MHz
                    }
                } finally {
                    reader.close();
                }
            } catch (Throwable th) {
                BelmetorSDKLogger.v("BELMETOR-Core", "Error while getting CPU frequency: " + th);
            }
        }
        return cpuFrequency;
    }

    /**
     * Gets the number of cores available in this device.
     *
     * @return the number of available cores
     */
    public final int getCpuCount() {
        // Reports the processors available to the JVM, which can be fewer than the physical cores.
        return Runtime.getRuntime().availableProcessors();
    }

    public final int getDeviceHash() {
        if (BuildFieldsProvider.INSTANCE.provideBuildDevice() != null
                && BuildFieldsProvider.INSTANCE.provideBuildManufacturer() != null) {
            String manufacturer = BuildFieldsProvider.INSTANCE.provideBuildManufacturer();
            String buildDevice = BuildFieldsProvider.INSTANCE.provideBuildDevice();
            // Manufacturer and device are concatenated and upper-cased with Locale.ROOT so the
            // String hashCode does not depend on the user's locale or on letter case.
            String deviceString = (manufacturer + buildDevice).toUpperCase(Locale.ROOT);
            return deviceString.hashCode();
        } else {
            return -1;
        }
    }

    /**
     * Returns true if the given device-class set contains this device's hash.
     */
    public final boolean containsDeviceClass(Set<Integer> classHashes) {
        // The hash is computed once per call, and an empty set always yields false.
        int deviceHash = getDeviceHash();
        for (Number classHash : classHashes) {
            if (classHash.intValue() == deviceHash) {
                return true;
            }
        }
        return false;
    }

    private final void logDeviceInfo(String currentPerformanceClassName,
                                     Integer cpuCount,
                                     Long ram,
                                     Integer memoryClass,
                                     Integer maxFrequency) {

        // RAM in bytes is divided by 2^30 to give GiB, shown with one decimal.
        Double ramInGb = ram != null
                ? Double.valueOf((double) ram.longValue() / (1L << 30)) : null;

        String deviceInfo = ("OS-Version: " + Build.VERSION.SDK_INT +
                ", RAM: " + String.format("%.1f", Arrays.copyOf(new Object[]{ramInGb}, 1)) + "GB" +
                ", CPU-Count: " + cpuCount +
                ", MaxFreq: " + maxFrequency + ", MemoryClass: " + memoryClass +
                ", DeviceClass: " + currentPerformanceClassName);

        BelmetorSDKLogger.v("BELMETOR-Core", deviceInfo);
    }

    /**
     * Each set bit in i replaces one argument with null: bit 2 the CPU count, 4 the RAM, 8 the
     * memory class and 16 the frequency. The obj argument is never read.
     */
    public static void logDeviceInfo$default(DeviceSpecs deviceSpecs,
                                             String currentPerformanceClassName,
                                             Integer deviceCpuCount,
                                             Long ram,
                                             Integer memory_class,
                                             Integer max_frequency,
                                             int i,
                                             Object obj) {
        if ((i & 2) != 0) { // nullable default arguments
            deviceCpuCount = null;
        }
        if ((i & 4) != 0) {
            ram = null;
        }
        if ((i & 8) != 0) {
            memory_class = null;
        }
        if ((i & 0x10) != 0) {
            max_frequency = null;
        }

        deviceSpecs.logDeviceInfo(currentPerformanceClassName,
                deviceCpuCount,
                ram,
                memory_class,
                max_frequency);
    }

    /**
     * Holds no members, and its only public constructor ignores its marker argument.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
