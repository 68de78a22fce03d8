/*
 * Assigns the device a performance class (0 low, 1 average, 2 high, -1 undefined) and turns it
 * into a log-saving threshold on SdkConfig. updateFromRemoteConfig rolls the feature percentage,
 * stores the per-class override hash lists and the trimming limits, and then classifies.
 * classifyDevice repeats the classification from what was stored. An override-list match wins over
 * the hardware estimate from DeviceSpecs. Each applied class is pushed to SettingsManager and
 * persisted through preference delegates. When the feature is disabled, the class, overrides and
 * limits are all cleared, and the threshold goes back to 1.0.
 */
package ai.belmetor.library.performanceclassification;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;
import ai.belmetor.library.percentagefeatures.PercentageFeatureUpdater;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.settings.SdkConfig;
import ai.belmetor.library.settings.SettingsStore;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.SetsKt;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;

public final class DevicePerformanceClassifier implements PerformanceClassifier {

    /**
     * Property descriptors handed to the preference delegates. Index 0 goes with the stored class,
     * 1 with the low limit, 2 with the average limit, 3 with writing class sets and 4 with reading
     * them. The accessors below rely on this order.
     */
    static final KProperty[] properties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(DevicePerformanceClassifier.class,
                    "storedDevicePerformanceClass", "getStoredDevicePerformanceClass()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(DevicePerformanceClassifier.class,
                    "lowDevicesTrimmingPercentage", "getLowDevicesTrimmingPercentage()F", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(DevicePerformanceClassifier.class,
                    "averageDevicesTrimmingPercentage", "getAverageDevicesTrimmingPercentage()F", 0)),
            Reflection.mutableProperty0(new MutablePropertyReference0Impl(DevicePerformanceClassifier.class,
                    "presidedDevices", "<v#0>", 0)),
            Reflection.property0(new PropertyReference0Impl(DevicePerformanceClassifier.class,
                    "presidedDevices", "<v#1>", 0))};

    /**
     * The three override keys below hold sets of device hashes, while the other keys hold scalar
     * values.
     */
    private static final String STORED_DEVICE_PERFORMANCE_CLASS_PREFS_KEY =
            "ibg_device_performance_class_value";
    private static final String STORED_LOW_TRIMMING_PERCENTAGE_PREFS_KEY =
            "ibg_low_trimming_percentage";
    private static final String STORED_AVERAGE_TRIMMING_PERCENTAGE_PREFS_KEY =
            "ibg_average_trimming_percentage";
    private static final String STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_LOW_PERFORMANCE =
            "ibg_low_devices_performance_class";
    private static final String STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_AVERAGE_PERFORMANCE =
            "ibg_average_devices_performance_class";
    private static final String STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_HIGH_PERFORMANCE =
            "ibg_high_devices_performance_class";

    /**
     * Single shared instance with a private constructor, so calls through instance and through
     * this reach the same object.
     */
    public final static DevicePerformanceClassifier instance = new DevicePerformanceClassifier();

    /**
     * The default of -1 is the undefined class, so a reading above -1 means a class has been saved
     * before.
     */
    private static final ReadWriteProperty storedDevicePerformanceClassPref =
            CorePrefPropertyKt.corePref(
                    STORED_DEVICE_PERFORMANCE_CLASS_PREFS_KEY,
                    -1);

    private final void setStoredDevicePerformanceClass(int devicePerformanceClass) {
        storedDevicePerformanceClassPref.setValue(this, properties[0], devicePerformanceClass);
    }

    /**
     * Keeps SettingsManager and the persisted preference in step. Later steps read the class back
     * from the preference, so both writes are needed.
     */
    private final void applyDevicePerformanceClass(int devicePerformanceClass) {
        SettingsManager.getInstance().setDevicePerformanceClass(devicePerformanceClass);
        setStoredDevicePerformanceClass(devicePerformanceClass);
    }

    private final void setLowTrimmingPercentage(float lowTrimmingPercentage) {
        lowTrimmingPercentagePref.setValue(this, properties[1], lowTrimmingPercentage);
    }

    private final void setAverageTrimmingPercentage(float averageTrimmingPercentage) {
        averageTrimmingPercentagePref.setValue(this, properties[2], averageTrimmingPercentage);
    }

    /**
     * A default of 1.0 means all logs are kept while no remote low limit is stored.
     */
    private static final ReadWriteProperty lowTrimmingPercentagePref =
            CorePrefPropertyKt.corePref(
                    STORED_LOW_TRIMMING_PERCENTAGE_PREFS_KEY,
                    1.0f);

    /**
     * Same default of 1.0 for the average class when no remote limit is stored.
     */
    private static final ReadWriteProperty averageTrimmingPercentagePref =
            CorePrefPropertyKt.corePref(
                    STORED_AVERAGE_TRIMMING_PERCENTAGE_PREFS_KEY,
                    1.0f);

    private DevicePerformanceClassifier() {
    }

    /**
     * Order matters here. The feature gate comes first, then the stored class is re-applied, then
     * an override or a fresh estimate overwrites it, and finally the threshold is recomputed from
     * whatever class ended up stored.
     */
    @Override
    public void classifyDevice() {
        if (!SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false)) {
            resetPerformanceClassification();
            return;
        }

        // Re-apply the class stored from an earlier classification, if any.
        if (getStoredDevicePerformanceClass() > -1) {
            // Re-applying lets SettingsManager hold the last known class even when no application
            // context is available for a new estimate.
            applyDevicePerformanceClass(getStoredDevicePerformanceClass());
        }

        // An override for this device takes precedence over the hardware-based estimation.
        if (!applyOverrideIfPresent() && Belmetor.getApplicationContext() != null) {
            // Estimation runs only when no override matched, because a matching override has
            // already been applied inside applyOverrideIfPresent.
            DeviceSpecs deviceSpecs =
                    new DeviceSpecs(Objects.requireNonNull(Belmetor.getApplicationContext()));
            instance.applyDevicePerformanceClass(deviceSpecs.calculatePerformanceClass());
        }

        // The class is read back from the preference rather than passed along, so the threshold
        // reflects the override or the estimate just applied.
        classifyAndSave(
                getStoredDevicePerformanceClass(),
                getLowTrimmingPercentage(),
                getAverageTrimmingPercentage());
    }

    /**
     * Resolves the saving percentage for the class, sets it as the SdkConfig threshold and logs
     * it. For example, class 0 with a low limit of 0.3 sets the threshold to 0.3 and logs "30% of
     * logs are being saved".
     */
    private final void classifyAndSave(
            int devicePerformanceClass,
            float lowClassBatchSavingPercentage,
            float averageClassBatchSavingPercentage) {

        float batchSavingPercentage = computeTrimmingPercentage(
                devicePerformanceClass,
                lowClassBatchSavingPercentage,
                averageClassBatchSavingPercentage);

        SdkConfig.getInstance().setThreshold(batchSavingPercentage);

        logClassification(getStoredDevicePerformanceClass(), batchSavingPercentage);
    }

    private final float computeTrimmingPercentage(
            int devicePerformanceClass,
            float lowClassBatchSavingPercentage,
            float averageClassBatchSavingPercentage) {

        // High, undefined and any unexpected value all keep 100% of logs. Only the low and average
        // classes use the remote limits.
        switch (devicePerformanceClass) {
            case 0: // low
                return lowClassBatchSavingPercentage;

            case 1: // average
                return averageClassBatchSavingPercentage;

            case 2: // high
            case -1: // undefined
                return 1.0f;
        }

        return 1.0f;
    }

    private final void logClassification(int performanceClass, float batchSavingPercentage) {
        String className = getClassName(performanceClass);
        // The int cast truncates, so 0.255 × 100 gives about 25.5 and is logged as 25%.
        BelmetorSDKLogger.w("BELMETOR-Core", "Device has been classified as " + className + "," + " " + (int) (batchSavingPercentage * 100f) + "% of logs are being saved.");
    }

    private final void logOverriddenClass(int value) {
        String className = getClassName(value);
        BelmetorSDKLogger.v("BELMETOR-Core", "Device class value" + " has been overridden, " + "Device class: " + className);
    }

    // get class name from devicePerformanceClass
    private final String getClassName(int performanceClass) {
        // Any value outside 0 to 2, including -1, is named UNDEFINED.
        String className;
        switch (performanceClass) {
            case 0:
                className = "LOW";
                break;
            case 1:
                className = "AVERAGE";
                break;
            case 2:
                className = "HIGH";
                break;
            default:
                className = "UNDEFINED";
                break;
        }
        return className;
    }

    /**
     * Applying -1 first pushes the undefined class to SettingsManager. Removing the key afterwards
     * makes later reads fall back to the -1 default. Overrides and limits are cleared too, which
     * also resets the threshold to 1.0.
     */
    private final void resetPerformanceClassification() {
        // -1: undefined class
        applyDevicePerformanceClass(-1);
        SettingsStore settingsStore = SettingsStore.getInstance();
        if (settingsStore != null) {
            settingsStore.remove(STORED_DEVICE_PERFORMANCE_CLASS_PREFS_KEY);
        }

        clearDeviceOverrides();
        resetTrimmingPercentages();
        SettingsStore featureStore = SettingsStore.getInstance();
        if (featureStore != null) {
            featureStore.reset("DEVICE_PERFORMANCE_CLASS");
        }
    }

    /**
     * Reads diagnostics.dv_perf. A missing dv_perf gives a percentage of 0, and a missing
     * dv_perf_class gives NaN from optDouble. In updatePercentageFeature, 0 fails the non-zero
     * check and NaN fails the comparison, so both leave the feature disabled.
     */
    @Override
    public void updateFromRemoteConfig(JSONObject diagnosticsObject) throws JSONException {
        // get the feature percentage value
        JSONObject diagnostics = diagnosticsObject.optJSONObject("diagnostics");
        JSONObject devicePerformance = (diagnostics != null) ? diagnostics.optJSONObject("dv_perf") : null;
        double percentageValue = devicePerformance != null ? devicePerformance.optDouble("dv_perf_class") : 0;
        PercentageFeatureUpdater.updatePercentageFeature("DEVICE_PERFORMANCE_CLASS", percentageValue);

        // The gate is checked after the percentage update, so a remote change that disables the
        // feature resets everything immediately.
        if (!SettingsManager.getInstance().isFeatureEnabled("DEVICE_PERFORMANCE_CLASS", false)) {
            resetPerformanceClassification();
            return;
        }

        // A missing list is saved as an empty set so stale hashes from an earlier config stop
        // matching. If an element cannot be read as an int, parseDeviceList throws JSONException
        // and the later lists are not saved.
        JSONObject overridesForDevice = devicePerformance != null ? devicePerformance.optJSONObject("dv_perf_class_override") : null;
        JSONArray deviceHashArray = overridesForDevice != null ? overridesForDevice.optJSONArray("low_perf_device") : null;
        if (deviceHashArray != null) {
            instance.saveClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_LOW_PERFORMANCE, instance.parseDeviceList(deviceHashArray));
        } else {
            saveClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_LOW_PERFORMANCE, (Set<Integer>) SetsKt.<Integer>emptySet());
        }
        deviceHashArray = overridesForDevice != null ? overridesForDevice.optJSONArray("average_perf_device") : null;
        if (deviceHashArray != null) {
            instance.saveClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_AVERAGE_PERFORMANCE, instance.parseDeviceList(deviceHashArray));
        } else {
            saveClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_AVERAGE_PERFORMANCE, (Set<Integer>) SetsKt.<Integer>emptySet());
        }
        deviceHashArray = overridesForDevice != null ? overridesForDevice.optJSONArray("high_perf_device") : null;
        if (deviceHashArray != null) {
            instance.saveClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_HIGH_PERFORMANCE, instance.parseDeviceList(deviceHashArray));
        } else {
            saveClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_HIGH_PERFORMANCE, (Set<Integer>) SetsKt.<Integer>emptySet());
        }

        // An override for this device takes precedence over the hardware-based estimation.
        if (!applyOverrideIfPresent() && Belmetor.getApplicationContext() != null) {
            // Same override-then-estimate step as classifyDevice, run with the freshly saved
            // override lists.
            DeviceSpecs deviceSpecs =
                    new DeviceSpecs(Objects.requireNonNull(Belmetor.getApplicationContext()));
            instance.applyDevicePerformanceClass(deviceSpecs.calculatePerformanceClass());
        }

        // Stores the new limits and recomputes the threshold, so this must stay after the class
        // has been applied.
        updateTrimmingLimits(devicePerformance);
    }

    /**
     * A null object leaves the stored limits untouched, but the threshold is still recomputed.
     * Only values in (0, 1] are accepted: 0.4 stays 0.4, while 1.5, 0 and a missing key (NaN) all
     * become 1.0.
     */
    private final void updateTrimmingLimits(JSONObject fraudInspection) {
        if (fraudInspection != null) {
            double optDouble =
                    fraudInspection.optDouble("dv_perf_class_low_limit");

            float lowLimit = 1.0f;
            if (optDouble > 0.0 && optDouble <= 1.0) {
                lowLimit = (float) optDouble;
            }
            instance.setLowTrimmingPercentage(lowLimit);
        }
        if (fraudInspection != null) {
            double optDouble = fraudInspection.optDouble("dv_perf_class_avg_limit");

            float averageLimit = 1.0f;
            if (optDouble > 0.0 && optDouble <= 1.0) {
                averageLimit = (float) optDouble;
            }
            instance.setAverageTrimmingPercentage(averageLimit);
        }

        classifyAndSave(
                getStoredDevicePerformanceClass(),
                getLowTrimmingPercentage(),
                getAverageTrimmingPercentage());
    }

    /**
     * Removing the keys makes later reads return the 1.0 defaults. The threshold is also set to
     * 1.0 directly, because no classifyAndSave call follows on the reset path.
     */
    private final void resetTrimmingPercentages() {
        SettingsStore lowStore = SettingsStore.getInstance();
        if (lowStore != null) {
            lowStore.remove(STORED_LOW_TRIMMING_PERCENTAGE_PREFS_KEY);
        }
        SettingsStore averageStore = SettingsStore.getInstance();
        if (averageStore != null) {
            averageStore.remove(STORED_AVERAGE_TRIMMING_PERCENTAGE_PREFS_KEY);
        }

        SdkConfig.getInstance().setThreshold(1.0f);
    }

    /**
     * Parses a JSON array of integers into a set of integers.
     * Useful for parsing device hash lists from remote config.
     *
     * @param array the JSON array of integers
     * @return a set of integers
     */
    public final Set<Integer> parseDeviceList(JSONArray array) throws JSONException {
        // LinkedHashSet keeps array order and collapses duplicate hashes; an empty array gives an
        // empty set.
        Set<Integer> set = new LinkedHashSet<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            set.add(array.getInt(i));
        }
        return set;
    }

    /**
     * Saves a set of device hashes under the given preference key.
     *
     * @param key the preferences key to store the set under
     * @param set the set of device hashes to persist
     */
    public final void saveClassSet(String key, Set<Integer> set) {
        // A new delegate is built for each call from the key, with an empty-set default, and the
        // write goes through descriptor 3.
        writeClassSet(CorePrefPropertyKt.corePref(key, (Set<Integer>) SetsKt.<Integer>emptySet()), set);
    }

    /**
     * Reads a set of device hashes previously stored under the given preference key.
     *
     * @param key the preferences key to read from
     * @return the stored set, or an empty set if nothing was stored
     */
    public final Set<Integer> loadClassSet(String key) {
        // Reads through descriptor 4, and the empty-set default covers keys that were never saved.
        return readClassSet(CorePrefPropertyKt.corePref(key, (Set<Integer>) SetsKt.<Integer>emptySet()));
    }

    /**
     * Clears all device-specific overrides, forcing the classifier to rely on the built-in
     * scoring logic only.
     */
    public final void clearDeviceOverrides() {
        // The store is fetched and null-checked before each removal, so a null store silently
        // skips that key.
        SettingsStore lowStore = SettingsStore.getInstance();
        if (lowStore != null) {
            lowStore.remove(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_LOW_PERFORMANCE);
        }
        SettingsStore averageStore = SettingsStore.getInstance();
        if (averageStore != null) {
            averageStore.remove(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_AVERAGE_PERFORMANCE);
        }
        SettingsStore highStore = SettingsStore.getInstance();
        if (highStore != null) {
            highStore.remove(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_HIGH_PERFORMANCE);
        }
    }

    /**
     * Checks whether the current device hash is present in any override list and, if so,
     * applies the corresponding class to the SDK configuration.
     * <p>
     * Priority order: LOW override → AVERAGE override → HIGH override → no override (skip).
     * <p>
     * Returns {@code true} if an override was found and applied, so callers can skip the
     * built-in estimation. Returns {@code false} if no override exists or the context is
     * unavailable.
     */
    public final boolean applyOverrideIfPresent() {
        int overrideClass = findOverrideClass();
        // -1 means no list matched. Applying the override persists it, so the later threshold
        // computation uses the override class.
        if (overrideClass > -1) {
            applyDevicePerformanceClass(overrideClass);
            logOverriddenClass(overrideClass);
            return true;
        }
        return false;
    }

    /**
     * Checks override lists in priority order (LOW → AVERAGE → HIGH) and returns the
     * matching class, or {@code -1} if the current device hash has no override.
     */
    private final int findOverrideClass() {
        // Without an application context, no list is checked. When several lists contain the hash,
        // the lowest class wins because LOW is checked first. getDeviceHash returns -1 when build
        // fields are null, so a list containing -1 would then match.
        if (Belmetor.getApplicationContext() != null) {
            DeviceSpecs deviceSpecs = new DeviceSpecs(Objects.requireNonNull(Belmetor.getApplicationContext()));
            if (deviceSpecs.containsDeviceClass(loadClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_LOW_PERFORMANCE))) {
                return 0;
            }
            if (deviceSpecs.containsDeviceClass(loadClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_AVERAGE_PERFORMANCE))) {
                return 1;
            }
            if (deviceSpecs.containsDeviceClass(loadClassSet(STORED_DEVICE_PERFORMANCE_CLASS_OVERRIDE_HIGH_PERFORMANCE))) {
                return 2;
            }
        }
        return -1;
    }

    private int getStoredDevicePerformanceClass() {
        // The delegate returns Object, so the value is cast to Number and converted.
        return ((Number) storedDevicePerformanceClassPref.getValue(this, properties[0])).intValue();
    }

    private float getLowTrimmingPercentage() {
        return ((Number) lowTrimmingPercentagePref.getValue(this, properties[1])).floatValue();
    }

    private float getAverageTrimmingPercentage() {
        return ((Number) averageTrimmingPercentagePref.getValue(this, properties[2])).floatValue();
    }

    private static final Set<Integer> readClassSet(ReadWriteProperty preference) {
        // Static helpers pass a null receiver and use the shared set descriptors rather than the
        // scalar ones.
        return (Set<Integer>) preference.getValue(null, properties[4]);
    }

    private static final void writeClassSet(ReadWriteProperty preference, Set<Integer> set) {
        preference.setValue(null, properties[3], set);
    }
}
