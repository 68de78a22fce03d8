/*
 * Feature switches for repro steps and screenshots. The SDK-level flags are plain fields.
 * Screenshot availability lives in a property delegate seeded from CrashFlags and keyed by
 * propertyDelegates[0]. Screenshots count as enabled only when the SDK flag, availability, the
 * REPRO_STEPS feature and platform support all hold. Steps need only the SDK flag and platform
 * support.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.core.InstabugCore;

public final class ReproConfig implements ReproConfigExtension {

    public final int reproProxyAuthId;
    public boolean reproEnabled = true;
    public final PropertyDelegate screenshotsAvailableProperty;
    /**
     * Not set in the constructor, so screenshots start disabled at SDK level while steps start
     * enabled.
     */
    public boolean screenshotsEnabledSdk;
    public boolean stepsEnabledSdk;


    public ReproConfig() {
        this.reproProxyAuthId = 4;
        // The initial availability value comes from CrashFlags at construction time.
        this.screenshotsAvailableProperty = DelegateFactory.create(CrashFlags.INSTANCE.getCrashesRsaAvailability());
        this.reproEnabled = true;
        this.stepsEnabledSdk = true;
    }

    private boolean isReproStepsFeatureAvailable() {
        return InstabugCore.isFeatureAvailable("REPRO_STEPS");
    }

    private boolean isPlatformSupported() {
        return PlatformCheck.isSupported();
    }

    @Override
    public boolean isEnabled() {
        return reproEnabled;
    }

    @Override
    public int getReproProxyAuthId() {
        return reproProxyAuthId;
    }

    @Override
    public boolean isReproScreenShotsEnabledSDK() {
        return screenshotsEnabledSdk;
    }

    @Override
    public boolean isReproScreenshotsAvailable() {
        // Reads through the delegate using the shared property reference as its key; the result is
        // unboxed to boolean.
        return (Boolean) screenshotsAvailableProperty.getValue(this, propertyDelegates[0]);
    }

    @Override
    public boolean isReproScreenshotsEnabled() {
        // Short-circuits left to right, so the feature lookup and platform check run only when the
        // earlier conditions are true.
        return isReproScreenShotsEnabledSDK() &&
                isReproScreenshotsAvailable() &&
                isReproStepsFeatureAvailable() &&
                isPlatformSupported();
    }

    @Override
    public boolean isReproStepsEnabled() {
        return isReproStepsEnabledSDK() && isPlatformSupported();
    }

    @Override
    public boolean isReproStepsEnabledSDK() {
        return this.stepsEnabledSdk;
    }

    @Override
    public void setReproScreenShotsEnabledSDK(boolean enabled) {
        this.screenshotsEnabledSdk = enabled;
    }

    @Override
    public void setReproScreenshotsAvailable(boolean enabled) {
        screenshotsAvailableProperty.setValue(this, propertyDelegates[0], enabled);
    }

    @Override
    public void setReproStepsEnabledSDK(boolean enabled) {
        this.stepsEnabledSdk = enabled;
    }

    /**
     * Property reference shared by the availability getter and setter when they call the delegate.
     */
    public static final KProperty[] propertyDelegates = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    ReproConfig.class,
                    "isReproScreenshotsAvailable",
                    "isReproScreenshotsAvailable()Z",
                    0
            ))
    };
}
