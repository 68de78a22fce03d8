/*
 * Holds session replay settings from two sources and combines them into the answers other
 * components ask for. Backend values arrive as a JSON string in applyConfigurations. It writes the
 * top-level log character limits, then, when a nested session replay object is present, its
 * switches, size limits and screenshot tuning, all through delegated properties bound to
 * preference keys. Switches set at runtime by the SDK live in plain fields, and handle maps a
 * repro level from a map onto four of them. Combined checks such as isReproScreenshotsEnabled,
 * areLogsEnabled and the effective mode getters AND or filter values from both sources, so a
 * feature is on only when each contributing switch is.
 */
package ai.belmetor.library.sessionreplay.configurations;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.featuresflags.constants.FFMode;
import ai.belmetor.library.featuresflags.di.FeaturesFlagServiceLocator;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;
import ai.belmetor.library.sessionreplay.SessionReplayProperties;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.Map;

import org.json.JSONObject;

import kotlin.properties.ReadWriteProperty;
import kotlin.jvm.internal.Intrinsics;
public final class DefaultSessionReplayConfigurations implements SessionReplayConfigurations {

    /**
     * Property descriptors passed to the delegates' getValue and setValue. Each accessor pairs its
     * delegate with a fixed index here, with srAvailable at 0 and screenshotsDhashEnabled at 23,
     * so inserting or reordering entries would hand a delegate another property's descriptor.
     */
    static final KProperty[] properties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "srAvailable", "getSrAvailable()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "networkLogsAvailable", "getNetworkLogsAvailable()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "networkLogLimit", "getNetworkLogLimit()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "ibgLogsAvailable", "getIbgLogsAvailable()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "ibgLogsLimit", "getIbgLogsLimit()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "userStepsAvailable", "getUserStepsAvailable()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isReproScreenshotsAvailable", "isReproScreenshotsAvailable()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "maxSDKSize", "getMaxSDKSize()F", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "maxLogs", "getMaxLogs()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "samplingRate", "getSamplingRate()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "maxSessionSize", "getMaxSessionSize()F", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "maxScreenshotsSizePerSession", "getMaxScreenshotsSizePerSession()F", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isMonitoringAvailable", "isMonitoringAvailable()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "internalSessionLinkPrefix", "getInternalSessionLinkPrefix()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isCallbackEnabled", "isCallbackEnabled()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "screenshotsCompressionQuality", "getScreenshotsCompressionQuality()F", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "screenshotsCompressionHigh", "getScreenshotsCompressionHigh()F", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "duplicatesHammingDistance", "getDuplicatesHammingDistance()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "debouncingDuration", "getDebouncingDuration()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "scrollingTrigger", "getScrollingTrigger()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isScreenshotFrequencyEnabled", "isScreenshotFrequencyEnabled()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isScreenshotInteractionEnabled", "isScreenshotInteractionEnabled()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isScreenshotsGrayScaleEnabled", "isScreenshotsGrayScaleEnabled()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(DefaultSessionReplayConfigurations.class, "isScreenshotsDhashEnabled", "isScreenshotsDhashEnabled()Z", 0))};

    /**
     * ReadWriteProperty fields are bound to SessionReplayProperties keys and are written by
     * applyConfigurations. The plain fields are runtime SDK flags that live only in this instance
     * and start at their initializer values.
     */
    private final ReadWriteProperty srAvailable;
    /**
     * Runtime switch ANDed with srAvailable in isReproStepsAllowed, so turning it off disables
     * both repro steps and repro screenshots.
     */
    private boolean reproEnabled = true;
    private final ReadWriteProperty networkLogsAvailable;
    /**
     * Runtime half of areLogsEnabled; the backend network flag is the other half.
     */
    private boolean logsEnabled = true;
    private final ReadWriteProperty networkLogLimit;
    private final ReadWriteProperty ibgLogsAvailable;
    /**
     * Runtime half of areIbgLogsEnabled, combined with the backend availability flag read from the
     * JSON.
     */
    private boolean ibgLogsEnabledSDK = true;
    private final ReadWriteProperty ibgLogsLimit;
    private final ReadWriteProperty userStepsAvailable;
    /**
     * Combined with the backend user steps flag in isUserStepsSupported.
     */
    private boolean userStepsEnabledSDK = true;

    private final ReadWriteProperty reproScreenshotsAvailable;
    /**
     * Set by handle together with reproScreenShotsEnabledSDK and only returned by
     * isCallbackEnabledSDK; it is not combined with the backend callbackEnabled value here.
     */
    private boolean callbackEnabledSDK = true;
    /**
     * Set by handle together with reproStepsEnabledSDK and kept apart from the backend
     * monitoringAvailable value.
     */
    private boolean monitoringEnabledSDK = true;

    private final ReadWriteProperty maxSDKSize;
    private final ReadWriteProperty maxLogs;
    private final ReadWriteProperty samplingRate;
    private final ReadWriteProperty maxSessionSize;
    private final ReadWriteProperty maxScreenshotsSizePerSession;
    private final ReadWriteProperty monitoringAvailable;
    private boolean sdkEnabled = true;
    private boolean reproStepsEnabledSDK = true;
    private boolean reproScreenShotsEnabledSDK = true;
    /**
     * Both modes start at 0, so the effective mode getters return 0 until setReproScreenshotsMode
     * or setReproStepsMode stores another value.
     */
    private int reproScreenshotsMode;
    private int reproStepsMode;
    private final ReadWriteProperty internalSessionLinkPrefix;
    private final ReadWriteProperty callbackEnabled;
    private final ReadWriteProperty screenshotsCompressionQuality;
    private final ReadWriteProperty screenshotsCompressionHigh;
    private final ReadWriteProperty duplicatesHammingDistance;
    private final ReadWriteProperty debouncingDuration;
    private final ReadWriteProperty scrollingTrigger;
    /**
     * Runtime session limit, 1000 until setSessionLimit changes it; the backend JSON never writes
     * it.
     */
    private int sessionLimit = 1000;
    private final ReadWriteProperty screenshotFrequencyEnabled;
    private final ReadWriteProperty screenshotInteractionEnabled;
    private final ReadWriteProperty screenshotsGrayScaleEnabled;

    private final ReadWriteProperty screenshotsDhashEnabled;

    /**
     * Binds each delegate to its key from the shared SessionReplayProperties instance. No value is
     * read or written here, so before applyConfigurations first runs the delegates alone decide
     * what a getter returns.
     */
    public DefaultSessionReplayConfigurations() {
        SessionReplayProperties instance = SessionReplayProperties.INSTANCE;
        this.srAvailable = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_ENABLED());
        this.networkLogsAvailable = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_NETWORK());
        this.networkLogLimit = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_NETWORK_LIMIT());

        this.ibgLogsAvailable = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_INSTABUG_LOG());
        this.ibgLogsLimit = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_INSTABUG_LOG_LIMIT());
        this.userStepsAvailable = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_USER_STEPS());
        this.reproScreenshotsAvailable = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SCREENSHOTS());
        this.maxSDKSize = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_MAX_SDK_MB());
        this.maxLogs = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_MAX_LOGS());
        this.samplingRate = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SAMPLING_RATE());
        this.maxSessionSize = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_MAX_SESSION_MB());
        this.maxScreenshotsSizePerSession = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_MAX_SESSION_SCREENSHOTS_MB());
        this.monitoringAvailable = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_MONITORING_AVAILABLE());
        this.internalSessionLinkPrefix = CorePrefPropertyKt.corePref(instance.getSESSION_LINK());
        this.callbackEnabled = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_CALLBACK_ENABLED());
        this.screenshotsCompressionQuality = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SCREENSHOTS_COMPRESSION());
        this.screenshotsCompressionHigh = CorePrefPropertyKt.corePref(instance.getSCREENSHOTS_COMPRESSION_HIGH());
        this.duplicatesHammingDistance = CorePrefPropertyKt.corePref(instance.getDUPLICATES_HAMMING_DISTANCE());
        this.debouncingDuration = CorePrefPropertyKt.corePref(instance.getDEBOUNCING_DURATION());
        this.scrollingTrigger = CorePrefPropertyKt.corePref(instance.getSCROLLING_TRIGGER());
        this.screenshotFrequencyEnabled = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SCREENSHOT_FREQUENCY());
        this.screenshotInteractionEnabled = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SCREENSHOT_INTERACTION());
        this.screenshotsGrayScaleEnabled = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SCREENSHOTS_GRAY_SCALE());
        this.screenshotsDhashEnabled = CorePrefPropertyKt.corePref(instance.getSESSION_REPLAY_SCREENSHOTS_DHASH_ENABLED());
    }

    /**
     * Reads the two character limits from the top level of the configuration, not from the nested
     * session replay object. It returns the same object so applyConfigurations can chain
     * parseSessionReplayConfig on it. A missing key writes the default: 10240 characters for
     * network logs and 500 for the other log type.
     */
    private final JSONObject applyLogLimits(JSONObject src) {
        this.setNetworkLogLimit(src.optInt("network_log_char_limit", 1024 * 10));
        this.setIbgLogsLimit(src.optInt("instabug_log_char_limit", 500));
        return src;
    }

    /**
     * When the nested object is absent nothing below is written, and every previously stored value
     * stays in place except the log limits. When it is present, each missing key is written with
     * its default. For example, an object holding only enabled true still resets sampling to 30,
     * max SDK size to 50.0 and the link to the placeholder.
     */
    private final JSONObject parseSessionReplayConfig(JSONObject src) {
        JSONObject sessionReplay = src.optJSONObject("session_replay");

        if (sessionReplay != null) {
            // Unlike the other switches, enabled defaults to false, so a present object without
            // this key turns session replay off, and with it isReproStepsAllowed.
            this.setSrAvailable(sessionReplay.optBoolean("enabled", false));
            this.setNetworkLogsAvailable(sessionReplay.optBoolean("network", true));
            this.setUserStepsAvailable(sessionReplay.optBoolean("user_steps", true));
            this.setReproScreenshotsAvailable(sessionReplay.optBoolean("screenshots", true));
            this.setIbgLogsAvailable(sessionReplay.optBoolean("instabug_log", true));
            // optDouble returns a double; the narrowing cast stores a float, matching the float
            // getters.
            this.setMaxSDKSize((float) sessionReplay.optDouble("max_sdk_mb", 50.0));
            this.setMaxLogs(sessionReplay.optInt("max_logs", 500));
            this.setSamplingRate(sessionReplay.optInt("sampling_rate", 30));
            this.setMaxSessionSize((float) sessionReplay.optDouble("max_session_mb", 15.0));
            this.setMaxScreenshotsSizePerSession((float) sessionReplay.optDouble("max_session_screenshots_mb", 2.0));
            this.setMonitoringAvailable(sessionReplay.optBoolean("monitoring_metadata_enabled", true));
            // When url is missing the placeholder is stored, and getInternalSessionLink later
            // turns it into null.
            String sessionLink = sessionReplay.optString("url", "broken_link");

            this.setInternalSessionLinkPrefix(sessionLink);
            this.setCallbackEnabled(sessionReplay.optBoolean("callback_enabled", true));
            // Screenshot tuning keys are read from the same nested object, so they change only
            // when that object exists.
            this.parseScreenshotConfig(sessionReplay);
            return sessionReplay;
        } else {
            return null;
        }
    }

    /**
     * Writes nine screenshot settings, using a default for each missing key; scrolling trigger is
     * the only one that defaults to false. For example, an empty object stores quality 0.25, high
     * compression 0.5, hamming distance 2 and debouncing 500.
     */
    private final JSONObject parseScreenshotConfig(JSONObject src) {
        this.setScreenshotsCompressionQuality((float) src.optDouble("screenshots_compression", 0.25));
        this.setScreenshotsCompressionHigh((float) src.optDouble("screenshots_compression_high", 0.5));
        this.setDuplicatesHammingDistance(src.optInt("duplicates_hamming_distance", 2));
        this.setDebouncingDuration(src.optInt("debouncing_duration", 500));
        this.setScrollingTrigger(src.optBoolean("scrolling_trigger", false));
        this.setScreenshotFrequencyEnabled(src.optBoolean("screenshot_frequency", true));
        this.setScreenshotInteractionEnabled(src.optBoolean("screenshot_interaction", true));
        this.setScreenshotsGrayScaleEnabled(src.optBoolean("screenshots_gray_scale", true));
        this.setScreenshotsDhashEnabled(src.optBoolean("screenshots_dhash_enabled", true));
        return src;
    }

    /**
     * Parses the string, applies the log limits first and then the session replay section. Any
     * Throwable, including a parse failure on malformed or null input, is reported to the core
     * error reporter and logged instead of rethrown. A parse failure writes nothing, while a
     * failure after parsing leaves the earlier writes in place.
     */
    @Override
    public void applyConfigurations(String configurations) {
        try {
            JSONObject json = new JSONObject(configurations);
            this.parseSessionReplayConfig(this.applyLogLimits(json));
        } catch (Throwable it) {
            String errorMessage = GenericExtKt.constructErrorMessage("Something Went Wrong While Handling Session Replay Configurations Change", it);
            InstabugCore.reportError(it, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, it);
        }
    }

    /**
     * Each private setter writes through its delegate with the matching descriptor index; only the
     * JSON parsing path calls them.
     */
    private final void setNetworkLogLimit(int it) {
        this.networkLogLimit.setValue(this, properties[2], it);
    }

    private final void setIbgLogsLimit(int it) {
        this.ibgLogsLimit.setValue(this, properties[4], it);
    }

    private final void setCallbackEnabled(boolean it) {
        this.callbackEnabled.setValue(this, properties[14], it);
    }

    private final void setInternalSessionLinkPrefix(String it) {
        this.internalSessionLinkPrefix.setValue(this, properties[13], it);
    }

    private final void setMaxScreenshotsSizePerSession(float it) {
        this.maxScreenshotsSizePerSession.setValue(this, properties[11], it);
    }

    private final void setMaxSessionSize(float it) {
        this.maxSessionSize.setValue(this, properties[10], it);
    }

    private final void setSamplingRate(int it) {
        this.samplingRate.setValue(this, properties[9], it);
    }

    private final void setMaxLogs(int it) {
        this.maxLogs.setValue(this, properties[8], it);
    }

    private final void setMaxSDKSize(float it) {
        this.maxSDKSize.setValue(this, properties[7], it);
    }

    private final void setUserStepsAvailable(boolean it) {
        this.userStepsAvailable.setValue(this, properties[5], it);
    }

    private final void setIbgLogsAvailable(boolean it) {
        this.ibgLogsAvailable.setValue(this, properties[3], it);
    }

    private final void setNetworkLogsAvailable(boolean it) {
        this.networkLogsAvailable.setValue(this, properties[1], it);
    }

    private final void setSrAvailable(boolean it) {
        this.srAvailable.setValue(this, properties[0], it);
    }

    public void setCallbackEnabledSDK(boolean it) {
        this.callbackEnabledSDK = it;
    }

    @Override
    public boolean isCallbackEnabledSDK() {
        return this.callbackEnabledSDK;
    }

    /**
     * Delegate values come back as Object; casting to Number and converting accepts whichever
     * boxed numeric type the delegate holds.
     */
    @Override
    public float getScreenshotsCompressionQuality2() {
        return ((Number) this.screenshotsCompressionQuality.getValue(this, properties[15])).floatValue();
    }

    private final void setScreenshotsCompressionQuality(float it) {
        this.screenshotsCompressionQuality.setValue(this, properties[15], it);
    }

    @Override
    public float getScreenshotsCompressionHigh2() {
        return ((Number) this.screenshotsCompressionHigh.getValue(this, properties[16])).floatValue();
    }

    private final void setScreenshotsCompressionHigh(float it) {
        this.screenshotsCompressionHigh.setValue(this, properties[16], it);
    }

    @Override
    public int getDuplicatesHammingDistance2() {
        return ((Number) this.duplicatesHammingDistance.getValue(this, properties[17])).intValue();
    }

    private final void setDuplicatesHammingDistance(int it) {
        this.duplicatesHammingDistance.setValue(this, properties[17], it);
    }

    @Override
    public int getDebouncingDuration2() {
        return ((Number) this.debouncingDuration.getValue(this, properties[18])).intValue();
    }

    private final void setDebouncingDuration(int it) {
        this.debouncingDuration.setValue(this, properties[18], it);
    }

    private final void setScrollingTrigger(boolean it) {
        this.scrollingTrigger.setValue(this, properties[19], it);
    }

    @Override
    public void setSdkEnabled(boolean it) {
        this.sdkEnabled = it;
    }

    @Override
    public boolean isSdkEnabled() {
        return this.sdkEnabled;
    }

    @Override
    public boolean isUserStepsEnabledSDK() {
        return this.userStepsEnabledSDK;
    }

    @Override
    public void setUserStepsEnabledSDK(boolean it) {
        this.userStepsEnabledSDK = it;
    }


    @Override
    public boolean isReproStepsEnabledSDK() {
        return this.reproStepsEnabledSDK;
    }

    @Override
    public void setReproStepsEnabledSDK(boolean it) {
        this.reproStepsEnabledSDK = it;
    }

    @Override
    public boolean isReproScreenShotsEnabledSDK() {
        return this.reproScreenShotsEnabledSDK;
    }

    @Override
    public void setReproScreenShotsEnabledSDK(boolean it) {
        this.reproScreenShotsEnabledSDK = it;
    }

    public int getReproScreenshotsMode() {
        return this.reproScreenshotsMode;
    }

    @Override
    public void setReproScreenshotsMode(int it) {
        this.reproScreenshotsMode = it;
    }

    public int getReproStepsMode() {
        return this.reproStepsMode;
    }

    @Override
    public void setReproStepsMode(int it) {
        this.reproStepsMode = it;
    }

    /**
     * Gate shared by isReproStepsEnabled and isReproScreenshotsEnabled: true only when the runtime
     * reproEnabled flag and the backend session replay flag are both true.
     */
    @Override
    public boolean isReproStepsAllowed() {
        return this.reproEnabled && this.isSrAvailable();
    }


    @Override
    public void setReproEnabled(boolean it) {
        this.reproEnabled = it;
    }

    @Override
    public boolean getScrollingTrigger2() {
        // The cast unboxes the delegate's Boolean; the other boolean getters read their delegates
        // the same way.
        return (boolean) (this.scrollingTrigger.getValue(this, properties[19]));
    }


    @Override
    public float getMaxSessionSize2() {
        return ((Number) this.maxSessionSize.getValue(this, properties[10])).floatValue();
    }

    public boolean isScreenshotFrequencyEnabled2() {
        return (boolean) (this.screenshotFrequencyEnabled.getValue(this, properties[20]));
    }


    private final void setScreenshotFrequencyEnabled(boolean it) {
        this.screenshotFrequencyEnabled.setValue(this, properties[20], it);
    }

    public boolean isScreenshotInteractionEnabled2() {
        return (boolean) (this.screenshotInteractionEnabled.getValue(this, properties[21]));
    }


    private final void setScreenshotInteractionEnabled(boolean it) {
        this.screenshotInteractionEnabled.setValue(this, properties[21], it);
    }

    public boolean isScreenshotsGrayScaleEnabled2() {
        return (boolean) (this.screenshotsGrayScaleEnabled.getValue(this, properties[22]));
    }


    private final void setScreenshotsGrayScaleEnabled(boolean it) {
        this.screenshotsGrayScaleEnabled.setValue(this, properties[22], it);
    }

    @Override
    public boolean isScreenshotsDhashEnabled2() {
        return (boolean) (this.screenshotsDhashEnabled.getValue(this, properties[23]));
    }

    private final void setScreenshotsDhashEnabled(boolean it) {
        this.screenshotsDhashEnabled.setValue(this, properties[23], it);
    }

    /**
     * Returns the stored mode unless the backend flag for that mode is off. Mode 2 needs the
     * screenshot frequency flag and mode 1 needs the screenshot interaction flag; without its flag
     * the result is 0. For example, mode 2 with frequency false gives 0 and with frequency true
     * gives 2, while mode 0 or any other value is returned unchanged without checking a flag.
     */
    @Override
    public int getEffectiveScreenshotsMode() {
        if (getReproScreenshotsMode() == 2) {
            if (!isScreenshotFrequencyEnabled2()) {
                return 0;
            }
        }
        if (getReproScreenshotsMode() == 1) {
            if (!isScreenshotInteractionEnabled2()) {
                return 0;
            }
        }
        return getReproScreenshotsMode();
    }

    /**
     * Mode 2 is returned only when the gray-scale screenshot flag is on, otherwise 0; every other
     * stored mode passes through unchanged. For example, mode 2 with gray scale false gives 0, and
     * mode 1 gives 1 whatever the flag.
     */
    @Override
    public int getEffectiveStepsMode() {
        if (getReproStepsMode() == 2) {
            if (!isScreenshotsGrayScaleEnabled2()) {
                return 0;
            }
        }
        return getReproStepsMode();
    }
    @Override
    public float getMaxScreenshotsSizePerSession2() {
        return ((Number) this.maxScreenshotsSizePerSession.getValue(this, properties[11])).floatValue();
    }


    @Override
    public boolean isMonitoringAvailable2() {
        return (boolean) (this.monitoringAvailable.getValue(this, properties[12]));
    }

    @Override
    public boolean isReproScreenshotsAvailable() {
        return (boolean) (this.reproScreenshotsAvailable.getValue(this, properties[6]));
    }

    /**
     * Needs three switches: the runtime screenshot switch, the repro gate (reproEnabled and
     * backend srAvailable) and the backend screenshots flag. For example, after handle receives
     * level 1 the runtime screenshot switch is false, so this returns false even with every
     * backend flag on.
     */
    @Override
    public boolean isReproScreenshotsEnabled() {
        return this.isReproScreenShotsEnabledSDK() && this.isReproStepsAllowed() && this.isReproScreenshotsAvailable();
    }

    /**
     * Same gate without the screenshot switches. At level 1 from handle this is true when session
     * replay is available and reproEnabled is on.
     */
    @Override
    public boolean isReproStepsEnabled() {
        return this.isReproStepsEnabledSDK() && this.isReproStepsAllowed();
    }

    @Override
    public boolean isCallbackEnabled2() {
        return (boolean) (this.callbackEnabled.getValue(this, properties[14]));
    }

    @Override
    public int getMaxLogs2() {
        return ((Number) this.maxLogs.getValue(this, properties[8])).intValue();
    }

    @Override
    public float getMaxSDKSize2() {
        return ((Number) this.maxSDKSize.getValue(this, properties[7])).floatValue();
    }

    @Override
    public int getSamplingRate2() {
        return ((Number) this.samplingRate.getValue(this, properties[9])).intValue();
    }

    @Override
    public boolean isUserStepsAvailable() {
        return (boolean) (this.userStepsAvailable.getValue(this, properties[5]));
    }

    public int getIbgLogsLimit() {
        return ((Number) this.ibgLogsLimit.getValue(this, properties[4])).intValue();
    }

    @Override
    public boolean isIbgLogsAvailable() {
        return (boolean) (this.ibgLogsAvailable.getValue(this, properties[3]));
    }

    @Override
    public int getNetworkLogLimit2() {
        return ((Number) this.networkLogLimit.getValue(this, properties[2])).intValue();
    }

    @Override
    public boolean isNetworkLogsAvailable() {
        return (boolean) (this.networkLogsAvailable.getValue(this, properties[1]));
    }

    @Override
    public boolean isSrAvailable() {
        return (boolean) (this.srAvailable.getValue(this, properties[0]));
    }

    /**
     * True only when the backend user steps flag and the runtime switch are both on.
     */
    @Override
    public boolean isUserStepsSupported() {
        return this.isUserStepsAvailable() && this.isUserStepsEnabledSDK();
    }

    public void setMonitoringEnabledSDK(boolean enabled) {
        this.monitoringEnabledSDK = enabled;
    }

    @Override
    public boolean isMonitoringEnabledSDK() {
        return this.monitoringEnabledSDK;
    }

    /**
     * Public writer for the backend-bound monitoring value, so code outside the JSON path can
     * overwrite what applyConfigurations stored. The next configuration carrying a session replay
     * object writes it again.
     */
    public void setMonitoringAvailable(boolean available) {
        monitoringAvailable.setValue(this, properties[12], available);
    }

    @Override
    public void setLogsEnabled(boolean enabled) {
        this.logsEnabled = enabled;
    }

    @Override
    public void setIbgLogsEnabledSDK(boolean enabled) {
        this.ibgLogsEnabledSDK = enabled;
    }

    @Override
    public void setSessionLimit(int enabled) {
        this.sessionLimit = enabled;
    }

    @Override
    public int getSessionLimit() {
        return sessionLimit;
    }

    /**
     * Overrides the stored screenshots flag outside the JSON path; a later applyConfigurations
     * with a session replay object replaces it.
     */
    @Override
    public void setReproScreenshotsAvailable(boolean available) {
        reproScreenshotsAvailable.setValue(this, properties[6], available);
    }


    /**
     * Returns the stored prefix as is, or null when it equals the placeholder, so callers never
     * see the placeholder text. A null stored value fails the comparison and is returned, so the
     * result is null in that case too.
     */
    @Override
    public String getInternalSessionLink() {
        String value = getInternalSessionLinkPrefix();
        // "broken_link" is the stored default when no session link was configured
        return Intrinsics.areEqual(value, "broken_link") ? null : value;
    }

    private String getInternalSessionLinkPrefix() {
        return (String) (this.internalSessionLinkPrefix.getValue(this, properties[13]));
    }

    /**
     * Combines the backend network flag with the runtime logsEnabled switch; either being false
     * disables logs.
     */
    @Override
    public boolean areLogsEnabled() {
        return isNetworkLogsAvailable() && isLogsEnabled();
    }

    @Override
    public boolean isLogsEnabled() {
        return this.logsEnabled;
    }

    /**
     * Maps a log type name to its configured character limit. IBG_LOG gets the second top-level
     * limit (500 by default) and NETWORK_LOG gets the network limit (10240 by default). Any other
     * name, including null, which Intrinsics.areEqual treats as unequal, gets Integer.MAX_VALUE,
     * which leaves such logs without a practical cap.
     */
    @Override
    public int getLogLimit(String logType) {
        if (Intrinsics.areEqual(logType, "IBG_LOG")) {
            return getIbgLogsLimit();
        } else if (Intrinsics.areEqual(logType, "NETWORK_LOG")) {
            return getNetworkLogLimit2();
        } else {
            return Integer.MAX_VALUE;
        }

    }

    /**
     * Same pattern as areLogsEnabled: backend availability AND the runtime switch.
     */
    @Override
    public boolean areIbgLogsEnabled() {
        return isIbgLogsAvailable() && isIbgLogsEnabledSDK();
    }

    @Override
    public boolean isIbgLogsEnabledSDK() {
        return ibgLogsEnabledSDK;
    }

    @Override
    public boolean isScreenshotsEnabled() {
        return isReproScreenshotsEnabled();
    }

    /**
     * This check and the two below keep no copy in this class; each call asks the core, so they
     * reflect changes made elsewhere at once.
     */
    @Override
    public boolean isUserInteractionsEnabled() {
        return InstabugCore.isFeatureEnabled("TRACK_USER_STEPS");
    }

    @Override
    public boolean isCrashesEnabled() {
        return InstabugCore.isFeatureEnabled("CRASH_REPORTING");
    }

    @Override
    public boolean isSessionsEnabled() {
        return InstabugCore.isV3SessionEnabled();
    }

    /**
     * Any mode other than DISABLED counts as enabled, so a value added to FFMode would also be
     * reported as enabled.
     */
    @Override
    public boolean isFeatureFlagsEnabled() {
        return FeaturesFlagServiceLocator.getFeaturesFlagsConfigsProvider().getMode() != FFMode.DISABLED;
    }

    @Override
    public int getReproProxyAuthId() {
        return 3;
    }

    /**
     * Reads the value stored under key 4 of the map, and the cast requires it to be an Integer;
     * when the key is absent no switch changes. Level 1 turns monitoring and repro steps on but
     * callback and repro screenshots off. Level 2 or more turns all four on, and 0 or below turns
     * all four off.
     */
    @Override
    public void handle(Map repro) {
        // Level above 0 enables repro steps, above 1 also enables screenshots
        Integer value = (Integer) repro.get(4);
        if (value != null) {
            int intValue = value.intValue();
            boolean reproStepsEnabled = intValue > 0;
            setMonitoringEnabledSDK(reproStepsEnabled);
            setReproStepsEnabledSDK(reproStepsEnabled);

            boolean reproScreenshotEnabled = intValue > 1;
            setCallbackEnabledSDK(reproScreenshotEnabled);
            setReproScreenShotsEnabledSDK(reproScreenshotEnabled);
        }
    }

}
